// Replacement for the video SDK's listener of a download's slides.
package com.easefun.polyvsdk.download.ppt;

public interface IPolyvDownloaderPptListener {
    void onSuccess();

    void onFailure(@PolyvPptErrorReason.PptErrorReason int errorReason);

    void onProgress(int current, int total);
}
