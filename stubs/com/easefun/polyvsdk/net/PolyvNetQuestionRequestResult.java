// Replacement for the video SDK's question request result: 1 success, 2 request failed, 3 bad
// data, 4 other error.
package com.easefun.polyvsdk.net;

import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import java.util.List;

public class PolyvNetQuestionRequestResult {
    private final int resultType;
    private final List<PolyvQuestionVO> questionVOS;

    public PolyvNetQuestionRequestResult(int resultType, List<PolyvQuestionVO> questionVOS) {
        this.resultType = resultType;
        this.questionVOS = questionVOS;
    }

    public int getResultType() {
        return resultType;
    }

    public List<PolyvQuestionVO> getQuestionVOS() {
        return questionVOS;
    }
}
