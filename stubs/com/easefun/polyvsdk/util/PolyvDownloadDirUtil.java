// Replacement for the video SDK's download dir helpers.
package com.easefun.polyvsdk.util;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;

public class PolyvDownloadDirUtil {

    /** True when the folder stands, made now or before. */
    public static boolean mkdirs(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /** A file downloaded beside a video (such as a subtitle), or null when it is not there. */
    public static File getFileFromExtraResourceDir(String vid, String fileName) {
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) return null;
        File file = new File(new File(downloadDir, "extra_resource/" + vid), fileName);
        return file.isFile() ? file : null;
    }
}
