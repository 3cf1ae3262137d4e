// Replacement for the video SDK's on-demand statistics node: the event and its error code.
package com.easefun.polyvsdk.vo.log;

public abstract class PolyvStatisticsBase extends PolyvLogBase {
    private final String eventName;
    private final String errorCode;

    protected PolyvStatisticsBase(String eventName, String errorCode) {
        this.eventName = eventName;
        this.errorCode = errorCode;
    }

    public String getEventName() { return eventName; }
    public String getErrorCode() { return errorCode; }
}
