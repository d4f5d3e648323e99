/*
 * Shows the report for one submitted exam: it loads the user's saved answers, the exam's questions
 * and the correct answers from Firestore, then scores them, lists every question with its solution
 * and draws a pie chart of the results. The bottom navigation switches between the insight panel
 * and the solutions panel. The questions load first, then the correct answers, and scoring waits
 * for the user's exam document too, so calculateScore only runs once all three maps are filled.
 * calculateScore builds displaySolutions, which the nested adapter then renders in sorted order.
 */
package com.tellanix.atpl

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.BottomNavigationView
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.google.firebase.firestore.FirebaseFirestore

import es.dmoral.toasty.Toasty

import io.github.kexanie.library.MathView

class TestReport : AppCompatActivity() {
    /**
     * Read from the "ATPL" preferences and used as the user document id; 0 means no value is
     * stored.
     */
    var hash: Long = 0L
    lateinit var sp: SharedPreferences
    lateinit var testRef: String
    val db = FirebaseFirestore.getInstance()
    val usersRef = db.collection("users")
    val examsRef = db.collection("exams")
    var score = 0
    /**
     * Question key to the option index the user chose; it stays empty when the user's exam
     * document has no answers.
     */
    var myAnswers: Map<String, Int> = mapOf()
    /**
     * Question key to the correct option index, filled from the exam's "answers" collection; its
     * keys decide which questions are scored and listed.
     */
    val answers = mutableMapOf<String, Int>()
    internal val questions = mutableMapOf<String, Question>()
    internal val explainations = mutableMapOf<String, String>()
    /**
     * Rebuilt as a new map after sorting, so the adapter must be created from it only after
     * calculateScore has finished.
     */
    private var displaySolutions = mutableMapOf<String, DisplaySolution>()
    /**
     * Each branch shows one panel and hides the other; returning true marks the item as selected,
     * and any other item id returns false.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {

        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_home -> {
                    this@TestReport.findViewById<ConstraintLayout>(R.id.insight).visibility =
                            View.VISIBLE
                    this@TestReport.findViewById<ConstraintLayout>(R.id.solutions).visibility =
                            View.GONE

                    return true
                }
                R.id.navigation_dashboard -> {
                    this@TestReport.findViewById<ConstraintLayout>(R.id.solutions).visibility =
                            View.VISIBLE
                    this@TestReport.findViewById<ConstraintLayout>(R.id.insight).visibility =
                            View.GONE

                    return true
                }
            }
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_report)
        val navView: BottomNavigationView = findViewById(R.id.navigation)
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // The launching intent must carry the exam id under "ref", because this feeds every
        // Firestore path below.
        testRef = intent.getStringExtra("ref")
        sp = getSharedPreferences("ATPL", Context.MODE_PRIVATE)
        hash = sp.getLong("hash", 0)
        if (hash == 0L) {
            val intent = Intent(this, MainActivity::class.java)
            // A boolean extra keyed "3904" is sent to MainActivity when no hash is stored.
            intent.putExtra("3904", true)
            startActivity(intent)
        }
        // The pending task is kept so that scoring can be chained on it later; a success listener
        // added to a task that has already completed still runs.
        val myExam = usersRef.document(hash.toString()).collection("exams")
                .document(testRef)
                .get()
                .addOnSuccessListener { document ->
                    if (document.exists()) {
                        document.toObject(UserExam::class.java)!!.answers?.let {
                            myAnswers = it
                        }
                        // A completed document with no answers map sends the user back, because
                        // there is nothing to score.
                        if (document.toObject(UserExam::class.java)!!.answers == null) {
                            onBackPressed()
                            Toasty.info(
                                    this,
                                    "Hey You didn't answer a single question",
                                    Toast.LENGTH_LONG
                            ).show()
                        }
                        // An exam that is not marked completed is not reported, so the user is
                        // sent back with a warning.
                        if (!document.toObject(UserExam::class.java)!!.completed) {
                            Toasty.warning(
                                    this,
                                    "Please submit the test first!",
                                    Toast.LENGTH_LONG
                            ).show()
                            onBackPressed()
                        }
                        Log.e("done?", "true")
                    } else {
                        Toasty.warning(this, "Please submit the test first!", Toast.LENGTH_LONG)
                                .show()
                        onBackPressed()
                    }
                }
        // Answers are requested only inside the questions callback, so questions[k] is already
        // filled when calculateScore looks it up.
        examsRef.document(testRef)
                .collection("questions").get().addOnSuccessListener { snapshot ->
                    for (doc in snapshot.documents) {
                        questions[doc.id] = doc.toObject(Question::class.java)!!
                    }
                    examsRef.document(testRef)
                            .collection("answers").get().addOnSuccessListener {
                                for (doc in it.documents) {
                                    // Each answer document must hold a non-null value; its descr
                                    // text becomes the explanation shown under the solution.
                                    answers[doc.id] = doc.toObject(Solution::class.java)!!.value!!
                                    explainations[doc.id] =
                                            doc.toObject(Solution::class.java)!!.descr
                                    Log.e("tagx", "" + doc.id + ": " + answers[doc.id])
                                }
                                // Chaining on myExam makes scoring wait for myAnswers as well,
                                // whichever request finishes last.
                                myExam.addOnSuccessListener { calculateScore() }
                            }
                }
    }

    /**
     * Marks each question +4 if correct and -1 if wrong, with no change if unanswered. For
     * example, 10 keys with 6 correct and 2 wrong give 24 - 2 = 22, and the pie then gets 6, 2 and
     * 2.
     */
    internal fun calculateScore() {
        var tempCorr = 0
        var tempIncorr = 0
        for ((k, v) in answers) {
            // 1 = correct, -1 = incorrect, 0 = not answered
            var type = 0
            Log.e("tag1", "" + k + ": " + v)
            // type stays 0 when the key is missing or maps to null, so unattempted questions show
            // as amber with zero marks.
            if (myAnswers.containsKey(k)) {
                Log.e("tag2", "" + k + ": " + myAnswers[k])
                if (v == myAnswers[k]) {
                    score += 4
                    type = 1
                    tempCorr += 1
                    Log.e("answer", "correct")
                } else if (myAnswers[k] != null) {
                    score -= 1
                    tempIncorr += 1
                    type = -1
                    Log.e("answer", "incorrect")
                }
                if (myAnswers[k] == null) {
                    type = 0
                }
            }
            // Keys must be two integers joined by '_', otherwise toInt throws; the question text
            // and explanation for the key must also exist.
            if (myAnswers[k] != null)
                displaySolutions[k] =
                        DisplaySolution(
                                k.split('_')[0].toInt(),
                                k.split('_')[1].toInt(),
                                type,
                                questions[k]!!.text!!,
                                questions[k]!!.options,
                                answers[k]!!,
                                myAnswers[k],
                                explainations[k]!!
                        )
            if (myAnswers[k] == null) {
                // Unanswered questions store 404 as the user's answer, which onBindViewHolder
                // reads as not answered.
                displaySolutions[k] =
                        DisplaySolution(
                                k.split('_')[0].toInt(),
                                k.split('_')[1].toInt(),
                                type,
                                questions[k]!!.text!!,
                                questions[k]!!.options,
                                answers[k]!!,
                                404,
                                explainations[k]!!
                        )
            }
        }
        // sortedBy is stable and toMap keeps insertion order, so sorting by sn and then by sub
        // yields groups by sub with sn ascending inside each group.
        displaySolutions = displaySolutions.toList().sortedBy { it.second.sn }.toMap().toMutableMap()
        displaySolutions =
                displaySolutions.toList().sortedBy { it.second.sub }.toMap().toMutableMap()
        // The list is built from the freshly sorted map before the chart and score are set.
        makeSolutions()
        val corr = (tempCorr * 1.0f)
        val inCorr = (tempIncorr * 1.0f)
        // Counts every scored question that was neither correct nor incorrect, including keys
        // missing from myAnswers.
        val notSolved = (answers.size * 1.0f) - corr - inCorr
        // score is never reset, so the shown total assumes calculateScore runs once per screen.
        findViewById<TextView>(R.id.score).text = "" + score
        setPieChart(corr, inCorr, notSolved)
    }

