/*
 * Decides before playback whether to play a downloaded local copy or to stream, from the chosen
 * bitrate, a strategy number, the network state and, for strategy 3, storage permission. Strategy
 * 2 never looks at local files. Strategy 1 prefers a local copy and otherwise goes online when a
 * network is open. Strategy 3 reports a missing or failed local copy instead of streaming. The
 * static check returns an instance holding a type code, the bitrate and the file path, and appends
 * diagnostic lines to the caller's list when a local lookup fails. getValidateTypeWithMode can
 * later rewrite that instance in audio mode to point at a local MP3 and map the video errors to
 * audio ones.
 */
package com.easefun.polyvsdk.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放策略的验证结果，包括验证类型、清晰度和本地文件地址
 */
class PolyvPlayStrategyValidateType {

    /**
     * 表示播放的是在线视频
     */
    static final int PLAY_NET_VIDEO = 1;
    /**
     * 表示播放的是本地视频
     */
    static final int PLAY_LOCAL_VIDEO = 2;
    /**
     * 表示本地没有视频
     */
    static final int NOT_LOCAL_VIDEO = 3;
    /**
     * 表示本地视频文件校验失败
     */
    static final int LOCAL_VIDEO_ERROR = 4;
    /**
     * 表示网络状态不允许播放视频
     */
    static final int NETWORK_DENIED = 5;
    /**
     * 表示缺少写入权限
     */
    static final int WRITE_EXTERNAL_STORAGE_DENIED = 6;
    /**
     * 表示缺少离线音频
     */
    static final int NOT_LOCAL_AUDIO = 7;
    /**
     * 表示离线音频错误
     */
    static final int LOCAL_AUDIO_ERROR = 8;

