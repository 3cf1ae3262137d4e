/*
 * Collects download callbacks and fans download events out to them: setters store one listener per
 * kind, and subclasses call the protected call methods as a download moves through before-start,
 * start, progress, unzip, waiting, stop, success or failure, plus PPT events. Listeners set by
 * callers are posted to the main thread through one shared Handler. The SDK listeners and the
 * before-start listeners run synchronously on the calling thread, the before-start ones because
 * their boolean answer decides whether the download may begin. The isDownloading flag is set by
 * the start callbacks and cleared by stop, success and failure, and subclasses read it through
 * getDownloading.
 */
package com.easefun.polyvsdk.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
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
import com.easefun.polyvsdk.download.ppt.PolyvPptErrorReason;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsDownload;

import java.util.List;

public abstract class PolyvDownloaderListenerEvent implements IPolyvDownloaderListenerEvent {

    /**
     * Both deprecated setPolyvDownloadProressListener overloads write this one field, so the last
     * call wins; it gets the same progress and failure events as progressListener2, but its
     * success callback carries no bitrate.
     */
    private IPolyvDownloaderProgressListener progressListener = null;
    private IPolyvDownloaderProgressListener2 progressListener2 = null;
    private IPolyvDownloaderBeforeStartListener beforeStartListener = null;
    /**
     * Protected rather than private, so subclasses can read it directly as well as through
     * callBeforeStartListenerExternal.
     */
    protected IPolyvDownloaderBeforeStartListener2 beforeStartListener2 = null;
    private IPolyvDownloaderStartListener startListener = null;
    private IPolyvDownloaderStartListener2 startListener2 = null;
    private IPolyvDownloaderStopListener stopListener = null;
    private IPolyvDownloaderVideoInfoListener videoInfoListener = null;
    private IPolyvDownloaderUnzipListener unzipListener = null;
    private IPolyvDownloaderWaitingListener waitingListener = null;

    //sdk使用的监听器
    private IPolyvDownloaderSDKBeforeStartListener sdkBeforeStartListener = null;
    private IPolyvDownloaderSDKStartListener sdkStartListener = null;
    private IPolyvDownloaderSDKStopListener sdkStopListener = null;
    private IPolyvDownloaderSDKEndListener sdkEndListener = null;
    private IPolyvDownloaderPptListener pptListener = null;

    /**
     * True between a start callback and the next stop, success or failure callback; apart from
     * those, only setDownloading writes it.
     */
    private boolean isDownloading = false;

    /**
     * Bound to the main looper, so each posted callback runs on the UI thread in posting order,
     * whichever thread reports the event.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    @Deprecated
    public void setPolyvDownloadProressListener(PolyvDownloadProgressListener l) {
        progressListener = l;
    }

    @Override
    @Deprecated
    public void setPolyvDownloadProressListener(IPolyvDownloaderProgressListener l) {
        progressListener = l;
    }

    @Override
    public void setPolyvDownloadProressListener2(IPolyvDownloaderProgressListener2 l) {
        progressListener2 = l;
    }

    @Override
    @Deprecated
    public void setPolyvDownloadBeforeStartListener(IPolyvDownloaderBeforeStartListener l) {
        beforeStartListener = l;
    }

    @Override
    public void setPolyvDownloadBeforeStartListener2(IPolyvDownloaderBeforeStartListener2 l) {
        beforeStartListener2 = l;
    }

    @Override
    @Deprecated
    public void setPolyvDownloadStartListener(IPolyvDownloaderStartListener l) {
        startListener = l;
        // Setting the deprecated start listener also logs an error-level message pointing callers
        // to setPolyvDownloadStartListener2, whose callbacks follow the newer queue logic.
        Log.e("PolyvDownloader", "使用setPolyvDownloadStartListener监听回调的队列逻辑存在问题，不应该再使用这个监听回调。"
                + "应该使用新的监听回调setPolyvDownloadStartListener2(IPolyvDownloaderStartListener2 l)，新的监听回调使用新的队列逻辑。");

    }

    @Override
    public void setPolyvDownloadStartListener2(IPolyvDownloaderStartListener2 l) {
        startListener2 = l;
    }

    @Override
    public void setPolyvDownloadStopListener(IPolyvDownloaderStopListener l) {
        stopListener = l;
    }

    @Override
    public void setPolyvDownloadVideoInfoListener(IPolyvDownloaderVideoInfoListener l) {
        videoInfoListener = l;
    }

    @Override
    public void setPolyvDownloadUnzipListener(IPolyvDownloaderUnzipListener l) {
        unzipListener = l;
    }

    @Override
    public void setPolyvDownloadWaitingListener(IPolyvDownloaderWaitingListener l) {
        waitingListener = l;
    }

    @Override
    public void setPolyvDownloadPptListener(IPolyvDownloaderPptListener l) {
        pptListener = l;
    }

    @Override
    public void setPolyvDownloadSDKBeforeStartListener(IPolyvDownloaderSDKBeforeStartListener l) {
        sdkBeforeStartListener = l;
    }

    @Override
    public void setPolyvDownloadSDKStartListener(IPolyvDownloaderSDKStartListener l) {
        sdkStartListener = l;
    }

    @Override
    public void setPolyvDownloadSDKStopListener(IPolyvDownloaderSDKStopListener l) {
        sdkStopListener = l;
    }

    @Override
    public void setPolyvDownloadSDKEndListener(IPolyvDownloaderSDKEndListener l) {
        sdkEndListener = l;
    }

    /**
     * Lets subclasses change the flag without firing any listener.
     */
    protected final void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    protected final boolean getDownloading() {
        return isDownloading;
    }

