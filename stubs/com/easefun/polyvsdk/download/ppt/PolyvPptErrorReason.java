// Replacement for the video SDK's reasons why a download's slides failed.
package com.easefun.polyvsdk.download.ppt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvPptErrorReason {
    public static final int NETWORK_ERROR = 1;
    public static final int UNZIP_ERROR = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface PptErrorReason {
    }
}
