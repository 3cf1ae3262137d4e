// Replacement for the video SDK's listener told when a download waits in the queue.
package com.easefun.polyvsdk.download.listener;

public interface IPolyvDownloaderWaitingListener {
    void onEnterWaiting();
}