    /**
     * 验证是否可以播放网络视频或本地视频
     *
     * @return PolyvPlayStrategyValidateType对象
     */
    static PolyvPlayStrategyValidateType playStrategyValidate(Context context, String vid, PolyvBitRate bitRateEnum, int strategy, ArrayList<String> strategys) {
        //权限检查，下载目录不在应用专属目录下时需要写入权限
        if (strategy == 3) {
            // Fails only when WRITE_EXTERNAL_STORAGE is not granted and the download dir is set
            // and its path does not contain the app's external Android/data/<package> path; a null
            // download dir skips this error.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    && PolyvSDKClient.getInstance().getDownloadDir() != null
                    && PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath() != null
                    && !PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath().contains(new File(
                    Environment.getExternalStorageDirectory(),
                    "Android/" + "data/" + context.getPackageName()).getAbsolutePath())) {
                return new PolyvPlayStrategyValidateType(WRITE_EXTERNAL_STORAGE_DENIED);
            }
        }
        //自动清晰度时，按清晰度从高到低查找本地视频
        if (bitRateEnum == PolyvBitRate.ziDong) {
            // The loop returns the first bitrate, in this list's order, that has a usable local
            // copy.
            List<PolyvBitRate> descBitRateList = PolyvBitRate.getDescBitRateList();
            if (strategy == 1) {
                for (PolyvBitRate bitRate : descBitRateList) {
                    // loadLocalVideo types: 1 a valid local copy, 2 no copy, 3 a copy that failed
                    // its check.
                    PolyvLoadLocalVideoReturnVO polyvLoadLocalVideoReturnVO = PolyvVideoUtil.loadLocalVideo(vid, bitRate.getNum());
                    //类型1表示本地有视频
                    if (polyvLoadLocalVideoReturnVO.getType() == 1) {
                        return new PolyvPlayStrategyValidateType(PLAY_LOCAL_VIDEO, bitRate, polyvLoadLocalVideoReturnVO.getPath());
                    }
                }
                // Reached only after no bitrate has a type-1 copy; type-3 results are passed over
                // in this loop.
                if (!PolyvSDKUtil.isOpenNetwork(context)) {
                    return new PolyvPlayStrategyValidateType(NETWORK_DENIED);
                }
                return new PolyvPlayStrategyValidateType(PLAY_NET_VIDEO);
            } else if (strategy == 2) {

                // Strategy 2 goes straight to the network check.
                if (!PolyvSDKUtil.isOpenNetwork(context)) {
                    return new PolyvPlayStrategyValidateType(NETWORK_DENIED);
                }
                return new PolyvPlayStrategyValidateType(PLAY_NET_VIDEO);
            } else if (strategy == 3) {
                // The first bitrate whose result is 1 or 3 decides, so a failed check at an
                // earlier bitrate returns LOCAL_VIDEO_ERROR even if a later one has a valid copy.
                for (PolyvBitRate bitRate : descBitRateList) {
                    PolyvLoadLocalVideoReturnVO polyvLoadLocalVideoReturnVO = PolyvVideoUtil.loadLocalVideo(vid, bitRate.getNum());
                    //类型1表示本地有视频，类型3表示本地视频校验失败
                    if (polyvLoadLocalVideoReturnVO.getType() == 1) {
                        return new PolyvPlayStrategyValidateType(PLAY_LOCAL_VIDEO, bitRate, polyvLoadLocalVideoReturnVO.getPath());
                    } else if (polyvLoadLocalVideoReturnVO.getType() == 3) {
                        // Diagnostic lines for the caller: strategy, the m3u8 check result, the
                        // outcome, then the storage paths.
                        strategys.add("strategy is " + strategy);
                        strategys.add("PolyvValidateM3U8VideoReturnType is " + polyvLoadLocalVideoReturnVO.getValidateM3U8VideoVOType());
                        strategys.add("PolyvPlayStrategyValidateType is " + LOCAL_VIDEO_ERROR);
                        localVideoErrorNotes(vid, bitRate.getNum(), strategys);
                        return new PolyvPlayStrategyValidateType(LOCAL_VIDEO_ERROR);
                    }
                }

                strategys.add("strategy is " + strategy);
                strategys.add("PolyvPlayStrategyValidateType is " + NOT_LOCAL_VIDEO);
                // Notes here use the auto bitrate's number, since no single bitrate applies.
                localVideoErrorNotes(vid, bitRateEnum.getNum(), strategys);
                return new PolyvPlayStrategyValidateType(NOT_LOCAL_VIDEO);
            }
        }
        //未知的策略直接播放在线视频
        if (strategy != 1 && strategy != 2 && strategy != 3) {
            return new PolyvPlayStrategyValidateType(PLAY_NET_VIDEO);
        }
        // For a fixed bit rate with strategy 1, a missing or failed copy goes online when there is
        // network.
        if (strategy == 1) {
            // A fixed bitrate with strategy 1 checks only that one bitrate.
            PolyvLoadLocalVideoReturnVO polyvLoadLocalVideoReturnVO = PolyvVideoUtil.loadLocalVideo(vid, bitRateEnum.getNum());

            //类型1表示本地有视频，类型2表示本地没有视频，类型3表示本地视频校验失败
            if (polyvLoadLocalVideoReturnVO.getType() == 1) {
                return new PolyvPlayStrategyValidateType(PLAY_LOCAL_VIDEO, bitRateEnum, polyvLoadLocalVideoReturnVO.getPath());
            } else if (polyvLoadLocalVideoReturnVO.getType() == 2) {
                if (!PolyvSDKUtil.isOpenNetwork(context)) {
                    return new PolyvPlayStrategyValidateType(NETWORK_DENIED);
                }
                return new PolyvPlayStrategyValidateType(PLAY_NET_VIDEO);
            } else if (polyvLoadLocalVideoReturnVO.getType() == 3) {
                if (!PolyvSDKUtil.isOpenNetwork(context)) {
                    return new PolyvPlayStrategyValidateType(NETWORK_DENIED);
                }
                return new PolyvPlayStrategyValidateType(PLAY_NET_VIDEO);
            }
        }
        // Reached for strategy 3, and for strategy 1 only when loadLocalVideo returned a type
        // other than 1, 2 or 3.
        if (strategy == 1 || strategy == 3) {
            PolyvLoadLocalVideoReturnVO polyvLoadLocalVideoReturnVO = PolyvVideoUtil.loadLocalVideo(vid, bitRateEnum.getNum());

            if (polyvLoadLocalVideoReturnVO.getType() == 1) {
                return new PolyvPlayStrategyValidateType(PLAY_LOCAL_VIDEO, bitRateEnum, polyvLoadLocalVideoReturnVO.getPath());
            } else if (polyvLoadLocalVideoReturnVO.getType() == 2) {
                strategys.add("strategy is " + strategy);
                strategys.add("PolyvPlayStrategyValidateType is " + NOT_LOCAL_VIDEO);
                localVideoErrorNotes(vid, bitRateEnum.getNum(), strategys);
                return new PolyvPlayStrategyValidateType(NOT_LOCAL_VIDEO);
            } else if (polyvLoadLocalVideoReturnVO.getType() == 3) {
                strategys.add("strategy is " + strategy);
                strategys.add("PolyvValidateM3U8VideoReturnType is " + polyvLoadLocalVideoReturnVO.getValidateM3U8VideoVOType());
                strategys.add("PolyvPlayStrategyValidateType is " + LOCAL_VIDEO_ERROR);
                localVideoErrorNotes(vid, bitRateEnum.getNum(), strategys);
                return new PolyvPlayStrategyValidateType(LOCAL_VIDEO_ERROR);
            }
        }

