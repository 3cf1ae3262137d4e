// Replacement for the video SDK's error log launcher: builds and sends a log off the main thread.
package com.easefun.polyvsdk.log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsDownload;

import java.util.ArrayList;
import java.util.List;

public class PolyvLogFile {

    public static void launcher(PolyvStatisticsDownload detail, List<String> serverIp, List<String> disableIp) {
        List<String> infomation = new ArrayList<>();
        if (serverIp != null) infomation.add("serverIp: " + serverIp);
        if (disableIp != null) infomation.add("disableIp: " + disableIp);
        new Thread(new PolyvBuildLogFileRunnable(PolyvBuildLogFileRunnable.CMD_TYPE_NONE, detail, null, infomation,
                null, PolyvSDKClient.getApplicationContext())).start();
    }
}
