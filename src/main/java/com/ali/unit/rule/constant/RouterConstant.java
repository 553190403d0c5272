/*
 * Central constants for unit routing: Diamond data ids (some contain %s placeholders), separators,
 * a Diamond read timeout, the center unit name and group ids. Most fields are final.
 * OLD_RULE_GROUP, COMMON_GROUP_ID and UNIT_TYPE_GROUP_ID are mutable public statics. On first
 * initialization the static block lets the system properties unitrouter.common.group and
 * unitrouter.unit.type.group replace the last two, then logs the values that end up in effect.
 */
package com.ali.unit.rule.constant;

import com.ali.unit.rule.util.LogStaticUtil;
import com.ali.unit.rule.util.lang.StringUtils;
import com.taobao.middleware.logger.Logger;

/**
 * 单元化路由常量类
 */
public class RouterConstant {
    //- 业务需要自定义
    public static String OLD_RULE_GROUP        = "DEFAULT_GROUP";
    /**
     * This field is not final, so it is read at run time instead of being copied into callers at
     * compile time. That lets the override in the static block reach every reader, as long as the
     * block runs before the value is used.
     */
    public static String COMMON_GROUP_ID       = "UNITROUTER_GROUP";
    /**
     * 按业务基线定义的diamond group
     */
    public static String UNIT_TYPE_GROUP_ID    = "UNIT_GROUP_%s";
    //- 禁止修改
    /**
     * Diamond读取超时时间
     */
    public static final int    DIAMOND_READ_TIME_OUT      = 5000;
    /**
     * RouterClient.isInCenterUnit compares a unit name with this value ignoring case, so a unit
     * name of "center" also counts as the center unit.
     */
    public static final String CENTER_UNIT_NAME           = "CENTER";
    public static final String K_V_SPLIT                  = "<=>";
    public static final String ARRAY_SPLIT                = ";";
    public static final String BUTTON_OPENED                       = "on";
    public static final String UNIT_DB_KEY              = "unitdb";
    public static final String DISASTER_LINE_SEPARATOR = "\r\n";
    
    /**
     * 单元化路由规则数据详情
     */

    public static final String UNIT_RULE_DATA_ID               = "com.ali.unit.routerule";
    
    /**
     * 单元化路由规则DataId，用于用户禁止上线某机房
     */

    public static final String FORBIDDEN_UP_DATA_ID               = "com.ali.unit.forbiddenuserupdaterule";
    /**
     * 单元化路由规则DataId，用于用户禁止上线某机房 app的规则
     */
    public static final String FORBIDDEN_UP_APP_DATA_ID = "com.ali.unit.forbiddenuserupdaterule.%s";
    /**
     * 单元化路由规则DataId，用于用户禁止上线某机房 app的规则 group 的规则
     */
    public static final String FORBIDDEN_UP_APP_GROUP_DATA_ID = "com.ali.unit.forbiddenuserupdaterule.%s.%s";

