package com.ali.unit.rule.help.rule;

import com.ali.unit.rule.RouterUnitsListener;
import com.ali.unit.rule.bean.user.UnitUserBO;
import com.ali.unit.rule.client.RouterListenerClient;
import com.ali.unit.rule.constant.ErrorCode;
import com.ali.unit.rule.constant.RouterConstant;
import com.ali.unit.rule.help.tddl.forbiddenUp.TddlForbiddenUpHelp;
import com.ali.unit.rule.help.unitType.UnitTypeStartHelp;
import com.ali.unit.rule.util.LogStaticUtil;
import com.ali.unit.rule.util.diamond.DiamondUtil;
import com.ali.unit.rule.util.lang.StringUtils;
import com.ali.unit.rule.util.unit.UnitIpUtil;
import com.ali.unit.rule.util.unit.UnitUserUtil;
import com.taobao.middleware.logger.Logger;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parses and holds the route rule of every unit type. Trade (blank unit type) loads at start
 * (UnitTypeStartHelp); any other unit type on first use.
 */
public class UnitRuleHelp {
    private static Logger logger = LogStaticUtil.HELP_LOGGER;
    /**
     * Group of a unit type to its rule; absent while the unit type has no rule.
     */
    private static final Map<String, RouteRule> ROUTE_RULES = new ConcurrentHashMap<String, RouteRule>();

    /**
     * Null while the unit type has no rule.
     */
    public static Set<String> getUnits(String unitType) {
        RouteRule routeRule = getRouteRuleBO(unitType);
        return routeRule == null ? null : routeRule.unitUserBO.getUnitUserRuleMap().keySet();
    }

    public static boolean isUnitMode(String unitType) {
        Set<String> units = getUnits(unitType);
        return units != null && !units.isEmpty();
    }

    public static String getUnitByUserId(String userId, String unitType) {
        return UnitUserUtil.getUnitByUserId(userId, getUnitUserBO(unitType));
    }

    public static boolean isUserForbiddened(String userId, String unitType) {
        return TddlForbiddenUpHelp.getForbiddenUpDate(userId, unitType) != null;
    }

    public static UnitUserBO getUnitUserBO(String unitType) {
        RouteRule routeRule = getRouteRuleBO(unitType);
        return routeRule == null ? null : routeRule.unitUserBO;
    }

    public static String getRouteRule(String unitType) {
        RouteRule routeRule = getRouteRuleBO(unitType);
        return routeRule == null ? null : routeRule.rule;
    }

    /**
     * Unit to the octet tree of its IPs (UnitIpUtil.parseUnitIPRulesToMap); null with no rule.
     */
    public static Map<String, Map<String, Object>> getUnitIpTrees(String unitType) {
        RouteRule routeRule = getRouteRuleBO(unitType);
        return routeRule == null ? null : routeRule.unitIpTrees;
    }

    /**
     * The rule's "unitdb:true|false" entry; false with no rule or no such entry.
     */
    public static boolean isUnitDBUsed(String unitType) {
        RouteRule routeRule = getRouteRuleBO(unitType);
        return routeRule != null && routeRule.unitDbUsed;
    }

    /**
     * Reads and listens to a unit type's route and forbidden rules the first time it is used.
     * Trade's are loaded at start.
     */
    public static void initUnitType(String unitType) {
        if (StringUtils.isBlank(unitType)) {
            return;
        }
        String group = DiamondUtil.getUnitTypeGroup(unitType);
        DiamondUtil.initDiamondStrAndSetListener(RouterConstant.UNIT_RULE_DATA_ID, group, routeRuleCallBack(unitType));
        DiamondUtil.initDiamondStrAndSetListener(RouterConstant.FORBIDDEN_UP_DATA_ID, group,
                TddlForbiddenUpHelp.forbiddenCallBack(unitType, RouterConstant.FORBIDDEN_UP_DATA_ID));
    }

    public static DiamondUtil.CallBack routeRuleCallBack(final String unitType) {
        return new DiamondUtil.CallBack() {
            @Override
            public void doProcess(String diamondStr) {
                applyRouteRule(unitType, diamondStr);
            }

            @Override
            public void doGetException(Exception e) {
                LogStaticUtil.error(logger, StringUtils.isBlank(unitType)
                        ? ErrorCode.TRADE_RULE_STATIC_EXCEPTION : ErrorCode.UNIT_RULE_STATIC_EXCEPTION,
                        "route rule get fail,unitType:" + unitType + ",e:" + e.getMessage(), e);
            }
        };
    }

