/*
 * Shows a test report screen whose pie chart splits answers into correct, incorrect and
 * unattempted shares. onCreate reads the test ref and the stored user id. When no id is saved it
 * starts MainActivity, then it builds the chart in every case.
 */
package com.tellanix.atpl

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_report.*

class Report : AppCompatActivity() {
    lateinit var testRef:String
    lateinit var sp:SharedPreferences
    lateinit var user:String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)

        testRef = intent.getStringExtra("ref")
        sp = getSharedPreferences("ATPL",Context.MODE_PRIVATE)
        // An empty string marks a missing id, which the check below tests for.
        user = sp.getString("id","")
        // No stored user id: send the user to the main screen
        if(user==""){
            val i = Intent(this, MainActivity::class.java)
            i.putExtra("3904",true)
            // No finish follows, so this activity stays on the back stack and setPieChart still
            // runs.
            startActivity(i)
        }
        setPieChart()
    }
    private fun setPieChart() {
        val chart: PieChart = pieChart
        // Percent mode shows each entry's share of the total instead of its raw value.
        chart.setUsePercentValues(true)

        val dataEntries = ArrayList<PieEntry>()
        // The three entries sum to 95, so the slices read about 73.7%, 21.1% and 5.3%.
        dataEntries.add(PieEntry(70F, "Correct"))
        dataEntries.add(PieEntry(20F, "Incorrect"))
        dataEntries.add(PieEntry(5F, "Unattempted"))

        val dataSet = PieDataSet(dataEntries, "Answers")

        val colorsList = ArrayList<Int>()

        // Colours go to entries in order: green for correct, red for incorrect, amber for
        // unattempted.
        colorsList.add(ContextCompat.getColor(this, R.color.lightGreen))
        colorsList.add(ContextCompat.getColor(this, R.color.lightRed))
        colorsList.add(ContextCompat.getColor(this, R.color.lightAmber))

        dataSet.setColors(colorsList)
        dataSet.setValueLineColor((Color.BLACK))
        val data = PieData()

        data.setDataSet(dataSet)
        // Adds a percent sign to the values, which are already percentages.
        data.setValueFormatter(PercentFormatter())
        chart.data = data
        // Slices animate along the Y axis over 2000 ms on an ease-in sine curve.
        chart.animateY(2000, Easing.EasingOption.EaseInSine)

    }
}
