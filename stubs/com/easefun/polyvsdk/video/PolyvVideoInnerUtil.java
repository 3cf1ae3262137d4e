// Replacement for the video SDK's play address lookup.
package com.easefun.polyvsdk.video;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.List;

public class PolyvVideoInnerUtil {

    /**
     * The video's play address for that bit rate (the highest it has for auto, the nearest below
     * for one it lacks), tagged with the play id. This SDK has one route and no audio or
     * encrypted sources, so the route line and the two switches choose nothing here.
     */
    public static String getPlayPathByBitrate(String pid, PolyvBitRate bitRate, int routeLine, boolean isAudio,
                                              boolean isEncrypted, PolyvVideoVO video) {
        List<String> hls = video == null ? null : video.getHls();
        if (hls == null || hls.isEmpty()) return "";
        int num = bitRate == PolyvBitRate.ziDong ? hls.size() : Math.min(bitRate.getNum(), hls.size());
        String path = hls.get(Math.max(num, 1) - 1);
        return path + (path.contains("?") ? "&" : "?") + "pid=" + pid;
    }
}
