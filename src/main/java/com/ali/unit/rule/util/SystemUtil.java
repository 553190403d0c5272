/*
 * Gathers process-wide facts once, at class load: a Diamond environment from a JVM property, the
 * local private IP, this library's version from application.properties, and a preload check URL.
 * Static fields and blocks run in text order, so logger is set before getDiamondEnv and
 * getPrivateLocalIp use it. For the same reason, PRELOAD_URL gets its default before the later
 * static block may replace it. The getters return these cached values, except isPreload, which
 * makes a local HTTP call each time.
 */
package com.ali.unit.rule.util;

import com.ali.unit.rule.constant.ErrorCode;
import com.ali.unit.rule.util.lang.StringUtils;
import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.client.impl.DiamondEnv;
import com.taobao.middleware.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Properties;

public class SystemUtil {
    private static Logger logger = LogStaticUtil.UTIL_LOGGER;

    /**
     * Null when unit.diamond.serverips is unset or blank, so callers must handle a missing
     * environment.
     */
    public static DiamondEnv getSysDiamondEnv() {
        return env;
    }

    public static String getLocalIp() {
        return localIp;
    }

    public static String getUnitRouterVersion() {
        return UNIT_ROUTER_VERSION;
    }

    public static Boolean isPreload() {
        return isPreloadOk();
    }

    // 系统DIAMOND ENV
    private static DiamondEnv env = getDiamondEnv();
    // 内网IP
    private static String localIp = getPrivateLocalIp();
    // 当前依赖版本信息
    private static String UNIT_ROUTER_VERSION = "undefined";

    static {
        // Runs after the "undefined" initializer above, so a version found here replaces it; a
        // missing application.properties or a missing or blank "version" keeps "undefined".
        Properties properties = new Properties();
        // The stream is opened before the try so the finally block can close it. If loading fails,
        // the failure is logged and the version stays "undefined".
        InputStream in = SystemUtil.class.getClassLoader().getResourceAsStream("application.properties");

        try {
            if (in != null) {
                properties.load(in);
            }
            String version = properties.getProperty("version");

            if (StringUtils.isNotBlank(version)) {
                UNIT_ROUTER_VERSION = version;
            }

            logger.info("", "UNIT_ROUTER_VERSION:{}", UNIT_ROUTER_VERSION);
        } catch (IOException e) {
            LogStaticUtil.error(logger, ErrorCode.APPLICATION_PROPERTY_ILLEGAL_EXCEPTION, "[msha property]load property error." + "e:" + e.getMessage(),
                    e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 初始化ip地址。 1. 优先使用jvm参数配置的地址。 2. 如果jvm参数没配置，优先使用非192.168开头的IPv4地址，否则使用找到的192.168开头的地址
     */
    private static String getPrivateLocalIp() {
        String localIp = null;
        String secondIpPrefix = "192.168";
        try {
            // 获取 jvm启动参数 配置的ip地址
            localIp = System.getProperty("inner.server.ip");
            // Only null falls through, so a property set to an empty string is returned as the
            // address.
            if (null != localIp) {
                logger.info("[jvm property]current local ip is " + localIp);
                return localIp;
            }
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            InetAddress ip = null;

            while (netInterfaces.hasMoreElements()) {
                NetworkInterface ni = netInterfaces.nextElement();

                Enumeration<InetAddress> nii = ni.getInetAddresses();
                while (nii.hasMoreElements()) {
                    ip = nii.nextElement();
                    if (ip.isLoopbackAddress()) {
                        continue;
                    }
                    String hostAddress = ip.getHostAddress();
                    // Addresses containing a colon are IPv6 and are skipped. The first IPv4
                    // address not starting with 192.168 is returned at once. A 192.168 address
                    // only stays in localIp, and any later IPv4 address replaces it, so the last
                    // one seen wins when no other exists.
                    if (hostAddress.indexOf(":") == -1) {
                        localIp = hostAddress;
                        if (!localIp.startsWith(secondIpPrefix)) {
                            logger.info("[while return]current local ip is " + localIp);
                            return localIp;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Null when no interface has a non-loopback IPv4 address or the enumeration failed.
        logger.info("[over try]current local ip is " + localIp);
        return localIp;
    }

    private static final String PRELOAD_URL_HEADER="http://127.0.0.1";
    private static String PRELOAD_URL="http://127.0.0.1:80/checkpreload.htm";
    /**
     * diamond env
     */
    private static DiamondEnv getDiamondEnv() {
        String diamondServerIP = System.getProperty("unit.diamond.serverips");
        boolean isNullServerIp = diamondServerIP == null || "".equals(diamondServerIP.trim());
        if (!isNullServerIp) {
            logger.info("system [unit.diamond.serverips] init: diamond server ip is " + diamondServerIP);
            // Only the whole string is checked for blankness, so each comma-separated entry is
            // passed on untrimmed.
            return Diamond.getTargetEnv(diamondServerIP.split(","));
        }
        return null;
    }


    static{
        String preloadEnd= System.getProperty("unit.sys.preload");
        if (StringUtils.isNotBlank(preloadEnd)) {
            PRELOAD_URL=PRELOAD_URL_HEADER+preloadEnd;
        }
        logger.info("","preload url:{}",PRELOAD_URL);
    }
    private static Boolean isPreloadOk(){
        // Only the returned text is checked: any non-blank result counts as preloaded, and a blank
        // or null one gives false.
        String httpResult = HttpUtil.doGetWithResult(PRELOAD_URL, null, 1500, 1500);
        if (StringUtils.isBlank(httpResult)) {
            return false;
        }
        return true;
    }
}
