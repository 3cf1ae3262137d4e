// Replacement for the video SDK's older listener asked before a download starts: false stops it.
package com.easefun.polyvsdk.download.listener;

public interface IPolyvDownloaderBeforeStartListener {
    boolean onBeforeStart();
}
