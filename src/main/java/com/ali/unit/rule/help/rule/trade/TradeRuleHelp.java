package com.ali.unit.rule.help.rule.trade;

import com.ali.unit.rule.UnitUserRule;
import com.ali.unit.rule.bean.user.UnitUserBO;
import com.ali.unit.rule.help.rule.UnitRuleHelp;
import com.ali.unit.rule.help.tddl.forbiddenUp.TddlForbiddenUpHelp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Trade's (blank unit type's) face of UnitRuleHelp and TddlForbiddenUpHelp.
 */
public class TradeRuleHelp {

    public static UnitUserBO getUnitUserBO() {
        return UnitRuleHelp.getUnitUserBO(null);
    }

    /**
     * A copy of unit to UnitUserRule; empty with no rule.
     */
    public static Map<String, UnitUserRule> getDeprecatedUnitUserRuleMap() {
        UnitUserBO unitUserBO = getUnitUserBO();
        if (unitUserBO == null) {
            return new LinkedHashMap<String, UnitUserRule>();
        }
        return new LinkedHashMap<String, UnitUserRule>(unitUserBO.getUnitUserRuleMap());
    }

    public static String getProtectCurrentRouteRule() {
        return UnitRuleHelp.getRouteRule(null);
    }

    /**
     * Applies the rule as if Diamond had pushed it.
     */
    public static void setTestData(String testRouteRule) {
        UnitRuleHelp.applyRouteRule(null, testRouteRule);
    }

    public static void setForbiddenUserRule(String forbiddenUserRule) {
        TddlForbiddenUpHelp.testSetForbiddenUpRuleForUnitType(forbiddenUserRule, null);
    }

    public static String getProtectCurrentForbiddenUserRule() {
        return TddlForbiddenUpHelp.getForbiddenUpRule(null);
    }
}
