// Replacement for the video SDK's question request: the questions of a video from its address.
package com.easefun.polyvsdk.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import java.util.ArrayList;

public class PolyvNetQuestionRequest {

    public static PolyvNetQuestionRequestResult getQuestion(Context context, String vid,
                                                            ArrayList<String> reasons, ArrayList<String> stackTraces) {
        PolyvNetUrlVO url = PolyvNetUrlManager.getRequestUrl(PolyvNetUrlManager.QUESTION, vid);
        PolyvNetRequestResult result = PolyvNetWorker.getUrl2String(context, url, PolyvSDKClient.getSdkNameVersion(), reasons, stackTraces);
        if (result.getResultType() != 1) {
            return new PolyvNetQuestionRequestResult(2, null);
        }
        try {
            return new PolyvNetQuestionRequestResult(1, JSON.parseArray(result.getBody(), PolyvQuestionVO.class));
        } catch (Exception e) {
            reasons.add(url.getUrl() + " bad question data: " + result.getBody());
            stackTraces.add(PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return new PolyvNetQuestionRequestResult(3, null);
        }
    }
}
