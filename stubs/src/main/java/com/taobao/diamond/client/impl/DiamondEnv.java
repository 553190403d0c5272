package com.taobao.diamond.client.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the maker's Diamond environment. It asks each server ("host:port") in turn with
 * GET http://host:port/config?dataId=..&amp;group=..: 200 gives the text, 404 gives null, and when no
 * server answers an IOException is thrown. Listeners are polled about once a second and told
 * when the text changes.
 */
public class DiamondEnv {
    private static final long POLL_MS = 1000;
    private final String[] serverIps;
    private Timer timer;

    public DiamondEnv(String[] serverIps) {
        this.serverIps = serverIps;
    }

    public String getConfig(String dataId, String group, long timeoutMs) throws IOException {
        IOException last = new IOException("no diamond server given");
        for (String server : serverIps) {
            try {
                return get(server.trim(), dataId, group, (int) timeoutMs);
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }

    /**
     * Reads the text now as the known one, then polls and calls back with each new text. While no
     * text is known (no server answered), the first text read is new.
     */
    public synchronized void addListener(final String dataId, final String group, final ConfigListener listener) {
        if (timer == null) {
            timer = new Timer("diamond-stand-in-poll", true);
        }
        timer.schedule(new TimerTask() {
            private boolean known;
            private String last;
            {
                poll(false);
            }

            @Override
            public void run() {
                poll(true);
            }

            private void poll(boolean tell) {
                String now;
                try {
                    now = getConfig(dataId, group, POLL_MS);
                } catch (IOException e) {
                    return;
                }
                boolean changed = !known || !Objects.equals(now, last);
                known = true;
                last = now;
                if (tell && changed) {
                    try {
                        listener.receiveConfigInfo(now);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, POLL_MS, POLL_MS);
    }

    private static String get(String server, String dataId, String group, int timeoutMs) throws IOException {
        URL url = new URL("http://" + server + "/config?dataId=" + URLEncoder.encode(dataId, "UTF-8") + "&group="
                + URLEncoder.encode(group, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        try {
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("diamond server " + server + " answered " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    public interface ConfigListener {
        void receiveConfigInfo(String configInfo);
    }
}
