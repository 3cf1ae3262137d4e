// Replacement for the video SDK's chosen subtitle track: its title and lines.
package com.easefun.polyvsdk.srt;

public class PolyvSRTVO {
    private String key;
    private PolyvSRTItemList srtItemList;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public PolyvSRTItemList getSRTItemList() { return srtItemList; }
    public void setSRTItemList(PolyvSRTItemList srtItemList) { this.srtItemList = srtItemList; }
}