        // Final fallback, reached by strategy 2 with a fixed bitrate and by strategies 1 and 3
        // when the local type is none of 1, 2 or 3.
        if (!PolyvSDKUtil.isOpenNetwork(context)) {
            return new PolyvPlayStrategyValidateType(NETWORK_DENIED);
        }
        return new PolyvPlayStrategyValidateType(PLAY_NET_VIDEO);
    }

    /**
     * Any mode other than "audio" returns the stored type unchanged; "audio" may switch this
     * object to a local MP3 and map the video error codes to their audio ones.
     */
    private int playStrategyValidateWithMode(String vid, PolyvBitRate bitRateEnum, int strategy, String mode) {
        //视频播放模式，直接使用之前的结果即可
        if ("video".equals(mode)) {
            return validateType;
        }

        if ("audio".equals(mode)) {
            if (bitRateEnum == PolyvBitRate.ziDong) {
                if (strategy == 1 || strategy == 3) {
                    // With an auto bitrate, takes the entry at keyAt(0), the smallest key, since
                    // SparseArray keeps its keys in ascending order; that key is turned back into
                    // a bitrate.
                    SparseArray<File> fileSparseArray = PolyvVideoUtil.validateMP3Audio(vid);
                    if (fileSparseArray.size() > 0) {
                        validateType = PLAY_LOCAL_VIDEO;
                        path = fileSparseArray.get(fileSparseArray.keyAt(0)).getAbsolutePath();
                        this.bitRateEnum = PolyvBitRate.getBitRate(fileSparseArray.keyAt(0));
                    }
                }
            } else {
                if (strategy == 1 || strategy == 3) {
                    // Null means no valid MP3 at this bitrate, and the stored result stays as it
                    // was.
                    File mp3Audio = PolyvVideoUtil.validateMP3Audio(vid, bitRateEnum.getNum());
                    if (mp3Audio != null) {
                        validateType = PLAY_LOCAL_VIDEO;
                        path = mp3Audio.getAbsolutePath();
                        this.bitRateEnum = bitRateEnum;
                    }
                }
            }

            // Mapping applies only when no MP3 was found, since a found file has already set
            // PLAY_LOCAL_VIDEO; e.g. NOT_LOCAL_VIDEO with no MP3 becomes NOT_LOCAL_AUDIO, while
            // PLAY_NET_VIDEO is kept.
            if (validateType == NOT_LOCAL_VIDEO) {
                validateType = NOT_LOCAL_AUDIO;
            } else if (validateType == LOCAL_VIDEO_ERROR) {
                validateType = LOCAL_AUDIO_ERROR;
            }
            // Fields were changed above, so getPath and getBitRateEnum then give the audio file's
            // values.
            return validateType;
        }

        return validateType;
    }

    /**
     * Annotation kept only in source, with no elements.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PlayStrategyValidateType {

    }

    /**
     * 验证的结果:
     * {@link #PLAY_LOCAL_VIDEO}
     * {@link #PLAY_NET_VIDEO}
     * {@link #LOCAL_VIDEO_ERROR}
     * {@link #NETWORK_DENIED}
     * {@link #NOT_LOCAL_VIDEO}
     */
    private int validateType;

    /**
     * 枚举的清晰度，可能是自动，可能主动改变
     */
    private PolyvBitRate bitRateEnum;

    /**
     * 本地文件地址
     */
    private String path;

    /**
     * Results without a local file carry a null bitrate and an empty path.
     */
    private PolyvPlayStrategyValidateType(int validateType) {
        this(validateType, null, "");
    }

    private PolyvPlayStrategyValidateType(int validateType, PolyvBitRate bitRateEnum, String path) {
        this.validateType = validateType;
        this.bitRateEnum = bitRateEnum;
        this.path = path;
    }

    int getValidateType() {
        return validateType;
    }

    /**
     * In audio mode this call can change this object's type, path and bitrate.
     */
    int getValidateTypeWithMode(String vid, PolyvBitRate bitRateEnum, int strategy, String mode) {
        return playStrategyValidateWithMode(vid, bitRateEnum, strategy, mode);
    }

    PolyvBitRate getBitRateEnum() {
        return bitRateEnum;
    }

    String getPath() {
        return path;
    }

    /**
     * Adds the download dir's path, or a note when it is null, then each sub-directory path when
     * that list is non-null.
     */
    private static void localVideoErrorNotes(String vid, int bitrate, ArrayList<String> strategys) {
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            strategys.add("download dir is null");
        } else {
            strategys.add(downloadDir.getAbsolutePath());
        }
        ArrayList<File> subDirList = PolyvSDKClient.getInstance().getSubDirList();
        if (subDirList != null) {
            for (File file : subDirList) {
                strategys.add(file.getAbsolutePath());
            }
        }
    }
}
