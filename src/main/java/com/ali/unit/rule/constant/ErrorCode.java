/*
 * Holds string error codes, each formed by the shared prefix followed by a numeric suffix; for
 * example, ILLAGAL_UNIT_EXCEPTION is "router_00003". Banner comments group the suffixes into
 * ranges: base errors, rule errors from 00100, helper initialization from 00200, third-party
 * dependencies from 00250, VIP result data from 00300, Diamond listener processing from 00400 and
 * rule configuration from 00500. Every code is a compile-time constant expression, so classes
 * compiled against these fields copy the values into their own bytecode and must be recompiled
 * after any change.
 */
package com.ali.unit.rule.constant;

/**
 * 单元化路由错误码
 */
public class ErrorCode {

	/**
	 * Every code in the class is built from this prefix. Editing it changes all code values at
	 * once; for example, POST_EXCEPTION would stop being "router_00000".
	 */
	private static final String HEADER_STR = "router_";
	
    // ################################################################
    // #######################基础异常类 0-99 ###################
    /**
     * post发生异常
     */
    public static final String POST_EXCEPTION           = HEADER_STR + "00000";

    /**
     * get发生异常
     */
    public static final String GET_EXCEPTION            = HEADER_STR + "00001";

    /**
     * 解析单元用户范围发生异常
     */
    public static final String UNIT_RANGE_USERS_PARSE_EXCEPTION = HEADER_STR + "00002";

    /**
     * 非法的单元进行了调用
     */
    public static final String ILLAGAL_UNIT_EXCEPTION = HEADER_STR + "00003";

    // ################################################################
    // #######################规则异常类  00100开始 ###################

    /**
     * 交易规则加载时异常
     */
    public static final String TRADE_RULE_STATIC_EXCEPTION = HEADER_STR + "00100";

    /**
     * 解析交易规则字符串时异常
     */
    public static final String TRADE_RULE_PARSE_EXCEPTION  = HEADER_STR + "00101";

    /**
     * MD5工具类加载时异常
     */
    public static final String MD5_STATIC_EXCEPTION  = HEADER_STR + "00102";
    /**
     * 用户修改时间限制加载时异常
     */
    public static final String FORBIDDEN_UP_RULE_STATIC_EXCEPTION  = HEADER_STR + "00103";
    
    /**
     * 解析单元rule规则时初始化时异常
     */
    public static final String UNIT_RULE_STATIC_EXCEPTION = HEADER_STR + "00110";

    /**
     * 解析单元rule规则时异常
     */
    public static final String UNIT_RULE_PARSE_EXCEPTION  = HEADER_STR + "00111";

    // ################################################################
    // #######################辅助类异常类  00200开始 ###################

    /**
     * TddlSameDbUnitHelp初始化时异常
     */
    public static final String TDDL_SAME_DB_UNIT_STATIC_EXCEPTION = HEADER_STR + "00200";

    /**
     * DailyIpProtectHelp初始化时异常
     */
    public static final String DAILY_IP_PROTECT_HELP_STATIC_EXCEPTION = HEADER_STR + "00201";
    
    /**
     * RecordMethodMsgHelp初始化时异常
     */
    public static final String RECORD_METHOD_MSG_STATIC_EXCEPTION = HEADER_STR + "00202";
    
    /**
     * RouterVipEnvHelp初始化时异常
     */
    public static final String ROUTER_VIP_ENV_STATIC_EXCEPTION = HEADER_STR + "00203";
    
    /**
     * VipServerSwitchHelp初始化时异常
     */
    public static final String VIPSERVER_SWITCH_STATIC_EXCEPTION = HEADER_STR + "00204";
    
    /**
     * DisasterTimeHelp时异常
     */
    public static final String DISASTER_TIME_STATIC_EXCEPTION = HEADER_STR + "00205";
    
    /**
     * 开关加载时异常
     */
    public static final String BUTTON_SWITCH_STATIC_EXCEPTION = HEADER_STR + "00206";
    
    /**
     * DiamondPushHealthHelp时异常
     */
    public static final String DIAMOND_PUSH_HEALTH_STATIC_EXCEPTION = HEADER_STR + "00207";
    
    /**
     * CidrRuleHelp时异常
     */
    public static final String CIDR_STATIC_EXCEPTION = HEADER_STR + "00210";
    
    /**
     * CidrRuleHelp 解析异常或为空
     */
    public static final String CIDR_PARSE_OR_EMPTY_EXCEPTION  = HEADER_STR + "00211";
    

    // ################################################################
    // #######################第三方库依赖异常 00250开始  ###################

    /**
     * UnitDbHelp初始化时异常
     */
    public static final String UNIT_DB_STATIC_EXCEPTION        = HEADER_STR + "00250";

