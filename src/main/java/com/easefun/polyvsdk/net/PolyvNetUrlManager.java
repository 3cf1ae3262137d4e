/*
 * Maps a request type constant and a string to an ordered list of PolyvNetUrlVO entries, each
 * built from an int of 0 or 1 and a URL. The two entry methods read the SDK strategy from the
 * PolyvSDKClient singleton on every call. Strategies 2 and 3 use the alternate table and any other
 * value uses the default one. Each call builds a fresh list, so no state is shared between calls.
 */
package com.easefun.polyvsdk.net;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.constant.PolyvHttpUrlConstant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

class PolyvNetUrlManager {
    private final static String TAG = PolyvNetUrlManager.class.getSimpleName();

    //请求类型：目前提供的接口能力：
    // VIDEOJSON vid_json获取接口  (用于离线验证)
    // ZIP_DOWNLOAD zip地址获取接口 (用于更新离线文件)
    // TOKEN hls2播放加密token
    // M3U8_DOWNLOAD hls2下载m3u8文件
    // QUESTION 视频插入问答题信息接口
    // QUESTION_POST_STATISTICS 视频插入问答题统计信息上报接口
    // VIDEO_SECURE 安全密钥获取接口 (用于离线验证)
    static final int VIDEOJSON = 1;
    static final int ZIP_DOWNLOAD = 2;
    static final int TOKEN = 3;
    static final int M3U8_DOWNLOAD = 4;
    static final int VIDEO_SECURE = 5;
    static final int QUESTION = 6;
    static final int QUESTION_POST_STATISTICS = 7;
    static final int QOS = 8;//定义QOS相关请求
    static final int VIEW_LOG = 9; //定义回看silverLightLog请求
    static final int LIVE_VIEW_LOG = 10;//定义直播view普清日志请求
    static final int VOD_ELOG = 11;//定义新的点播错误日志请求
    static final int LIVE_ELOG = 12;//定义新的直播错误日志请求
    static final int CHILD_TOKEN = 13;//定义请求child_token接口
    static final int PPT_ZIP = 14;//定义获取ppt资源开关接口
    static final int PPT_ZIP_DOWNLOAD = 15;//定义下载ppt接口
    static final int PPT_JS = 16; //获取PPT json
    /**
     * SRT is the highest constant. Each value from 1 to 17 has a case in both tables, so only
     * other ints end in an empty list.
     */
    static final int SRT = 17;//srt字幕

    /**
     * Retention is SOURCE and the body is empty, so the marker lists no allowed values and any int
     * still compiles where it is applied.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface HTTPDNS_REQUES_TYPE {
    }

    static PolyvNetUrlVO getRequestUrl(@HTTPDNS_REQUES_TYPE int type, String value) {
        int sdkStrategy = PolyvSDKClient.getInstance().getSDKStrategy();
        if (sdkStrategy == 2 || sdkStrategy == 3) {
            return getHttpIpAndHttpsRequestUrl(type, value).get(0);
        }

        return getDefaultRequestUrl(type, value).get(0);
    }

    /**
     * Returns the whole list in the order entries were added, so element 0 matches getRequestUrl
     * for the same type, value and strategy. An unknown type gives an empty list rather than an
     * exception.
     */
    static ArrayList<PolyvNetUrlVO> getRequestUrls(@HTTPDNS_REQUES_TYPE int type, String value) {
        int sdkStrategy = PolyvSDKClient.getInstance().getSDKStrategy();
        if (sdkStrategy == 2 || sdkStrategy == 3) {
            return getHttpIpAndHttpsRequestUrl(type, value);
        }

        return getDefaultRequestUrl(type, value);
    }

