package com.ali.unit.rule.util;

import com.ali.unit.rule.TestDiamond;
import com.ali.unit.rule.bean.core.ProcessCallBack;
import com.ali.unit.rule.client.RouterClient;
import com.ali.unit.rule.client.RouterContextClient;
import com.ali.unit.rule.constant.RouterConstant;
import com.ali.unit.rule.util.button.ButtonSwitchUtil;
import com.ali.unit.rule.util.unit.UnitCoreUtil;
import com.ali.unit.rule.util.unit.UnitIpUtil;
import com.sun.net.httpserver.HttpServer;
import com.taobao.middleware.logger.Logger;
import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class UtilTest {
    private static final File FOLDER = TestDiamond.FOLDER;
    private static final String GROUP = RouterConstant.COMMON_GROUP_ID;

    @Test
    public void buttonWithoutInterfaceListensAndInterfaceIsCalled() throws Exception {
        ButtonSwitchUtil.initButton("test.button");
        TestDiamond.write(GROUP, "test.button", "on");
        TestDiamond.await(() -> ButtonSwitchUtil.isButtonOpened("test.button"));
        TestDiamond.write(GROUP, "test.button", "off");
        TestDiamond.await(() -> ButtonSwitchUtil.isButtonClosed("test.button"));

        final AtomicInteger opened = new AtomicInteger();
        final AtomicInteger closed = new AtomicInteger();
        ButtonSwitchUtil.initButton("test.button2", new ButtonSwitchUtil.ButtonSwitchInterface() {
            public void doWhenButtonOpened() {
                opened.incrementAndGet();
            }

            public void doWhenButtonClosed() {
                closed.incrementAndGet();
            }
        }, false);
        TestDiamond.write(GROUP, "test.button2", "ON");
        TestDiamond.await(() -> opened.get() == 1 && ButtonSwitchUtil.isButtonOpened("test.button2"));
        TestDiamond.write(GROUP, "test.button2", "off");
        TestDiamond.await(() -> closed.get() == 2);
    }

    @Test
    public void systemUtilReadsItsProperties() throws Exception {
        assertEquals("10.1.7.9", SystemUtil.getLocalIp());
        assertEquals("1.0.0", SystemUtil.getUnitRouterVersion());
        ClassLoader withoutProperties = new URLClassLoader(new URL[] {
                SystemUtil.class.getProtectionDomain().getCodeSource().getLocation(),
                Logger.class.getProtectionDomain().getCodeSource().getLocation() }, null) {
            @Override
            public URL findResource(String name) {
                return "application.properties".equals(name) ? null : super.findResource(name);
            }
        };
        Class<?> systemUtil = Class.forName(SystemUtil.class.getName(), true, withoutProperties);
        assertEquals("undefined", systemUtil.getMethod("getUnitRouterVersion").invoke(null));
        TestDiamond.write("G", "d", "text");
        assertEquals("text", SystemUtil.getSysDiamondEnv().getConfig("d", "G", 1000));

        assertFalse(SystemUtil.isPreload());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", TestDiamond.PRELOAD_PORT), 0);
        server.createContext("/checkpreload.htm", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            assertTrue(SystemUtil.isPreload());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void errorAppendsTheHelpUrlFromDiamond() throws Exception {
        TestDiamond.write(GROUP, RouterConstant.ERROR_CODE_URL_DATA_ID, "http://help.example/");
        RouterClient.init();
        String expected = "boom,More: http://help.example/router_00001";
        TestDiamond.await(() -> expected.equals(LogStaticUtil.error(null, "router_00001", "boom")));
        assertEquals(expected, LogStaticUtil.error(LogStaticUtil.TDDL_LOGGER, "router_00001", "boom"));
        assertEquals(expected, LogStaticUtil.error(null, "router_00002", expected));
        assertTrue(TestDiamond.readLog("tddl.log").contains("[router_00001] " + expected));
    }

    @Test
    public void unitIpRules() {
        List<String> ips = UnitIpUtil.parseUnitIPRule("10.1.0.0/23,127.0.0.1/32, 10.1.1.0/24");
        assertEquals(Arrays.asList("10.1.0", "10.1.1", "127.0.0.1"), ips);
        Map<String, Object> tree = UnitIpUtil.parseUnitIPRulesToMap(ips);
        assertEquals(Collections.singleton("0"), ((Map<?, ?>) ((Map<?, ?>) tree.get("127")).get("0")).keySet());
        assertEquals(2, ((Map<?, ?>) ((Map<?, ?>) tree.get("10")).get("1")).size());
        assertEquals(Arrays.asList("10.2"), UnitIpUtil.parseUnitIPRule("10.2.3.4/16"));
        assertEquals(Arrays.asList("10.2.3.4"), UnitIpUtil.parseUnitIPRule("10.2.3.4"));
        for (String bad : new String[] { " ", "10.1.0.0/33", "10.1.300.0/16" }) {
            try {
                UnitIpUtil.parseUnitIPRule(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        assertFalse(UnitIpUtil.isRightOneUnitStrInDiamond("UnitDB:true"));
    }

    @Test
    public void initCoreMethodRunsOnceAndThrowsTheStoredError() throws Exception {
        final Map<String, String> map = new ConcurrentHashMap<String, String>();
        final AtomicInteger runs = new AtomicInteger();
        ProcessCallBack ok = new ProcessCallBack() {
            public void doProcess() {
                runs.incrementAndGet();
                map.put("ok", "");
            }
        };
        UnitCoreUtil.initCoreMethod(map, "ok", ok);
        UnitCoreUtil.initCoreMethod(map, "ok", ok);
        assertEquals(1, runs.get());
        map.put("bad", "stored error");
        try {
            UnitCoreUtil.initCoreMethod(map, "bad", ok);
            fail();
        } catch (RuntimeException e) {
            assertEquals("stored error", e.getMessage());
        }

        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            map.put("later", "");
        }).start();
        UnitCoreUtil.loopWaitContainsObject(map, "later", "test");
        assertTrue(map.containsKey("later"));
    }

    @Test
    public void unitContextIsPerThread() throws Exception {
        RouterContextClient.setUnitContext("r1", "buy");
        assertEquals("r1", RouterContextClient.getRouterId());
        assertEquals("buy", RouterContextClient.getUnitType());
        final String[] seen = { "unset" };
        Thread other = new Thread(() -> seen[0] = RouterContextClient.getUnitType());
        other.start();
        other.join();
        assertNull(seen[0]);
        RouterContextClient.clearUnitContext();
        assertNull(RouterContextClient.getUnitContext());
    }

    @Test
    public void recordsEachMethodOnceWhileTheSwitchIsOn() throws Exception {
        new File(System.getProperty("user.home"), "logs/router/record.log").delete();
        RouterClient.isCenterUnit();
        TestDiamond.write(GROUP, RouterConstant.RECORD_METHOD_DATA_ID, "on");
        try {
            TestDiamond.await(() -> ButtonSwitchUtil.isButtonOpened(RouterConstant.RECORD_METHOD_DATA_ID));
            RouterClient.isUnitMode(null);
            RouterClient.isUnitMode(null);
            RouterClient.isCenterUnit();
            TestDiamond.await(() -> TestDiamond.readLog("record.log").contains("RouterClient.isCenterUnit"));
            String log = TestDiamond.readLog("record.log");
            assertEquals(log.indexOf("RouterClient.isUnitMode"), log.lastIndexOf("RouterClient.isUnitMode"));
            assertTrue(log.contains("RouterClient.isUnitMode"));
        } finally {
            TestDiamond.write(GROUP, RouterConstant.RECORD_METHOD_DATA_ID, "off");
        }
        TestDiamond.await(() -> ButtonSwitchUtil.isButtonClosed(RouterConstant.RECORD_METHOD_DATA_ID));
        RouterClient.getCurrentUnit();
        Thread.sleep(300);
        assertFalse(TestDiamond.readLog("record.log").contains("RouterClient.getCurrentUnit"));
    }
}
