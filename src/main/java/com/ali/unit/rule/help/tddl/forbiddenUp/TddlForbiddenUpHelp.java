package com.ali.unit.rule.help.tddl.forbiddenUp;

import com.ali.unit.rule.RouterUnitsListener;
import com.ali.unit.rule.client.RouterListenerClient;
import com.ali.unit.rule.constant.ErrorCode;
import com.ali.unit.rule.constant.RouterConstant;
import com.ali.unit.rule.help.rule.UnitRuleHelp;
import com.ali.unit.rule.help.unitType.UnitTypeStartHelp;
import com.ali.unit.rule.util.LogStaticUtil;
import com.ali.unit.rule.util.diamond.DiamondUtil;
import com.ali.unit.rule.util.lang.StringUtils;
import com.taobao.middleware.logger.Logger;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the forbidden update rules ("11111,2222;296": these users are barred from updates since
 * new Date(296)) of each unit type and of each TDDL app that has its own.
 */
public class TddlForbiddenUpHelp {
    private static Logger logger = LogStaticUtil.TDDL_LOGGER;
    /**
     * Group and dataId to the rule; absent while no rule is in force.
     */
    private static final Map<String, ForbiddenRule> FORBIDDEN_RULES = new ConcurrentHashMap<String, ForbiddenRule>();

    public static String getForbiddenUpRule(String unitType) {
        ForbiddenRule forbiddenRule = getUnitTypeRule(unitType);
        return forbiddenRule == null ? null : forbiddenRule.rule;
    }

    /**
     * The Date from which a listed user is barred; null for any other user.
     */
    public static Date getForbiddenUpDate(String userId, String unitType) {
        return getDate(getUnitTypeRule(unitType), userId);
    }

    /**
     * From the app's own rule when it has one, else the unit type's.
     */
    public static Date getForbiddenUpDateForApp(String userId, String unitType, String tddlAppName) {
        ForbiddenRule forbiddenRule = null;
        if (StringUtils.isNotBlank(tddlAppName)) {
            String dataId = String.format(RouterConstant.FORBIDDEN_UP_APP_DATA_ID, tddlAppName);
            DiamondUtil.initDiamondStrAndSetListener(dataId, DiamondUtil.getUnitTypeGroup(unitType),
                    forbiddenCallBack(unitType, dataId));
            forbiddenRule = FORBIDDEN_RULES.get(getKey(unitType, dataId));
        }
        return getDate(forbiddenRule != null ? forbiddenRule : getUnitTypeRule(unitType), userId);
    }

    /**
     * Applies the rule as if Diamond had pushed it.
     */
    public static void testSetForbiddenUpRuleForUnitType(String forbiddenUpRule, String unitType) {
        applyForbiddenRule(unitType, RouterConstant.FORBIDDEN_UP_DATA_ID, forbiddenUpRule);
    }

    public static DiamondUtil.CallBack forbiddenCallBack(final String unitType, final String dataId) {
        return new DiamondUtil.CallBack() {
            @Override
            public void doProcess(String diamondStr) {
                applyForbiddenRule(unitType, dataId, diamondStr);
            }

            @Override
            public void doGetException(Exception e) {
                LogStaticUtil.error(logger, ErrorCode.FORBIDDEN_UP_RULE_STATIC_EXCEPTION,
                        "forbidden rule get fail,dataId:" + dataId + ",unitType:" + unitType + ",e:" + e.getMessage(), e);
            }
        };
    }

    /**
     * Blank clears the rule. A rule whose time is missing or not a number is logged and not
     * applied. The unit type's own rule tells the forbidden listeners, and its clearing tells the
     * units listeners END.
     */
    private static void applyForbiddenRule(String unitType, String dataId, String rule) {
        ForbiddenRule forbiddenRule = null;
        if (StringUtils.isNotBlank(rule)) {
            try {
                forbiddenRule = new ForbiddenRule(rule);
            } catch (RuntimeException e) {
                LogStaticUtil.error(logger, ErrorCode.DATE_PARSE_ILLEGAL_EXCEPTION, "forbidden rule should be users;time,but current is:" + rule, e);
                return;
            }
        }
        String key = getKey(unitType, dataId);
        ForbiddenRule oldRule = forbiddenRule == null ? FORBIDDEN_RULES.remove(key) : FORBIDDEN_RULES.put(key, forbiddenRule);
        if (RouterConstant.FORBIDDEN_UP_DATA_ID.equals(dataId)) {
            RouterListenerClient.fireForbiddenChanged(unitType, rule);
            if (oldRule != null && forbiddenRule == null) {
                RouterListenerClient.fireUnitsChanged(unitType, UnitRuleHelp.getUnits(unitType), RouterUnitsListener.STATUS.END);
            }
        }
    }

    private static ForbiddenRule getUnitTypeRule(String unitType) {
        UnitRuleHelp.initUnitType(unitType);
        return FORBIDDEN_RULES.get(getKey(unitType, RouterConstant.FORBIDDEN_UP_DATA_ID));
    }

    private static String getKey(String unitType, String dataId) {
        return DiamondUtil.getUnitTypeGroup(unitType) + "/" + dataId;
    }

    private static Date getDate(ForbiddenRule forbiddenRule, String userId) {
        if (forbiddenRule == null || userId == null || !forbiddenRule.users.contains(userId.trim())) {
            return null;
        }
        return forbiddenRule.date;
    }

    private static final class ForbiddenRule {
        private final String rule;
        private final Set<String> users = new HashSet<String>();
        private final Date date;

        ForbiddenRule(String rule) {
            String[] parts = rule.trim().split(RouterConstant.ARRAY_SPLIT);
            this.rule = rule;
            this.date = new Date(Long.parseLong(parts[1].trim()));
            for (String user : parts[0].split(",")) {
                if (StringUtils.isNotBlank(user)) {
                    users.add(user.trim());
                }
            }
        }
    }

    /**
     * Trade's rules load on first use of this class too, not only of RouterClient, so a rule that a
     * test sets first is not overwritten by a later start.
     */
    static {
        UnitTypeStartHelp.init();
    }
}
