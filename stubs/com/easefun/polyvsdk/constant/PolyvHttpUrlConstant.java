// Replacement for the video SDK's fixed addresses.
package com.easefun.polyvsdk.constant;

public class PolyvHttpUrlConstant {
    public static final String HTTPS_URL_HLS2_TOKEN = "https://hls.videocc.net/service/v1/token";
}
