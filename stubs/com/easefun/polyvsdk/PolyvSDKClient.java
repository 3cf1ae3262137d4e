// Replacement for the video SDK's client: holds what the app hands the SDK (context, download
// dir, user, viewer and play strategy) and the progress services kept on the device.
package com.easefun.polyvsdk;

import android.content.Context;

import com.easefun.polyvsdk.database.PolyvProgressService;
import com.easefun.polyvsdk.po.PolyvViewerInfo;

import java.io.File;
import java.util.ArrayList;

public class PolyvSDKClient {
    private static final PolyvSDKClient INSTANCE = new PolyvSDKClient();
    private static Context applicationContext;

    private File downloadDir;
    private String userId = "";
    private PolyvViewerInfo viewerInfo = new PolyvViewerInfo();
    private int sdkStrategy;
    private final PolyvProgressService videoProgressService = new PolyvProgressService("polyv_video_progress");
    private final PolyvProgressService pathProgressService = new PolyvProgressService("polyv_path_progress");

    public static PolyvSDKClient getInstance() {
        return INSTANCE;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public void setContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static String getSdkName() {
        return "android-vod-sdk";
    }

    public static String getSdkVersion() {
        return "2.19.0";
    }

    public static String getSdkNameVersion() {
        return getSdkName() + "-" + getSdkVersion();
    }

    public PolyvViewerInfo getViewerInfo() {
        return viewerInfo;
    }

    public void setViewerInfo(PolyvViewerInfo viewerInfo) {
        this.viewerInfo = viewerInfo;
    }

    public String getViewerId() {
        return viewerInfo.getViewerId();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** 1 plays a local copy first, 2 plays online only, 3 plays local copies only. */
    public int getSDKStrategy() {
        return sdkStrategy;
    }

    public void setSDKStrategy(int sdkStrategy) {
        this.sdkStrategy = sdkStrategy;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    /** The folders below the download dir. */
    public ArrayList<File> getSubDirList() {
        ArrayList<File> list = new ArrayList<>();
        File[] files = downloadDir == null ? null : downloadDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) list.add(file);
            }
        }
        return list;
    }

    public PolyvProgressService getVideoProgressService() {
        return videoProgressService;
    }

    public PolyvProgressService getPathProgressService() {
        return pathProgressService;
    }
}
