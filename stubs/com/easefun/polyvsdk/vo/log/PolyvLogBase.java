// Replacement for the video SDK's error log node: what a log file and its upload carry.
package com.easefun.polyvsdk.vo.log;

public abstract class PolyvLogBase {
    private final PolyvLogFileField logFile = new PolyvLogFileField();

    public PolyvLogFileField getLogFile() {
        return logFile;
    }
}
