/*
 * Checks that the rule, forbidden, IP and units listeners registered on Router are told of
 * changes. A change can come straight from RouterTestHelper or as a Diamond push that the test
 * awaits through TestDiamond. The listeners collect into CopyOnWriteArrayLists, since pushes are
 * awaited and not seen at once.
 */
package com.ali.unit.rule;

import com.ali.unit.rule.constant.RouterConstant;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

public class ListenerTest {
    private static final File FOLDER = TestDiamond.FOLDER;
    private static final String TRADE = RouterConstant.OLD_RULE_GROUP;

    @Test
    public void ruleListenerHearsEachNewRule() throws Exception {
        final List<String> rules = new CopyOnWriteArrayList<String>();
        Router.registerRouterRuleListener(rules::add);
        RouterTestHelper.setRouteRule("L1{0-9999}{10.1.0.0/16};unitdb:true", null);
        // A rule set through the helper reaches the listener before setRouteRule returns, so no
        // wait is needed.
        assertEquals(Arrays.asList("L1{0-9999}{10.1.0.0/16};unitdb:true"), rules);
        TestDiamond.write(TRADE, RouterConstant.UNIT_RULE_DATA_ID, "L2{0-9999}{10.1.0.0/16};unitdb:true");
        TestDiamond.await(() -> rules.contains("L2{0-9999}{10.1.0.0/16};unitdb:true"));
    }

    @Test
    public void forbiddenListenerHearsEachNewRule() throws Exception {
        final List<String> rules = new CopyOnWriteArrayList<String>();
        Router.registerForbiddenListener(rules::add);
        TestDiamond.write(TRADE, RouterConstant.FORBIDDEN_UP_DATA_ID, "77;1");
        TestDiamond.await(() -> rules.contains("77;1"));
        RouterTestHelper.setForbiddenUserRule("78;1");
        // The newest rule is the last element of the list.
        assertEquals("78;1", rules.get(rules.size() - 1));
    }

    @Test
    public void ipListenerHearsOnlyIpChanges() {
        final List<Map<String, List<String>>> heard = new CopyOnWriteArrayList<Map<String, List<String>>>();
        Router.registerRouterIpListener(heard::add);
        RouterTestHelper.setRouteRule("A{0-4999}{10.77.0.0/16};B{5000-9999}{10.78.1.0/24};unitdb:true", null);
        assertEquals(1, heard.size());
        assertEquals(Collections.singletonList("10.78.1"), heard.get(0).get("B"));
        // Only the user ranges and unitdb change here while the IPs stay the same, so the IP
        // listener is not called again.
        RouterTestHelper.setRouteRule("A{0-999}{10.77.0.0/16};B{1000-9999}{10.78.1.0/24};unitdb:false", null);
        assertEquals(1, heard.size());
    }

    @Test
    public void unitsListenerHearsBeginThenEnd() throws Exception {
        final List<String> heard = new CopyOnWriteArrayList<String>();
        Router.registerUnitsListener((units, status) -> heard.add(status + " " + new HashSet<String>(units)));
        Set<String> units = new HashSet<String>(Arrays.asList("U7", "U8"));
        // Both BEGIN and END for U7 reach the listener with the whole unit set.
        RouterTestHelper.setListenerStatus(units, "U7", RouterUnitsListener.STATUS.BEGIN);
        RouterTestHelper.setListenerStatus(units, "U7", RouterUnitsListener.STATUS.END);
        assertEquals(Arrays.asList("BEGIN [U7, U8]", "END [U7, U8]"), heard);
        // Setting a rule through the helper fires no units event.
        RouterTestHelper.setRouteRule("U7{0-9999}{10.1.0.0/16};unitdb:true", null);
        assertEquals(2, heard.size());

        // From here on, the units events follow Diamond pushes. The test expects a new rule with
        // U9 to bring "BEGIN [U9]", and removing the forbidden config to bring "END [U9]".
        TestDiamond.write(TRADE, RouterConstant.FORBIDDEN_UP_DATA_ID, "1;1");
        TestDiamond.await(() -> Router.isUserForbiddened(1));
        TestDiamond.write(TRADE, RouterConstant.UNIT_RULE_DATA_ID, "U9{0-9999}{10.1.0.0/16};unitdb:true");
        TestDiamond.await(() -> heard.contains("BEGIN [U9]"));
        TestDiamond.write(TRADE, RouterConstant.FORBIDDEN_UP_DATA_ID, null);
        TestDiamond.await(() -> heard.contains("END [U9]"));
    }
}
