package com.ali.unit.rule.util.unit;

import com.ali.unit.rule.UnitUserRule;
import com.ali.unit.rule.bean.user.UnitUserBO;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnitUserUtil {
    /**
     * Users are placed by userId % USER_MOD.
     */
    private static final int USER_MOD = 10000;
    private static final Pattern USER_RANGE_PATTERN = Pattern.compile("(\\d+)(?:-(\\d+))?");

    /**
     * Adds the unit's users, "n" or "min-max", to the rule. False when the text is neither.
     */
    public static boolean parseUnitUserRules(UnitUserBO unitUserBO, String unitName, String unitUserRuleStr) {
        Matcher matcher = USER_RANGE_PATTERN.matcher(unitUserRuleStr == null ? "" : unitUserRuleStr.trim());
        if (!matcher.matches()) {
            return false;
        }
        int min = Integer.parseInt(matcher.group(1));
        int max = matcher.group(2) == null ? min : Integer.parseInt(matcher.group(2));
        unitUserBO.getUnitUserRuleMap().put(unitName, new UnitUserRule(unitName, USER_MOD, min, max));
        return true;
    }

    /**
     * The first unit whose range holds userId % mod; null for a null rule or when none does.
     */
    public static String getUnitByUserId(String userId, UnitUserBO unitUserBO) {
        if (unitUserBO == null) {
            return null;
        }
        long id = Long.parseLong(userId.trim());
        for (Map.Entry<String, UnitUserRule> entry : unitUserBO.getUnitUserRuleMap().entrySet()) {
            UnitUserRule rule = entry.getValue();
            long tail = id % rule.getMod();
            if (tail >= rule.getMin() && tail <= rule.getMax()) {
                return entry.getKey();
            }
        }
        return null;
    }
}
