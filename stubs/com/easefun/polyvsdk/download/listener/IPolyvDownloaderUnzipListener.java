// Replacement for the video SDK's listener of a download's unzip step.
package com.easefun.polyvsdk.download.listener;

public interface IPolyvDownloaderUnzipListener {
    void onProgress(int progress);

    void onDone();
}
