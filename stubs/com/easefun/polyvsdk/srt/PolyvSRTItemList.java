// Replacement for the video SDK's subtitle track: its lines in time order.
package com.easefun.polyvsdk.srt;

import java.util.ArrayList;

public class PolyvSRTItemList extends ArrayList<PolyvSRTItemVO> {
}
