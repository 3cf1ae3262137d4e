// Replacement for the video SDK's download token provider: the play token of a video at a bit rate, or null.
package com.easefun.polyvsdk.download.listener;

public interface IPLVDownloaderTokenRequestListener {
    String onRequestToken(String videoId, int bitRate);
}
