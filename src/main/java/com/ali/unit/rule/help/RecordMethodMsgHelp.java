/*
 * Logs each method name that callers pass in, once per process, while the record switch is on. The
 * check and the de-duplication run on the caller's thread, and only the log write is handed to a
 * single daemon thread.
 */
package com.ali.unit.rule.help;

import com.ali.unit.rule.constant.RouterConstant;
import com.ali.unit.rule.util.LogStaticUtil;
import com.ali.unit.rule.util.button.ButtonSwitchUtil;
import com.ali.unit.rule.util.lang.ConcurrentHashSet;
import com.taobao.middleware.logger.Logger;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * While the record switch (RECORD_METHOD_DATA_ID, default off) is on, writes each called method
 * name once to the record log, from one background thread.
 */
public class RecordMethodMsgHelp {
    private static final Logger RECORD_LOGGER = LogStaticUtil.initLog(RecordMethodMsgHelp.class, "record");
    /**
     * A name is added only while the switch is open, so a call made while it is closed does not
     * stop a later record.
     */
    private static final Set<String> RECORDED_METHODS = new ConcurrentHashSet<String>();
    private static final ExecutorService RECORD_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "unit-router-record-method");
            // As a daemon, the thread does not hold the JVM open, so records still queued at exit
            // may never be written.
            thread.setDaemon(true);
            return thread;
        }
    });

    static {
        ButtonSwitchUtil.initButton(RouterConstant.RECORD_METHOD_DATA_ID);
    }

    public static void asynRecordMethod(final String methodName) {
        // The switch is checked before add. With the order reversed, a closed switch would still
        // use up the name, and it would never be logged.
        if (ButtonSwitchUtil.isButtonClosed(RouterConstant.RECORD_METHOD_DATA_ID) || !RECORDED_METHODS.add(methodName)) {
            return;
        }
        RECORD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                RECORD_LOGGER.info(methodName);
            }
        });
    }
}
