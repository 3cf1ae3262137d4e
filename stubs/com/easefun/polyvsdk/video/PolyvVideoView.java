// Stand-in for the video SDK's player view: no video is rendered here. It keeps the play state
// that the SDK reads, and its position moves on with the clock while it plays.
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.Video;

public class PolyvVideoView extends FrameLayout {
    private volatile Video video;
    private volatile String playPath = "";
    private volatile boolean playing;
    private volatile boolean bufferState;
    private volatile int startPosition;
    private volatile long startedAt;
    private volatile float speed = 1f;
    private volatile int seekCount;

    public PolyvVideoView(Context context) {
        super(context);
    }

    public void setVideo(Video video, String playPath) {
        pause();
        this.video = video;
        this.playPath = playPath;
        startPosition = 0;
        seekCount = 0;
    }

    public void start() {
        if (video == null || playing) return;
        startedAt = SystemClock.elapsedRealtime();
        playing = true;
    }

    public void pause() {
        startPosition = getCurrentPosition();
        playing = false;
    }

    public void seekTo(int position) {
        startPosition = position;
        startedAt = SystemClock.elapsedRealtime();
        seekCount++;
    }

    public void setBufferState(boolean bufferState) {
        this.bufferState = bufferState;
    }

    public void setSpeed(float speed) {
        startPosition = getCurrentPosition();
        startedAt = SystemClock.elapsedRealtime();
        this.speed = speed;
    }

    public boolean isInPlaybackState() {
        return video != null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isBufferState() {
        return bufferState;
    }

    public int getCurrentPosition() {
        if (!playing) return startPosition;
        int position = startPosition + (int) ((SystemClock.elapsedRealtime() - startedAt) * speed);
        return getDuration() > 0 ? Math.min(position, getDuration()) : position;
    }

    public int getDuration() {
        return video == null ? 0 : (int) video.getDuration2Millisecond();
    }

    public String getCurrentVideoId() {
        return video == null ? "" : video.getVid();
    }

    public Video getVideo() {
        return video;
    }

    public float getSpeed() {
        return speed;
    }

    /** Nothing is downloaded to play here. */
    public long getTrafficStatisticByteCount() {
        return 0;
    }

    public String getCurrentPlayPath() {
        return playPath;
    }

    public int getSeekCount() {
        return seekCount;
    }
}
