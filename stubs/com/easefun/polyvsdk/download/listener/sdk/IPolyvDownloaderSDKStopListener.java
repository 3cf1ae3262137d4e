// Replacement for the video SDK's own download stop listener.
package com.easefun.polyvsdk.download.listener.sdk;

public interface IPolyvDownloaderSDKStopListener {
    void onStop();
}
