/*
 * Keeps on/off switches keyed by Diamond data id, each backed by a listener on the common group. A
 * call to initButton, or the first status query, registers the listener. Every pushed value is
 * turned into true or false, stored, and passed to an optional callback. Until a value arrives, a
 * query answers with the default given at registration, or false. Registration and change handling
 * share the class lock, so they never run at the same time.
 */
package com.ali.unit.rule.util.button;

import com.ali.unit.rule.constant.ErrorCode;
import com.ali.unit.rule.constant.RouterConstant;
import com.ali.unit.rule.util.LogStaticUtil;
import com.ali.unit.rule.util.diamond.DiamondUtil;
import com.ali.unit.rule.util.lang.ConcurrentHashSet;
import com.ali.unit.rule.util.lang.StringUtils;
import com.taobao.middleware.logger.Logger;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ButtonSwitchUtil {

    public static boolean isButtonOpened(String dataId) {
        return getButtonStatus(dataId);
    }

    public static boolean isButtonClosed(String dataId) {
        return !getButtonStatus(dataId);
    }

    /**
     * The overloads pass null for what they omit, and null keeps any interface or default already
     * recorded. A call for an id already in INIT_BUTTON_SET is ignored entirely, so a later
     * default or interface is not saved.
     */
    public static void initButton(String dataId) {
        initButtonStatus(dataId, null, null);
    }

    public static void initButton(String dataId, Boolean defaultResult) {
        initButtonStatus(dataId, null, defaultResult);
    }

    public static void initButton(String dataId, ButtonSwitchInterface buttonSwitchInterface, Boolean defaultResult) {
        initButtonStatus(dataId, buttonSwitchInterface, defaultResult);
    }
    // 这些配置默认关闭，如果打开，需要业务在diamond上把key:defaultResult的配置项设置成on
    private static Logger logger = LogStaticUtil.UTIL_LOGGER;
    /**
     * Last known state per id, written only by onButtonSwitchChanged. Once present, it takes
     * precedence over the default.
     */
    private static Map<String, Boolean> BUTTON_OPEN_MAP = new ConcurrentHashMap<String, Boolean>(8);
    private static Map<String, ButtonSwitchInterface> BUTTON_INTERFACE_MAP = new ConcurrentHashMap<String, ButtonSwitchInterface>(
            8);
    private static Map<String, Boolean> BUTTON_DEFAULT_RESULT_MAP = new ConcurrentHashMap<String, Boolean>(8);
    /**
     * An id is added only from afterListenerProcess, so until DiamondUtil calls it, each new init
     * or query for the id registers the listener again.
     */
    private static volatile Set<String> INIT_BUTTON_SET = new ConcurrentHashSet<String>();

    private static boolean getButtonStatus(String buttonKey) {
        if (StringUtils.isBlank(buttonKey)) {
            return false;
        }
        Boolean isOpened = BUTTON_OPEN_MAP.get(buttonKey);
        if (isOpened == null) {
            Boolean defaultResult = BUTTON_DEFAULT_RESULT_MAP.get(buttonKey);
            // The listener is set up but no value is stored yet, so the answer is the default, or
            // false.
            if (INIT_BUTTON_SET.contains(buttonKey)) {
                return defaultResult == null ? false : defaultResult;
            }
            // Lazy initialization starts listening, with the interface registered earlier if any.
            initButtonStatus(buttonKey, null, defaultResult);
            // Read again because the registration may have stored a value; if there is still none,
            // the result is false.
            isOpened = BUTTON_OPEN_MAP.get(buttonKey);
        }
        return isOpened == null ? false : isOpened;
    }

    private static synchronized void initButtonStatus(final String dataId,
            ButtonSwitchInterface buttonSwitchInterface, Boolean defaultResult) {
        boolean contains = INIT_BUTTON_SET.contains(dataId);
        if (contains) {
            return;
        }
        ButtonSwitchInterface mapInterface = BUTTON_INTERFACE_MAP.get(dataId);
        // A null interface reuses the registered one. With none registered the switch still
        // listens, and only its state changes.
        if (buttonSwitchInterface == null) {
            buttonSwitchInterface = mapInterface;
        } else {
            BUTTON_INTERFACE_MAP.put(dataId, buttonSwitchInterface);
        }
        if (defaultResult != null) {
            BUTTON_DEFAULT_RESULT_MAP.put(dataId, defaultResult);
        }
        final ButtonSwitchInterface finalButtonSwitchInterface = buttonSwitchInterface;
        DiamondUtil.getDiamondStrAndSetListener(dataId, RouterConstant.COMMON_GROUP_ID, new DiamondUtil.CallBack() {
            @Override
            public void doProcess(String diamondStr) {
                onButtonSwitchChanged(dataId, diamondStr, finalButtonSwitchInterface);
            }

            @Override
            public void afterListenerProcess() {
                INIT_BUTTON_SET.add(dataId);
            }

            @Override
            public void doGetException(Exception e) {
                LogStaticUtil.error(logger, ErrorCode.BUTTON_SWITCH_STATIC_EXCEPTION, "button switch get static fail:" + e.getMessage(), e);
            }

            @Override
            public void doListenerException(Exception e) {
                LogStaticUtil.error(logger, ErrorCode.BUTTON_SWITCH_STATIC_EXCEPTION, "button switch listener static fail:" + e.getMessage(), e);
            }
        });
    }

    private static synchronized void onButtonSwitchChanged(String dataId, String diamondValue,
            ButtonSwitchInterface buttonSwitchInterface) {
        logger.info("onButtonSwitchChanged,key:{},diamond value:{} ", dataId, diamondValue);
        Boolean resultOpened = false;
        // Only a case-insensitive match to BUTTON_OPENED opens the switch; null, blank or any
        // other text closes it. The callback runs before the map is written, so a status read made
        // while it runs still sees the previous value.
        if (diamondValue != null && RouterConstant.BUTTON_OPENED.equalsIgnoreCase(diamondValue)) {
            resultOpened = true;
            if (buttonSwitchInterface != null) {
                buttonSwitchInterface.doWhenButtonOpened();
            }
        } else if (buttonSwitchInterface != null) {
            buttonSwitchInterface.doWhenButtonClosed();
        }

        // The state is stored even for a null value, so after the first push the default is no
        // longer used. For example, a default of true followed by an empty push reads as false.
        BUTTON_OPEN_MAP.put(dataId, resultOpened);
        logger.info("onButtonSwitchChanged,key:{},current new vipServer switch:{}", dataId, resultOpened);
    }

    public interface ButtonSwitchInterface {
        void doWhenButtonOpened();

        void doWhenButtonClosed();
    }
}
