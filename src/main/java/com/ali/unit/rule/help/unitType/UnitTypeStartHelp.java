package com.ali.unit.rule.help.unitType;

import com.ali.unit.rule.constant.RouterConstant;
import com.ali.unit.rule.help.ipSite.IpUnitSiteHelp;
import com.ali.unit.rule.help.rule.UnitRuleHelp;
import com.ali.unit.rule.help.tddl.forbiddenUp.TddlForbiddenUpHelp;
import com.ali.unit.rule.util.diamond.DiamondUtil;
import com.ali.unit.rule.util.error.ErrorUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class UnitTypeStartHelp {
    private static final AtomicBoolean STARTED = new AtomicBoolean(false);

    /**
     * Loads trade's route and forbidden rules, the sites and the error help URL, with their
     * listeners. Only the first call does; it takes no lock, so a class that calls it from its
     * static block cannot deadlock with another thread's start.
     */
    public static void init() {
        if (!STARTED.compareAndSet(false, true)) {
            return;
        }
        ErrorUtil.init();
        String tradeGroup = DiamondUtil.getUnitTypeGroup(null);
        DiamondUtil.getDiamondStrAndSetListener(RouterConstant.FORBIDDEN_UP_DATA_ID, tradeGroup,
                TddlForbiddenUpHelp.forbiddenCallBack(null, RouterConstant.FORBIDDEN_UP_DATA_ID));
        DiamondUtil.getDiamondStrAndSetListener(RouterConstant.UNIT_RULE_DATA_ID, tradeGroup, UnitRuleHelp.routeRuleCallBack(null));
        IpUnitSiteHelp.init();
    }
}
