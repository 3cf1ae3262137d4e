/*
 * Builds one diagnostic log record and sends it to the log service, writing a copy to disk on the
 * way. The constructors copy the caller's exception and information lists, then run optionally
 * executes logcat or ping and stores that command's output as the system log. It fills the
 * log-file field of staticsBase and writes the record as JSON into a dated folder under the app's
 * external files dir, then under the SDK download dir. Folders other than today's and yesterday's
 * are pruned in each place. Most failures append a message to a list and send the record without a
 * file; the success path sends it through sendLog at the end.
 */
package com.easefun.polyvsdk.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;
import com.easefun.polyvsdk.live.log.PolyvLiveStatisticsBase;
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil;
import com.easefun.polyvsdk.video.PolyvPlayerOptionParamVO;
import com.easefun.polyvsdk.vo.log.PolyvLogBase;
import com.easefun.polyvsdk.vo.log.PolyvLogFileField;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 创建日志文件
 */
@SuppressWarnings({"TryFinallyCanBeTryWithResources", "ConstantConditions"})
class PolyvBuildLogFileRunnable implements Runnable {

    private static final String TAG = "PolyvLogFile";

    /**
     * ping
     */
    private static final int CMD_TYPE_PING = 3;
    /**
     * 只需要错误日志，不需要使用logcat
     */
    static final int CMD_TYPE_NONE = 1;

    /**
     * 需要最近日志，使用logcat
     */
    static final int CMD_TYPE_LOGCAT = 2;

    // Declared as the base type so that vod and live statistics share one field; run fills its
    // log-file field and serializes the whole object.
    private final PolyvLogBase staticsBase;

    private final Context context;

    // Chooses between the live and vod send calls in sendLog.
    private final Boolean isLive;

    // Stays null for the live constructor, so a live record stores a null player parameter list.
    private List<PolyvPlayerOptionParamVO> playerParam;

    private final @CommandLineType int cmdType;

    // Set only by the ping constructor; run parses it as a URI to get the host to ping.
    private String path;

    // Empty unless the live constructor sets it; only sendLiveLog reads it, together with
    // appSecret.
    private String appId = "";

    private String appSecret = "";

    private PolyvELogStore eLogStore = new PolyvELogStore();

    // The class's own copy; run and the append helpers add to it without touching the caller's
    // list.
    private final List<String> exceptionList = new ArrayList<>();

    private final List<String> infomationList = new ArrayList<>();

    private String channelId = "";

    private String version = "";

    /**
     * 创建vod场景的日志文件
     *
     * @param cmdType           命令行类型，{@link #CMD_TYPE_NONE}，{@link #CMD_TYPE_LOGCAT}
     * @param staticsBase       ELog统计基本节点内容
     * @param exceptionList     异常日志
     * @param infomationList    信息日志
     * @param playerOptionParam 播放器优化参数
     * @param context           上下文
     */
    PolyvBuildLogFileRunnable(@CommandLineType int cmdType, PolyvStatisticsBase staticsBase,
                              List<String> exceptionList, List<String> infomationList,
                              List<PolyvPlayerOptionParamVO> playerOptionParam, Context context) {
        isLive = false;
        this.cmdType = cmdType;
        this.staticsBase = staticsBase;
        init(exceptionList, infomationList);
        playerParam = playerOptionParam;
        this.context = context;
    }

    /**
     * 创建live场景的日志文件
     *
     * @param cmdType       命令行类型，{@link #CMD_TYPE_NONE}，{@link #CMD_TYPE_LOGCAT}
     * @param appId         账号设置id
     * @param appSecret     秘钥
     * @param staticsBase   ELog统计基本节点内容
     * @param exceptionList 异常日志
     * @param infomationList    信息日志
     * @param context       上下文
     */
    PolyvBuildLogFileRunnable(@CommandLineType int cmdType, String appId, String appSecret, PolyvLiveStatisticsBase staticsBase,
                              List<String> exceptionList, List<String> infomationList, Context context) {
        isLive = true;
        this.cmdType = cmdType;
        this.appId = appId;
        this.appSecret = appSecret;
        this.staticsBase = staticsBase;
        init(exceptionList, infomationList);
        this.context = context;
        // Copied from the live statistics so that sendLog can pass the channel and version without
        // the subtype.
        this.channelId = staticsBase.getChannelId2();
        this.version = staticsBase.getVersion2();
    }

