package com.ali.unit.rule.util.error;

import com.ali.unit.rule.constant.RouterConstant;
import com.ali.unit.rule.util.diamond.DiamondUtil;

public class ErrorUtil {
    /**
     * Kept by the listener that init registers; "" until the error URL config is read. Never read
     * from Diamond inside errorHelpUrl, since DiamondUtil itself logs through it.
     */
    private static volatile String errorUrl = "";

    public static String errorHelpUrl(String errorCode) {
        return errorUrl + errorCode;
    }

    public static void throwRunTimeException(String errorMsg) {
        throw new RuntimeException(errorMsg);
    }

    /**
     * Reads the error help URL base and listens to its changes.
     */
    public static void init() {
        DiamondUtil.getDiamondStrAndSetListener(RouterConstant.ERROR_CODE_URL_DATA_ID, RouterConstant.COMMON_GROUP_ID,
                new DiamondUtil.CallBack() {
                    @Override
                    public void doProcess(String diamondStr) {
                        errorUrl = diamondStr == null ? "" : diamondStr.trim();
                    }
                });
    }
}
