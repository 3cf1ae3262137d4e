// Replacement for the video SDK's subtitle lookup.
package com.easefun.polyvsdk.srt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PolyvSRTUtil {

    /** The lines of a time-ordered track that are shown at that position, in their order. */
    public static List<PolyvSRTItemVO> binarySearchList(List<PolyvSRTItemVO> list, int position) {
        List<PolyvSRTItemVO> shown = new ArrayList<>();
        if (list == null) return shown;
        int low = 0;
        int high = list.size() - 1;
        int last = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (list.get(mid).getStart() <= position) {
                last = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        for (int i = last; i >= 0 && list.get(i).getEnd() >= position; i--) {
            shown.add(list.get(i));
        }
        Collections.reverse(shown);
        return shown;
    }
}
