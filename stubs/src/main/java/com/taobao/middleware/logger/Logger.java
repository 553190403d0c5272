package com.taobao.middleware.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the maker's logger. Once an appender is activated, each line is appended to
 * ${user.home}/logs/&lt;product&gt;/&lt;file&gt; in the given encoding. Rolling by size and date is
 * not done, and the level and additivity are only kept.
 */
public class Logger {
    private static final Object WRITE_LOCK = new Object();
    private final String name;
    private volatile File file;
    private volatile String encoding;
    private volatile Level level = Level.INFO;
    private volatile boolean additivity = true;

    Logger(String name) {
        this.name = name;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setAdditivity(boolean additivity) {
        this.additivity = additivity;
    }

    public void activateAppenderWithTimeAndSizeRolling(String productName, String fileName, String encoding,
            String size, String datePattern, int maxBackupIndex) {
        File dir = new File(new File(System.getProperty("user.home"), "logs"), productName);
        dir.mkdirs();
        this.encoding = encoding;
        this.file = new File(dir, fileName);
    }

    /**
     * Each {} in the format takes the next argument.
     */
    public void info(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int argIndex = 0;
        int at;
        while (argIndex < args.length && (at = format.indexOf("{}", from)) >= 0) {
            sb.append(format, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        write(level + " " + sb.append(format.substring(from)));
    }

    /**
     * The context is dropped here. A first argument holding {} is the format itself, followed by
     * its arguments.
     */
    public void info(String context, String format, Object... args) {
        if (context.contains("{}")) {
            Object[] all = new Object[args.length + 1];
            all[0] = format;
            System.arraycopy(args, 0, all, 1, args.length);
            info(context, all);
        } else {
            info(format, args);
        }
    }

    public void error(String errorCode, String message) {
        write("ERROR [" + errorCode + "] " + message);
    }

    public void error(String errorCode, String message, Throwable t) {
        if (t == null) {
            error(errorCode, message);
            return;
        }
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        write("ERROR [" + errorCode + "] " + message + System.getProperty("line.separator") + trace);
    }

    private void write(String line) {
        File target = file;
        if (target == null) {
            return;
        }
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        synchronized (WRITE_LOCK) {
            try {
                Writer out = new OutputStreamWriter(new FileOutputStream(target, true), encoding);
                try {
                    out.write(stamp + " " + name + " " + line + System.getProperty("line.separator"));
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
