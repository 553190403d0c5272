/*
 * Static facade for unit routing lookups. Most methods first report their own name through
 * RecordMethodMsgHelp.asynRecordMethod and then hand the work to UnitRuleHelp,
 * TddlForbiddenUpHelp, IpUnitSiteHelp or SameDbUnitHelp. A few methods combine those answers: they
 * compare a user's unit with the current unit, or check whether the user is forbidden before
 * asking about the shared database unit. Loading the class runs its static block, which logs the
 * version and local IP and calls UnitTypeStartHelp.init(). The first use of any method therefore
 * pays for that setup.
 */
package com.ali.unit.rule.client;

import com.ali.unit.rule.constant.RouterConstant;
import com.ali.unit.rule.help.RecordMethodMsgHelp;
import com.ali.unit.rule.help.dbunit.SameDbUnitHelp;
import com.ali.unit.rule.help.ipSite.IpUnitSiteHelp;
import com.ali.unit.rule.help.rule.UnitRuleHelp;
import com.ali.unit.rule.help.tddl.forbiddenUp.TddlForbiddenUpHelp;
import com.ali.unit.rule.help.unitType.UnitTypeStartHelp;
import com.ali.unit.rule.util.LogStaticUtil;
import com.ali.unit.rule.util.SystemUtil;
import com.ali.unit.rule.util.lang.StringUtils;
import com.taobao.middleware.logger.Logger;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 单元化路由客户端
 */
public class RouterClient {
    /**
     * 单元化模式是否启动
     */
    public static boolean isUnitMode(String unitType) {
        RecordMethodMsgHelp.asynRecordMethod("RouterClient.isUnitMode");
        return UnitRuleHelp.isUnitMode(unitType);
    }

    /**
     * 根据userId 和 基线获取单元名称
     * 
     * @param userId
     * @param unitType
     */
    public static String getUnitByUserId(String userId, String unitType) {
        RecordMethodMsgHelp.asynRecordMethod("RouterClient.getUnitByUserId");
        return UnitRuleHelp.getUnitByUserId(userId, unitType);
    }

    /**
     * 获取用户被禁止更新的时间
     *  
     * @param userId
     * @param unitType
     * @return 禁止更新的时间
     */
    public static Date getUserUpdateDateForbiddened(String userId, String unitType) {
    	RecordMethodMsgHelp.asynRecordMethod("RouterClient.getUserUpdateDateForbiddened");
    	return TddlForbiddenUpHelp.getForbiddenUpDate(userId, unitType);
    }
    
    /**
     * 判断用户是否被禁止访问某个机房
     * @param userId
     * @param unitType
     * @return true ：用户被禁止  false ：用户允许
     */
    public static boolean isUserForbiddened(String userId, String unitType) {
    	RecordMethodMsgHelp.asynRecordMethod("RouterClient.isUserForbiddened");
        return UnitRuleHelp.isUserForbiddened(userId,unitType);
    }

    /**
     * 判断userId所在机房与当前机房是否一致
     * 
     * @param userId
     * @param unitType
     */
    public static boolean isInCurrentUnit(String userId, String unitType) {
        RecordMethodMsgHelp.asynRecordMethod("RouterClient.isInCurrentUnit");
        String userUnit = UnitRuleHelp.getUnitByUserId(userId, unitType);
        String currentUnit = IpUnitSiteHelp.getCurrentUnit();
        // A blank current unit or blank user unit gives false. Otherwise the two units are
        // compared ignoring case, so a user unit "unitA" and a current unit "UNITA" give true.
        return StringUtils.isNotBlank(currentUnit) && StringUtils.isNotBlank(userUnit) && userUnit.equalsIgnoreCase(currentUnit);
    }

