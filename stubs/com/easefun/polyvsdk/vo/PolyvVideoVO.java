// Replacement for the video SDK's video data: the fields of the video's JSON that the SDK reads.
package com.easefun.polyvsdk.vo;

import java.util.ArrayList;
import java.util.List;

public class PolyvVideoVO {
    private String vid = "";
    private int reportFreq;
    private long cataId;
    private boolean keepPlay;
    private int hlsPrivate;
    private int dfNum;
    /** hh:mm:ss */
    private String duration = "00:00:00";
    private List<String> hls = new ArrayList<>();
    private List<PolyvSRTItemVO> videoSRTList = new ArrayList<>();
    private List<PolyvMatchSRTVO> matchSRTS = new ArrayList<>();
    private Player player = new Player();

    public String getVid() { return vid; }
    public void setVid(String vid) { this.vid = vid; }
    public int getReportFreq() { return reportFreq; }
    public void setReportFreq(int reportFreq) { this.reportFreq = reportFreq; }
    public long getCataId() { return cataId; }
    public void setCataId(long cataId) { this.cataId = cataId; }
    public boolean isKeepPlay() { return keepPlay; }
    public void setKeepPlay(boolean keepPlay) { this.keepPlay = keepPlay; }
    public int getHlsPrivate() { return hlsPrivate; }
    public void setHlsPrivate(int hlsPrivate) { this.hlsPrivate = hlsPrivate; }
    public int getDfNum() { return dfNum; }
    public void setDfNum(int dfNum) { this.dfNum = dfNum; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    /** The play address of each definition, lowest first. */
    public List<String> getHls() { return hls; }
    public void setHls(List<String> hls) { this.hls = hls; }
    public List<PolyvSRTItemVO> getVideoSRTList() { return videoSRTList; }
    public void setVideoSRTList(List<PolyvSRTItemVO> videoSRTList) { this.videoSRTList = videoSRTList; }
    public List<PolyvMatchSRTVO> getMatchSRTS() { return matchSRTS; }
    public void setMatchSRTS(List<PolyvMatchSRTVO> matchSRTS) { this.matchSRTS = matchSRTS; }
    public Player getPlayer() { return player; }
    public void setPlayer(Player player) { this.player = player; }

    public long getDuration2Millisecond() {
        long seconds = 0;
        for (String part : duration.split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000;
    }

    public static class Player {
        private boolean subtitlesEnabled = true;

        public boolean isSubtitlesEnabled() { return subtitlesEnabled; }
        public void setSubtitlesEnabled(boolean subtitlesEnabled) { this.subtitlesEnabled = subtitlesEnabled; }
    }
}
