package com.ali.unit.rule.bean.user;

import com.ali.unit.rule.UnitUserRule;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user rules of one route rule: unit name to its UnitUserRule, in rule order.
 */
public class UnitUserBO {
    private final Map<String, UnitUserRule> unitUserRuleMap = new LinkedHashMap<String, UnitUserRule>();

    public Map<String, UnitUserRule> getUnitUserRuleMap() {
        return unitUserRuleMap;
    }
}
