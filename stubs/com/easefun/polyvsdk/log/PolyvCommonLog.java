// Replacement for the video SDK's logger, on android.util.Log.
package com.easefun.polyvsdk.log;

import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKUtil;

import java.util.List;

public class PolyvCommonLog {
    private static final String TAG = "PolyvCommonLog";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printError(String tag, List<String> reasons, List<String> stackTraces) {
        for (String reason : reasons) Log.e(tag, reason);
        for (String stackTrace : stackTraces) Log.e(tag, stackTrace);
    }

    public static void exception(Throwable e) {
        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
    }
}
