// Replacement for the video SDK's public door to its address table.
package com.easefun.polyvsdk.net;

public class PolyvNetHelper {

    public static PolyvNetUrlVO createViewLogRequestUrl(String path) {
        return PolyvNetUrlManager.getRequestUrl(PolyvNetUrlManager.VIEW_LOG, path);
    }

    public static PolyvNetUrlVO createLiveViewLogRequestUrl(String path) {
        return PolyvNetUrlManager.getRequestUrl(PolyvNetUrlManager.LIVE_VIEW_LOG, path);
    }

    public static PolyvNetUrlVO createQuestionPostStatistics() {
        return PolyvNetUrlManager.getRequestUrl(PolyvNetUrlManager.QUESTION_POST_STATISTICS, "");
    }

    public static PolyvNetUrlVO createVodELogRequestUrl() {
        return PolyvNetUrlManager.getRequestUrl(PolyvNetUrlManager.VOD_ELOG, "");
    }

    public static PolyvNetUrlVO createLiveELogRequestUrl() {
        return PolyvNetUrlManager.getRequestUrl(PolyvNetUrlManager.LIVE_ELOG, "");
    }

    public static PolyvNetUrlVO createTokenRequestUrl() {
        return PolyvNetUrlManager.getRequestUrl(PolyvNetUrlManager.TOKEN, "");
    }

    public static PolyvNetUrlVO createVideoJsonRequestUrl(String vid) {
        return PolyvNetUrlManager.getRequestUrl(PolyvNetUrlManager.VIDEOJSON, vid);
    }
}
