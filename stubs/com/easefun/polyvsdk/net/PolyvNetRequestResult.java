// Replacement for the video SDK's request result: 1 success, 2 an error answer, 3 no answer.
package com.easefun.polyvsdk.net;

public class PolyvNetRequestResult {
    private final int resultType;
    private final String body;

    public PolyvNetRequestResult(int resultType, String body) {
        this.resultType = resultType;
        this.body = body;
    }

    public int getResultType() {
        return resultType;
    }

    public String getBody() {
        return body;
    }
}
