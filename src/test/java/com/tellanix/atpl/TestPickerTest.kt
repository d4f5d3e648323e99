/*
 * Checks that TestPicker lists only the exams running now, sorted by end, keeps following changes,
 * and opens ExamActivity for the picked exam. With none running, it shows the no-test card.
 */
package com.tellanix.atpl

import android.support.v7.widget.CardView
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TestPickerTest {
    @Before
    fun setUp() = resetServer()

    private fun cards(activity: TestPicker) = rows(activity.findViewById(R.id.tests))

    @Test
    fun listsRunningExamsByEndAndFollowsChanges() {
        exam("JEE1")
        exam("PAST", -50.0, -2.0)
        exam("LATER", 2.0, 50.0)
        exam("SOON", -3.0, 1.5)
        val activity = Robolectric.buildActivity(TestPicker::class.java).setup().get()
        idle()
        // PAST has ended and LATER has not begun. SOON ends in 1.5 hours, before JEE1's 53.5.
        assertEquals(listOf("SOON", "JEE1"), cards(activity).map { it.text(R.id.ref) })
        val card = cards(activity)[1]
        // 53.5 hours is 2 days and 5.5 hours, shown in whole hours.
        assertEquals(listOf("main", "12", "+4", "-1", "0", "2 day(s) 5 hour(s)", "Physics: 2 questions \nChemistry: 1 questions \n"),
                listOf(R.id.type, R.id.max_marks, R.id.pos, R.id.neg, R.id.neutral, R.id.end, R.id.subjects).map { card.text(it) })
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progress).visibility)
        assertEquals(View.GONE, activity.findViewById<CardView>(R.id.no_test).visibility)

        // NEET is written after the list opened and ends a moment after JEE1, so it appears last
        // without reopening the screen.
        exam("NEET")
        idle()
        assertEquals(listOf("SOON", "JEE1", "NEET"), cards(activity).map { it.text(R.id.ref) })

        // Position 1 still holds JEE1 after NEET was added last.
        card.findViewById<Button>(R.id.navigate).performClick()
        val next = activity.startedActivity()
        assertEquals(ExamActivity::class.java.name, next.component!!.className)
        assertEquals("JEE1", next.getStringExtra("ref"))
    }

    @Test
    fun showsTheNoTestCardWhenNoneIsRunning() {
        // Only an ended exam exists, so nothing is running.
        exam("PAST", -50.0, -2.0)
        val activity = Robolectric.buildActivity(TestPicker::class.java).setup().get()
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<CardView>(R.id.no_test).visibility)
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progress).visibility)
    }
}
