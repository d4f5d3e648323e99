/*
 * Checks Dashboard's exam list and the two report screens, TestReport and Report, against exam
 * JEE1, whose marks are +4, -1 and 0. setUp resets the server and seeds JEE1's questions and
 * answers; each test adds the link and the saved state it needs. Without a link, both reports send
 * the user to MainActivity.
 */
package com.tellanix.atpl

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.support.design.widget.BottomNavigationView
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.github.mikephil.charting.charts.PieChart
import io.github.kexanie.library.MathView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReportTest {
    /**
     * The saved exam of user 42, which report() reads back.
     */
    private val state = "users/42/exams/JEE1"

    @Before
    fun setUp() {
        resetServer()
        questions()
    }

    private fun report(): TestReport {
        val activity = Robolectric.buildActivity(TestReport::class.java, Intent().putExtra("ref", "JEE1")).setup().get()
        idle()
        return activity
    }

    @Test
    fun dashboardListsAllExamsByEndAndOpensTheirReport() {
        // PAST ended 2 hours ago and JEE1 ends in 53.5 hours, so sorting by end puts PAST first.
        // The dashboard keeps finished exams.
        exam("PAST", -50.0, -2.0)
        val activity = Robolectric.buildActivity(Dashboard::class.java).setup().get()
        idle()
        val rows = rows(activity.findViewById(R.id.recyclerView))
        assertEquals(listOf("PAST", "JEE1"), rows.map { it.text(R.id.name) })
        assertEquals("Physics: 2\nChemistry: 1\n", rows[1].text(R.id.description))
        rows[1].findViewById<Button>(R.id.view).performClick()
        val next = activity.startedActivity()
        assertEquals(TestReport::class.java.name, next.component!!.className)
        assertEquals("JEE1", next.getStringExtra("ref"))
    }

    @Test
    fun reportScoresRightWrongAndUnanswered() {
        link()
        // Worked score: 0_1 answered 1, correct 1, gives +4; 0_2 answered 0, correct 2, gives -1;
        // 1_1 unanswered gives 0. The total is 3, with one slice each.
        put(state, mapOf("completed" to true, "answers" to mapOf("0_1" to 1, "0_2" to 0, "1_1" to null)))
        val activity = report()
        assertEquals("3", activity.findViewById<TextView>(R.id.score).text.toString())
        val slices = activity.findViewById<PieChart>(R.id.piechart).data.dataSet.values.map { it.value }
        assertEquals(listOf(1f, 1f, 1f), slices)

        // Choosing the dashboard tab swaps the insight view for the solutions list.
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_dashboard
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.solutions).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.insight).visibility)
        val rows = rows(activity.findViewById(R.id.answers))
        val colors = listOf(R.color.lightGreen, R.color.lightRed, R.color.lightAmber).map { ContextCompat.getColor(activity, it) }
        assertEquals(listOf("+4", "-1", "0"), rows.map { it.text(R.id.marks) })
        assertEquals(colors, rows.map { (it.findViewById<View>(R.id.marks).background as ColorDrawable).color })
        // Options show 1-based: stored 1 reads 2 and stored 0 reads 1. The correct options 1, 2, 3
        // read 2, 3, 4.
        assertEquals(listOf("2", "1", "Not answered"), rows.map { it.text(R.id.answered) })
        assertEquals(listOf("2", "3", "4"), rows.map { it.text(R.id.correct_answer) })
        // Rows follow 0_1, 0_2, 1_1, so row 2 holds question 1_1's text.
        assertTrue(rows[2].findViewById<MathView>(R.id.content).text.contains("Q1_1"))
    }

    @Test
    fun reportSendsBackUntilSubmittedOrAnswered() {
        link()
        put(state, mapOf("answers" to mapOf("0_1" to 1)))
        assertTrue(report().isFinishing)
        assertEquals("Please submit the test first!", ShadowToast.getTextOfLatestToast())

        // put replaces the whole document, so the answers are gone.
        put(state, mapOf("completed" to true))
        assertTrue(report().isFinishing)
        assertEquals("Hey You didn't answer a single question", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reportsWithoutAProfileSendTheUserHome() {
        val next = report().startedActivity()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("3904", false))
        // Report, the chart screen, sends an unlinked user home the same way.
        val chart = Robolectric.buildActivity(Report::class.java, Intent().putExtra("ref", "JEE1")).setup().get()
        assertTrue(chart.startedActivity().getBooleanExtra("3904", false))
    }

    @Test
    fun reportShowsItsPieChart() {
        link()
        val activity = Robolectric.buildActivity(Report::class.java, Intent().putExtra("ref", "JEE1")).setup().get()
        assertEquals(3, activity.findViewById<PieChart>(R.id.pieChart).data.dataSet.values.size)
    }
}
