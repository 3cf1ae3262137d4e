// Replacement for the live SDK's statistics node: the channel and SDK version it reports for.
package com.easefun.polyvsdk.live.log;

import com.easefun.polyvsdk.vo.log.PolyvLogBase;

public abstract class PolyvLiveStatisticsBase extends PolyvLogBase {
    private final String channelId;
    private final String version;

    protected PolyvLiveStatisticsBase(String channelId, String version) {
        this.channelId = channelId;
        this.version = version;
    }

    public String getChannelId2() { return channelId; }
    public String getVersion2() { return version; }
}
