package com.ali.unit.rule.client.test;

import com.ali.unit.rule.help.RecordMethodMsgHelp;
import com.ali.unit.rule.help.ipSite.IpUnitSiteHelp;
import com.ali.unit.rule.util.diamond.DiamondUtil;
import com.taobao.diamond.client.impl.DiamondEnv;

/**
 * 测试用客户端
 */
public class RouterTestClient {

    /**
     * Every config read so far is read and listened to again from the new env; null goes back to
     * the system env.
     */
    public static void changeDiamond(DiamondEnv newEnv) {
        RecordMethodMsgHelp.asynRecordMethod("RouterTestClient.changeDiamond");
        DiamondUtil.changeEnv(newEnv);
    }

    /**
     * Null goes back to the local IP's unit.
     */
    public static void testSetCurrentUnit(String testCurrentUnit) {
        RecordMethodMsgHelp.asynRecordMethod("RouterTestClient.testSetCurrentUnit");
        IpUnitSiteHelp.setTestCurrentUnit(testCurrentUnit);
    }
}
