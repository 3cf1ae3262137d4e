// Replacement for the video SDK's play progress store: the position last played, in
// milliseconds, kept on the device by video id or by play path.
package com.easefun.polyvsdk.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.easefun.polyvsdk.PolyvSDKClient;

public class PolyvProgressService {
    private final String prefsName;

    public PolyvProgressService(String prefsName) {
        this.prefsName = prefsName;
    }

    public Progress getVideoProgress(String vid) {
        return get(vid);
    }

    public Progress getPathProgress(String path) {
        return get(path);
    }

    public void saveProgress(String key, int progress) {
        prefs().edit().putInt(key, progress).apply();
    }

    private Progress get(String key) {
        SharedPreferences prefs = prefs();
        return prefs.contains(key) ? new Progress(prefs.getInt(key, 0)) : null;
    }

    private SharedPreferences prefs() {
        return PolyvSDKClient.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static class Progress {
        private final int progress;

        Progress(int progress) {
            this.progress = progress;
        }

        public int getProgress() {
            return progress;
        }
    }
}
