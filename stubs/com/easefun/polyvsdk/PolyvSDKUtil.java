// Replacement for the video SDK's helpers: stack traces, JSON, MD5, play ids, the network state
// and loading a video's data from its JSON address.
package com.easefun.polyvsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetWorker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.UUID;

public class PolyvSDKUtil {

    /** The stack trace of e, cut to its first maxLines lines when maxLines is positive. */
    public static String getExceptionFullMessage(Throwable e, int maxLines) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        String message = writer.toString();
        if (maxLines <= 0) return message;
        String[] lines = message.split("\n");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < Math.min(maxLines, lines.length); i++) {
            builder.append(lines[i]).append('\n');
        }
        return builder.toString();
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** No child account is set up through this SDK, so the parameter is empty. */
    public static String checkOrGetChildAppIdParam() {
        return "";
    }

    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The video's data from its JSON address, or null when it cannot be had. */
    public static Video loadVideoJSON2Video(String vid) {
        PolyvNetRequestResult result = PolyvNetWorker.getUrl2String(null, PolyvNetHelper.createVideoJsonRequestUrl(vid),
                PolyvSDKClient.getSdkNameVersion(), new ArrayList<String>(), new ArrayList<String>());
        return result.getResultType() == 1 ? JSON.parseObject(result.getBody(), Video.class) : null;
    }

    public static String getPid() {
        return System.currentTimeMillis() + "X" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }
}