    /**
     * 创建ping的日志文件
     *
     * @param url               要ping的url
     * @param staticsBase       ELog统计基本节点内容
     * @param exceptionList     异常日志
     * @param infomationList    信息日志
     * @param playerOptionParam 播放器优化参数
     * @param context           上下文
     */
    PolyvBuildLogFileRunnable(String url, PolyvStatisticsBase staticsBase,
                              List<String> exceptionList, List<String> infomationList,
                              List<PolyvPlayerOptionParamVO> playerOptionParam, Context context) {
        isLive = false;
        this.cmdType = CMD_TYPE_PING;
        this.path = url;
        this.staticsBase = staticsBase;
        init(exceptionList, infomationList);
        playerParam = playerOptionParam;
        this.context = context;
    }

    // Null caller lists are skipped, and the native invoke messages are always appended after the
    // caller's information entries.
    private void init(List<String> exceptionList, List<String> infomationList) {
        if (exceptionList != null) this.exceptionList.addAll(exceptionList);
        if (infomationList != null) this.infomationList.addAll(infomationList);
        this.infomationList.addAll(IjkVideoView.getNativeInvokeMessages());
    }

    @Override
    public void run() {
        // The command stays empty for CMD_TYPE_NONE, for unknown types and when the ping URL does
        // not parse, and then no process is started.
        String cmd = "";
        switch (cmdType) {
            case CMD_TYPE_NONE:

                break;
            case CMD_TYPE_LOGCAT:
                // -d dumps the buffer and exits instead of following it, and -t 100 keeps the last
                // 100 lines; the filter keeps IJKMEDIA at info level and every other tag at error
                // level.
                cmd = "logcat -d -v time -t 100 IJKMEDIA:I *:E";
                break;
            case CMD_TYPE_PING:
                try {
                    URI uri = new URI(path);
                    // -c 2 sends two echo requests, so the command ends on its own and waitFor
                    // below returns.
                    cmd = "ping -c 2 " + uri.getHost();
                } catch (URISyntaxException e) {
                    exceptionList.add(PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
                break;
            default:
                break;
        }
        Process process = null;
        if (!TextUtils.isEmpty(cmd)) {
            try {
                process = Runtime.getRuntime().exec(cmd);
            } catch (Exception e) {
                exceptionList.add(PolyvSDKUtil.getExceptionFullMessage(e, -1));
            }
        }

        PolyvLogFileField fileField = staticsBase.getLogFile();
        if (process != null) {
            // Stderr is read to its end first; only if it is empty is stdout used, so ping's
            // normal output is stored when the command wrote nothing to stderr.
            String errorLog = getProcessMessage(process.getErrorStream());
            fileField.setSystemLog(TextUtils.isEmpty(errorLog) ? getProcessMessage(process.getInputStream()) : errorLog);
        }

        // Stays -1 when no process ran or waitFor failed, and that value appears in the final log
        // line.
        int exitValue = -1;
        if (process != null) {
            try {
                process.waitFor();
                exitValue = process.exitValue();
                infomationList.add("cmd exit value is "+exitValue);
            } catch (Exception e) {
                exceptionList.add(PolyvSDKUtil.getExceptionFullMessage(e, -1));
            }
            // Closes the stream left unread when the error output was used.
            process.destroy();
        }

        //保存参数以及日志信息
        fileField.setPlayerParam(playerParam);
        fileField.setInfomation(infomationList);
        fileField.setException(exceptionList);

        //文件名
        Calendar instance = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; numbers are not zero-padded, so month index
        // 0 and day 5 give "<year>-1-5".
        instance.setTimeInMillis(System.currentTimeMillis());
        String today = instance.get(Calendar.YEAR)+"-"+(instance
                .get(Calendar.MONTH)+1)+"-"+instance.get(Calendar.DAY_OF_MONTH);
        // Subtracting a day rolls over months and years, so on the first of January the result is
        // the last day of December of the year before.
        instance.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = instance.get(Calendar.YEAR)+"-"+(instance
                .get(Calendar.MONTH)+1)+"-"+instance.get(Calendar.DAY_OF_MONTH);
        // The file name comes from a separate clock read, so it can fall on the next millisecond
        // after the date above.
        String name = "polyv_log_" + System.currentTimeMillis() + ".txt";

        //创建文件
        if (context != null) {
            File externalDir = context.getExternalFilesDir(null);
            if (externalDir != null && externalDir.exists()) {
                File root = new File(externalDir, "polyvlog");
                // A failure here sends the record and returns, so the download dir copy is not
                // attempted either.
                if (!PolyvDownloadDirUtil.mkdirs(root)) {
                    Log.e(TAG, "external root log dir not exists");
                    appendInfomationAndSendElog(staticsBase, infomationList, "external root log dir not exists");
                    return;
                }
                if (root.exists()) {
                    //能进入代表文件夹创建成功了
                    String[] list = root.list();
                    // Every entry except the today and yesterday folders is deleted, files
                    // included, because deleteDir also removes non-directories.
                    if (list != null) {
                        for (String childRoot : list) {
                            if (today.equals(childRoot) || yesterday.equals(childRoot)) {
                                continue;
                            }
                            deleteDir(new File(root, childRoot));
                        }
                    }
                    File parentFile = new File(root, today);
                    if (!PolyvDownloadDirUtil.mkdirs(parentFile)) {
                        Log.e(TAG, "external today dir not exists");
                        appendInfomationAndSendElog(staticsBase, infomationList, "external today dir not exists");
                        return;
                    }
                    File file = new File(parentFile, name);
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (Exception e) {
                            String msg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                            Log.e(TAG, msg);
                            appendExceptionAndSendElog(staticsBase, exceptionList, msg);
                            return;
                        }
                    }

                    FileOutputStream fileOutputStream = null;
                    try {
                        //写入文件
                        fileOutputStream = new FileOutputStream(file);
                        // After this write succeeds nothing is sent yet; control falls through to
                        // the download dir branch, which writes a second copy and sends.
                        fileOutputStream.write(PolyvSDKUtil.toJson(staticsBase).getBytes());
                        Log.i(TAG, "logcat exit value "+exitValue +",外部存储目录错误日志保存在"+file.getAbsolutePath()+"请查看");
                    } catch (Exception e) {
                        String msg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                        Log.e(TAG, msg);
                        appendExceptionAndSendElog(staticsBase, exceptionList, msg);
                        // A failed external write sends the record with the error added and skips
                        // the download dir copy.
                        return;
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                            }
                        }
                    }
                }
            }
        }

