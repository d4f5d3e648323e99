/*
 * Runs a timed multiple-choice exam for one exam reference and keeps the user's progress in
 * Firestore. onCreate reads the user's saved exam record and restores earlier answers. It then
 * loads and sorts the questions into a swipeable card stack, and startTest builds a numbered grid
 * per subject and starts the countdown. Each question card is an HTML page in a WebView whose
 * script calls back into performClick or cancelled through the "ok" JavaScript interface. Those
 * callbacks colour the matching grid cell, advance the stack and merge the whole answers map into
 * the user's exam document.
 */
package com.tellanix.atpl

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.BaseAdapter
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

import es.dmoral.toasty.Toasty

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_exam.*

import link.fls.swipestack.SwipeStack

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

/**
 * Full-screen exam screen that owns the question stack, the subject grid in the bottom sheet, the
 * countdown timer and the answers map, all keyed by the exam reference passed in the launching
 * intent.
 */
class ExamActivity : AppCompatActivity() {

    /**
     * Set to true in onCreate and to false in hide(); nothing shown here reads it.
     */
    private var mVisible: Boolean = false
    /**
     * Main-thread handler that schedules the delayed hide steps, so pending runnables can be
     * removed before new ones are posted.
     */
    private val mHideHandler = Handler()
    /**
     * Second hide step, posted by hide() after UI_ANIMATION_DELAY so the action bar and controls
     * hide before the system bars go.
     */
    private val mHidePart2Runnable = Runnable {
        // Delayed removal of status and navigation bar
        fullscreen_content.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }
    /**
     * Show step that brings back the action bar and controls; hide() removes any pending copy
     * before it schedules the bar-hiding step.
     */
    private val mShowPart2Runnable = Runnable {
        // Delayed display of UI elements
        supportActionBar?.show()
        fullscreen_content_controls.visibility = View.VISIBLE
    }
    /**
     * Despite the name, true means the bottom sheet is collapsed, so the next fab tap expands it;
     * hide() also checks it before hiding the controls.
     */
    var bottomSheetVisible: Boolean = true
    /**
     * Posted by delayedHide so that repeated requests replace one another instead of stacking up.
     */
    private val mHideRunnable = Runnable { hide() }
    /**
     * The user's saved progress for this exam, from Firestore or a fresh UserExam when no document
     * exists; startTest reads completed and time from it.
     */
    private lateinit var userExam: UserExam
    val db = FirebaseFirestore.getInstance()
    /**
     * Controls the panel that holds the subject grid; assigned in initBottomSheet, which must run
     * before the fab listener is used.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    /**
     * User document id read from shared preferences; every Firestore write goes under
     * users/{user}/exams/{ref}.
     */
    private lateinit var user: String
    private lateinit var sp: SharedPreferences
    /**
     * Live list shown by the swipe stack; initData fills it, and a grid click replaces it with a
     * trimmed copy of data.
     */
    var mData: MutableList<Question> = mutableListOf()
    /**
     * Sorted, read-only snapshot of all questions, taken once loading finishes; grid clicks
     * rebuild mData from it, so a click before questions load has nothing to copy.
     */
    private lateinit var data: List<Question>

