package com.galnera.apportprinter.core.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnera.apportprinter.core.consumer.FileProcessor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.client.RestTemplate;

/**
 * Core beans for the headless run; SpringConfigGui extends it for the GUI.
 */
@Configuration
@EnableAsync
@ComponentScan({"com.galnera.apportprinter.core"})
@PropertySource("classpath:application.properties")
public class SpringConfig {

    @Bean
    public ObjectMapper objectMapper() {
        return new ObjectMapper();
    }

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    /**
     * Idle threads end after a second, so a headless run ends by itself once its file is processed.
     */
    @Bean(name = FileProcessor.EXECUTOR_NAME)
    public ThreadPoolTaskExecutor fileExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix(FileProcessor.EXECUTOR_NAME + "-");
        executor.setKeepAliveSeconds(1);
        executor.setAllowCoreThreadTimeOut(true);
        return executor;
    }
}
