// Replacement for the video SDK's listener told when a video's subtitles are loaded.
package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

public interface IPolyvOnVideoSRTPreparedListener {
    void onVideoSRTPrepared();

    void onVideoSRTPrepared(PolyvVideoVO videoVO);
}
