// Replacement for the video SDK's own listener asked before a download starts: false stops it.
package com.easefun.polyvsdk.download.listener.sdk;

public interface IPolyvDownloaderSDKBeforeStartListener {
    boolean onBeforeStart();
}