    private fun makeSolutions() {
        findViewById<RecyclerView>(R.id.answers).layoutManager =
                LinearLayoutManager(
                        this
                )
        findViewById<RecyclerView>(R.id.answers).adapter = DisplaySolutionAdapter(
                displaySolutions,
                this
        )
        findViewById<RecyclerView>(R.id.answers).adapter.notifyDataSetChanged()
    }

    private fun setPieChart(corr: Float, incorr: Float, notSolved: Float) {
        // Slices are shown as shares of the total, e.g. 6, 2 and 2 become 60%, 20% and 20%.
        findViewById<PieChart>(R.id.piechart).setUsePercentValues(true)
        findViewById<PieChart>(R.id.piechart).setEntryLabelColor(Color.DKGRAY)
        val values = listOf(
                PieEntry(corr, "Correct"),
                PieEntry(incorr, "Incorrect"),
                PieEntry(notSolved, "Unattempted")
        )
        val set = PieDataSet(values, "Answers")
        // Colours match the entries by index: green for correct, red for incorrect and amber for
        // unattempted.
        set.colors = listOf(
                ContextCompat.getColor(this, R.color.lightGreen),
                ContextCompat.getColor(this, R.color.lightRed),
                ContextCompat.getColor(this, R.color.lightAmber)
        )
        set.valueLineColor = Color.BLACK
        val data = PieData(set)
        findViewById<PieChart>(R.id.piechart).data = data
        findViewById<PieChart>(R.id.piechart)
                .animateY(2000, Easing.EasingOption.EaseInSine)
    }

