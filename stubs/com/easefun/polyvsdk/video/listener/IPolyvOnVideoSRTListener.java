// Replacement for the video SDK's subtitle listener: the lines shown now.
package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.srt.PolyvSRTItemVO;

import java.util.List;
import java.util.Map;

public interface IPolyvOnVideoSRTListener {
    void onVideoSRT(PolyvSRTItemVO subTitleItem);

    void onVideoSRT(List<PolyvSRTItemVO> subTitleItemList);

    /** Two-language mode: the lines of each track, by where the track shows. */
    void onVideoSRTWithDouble(Map<String, List<PolyvSRTItemVO>> subTitleItemMap);
}