    /**
     * vip环境切换diamond地址
     */
    public static final String ROUTER_VIP_ENV_DATA_ID      = "com.ali.unit.router_vip_env";
    /**
     * 记录方法调用
     */
    public static final String RECORD_METHOD_DATA_ID = "com.ali.unit.record_method";
    /**
     * 每日规则探测保护
     */
    public static final String DAILY_IP_PROTECT_DATA_ID = "com.ali.unit.daily_ip_protect";
    /**
     * 按照cidr的ip规则
     */
    public static final String CIDR_IP_DATA_ID = "com.ali.unit.cidr_ip";
    /**
     * 出错链接的diamond id
     */
    public static final String ERROR_CODE_URL_DATA_ID = "com.ali.unit.error_code_url";
    /**
     * 容灾机房时间diamond dataId
     */
    public static final String DISASTER_TIME_DATA_ID = "com.ali.unit.disaster_time";
    /**
     * HSF配置数据：中心库单元
     */
    public static final String HSF_DB_UNIT_DATA_ID             = "com.ali.unit.hsf_db_unit";
    /**
     * TDDL配置数据：中心库单元
     */
    public static final String TDDL_DB_UNIT_DATA_ID            = "com.ali.unit.tddl_db_unit";
    /**
     * TDDL配置数据：按应用名的中心库单元
     */
    public static final String TDDL_APP_NAME_FORBIDDEN_DATA_ID = "com.ali.unit.tddl_db_unit.%s";
    /**
     * TDDL配置数据：交易对应的sequence生成策略：单元化或中心化
     */
    public static final String TDDL_SEQUENCE_DB_DATA_ID = "com.ali.unit.sequence_db";
    /**
     * TDDL配置数据：交易对应的sequence生成策略，特定应用单元化或中心化
     */
    public static final String TDDL_SEQUENCE_DB_APP_NAME_DATA_ID = "com.ali.unit.sequence_db.%s";
    /**
     * TDDL配置数据：交易对应的sequence生成策略：单元化或中心化,改变db from 中心 to 单元化
     */
    public static final String TDDL_SEQUENCE_CHANGED_DB_DATA_ID = "com.ali.unit.sequence_change_db";
    /**
     * TDDL配置数据：交易对应的sequence生成策略，特定应用单元化或中心化,改变db from 中心 to 单元化
     */
    public static final String TDDL_SEQUENCE_CHANGED_DB_APP_NAME_DATA_ID = "com.ali.unit.sequence_change_db.%s";
    /**
     * TDDL 和 SEQUENCE 共享同一个db，db之间的映射
     */
    public static final String TRADE_TDDL_SEQUENCE_DB_UNIT_MAP_DATA_ID = "com.ali.unit.one_db_unit_map";
    /**
     * 交易TDDL SEQUENCE 黑名单
     */
    public static final String TRADE_TDDL_SEQUENCE_BLACK_DATA_ID = "com.ali.unit.trade_tddl_sequence_black";
    /**
     * 交易TDDL SEQUENCE 白名单
     */
    public static final String TRADE_TDDL_SEQUENCE_WHITE_DATA_ID = "com.ali.unit.trade_tddl_sequence_white";


    /**
     * trade rule monitor button switch data id
     */
    public static final String TRADE_RULE_PARSE_BUTTON_DATA_ID = "com.ali.unit.trade_rule_parse_button";

    /**
     * vipServer 的切换开关 
     */
    public static final String VIPSERVER_OPEN_SWITCH_DATA_ID = "com.ali.unit.vip_switch";
    /**
     * diamond推送健康度
     */
    public static final String DIAMOND_PUSH_HEALTH_DATA_ID = "com.ali.unit.diamond_push_health";
    


    /**
     * The logger is declared after the group fields but before the static block. By Java's textual
     * initialization order, the defaults and the logger are already assigned when the block runs,
     * and the block's overrides replace those defaults.
     */
    private static Logger logger               = LogStaticUtil.HELP_LOGGER;

    static {
        // Only a value that passes StringUtils.isNotBlank replaces the default. For example,
        // -Dunitrouter.common.group=MY_GROUP makes COMMON_GROUP_ID "MY_GROUP", while a missing
        // property keeps "UNITROUTER_GROUP".
        String commonGroup = System.getProperty("unitrouter.common.group");
        if (StringUtils.isNotBlank(commonGroup)) {
            COMMON_GROUP_ID = commonGroup;
        }
        // A value that passes the check replaces the whole default string exactly as given,
        // without any check of its content.
        String unitTypeGroup = System.getProperty("unitrouter.unit.type.group");
        if (StringUtils.isNotBlank(unitTypeGroup)) {
            UNIT_TYPE_GROUP_ID = unitTypeGroup;
        }
        // These lines log the values after any overrides, so the log shows which groups are
        // actually in effect.
        logger.info("static,COMMON_GROUP_ID:" + COMMON_GROUP_ID);
        logger.info("static,UNIT_TYPE_GROUP_ID:" + UNIT_TYPE_GROUP_ID);
    }
}
