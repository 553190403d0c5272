package com.ali.unit.rule;

import com.taobao.diamond.server.DiamondStandInServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/**
 * One Diamond stand-in for the whole test run, set as the system Diamond env before any library
 * class loads, with this machine's IP 10.1.7.9 and a free preload port.
 */
public final class TestDiamond {
    public static final File FOLDER;
    public static final DiamondStandInServer SERVER;
    public static final int PRELOAD_PORT;

    static {
        try {
            FOLDER = Files.createTempDirectory("diamond").toFile();
            SERVER = DiamondStandInServer.start(0, FOLDER);
            ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            PRELOAD_PORT = socket.getLocalPort();
            socket.close();
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("unit.diamond.serverips", "127.0.0.1:" + SERVER.getPort());
        System.setProperty("inner.server.ip", "10.1.7.9");
        System.setProperty("unit.sys.preload", ":" + PRELOAD_PORT + "/checkpreload.htm");
    }

    /**
     * Null deletes the config.
     */
    public static void write(String group, String dataId, String text) throws IOException {
        File file = new File(new File(FOLDER, group), dataId);
        file.getParentFile().mkdirs();
        if (text == null) {
            file.delete();
        } else {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("not true within 10 seconds");
            }
            Thread.sleep(100);
        }
    }

    public static String readLog(String name) throws IOException {
        File file = new File(System.getProperty("user.home"), "logs/router/" + name);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "GBK") : "";
    }
}