    /**
     * Builds the table for strategies other than 2 and 3. Depending on the case, value is placed
     * through %s, appended after a fixed path, taken as the whole URL, or ignored. String.format
     * renders a null value as the text null.
     */
    private static ArrayList<PolyvNetUrlVO> getDefaultRequestUrl(@HTTPDNS_REQUES_TYPE int type, String value) {
        ArrayList<PolyvNetUrlVO> list = new ArrayList<>();
        switch (type) {
            case VIDEOJSON:
                list.add(new PolyvNetUrlVO(0, String.format("https://player.polyv.net/videojson/%s.json", value)));
                list.add(new PolyvNetUrlVO(1, String.format("https://v3.polyv.net/secure/%s.json", value)));
                break;
            case VIDEO_SECURE:
                list.add(new PolyvNetUrlVO(0, String.format("https://player.polyv.net/secure/%s.json", value)));
                list.add(new PolyvNetUrlVO(1, String.format("https://v3.polyv.net/secure/%s.json", value)));
                break;
            // ZIP_DOWNLOAD, M3U8_DOWNLOAD and SRT repeat the caller's string unchanged, tagged 0
            // then 1, so value must already be a full URL.
            case ZIP_DOWNLOAD:
                list.add(new PolyvNetUrlVO(0, value));
                list.add(new PolyvNetUrlVO(1, value));
                break;
            case M3U8_DOWNLOAD: //需确保不会domain替换功能模块冲突
                list.add(new PolyvNetUrlVO(0, value));
                list.add(new PolyvNetUrlVO(1, value));
                break;
            // Value is ignored here, as it is for QUESTION_POST_STATISTICS, both ELOG types and
            // CHILD_TOKEN. The second URL comes from a shared constant.
            case TOKEN:
                list.add(new PolyvNetUrlVO(0, "https://hls.videocc.net/service/v1/token"));
                list.add(new PolyvNetUrlVO(1, PolyvHttpUrlConstant.HTTPS_URL_HLS2_TOKEN));
                break;
            case SRT:
                list.add(new PolyvNetUrlVO(0, value));
                list.add(new PolyvNetUrlVO(1, value));
                break;
            case QUESTION:
                list.add(new PolyvNetUrlVO(0, String.format("https://v.polyv.net/uc/exam/get?vid=%s", value)));
                break;
            case QUESTION_POST_STATISTICS:
                list.add(new PolyvNetUrlVO(0, "https://v.polyv.net/uc/examlog/save"));
                break;
            case QOS:
                list.add(new PolyvNetUrlVO(0, String.format("https://prtas.videocc.net/qos%s", value)));
                break;
            case VIEW_LOG:
                list.add(new PolyvNetUrlVO(0, String.format("https://prtas.videocc.net/v2/view%s", value)));
                break;
            case LIVE_VIEW_LOG:
                list.add(new PolyvNetUrlVO(0, String.format("https://rtas.videocc.net/v2/view%s", value)));
                break;
            // The two ELOG types are the only single-entry cases tagged 1 rather than 0.
            case VOD_ELOG:
                list.add(new PolyvNetUrlVO(1, "https://elog.polyv.net/v4/vod/save-elog"));
                break;
            case LIVE_ELOG:
                list.add(new PolyvNetUrlVO(1, "https://elog.polyv.net/v4/live/save-elog"));
                break;

            case CHILD_TOKEN:
                list.add(new PolyvNetUrlVO(0, "https://hls.videocc.net/service/v2/token/create-child"));
                break;
            case PPT_ZIP:
                list.add(new PolyvNetUrlVO(0, String.format("https://api.polyv.net/v2/video/ppt/zip/exist%s", value)));
                break;
            // Three copies of the same URL are added, the first two tagged 0 and the last tagged
            // 1, so getRequestUrls returns size 3 here.
            case PPT_ZIP_DOWNLOAD:
                list.add(new PolyvNetUrlVO(0, value));
                list.add(new PolyvNetUrlVO(0, value));
                list.add(new PolyvNetUrlVO(1, value));
                break;
            case PPT_JS:
                list.add(new PolyvNetUrlVO(0, String.format("https://player.polyv.net/pptjson/%s.js", value)));
                break;
        }
        return list;
    }

