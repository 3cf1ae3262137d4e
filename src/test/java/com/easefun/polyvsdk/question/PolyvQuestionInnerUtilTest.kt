/*
 * Checks that questions are kept sorted by show time when inserted or replaced. It also checks
 * what a failed question request hands back, and how answer statistics are encoded into the post.
 */
package com.easefun.polyvsdk.question

import com.easefun.polyvsdk.await
import com.easefun.polyvsdk.logged
import com.easefun.polyvsdk.setUpClient
import com.easefun.polyvsdk.vo.PolyvQuestionVO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PolyvQuestionInnerUtilTest {

    private fun question(showTime: Int, examId: String) = PolyvQuestionVO().apply { setShowTime(showTime); this.examId = examId }

    @Test
    fun questionsStayInShowTimeOrder() {
        val list = mutableListOf(question(5, "a"), question(10, "b"))
        // A question whose show time equals an existing one goes after it, so c lands behind a.
        PolyvQuestionInnerUtil.insertQuestions(list, question(5, "c"))
        PolyvQuestionInnerUtil.insertQuestions(list, question(1, "d"))
        assertEquals(listOf("d", "a", "c", "b"), list.map { it.examId })

        // Every question at 5 seconds (a and c) is removed, and e takes their place with its show
        // time rewritten from 99 to 5.
        PolyvQuestionInnerUtil.replaceQuestionsByShowTime(5, list, listOf(question(99, "e")))
        assertEquals(listOf("d" to 1, "e" to 5, "b" to 10), list.map { it.examId to it.showTimeTotalSeconds })
        // A null replacement only removes the questions at that show time.
        PolyvQuestionInnerUtil.replaceQuestionsByShowTime(10, list, null)
        assertEquals(listOf("d", "e"), list.map { it.examId })
    }

    @Test
    fun failedRequestReturnsTheLastAttemptsReasons() {
        setUpClient()
        val reasons = ArrayList<String>()
        val stackTraces = ArrayList<String>()
        // The request fails here; the result holds type 2, one reason starting with the exam URL,
        // and one stack trace.
        val result = PolyvQuestionInnerUtil.requestQuestion(RuntimeEnvironment.getApplication(), "abc123_a", reasons, stackTraces)
        assertEquals(2, result.resultType)
        assertEquals(1, reasons.size)
        assertTrue(reasons[0].startsWith("https://v.polyv.net/uc/exam/get?vid=abc123_a"))
        assertEquals(1, stackTraces.size)
    }

    @Test
    fun answerStatisticsArePosted() {
        setUpClient()
        val answered = question(5, "e1").apply { userId = "u1"; this.question = "2+2?"; vid = "abc123_a"; setRightChoices(listOf(0, 2)) }
        PolyvQuestionInnerUtil.postAnswerStatistics(RuntimeEnvironment.getApplication(), answered, "ws1", true)
        val error = await("statistics post") { logged("PolyvQuestionInnerUtil", "发送答题统计失败") }
        // The form is URL-encoded: 2+2? becomes 2%2B2%3F, choices 0 and 2 become A%2CC, and true
        // is sent as correct=1.
        assertTrue(error, error.startsWith("param=pid=ws1&eid=e1&uid=u1&question=2%2B2%3F&vid=abc123_a&correct=1&answer=A%2CC "))
        assertTrue(logged("PolyvQuestionInnerUtil", "https://v.polyv.net/uc/examlog/save") != null)
    }
}
