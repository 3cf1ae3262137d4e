// Replacement for the video SDK's answer statistics: one answer, as a form body.
package com.easefun.polyvsdk.vo;

import android.net.Uri;

public class PolyvQuestionStatisticsVO {
    private final String watchSessionId;
    private final String examId;
    private final String userId;
    private final String question;
    private final String vid;
    private final int correct;
    private final String answer;

    public PolyvQuestionStatisticsVO(String watchSessionId, String examId, String userId, String question,
                                     String vid, int correct, String answer) {
        this.watchSessionId = watchSessionId;
        this.examId = examId;
        this.userId = userId;
        this.question = question;
        this.vid = vid;
        this.correct = correct;
        this.answer = answer;
    }

    public String toHttpParams() {
        return new Uri.Builder()
                .appendQueryParameter("pid", watchSessionId)
                .appendQueryParameter("eid", examId)
                .appendQueryParameter("uid", userId)
                .appendQueryParameter("question", question)
                .appendQueryParameter("vid", vid)
                .appendQueryParameter("correct", String.valueOf(correct))
                .appendQueryParameter("answer", answer)
                .build().getEncodedQuery();
    }
}