    /**
     * Applies a pushed (or test) rule and tells the listeners. A rule that fails to parse is
     * logged and the previous one stays.
     */
    public static void applyRouteRule(String unitType, String rule) {
        RouteRule newRule;
        try {
            newRule = parseRouteRule(rule);
        } catch (Exception e) {
            LogStaticUtil.error(logger, StringUtils.isBlank(unitType)
                    ? ErrorCode.TRADE_RULE_PARSE_EXCEPTION : ErrorCode.UNIT_RULE_PARSE_EXCEPTION,
                    "route rule parse fail,unitType:" + unitType + ",rule:" + rule + ",e:" + e.getMessage(), e);
            return;
        }
        String group = DiamondUtil.getUnitTypeGroup(unitType);
        RouteRule oldRule = newRule == null ? ROUTE_RULES.remove(group) : ROUTE_RULES.put(group, newRule);
        RouterListenerClient.fireRuleChanged(unitType, rule);

        Map<String, List<String>> oldIps = oldRule == null ? null : oldRule.unitIps;
        Map<String, List<String>> newIps = newRule == null ? null : newRule.unitIps;
        if (StringUtils.isBlank(unitType) && !Objects.equals(oldIps, newIps)) {
            RouterListenerClient.fireIpChanged(newIps == null ? new LinkedHashMap<String, List<String>>() : newIps);
        }

        Set<String> oldUnits = oldRule == null ? null : oldRule.unitUserBO.getUnitUserRuleMap().keySet();
        Set<String> newUnits = newRule == null ? null : newRule.unitUserBO.getUnitUserRuleMap().keySet();
        if (!Objects.equals(oldUnits, newUnits)
                && TddlForbiddenUpHelp.getForbiddenUpRule(unitType) != null) {
            RouterListenerClient.fireUnitsChanged(unitType, newUnits, RouterUnitsListener.STATUS.BEGIN);
        }
    }

    private static RouteRule getRouteRuleBO(String unitType) {
        initUnitType(unitType);
        return ROUTE_RULES.get(DiamondUtil.getUnitTypeGroup(unitType));
    }

    /**
     * Entries split like Router.initDiamond: name{users}{ips}, and the unitdb flag. Blank or
     * "null" text is no rule.
     */
    private static RouteRule parseRouteRule(String rule) {
        if (rule == null || "".equals(rule.trim()) || "null".equals(rule.trim())) {
            return null;
        }
        RouteRule routeRule = new RouteRule(rule);
        for (String unitStr : rule.split(RouterConstant.ARRAY_SPLIT)) {
            unitStr = unitStr.trim();
            if (!UnitIpUtil.isRightOneUnitStrInDiamond(unitStr)) {
                if (unitStr.toLowerCase().startsWith(RouterConstant.UNIT_DB_KEY)) {
                    routeRule.unitDbUsed = "true".equalsIgnoreCase(unitStr.substring(unitStr.indexOf(':') + 1).trim());
                }
                continue;
            }
            String[] unitRuleArray = UnitIpUtil.UNIT_RULE_SPLIT_PATTERN.split(unitStr);
            if (unitRuleArray.length != 3
                    || !UnitUserUtil.parseUnitUserRules(routeRule.unitUserBO, unitRuleArray[0], unitRuleArray[1])) {
                throw new IllegalArgumentException("unit route rule error,should be unitname{user rule}{ip rule},but current is:" + unitStr);
            }
            List<String> ips = UnitIpUtil.parseUnitIPRule(unitRuleArray[2]);
            routeRule.unitIps.put(unitRuleArray[0], ips);
            routeRule.unitIpTrees.put(unitRuleArray[0], UnitIpUtil.parseUnitIPRulesToMap(ips));
        }
        return routeRule;
    }

    private static final class RouteRule {
        private final String rule;
        private final UnitUserBO unitUserBO = new UnitUserBO();
        private final Map<String, List<String>> unitIps = new LinkedHashMap<String, List<String>>();
        private final Map<String, Map<String, Object>> unitIpTrees = new LinkedHashMap<String, Map<String, Object>>();
        private boolean unitDbUsed = false;

        RouteRule(String rule) {
            this.rule = rule;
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
