// Replacement for the video SDK's listener asked before a download starts: false stops it.
package com.easefun.polyvsdk.download.listener;

public interface IPolyvDownloaderBeforeStartListener2 {
    boolean onBeforeStart();
}
