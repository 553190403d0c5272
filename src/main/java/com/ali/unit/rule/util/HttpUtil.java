/*
 * Fetches a URL with HTTP GET under the given connect and read timeouts and returns the body
 * decoded as UTF-8. Any status outside 200-299, and any exception on the way, turns into null;
 * exceptions are also logged. The params are appended to the query in the map's iteration order.
 */
package com.ali.unit.rule.util;

import com.ali.unit.rule.constant.ErrorCode;
import com.taobao.middleware.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {
    private static Logger logger = LogStaticUtil.UTIL_LOGGER;

    /**
     * GETs the url, with the params URL-encoded into its query. Returns the body of a 2xx answer,
     * and null for any other answer or failure.
     */
    public static String doGetWithResult(String url, Map<String, String> params, int connectTimeout,
            int readTimeout) {
        try {
            StringBuilder fullUrl = new StringBuilder(url);
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    fullUrl.append(fullUrl.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl.toString()).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            try {
                // Asking for the code sends the request. A 1xx, 3xx, 4xx or 5xx code returns null
                // without reading the body, and the finally still disconnects.
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // The loop stops once read returns -1 at the end of the stream, or any count that
                // is not above zero.
                for (int n; (n = in.read(buf)) > 0;) {
                    body.write(buf, 0, n);
                }
                in.close();
                return body.toString("UTF-8");
            } finally {
                // Runs on every path once the connection is opened, including the early null
                // return.
                conn.disconnect();
            }
        } catch (Exception e) {
            // Only the bare url is logged, not the url with the params appended.
            LogStaticUtil.error(logger, ErrorCode.GET_EXCEPTION, "http get fail,url:" + url + ",e:" + e.getMessage());
            return null;
        }
    }
}
