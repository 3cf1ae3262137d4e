// Replacement for the video SDK's player option, as its error log records it.
package com.easefun.polyvsdk.video;

public class PolyvPlayerOptionParamVO {
    private final String name;
    private final String value;

    public PolyvPlayerOptionParamVO(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
