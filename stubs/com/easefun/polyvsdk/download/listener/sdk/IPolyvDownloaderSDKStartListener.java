// Replacement for the video SDK's own download start listener.
package com.easefun.polyvsdk.download.listener.sdk;

public interface IPolyvDownloaderSDKStartListener {
    void onStart();
}