    /**
     * Used for strategies 2 and 3. It matches the default table except that VIDEOJSON's first URL
     * uses the secure path instead of the videojson path. Every pass-through download entry is
     * also tagged 0.
     */
    private static ArrayList<PolyvNetUrlVO> getHttpIpAndHttpsRequestUrl(@HTTPDNS_REQUES_TYPE int type, String value) {
        ArrayList<PolyvNetUrlVO> list = new ArrayList<>();
        switch (type) {
            case VIDEOJSON:
                list.add(new PolyvNetUrlVO(0, String.format("https://player.polyv.net/secure/%s.json", value)));
                list.add(new PolyvNetUrlVO(1, String.format("https://v3.polyv.net/secure/%s.json", value)));
                break;
            case VIDEO_SECURE:
                list.add(new PolyvNetUrlVO(0, String.format("https://player.polyv.net/secure/%s.json", value)));
                list.add(new PolyvNetUrlVO(1, String.format("https://v3.polyv.net/secure/%s.json", value)));
                break;
            // Both entries are tagged 0, against 0 then 1 in the default table. The same holds for
            // M3U8_DOWNLOAD and SRT.
            case ZIP_DOWNLOAD:
                list.add(new PolyvNetUrlVO(0, value));
                list.add(new PolyvNetUrlVO(0, value));
                break;
            case M3U8_DOWNLOAD: //需确保不会domain替换功能模块冲突
                list.add(new PolyvNetUrlVO(0, value));
                list.add(new PolyvNetUrlVO(0, value));
                break;
            case TOKEN:
                list.add(new PolyvNetUrlVO(0, "https://hls.videocc.net/service/v1/token"));
                list.add(new PolyvNetUrlVO(1, PolyvHttpUrlConstant.HTTPS_URL_HLS2_TOKEN));
                break;
            case SRT:
                list.add(new PolyvNetUrlVO(0, value));
                list.add(new PolyvNetUrlVO(0, value));
                break;
            case QUESTION:
                list.add(new PolyvNetUrlVO(0, String.format("https://v.polyv.net/uc/exam/get?vid=%s", value)));
                break;
            case QUESTION_POST_STATISTICS:
                list.add(new PolyvNetUrlVO(0, "https://v.polyv.net/uc/examlog/save"));
                break;
            case QOS:
                list.add(new PolyvNetUrlVO(0, String.format("https://prtas.videocc.net/qos%s", value)));
                break;
            case VIEW_LOG:
                list.add(new PolyvNetUrlVO(0, String.format("https://prtas.videocc.net/v2/view%s", value)));
                break;
            case LIVE_VIEW_LOG:
                list.add(new PolyvNetUrlVO(0, String.format("https://rtas.videocc.net/v2/view%s", value)));
                break;
            case VOD_ELOG:
                list.add(new PolyvNetUrlVO(1, "https://elog.polyv.net/v4/vod/save-elog"));
                break;
            case LIVE_ELOG:
                list.add(new PolyvNetUrlVO(1, "https://elog.polyv.net/v4/live/save-elog"));
                break;

            case CHILD_TOKEN:
                list.add(new PolyvNetUrlVO(0, "https://hls.videocc.net/service/v2/token/create-child"));
                break;
            case PPT_ZIP:
                list.add(new PolyvNetUrlVO(0, String.format("https://api.polyv.net/v2/video/ppt/zip/exist%s", value)));
                break;
            // All three entries carry tag 0, against 0, 0, 1 in the default table.
            case PPT_ZIP_DOWNLOAD:
                list.add(new PolyvNetUrlVO(0, value));
                list.add(new PolyvNetUrlVO(0, value));
                list.add(new PolyvNetUrlVO(0, value));
                break;
            case PPT_JS:
                list.add(new PolyvNetUrlVO(0, String.format("https://player.polyv.net/pptjson/%s.js", value)));
                break;
        }
        return list;
    }
}