    /**
     * 判断userId调用HSF服务时是否与中心库同一个单元 被禁止的用户视为同一单元
     * @param userId
     * @param unitType
     */
    public static boolean isInSameDbUnitForHsf(String userId, String unitType) {
        RecordMethodMsgHelp.asynRecordMethod("RouterClient.isInSameDbUnitForHsf");
        String userUnit = UnitRuleHelp.getUnitByUserId(userId, unitType);
        //被禁止的用户直接视为与中心库同一单元
        boolean userForbiddened = UnitRuleHelp.isUserForbiddened(userId,unitType);
        // A forbidden user returns true before the current unit is fetched, although userUnit has
        // already been looked up above.
        if(userForbiddened) {
        	return true;
        }
        String currentUnit = IpUnitSiteHelp.getCurrentUnit();
        // The unit type, the user's unit and the current unit are all passed on, and
        // SameDbUnitHelp alone decides whether they share the HSF database unit.
        return SameDbUnitHelp.isUnitInSameDbForHSF(unitType, userUnit, currentUnit);
    }

    /**
     * 判断当前机房是否为中心机房
     */
    public static boolean isCenterUnit() {
        RecordMethodMsgHelp.asynRecordMethod("RouterClient.isCenterUnit");
        return IpUnitSiteHelp.isCenterUnit();
    }

    /**
     * 获取当前机房
     */
    public static String getCurrentUnit() {
        RecordMethodMsgHelp.asynRecordMethod("RouterClient.getCurrentUnit");
        return IpUnitSiteHelp.getCurrentUnit();
    }

    /**
     * 根据机器Ip判断是否为中心机房
     * 
     * @param ip
     */
    public static boolean isInCenterUnit(String ip) {
        RecordMethodMsgHelp.asynRecordMethod("RouterClient.isInCenterUnit.ip");
        // getUnitByIP records its own call as well, except when the ip is null or is the local
        // machine's ip.
        String unitByIP = getUnitByIP(ip);
        // An IP with no known unit counts as center. The name match ignores case.
        return unitByIP == null || unitByIP.equalsIgnoreCase(RouterConstant.CENTER_UNIT_NAME);

    }

    /**
     * This is declared above the static block so it is already assigned when the block logs.
     * Moving the block above this line would leave logger null inside it.
     */
    private static Logger logger = LogStaticUtil.CLIENT_LOGGER;

    /**
     * The body is empty. Calling RouterClient.init() triggers class initialization if it has not
     * already happened, and that runs the static block below.
     */
    public static void init() {
    }

    static {
        logger.info("RouterClient static,version:" + SystemUtil.getUnitRouterVersion());
        logger.info("local ip:" + SystemUtil.getLocalIp());
        // 本地初始化
        UnitTypeStartHelp.init();
        logger.info("RouterClient static end.");
    };

    /**
     * 根据基线批量获取机房名称 返回新的set 避免内部数据被外部修改
     * @param unitType
     * @return Set<String>
     */
    public static Set<String> getUnits(String unitType) {
        RecordMethodMsgHelp.asynRecordMethod("getUnits");
        Set<String> sets = UnitRuleHelp.getUnits(unitType);
        // A null from the helper is passed on as null rather than as an empty set, so callers must
        // check for it.
        if (sets == null) {
            return null;
        }
        return new HashSet<String>(sets);
    }

    /**
     * 根据机器Ip获取机房名称
     * @param ip
     * @return 单元名
     */
    public static String getUnitByIP(String ip) {
        // No record is made for a null ip or for the local machine's own ip, but the lookup below
        // still runs in both cases.
        if (ip != null && !SystemUtil.getLocalIp().equals(ip)) {
            RecordMethodMsgHelp.asynRecordMethod("getUnitByIP");
        }
        return IpUnitSiteHelp.getUnitByIP(ip);
    }

    /**
     * 根据机器Ip获取站点名称
     * @param ip
     * 
     * @return 站点名
     */
    public static String getSiteByIP(String ip) {
        RecordMethodMsgHelp.asynRecordMethod("getSiteByIP");
        return IpUnitSiteHelp.getSiteByIP(ip);
    }
}
