package com.taobao.diamond.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Diamond config server, bound to 127.0.0.1. GET /config?dataId=..&amp;group=..
 * answers the text of the file &lt;folder&gt;/&lt;group&gt;/&lt;dataId&gt;, read afresh on each
 * request (so editing a file is a push), or 404 when there is none.
 * Command line: DiamondStandInServer PORT FOLDER.
 */
public class DiamondStandInServer {
    private final HttpServer server;

    private DiamondStandInServer(HttpServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        DiamondStandInServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("diamond stand-in serving " + args[1] + " on 127.0.0.1:" + server.getPort());
    }

    /**
     * Port 0 takes a free port; getPort tells which.
     */
    public static DiamondStandInServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = new HashMap<String, String>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                String dataId = query.get("dataId");
                String group = query.get("group");
                File file = dataId == null || group == null ? null : new File(new File(folder, group), dataId);
                byte[] body = file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                if (body != null) {
                    out.write(body);
                }
                out.close();
            }
        });
        server.start();
        return new DiamondStandInServer(server);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
