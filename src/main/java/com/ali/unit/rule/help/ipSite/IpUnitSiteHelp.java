package com.ali.unit.rule.help.ipSite;

import com.ali.unit.rule.constant.ErrorCode;
import com.ali.unit.rule.constant.RouterConstant;
import com.ali.unit.rule.help.rule.UnitRuleHelp;
import com.ali.unit.rule.util.LogStaticUtil;
import com.ali.unit.rule.util.SystemUtil;
import com.ali.unit.rule.util.diamond.DiamondUtil;
import com.ali.unit.rule.util.lang.StringUtils;
import com.ali.unit.rule.util.unit.UnitIpUtil;
import com.taobao.middleware.logger.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The unit of an IP (trade's route rule), the site of an IP (the sites config,
 * "SITE1{10.1.0.0/16};SITE2{10.3.0.0/16}") and the current unit.
 */
public class IpUnitSiteHelp {
    private static Logger logger = LogStaticUtil.HELP_LOGGER;
    private static volatile Map<String, Map<String, Object>> siteIpTrees = new LinkedHashMap<String, Map<String, Object>>();
    private static volatile String testCurrentUnit = null;

    public static String getUnitByIP(String ip) {
        return findByIp(UnitRuleHelp.getUnitIpTrees(null), ip);
    }

    /**
     * The unit set by RouterTestClient.testSetCurrentUnit, else the local IP's unit.
     */
    public static String getCurrentUnit() {
        String unit = testCurrentUnit;
        return unit != null ? unit : getUnitByIP(SystemUtil.getLocalIp());
    }

    /**
     * An unknown current unit counts as center, as an unknown IP does in RouterClient.isInCenterUnit.
     */
    public static boolean isCenterUnit() {
        String unit = getCurrentUnit();
        return unit == null || RouterConstant.CENTER_UNIT_NAME.equalsIgnoreCase(unit);
    }

    public static String getSiteByIP(String ip) {
        return findByIp(siteIpTrees, ip);
    }

    public static void setTestCurrentUnit(String unit) {
        testCurrentUnit = unit;
    }

    /**
     * Reads the sites config and listens to it. A config that fails to parse is logged and the
     * previous one stays.
     */
    public static void init() {
        DiamondUtil.getDiamondStrAndSetListener(RouterConstant.CIDR_IP_DATA_ID, RouterConstant.COMMON_GROUP_ID,
                new DiamondUtil.CallBack() {
                    @Override
                    public void doProcess(String diamondStr) {
                        Map<String, Map<String, Object>> trees = new LinkedHashMap<String, Map<String, Object>>();
                        try {
                            for (String siteStr : (diamondStr == null ? "" : diamondStr).split(RouterConstant.ARRAY_SPLIT)) {
                                if (StringUtils.isBlank(siteStr)) {
                                    continue;
                                }
                                String[] siteArray = UnitIpUtil.UNIT_RULE_SPLIT_PATTERN.split(siteStr.trim());
                                if (siteArray.length != 2) {
                                    throw new IllegalArgumentException("site rule should be site{ips},but current is:" + siteStr);
                                }
                                trees.put(siteArray[0], UnitIpUtil.parseUnitIPRulesToMap(UnitIpUtil.parseUnitIPRule(siteArray[1])));
                            }
                        } catch (RuntimeException e) {
                            LogStaticUtil.error(logger, ErrorCode.CIDR_PARSE_OR_EMPTY_EXCEPTION, "cidr ip rule parse fail:" + diamondStr, e);
                            return;
                        }
                        siteIpTrees = trees;
                    }

                    @Override
                    public void doGetException(Exception e) {
                        LogStaticUtil.error(logger, ErrorCode.CIDR_STATIC_EXCEPTION, "cidr ip rule get fail:" + e.getMessage(), e);
                    }
                });
    }

    /**
     * An IP is in an entry when walking its octets down the entry's tree reaches a node with no
     * children.
     */
    @SuppressWarnings("unchecked")
    private static String findByIp(Map<String, Map<String, Object>> ipTrees, String ip) {
        if (ip == null || ipTrees == null) {
            return null;
        }
        String[] octets = ip.trim().split("\\.");
        for (Map.Entry<String, Map<String, Object>> entry : ipTrees.entrySet()) {
            Map<String, Object> node = entry.getValue();
            for (String octet : octets) {
                node = (Map<String, Object>) node.get(octet);
                if (node == null) {
                    break;
                }
                if (node.isEmpty()) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }
}
