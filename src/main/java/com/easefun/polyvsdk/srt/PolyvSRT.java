/*
 * Drives subtitles for a video view. The subtitle tracks of a video are read from the download
 * directory or from their URLs on a single background thread into a map keyed by title, and the
 * first track becomes the current one. Once a track is loaded, a timer that runs once per second
 * looks up the entries for the current playback position and posts them to the listener on the
 * main thread. A caller loads a video, waits for the prepared callback, then calls start.
 * changeSRT and changeSRTMode switch the track or turn on two-language display. videoVO, srtVO and
 * srtListMap are shared by the main, timer and loader threads.
 */
package com.easefun.polyvsdk.srt;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTPreparedListener;
import com.easefun.polyvsdk.vo.PolyvMatchSRTVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PolyvSRT {

	private static final String TAG = PolyvSRT.class.getSimpleName();
	
	/**
	 * 字幕加载线程池
	 */
	private ExecutorService executorService;

	/**
	 * 组件
	 */
	private PolyvVideoView polyvVideoView;

	/**
	 * 状态变量
	 */
	private boolean isOpenSRT = false;

	/**
	 * 数据变量
	 */
	private PolyvVideoVO videoVO = null;
	private IPolyvOnVideoSRTListener onVideoSRTListener = null;
	private IPolyvOnVideoSRTPreparedListener onVideoSRTPreparedListener = null;
	private PolyvSRTVO srtVO = null;
	/** * 存放两种不同字幕 */ 
	private Map<String, List<PolyvSRTItemVO>> srtDoubleMap = new HashMap<>();

	private boolean openDoubleEnable = false;

	/**
	 * 是否显示字幕
	 */
	private boolean isShowSrt = true;

	/***
	 * srtListMap：字幕集合，用于切换字幕 键:字幕标题,值:字幕条目列表
	 **/
	private Map<String, PolyvSRTItemList> srtListMap = null;

	/** * 定时器变量 */ 
	private Timer timer = null;

	/** * 界面操作handler */ 
	private Handler handler = new Handler(Looper.getMainLooper());

	public PolyvSRT(PolyvVideoView polyvVideoView) {
		this.polyvVideoView = polyvVideoView;
		this.executorService = Executors.newSingleThreadExecutor();
	}

	/******************
	 * srt方法
	 *******************/
	public void start() {
		// Cancelling any earlier timer first keeps one ticking timer at most. No timer is created
		// when there is no video, no subtitle list, or subtitles are disabled for the player.
		stop();
		
		if (videoVO != null && !videoVO.getVideoSRTList().isEmpty()
				&& videoVO.getPlayer().isSubtitlesEnabled()) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// A tick that is closed, paused or not playing posts nothing. A missing track,
					// or one hidden by changeSRT, posts null instead.
					if (!isOpenSRT
							|| !polyvVideoView.isInPlaybackState()
							|| !polyvVideoView.isPlaying())
						return;
					// One read of each field per tick, so a track change or a new load on the main
					// thread can't null them between the check and the use.
					final PolyvSRTVO srtVO = PolyvSRT.this.srtVO;
					final Map<String, PolyvSRTItemList> srtListMap = PolyvSRT.this.srtListMap;
					if (srtVO == null || srtVO.getSRTItemList() == null || !isShowSrt) {
						callOnVideoSRTListener((List<PolyvSRTItemVO>)null);
						return;
					}
					int size = videoVO.getMatchSRTS().size();
					// Two-language mode needs the flag, at least two matched tracks and a loaded
					// map. Each matched title is looked up in the map and stored under its
					// position.
					if (openDoubleEnable && size >= 2 && srtListMap != null) {// 双语字幕显示
						for (PolyvMatchSRTVO v : videoVO.getMatchSRTS()) {
							List<PolyvSRTItemVO> vos = PolyvSRTUtil.binarySearchList(srtListMap.get(v.getTitle()),
									polyvVideoView.getCurrentPosition());
							srtDoubleMap.put(v.getPosition(), vos);
						}
						callOnVideoSRTListener(srtDoubleMap);
					} else {
						List<PolyvSRTItemVO> vos = PolyvSRTUtil.binarySearchList(srtVO.getSRTItemList(),
								polyvVideoView.getCurrentPosition());
						callOnVideoSRTListener(vos);
					}
				}
			}, 0, 1000);
		}
	}

	public void stop() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}
	
	public void loadLocalSRT(final PolyvVideoVO videoVO) {
		if (videoVO != null) {
			// Clearing the old tracks before the load starts keeps the previous video's subtitles
			// from showing while this one is read.
			resetProperty(videoVO);//重置字幕属性
			if (!videoVO.getVideoSRTList().isEmpty()) {
				executorService.execute(new LoadLocalSRTRunnable(videoVO));
			}
		}
	}

	public void loadNetSRT(final PolyvVideoVO videoVO) {
		resetProperty(videoVO);//重置字幕属性
		if (videoVO.getVideoSRTList().isEmpty()) {
			return;
		}
		executorService.execute(new LoadNetSRTRunnable(videoVO));
	}

	private class LoadLocalSRTRunnable implements Runnable {

		private final PolyvVideoVO videoVO;

		LoadLocalSRTRunnable(PolyvVideoVO videoVO) {
			this.videoVO = videoVO;
		}
		
		@Override
		public void run() {
			Map<String, PolyvSRTItemList> srtListMap = new LinkedHashMap<>();
			for (com.easefun.polyvsdk.vo.PolyvSRTItemVO vo : videoVO.getVideoSRTList()) {
				String url = vo.getUrl();
				if (TextUtils.isEmpty(url))
					continue;
				// The name keeps its leading slash, so ".../abc.srt" becomes "/abc.srt".
				String fileName = url.substring(url.lastIndexOf("/"));
				File srtFile = PolyvDownloadDirUtil.getFileFromExtraResourceDir(videoVO.getVid(), fileName);
				if (srtFile == null)
					continue;
				PolyvSRTItemList list = null;
				try {
					list = PolyvSRTReader.readFromFile(srtFile.getAbsolutePath());
				} catch (Exception e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
					continue;
				}
				// If resetProperty or destroy replaced the current video during the read, the load
				// is dropped without publishing anything or sending the prepared callback.
				if (PolyvSRT.this.videoVO != null && PolyvSRT.this.videoVO.getVid().equals(videoVO.getVid())) {// 检查切换字幕前videoVO是否改变
					srtListMap.put(vo.getTitle(), list);
				} else {
					return;
				}
			}
			// With tracks "中文" and "English" both readable, "中文" becomes current. If no track
			// could be read, srtVO stays null, but the empty map is still published and the
			// prepared callback still fires.
			if (!srtListMap.isEmpty()) {
				String key = srtListMap.keySet().toArray()[0].toString();
				srtVO = new PolyvSRTVO();
				srtVO.setKey(key);
				srtVO.setSRTItemList(srtListMap.get(key));
			}
			PolyvSRT.this.srtListMap = srtListMap;
			callOnVideoSRTPreparedListener();
		}
	}

	private class LoadNetSRTRunnable implements Runnable {

		private final PolyvVideoVO videoVO;

		LoadNetSRTRunnable(PolyvVideoVO videoVO) {
			this.videoVO = videoVO;
		}

		@Override
		public void run() {
			Map<String, PolyvSRTItemList> srtListMap = new LinkedHashMap<>();
			for (com.easefun.polyvsdk.vo.PolyvSRTItemVO vo : videoVO.getVideoSRTList()) {
				if (TextUtils.isEmpty(vo.getUrl()))
					continue;
				PolyvSRTItemList list = null;
				try {
					// Same flow as the local loader, but each track is read from its URL, and a
					// failed read skips only that track.
					list = PolyvSRTReader.readFromUrl(vo.getUrl());
				} catch (Exception e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
					continue;
				}
				if (PolyvSRT.this.videoVO != null && PolyvSRT.this.videoVO.getVid().equals(videoVO.getVid())) {// 检查切换字幕前videoVO是否改变
					srtListMap.put(vo.getTitle(), list);
				} else {
					return;
				}
			}
			if (!srtListMap.isEmpty()) {
				String key = srtListMap.keySet().toArray()[0].toString();
				srtVO = new PolyvSRTVO();
				srtVO.setKey(key);
				srtVO.setSRTItemList(srtListMap.get(key));
			}
			PolyvSRT.this.srtListMap = srtListMap;
			callOnVideoSRTPreparedListener();
		}
	}

	public boolean changeSRT(String key) {
		// An empty key hides the current track without changing isShowSrt and returns true. An
		// unknown key, or no loaded tracks, sets isShowSrt to false, and it stays false until a
		// valid key is chosen.
		if (TextUtils.isEmpty(key)) {
			srtVO = null;
			return true;
		}
		if (srtListMap == null || srtListMap.isEmpty() || !srtListMap.containsKey(key)) {
			isShowSrt = false;
			srtVO = null;
			return false;
		}
		isShowSrt = true;
		srtVO = new PolyvSRTVO();
		srtVO.setKey(key);
		srtVO.setSRTItemList(srtListMap.get(key));
		return true;
	}

	public String getCurrSRTKey(){
		if(srtVO == null){
			return "";
		}
		return srtVO.getKey();
	}

	/**
	 * Loaders compare their own video's vid against the video set here to detect a switch.
	 */
	public void resetProperty(PolyvVideoVO videoVO) {
		this.videoVO = videoVO;
		srtVO = null;
		srtListMap = null;
	}

	public void changeSRTMode(boolean isSingleMode) {
		openDoubleEnable = !isSingleMode;
	}

	/******************
	 * get和set方法
	 *******************/
	
	public void setOpenSRT(boolean openSRT) {
		isOpenSRT = openSRT;
	}

	public void setOnVideoSRTListener(IPolyvOnVideoSRTListener onVideoSRTListener) {
		this.onVideoSRTListener = onVideoSRTListener;
	}

	public void setOnVideoSRTPreparedListener(IPolyvOnVideoSRTPreparedListener onVideoSRTPreparedListener) {
		this.onVideoSRTPreparedListener = onVideoSRTPreparedListener;
	}

	public void destroy() {
		// resetProperty(null) makes a loader still running stop at its next vid check.
		stop();
		resetProperty(null);
		if (executorService != null) {
			executorService.shutdown();
			executorService = null;
		}
		polyvVideoView = null;
		onVideoSRTListener = null;
		onVideoSRTPreparedListener = null;
	}
	
	/******************
	 * 接口数据回调方法
	 *******************/

	/**
	 * 在主线程回调当前时间的字幕
	 * 
	 * @param subTitleItemList 当前时间的字幕数组
	 */
	private void callOnVideoSRTListener(final List<PolyvSRTItemVO> subTitleItemList) {
		// The listener is checked again inside the posted task because destroy may clear it before
		// the main thread runs the task.
		if (onVideoSRTListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (onVideoSRTListener != null) {
						// The listener first receives the first entry, or null, and then the whole
						// list.
						onVideoSRTListener.onVideoSRT(subTitleItemList == null || subTitleItemList.size() == 0 ? null : subTitleItemList.get(0));
						onVideoSRTListener.onVideoSRT(subTitleItemList);
					}
				}
			});
		}
	}

	private void callOnVideoSRTListener(final Map<String, List<PolyvSRTItemVO>> subTitleItemMap) {
		if (onVideoSRTListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (onVideoSRTListener != null) {
						onVideoSRTListener.onVideoSRTWithDouble(subTitleItemMap);
					}
				}
			});
		}
	}

	private void callOnVideoSRTPreparedListener() {
		if (onVideoSRTPreparedListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (onVideoSRTPreparedListener != null) {
						onVideoSRTPreparedListener.onVideoSRTPrepared();
						// videoVO is read when the task runs on the main thread, so the listener
						// receives the video that is current at that moment.
						onVideoSRTPreparedListener.onVideoSRTPrepared(videoVO);
					}
				}
			});
		}
	}

}
