/*
 * Test hooks that write route rules, forbidden-user rules and the current unit directly into
 * TradeRuleHelp, TddlForbiddenUpHelp and RouterTestClient. setTestData and setListenerStatus build
 * a route rule string from a set of unit names and pass it to setRouteRule. setRouteRule stores
 * the rule before setting the current unit.
 */
package com.ali.unit.rule;

import com.ali.unit.rule.client.test.RouterTestClient;
import com.ali.unit.rule.help.rule.trade.TradeRuleHelp;
import com.ali.unit.rule.help.tddl.forbiddenUp.TddlForbiddenUpHelp;

import java.util.Set;

public class RouterTestHelper {	
	
	/**
	 * 设置禁止用户规则<br>
	 * 形式:
	 * 11111,2222;296
	 */
	public static void setForbiddenUserRule(String forbiddenUserRule) {
		TradeRuleHelp.setForbiddenUserRule(forbiddenUserRule);
	}
	
	
	/**
	 * 设置禁止用户修改操作的规则<br>
	 * 
	 * 形式:
	 * 11111,2222;296
	 */
	public static void setForbiddenUserUpRule(String forbiddenUserUpRule) {
		TddlForbiddenUpHelp.testSetForbiddenUpRuleForUnitType(forbiddenUserUpRule,null);
	}
	
	/**
	 * 设置测试用的路由规则及当前单元
	 * @param testRouteRule 路由规则，如 UNIT{1}{127.0.0.1/32};unitdb:true
	 * @param testCurrentUnit 当前单元
	 */
	public static void setRouteRule(String testRouteRule, String testCurrentUnit) {
		TradeRuleHelp.setTestData(testRouteRule);
		RouterTestClient.testSetCurrentUnit(testCurrentUnit);
	}
	
	/**
     * 切量测试专用
     * 
     * @param transferRouteRule 切量的规则信息
     * @param testCurrentUnit
     */
	public static void setTransferRouteRule(String transferRouteRule, String testCurrentUnit) {
		// Goes through Router because setTransferRule is package-private. A blank rule leaves
		// isNeedTransfer with a null rule set.
		Router.setTransferRule(transferRouteRule, testCurrentUnit);
	}
	
    /**
     * 根据单元列表生成测试路由规则，默认启用unitdb
     * 
     * @param testUnits
     * @param testCurrentUnit
     */
	public static void setTestData(Set<String> testUnits, String testCurrentUnit) {
		setTestData(testUnits, testCurrentUnit, true);
	}
		
    /**
     * 根据单元列表生成测试路由规则，当前单元使用规则{1}，其他单元使用规则{55555}
     * @param testUnits
     * @param testCurrentUnit
     * @param isUnitDBUsed
     */
	public static void setTestData(Set<String> testUnits, String testCurrentUnit, boolean isUnitDBUsed) {
		StringBuffer routeRule = new StringBuffer();
		for (String testUnit : testUnits) {
			if (testUnit.equals(testCurrentUnit)) {
				routeRule.append(testUnit+"{1}{127.0.0.1/32};");
				continue;
			}
			routeRule.append(testUnit+"{55555}{127.0.0.1/32};");
		}
		routeRule.append("unitdb:"+isUnitDBUsed);
		
		setRouteRule(routeRule.toString(), testCurrentUnit);
	}
	
	public static void setListenerStatus(Set<String> newUnits,
			String testCurrentUnit, RouterUnitsListener.STATUS status) {
		setListenerStatus(newUnits, testCurrentUnit, status, true);
	}

	public static void setListenerStatus(Set<String> newUnits,
			String testCurrentUnit, RouterUnitsListener.STATUS status, boolean isUnitDBUsed) {
		// Only BEGIN installs a forbidden-user rule whose last field is the unit count, so 3 units
		// give 11111,2222;3. It then rebuilds the route rule the same way setTestData does.
		if (status == RouterUnitsListener.STATUS.BEGIN) {
			RouterTestHelper.setForbiddenUserRule("11111,2222;"+newUnits.size());
			
			StringBuffer routeRule = new StringBuffer();
			for (String testUnit : newUnits) {
				if (testUnit.equals(testCurrentUnit)) {
					routeRule.append(testUnit+"{1}{127.0.0.1/32};");
					continue;
				}
				routeRule.append(testUnit+"{55555}{127.0.0.1/32};");
			}
			routeRule.append("unitdb:"+isUnitDBUsed);
			setRouteRule(routeRule.toString(), testCurrentUnit);
		} else {
			// Any other status clears the forbidden-user rule and leaves the route rule as it was.
			RouterTestHelper.setForbiddenUserRule(null);
		}
	}
	
}
