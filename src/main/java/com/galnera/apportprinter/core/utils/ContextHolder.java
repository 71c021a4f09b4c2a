package com.galnera.apportprinter.core.utils;

import org.springframework.context.ApplicationContext;

/**
 * Gives code outside Spring, such as the launchers, access to the running context.
 */
public class ContextHolder {

    private static ApplicationContext applicationContext;

    public static void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    public static <T> T getBean(Class<T> type) {
        return applicationContext.getBean(type);
    }
}
