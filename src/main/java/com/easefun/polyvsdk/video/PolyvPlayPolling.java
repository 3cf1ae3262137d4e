/*
 * Counts playback seconds once per second on a Timer thread and sends view-log requests at a set
 * watched-second frequency. Three start methods cover local VOD, network VOD and live playback.
 * Each one replaces the single pollingTask only while the vid-changed flag is true; otherwise the
 * running task keeps counting. Every tick adds to stay time, and only playing, non-buffering ticks
 * add to watch time and to speed-weighted content time. Reports are signed query strings that go
 * to a single-thread executor. stopPolling cancels the task and zeroes the counters, and destroy
 * forces that and shuts down the executor and the timer.
 */
package com.easefun.polyvsdk.video;

import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.live.PolyvLiveVideoUtil;
import com.easefun.polyvsdk.live.video.PolyvPlaybackParam;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetWorker;
import com.easefun.polyvsdk.po.PolyvViewerInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 播放计时轮询，每秒计数并按上报频率发送播放记录；
 * 只有标签改变时（{@link #setVidChanged(boolean)}）才重新开始轮询和计数
 */
class PolyvPlayPolling {
    /**
     * Gate read by the three start methods and by stopPolling(): while false, a start call is a
     * no-op and the current task and counters carry on untouched.
     */
    private boolean isVidChanged;
    private static final String TAG = "PolyvPlayPolling";
    /**
     * Watched seconds, raised only after the play-id, player-state, vid and video checks of a tick
     * pass; sent as pd and used to pace reports.
     */
    private int watchTimeDuration = 0;
    /**
     * Sum of playback speed over watched seconds, so two seconds at speed 1.5 add 3.0;
     * getVideoContentPlayedTime rounds it.
     */
    private float videoContentPlayedTime = 0;
    /**
     * Seconds since the task started, raised first on every tick before any check, so paused and
     * buffering time is included.
     */
    private int stayTimeDuration = 0;
    /**
     * The one task scheduled on pollingTimer by this object; replaced by the start methods and
     * cancelled by stopPolling.
     */
    private TimerTask pollingTask = null;
    /**
     * Play id of the last VOD report; a report whose pid differs from it gets the extra ute and
     * viewerAvatar parameters, so these go out once per new play id.
     */
    private String frontPollingPid = "";
    /**
     * Runs the HTTP sends one at a time off the timer thread; after destroy shuts it down,
     * sendHttpRequest drops new requests.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * One Timer thread shared by all tasks of this object; once cancelled in destroy,
     * java.util.Timer refuses further schedule calls.
     */
    private final Timer pollingTimer = new Timer();

    void setVidChanged(boolean vidChanged) {
        isVidChanged = vidChanged;
    }

    int getWatchTimeDuration() {
        return watchTimeDuration;
    }

    void clearWatchTimeDuration() {
        watchTimeDuration = 0;
    }

    int getVideoContentPlayedTime() {
        // Math.round rounds half up, e.g. 4.5 speed-weighted seconds becomes 5.
        return Math.round(videoContentPlayedTime);
    }

    void clearVideoVideoContentPlayedTime() {
        videoContentPlayedTime = 0;
    }

    int getStayTimeDuration() {
        return stayTimeDuration;
    }

    void clearStayTimeDuration() {
        stayTimeDuration = 0;
    }

    /**
     * 开启本地播放的轮询
     *
     * @param contextView        播放器
     * @param flow               播放记录的自定义参数1
     * @param playIdListener     当前播放视频的播放id
     * @param enableLocalViewLog 是否上报播放记录
     */
    void startLocalPlayPolling(final PolyvVideoView contextView, final String flow, final PolyvPlayIdListener playIdListener, final boolean enableLocalViewLog) {
        //如果标签没改变，就继续进行计数，不重新开始轮询
        if (!isVidChanged) {
            // Returning here leaves the running task and counters intact, so repeated start calls
            // for the same video keep one continuous count.
            return;
        }

        //停止轮询和计数
        stopPolling();
        //开始轮询
        pollingTask = new TimerTask() {
            // Runs on the Timer thread, first at once and then every second.
            @Override
            public void run() {
                //只要到了第n秒，就无论播放还是暂停，都加1
                stayTimeDuration++;
                //获取当前播放的播放id，如果为空，不进行计数、不发送播放记录
                final String currentPlayId = playIdListener.getPlayId();
                if (TextUtils.isEmpty(currentPlayId)) {
                    // Without a play id only stayTimeDuration advances on this tick.
                    return;
                }
                //只要视频是在非播放中和缓冲状态中，就不进行计数、不发送播放记录
                if (contextView.isBufferState() || !contextView.isPlaying()) {
                    // Paused or buffering seconds count toward stay time only.
                    return;
                }
                //当前播放视频的vid和视频对象，如果为空，不进行计数、不发送播放记录
                String currentVid = contextView.getCurrentVideoId();
                if (TextUtils.isEmpty(currentVid)) {
                    return;
                }
                final Video currentVideo = contextView.getVideo();
                if (currentVideo == null) {
                    return;
                }

                // Read on each tick, so a new frequency on the video object applies from the next
                // tick.
                final int reportFreq = currentVideo.getReportFreq();
                //能播放时，才更新播放时间信息
                watchTimeDuration++;
                //更新开播后的播放内容时间(不计算缓冲时间)
                videoContentPlayedTime += contextView.getSpeed();
                //本地播放需要开启播放记录才上报
                if (!enableLocalViewLog) {
                    // With local view logging off, the counters still advance; only the request is
                    // skipped.
                    return;
                }
                //如果是frequency的正整数倍，则上传播放时间信息
                if (watchTimeDuration % reportFreq != 0) {
                    // Reports when watched seconds are a multiple of the frequency, e.g. with
                    // reportFreq 10 at 10, 20 and 30 watched seconds.
                    return;
                }
                //上报播放时间信息
                PolyvViewerInfo viewerInfo = PolyvSDKClient.getInstance().getViewerInfo();
                // Position and duration go through integer division by 1000, truncating, e.g.
                // 65432 becomes 65.
                sendVodViewLog(currentPlayId, currentVid, contextView.getTrafficStatisticByteCount(),
                        watchTimeDuration, stayTimeDuration, contextView.getCurrentPosition() / 1000,
                        contextView.getDuration() / 1000, currentVideo.getCataId(), flow,
                        viewerInfo.getViewerName(), viewerInfo.getViewerExtraInfo1(),
                        viewerInfo.getViewerExtraInfo2(), viewerInfo.getViewerExtraInfo3(),
                        contextView.getCurrentPlayPath(), PolyvSDKClient.getInstance().getViewerInfo().getViewerAvatar(),
                        contextView.getSeekCount(), currentVideo.isKeepPlay());
            }
        };
        // Delay 0 runs the first tick at once, so stayTimeDuration is 1 right after start; ticks
        // then follow every 1000 ms.
        pollingTimer.schedule(pollingTask, 0, 1000);
    }

    /**
     * 开启网络播放的轮询
     */
    void startNetPlayPolling(final PolyvVideoView contextView, final String flow, final PolyvPlayIdListener playIdListener) {
        //如果标签没改变，就继续进行计数，不重新开始轮询
        if (!isVidChanged) {
            return;
        }

        //停止轮询和计数
        stopPolling();
        //开始轮询
        pollingTask = new TimerTask() {
            // Same counting as the local task, but with no enable flag: every multiple of the
            // frequency sends a report.
            @Override
            public void run() {
                //只要到了第n秒，就无论播放还是暂停，都加1
                stayTimeDuration++;
                //获取当前播放的播放id，如果为空，不进行计数、不发送播放记录
                final String currentPlayId = playIdListener.getPlayId();
                if (TextUtils.isEmpty(currentPlayId)) {
                    return;
                }
                //只要视频是在非播放中和缓冲状态中，就不进行计数、不发送播放记录
                if (contextView.isBufferState() || !contextView.isPlaying()) {
                    return;
                }
                //当前播放视频的vid和视频对象，如果为空，不进行计数、不发送播放记录
                String currentVid = contextView.getCurrentVideoId();
                if (TextUtils.isEmpty(currentVid)) {
                    return;
                }
                final Video currentVideo = contextView.getVideo();
                if (currentVideo == null) {
                    return;
                }

                final int reportFreq = currentVideo.getReportFreq();
                //能播放时，才更新播放时间信息
                watchTimeDuration++;
                //更新开播后的播放内容时间(不计算缓冲时间)
                videoContentPlayedTime += contextView.getSpeed();
                //如果是frequency的正整数倍，则上传播放时间信息
                if (watchTimeDuration % reportFreq != 0) {
                    return;
                }
                //上报播放时间信息
                PolyvViewerInfo viewerInfo = PolyvSDKClient.getInstance().getViewerInfo();
                sendVodViewLog(currentPlayId, currentVid, contextView.getTrafficStatisticByteCount(),
                        watchTimeDuration, stayTimeDuration, contextView.getCurrentPosition() / 1000,
                        contextView.getDuration() / 1000, currentVideo.getCataId(), flow,
                        viewerInfo.getViewerName(), viewerInfo.getViewerExtraInfo1(),
                        viewerInfo.getViewerExtraInfo2(), viewerInfo.getViewerExtraInfo3(),
                        contextView.getCurrentPlayPath(), PolyvSDKClient.getInstance().getViewerInfo().getViewerAvatar(),
                        contextView.getSeekCount(), currentVideo.isKeepPlay());
            }
        };
        pollingTimer.schedule(pollingTask, 0, 1000);
    }

    /**
     * 开启直播回放的轮询
     */
    void startPlaybackPolling(final String flag, final PolyvPlaybackParam playbackParam, final PolyvVideoView contextView, final String param1) {
        //如果标签没改变，就继续进行计数，不重新开始轮询
        if (!isVidChanged) {
            return;
        }

        //playbackParam为null，直接返回
        if (playbackParam == null) {
            // A null parameter returns before stopPolling, so any earlier task and its counters
            // keep running.
            return;
        }

        //停止轮询和计数
        stopPolling();
        //只有使用临时地址播放回放时，才使用定时器进行轮询发送
        boolean forceTest = PolyvLiveVideoUtil.isTemporaryUrl(flag);
        // When the flag is not a temporary URL, stopPolling above has already cancelled the old
        // task and zeroed the counters, so nothing is counted or sent.
        if (!forceTest) {
            return;
        }

        //更新播放参数里的pid
        playbackParam.updatePid();
        //开始轮询
        pollingTask = new TimerTask() {
            // No play-id, vid or video checks here; only the player state gates counting, and the
            // frequency comes from playbackParam.
            @Override
            public void run() {
                //只要到了第n秒，就无论播放还是暂停，都加1
                stayTimeDuration++;
                //只要视频是在非播放中和缓冲状态中，就不进行计数、不发送播放记录
                if (contextView.isBufferState() || !contextView.isPlaying()) {
                    return;
                }

                //能播放时，才更新播放时间信息
                watchTimeDuration++;
                //更新开播后的播放内容时间(不计算缓冲时间)
                videoContentPlayedTime += contextView.getSpeed();
                //如果是frequency的正整数倍，则上传播放时间信息
                if (watchTimeDuration % playbackParam.reportFreq != 0) {
                    return;
                }
                //上报播放时间信息
                PolyvViewerInfo viewerInfo = PolyvSDKClient.getInstance().getViewerInfo();
                // Arguments shift by one in sendLiveViewLog: param1 becomes query param1, the
                // viewer name param2, the literal "vod" param3, and extra infos 2 and 3 param4 and
                // param5.
                sendLiveViewLog(playbackParam, watchTimeDuration, stayTimeDuration, param1,
                        viewerInfo.getViewerName(), "vod",
                        viewerInfo.getViewerExtraInfo2(), viewerInfo.getViewerExtraInfo3());
            }
        };
        pollingTimer.schedule(pollingTask, 0, 1000);
    }

    /**
     * Keeps the isVidChanged gate, so this does nothing while the flag is false.
     */
    void stopPolling() {
        stopPolling(false);
    }

    /**
     * isSendDirectly true skips the gate; only destroy passes it.
     */
    private void stopPolling(boolean isSendDirectly) {
        //没改变vid时不重新初始化时间，isSendDirectly为true表示强制执行
        if (!isVidChanged && !isSendDirectly) {
            return;
        }

        // The null check lets this run twice, or before any start, without error.
        if (pollingTask != null) {
            pollingTask.cancel();
            pollingTask = null;
        }

        // Counters are reset even when no task existed.
        watchTimeDuration = 0;
        videoContentPlayedTime = 0;
        stayTimeDuration = 0;
    }


    /**
     * Cancels and resets first, then shuts the executor (already queued sends may still run), then
     * cancels the timer thread.
     */
    void destroy() {
        //销毁视频时，不论如何也要关闭计时任务
        stopPolling(true);
        executorService.shutdown();
        pollingTimer.cancel();
    }


    /**
     * Queried by the VOD tasks on every tick; an empty or null play id stops counting for that
     * tick.
     */
    interface PolyvPlayIdListener {
        String getPlayId();
    }

    /**
     * 发送点播播放记录
     */
    private void sendVodViewLog(final String pid,
                                final String vid,
                                final long flow,
                                final int pd,
                                final int sd,
                                final int cts,
                                final int duration,
                                final long cataId,
                                final String flag,
                                final String param2,
                                final String param3,
                                final String param4,
                                final String param5,
                                final String href,
                                final String viewerAvatar,
                                final int seek_count,
                                final boolean isKeepPlay) {
        // Secret placed in front of the signed fields.
        final String vodSk = "SIGN_SECRET_PLACEHOLDER";
        // MD5 over the secret followed by pid, vid, flow, pd and cts joined with no separator, so
        // these fields and their order form the signed content; sd, duration and the other
        // parameters are not covered.
        String sign = PolyvSDKUtil.MD5(vodSk + pid + vid + flow + pd + cts);
        // Free-text values pass through base64Encoder before being appended; numeric values go in
        // as plain decimal text.
        String vodUrlPath = "?pid=" + pid
                + "&uid=" + PolyvSDKClient.getInstance().getUserId()
                + "&vid=" + vid
                + "&flow=" + flow
                + "&pd=" + pd
                + "&sd=" + sd
                + "&cts=" + cts
                + "&duration=" + duration
                + "&cataid=" + cataId
                + "&uted=" + PolyvVideoUtil.base64Encoder("seek_count:" + seek_count)//记录拖动次数
                + "&href=" + PolyvVideoUtil.base64Encoder(href)//视频地址
                + "&appId=" + PolyvSDKUtil.checkOrGetChildAppIdParam()
                + "&pn=" + PolyvSDKClient.getSdkName()
                + "&pv=" + PolyvSDKClient.getSdkVersion()
                + "&sign=" + sign
                + "&sid=" + PolyvVideoUtil.base64Encoder(PolyvSDKClient.getInstance().getViewerId())
                + "&kp=" + (isKeepPlay ? 1 : 0)
                + "&param1=" + PolyvVideoUtil.base64Encoder(flag)
                + "&param2=" + PolyvVideoUtil.base64Encoder(param2)
                + "&param3=" + PolyvVideoUtil.base64Encoder(param3)
                + "&param4=" + PolyvVideoUtil.base64Encoder(param4)
                + "&param5=" + PolyvVideoUtil.base64Encoder(param5);
        // Only the first report of a new play id carries ute=bop and the avatar; the field update
        // makes later reports with that pid skip them.
        if (!frontPollingPid.equals(pid)) {
            frontPollingPid = pid;
            vodUrlPath += ("&ute=bop" + "&viewerAvatar=" + PolyvVideoUtil.base64Encoder(viewerAvatar));
        }
        // The built query string is appended by the helper to the view-log endpoint.
        PolyvNetUrlVO netUrlVO = PolyvNetHelper.createViewLogRequestUrl(vodUrlPath);
        // VOD sends use the SDK name and version as user agent, while live sends use the qos
        // version string.
        sendHttpRequest(netUrlVO, PolyvSDKClient.getSdkNameVersion());
    }

    /**
     * 发送直播与直播回放播放记录
     */
    private void sendLiveViewLog(final PolyvPlaybackParam pparam, final int pd, final int sd,
                                 final String param2,
                                 final String roomUser,
                                 final String param4,
                                 final String param5,
                                 final String param6) {
        // Takes the pid through getPid() and the other values straight from the playback
        // parameter's fields.
        sendLiveViewLog(pparam.getPid(),
                pparam.uid,
                pparam.channelId,
                pparam.flow,
                pd,
                sd,
                pparam.channelSessionId, param2, roomUser, param4, param5, param6, pparam.polyv_live_android_sdk_name, pparam.polyv_live_android_version, pparam.polyv_live_qos_version);
    }

    private void sendLiveViewLog(final String pid,
                                 final String uid,
                                 final String channelId,
                                 final long flow,
                                 final int pd,
                                 final int sd,
                                 final String channelSessionId,
                                 final String param2,
                                 final String roomUser,
                                 final String param4,
                                 final String param5,
                                 final String param6,
                                 final String polyv_live_android_sdk_name,
                                 final String polyv_live_android_version,
                                 final String polyv_live_qos_version) {
        // Millisecond timestamp, sent as ts but not part of the signature.
        long timestamp = System.currentTimeMillis();
        String userAgent = polyv_live_qos_version;

        final String sk = "SIGN_SECRET_PLACEHOLDER";
        // Live signature covers only pid, channelId, flow and pd, in that order.
        String sign = PolyvSDKUtil.MD5(sk + pid + channelId + flow + pd);
        String liveUrlPath = "?pid=" + pid
                + "&uid=" + uid
                + "&cid=" + channelId
                + "&flow=" + flow
                + "&pd=" + pd
                + "&sd=" + sd
                + "&ts=" + timestamp
                + "&sign=" + sign
                + "&session_id=" + PolyvVideoUtil.base64Encoder(channelSessionId)
                + "&pn=" + polyv_live_android_sdk_name
                + "&pv=" + polyv_live_android_version
                + "&param1=" + PolyvVideoUtil.base64Encoder(param2)
                + "&param2=" + PolyvVideoUtil.base64Encoder(roomUser)
                + "&param3=" + PolyvVideoUtil.base64Encoder(param4)
                + "&param4=" + PolyvVideoUtil.base64Encoder(param5)
                + "&param5=" + PolyvVideoUtil.base64Encoder(param6);

        PolyvNetUrlVO netUrlVO = PolyvNetHelper.createLiveViewLogRequestUrl(liveUrlPath);
        sendHttpRequest(netUrlVO, userAgent);
    }

    /**
     * Returns quietly after destroy; the catch below logs any exception raised while submitting
     * the task.
     */
    private void sendHttpRequest(final PolyvNetUrlVO netUrlVO, final String userAgent) {
        if (executorService.isShutdown()) {
            return;
        }
        try {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Filled by getUrl2String with the attempted and the successful URLs, which
                    // printError logs on failure.
                    ArrayList<String> requestUrlList = new ArrayList<>();
                    ArrayList<String> requestSuccessUrl = new ArrayList<>();
                    //结果类型为1表示请求成功
                    if (PolyvNetWorker.getUrl2String(null, netUrlVO, userAgent, requestUrlList, requestSuccessUrl).getResultType() == 1) {
                        PolyvCommonLog.d(TAG, netUrlVO.toString() + " success");
                    } else {
                        PolyvCommonLog.printError(TAG, requestUrlList, requestSuccessUrl);
                    }
                }
            });
        } catch (Exception e) {
            PolyvCommonLog.exception(e);
        }
    }
}
