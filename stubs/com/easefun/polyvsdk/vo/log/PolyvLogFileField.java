// Replacement for the video SDK's log file part: system log, player params, information, exceptions.
package com.easefun.polyvsdk.vo.log;

import com.easefun.polyvsdk.video.PolyvPlayerOptionParamVO;

import java.util.List;

public class PolyvLogFileField {
    private String systemLog;
    private List<PolyvPlayerOptionParamVO> playerParam;
    private List<String> infomation;
    private List<String> exception;

    public String getSystemLog() { return systemLog; }
    public void setSystemLog(String systemLog) { this.systemLog = systemLog; }
    public List<PolyvPlayerOptionParamVO> getPlayerParam() { return playerParam; }
    public void setPlayerParam(List<PolyvPlayerOptionParamVO> playerParam) { this.playerParam = playerParam; }
    public List<String> getInfomation() { return infomation; }
    public void setInfomation(List<String> infomation) { this.infomation = infomation; }
    public List<String> getException() { return exception; }
    public void setException(List<String> exception) { this.exception = exception; }
}