    /**
     * Scales the download position to the file size: current out of increment is taken as a
     * fraction and applied to total. With total 1000, current 50 and increment 200: 50*100/200 =
     * 25, then 25*1000/100 = 250. Integer division truncates at each step, and increment must not
     * be zero or the division throws.
     */
    protected void callProgressListenerDownload(final long total, final long current, final long increment) {
        final long progress = current * 100 / increment * total / 100;
        // The new listener gets the scaled value as its current position, so both progress
        // listeners see the same number.
        callProgressListenerDownload2(progress, total);

        // This early return only skips the deprecated listener; the new one was already handled
        // above.
        if (progressListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable because clearListener or a setter may null the
                // field between posting and running; every posted callback below repeats this
                // check for the same reason.
                if (progressListener != null) {
                    progressListener.onDownload(progress, total);
                }
            }
        });
    }
    private void callProgressListenerDownload2(final long current, final long total) {
        if (progressListener2 == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener2 != null) {
                    progressListener2.onDownload(current, total);
                }
            }
        });
    }

    /**
     * Clears the downloading flag first, then posts to the new listener with the bitrate, runs the
     * SDK end listener synchronously, and finally posts to the deprecated listener.
     */
    protected void callProgressListenerSuccess(final int bitrate) {
        isDownloading = false;

        callProgressListenerSuccess2(bitrate); //新的下载成功的回调
        callSDKEndListenerSuccess();//sdk下载成功的回调
        if (progressListener == null) { //旧的下载成功回调（弃用但保留原有逻辑，不影响原有功能）
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onDownloadSuccess();
                }
            }
        });
    }
    private void callProgressListenerSuccess2(final int bitrate) {
        if (progressListener2 == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener2 != null) {
                    progressListener2.onDownloadSuccess(bitrate);
                }
            }
        });
    }

    /**
     * The three shorter overloads fill in null server and disabled IP lists and the event name
     * downloadError, all ending in the seven-argument version.
     */
    protected void callProgressListenerFail(final PolyvDownloaderErrorReason errorReason, String vid, String sessionId, int bitrate) {
        callProgressListenerFail(errorReason, vid, sessionId, bitrate, null);
    }

    protected void callProgressListenerFail(final PolyvDownloaderErrorReason errorReason, String vid, String sessionId, int bitrate, List<String> serverIp) {
        callProgressListenerFail(errorReason, vid, sessionId, bitrate, serverIp, null);
    }

    protected void callProgressListenerFail(final PolyvDownloaderErrorReason errorReason, String vid, String sessionId, int bitrate, List<String> serverIp, List<String> disableIp) {
        callProgressListenerFail("downloadError", errorReason, vid, sessionId, bitrate, serverIp, disableIp);
    }

    /**
     * Besides notifying the same three listener kinds as success, writes a statistics entry;
     * errorReason must not be null because its type code becomes the entry's error code.
     */
    protected void callProgressListenerFail(String eventName, final PolyvDownloaderErrorReason errorReason, String vid, String sessionId, int bitrate, List<String> serverIp, List<String> disableIp) {
        isDownloading = false;

        callProgressListenerFail2(errorReason); //新的下载失败回调
        callSDKEndListenerFail(); //sdk下载失败回调
        if (progressListener != null) { //旧的下载失败回调（弃用但保留原有逻辑，不影响原有功能）
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressListener != null) {
                        progressListener.onDownloadFail(errorReason);
                    }
                }
            });
        }

        //下载错误日志
        PolyvStatisticsDownload detail = new PolyvStatisticsDownload(vid, sessionId, bitrate, eventName, String.valueOf(errorReason.getType().getCode()));
        // The server and disabled IP lists reach the log call as given, which may be null when a
        // shorter overload was used.
        PolyvLogFile.launcher(detail, serverIp, disableIp);
    }

    private void callProgressListenerFail2(final PolyvDownloaderErrorReason errorReason) {
        if (progressListener2 == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener2 != null) {
                    progressListener2.onDownloadFail(errorReason);
                }
            }
        });
    }

    /**
     * Both checks always run, the SDK one first, before their answers are combined, so neither
     * listener is skipped when the other refuses. A missing listener counts as permission to
     * start.
     */
    @Deprecated
    protected final boolean callBeforeStartListener() {
        boolean sdkBeforeStart = callSDKBeforeStartListenerInternal(); // sdk 使用
        IPolyvDownloaderBeforeStartListener listener = beforeStartListener;
        boolean beforeStart = listener == null || listener.onBeforeStart();
        return sdkBeforeStart && beforeStart;
    }

    /**
     * Reads the field once into a local so a setter on another thread cannot null it between the
     * check and the call; returns true when no listener is set.
     */
    protected final boolean callBeforeStartListenerExternal() {
        IPolyvDownloaderBeforeStartListener2 listener = beforeStartListener2;
        return listener == null || listener.onBeforeStart();
    }

    /**
     * Same null-means-allow rule; unlike the posted callbacks, this runs on the caller's thread
     * because its answer is needed at once.
     */
    protected final boolean callSDKBeforeStartListenerInternal() {
        IPolyvDownloaderSDKBeforeStartListener listener = sdkBeforeStartListener;
        return listener == null || listener.onBeforeStart();
    }

    /**
     * Marks the download as running and notifies the SDK start listener synchronously before
     * posting to the deprecated start listener.
     */
    @Deprecated
    protected void callStartListener() {
        isDownloading = true;

        callSDKStartListener();
        if (startListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (startListener != null) {
                    startListener.onStart();
                }
            }
        });
    }

    /**
     * Same sequence as callStartListener, but the posted callback goes to startListener2.
     */
    protected void callStartListener2() {
        isDownloading = true;

        callSDKStartListener();
        if (startListener2 == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (startListener2 != null) {
                    startListener2.onStart();
                }
            }
        });
    }

    /**
     * Clears the downloading flag and runs the SDK stop listener on the calling thread before the
     * caller's stop listener is posted.
     */
    protected void callStopListener() {
        isDownloading = false;

        callSDKStopListener();
        if (stopListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
    }

    /**
     * Unlike the start, stop, success and failure methods, the video info, unzip, waiting and PPT
     * callbacks leave isDownloading alone and have no SDK counterpart.
     */
    protected void callVideoInfoListener(final PolyvVideoVO videoVO) {
        if (videoInfoListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoInfoListener != null) {
                    videoInfoListener.onVideoInfo(videoVO);
                }
            }
        });
    }

    /**
     * The unzip progress value is forwarded unchanged; no range is enforced here.
     */
    protected void callUnzipListenerProgress(final int progress) {
        if (unzipListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (unzipListener != null) {
                    unzipListener.onProgress(progress);
                }
            }
        });
    }

    protected void callUnzipListenerDone() {
        if (unzipListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (unzipListener != null) {
                    unzipListener.onDone();
                }
            }
        });
    }

    protected void callWaitingListenerEnterWaiting() {
        if (waitingListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (waitingListener != null) {
                    waitingListener.onEnterWaiting();
                }
            }
        });
    }

    protected final void callPptListenerSuccess() {
        if (pptListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pptListener != null) {
                    pptListener.onSuccess();
                }
            }
        });
    }

    /**
     * The error reason is a plain int, constrained only by the PptErrorReason annotation rather
     * than by a type.
     */
    protected final void callPptListenerFailure(@PolyvPptErrorReason.PptErrorReason final int errorReason) {
        if (pptListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pptListener != null) {
                    pptListener.onFailure(errorReason);
                }
            }
        });
    }

    /**
     * current and total are passed through as counts, not turned into a percentage.
     */
    protected final void callPptListenerProgress(final int current, final int total) {
        if (pptListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pptListener != null) {
                    pptListener.onProgress(current, total);
                }
            }
        });
    }

    /**
     * SDK listeners are invoked directly rather than posted, so they run before any posted caller
     * callback and on whatever thread reports the event.
     */
    private void callSDKStartListener() {
        IPolyvDownloaderSDKStartListener listener = sdkStartListener;
        if (listener != null) {
            listener.onStart();
        }
    }

    private void callSDKStopListener() {
        IPolyvDownloaderSDKStopListener listener = sdkStopListener;
        if (listener != null) {
            listener.onStop();
        }
    }

    /**
     * Protected, so subclasses can signal the SDK end on its own without touching the caller's
     * progress listeners or the downloading flag.
     */
    protected void callSDKEndListenerSuccess() {
        IPolyvDownloaderSDKEndListener listener = sdkEndListener;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    protected void callSDKEndListenerFail() {
        IPolyvDownloaderSDKEndListener listener = sdkEndListener;
        if (listener != null) {
            listener.onFail();
        }
    }

    /**
     * Drops both progress listeners, the SDK end listener and the PPT listener; start, stop,
     * before-start, video info, unzip, waiting and the other SDK listeners stay set. Runnables
     * already posted see the nulls and do nothing.
     */
    protected void clearListener() {
        progressListener = null;
        progressListener2 = null;

        sdkEndListener = null;
        pptListener = null;
    }

}