    /**
     * Answers keyed "sub_sn" to a zero-based option index, or null once cleared; the whole map is
     * merged into Firestore after each change.
     */
    var answers = mutableMapOf<String, Int?>()
    private lateinit var stackAdapter: SwipeStackAdapter
    /**
     * Exam document id from the intent; it names both the shared exam under exams/ and the user's
     * copy under users/{user}/exams/.
     */
    private lateinit var ref: String
    /**
     * Kept so onDestroy can cancel the countdown; it stays null until startTest's exam fetch
     * succeeds.
     */
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_exam)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        mVisible = true
        // The adapter is attached to the still-empty mData list, so the stack shows questions once
        // initData adds them and notifies.
        stackAdapter = SwipeStackAdapter(mData)
        fullscreen_content.adapter = stackAdapter

        // An empty reference has no exam to load, so the activity closes at once.
        ref=intent.getStringExtra("ref")
        if(ref==""){
            finish()
            return
        }

        // initUser may start MainActivity and call finish(); the isFinishing check stops the
        // Firestore load for a missing user.
        initUser()
        if (isFinishing) return
        // Everything that needs the user's saved state is set up inside the success listener:
        // restored answers, question loading, the bottom sheet, the fab toggle, the grid and
        // timer, and the submit action.
        db.collection("users").document(user).collection("exams").document(ref).get()
                .addOnSuccessListener { documentSnapshot ->
                    userExam = if (documentSnapshot.toObject(UserExam::class.java)==null) UserExam() else documentSnapshot.toObject(UserExam::class.java)!!

                    // Restored answers are copied into a mutable map so later callbacks can add or
                    // null entries without changing userExam.
                    if (userExam.answers!=null){
                        answers = userExam.answers!!.toMutableMap()
                    }
                    initData()
                    initBottomSheet()
                    // The fab flips the bottom sheet between expanded and collapsed and keeps
                    // bottomSheetVisible in step with it.
                    fab.setOnClickListener { view ->
                        if (bottomSheetVisible) {
                            bottomSheetBehavior.state=BottomSheetBehavior.STATE_EXPANDED
                            bottomSheetVisible=false
                        } else {
                            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                            bottomSheetVisible=true
                        }
                    }
                    fullscreen_content_controls.visibility = View.VISIBLE
                    // Builds the grid and starts the timer only after userExam is set, because the
                    // countdown length depends on its completed and time fields.
                    startTest()

                    submit.setOnClickListener {
                        // Submission needs the Snackbar's "Yes!" action; it merges completed=true
                        // into the user's exam document without waiting for the write and closes
                        // the screen.
                        Snackbar.make(it, "Are you sure you want to submit?", Snackbar.LENGTH_LONG).setAction("Yes!") {
                            val exam= mapOf("completed" to true)
                            db.collection("users").document(user).collection("exams").document(ref)
                                    .set(exam, SetOptions.merge())
                            finish()
                        }.setActionTextColor(Color.YELLOW).show()
                    }
                }
                .addOnFailureListener { exception ->
                    Snackbar.make(coordinator, "Problem loading data: ${exception.message}", Snackbar.LENGTH_LONG).setAction("Retry"){
                        // Retry rebuilds the activity, which runs onCreate again and repeats the
                        // Firestore read.
                        recreate()
                    }.setActionTextColor(Color.RED).show()
                }
    }

    /**
     * Loads the stored user id. When none is stored, it opens MainActivity with a boolean extra
     * and finishes, leaving the caller to check isFinishing.
     */
    private fun initUser() {
        sp = this.getSharedPreferences("ATPL", Context.MODE_PRIVATE)
        user=sp.getString("id","")
        if(user==""){
            val i=Intent(this,MainActivity::class.java)
            i.putExtra("3904",true)
            startActivity(i)
            finish()
        }
    }

    /**
     * For request code 3904, the result code itself is turned into a string and stored as the user
     * id; other requests only go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode==3904){
            user=resultCode.toString()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * Reads every question of the exam into mData. It then sorts by sn and then by sub, and
     * because sortBy is stable the list ends ordered by subject and by number within a subject.
     */
    internal fun initData(){
        db.collection("exams").document(ref).collection("questions").get()
                .addOnCompleteListener {
                    // On a failed read nothing is added, but the sorting and the data snapshot
                    // below still run, so data becomes an empty list.
                    if(it.isSuccessful) {
                        it.result.documents.forEach { documentSnapshot ->
                            mData.add(documentSnapshot.toObject(Question::class.java)!!)
                        }
                        stackAdapter.notifyDataSetChanged()
                    }
                    if(mData.size>1){
                        mData.sortBy { item->item.sn }
                    }
                    if(mData.size>1){
                        mData.sortBy { item-> item.sub }
                    }

                    // Copies the ordered list so later changes to mData, such as grid jumps, can
                    // always be rebuilt from the full set.
                    data = mData.toList()
                }
    }

    /**
     * Reads the exam definition, adds a heading and a six-column grid of numbered cards for each
     * subject, then starts a countdown whose length comes from the user's saved time or the exam's
     * own time.
     */
    internal fun startTest() {
        db.collection("exams").document(ref).get().addOnCompleteListener { task ->

            progress.visibility=MaterialProgressBar.GONE
            // A failed read or a missing exam document leaves only the progress bar hidden: no
            // grid and no timer are created.
            if (!task.isSuccessful || !task.result.exists()) return@addOnCompleteListener
            val exam = task.result.toObject(Exam::class.java)!!

            // The subject index i is zero-based and is used as the sub value in card tags and ids,
            // so it has to match Question.sub for grid clicks and colouring to find the right
            // questions.
            for (i in 0 until exam.subjects.size) {

                var heading = TextView(this)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    heading.setTextAppearance(android.R.style.TextAppearance_Material_Subhead)
                } else {
                    heading.textSize = 10F
                }
                heading.text = exam.subjects[i].name
                linear_layout.addView(heading)

                val gridLayout = GridLayout(this)
                gridLayout.columnCount = 6
                gridLayout.orientation = GridLayout.HORIZONTAL
                gridLayout.useDefaultMargins = true

                // Question numbers j run from 1 to nQ inclusive, matching sn values that start at
                // 1.
                for (j in 1..exam.subjects[i].nQ) {
                    val card = CardView(ContextThemeWrapper(baseContext, R.style.MyButton1))
                    card.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // The tag "i_j" is later split on '_' to find which question the stack should
                    // jump to.
                    card.tag = i.toString() + "_" + j
                    card.elevation = 8F
                    // Cantor pairing of (i, j) gives each subject and number pair its own view id;
                    // for example i=1, j=2 gives 1 + (3*4)/2 = 7. The adapter and performClick
                    // rebuild the same id to find this card.
                    card.id = i + (((i + j) * (i + j + 1)) / 2)

                    card.setPadding(8, 8, 8, 8)
                    val txt = TextView(this)
                    txt.text = j.toString()
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        txt.setTextAppearance(android.R.style.TextAppearance_Material_Subhead)
                    } else {
                        txt.setTextAppearance(this, android.R.style.TextAppearance_Material_Subhead)
                    }
                    txt.gravity = Gravity.CENTER
                    card.addView(txt)
                    val params = GridLayout.LayoutParams()
                    // Six equal cells fill the layout width minus a 96 px allowance for margins;
                    // for example a width of 1080 gives 984/6 = 164 px square cards.
                    params.width = (linear_layout.getWidth() - 96) / 6
                    params.height = (linear_layout.getWidth() - 96) / 6
                    params.setMargins(8, 8, 8, 8)
                    gridLayout.addView(card, params)
                    card.setOnClickListener {
                        val cardTag = card.tag.toString()
                        Log.e("cardTag", cardTag)

                        // Starts again from the full sorted snapshot. It then drops questions from
                        // earlier subjects, and earlier numbers in the same subject, so for tag
                        // "1_3" the stack begins at subject 1, question 3.
                        mData = data.toMutableList()
                        // Drop every question that comes before the selected one
                        mData.removeAll { item ->
                            item.sub < (cardTag.split('_').get(0)).toInt() || (
                                    item.sub == (cardTag.split('_').get(0)).toInt()
                                            && item.sn < (cardTag.split('_').get(1)).toInt()
                                    )
                        }

                        // The stack is reset and given a new adapter over the trimmed list, so the
                        // first remaining question becomes the top card.
                        fullscreen_content.resetStack()
                        stackAdapter = SwipeStackAdapter(mData)
                        stackAdapter.notifyDataSetChanged()
                        fullscreen_content.adapter = stackAdapter

                    }
                }
                linear_layout.addView(gridLayout)
            }

            // A completed exam gets a zero-length timer. Otherwise saved minutes win over the
            // exam's minutes, and both are turned into milliseconds, so 90 minutes gives 5,400,000
            // ms.
            val time: Long
            time = if (userExam.completed) {
                0
            } else if (userExam.time == null) {
                exam.time.toLong() * 60 * 1000
            } else {
                userExam.time!!.toLong() * 60 * 1000
            }
            val pattern = "%02d:%02d:%02d"
            // Ticks once a second; the duration is fixed when the timer is created and is not
            // changed by later Firestore writes.
            timer = object : CountDownTimer(time, 1000) {

                override fun onTick(millisUntilFinished: Long) {
                    // Splits the remaining milliseconds into hours, minutes within the hour and
                    // seconds within the minute; for example 5,400,000 ms becomes 1, 30 and 0.
                    val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                    val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))
                    val hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished)

                    // On ticks where the minute part is a multiple of 5 and the seconds a multiple
                    // of 15, the remaining total minutes less 5 are saved; at 00:25:00 that writes
                    // time=20, which a later restart reads back as the countdown length.
                    if (minutes % 5 == 0L&&seconds%15==0L) {
                        val data = mapOf("time" to (hours * 60 + minutes - 5))
                        db.collection("users").document(user).collection("exams").document(ref).set(data, SetOptions.merge())
                    }
                    // The display uses the hh:mm:ss pattern, so 5,400,000 ms shows "01:30:00".
                    time_head.text = String.format(pattern, hours, minutes, seconds)

                }

                // When time runs out, the exam is marked completed the same way as a manual submit
                // and the screen closes.
                override fun onFinish() {
                    Snackbar.make(fullscreen_content, "Time Up!", Snackbar.LENGTH_LONG).show()
                    val exam= mapOf("completed" to true)
                    db.collection("users").document(user).collection("exams").document(ref)
                            .set(exam, SetOptions.merge())
                    finish()
                }
            }.start()
        }
    }

    /**
     * Cancelling stops further ticks from updating views or writing the remaining time once the
     * activity is gone.
     */
    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * Schedules the first hide shortly after creation so the exam opens in full-screen mode.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        delayedHide(100)
    }

    /**
     * Finds the sheet view and uses a zero peek height, so the collapsed state hides the sheet
     * completely until the fab expands it.
     */
    internal fun initBottomSheet() {
        val bottomSheet = findViewById<LinearLayout>(R.id.include5)
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior.peekHeight = 0
        bottomSheetBehavior.state=BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Hides the action bar, and the controls when bottomSheetVisible is true, at once; the status
     * and navigation bars go later through mHidePart2Runnable.
     */
    private fun hide() {
        // Hide UI first
        supportActionBar?.hide()
        if(bottomSheetVisible)
            fullscreen_content_controls.visibility = View.GONE
        mVisible = false

        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.removeCallbacks(mShowPart2Runnable)
        // Any pending show step is dropped first, so it cannot undo the hide.
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    /**
     * Replaces any pending hide with a new one after delayMillis, so only the latest request runs.
     */
    private fun delayedHide(delayMillis: Int) {
        mHideHandler.removeCallbacks(mHideRunnable)
        mHideHandler.postDelayed(mHideRunnable, delayMillis.toLong())
    }

    /**
     * Called from the page script's submit() through the "ok" bridge; WebView runs bridge calls
     * off the main thread, so the work is wrapped in runOnUiThread. s is the chosen button id
     * "1"–"4", and tag is the grid card id.
     */
    @JavascriptInterface
    fun performClick(tag: String?, s: String?, sub: Int, sn: Int) = runOnUiThread {
        Log.d("xx", tag)

        // Colouring needs both values: a nonzero choice turns the card green and shows a toast, a
        // zero choice turns it red, and parse or lookup failures are only logged.
        if (s != null&&tag!=null) {
            try {
                if (Integer.parseInt(s) != 0) {
                    findViewById<CardView>(Integer.parseInt(tag)).setCardBackgroundColor(Color.rgb(129, 199, 132))
                    Toasty.info(this, "submitted: $s", Toast.LENGTH_LONG).show()
                } else {
                    findViewById<CardView>(Integer.parseInt(tag)).setCardBackgroundColor(Color.rgb(229, 115, 115))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Moves on to the next question whether or not the colouring worked.
        findViewById<SwipeStack>(R.id.fullscreen_content).swipeTopViewToRight()

        // The one-based button id is saved as a zero-based index; choosing button 3 stores 2 under
        // "sub_sn". When s is null the map keeps its old value, but it is still written out below.
        if (s != null) {
            answers.put(sub.toString() + "_" + sn, Integer.parseInt(s)-1)
        }
        val answer = mapOf("answers" to answers)
        db.collection("users").document(user).collection("exams").document(ref)
                .set(answer, SetOptions.merge())

    }

    /**
     * Called from the page script's cancel(). It sends the card to the left, sets the answer to
     * null rather than removing it, saves the map and marks the grid card red.
     */
    @JavascriptInterface
    fun cancelled(tag: String?, sub: Int, sn: Int) = runOnUiThread {
        findViewById<SwipeStack>(R.id.fullscreen_content).swipeTopViewToLeft()
        answers.put("" + sub + "_" + sn, null)
        val answer = mapOf("answers" to answers)
        db.collection("users").document(user).collection("exams").document(ref)
                .set(answer, SetOptions.merge())

        tag?.let{findViewById<CardView>(it.toInt()).setCardBackgroundColor(Color.rgb(229, 115, 115)) }
        Toasty.info(this, "cancelled", Toast.LENGTH_LONG).show()
    }

    companion object {
        /**
         * Delay between hiding the controls and hiding the system bars.
         */
        private val UI_ANIMATION_DELAY = 300
    }

    /**
     * Inner class so each card can read the activity's answers map, find grid cards by id and
     * register the activity as the page's JavaScript bridge.
     */
    inner class SwipeStackAdapter constructor(private val mData: List<Question>) : BaseAdapter() {

        override fun getCount(): Int {
            return mData.size
        }

        override fun getItem(position: Int): Question {
            return mData[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Builds one question card: it sets the number label and the star toggle, then loads an
         * HTML page whose buttons and script carry this question's sub, sn and grid card id.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            // A recycled view is reused as is and only refilled; a new one is inflated from
            // R.layout.card.
            if (convertView == null) {
                val inflater = layoutInflater
                convertView = inflater.inflate(R.layout.card, parent, false)
            }

            val row = convertView!!
            val textView = row.findViewById<TextView>(R.id.number)
            textView.text = mData[position].sn.toString()

            // Same pairing formula as the grid cards, with sub as the subject index and sn as the
            // number, so i is the id of this question's grid card.
            val i = (mData[position].sub + mData[position].sn) * (mData[position].sub + mData[position].sn + 1) / 2 + mData[position].sub

            val button = row.findViewById<ImageButton>(R.id.star)
            // The button's tag holds the star state: true means unmarked, so a tap marks the grid
            // card purple and advances the stack, and the next tap sets it back to white.
            button.tag=true
            button.setOnClickListener {
                val mark: Boolean = button.tag as Boolean
                if (mark) {
                    findViewById<CardView>(i).setCardBackgroundColor(Color.rgb(149, 117, 205))
                    button.tag=false
                    button.setImageResource(R.drawable.ic_star)
                    Toasty.info(this@ExamActivity, "Marked for review", Toast.LENGTH_LONG).show()
                    findViewById<SwipeStack>(R.id.fullscreen_content).swipeTopViewToRight()
                } else {
                        if (mark == false) {
                            findViewById<CardView>(i).setCardBackgroundColor(Color.WHITE)
                            button.tag=true
                            button.setImageResource(R.drawable.ic_star_border)
                        }
                }
            }
            // Maps button positions to CSS classes so a saved answer is drawn as selected when the
            // page loads.
            val map = mutableMapOf<Int,String>()
            var option=405
            try{
                // A saved zero-based answer is shifted to the one-based button id; for example a
                // stored 2 selects button 3. With no saved answer, option keeps a value outside
                // 0..5 and every button gets the normal style.
                answers[mData[position].sub.toString()+"_"+mData[position].sn]?.let { option = it + 1 }
            }catch (e:Exception){
                e.printStackTrace()
            }
            for (i in 0..5){
                if (i == option) {
                    map[i] = "button-selected button"
                }else{
                    map[i] = "button-normal button"
                }
            }

            val web = row.findViewById<WebView>(R.id.question)
            val webSettings = web.settings
            webSettings.javaScriptEnabled = true

            val mimeType = "text/html"
            val encoding = "utf-8"
            // Inline page holding the question text, four option buttons and Clear or
            // Save-and-Next buttons. Its submit() and cancel() pass the grid card id i, the
            // selected value, sub and sn to the "ok" bridge, and MathJax is loaded for TeX in
            // questions and options.
            val data = "\n" +
                    "                        <link href=\"https://fonts.googleapis.com/css?family=Quicksand\" rel=\"stylesheet\">\n" +
                    "                        <style>\n" +
                    "                        .selected {\n" +
                    "\n" +
                    "                        }\n" +
                    "                        .unselected{\n" +
                    "                            border: 0px solid red;\n" +
                    "                            border-radius: 15px;\n" +
                    "                        }\n" +
                    "                        p{\n" +
                    "                            font-family: 'Quicksand', serif;\n" +
                    "                            font-size: 15px\n" +
                    "                        }\n" +
                    "                        .btn-group .button {\n" +
                    "                                width:100%;\n" +
                    "                                display: inline-block;\n" +
                    "                                font-family: 'Quicksand', serif;\n" +
                    "                                font-size: 15px;\n" +
                    "                                border-radius: 20px;\n" +
                    "                                padding: 16px 32px;\n" +
                    "                                text-align: center;\n" +
                    "                                text-decoration: none;\n" +
                    "                                display: inline-block;\n" +
                    "                                font-size: 16px;\n" +
                    "                                margin: 4px 2px;\n" +
                    "                                -webkit-transition-duration: 0.4s; /* Safari */\n" +
                    "                                transition-duration: 0.4s;\n" +
                    "                                cursor: pointer;\n" +
                    "                                word-wrap: break-word;\n" +
                    "                            }\n" +
                    "                            .button-selected{\n" +
                    "                                background-color: #4527A0;\n" +
                    "                                color: white;\n" +
                    "                                border: none;\n" +
                    "                            }\n" +
                    "                            .button-normal{\n" +
                    "                                background-color: white;\n" +
                    "                                color: black;\n" +
                    "                                border: 2px solid #4527A0;\n" +
                    "                            }\n" +
                    "                            .sticky {\n" +
                    "                                right:0;\n" +
                    "                                position: -webkit-sticky;\n" +
                    "                                position: sticky;\n" +
                    "                                bottom: 0;\n" +
                    "                                width:auto;\n" +
                    "                                float: right;\n" +
                    "                            }\n" +
                    "                            .submit{\n" +
                    "                                background-color: #F9A825; /* Green */\n" +
                    "                                border: none;\n" +
                    "                                color: white;\n" +
                    "                                padding: 12px 12px;\n" +
                    "                                margin: 12px;\n" +
                    "                                text-align: center;\n" +
                    "                                text-decoration: none;\n" +
                    "                                display: inline-block;\n" +
                    "                                font-size: 15px;\n" +
                    "                            }\n" +
                    "                            .cancel{\n" +
                    "                                background-color: #e7e7e7;\n" +
                    "                                color: black;\n" +
                    "                                border: none;\n" +
                    "                                padding: 12px 12px;\n" +
                    "                                margin: 12px;\n" +
                    "                                text-align: center;\n" +
                    "                                text-decoration: none;\n" +
                    "                                display: inline-block;\n" +
                    "                                font-size: 15px;\n" +
                    "                            }\n" +
                    "                            </style>\n" +
                    "                            <script language=\"javascript\">\n" +
                    "                            var value;\n" +
                    "                            window.clicked('2')\n" +
                    "                            function clicked(id)\n" +
                    "                            {\n" +
                    "                                for(i=1; i<5; i++){\n" +
                    "                                    if(i==id){\n" +
                    "                                        document.getElementById(i).className=\"button-selected button\";\n" +
                    "                                        value=id;\n" +
                    "                                    }\n" +
                    "                                    else{\n" +
                    "                                        document.getElementById(i).className=\"button-normal button\";\n" +
                    "                                    }\n" +
                    "                                }\n" +
                    "                            }\n" +
                    "                            function submit(){\n" +
                    "                                ok.performClick(\"" + i + "\",value," + mData[position].sub + "," + mData[position].sn + ");\n" +
                    "                            }\n" +
                    "                            function cancel(){\n" +
                    "                                ok.cancelled(\"" + i + "\"," + mData[position].sub + "," + mData[position].sn + ")\n" +
                    "                            }\n" +
                    "                            </script>\n" +
                    "                            <script type='text/javascript' src='https://cdn.mathjax.org/mathjax/latest/MathJax.js?config=TeX-AMS-MML_HTMLorMML'></script>\n" +
                    "                            <p>" + mData[position].text + "</p>\n" +
                    "                            <div class=\"btn-group\">\n" +
                    "                                <button class=\"" + map.get(1) + "\" id=\"1\" onclick=\"clicked('1')\">" + mData[position].options[0] + "</button>\n" +
                    "                                <button class=\"" + map.get(2) + "\" id=\"2\" onclick=\"clicked('2')\">" + mData[position].options[1] + "</button>\n" +
                    "                                <button class=\"" + map.get(3) + "\" id=\"3\" onclick=\"clicked('3')\">" + mData[position].options[2] + "</button>\n" +
                    "                                <button class=\"" + map.get(4) + "\" id=\"4\" onclick=\"clicked('4')\">" + mData[position].options[3] + "</button>\n" +
                    "                            </div>\n" +
                    "                            <div class=\"sticky\">\n" +
                    "                                <button class=\"cancel\" onclick=\"cancel()\">Clear</button>\n" +
                    "                                <button class=\"submit\" onclick=\"submit()\">Save and Next</button>\n" +
                    "                            </div>\n" +
                    "                    "


            // The page is loaded as a string under a fixed base URL, so relative references in it
            // resolve against that URL.
            web.loadDataWithBaseURL("http://bar", data, mimeType, encoding, "")
            // Exposes the activity under the name "ok", the same object the page's submit() and
            // cancel() call into.
            web.addJavascriptInterface(this@ExamActivity, "ok")
            web.isScrollContainer = false
            // For a question with a non-null saved answer, the page's init function is called with
            // the stored zero-based index.
            if (answers.containsKey(mData[position].sub.toString() + "_" + mData[position].sn) && answers[mData[position].sub.toString() + "_" + mData[position].sn]!=null) {
                web.loadUrl("javascript:init(" + answers[mData[position].sub.toString() + "_" + mData[position].sn] + ")")
            }
            return convertView
        }

    }
}
