/*
 * Keeps a list of questions ordered by show time in seconds, fetches a video's questions with up
 * to three attempts, and reports one answer result to a statistics endpoint on a background
 * thread. The insert and replace-by-time methods re-sort the caller's list after changing it,
 * while replaceQuestions copies the new list in as given. The caller owns the lists passed in, and
 * every method here changes them in place.
 */
package com.easefun.polyvsdk.question;

import android.content.Context;

import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetQuestionRequest;
import com.easefun.polyvsdk.net.PolyvNetQuestionRequestResult;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetWorker;
import com.easefun.polyvsdk.vo.PolyvQuestionStatisticsVO;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class PolyvQuestionInnerUtil {
	
	private static final String TAG = "PolyvQuestionInnerUtil";
	

	/******************
	 * 问题数据方法
	 *******************/
	static void insertQuestions(List<PolyvQuestionVO> volist, PolyvQuestionVO questionVO) {
		volist.add(questionVO);
		sortQuestion(volist);
	}

	static void replaceQuestions(List<PolyvQuestionVO> volist, List<PolyvQuestionVO> questionVOS) {
		volist.clear();
		volist.addAll(questionVOS);
	}

	/**
	 * Removes every question at showTime before adding the new ones. A null or empty list
	 * therefore only deletes. For example, times [10,30,30,60] with two new questions for 30 end
	 * as [10,30,30,60], and the new pair is stamped with showTime.
	 */
	static void replaceQuestionsByShowTime(int showTime, List<PolyvQuestionVO> volist, List<PolyvQuestionVO> questionVOS) {
		List<PolyvQuestionVO> result = new ArrayList<>();
		for (PolyvQuestionVO vo : volist) {
			if (vo.getShowTimeTotalSeconds() == showTime)
				result.add(vo);
		}
		volist.removeAll(result);
		if (questionVOS == null || questionVOS.isEmpty())
			return;
		for (PolyvQuestionVO vo : questionVOS) {
			vo.setShowTime(showTime);
		}
		volist.addAll(questionVOS);
		sortQuestion(volist);
	}

	private static void sortQuestion(List<PolyvQuestionVO> volist) {
		// Collections.sort is stable, so questions with the same show time keep the order they
		// were added in. Comparing the values directly, rather than subtracting them, keeps the
		// sign correct for any int.
		Collections.sort(volist, new Comparator<PolyvQuestionVO>() {
			@Override
			public int compare(PolyvQuestionVO obj1, PolyvQuestionVO obj2) {
				int t1, t2;
				t1 = obj1.getShowTimeTotalSeconds();
				t2 = obj2.getShowTimeTotalSeconds();
				if (t1 < t2)
					return -1;
				else if (t1 > t2)
					return 1;
				return 0;
			}
		});
	}

	static PolyvNetQuestionRequestResult requestQuestion(Context context, String vid, ArrayList<String> reasons, ArrayList<String> stackTraces) {
		ArrayList<String> reasonsTemp = new ArrayList<String>();
		ArrayList<String> stackTracesTemp = new ArrayList<String>();
		// 4: 其他错误
		PolyvNetQuestionRequestResult result = new PolyvNetQuestionRequestResult(4, null);
		// The temporary lists are cleared on each attempt, so the caller receives only the reasons
		// from the successful attempt or from the third failed one. The initial type 4 result is
		// always replaced on the first pass.
		for (int attempt = 0; attempt < 3; attempt++) {
			reasonsTemp.clear();
			stackTracesTemp.clear();
			result = PolyvNetQuestionRequest.getQuestion(context, vid, reasonsTemp, stackTracesTemp);

			// 1: 请求成功
			if (result.getResultType() == 1) {
				reasons.addAll(reasonsTemp);
				stackTraces.addAll(stackTracesTemp);
				return result;
			}
		}
		reasons.addAll(reasonsTemp);
		stackTraces.addAll(stackTracesTemp);
		return result;
	}

	static void postAnswerStatistics(final Context context, PolyvQuestionVO questionVO, String watchSessionId, boolean result) {
		// The request body is built on the calling thread, so questionVO is read before the worker
		// starts. The boolean is sent as 1 or 0.
		final String requestBody = new PolyvQuestionStatisticsVO(
				watchSessionId, questionVO.getExamId(), questionVO.getUserId()
				, questionVO.getQuestion(), questionVO.getVid(), result ? 1 : 0, questionVO.formatRightChoices())
				.toHttpParams();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> reasons = new ArrayList<String>();
				ArrayList<String> stackTraces = new ArrayList<String>();
				PolyvNetUrlVO netUrlVO = PolyvNetHelper.createQuestionPostStatistics();
				PolyvNetRequestResult requestResult = PolyvNetWorker.postUrl2String(context, netUrlVO, requestBody, reasons, stackTraces);
				// Success needs result type 1 and a body of exactly "true". Anything else logs the
				// sent parameters, the response and the collected reasons.
				if (requestResult.getResultType() != 1
						|| !"true".equals(requestResult.getBody())) {
					PolyvCommonLog.e(TAG, "param=" + requestBody + " response=" + requestResult.getBody() + " 发送答题统计失败");
					PolyvCommonLog.printError(TAG, reasons, stackTraces);
				} else {
					PolyvCommonLog.d(TAG, "response=" + requestResult.getBody() + " 发送答题统计成功");
				}
			}
		}).start();
	}

}
