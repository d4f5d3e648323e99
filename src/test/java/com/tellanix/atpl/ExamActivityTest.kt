/*
 * Drives ExamActivity under Robolectric, with profile 42 linked and the fixture exam JEE1 (two
 * Physics questions, one Chemistry), and checks both the screen and the user's saved exam
 * document. setUp rewrites the server data, the link and the questions before each test, so no
 * saved state exists unless a test puts one. Each step is followed by idling the main looper, so
 * posted work has run before the assertions.
 */
package com.tellanix.atpl

import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.CardView
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import link.fls.swipestack.SwipeStack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ExamActivityTest {
    /**
     * The saved exam document for user 42 (the id that link() writes) and exam JEE1. Tests put
     * answers, time or completed here and read it back.
     */
    private val state = "users/42/exams/JEE1"

    @Before
    fun setUp() {
        resetServer()
        link()
        questions()
    }

    /**
     * The ref is passed as given, even when empty or unknown. The idle afterwards runs the work
     * that setup posted to the main looper before the caller asserts.
     */
    private fun open(ref: String = "JEE1"): ExamActivity {
        val activity = Robolectric.buildActivity(ExamActivity::class.java, Intent().putExtra("ref", ref)).setup().get()
        idle()
        return activity
    }

    /** Runs a page call as the WebView does, on its own bridge thread. */
    private fun bridge(call: () -> Unit) {
        // join waits for the call to end, so idle then drains everything the call posted to the
        // main thread.
        thread { call() }.join()
        idle()
    }

    private fun ExamActivity.top() = findViewById<SwipeStack>(R.id.fullscreen_content).getChildAt(0)

    private fun ExamActivity.number() = top().text(R.id.number)

    /** Grid card of question j (1-based) in subject i, by the id the exam gives it. */
    private fun ExamActivity.card(i: Int, j: Int) = findViewById<CardView>(i + (i + j) * (i + j + 1) / 2)

    @Test
    fun opensWithSavedStateGridAndCountdown() {
        // Saved option 2 for 0_2 shows on that question's page as the button with id 3 selected,
        // and reaches the page as init(2).
        put(state, mapOf("answers" to mapOf("0_2" to 2)))
        val activity = open()
        assertEquals("1", activity.number())
        val grid = activity.findViewById<LinearLayout>(R.id.linear_layout)
        assertEquals(listOf("Physics", "Chemistry"), grid.findAll<TextView>().filter { it.parent === grid }.map { it.text })
        assertEquals(3, grid.findAll<CardView>().size)
        // The exam allows 180 minutes, so a fresh countdown reads 03:00:00 or has just dropped
        // into 02:59:xx.
        assertTrue(activity.findViewById<TextView>(R.id.time_head).text.matches(Regex("0[23]:\\d\\d:\\d\\d")))

        activity.findViewById<SwipeStack>(R.id.fullscreen_content).swipeTopViewToRight()
        val page = shadowOf(activity.top().findViewById<WebView>(R.id.question))
        assertTrue(page.lastLoadDataWithBaseURL.data.contains("class=\"button-selected button\" id=\"3\""))
        assertEquals("javascript:init(2)", page.lastLoadedUrl)
        assertSame(activity, page.getJavascriptInterface("ok"))
    }

    @Test
    fun completedExamClosesAtOnce() {
        put(state, mapOf("completed" to true))
        assertTrue(open().isFinishing)
    }

    @Test
    fun withoutARefAUserOrAnExamNothingBreaks() {
        assertTrue(open("").isFinishing)
        val missing = open("GONE")
        assertFalse(missing.isFinishing)
        assertEquals(0, missing.findViewById<LinearLayout>(R.id.linear_layout).childCount)
        prefs().edit().clear().apply()
        val unlinked = open()
        assertTrue(unlinked.isFinishing)
        assertTrue(unlinked.startedActivity().getBooleanExtra("3904", false))
    }

    @Test
    fun answeringSavesTheChoiceAndClearingRemovesIt() {
        val activity = open()
        // Page option "2" for subject 0, question 1 is stored 0-based as 1. It also turns that
        // card green and moves the stack on to question 2.
        bridge { activity.performClick("1", "2", 0, 1) }
        assertEquals(Color.rgb(129, 199, 132), activity.card(0, 1).cardBackgroundColor.defaultColor)
        assertEquals("submitted: 2", ShadowToast.getTextOfLatestToast())
        assertEquals(mapOf("0_1" to 1), read(state)!!["answers"])
        assertEquals("2", activity.number())

        // Clearing keeps the key with a null value rather than deleting it.
        bridge { activity.cancelled("1", 0, 1) }
        assertEquals(Color.rgb(229, 115, 115), activity.card(0, 1).cardBackgroundColor.defaultColor)
        assertEquals("cancelled", ShadowToast.getTextOfLatestToast())
        assertEquals(mapOf("0_1" to null), read(state)!!["answers"])
    }

    @Test
    fun starTogglesTheReviewMark() {
        val activity = open()
        val star = activity.top().findViewById<ImageButton>(R.id.star)
        star.performClick()
        assertEquals(Color.rgb(149, 117, 205), activity.card(0, 1).cardBackgroundColor.defaultColor)
        assertEquals("Marked for review", ShadowToast.getTextOfLatestToast())
        star.performClick()
        assertEquals(Color.WHITE, activity.card(0, 1).cardBackgroundColor.defaultColor)
    }

    @Test
    fun gridJumpDropsEarlierQuestions() {
        val activity = open()
        // A jump keeps the picked question and those after it. Chemistry's only question is third
        // of three, so 1 card is left, numbered 1 within its subject; Physics question 2 leaves 2
        // cards.
        activity.card(1, 1).performClick()
        idle()
        assertEquals(1, activity.findViewById<SwipeStack>(R.id.fullscreen_content).adapter.count)
        assertEquals("1", activity.number())
        activity.card(0, 2).performClick()
        idle()
        assertEquals(2, activity.findViewById<SwipeStack>(R.id.fullscreen_content).adapter.count)
        assertEquals("2", activity.number())
    }

    @Test
    fun submitSavesCompletedAndCloses() {
        val activity = open()
        activity.findViewById<Button>(R.id.submit).performClick()
        idle()
        assertEquals("Are you sure you want to submit?", activity.snackbar())
        activity.findViewById<View>(android.support.design.R.id.snackbar_action).performClick()
        assertEquals(true, read(state)!!["completed"])
        assertTrue(activity.isFinishing)
    }

    @Test
    fun timeUpSavesCompletedAndCloses() {
        // A saved time of 1 gives a countdown that ends between 30 and 61 seconds after opening.
        put(state, mapOf("time" to 1))
        val left = Robolectric.buildActivity(ExamActivity::class.java, Intent().putExtra("ref", "JEE1")).setup()
        idle()
        // Destroying this first screen must stop its countdown: 61 seconds later the document
        // still holds only time 1.
        left.pause().stop().destroy()
        idle(61)
        assertEquals(mapOf("time" to 1), read(state))
        val activity = open()
        idle(30)
        assertFalse(activity.isFinishing)
        idle(31)
        assertEquals(true, read(state)!!["completed"])
        assertTrue(activity.isFinishing)
    }
}
