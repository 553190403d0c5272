/*
 * Static entry point over the unit routing clients, plus a separate filtering path for injection
 * use. Most public methods are deprecated one-line delegations to RouterClient, RouterTddlClient,
 * RouterListenerClient, TradeRuleHelp or TddlForbiddenUpHelp. The old IP-rule and observer methods
 * only log an error and return empty or fixed values. initDiamond and isNeedFiltered work as a
 * pair over shared static state. initDiamond fetches and parses a route rule into unitUserBO and
 * records the caller's unit in initDiamondUnitName; isNeedFiltered then compares a user's unit
 * against that name. isNeedTransfer reads a separate rule set that only setTransferRule installs.
 */
package com.ali.unit.rule;

import com.ali.unit.rule.bean.user.UnitUserBO;
import com.ali.unit.rule.client.RouterClient;
import com.ali.unit.rule.client.RouterListenerClient;
import com.ali.unit.rule.client.tddl.RouterTddlClient;
import com.ali.unit.rule.client.test.RouterTestClient;
import com.ali.unit.rule.constant.ErrorCode;
import com.ali.unit.rule.constant.RouterConstant;
import com.ali.unit.rule.help.RecordMethodMsgHelp;
import com.ali.unit.rule.help.rule.trade.TradeRuleHelp;
import com.ali.unit.rule.help.tddl.forbiddenUp.TddlForbiddenUpHelp;
import com.ali.unit.rule.listener.RouterIpListener;
import com.ali.unit.rule.util.LogStaticUtil;
import com.ali.unit.rule.util.unit.UnitIpUtil;
import com.ali.unit.rule.util.unit.UnitUserUtil;
import com.taobao.diamond.client.impl.DiamondEnv;
import com.taobao.middleware.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Router {
	/**
	 * Timeout passed to DiamondEnv.getConfig in initDiamond.
	 */
	private static final int TIME_OUT = 1500;
	public static final String CROSS_UNIT_FLAG = "_y";

	public static final String ROUTER_ID = "b";

    /**
     * Unit name recorded by the last successful initDiamond. It is null before any call and after
     * any failed call, and while it is null isNeedFiltered returns 0 for every input.
     */
    private static String initDiamondUnitName = null;
	
	private static Logger logger = LogStaticUtil.LOGGER;
    
	/**
	 * User rules parsed by the last successful initDiamond. A failed call leaves the previous
	 * value here, but it is not read because initDiamondUnitName is then null.
	 */
	private static UnitUserBO unitUserBO = null;
    
    /**
     * 测试时更换diamond环境
     * @param newEnv
     */
    @Deprecated
	public static void changeDiamond(DiamondEnv newEnv) {
		RouterTestClient.changeDiamond(newEnv);
	}
	
	
    /**
     * 判断当前是否单元化模式，true:单元化模式，false:中心化模式
     * 
     * @return
     */
	@Deprecated
    public static boolean isUnitMode(){
        return RouterClient.isUnitMode(null);
    }
	
	
    /**
     * 获取所有单元
     * 
     * @return
     */
	@Deprecated
    public static Set<String> getUnits(){
        return RouterClient.getUnits(null);
    }
    
    
    
    /**
     * 获取交易单元的用户规则，已废弃，请使用TradeRuleHelp#getUnitUserBO(String)
     * @return
     */
    @Deprecated
	public static UnitUserBO getUnitUserBO() {
    	// Logs an error on every call and still delegates, so callers keep getting the trade unit
    	// rules.
    	LogStaticUtil.error(logger, ErrorCode.OLD_MEM_USER_BO_ILLEGAL_EXCEPTION, "trade unit user is Deprecated,you can use TradeRuleHelp#getUnitUserBO(String) instead of it");
    	return TradeRuleHelp.getUnitUserBO();
    }    
    
    
    /**
     * 获取当前的单元
     *      
     * @return
     */
    @Deprecated
    public static String getCurrentUnit(){
    	return RouterClient.getCurrentUnit();
    }
    
    
    
    /**
     * 判断用户id是否属于当前单元
     * @param userId
     * @return true ：id属于本单元
     */
    @Deprecated
    public static boolean isInCurrentUnit(long userId) {
    	// Ids reach the clients as decimal strings via String.valueOf, with null as the second
    	// argument.
    	return RouterClient.isInCurrentUnit(String.valueOf(userId), null);
    }
    
    
    /**
     * 判断用户id在指定tddlApp下是否属于当前单元
     * @param tddlAppName
     * @param userId
     * @return
     */
    @Deprecated
    public static boolean isInCurrentUnitForApp(String tddlAppName,long userId) {
    	return RouterTddlClient.isInCurrentUnitForTddlApp(String.valueOf(userId),null, tddlAppName);
	}
    
    
    /**
     * 判断用户id是否被主动禁止更新
     * @param userId
     * @return
     */
    @Deprecated
    public static boolean isUserForbiddened(long userId) {
    	return RouterClient.isUserForbiddened(String.valueOf(userId), null);
    }
    
    
    /**
     * 判断指定的tddlAppName对应的userId是否被禁止更新
     * @param tddlAppName tddl app name
     * @param userId 传入的userId
     * @return
     */
    @Deprecated
    public static boolean isUserForbiddenedForApp(String tddlAppName,long userId) {
		return RouterTddlClient.isUserForbiddenedForApp(String.valueOf(userId),null,tddlAppName);
	}
    
    /**
     * 查询userId被禁止更新的时间
     * @param userId
     * @return
     */
    @Deprecated
    public static Date isUserUpdateForbiddened(long userId) {
    	// Returns the Date obtained from RouterTddlClient, not a boolean, despite the is prefix.
    	return RouterTddlClient.getUserUpdateDateForbiddened(String.valueOf(userId), null);
    }

     
    /**
     * 判断是否是中心单元
     * 
     * @return
     */
    @Deprecated
    public static boolean isCenterUnit() {
        return RouterClient.isCenterUnit();
    }
    
    
    /**
     * 判断指定ip是否中心单元
     * @return
     */
	@Deprecated
	public static boolean isInCenterUnit(String ip) {
		return RouterClient.isInCenterUnit(ip);
	}
    
    
    
    /**
     *  是否启用了unitdb
     */
    @Deprecated
    public static boolean isUnitDBUsed(){
		return RouterTddlClient.isUnitDBUsed(null,null);
    }
    
    

    /**
     * 
     * 根据指定的ip，判断属于哪个单元
     * 
     * @param ip
     * @return
     */
	@Deprecated
    public static String getUnitByIPFromRule(String ip) {
		// Makes the same call as getUnitByIP.
		return RouterClient.getUnitByIP(ip);
	}
	
	
	/**
	 * 根据指定的ip，判断属于哪个单元：注意：该单元是逻辑单元，并非站点
	 * @param ip
	 * @return
	 */
    @Deprecated
    public static String getUnitByIP(String ip) {
		return RouterClient.getUnitByIP(ip);
	}
    
    /**
     * 根据指定的ip，判断属于哪个站点：注意：该单元是站点，不是逻辑单元
     * @param ip
     * @return
     */
    @Deprecated
    public static String getSiteByIP(String ip){
    	return RouterClient.getSiteByIP(ip);
    }
    
    
    /**
     * 根据用户id，获取用户对应的单元名称
     *      
     * @return
     */
	@Deprecated
    public static String getUnitByUserId(long userId) {
		// Non-positive ids are logged and rejected before any lookup, so 0 or -5 throw
		// IllegalArgumentException. getDomainPrefix and isNeedTransfer do no such check.
		if(userId <= 0){
			String msg = "userId is illegal: " + userId;
			LogStaticUtil.error(logger, ErrorCode.USER_ID_ILLEGAL_EXCEPTION, msg);
			throw new IllegalArgumentException(msg);
		}
		return RouterClient.getUnitByUserId(String.valueOf(userId), null);
	}
    
	/**
	 * 注册单元列表的改变 监听器
	 * @param listener 监听器
	 */
    @Deprecated
	public static void registerUnitsListener(RouterUnitsListener listener) {
    	// Units listeners are registered through registerSequenceListener with both extra
    	// arguments null.
    	RouterListenerClient.registerSequenceListener(listener, null, null);
	}
	
	
	/**
	 * 注册禁止用户变更处理类
	 * @param listener
	 */
    @Deprecated
	public static void registerForbiddenListener(RouterForbiddenListener listener){
		RouterListenerClient.registerForbiddenListener(listener,null);
	}
	
	
	/**
	 * 注册路由规则变更处理类
	 */
    @Deprecated
    public static void registerRouterRuleListener(RouterRuleListener listener){
    	RouterListenerClient.registerRouterRuleListener(listener,null);
    }
    
    
    /**
     * 注册路由列表的监听处理类
     * @param listener
     */
    @Deprecated
    public static void registerRouterIpListener(RouterIpListener listener){
    	RouterListenerClient.registerRouterIpListener(listener);
    }

	/**
	 * 获取当前的所有单元IP配置
	 * @deprecated ip route rule is not used now, always returns an empty map
	 * @return
	 */
    @Deprecated
	public static Map<String, List<String>> getUnitIPRules() {
		LogStaticUtil.error(logger, ErrorCode.OLD_IP_MAP_ILLEGAL_EXCEPTION, "ip unit now is from vipserver,it is not used");
		// Each call logs an error and returns a new empty map, so changes a caller makes to it do
		// not touch router state.
		return new HashMap<String,List<String>>();
	}
	
	/**
	 * 获得单元用户路由规则
	 * @deprecated
	 * @return
	 */
    @Deprecated
	public static Map<String, UnitUserRule> getUnitUserRules() {
		LogStaticUtil.error(logger, ErrorCode.OLD_IP_MAP_ILLEGAL_EXCEPTION, "ip unit now is from vipserver,it is not used");
		// Unlike the IP methods, this one still returns data from TradeRuleHelp after logging.
		return TradeRuleHelp.getDeprecatedUnitUserRuleMap();
	}
	
	/**
	 * 获得单元ip路由规则
	 * @deprecated  ip route rule is not used now, always returns an empty list
	 * @return
	 */
    @Deprecated
	public static List<String> getUnitIPList(long userId) {
		LogStaticUtil.error(logger, ErrorCode.OLD_IP_MAP_ILLEGAL_EXCEPTION, "ip unit now is from vipserver,it is not used");
		// Same pattern as above: log, then return a fresh empty list. userId is ignored.
		return new ArrayList<String>();
	}
	
	/**
	 * 获取当前单元的IP列表
	 * @deprecated ip validation is not supported any more, always returns an empty list
	 * @return
	 */
    @Deprecated
	public static List<String> getCurrentUnitIPList() {
		LogStaticUtil.error(logger, ErrorCode.OLD_IP_MAP_ILLEGAL_EXCEPTION, "ip unit now is from vipserver,it is not used");
		return new ArrayList<String>();
	}
	
	/**
	 * 获取中心单元的IP列表
	 * @deprecated ip validation is not supported any more, always returns an empty list
	 * @return
	 */
    @Deprecated
	public static List<String> getCenterUnitIPList() {
		LogStaticUtil.error(logger, ErrorCode.OLD_IP_MAP_ILLEGAL_EXCEPTION, "ip unit now is from vipserver,it is not used");
		return new ArrayList<String>();
	}
	
	
	/**
	 * 注册观察者，已废弃，不再生效
	 */
    @Deprecated
	public static void registerObserver(RouterObserver observer) {
		// The observer is not stored; the call only logs the error.
		LogStaticUtil.error(logger, ErrorCode.OLD_IP_MAP_ILLEGAL_EXCEPTION, "ip unit now is from vipserver,it is not used");
	}
	
	
	/**
	 * 得到订阅者的通知结果，已废弃，始终返回true
	 * @return
	 */
    @Deprecated
	public static boolean getNotifyObserverResult(long notifyTime) {
		LogStaticUtil.error(logger, ErrorCode.OLD_IP_MAP_ILLEGAL_EXCEPTION, "ip unit now is from vipserver,it is not used");
		// Always returns true after logging, whatever notifyTime is.
		return true;
	}
    
    
	/**
	 * 获取最近一次刷新到程序里面的路由配置信息
	 * @deprecated
	 * @return
	 */
    @Deprecated
	public static String getCurrentRouterRule(){
        return TradeRuleHelp.getProtectCurrentRouteRule();
	}
	
    
	/**
	 * 当前禁止用户配置信息
	 * @deprecated
	 * @return
	 */
    @Deprecated
	public static String getCurrentForbiddenUserRule() {
    	LogStaticUtil.error(logger, ErrorCode.OLD_MEM_USER_BO_ILLEGAL_EXCEPTION, "trade unit user is Deprecated,you can use RouterTestClient#getUnitRuleMemBO(String) instead of it");
		return TradeRuleHelp.getProtectCurrentForbiddenUserRule();
	}
	
	/**
	 * 当前禁止用户修改的规则
	 * @deprecated
	 * @return
	 */
    @Deprecated
	public static String getCurrentForbiddenUserUpdateRule() {
    	LogStaticUtil.error(logger, ErrorCode.OLD_MEM_USER_BO_ILLEGAL_EXCEPTION, "trade unit user is Deprecated,you can use RouterTestClient#getUnitRuleMemBO(String) instead of it");
		// Of these getters, only this one reads from TddlForbiddenUpHelp, passing a null argument.
		return TddlForbiddenUpHelp.getForbiddenUpRule(null);
	}
	
    /**
     * 获取当前App路由规则
     * @deprecated 调用时总是抛出IllegalArgumentException
     * @return
     */
    @Deprecated
	public static String getCurrentAppRule(){
		// LogStaticUtil.error returns the logged message, which becomes the exception text, so
		// this method never returns normally.
		String error = LogStaticUtil.error(logger, ErrorCode.OLD_APP_RULE_ILLEGAL_EXCEPTION, "trade app rule is Deprecated");
		throw new IllegalArgumentException(error);
	}
	
	
	/**
	 * 获取userId对应的前缀
	 */
	public static String getDomainPrefix(long userId){
        // Records the call asynchronously. Each public non-deprecated entry point below begins
        // this way.
        RecordMethodMsgHelp.asynRecordMethod("Router.getDomainPrefix");
	    String prefix = RouterClient.getUnitByUserId(String.valueOf(userId), null);
	    // A null unit or the center unit (compared case-insensitively) yields null. Any other unit
	    // is lower-cased, so ABC becomes abc.
	    if ((prefix == null) || RouterConstant.CENTER_UNIT_NAME.equalsIgnoreCase(prefix))
        {
            return null;
        }

        return prefix.toLowerCase();
	}
	
	  ///////////////////////////////////////////////////////////////////////////////
	 //注入时需要使用的接口
    ///////////////////////////////////////////////////////////////////////////////
    /**
     * 
     * 注入时，需要初始化diamond配置，
     *@param diamondAddr ,diamond配置的地址，多个以逗号分隔
     *		 dataId, 待获取的dataId
     *		 groupId, 待获取的groupId
     *		 regionNo, 当前单元名称
     *		 errMsg
     *@return 0 初始化成功，接下来可以正常使用isNeedFiltered接口
     *        1 参数错误或diamond读取失败
     *        2 regionNo为null、路由规则为空或解析错误
     * 
     */
    public static int initDiamond(String diamondAddr, String dataId, String groupId, 
            String regionNo, String errMsg) {
        RecordMethodMsgHelp.asynRecordMethod("Router.initDiamond");
        // regionNo is checked first, so a null regionNo returns 2 even when the other arguments
        // are also null.
        if (null == regionNo){
            return 2; 
        }
        
        if(null == diamondAddr) {
            return 1;
        }
        
        if (null == dataId || null == groupId){
            return 1;
        }
        
        // Each comma-separated address becomes one entry in the DiamondEnv server list.
        String[] diamondIpStrArr = diamondAddr.split(",");
        DiamondEnv diamondEnv = new DiamondEnv(diamondIpStrArr);

        // The rule is read from the dataId with .current appended, so dataId foo reads
        // foo.current.
        String dataIdFULL = dataId + ".current";
       
        String routerRule = "";
        try {
           // Any fetch exception returns 1 and clears initDiamondUnitName, which turns filtering
           // off until a later call succeeds.
           routerRule = diamondEnv.getConfig(dataIdFULL, groupId, TIME_OUT);
       } catch (Exception e) {
           e.printStackTrace();
           initDiamondUnitName = null;
           return 1;
       }

        // Blank content or the literal text null counts as no rule and returns 2.
        if(routerRule == null || "".equals(routerRule.trim()) || "null".equals(routerRule.trim())) {
            logger.info("In initDiamond: routerRule is null");
            initDiamondUnitName = null;
            return 2;
        }
        
        String[] unitRules = routerRule.split(RouterConstant.ARRAY_SPLIT);
        // Segments are parsed into a fresh object, and unitUserBO is replaced only after every
        // segment succeeds. A failure partway through therefore never puts a half-filled rule set
        // into use.
        UnitUserBO newUnitUserBO = new UnitUserBO();
                     
        try {
            for(int i = 0; i < unitRules.length; i++){
                String unitStr = unitRules[i];
                // Segments that fail this format check are skipped without failing the call.
                if (UnitIpUtil.isRightOneUnitStrInDiamond(unitStr)) {
                    String[] unitRuleArray = UnitIpUtil.UNIT_RULE_SPLIT_PATTERN.split(unitStr);
                    
                    // An accepted segment must split into exactly three parts. The first is the
                    // unit name, the second is the user rule, and the third is not read here.
                    if (unitRuleArray == null || unitRuleArray.length != 3) {
                        errMsg = "Fail to parse unit rule!";
                        initDiamondUnitName = null;
                        return 2;
                    }
                    
                    String unitName = unitRuleArray[0];
                    String unitUserRuleStr = unitRuleArray[1];
                    
                    boolean isParseSuccess = UnitUserUtil.parseUnitUserRules(newUnitUserBO, unitName, unitUserRuleStr);
                    // A false parse result aborts the whole init with 2 and discards the units
                    // parsed so far.
                    if (!isParseSuccess) {
                        errMsg = "Fail to parse unit rule!";
                        initDiamondUnitName = null;
                        return 2;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown while parsing also maps to 2, with filtering disabled.
            e.fillInStackTrace();
            errMsg = "Fail to parse unit rule!";
            initDiamondUnitName = null;
            return 2;
        }
        
        unitUserBO=newUnitUserBO;
        
        initDiamondUnitName = regionNo;
         
        if(initDiamondUnitName == null) {
            return 2;
        }else {
            return 0;
        }
    }

    /**
     * 外部传递userId以及对应的type，返回是否需要对此uid做过滤操作
     *      preUserId, 前一个userId
     *      nextUserId, 后一个userId
     *      ruleType,
     *      errMsg,
     * @return 0表示不需要过滤
     *         1表示需要过滤掉
     *         2表示出现错误了
     */
    public static int isNeedFiltered(String preUserId, String nextUserId, 
            String ruleType, String errMsg) {
        RecordMethodMsgHelp.asynRecordMethod("Router.isNeedFiltered");
        // Until initDiamond has succeeded, every call returns 0, so filtering is off rather than
        // reported as an error.
        if (null == initDiamondUnitName) {
            return 0;
        }
        
        Long userId = 0L;
        
        // At most one id may be the string 0, and then the other id is used. For example, (0, 123)
        // checks 123 and (77, 77) checks 77. (0, 0) and (77, 88) return 0 without a lookup, and a
        // null on either side returns 2.
        if (null == preUserId || null == nextUserId) {
            return 2;
        }
        else if ("0".equals(preUserId) && !"0".equals(nextUserId)) {
            // Long.parseLong throws NumberFormatException for a non-numeric id, and that exception
            // propagates to the caller rather than becoming 2.
            userId = Long.parseLong(nextUserId);
        }
        else if (!"0".equals(preUserId) && "0".equals(nextUserId)) {
            userId = Long.parseLong(preUserId);
        }
        else if ("0".equals(preUserId) && "0".equals(nextUserId)) {
            return 0;
        }
        else if (preUserId.equals(nextUserId)) {
            userId = Long.parseLong(preUserId);
        }
        else {
            return 0;
        }
        
       return isNeedFilterUserIdHelp(userId);
    }
    
    
    /**
     * 根据用户id，判断是否需要将对应的用户进行转发。
     * 用户所属单元与当前单元不同，且按切量规则得到的单元为null或与当前单元相同时，需要转发。
     * 
     * @param userId
     * @return true 需要本地进行转发 ，false 不进行转发。
     * 
     */
     public static boolean isNeedTransfer(long userId){
    	 RecordMethodMsgHelp.asynRecordMethod("Router.isNeedTransfer");
	     String userIdStr = String.valueOf(userId);
	     String currentUnit = RouterClient.getCurrentUnit();
	     String userUnit = RouterClient.getUnitByUserId(userIdStr, null);
	     // A user with no unit, or already in the current unit (in any letter case), is never
	     // transferred.
	     if (userUnit == null || userUnit.equalsIgnoreCase(currentUnit)) {
	         return false;
	     }
	     
	     // Next the transfer rules are consulted. With current unit A and user unit B, a transfer
	     // unit of C returns false, while null or A returns true.
	     String userTransferUnit = UnitUserUtil.getUnitByUserId(userIdStr, unitUserBOForTransfer);
	     if(userTransferUnit != null && !userTransferUnit.equalsIgnoreCase(currentUnit)) {
	         return false;
	     }
	     
	     return true;
     }
     
     /**
      * Package-private hook reached through RouterTestHelper.setTransferRouteRule. It parses the
      * rule before setting the test current unit, so a rule that throws leaves the current unit
      * unchanged.
      */
     static void setTransferRule(String transferRouteRule, String testCurrentUnit) {
    	 unitUserBOForTransfer = getUnitUserBOByRule(transferRouteRule);
    	 RouterTestClient.testSetCurrentUnit(testCurrentUnit);
     }
    
     /**
      * Rules read only by isNeedTransfer. This stays null until setTransferRule runs, and becomes
      * null again if it receives a blank rule.
      */
     private static UnitUserBO unitUserBOForTransfer = null;
    
     /**
      * 根据路由规则解析出UnitUserBO，最后一段（unitdb配置）不参与解析
      * 
      * @param routeRule
      * @return 返回UnitUserBO有可能为null
      */
     private static synchronized UnitUserBO getUnitUserBOByRule(String routeRule) {
    	 // Blank text or the literal null yields null, not an empty rule set.
    	 if (routeRule == null || "".equals(routeRule.trim()) || "null".equals(routeRule.trim())) {
                return null;
         }
    	 
    	 String[] unitRules = routeRule.split(RouterConstant.ARRAY_SPLIT);
         UnitUserBO newUnitUserBO = new UnitUserBO();
         // The last segment is excluded, so a rule of n segments yields at most n-1 units. A
         // one-segment rule gives an empty but non-null result.
         int loopSize = unitRules.length - 1;
         for(int i = 0; i < loopSize; i++){
             String unitStr = unitRules[i];
             
             String[] unitRuleArray = UnitIpUtil.UNIT_RULE_SPLIT_PATTERN.split(unitStr);
             // Unlike initDiamond, a malformed segment here is logged and thrown, and two parts
             // are enough.
             if (unitRuleArray == null || unitRuleArray.length < 2) {
                 String msg = "unit route rule error,should be unitname:{user rule}{ip rule},but current is:"+unitStr;
                 LogStaticUtil.error(logger, ErrorCode.UNIT_RULE_NOT_USER_AND_IP_ILLEGAL_EXCEPTION, msg);
                 throw new IllegalArgumentException(msg);
             }
             
             // Unit names are upper-cased here, whereas initDiamond keeps them as written.
             String unitName = unitRuleArray[0].toUpperCase();
             String unitUserRuleStr = unitRuleArray[1];
             UnitUserUtil.parseUnitUserRules(newUnitUserBO, unitName, unitUserRuleStr);
         }
        
         return newUnitUserBO;
     }
     
     
     
     
    //helper函数：根据用户id判断是否需要过滤
     private static int isNeedFilterUserIdHelp(Long userId) {
         String userIdStr = String.valueOf(userId);
         
         //用户所属单元与初始化时的单元相同则返回0，否则返回1
         String userUnit = UnitUserUtil.getUnitByUserId(userIdStr, unitUserBO);
         // This is an exact, case-sensitive match against the unit from initDiamond: 0 keeps the
         // user and 1 filters it. A user the rules map to no unit, or to any other unit, gets 1.
         if(initDiamondUnitName.equals(userUnit)){
        	 return 0;
         } else {
        	 return 1;
         }
     }
}
