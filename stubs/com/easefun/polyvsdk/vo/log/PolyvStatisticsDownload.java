// Replacement for the video SDK's download statistics: which download failed, and how.
package com.easefun.polyvsdk.vo.log;

public class PolyvStatisticsDownload extends PolyvStatisticsBase {
    private final String vid;
    private final String sessionId;
    private final int bitrate;

    public PolyvStatisticsDownload(String vid, String sessionId, int bitrate, String eventName, String errorCode) {
        super(eventName, errorCode);
        this.vid = vid;
        this.sessionId = sessionId;
        this.bitrate = bitrate;
    }

    public String getVid() { return vid; }
    public String getSessionId() { return sessionId; }
    public int getBitrate() { return bitrate; }
}
