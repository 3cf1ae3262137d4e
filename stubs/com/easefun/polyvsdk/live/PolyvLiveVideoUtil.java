// Replacement for the live SDK's address helper.
package com.easefun.polyvsdk.live;

import android.net.Uri;

public class PolyvLiveVideoUtil {

    /** A temporary playback address is a signed one that expires: it carries an auth_key. */
    public static boolean isTemporaryUrl(String url) {
        return url != null && Uri.parse(url).getQueryParameter("auth_key") != null;
    }
}
