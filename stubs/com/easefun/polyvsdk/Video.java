// Replacement for the video SDK's video: the data that its JSON address gives.
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

public class Video extends PolyvVideoVO {
}
