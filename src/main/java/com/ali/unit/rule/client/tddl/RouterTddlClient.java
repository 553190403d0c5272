/*
 * Answers the unit-routing questions of TDDL apps by passing them to the rule, same-database and
 * forbidden-update helpers. Each call first records its method name through RecordMethodMsgHelp.
 */
package com.ali.unit.rule.client.tddl;

import com.ali.unit.rule.help.RecordMethodMsgHelp;
import com.ali.unit.rule.help.dbunit.SameDbUnitHelp;
import com.ali.unit.rule.help.ipSite.IpUnitSiteHelp;
import com.ali.unit.rule.help.rule.UnitRuleHelp;
import com.ali.unit.rule.help.tddl.forbiddenUp.TddlForbiddenUpHelp;

import java.util.Date;

/**
 * TDDL应用的单元化路由客户端
 */
public class RouterTddlClient {

    /**
     * 用户所在单元与当前单元是否同库：按应用的TDDL库单元配置，没有则按公共的TDDL库单元配置
     */
    public static boolean isInCurrentUnitForTddlApp(String userId, String unitType, String tddlAppName) {
        RecordMethodMsgHelp.asynRecordMethod("RouterTddlClient.isInCurrentUnitForTddlApp");
        String userUnit = UnitRuleHelp.getUnitByUserId(userId, unitType);
        // A blank user unit or current unit gives false inside SameDbUnitHelp, so an unknown user
        // never counts as local.
        return SameDbUnitHelp.isUnitInSameDbForTddl(unitType, tddlAppName, userUnit, IpUnitSiteHelp.getCurrentUnit());
    }

    /**
     * 按应用自己的禁止规则，没有则按单元类型的禁止规则
     */
    public static boolean isUserForbiddenedForApp(String userId, String unitType, String tddlAppName) {
        RecordMethodMsgHelp.asynRecordMethod("RouterTddlClient.isUserForbiddenedForApp");
        // Only whether a date exists matters here; the date is not compared with the current time.
        return TddlForbiddenUpHelp.getForbiddenUpDateForApp(userId, unitType, tddlAppName) != null;
    }

    public static Date getUserUpdateDateForbiddened(String userId, String unitType) {
        RecordMethodMsgHelp.asynRecordMethod("RouterTddlClient.getUserUpdateDateForbiddened");
        // Null for users missing from the unit type's forbidden list. App-specific rules are not
        // consulted here.
        return TddlForbiddenUpHelp.getForbiddenUpDate(userId, unitType);
    }

    /**
     * 路由规则的unitdb配置；应用名不影响结果
     */
    public static boolean isUnitDBUsed(String unitType, String tddlAppName) {
        RecordMethodMsgHelp.asynRecordMethod("RouterTddlClient.isUnitDBUsed");
        return UnitRuleHelp.isUnitDBUsed(unitType);
    }
}
