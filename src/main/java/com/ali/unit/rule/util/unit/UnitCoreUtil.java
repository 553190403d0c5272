/*
 * Helpers around a map from key to completion message, where a blank message means success and a
 * non-blank one is an error to throw. initCoreMethod runs the callback for a key with no entry and
 * then checks what it stored. loopWaitContainsObject polls until an entry appears.
 */
package com.ali.unit.rule.util.unit;

import com.ali.unit.rule.bean.core.ProcessCallBack;
import com.ali.unit.rule.constant.ErrorCode;
import com.ali.unit.rule.util.LogStaticUtil;
import com.ali.unit.rule.util.error.ErrorUtil;
import com.ali.unit.rule.util.lang.StringUtils;
import com.ali.unit.rule.util.thread.ThreadUtil;
import com.alibaba.fastjson.JSON;

import java.util.Map;

public class UnitCoreUtil {

    private static final int MAX_SLEEP_NUM = 100;

    public static <T> void initCoreMethod(Map<T, String> UNIT_TYPE_FIRST_COMPLETE_MAP, T key,
                                          ProcessCallBack processCallBack) {
        String errorMsg = UNIT_TYPE_FIRST_COMPLETE_MAP.get(key);
        if (errorMsg == null) {
            processCallBack.doProcess();
            // Read again because the callback is expected to store the outcome; a null after it
            // passes without error.
            errorMsg = UNIT_TYPE_FIRST_COMPLETE_MAP.get(key);
        }
        if (StringUtils.isNotBlank(errorMsg)) {
            ErrorUtil.throwRunTimeException(errorMsg);
        }
    }

    public static <T> void loopWaitContainsObject(Map<T, String> UNIT_TYPE_FIRST_COMPLETE_MAP, T key,
            String errorTag) {
        int loopNum = 0;
        while (!UNIT_TYPE_FIRST_COMPLETE_MAP.containsKey(key)) {
            System.out.println("[" + loopNum + "]sleep.key:" + key);
            ThreadUtil.sleep(200);
            // Checked after each 200 ms sleep, so the error comes after 101 sleeps, about 20 s.
            // The null logger means the message is only built, with its help link, not logged.
            if (++loopNum > MAX_SLEEP_NUM) {
                String error = LogStaticUtil.error(null, ErrorCode.WAIT_GET_COMPLETED_SLEEP_EXCEPTION, errorTag + " sleep FIRST_COMPLETE_MAP contain key:" + JSON.toJSONString(key) + " try num > " + MAX_SLEEP_NUM);
                ErrorUtil.throwRunTimeException(error);
                break;
            }
        }
    }

}
