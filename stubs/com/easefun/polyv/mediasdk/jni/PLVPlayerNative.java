// Stand-in for the native player library's playlist migration: the native library is not here.
// It reads the key file and returns the record that the migration writes beside it, a checksum
// of the key under the secret key.
package com.easefun.polyv.mediasdk.jni;

import com.easefun.polyvsdk.PolyvSDKUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PLVPlayerNative {

    public static String migrateLocalVideoPlaylist(String keyPath, String secretKey, String videoId) {
        try {
            byte[] key = Files.readAllBytes(new File(keyPath).toPath());
            return videoId + " " + PolyvSDKUtil.MD5(secretKey + new String(key, StandardCharsets.ISO_8859_1)) + "\n";
        } catch (Exception e) {
            return null;
        }
    }
}
