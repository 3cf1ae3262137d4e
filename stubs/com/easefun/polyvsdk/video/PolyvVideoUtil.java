// Replacement for the video SDK's video helpers: Base64 for report fields, the downloaded copies
// of a video and the play token request.
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONObject;
import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetWorker;
import com.easefun.polyvsdk.vo.PolyvTokenVO;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PolyvVideoUtil {
    /** Checks of a downloaded playlist. */
    public static final int M3U8_VALID = 1;
    public static final int M3U8_EMPTY = 2;
    public static final int M3U8_SEGMENT_MISSING = 3;

    public static String base64Encoder(String text) {
        return Base64.encodeToString((text == null ? "" : text).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /** The downloaded copy of the video at that bit rate: a playlist with its segments, or an mp4. */
    public static PolyvLoadLocalVideoReturnVO loadLocalVideo(String vid, int bitrate) {
        File m3u8 = localFile(vid, bitrate, ".m3u8");
        if (m3u8 != null && m3u8.exists()) {
            int check = validateM3U8(m3u8);
            return new PolyvLoadLocalVideoReturnVO(check == M3U8_VALID ? 1 : 3, m3u8.getAbsolutePath(), check);
        }
        File mp4 = localFile(vid, bitrate, ".mp4");
        if (mp4 != null && mp4.exists()) {
            return new PolyvLoadLocalVideoReturnVO(mp4.length() > 0 ? 1 : 3, mp4.getAbsolutePath(), 0);
        }
        return new PolyvLoadLocalVideoReturnVO(2, "", 0);
    }

    /** The downloaded audio of the video, by bit rate. */
    public static SparseArray<File> validateMP3Audio(String vid) {
        SparseArray<File> files = new SparseArray<>();
        for (PolyvBitRate bitRate : PolyvBitRate.getDescBitRateList()) {
            File mp3 = validateMP3Audio(vid, bitRate.getNum());
            if (mp3 != null) files.put(bitRate.getNum(), mp3);
        }
        return files;
    }

    public static File validateMP3Audio(String vid, int bitrate) {
        File mp3 = localFile(vid, bitrate, ".mp3");
        return mp3 != null && mp3.length() > 0 ? mp3 : null;
    }

    /** Asks the token address for a play token; resultType is 1 only for a success answer. */
    public static TokenRequestResult requestToken(Context context, String videoId, String viewerId, String viewerName,
                                                  String extraParams, long timestamp, ArrayList<String> reasons,
                                                  ArrayList<String> stackTraces) {
        String userId = PolyvSDKClient.getInstance().getUserId();
        String body = new Uri.Builder()
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("videoId", videoId)
                .appendQueryParameter("ts", String.valueOf(timestamp))
                .appendQueryParameter("viewerId", viewerId)
                .appendQueryParameter("viewerName", viewerName)
                .appendQueryParameter("extraParams", extraParams)
                .appendQueryParameter("sign", PolyvSDKUtil.MD5(userId + videoId + timestamp))
                .build().getEncodedQuery();
        PolyvNetRequestResult result = PolyvNetWorker.postUrl2String(context, PolyvNetHelper.createTokenRequestUrl(), body, reasons, stackTraces);
        if (result.getResultType() != 1) {
            return new TokenRequestResult(result.getResultType(), new PolyvTokenVO("request failed", null));
        }
        try {
            JSONObject answer = JSONObject.parseObject(result.getBody());
            JSONObject data = answer.getJSONObject("data");
            String token = data == null ? null : data.getString("token");
            PolyvTokenVO tokenVO = new PolyvTokenVO(answer.getString("message"), token);
            boolean success = answer.getIntValue("code") == 200 && token != null && !token.isEmpty();
            return new TokenRequestResult(success ? 1 : 4, tokenVO);
        } catch (Exception e) {
            reasons.add("bad token answer: " + result.getBody());
            stackTraces.add(PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return new TokenRequestResult(5, new PolyvTokenVO("bad answer", null));
        }
    }

    private static File localFile(String vid, int bitrate, String extension) {
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        if (dir == null) return null;
        int cut = vid.lastIndexOf('_');
        return new File(dir, (cut > 0 ? vid.substring(0, cut) : vid) + "_" + bitrate + extension);
    }

    /** Every segment that the playlist names must stand beside it. */
    private static int validateM3U8(File m3u8) {
        List<String> lines;
        try {
            lines = Files.readAllLines(m3u8.toPath(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return M3U8_EMPTY;
        }
        int segments = 0;
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            segments++;
            if (!new File(m3u8.getParentFile(), line).isFile()) return M3U8_SEGMENT_MISSING;
        }
        return segments == 0 ? M3U8_EMPTY : M3U8_VALID;
    }

    public static class TokenRequestResult {
        private final int resultType;
        private final PolyvTokenVO tokenVO;

        TokenRequestResult(int resultType, PolyvTokenVO tokenVO) {
            this.resultType = resultType;
            this.tokenVO = tokenVO;
        }

        public int getResultType() {
            return resultType;
        }

        public PolyvTokenVO getTokenVO() {
            return tokenVO;
        }
    }
}
