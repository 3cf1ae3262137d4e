// Replacement for the video SDK's HTTP client, on HttpURLConnection. What goes wrong is added to
// reasons (with the address) and stackTraces.
// Setting: baseUrl (e.g. "http://127.0.0.1:8080") sends each request to that base with its own
// path and query instead of the vendor's host; unset, requests go where their address says.
package com.easefun.polyvsdk.net;

import android.content.Context;

import com.easefun.polyvsdk.PolyvSDKUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class PolyvNetWorker {
    public static volatile String baseUrl;

    public static PolyvNetRequestResult getUrl2String(Context context, PolyvNetUrlVO urlVO, String userAgent,
                                                      ArrayList<String> reasons, ArrayList<String> stackTraces) {
        return request(urlVO, userAgent, null, reasons, stackTraces);
    }

    public static PolyvNetRequestResult postUrl2String(Context context, PolyvNetUrlVO urlVO, String body,
                                                       ArrayList<String> reasons, ArrayList<String> stackTraces) {
        return request(urlVO, null, body, reasons, stackTraces);
    }

    private static PolyvNetRequestResult request(PolyvNetUrlVO urlVO, String userAgent, String body,
                                                 ArrayList<String> reasons, ArrayList<String> stackTraces) {
        HttpURLConnection connection = null;
        String address = urlVO.getUrl();
        try {
            if (baseUrl != null) address = baseUrl + new URL(address).getFile();
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            boolean ok = code / 100 == 2;
            String answer = read(ok ? connection.getInputStream() : connection.getErrorStream());
            if (ok) return new PolyvNetRequestResult(1, answer);
            reasons.add(address + " response code " + code);
            return new PolyvNetRequestResult(2, answer);
        } catch (Exception e) {
            reasons.add(address + " " + e);
            stackTraces.add(PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return new PolyvNetRequestResult(3, "");
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
