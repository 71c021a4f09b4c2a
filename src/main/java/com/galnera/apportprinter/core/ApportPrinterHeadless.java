/*
 * Starts the application without a window: it builds the Spring context from SpringConfig and
 * publishes it through ContextHolder so that static bean lookups work. It then logs the configured
 * version and hands the given file to FileProcessor.
 */
package com.galnera.apportprinter.core;

import com.galnera.apportprinter.core.config.SpringConfig;
import com.galnera.apportprinter.core.consumer.FileProcessor;
import com.galnera.apportprinter.core.utils.ContextHolder;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.Environment;

public class ApportPrinterHeadless {

    private static final Logger log = LoggerFactory.getLogger(ApportPrinterHeadless.class);


    public static void startHeadless(File file) {
        log.info("Starting headless");

        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SpringConfig.class);
        context.registerShutdownHook();
        // Must run before getCurrentVersion and the FileProcessor lookup below, because both fetch
        // their beans through ContextHolder.
        ContextHolder.setApplicationContext(context);

        log.info("=========== Current version {}", getCurrentVersion());

        FileProcessor fileProcessor = ContextHolder.getBean(FileProcessor.class);
        fileProcessor.processAsync(file);
    }

    public static String getCurrentVersion() {
        Environment environment = ContextHolder.getBean(Environment.class);
        // Spring's Environment returns null when the property is not defined, so the log line
        // would then show null.
        return environment.getProperty("apportprinter.current.version");
    }
}
