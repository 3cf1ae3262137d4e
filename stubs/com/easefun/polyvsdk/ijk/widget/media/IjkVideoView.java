// Stand-in for the native player's video view: the native player is not here, so it has passed
// on no messages.
package com.easefun.polyvsdk.ijk.widget.media;

import java.util.ArrayList;
import java.util.List;

public class IjkVideoView {

    public static List<String> getNativeInvokeMessages() {
        return new ArrayList<>();
    }
}
