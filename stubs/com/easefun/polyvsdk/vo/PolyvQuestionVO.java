// Replacement for the video SDK's question shown during a video.
package com.easefun.polyvsdk.vo;

import java.util.ArrayList;
import java.util.List;

public class PolyvQuestionVO {
    private String examId;
    private String userId;
    private String question;
    private String vid;
    /** Seconds into the video. */
    private int showTime;
    /** Indexes of the right choices. */
    private List<Integer> rightChoices = new ArrayList<>();

    public String getExamId() { return examId; }
    public void setExamId(String examId) { this.examId = examId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }
    public String getVid() { return vid; }
    public void setVid(String vid) { this.vid = vid; }
    public int getShowTimeTotalSeconds() { return showTime; }
    public void setShowTime(int showTime) { this.showTime = showTime; }
    public void setRightChoices(List<Integer> rightChoices) { this.rightChoices = rightChoices; }

    /** The right choices as letters, e.g. indexes 0 and 2 give "A,C". */
    public String formatRightChoices() {
        StringBuilder builder = new StringBuilder();
        for (Integer choice : rightChoices) {
            if (builder.length() > 0) builder.append(',');
            builder.append((char) ('A' + choice));
        }
        return builder.toString();
    }
}
