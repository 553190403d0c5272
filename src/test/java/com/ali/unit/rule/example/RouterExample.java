package com.ali.unit.rule.example;

import com.ali.unit.rule.Router;
import com.taobao.diamond.server.DiamondStandInServer;

import java.io.File;

/**
 * The README's example: serves the config files of a folder (stubs/example) from the Diamond
 * stand-in, points the library at it and prints a few answers.
 */
public class RouterExample {
    public static void main(String[] args) throws Exception {
        DiamondStandInServer server = DiamondStandInServer.start(0, new File(args.length > 0 ? args[0] : "stubs/example"));
        System.setProperty("unit.diamond.serverips", "127.0.0.1:" + server.getPort());
        System.setProperty("inner.server.ip", "10.1.7.9");
        try {
            System.out.println("units: " + Router.getUnits());
            System.out.println("unit of user 10042: " + Router.getUnitByUserId(10042));
            System.out.println("unit of user 5000: " + Router.getUnitByUserId(5000));
            System.out.println("unit of ip 10.3.0.8: " + Router.getUnitByIP("10.3.0.8"));
            System.out.println("site of ip 10.3.0.8: " + Router.getSiteByIP("10.3.0.8"));
            System.out.println("current unit (10.1.7.9): " + Router.getCurrentUnit() + ", center: " + Router.isCenterUnit());
            System.out.println("user 11111 forbidden: " + Router.isUserForbiddened(11111) + ", since "
                    + Router.isUserUpdateForbiddened(11111));
            System.out.println("user 3 forbidden: " + Router.isUserForbiddened(3));
        } finally {
            server.stop();
        }
    }
}
