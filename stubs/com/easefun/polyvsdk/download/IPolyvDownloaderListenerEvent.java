// Replacement for the video SDK's download listener setters.
package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderBeforeStartListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderBeforeStartListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStopListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderUnzipListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderVideoInfoListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderWaitingListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKBeforeStartListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKEndListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKStartListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKStopListener;
import com.easefun.polyvsdk.download.ppt.IPolyvDownloaderPptListener;

public interface IPolyvDownloaderListenerEvent {
    @Deprecated
    void setPolyvDownloadProressListener(PolyvDownloadProgressListener l);

    @Deprecated
    void setPolyvDownloadProressListener(IPolyvDownloaderProgressListener l);

    void setPolyvDownloadProressListener2(IPolyvDownloaderProgressListener2 l);

    @Deprecated
    void setPolyvDownloadBeforeStartListener(IPolyvDownloaderBeforeStartListener l);

    void setPolyvDownloadBeforeStartListener2(IPolyvDownloaderBeforeStartListener2 l);

    @Deprecated
    void setPolyvDownloadStartListener(IPolyvDownloaderStartListener l);

    void setPolyvDownloadStartListener2(IPolyvDownloaderStartListener2 l);

    void setPolyvDownloadStopListener(IPolyvDownloaderStopListener l);

    void setPolyvDownloadVideoInfoListener(IPolyvDownloaderVideoInfoListener l);

    void setPolyvDownloadUnzipListener(IPolyvDownloaderUnzipListener l);

    void setPolyvDownloadWaitingListener(IPolyvDownloaderWaitingListener l);

    void setPolyvDownloadPptListener(IPolyvDownloaderPptListener l);

    void setPolyvDownloadSDKBeforeStartListener(IPolyvDownloaderSDKBeforeStartListener l);

    void setPolyvDownloadSDKStartListener(IPolyvDownloaderSDKStartListener l);

    void setPolyvDownloadSDKStopListener(IPolyvDownloaderSDKStopListener l);

    void setPolyvDownloadSDKEndListener(IPolyvDownloaderSDKEndListener l);
}
