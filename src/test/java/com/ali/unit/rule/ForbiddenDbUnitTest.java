/*
 * Tests the trade forbidden-user rule, forbidden rules per app, the HSF and TDDL db-unit maps, and
 * the same calls under a unit type. Each test writes configs through TestDiamond or sets them
 * through RouterTestHelper, then checks the answers of Router, RouterClient and RouterTddlClient.
 * The @After step sets the forbidden rule back to null and the route rule back to RULE with no
 * unit named, so each test starts from the same state.
 */
package com.ali.unit.rule;

import com.ali.unit.rule.client.RouterClient;
import com.ali.unit.rule.client.tddl.RouterTddlClient;
import com.ali.unit.rule.constant.RouterConstant;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ForbiddenDbUnitTest {
    private static final File FOLDER = TestDiamond.FOLDER;
    private static final String TRADE = RouterConstant.OLD_RULE_GROUP;
    /**
     * UNITA holds users 0-3999, UNITB 4000-6999 and CENTER 7000-9999, each with its own /16. Under
     * this rule the tests expect isUnitDBUsed to be true.
     */
    private static final String RULE = "UNITA{0-3999}{10.1.0.0/16};UNITB{4000-6999}{10.2.0.0/16};CENTER{7000-9999}{10.3.0.0/16};unitdb:true";

    @After
    public void clear() {
        RouterTestHelper.setForbiddenUserRule(null);
        RouterTestHelper.setRouteRule(RULE, null);
    }

    @Test
    public void forbiddenUsersFromDiamond() throws Exception {
        // Users 11111 and 2222 are forbidden, and 1700000000000 is the update-forbidden time in
        // epoch millis, matching new Date(1700000000000L) below.
        String rule = "11111,2222;1700000000000";
        TestDiamond.write(TRADE, RouterConstant.FORBIDDEN_UP_DATA_ID, rule);
        RouterClient.init();
        // The Diamond push arrives later, so the test waits for it before the other asserts.
        TestDiamond.await(() -> Router.isUserForbiddened(11111));
        assertFalse(Router.isUserForbiddened(3));
        assertEquals(new Date(1700000000000L), Router.isUserUpdateForbiddened(2222));
        assertEquals(new Date(1700000000000L), RouterClient.getUserUpdateDateForbiddened("2222", null));
        assertNull(Router.isUserUpdateForbiddened(3));
        assertEquals(rule, Router.getCurrentForbiddenUserRule());
        assertEquals(rule, Router.getCurrentForbiddenUserUpdateRule());

        // Neither a non-numeric time nor a missing ";time" part replaces the current rule. Each
        // one is logged with code router_0051 in tddl.log.
        for (String bad : new String[] { "11111;x", "11111" }) {
            RouterTestHelper.setForbiddenUserUpRule(bad);
            assertEquals(rule, Router.getCurrentForbiddenUserRule());
            assertTrue(TestDiamond.readLog("tddl.log").contains("[router_0051] forbidden rule should be users;time,but current is:" + bad));
        }
        // A well-formed rule does replace the old one: it forbids user 3 and frees 11111.
        RouterTestHelper.setForbiddenUserUpRule("3;296");
        assertTrue(Router.isUserForbiddened(3));
        assertFalse(Router.isUserForbiddened(11111));
        // A blank config clears the rule, so the current rule becomes null and user 3 is no longer
        // forbidden.
        TestDiamond.write(TRADE, RouterConstant.FORBIDDEN_UP_DATA_ID, " ");
        TestDiamond.await(() -> Router.getCurrentForbiddenUserRule() == null);
        assertFalse(Router.isUserForbiddened(3));
    }

    @Test
    public void forbiddenForAppUsesTheAppsRuleWhenItHasOne() throws Exception {
        // appA has a rule of its own that forbids user 3, so the common rule with 11111 does not
        // apply to it. appB has no rule of its own and falls back to the common one.
        RouterTestHelper.setForbiddenUserRule("11111;1");
        TestDiamond.write(TRADE, String.format(RouterConstant.FORBIDDEN_UP_APP_DATA_ID, "appA"), "3;1");
        assertTrue(Router.isUserForbiddenedForApp("appA", 3));
        assertFalse(Router.isUserForbiddenedForApp("appA", 11111));
        assertTrue(Router.isUserForbiddenedForApp("appB", 11111));
        assertFalse(Router.isUserForbiddenedForApp("appB", 3));
    }

    @Test
    public void sameDbUnitForHsf() throws Exception {
        // The pairs say which units share a db for HSF calls. With the current unit given as
        // "center", user 100 (UNITA, paired with CENTER) and user 7000 (CENTER) count as the same
        // db unit, while 5000 (UNITB) does not.
        TestDiamond.write(TRADE, RouterConstant.HSF_DB_UNIT_DATA_ID, "UNITA<=>CENTER;UNITB<=>UNITB");
        RouterTestHelper.setRouteRule(RULE, "center");
        assertTrue(RouterClient.isInSameDbUnitForHsf("100", null));
        assertFalse(RouterClient.isInSameDbUnitForHsf("5000", null));
        assertTrue(RouterClient.isInSameDbUnitForHsf("7000", null));
        // Once user 5000 is forbidden, it is reported as being in the same db unit.
        RouterTestHelper.setForbiddenUserRule("5000;1");
        assertTrue(RouterClient.isInSameDbUnitForHsf("5000", null));
        RouterTestHelper.setRouteRule(RULE, "UNITB");
        assertFalse(RouterClient.isInSameDbUnitForHsf("7000", null));
        assertTrue(RouterClient.isInSameDbUnitForHsf("4000", null));
        // UNITC is in no pair and not in the rule, so user 4000 is no longer in the same db unit.
        RouterTestHelper.setRouteRule(RULE, "UNITC");
        assertFalse(RouterClient.isInSameDbUnitForHsf("4000", null));
    }

    @Test
    public void inCurrentUnitForAppUsesTheAppsTddlMapElseTheCommonOne() throws Exception {
        // The common TDDL map pairs UNITB with CENTER, while appA's own map pairs UNITA with
        // CENTER. Under CENTER, appA accepts user 100 but not 5000, and appB does the reverse.
        TestDiamond.write(TRADE, RouterConstant.TDDL_DB_UNIT_DATA_ID, "UNITB<=>CENTER");
        TestDiamond.write(TRADE, String.format(RouterConstant.TDDL_APP_NAME_FORBIDDEN_DATA_ID, "appA"), "UNITA<=>CENTER");
        RouterTestHelper.setRouteRule(RULE, "CENTER");
        assertTrue(Router.isInCurrentUnitForApp("appA", 100));
        assertFalse(Router.isInCurrentUnitForApp("appA", 5000));
        assertTrue(Router.isInCurrentUnitForApp("appB", 5000));
        assertFalse(Router.isInCurrentUnitForApp("appB", 100));
        assertTrue(Router.isUnitDBUsed());
    }

    @Test
    public void unitTypeCallsReadTheUnitTypesGroup() throws Exception {
        // The test expects unit type "sell" to read this group. Calls with a null type read the
        // trade group, where user 42 is not forbidden.
        String group = "UNIT_GROUP_sell";
        TestDiamond.write(group, RouterConstant.UNIT_RULE_DATA_ID, "SA{0-4999}{10.1.0.0/16};SB{5000-9999}{10.3.0.0/16};unitdb:true");
        TestDiamond.write(group, RouterConstant.FORBIDDEN_UP_DATA_ID, "42;5");
        TestDiamond.write(group, RouterConstant.HSF_DB_UNIT_DATA_ID, "SB<=>SA");
        TestDiamond.write(group, RouterConstant.TDDL_DB_UNIT_DATA_ID, "SA<=>SB");
        assertTrue(RouterClient.isUserForbiddened("42", "sell"));
        assertFalse(RouterClient.isUserForbiddened("42", null));
        assertEquals(new Date(5), RouterTddlClient.getUserUpdateDateForbiddened("42", "sell"));
        // appC has no forbidden rule of its own, so the sell group's rule applies to it.
        assertTrue(RouterTddlClient.isUserForbiddenedForApp("42", "sell", "appC"));
        assertTrue(RouterTddlClient.isUnitDBUsed("sell", null));
        // The current unit SA is what sell's HSF and TDDL maps are checked against. User 5000
        // falls in SB, which both maps pair with SA.
        RouterTestHelper.setRouteRule(RULE, "SA");
        assertTrue(RouterClient.isInSameDbUnitForHsf("5000", "sell"));
        assertTrue(RouterTddlClient.isInCurrentUnitForTddlApp("5000", "sell", "appC"));
        // Under UNITA, which is in no sell pair, user 5000 is not in the current unit.
        RouterTestHelper.setRouteRule(RULE, "UNITA");
        assertFalse(RouterTddlClient.isInCurrentUnitForTddlApp("5000", "sell", null));
    }
}
