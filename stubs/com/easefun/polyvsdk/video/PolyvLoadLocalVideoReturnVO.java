// Replacement for the video SDK's local copy lookup result: type 1 found, 2 none, 3 fails its
// check; for a failed playlist, the check that failed.
package com.easefun.polyvsdk.video;

public class PolyvLoadLocalVideoReturnVO {
    private final int type;
    private final String path;
    private final int validateM3U8VideoVOType;

    PolyvLoadLocalVideoReturnVO(int type, String path, int validateM3U8VideoVOType) {
        this.type = type;
        this.path = path;
        this.validateM3U8VideoVOType = validateM3U8VideoVOType;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public int getValidateM3U8VideoVOType() {
        return validateM3U8VideoVOType;
    }
}