    /**
     * Holds the row's views so they are looked up once per inflated row rather than on every bind.
     */
    class DisplaySolutionHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val number = view.findViewById<TextView>(R.id.answer)
        val marks = view.findViewById<TextView>(R.id.marks)
        val answered = view.findViewById<TextView>(R.id.answered)
        val correct = view.findViewById<TextView>(R.id.correct_answer)
        val content = view.findViewById<MathView>(R.id.content)

    }

    /**
     * Inner so it can read the activity's resources and colours; rows follow the iteration order
     * of the given map, which calculateScore has already sorted.
     */
    inner class DisplaySolutionAdapter(
            solutions: Map<String, DisplaySolution>,
            val context: Context
    ) : RecyclerView.Adapter<DisplaySolutionHolder>() {
        /**
         * Values and keys are live views of the same map, so position n in one lines up with
         * position n in the other.
         */
        var solutionList = solutions.values
        var solutionKeys = solutions.keys


        override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
        ): DisplaySolutionHolder {
            val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.solution, parent, false)
            return DisplaySolutionHolder(view)
        }

        override fun getItemCount(): Int {
            return solutionKeys.size
        }

        override fun onBindViewHolder(holder: DisplaySolutionHolder, position: Int) {

            holder.number.text = solutionList.elementAt(position).sn.toString()

            // Both null and the 404 marker count as not answered.
            if (solutionList.elementAt(position).answered == null || solutionList.elementAt(position).answered == 404)
                holder.answered.text = resources.getText(R.string.txt_not_answered)
            else
                holder.answered.text = (solutionList.elementAt(position).answered!! + 1).toString()
            holder.correct.text = (solutionList.elementAt(position).answer!! + 1).toString()
            // The type set in calculateScore picks the label and colour: 1 gives +4 on green, -1
            // gives -1 on red, and anything else gives 0 on amber.
            if (solutionList.elementAt(position).type == 1) {
                holder.marks.text = "+4"
                holder.marks.setBackgroundColor(
                        ContextCompat.getColor(
                                this@TestReport,
                                R.color.lightGreen
                        )
                )
            }
            else if (solutionList.elementAt(position).type == -1) {
                holder.marks.text = "-1"
                holder.marks.setBackgroundColor(
                        ContextCompat.getColor(
                                this@TestReport,
                                R.color.lightRed
                        )
                )
            }
            else if (solutionList.elementAt(position).type == 0) {
                holder.marks.text = "0"
                holder.marks.setBackgroundColor(
                        ContextCompat.getColor(
                                this@TestReport,
                                R.color.lightAmber
                        )
                )
            }
            else {
                holder.marks.text = "0"
                holder.marks.setBackgroundColor(
                        ContextCompat.getColor(
                                this@TestReport,
                                R.color.lightAmber
                        )
                )
            }
            // Builds an HTML string for MathView that joins the question text, the numbered
            // options inline and then the explanation under a Solution heading.
            var question = "<u>Question:</u><br/> " + solutionList.elementAt(position).question + ""
            if (solutionList.elementAt(position).options != null)
                for ((i, v) in solutionList.elementAt(position).options!!.withIndex())
                    question += "  " + (i + 1) + "." + v + ""
            question += """<u>Solution:</u>
                    ${solutionList.elementAt(position).solution}"""
            holder.content.text = question
        }

    }

}
