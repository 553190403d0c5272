/*
 * Sets up the module's logging. The static block configures five fixed named loggers once, and the
 * helpers create more loggers the same way. Each configured logger gets INFO level, its own
 * rolling GBK file appender and no additivity, so its events stay out of parent loggers'
 * appenders. The error helpers add a help link to a message, log it when a logger is given, and
 * return the text either way.
 */
package com.ali.unit.rule.util;

import com.ali.unit.rule.util.error.ErrorUtil;
import com.taobao.middleware.logger.Level;
import com.taobao.middleware.logger.Logger;
import com.taobao.middleware.logger.LoggerFactory;

public class LogStaticUtil {
    public static final Logger LOGGER = LoggerFactory.getLogger("ali.unit");
    public static final Logger TDDL_LOGGER = LoggerFactory.getLogger("ali.unit.tddl");
    public static final Logger HELP_LOGGER = LoggerFactory.getLogger("ali.unit.help");
    public static final Logger CLIENT_LOGGER = LoggerFactory.getLogger("ali.unit.client");
    public static final Logger UTIL_LOGGER = LoggerFactory.getLogger("ali.unit.util");
    static {
        setLogger(LOGGER, "router");
        setLogger(CLIENT_LOGGER, "client");
        setLogger(UTIL_LOGGER, "util");
        setLogger(TDDL_LOGGER, "tddl");
        setLogger(HELP_LOGGER, "help");

    }

    public static Logger initLog(Class<?> clazz, String logName) {
        Logger logger = LoggerFactory.getLogger(clazz);
        setLogger(logger, logName);
        return logger;
    }

    /**
     * Same setup as setLogger, but the logger is looked up by class name and the appender uses
     * 100MB and a count of 10 instead of 50MB and 30.
     */
    public static Logger initLogMaxNum(String className, String logName) {
        Logger logger = LoggerFactory.getLogger(className);
        logger.setLevel(Level.INFO);
        logger.activateAppenderWithTimeAndSizeRolling("router", logName + ".log", "GBK", "100MB",
                "yyyy-MM-dd", 10);
        logger.setAdditivity(false);
        return logger;
    }

    private static final String MORE_URL_PREFIX=",More: ";
    /**
     * The contains check stops a message that already came through here from getting a second
     * link. For example, error(log, code, "boom") returns "boom,More: " followed by the help URL
     * for code. A null logger only builds the text.
     */
    public static String error(Logger logger, String errorCode, String message,Throwable t){
        if (!message.contains(MORE_URL_PREFIX)){
            message=message + MORE_URL_PREFIX + ErrorUtil.errorHelpUrl(errorCode);
        }
        if (logger!=null) {
            logger.error(errorCode, message, t);
        }
        return message;
    }
    public static String error(Logger logger, String errorCode, String message){
        if (!message.contains(MORE_URL_PREFIX)){
            message=message + MORE_URL_PREFIX + ErrorUtil.errorHelpUrl(errorCode);
        }
        if (logger!=null) {
            logger.error(errorCode, message);
        }
        return message;
    }

    private static void setLogger(Logger logger, String logName) {
        logger.setLevel(Level.INFO);
        logger.activateAppenderWithTimeAndSizeRolling("router", logName + ".log", "GBK", "50MB",
                "yyyy-MM-dd", 30);
        logger.setAdditivity(false);
    }
}
