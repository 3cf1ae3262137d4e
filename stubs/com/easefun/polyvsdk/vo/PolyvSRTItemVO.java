// Replacement for the video SDK's subtitle track of a video: its title and address.
package com.easefun.polyvsdk.vo;

public class PolyvSRTItemVO {
    private String title;
    private String url;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
