/*
 * Parses unit IP rules. A comma-separated list of address descriptions is expanded into unique IP
 * prefixes, and a prefix list becomes a nested map keyed by dotted parts for part-by-part lookup.
 * It also screens single unit entries read from Diamond.
 */
package com.ali.unit.rule.util.unit;

import com.ali.unit.rule.constant.ErrorCode;
import com.ali.unit.rule.constant.RouterConstant;
import com.ali.unit.rule.util.ApacheSubnetUtils;
import com.ali.unit.rule.util.LogStaticUtil;
import com.taobao.middleware.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class UnitIpUtil {
    private static Logger logger = LogStaticUtil.UTIL_LOGGER;
    /**
     * Splits an entry "name{users}{ips}" (or a site's "name{ips}") into its parts.
     */
    public static final Pattern UNIT_RULE_SPLIT_PATTERN = Pattern.compile("[:{}]+");

    public static boolean isRightOneUnitStrInDiamond(String unitStr) {
        if (unitStr == null) {
            return false;
        }
        unitStr = unitStr.toLowerCase().trim();
        // The check is made on the lowercased, trimmed text.
        if ("".equals(unitStr) || unitStr.contains(RouterConstant.UNIT_DB_KEY)) {
            return false;
        }
        return true;
    }

    public static List<String> parseUnitIPRule(String unitIPRule) {
        if (unitIPRule == null || "".equals(unitIPRule = unitIPRule.trim())) {
            String msg = "unit ip rule cannot be null or empty";
            LogStaticUtil.error(logger, ErrorCode.IP_ILLEGAL_EXCEPTION, msg);
            throw new IllegalArgumentException(msg);
        }

        // Each piece is expanded by ApacheSubnetUtils. Duplicates across pieces are dropped, and
        // the first-seen order is kept.
        String[] unitIPDescs = unitIPRule.split(",");
        List<String> resultList = new ArrayList<String>();
        for (int j = 0; j < unitIPDescs.length; j++) {
            ApacheSubnetUtils apacheSubnetUtils = new ApacheSubnetUtils(unitIPDescs[j]);
            Set<String> ipPrefixs = apacheSubnetUtils.getIPPrefixs();
            for (String ipPrefix : ipPrefixs) {
                if (!resultList.contains(ipPrefix)) {
                    resultList.add(ipPrefix);
                }
            }

        }
        return resultList;
    }

    /**
     * 将 unitIP段列表，转化为Map<String,Object> 格式
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseUnitIPRulesToMap(List<String> unitIPs) {
        Set<String> ipSet = new HashSet<String>();
        ipSet.addAll(unitIPs);
        Map<String, Object> ipMap = new HashMap<String, Object>(256);
        for (String s : ipSet) {
            // Builds a tree in which shared leading parts reuse one node and a leaf is an empty
            // map. For example, ["10.1", "10.1.2"] gives {"10": {"1": {"2": {}}}}.
            String[] ipArray = s.split("\\.");
            Map<String, Object> loopMap = ipMap;
            for (String oneIp : ipArray) {
                Object o = loopMap.get(oneIp);
                if (o == null) {
                    o = new HashMap<String, Object>(256);
                    loopMap.put(oneIp, o);
                }
                loopMap = (Map<String, Object>) o;
            }
        }
        return ipMap;
    }

}
