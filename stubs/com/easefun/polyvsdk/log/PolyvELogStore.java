// Replacement for the video SDK's error log upload: posts a log to the on-demand or live log
// address, one request at a time, and answers on the main thread.
package com.easefun.polyvsdk.log;

import android.net.Uri;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetWorker;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class PolyvELogStore {
    private static final String TAG = "PolyvELogStore";

    public void sendVodLog(String userId, String sdkNameVersion, String logJson) {
        send(PolyvNetHelper.createVodELogRequestUrl(), new Uri.Builder()
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("version", sdkNameVersion)
                .appendQueryParameter("log", logJson));
    }

    public void sendLiveLog(String channelId, String appId, String appSecret, String version, String logJson) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        send(PolyvNetHelper.createLiveELogRequestUrl(), new Uri.Builder()
                .appendQueryParameter("channelId", channelId)
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("timestamp", timestamp)
                .appendQueryParameter("sign", PolyvSDKUtil.MD5(appSecret + appId + timestamp))
                .appendQueryParameter("version", version)
                .appendQueryParameter("log", logJson));
    }

    private void send(PolyvNetUrlVO url, Uri.Builder body) {
        new LogPost().post(new NetUtils.NetBean(url, body.build().getEncodedQuery()));
    }

    private static class LogPost extends PolyvNetUtilsApi {
        void post(NetUtils.NetBean netBean) {
            init(netBean);
            final NetUtils utils = netUtils;
            getData(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<String> reasons = new ArrayList<>();
                    final ArrayList<String> stackTraces = new ArrayList<>();
                    if (utils.post(reasons, stackTraces).getResultType() == 1) {
                        callOnSuccess(new NetUtilOnListener() {
                            @Override
                            public void on() {
                                PolyvCommonLog.d(TAG, "elog sent");
                            }
                        });
                    } else {
                        callOnFail(new NetUtilOnListener() {
                            @Override
                            public void on() {
                                PolyvCommonLog.printError(TAG, reasons, stackTraces);
                            }
                        });
                    }
                }
            });
        }
    }

    public interface NetUtilOnListener {
        void on();
    }

    public static class NetUtils {
        private final NetBean netBean;

        private NetUtils(NetBean netBean) {
            this.netBean = netBean;
        }

        static NetUtils withNeatBean(NetBean netBean) {
            return new NetUtils(netBean);
        }

        PolyvNetRequestResult post(ArrayList<String> reasons, ArrayList<String> stackTraces) {
            return PolyvNetWorker.postUrl2String(null, netBean.url, netBean.body, reasons, stackTraces);
        }

        /** From the main thread the work is done, so the executor ends gently; else it is interrupted. */
        void shutdown(ExecutorService executorService, boolean isMain) {
            if (executorService == null) return;
            if (isMain) {
                executorService.shutdown();
            } else {
                executorService.shutdownNow();
            }
        }

        public static class NetBean {
            private final PolyvNetUrlVO url;
            private final String body;

            public NetBean(PolyvNetUrlVO url, String body) {
                this.url = url;
                this.body = body;
            }
        }
    }
}
