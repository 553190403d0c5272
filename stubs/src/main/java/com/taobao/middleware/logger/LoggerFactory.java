package com.taobao.middleware.logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's logger factory: one Logger per name.
 */
public class LoggerFactory {
    private static final Map<String, Logger> LOGGERS = new ConcurrentHashMap<String, Logger>();

    public static Logger getLogger(String name) {
        Logger logger = LOGGERS.get(name);
        if (logger == null) {
            LOGGERS.putIfAbsent(name, new Logger(name));
            logger = LOGGERS.get(name);
        }
        return logger;
    }

    public static Logger getLogger(Class<?> clazz) {
        return getLogger(clazz.getName());
    }
}
