// Replacement for the video SDK's request address: its kind in the address table and its URL.
package com.easefun.polyvsdk.net;

public class PolyvNetUrlVO {
    private final int type;
    private final String url;

    public PolyvNetUrlVO(int type, String url) {
        this.type = type;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "PolyvNetUrlVO{type=" + type + ", url='" + url + "'}";
    }
}
