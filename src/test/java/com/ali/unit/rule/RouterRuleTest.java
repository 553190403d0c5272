/*
 * Tests the trade route rule read from Diamond, how a rule that fails to parse is dropped, rules
 * per unit type, the test helpers that set the rule and unit directly, initDiamond with
 * isNeedFiltered, and isNeedTransfer. User ids are placed by id % 10000, so 10042 falls in UNITA's
 * 0-4999.
 */
package com.ali.unit.rule;

import com.ali.unit.rule.client.RouterClient;
import com.ali.unit.rule.client.test.RouterTestClient;
import com.ali.unit.rule.constant.RouterConstant;
import com.taobao.diamond.client.impl.DiamondEnv;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RouterRuleTest {
    private static final File FOLDER = TestDiamond.FOLDER;
    private static final String RULE = "UNITA{0-4999}{10.1.0.0/16};CENTER{5000-9999}{10.3.0.0/16};unitdb:true";

    @Test
    public void tradeRuleFromDiamond() throws Exception {
        TestDiamond.write(RouterConstant.OLD_RULE_GROUP, RouterConstant.UNIT_RULE_DATA_ID, RULE);
        RouterTestClient.testSetCurrentUnit(null);
        // Changing the env makes DiamondUtil read and listen again for every registration. The
        // rule is therefore read from the test server before this call returns and can be checked
        // at once.
        Router.changeDiamond(new DiamondEnv(new String[] { "127.0.0.1:" + TestDiamond.SERVER.getPort() }));
        assertEquals(RULE, Router.getCurrentRouterRule());
        assertEquals(new HashSet<String>(Arrays.asList("UNITA", "CENTER")), Router.getUnits());
        assertTrue(Router.isUnitMode());
        assertEquals("UNITA", Router.getUnitByUserId(10042));
        assertTrue(Router.isInCurrentUnit(10042));
        assertFalse(Router.isInCurrentUnit(5000));
        // The test expects the domain prefix to be the user's unit in lower case, and null for
        // users in CENTER.
        assertEquals("unita", Router.getDomainPrefix(10042));
        assertNull(Router.getDomainPrefix(5000));
        assertEquals(5000, Router.getUnitUserRules().get("CENTER").getMin());
        assertEquals(Router.getUnitUserRules().keySet(), Router.getUnitUserBO().getUnitUserRuleMap().keySet());
        try {
            // The test expects user id 0 to throw IllegalArgumentException, even though 0 falls in
            // UNITA's range.
            Router.getUnitByUserId(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        TestDiamond.write(RouterConstant.OLD_RULE_GROUP, RouterConstant.UNIT_RULE_DATA_ID, "UNITB{0-9999}{10.5.0.0/16}");
        TestDiamond.await(() -> "UNITB".equals(Router.getUnitByUserId(10042)));
        // A rule without unitdb:true leaves the unit db unused.
        assertFalse(Router.isUnitDBUsed());
    }

    @Test
    public void ruleThatFailsToParseIsLoggedAndThePreviousStays() throws Exception {
        RouterTestHelper.setRouteRule(RULE, null);
        // A non-numeric range, a unit with no IP part and a /40 mask each fail to parse. The
        // previous rule and its answers stay, and each failure is logged as router_00101 in
        // help.log.
        for (String bad : new String[] { "BAD{x}{10.1.0.0/16}", "BAD{1}", "BAD{1}{10.1.0.0/40}" }) {
            RouterTestHelper.setRouteRule(bad, null);
            assertEquals(RULE, Router.getCurrentRouterRule());
            assertEquals("UNITA", Router.getUnitByUserId(42));
            assertTrue(TestDiamond.readLog("help.log").contains("[router_00101] route rule parse fail,unitType:null,rule:" + bad));
        }
        // The text "null" clears the rule instead of failing to parse, leaving no units and unit
        // mode off.
        RouterTestHelper.setRouteRule("null", null);
        assertNull(Router.getUnits());
        assertFalse(Router.isUnitMode());
    }

    @Test
    public void unitTypeRuleIsReadFromItsGroupOnFirstUse() throws Exception {
        // Group UNIT_GROUP_buy is read when "buy" is first asked for. A type with no config gives
        // null units and no unit mode.
        TestDiamond.write("UNIT_GROUP_buy", RouterConstant.UNIT_RULE_DATA_ID, "BUYA{0-999}{10.9.0.0/16};BUYB{1000-9999}{10.8.0.0/16}");
        assertEquals(new HashSet<String>(Arrays.asList("BUYA", "BUYB")), RouterClient.getUnits("buy"));
        assertTrue(RouterClient.isUnitMode("buy"));
        assertEquals("BUYB", RouterClient.getUnitByUserId("1042", "buy"));
        RouterTestClient.testSetCurrentUnit("BUYB");
        assertTrue(RouterClient.isInCurrentUnit("1042", "buy"));
        assertFalse(RouterClient.isInCurrentUnit("42", "buy"));
        RouterTestClient.testSetCurrentUnit(null);
        assertNull(RouterClient.getUnits("norule"));
        assertFalse(RouterClient.isUnitMode("norule"));
    }

    @Test
    public void testHelperSetsRuleAndCurrentUnit() {
        // U1 holds only user 1, so user 10001 maps to U1 because 10001 % 10000 = 1.
        RouterTestHelper.setRouteRule("U1{1}{127.0.0.1/32};U2{2-9999}{10.8.0.0/16};unitdb:true", "U2");
        assertEquals("U1", Router.getUnitByUserId(10001));
        assertEquals("U2", Router.getCurrentUnit());
        assertTrue(Router.isInCurrentUnit(2));
        // setTestData sets units X and Y with X as current. The test expects user 1 to be in X and
        // user 2 in no unit, and the false flag to turn the unit db off; the two-argument form
        // turns it on.
        RouterTestHelper.setTestData(new LinkedHashSet<String>(Arrays.asList("X", "Y")), "X", false);
        assertEquals("X", Router.getUnitByUserId(1));
        assertNull(Router.getUnitByUserId(2));
        assertEquals(new HashSet<String>(Arrays.asList("X", "Y")), Router.getUnits());
        assertEquals("X", Router.getCurrentUnit());
        assertFalse(Router.isUnitDBUsed());
        RouterTestHelper.setTestData(new HashSet<String>(Arrays.asList("X")), null);
        assertTrue(Router.isUnitDBUsed());
        RouterTestClient.testSetCurrentUnit(null);
    }

    @Test
    public void initDiamondAndIsNeedFiltered() throws Exception {
        String addr = "127.0.0.1:" + TestDiamond.SERVER.getPort();
        // The test expects initDiamond to read dataId "<name>.current" from the given group, so
        // "rule" reads "rule.current".
        TestDiamond.write("G1", "rule.current", "UNITA{0-4999}{10.1.0.0/16};UNITB{5000-7999}{10.3.0.0/16};unitdb:true");
        assertEquals(0, Router.initDiamond(addr, "rule", "G1", "UNITA", null));
        // Under UNITA, users 0 and 10042 (42) are both in UNITA, 5000 is in UNITB, 8000 is outside
        // every range because UNITB ends at 7999, and a null first id gives 2.
        assertEquals(0, Router.isNeedFiltered("0", "10042", null, null));
        assertEquals(1, Router.isNeedFiltered("5000", "0", null, null));
        assertEquals(1, Router.isNeedFiltered("8000", "8000", null, null));
        assertEquals(0, Router.isNeedFiltered("5000", "8000", null, null));
        assertEquals(2, Router.isNeedFiltered(null, "8000", null, null));

        // A null current unit, a blank config and a rule that fails to parse each return 2. A good
        // rule read afterwards returns 0 again.
        assertEquals(2, Router.initDiamond(addr, "rule", "G1", null, null));
        TestDiamond.write("G1", "blank.current", " ");
        assertEquals(2, Router.initDiamond(addr, "blank", "G1", "UNITA", null));
        TestDiamond.write("G1", "bad.current", "UNITA{x}{10.1.0.0/16}");
        assertEquals(2, Router.initDiamond(addr, "bad", "G1", "UNITA", null));
        assertEquals(0, Router.initDiamond(addr, "rule", "G1", "UNITA", null));
        // An address where no server answers returns 1.
        assertEquals(1, Router.initDiamond("127.0.0.1:1", "rule", "G1", "UNITA", null));
        assertEquals(0, Router.isNeedFiltered("0", "5000", null, null));
    }

    @Test
    public void isNeedTransfer() {
        // The transfer rule moves users 5000-5999 into UNITA and 8000-9999 out of every unit.
        // isNeedTransfer is expected true where a user's unit differs between the two rules (5500,
        // 9000) and false where it stays the same (7000 in UNITB, 100 in UNITA).
        RouterTestHelper.setRouteRule("UNITA{0-4999}{10.1.0.0/16};UNITB{5000-9999}{10.3.0.0/16};unitdb:true", "UNITA");
        RouterTestHelper.setTransferRouteRule("UNITA{0-5999}{10.1.0.0/16};UNITB{6000-7999}{10.3.0.0/16};unitdb:true", "UNITA");
        assertTrue(Router.isNeedTransfer(5500));
        assertFalse(Router.isNeedTransfer(7000));
        assertTrue(Router.isNeedTransfer(9000));
        assertFalse(Router.isNeedTransfer(100));
        // Clears the current unit that the helpers set, so later tests do not keep UNITA.
        RouterTestClient.testSetCurrentUnit(null);
    }
}