    /**
     * TddlAppNameForbiddenHelp 初始化时异常
     */
    public static final String TDDL_APP_NAME_FORBIDDEN_STATIC_EXCEPTION = HEADER_STR + "00260";
    /**
     * TddlSequenceDbHelp 初始化时异常
     */
    public static final String TDDL_SEQUENCE_STATIC_EXCEPTION = HEADER_STR + "00261";
    /**
     * TddlSequenceDbHelp 解析时异常
     */
    public static final String TDDL_SEQUENCE_PARSE_EXCEPTION = HEADER_STR + "00262";
    /**
     * TddlSequenceDbHelp 没有此trade_unit单元的index
     */
    public static final String TDDL_SEQUENCE_NO_UNIT_INDEX_EXCEPTION = HEADER_STR + "00263";
    /**
     * 等待get数据完成时sleep异常
     */
    public static final String WAIT_GET_COMPLETED_SLEEP_EXCEPTION = HEADER_STR + "00270";
    
    /**
     * 交易TDDL黑白名单应用加载时异常
     */
    public static final String TDDL_TRADE_WHITE_BLACK_APP_NAME_STATIC_EXCEPTION = HEADER_STR + "00264";
    // ################################################################
    // #######################vip返回数据异常 00300开始  ###################
    /**
     * vip返回数据非法 有非法字符
     */
    public static final String VIP_RESULT_ILLEGAL_CHARACTER_EXCEPTION = HEADER_STR + "00300";
    /**
     * vip返回数据非法 空
     */
    public static final String VIP_RESULT_EMPTY_EXCEPTION = HEADER_STR + "00301";
    
    
    // ################################################################
    // #######################diamond监听操作异常 00400开始  ###################
    
    /**
     * DiamondAfterListenerProcess 异常
     */
    public static final String DIAMOND_AFTER_LISTENER_PROCESS_EXCEPTION = HEADER_STR + "00400";
    
    // ################################################################
    // #######################规则配置参数非法 00500开始  ###################
    
    /**
     * 配置参数非法 
     */
    public static final String APPLICATION_PROPERTY_ILLEGAL_EXCEPTION = HEADER_STR + "00500";
    
    /**
     * userId 非法
     */
    public static final String USER_ID_ILLEGAL_EXCEPTION = HEADER_STR + "00501";
    
    /**
     * ip 非法
     */
    public static final String IP_ILLEGAL_EXCEPTION = HEADER_STR + "00502";
    
    /**
     * 单元配置全局为空 
     */
    public static final String UNIT_USER_BO_EMPTY_ILLEGAL_EXCEPTION = HEADER_STR + "00503";
    
    /**
     * 没有unitdb配置 
     */
    public static final String UNIT_RULE_NO_UNITDB_ILLEGAL_EXCEPTION = HEADER_STR + "00504";
    
    /**
     * unitdb 格式非法
     */
    public static final String UNITDB_ILLEGAL_FORMAT_EXCEPTION = HEADER_STR + "00505";
    
    /**
     * 既不按user 也不按ip 的非法 
     */
    public static final String UNIT_RULE_NOT_USER_AND_IP_ILLEGAL_EXCEPTION = HEADER_STR + "00506";
    
    /**
     * 非法的frontBackUnit 规则
     */
    public static final String F_B_U_RULE_ERROR_ILLEGAL_EXCEPTION = HEADER_STR + "00507";
    
    /**
     * 非法的app 规则
     */
    public static final String APP_RULE_ERROR_ILLEGAL_EXCEPTION = HEADER_STR + "00508";
    
    /**
     * 非法的 修改用户 key值为空 或者 是 迁移的用户为空
     */
    public static final String USERS_CHANGED_VALUE_EXCEPTION  = HEADER_STR + "00509";
    
    /**
     * rule 不存在 
     */
    public static final String RULE_ILLEGAL_EXCEPTION  = HEADER_STR + "00510";
    
    /**
     * 用户切换非法
     */
    public static final String CHANGE_USER_ILLEGAL_EXCEPTION  = HEADER_STR + "00511";
    
    /**
     * 时间日期解析非法
     */
    public static final String DATE_PARSE_ILLEGAL_EXCEPTION = HEADER_STR + "0051";
    
    /**
     * 旧值ip 不在单元段中  
     */
    public static final String OLD_IP_MAP_ILLEGAL_EXCEPTION = HEADER_STR + "0052";
    
    /**
     * 旧值userUnitRule 不在单元段中  
     */
    public static final String OLD_MEM_USER_BO_ILLEGAL_EXCEPTION = HEADER_STR + "0053";
    
    /**
     * 旧值app规则非法  
     */
    public static final String OLD_APP_RULE_ILLEGAL_EXCEPTION = HEADER_STR + "0054";
    
    /**
     * 保存diamond 内容到本地异常
     */
    public static final String SAVE_TO_FILE_EXCEPTION  = HEADER_STR + "0900";
    
   
}
