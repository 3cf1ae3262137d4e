// Replacement for the live SDK's playback parameters that its view log reports.
package com.easefun.polyvsdk.live.video;

import com.easefun.polyvsdk.PolyvSDKUtil;

public class PolyvPlaybackParam {
    public int reportFreq;
    public String uid;
    public String channelId;
    public long flow;
    public String channelSessionId;
    public String polyv_live_android_sdk_name;
    public String polyv_live_android_version;
    public String polyv_live_qos_version;
    private String pid = "";

    public void updatePid() {
        pid = PolyvSDKUtil.getPid();
    }

    public String getPid() {
        return pid;
    }
}
