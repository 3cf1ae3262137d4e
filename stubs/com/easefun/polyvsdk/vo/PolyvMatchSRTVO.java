// Replacement for the video SDK's two-language subtitle pairing: a track's title and where it shows.
package com.easefun.polyvsdk.vo;

public class PolyvMatchSRTVO {
    private String title;
    private String position;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }
}
