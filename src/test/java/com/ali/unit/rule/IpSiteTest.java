/*
 * Checks how IPs map to units under the route rule, which IPs count as the center unit, how IPs
 * map to sites from the common CIDR config, and which unit is current. Each test ends by setting
 * RULE again with no unit named.
 */
package com.ali.unit.rule;

import com.ali.unit.rule.client.RouterClient;
import com.ali.unit.rule.constant.RouterConstant;
import org.junit.After;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class IpSiteTest {
    private static final File FOLDER = TestDiamond.FOLDER;
    private static final String RULE = "UNITA{0-4999}{10.1.0.0/16,10.2.3.0/24};CENTER{5000-9999}{10.3.0.0/16};unitdb:true";

    @After
    public void backToLocalUnit() {
        RouterTestHelper.setRouteRule(RULE, null);
    }

    @Test
    public void unitByIp() {
        RouterTestHelper.setRouteRule(RULE, null);
        assertEquals("UNITA", Router.getUnitByIP("10.1.7.9"));
        assertEquals("UNITA", Router.getUnitByIPFromRule("10.2.3.4"));
        assertNull(RouterClient.getUnitByIP("10.2.4.4"));
        assertEquals("CENTER", RouterClient.getUnitByIP("10.3.0.1"));
        assertNull(Router.getUnitByIP(null));
    }

    @Test
    public void inCenterUnit() {
        RouterTestHelper.setRouteRule(RULE, null);
        assertTrue(Router.isInCenterUnit("10.3.0.1"));
        assertTrue(RouterClient.isInCenterUnit("10.9.9.9"));
        assertFalse(RouterClient.isInCenterUnit("10.1.0.1"));
    }

    @Test
    public void siteByIpFollowsTheSitesConfig() throws Exception {
        // Sites come from the common group's CIDR config as NAME{cidr} entries split by ";".
        // RouterClient.init starts the reading and listening.
        TestDiamond.write(RouterConstant.COMMON_GROUP_ID, RouterConstant.CIDR_IP_DATA_ID, "SITE1{10.1.0.0/16};SITE2{10.3.0.0/16}");
        RouterClient.init();
        TestDiamond.await(() -> "SITE2".equals(Router.getSiteByIP("10.3.4.5")));
        assertEquals("SITE1", Router.getSiteByIP("10.1.0.0"));
        assertNull(Router.getSiteByIP("10.9.0.1"));
        assertNull(Router.getSiteByIP(null));
        // A new config replaces the old sites entirely, so SITE2's range no longer resolves.
        TestDiamond.write(RouterConstant.COMMON_GROUP_ID, RouterConstant.CIDR_IP_DATA_ID, "SITE3{10.9.0.0/16}");
        TestDiamond.await(() -> "SITE3".equals(Router.getSiteByIP("10.9.0.1")));
        assertNull(Router.getSiteByIP("10.3.4.5"));
    }

    @Test
    public void currentUnitIsTheLocalIpsUnitOrTheOneSet() {
        RouterTestHelper.setRouteRule(RULE, null);
        assertEquals("UNITA", Router.getCurrentUnit());
        assertFalse(Router.isCenterUnit());
        RouterTestHelper.setRouteRule(RULE, "CENTER");
        assertEquals("CENTER", Router.getCurrentUnit());
        assertTrue(Router.isCenterUnit());
        // When no unit of the rule matches, the current unit is null and isCenterUnit is still
        // true.
        RouterTestHelper.setRouteRule("UNITB{0-9999}{10.5.0.0/16}", null);
        assertNull(Router.getCurrentUnit());
        assertTrue(Router.isCenterUnit());
    }
}