        // Each early return from here on is preceded by one send, so the record still reaches the
        // service when no file can be written.
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            Log.e(TAG, "download is null");
            appendInfomationAndSendElog(staticsBase, infomationList, "download is null");
            return;
        }
        if (!PolyvDownloadDirUtil.mkdirs(downloadDir)) {
            Log.e(TAG, "download is not exists");
            appendInfomationAndSendElog(staticsBase, infomationList, "download is not exists");
            return;
        }

        File root = new File(downloadDir.getAbsolutePath(), "polyvlog");
        if (!PolyvDownloadDirUtil.mkdirs(root)) {
            Log.e(TAG, "polyvlog is not exists");
            appendInfomationAndSendElog(staticsBase, infomationList, "polyvlog is not exists");
            return;
        }
        File parentFile = new File(root, today);
        if (!PolyvDownloadDirUtil.mkdirs(parentFile)) {
            Log.e(TAG, "today is not exists");
            appendInfomationAndSendElog(staticsBase, infomationList, "today is not exists");
            return;
        }
        File file = new File(parentFile, name);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                String msg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                Log.e(TAG, msg);
                appendExceptionAndSendElog(staticsBase, exceptionList, msg);
                return;
            }
        }
        //只保留今天和昨天的日志
        String[] list = root.list();
        if (list != null) {
            for (String childRoot : list) {
                if (today.equals(childRoot) || yesterday.equals(childRoot)) {
                    continue;
                }
                deleteDir(new File(root, childRoot));
            }
        }

        // Serialized once after all fields are set, so the bytes on disk and the bytes sent are
        // the same string.
        String logJson = PolyvSDKUtil.toJson(staticsBase);
        //写入文件
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(logJson.getBytes());
        } catch (Exception e) {
            String msg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            Log.e(TAG, msg);
            appendExceptionAndSendElog(staticsBase, exceptionList, msg);
            return;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    String msg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                    Log.e(TAG, msg);
                }
            }
        }

        sendLog(logJson);
        Log.i(TAG, "logcat exit value "+exitValue +",错误日志保存在"+file.getAbsolutePath()+"请查看");
    }

    // Copies the stream through a 4 KB buffer until end of stream; flip makes the read bytes
    // available to write, and clear readies the buffer for the next read. The bytes are decoded
    // with the platform default charset. On an exception the exception's full message is returned
    // instead, so the caller stores that as the system log. Every channel and the given stream are
    // closed either way.
    private String getProcessMessage(InputStream inputStream) {
        String errorLog;
        ReadableByteChannel source = null;
        ByteArrayOutputStream arrayOutputStream = null;
        WritableByteChannel target = null;
        try {
            source = Channels.newChannel(inputStream);
            arrayOutputStream = new ByteArrayOutputStream();
            target = Channels.newChannel(arrayOutputStream);
            final ByteBuffer buffer = ByteBuffer.allocate(1024 * 4);
            while (source.read(buffer) != -1) {
                buffer.flip();
                target.write(buffer);
                buffer.clear();
            }
            errorLog = arrayOutputStream.toString();
        } catch (Exception e) {
            errorLog = PolyvSDKUtil.getExceptionFullMessage(e, -1);
        } finally {
            if (target != null) {
                try {
                    target.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if (arrayOutputStream != null) {
                try {
                    arrayOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
        }
        return errorLog;
    }

    // Depth-first: children are deleted before their directory, and the first child that fails
    // stops the walk and returns false, leaving the remaining children. A path that no longer
    // exists counts as success, and the callers in run ignore the result.
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            //递归删除目录中的子目录下
            if (children != null) {
                for (String s : children) {
                    boolean success = deleteDir(new File(dir, s));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        // 目录此时为空，可以删除
        if (dir.exists()) {
            return dir.delete();
        } else {
            return true;
        }

    }

    // Adds the message, puts the list back on the log field, and sends the serialized record
    // without writing a file.
    private void appendInfomationAndSendElog(PolyvLogBase staticsBase, List<String> infomationList, String msg) {
        infomationList.add(msg);
        staticsBase.getLogFile().setInfomation(infomationList);
        sendLog(PolyvSDKUtil.toJson(staticsBase));
    }

    // Works like appendInfomationAndSendElog, but the message goes to the exception list.
    private void appendExceptionAndSendElog(PolyvLogBase staticsBase, List<String> exceptionList, String msg) {
        exceptionList.add(msg);
        staticsBase.getLogFile().setException(exceptionList);
        sendLog(PolyvSDKUtil.toJson(staticsBase));
    }

    // Live records are sent with the channel, app id, secret and version from the live
    // constructor; vod records use the SDK client's user id and SDK name-version.
    private void sendLog(String logJson) {
        if (isLive) {
            eLogStore.sendLiveLog(channelId, appId, appSecret, version, logJson);
        } else {
            eLogStore.sendVodLog(PolyvSDKClient.getInstance().getUserId(), PolyvSDKClient.getSdkNameVersion(), logJson);
        }
    }

    // No allowed values are listed on this annotation, so it only marks the cmdType parameters and
    // field.
    @Retention(RetentionPolicy.RUNTIME)
    private @interface CommandLineType {}

}
