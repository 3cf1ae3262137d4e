// Replacement for the video SDK's viewer, as the app names it for reports.
package com.easefun.polyvsdk.po;

public class PolyvViewerInfo {
    private final String viewerId;
    private final String viewerName;
    private final String viewerAvatar;
    private final String viewerExtraInfo1;
    private final String viewerExtraInfo2;
    private final String viewerExtraInfo3;

    public PolyvViewerInfo() {
        this("", "", "", "", "", "");
    }

    public PolyvViewerInfo(String viewerId, String viewerName, String viewerAvatar,
                           String viewerExtraInfo1, String viewerExtraInfo2, String viewerExtraInfo3) {
        this.viewerId = viewerId;
        this.viewerName = viewerName;
        this.viewerAvatar = viewerAvatar;
        this.viewerExtraInfo1 = viewerExtraInfo1;
        this.viewerExtraInfo2 = viewerExtraInfo2;
        this.viewerExtraInfo3 = viewerExtraInfo3;
    }

    public String getViewerId() { return viewerId; }
    public String getViewerName() { return viewerName; }
    public String getViewerAvatar() { return viewerAvatar; }
    public String getViewerExtraInfo1() { return viewerExtraInfo1; }
    public String getViewerExtraInfo2() { return viewerExtraInfo2; }
    public String getViewerExtraInfo3() { return viewerExtraInfo3; }
}
