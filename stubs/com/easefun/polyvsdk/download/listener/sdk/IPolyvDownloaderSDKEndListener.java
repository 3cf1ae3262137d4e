// Replacement for the video SDK's own listener of a download's end.
package com.easefun.polyvsdk.download.listener.sdk;

public interface IPolyvDownloaderSDKEndListener {
    void onSuccess();

    void onFail();
}
