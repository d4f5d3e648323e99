/*
 * Shows the exams that are running when the screen opens and lets the user start one. onCreate
 * listens to the exams collection ordered by end. Every snapshot rebuilds a map of running exams
 * keyed by document id and installs a fresh ExamAdapter. Attaching that adapter makes the
 * RecyclerView register an observer, and the adapter uses that hook to call onExamsLoaded, which
 * settles the progress and empty views. Each card's button opens ExamActivity with the exam's
 * document id.
 */
package com.tellanix.atpl

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import java.util.Date
import java.util.concurrent.TimeUnit

class TestPicker : AppCompatActivity() {
    private val db = FirebaseFirestore.getInstance()
    private lateinit var examsRef: CollectionReference
    private var examsList: MutableMap<String, Exam> = mutableMapOf<String, Exam>()
    private lateinit var registration: ListenerRegistration
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_picker)

        examsRef=db.collection("exams")
        val query= examsRef.orderBy("end")
        // This is taken once, so every later snapshot is filtered against the time the screen
        // opened, not the time of the event.
        val currentDate = com.google.firebase.Timestamp.now()
        registration = query.addSnapshotListener(object: EventListener<QuerySnapshot> {
            override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
                if(e!==null) {
                    Log.e("error", e.toString())
                    return
                }
                // A new map per snapshot drops exams that have ended or been deleted; being a
                // linked map, it keeps the query's ascending end order.
                examsList= mutableMapOf<String, Exam>()
                // The snapshot is treated as non-null whenever no error came with it.
                for(doc in snapshot!!){
                    // A document without start or end makes the !! checks below throw.
                    val ex = doc.toObject(Exam::class.java)
                    // keep only exams that are currently running
                    if (ex.start!!<currentDate && ex.end!!>currentDate){
                        examsList[doc.id] =ex
                    }
                }

                // A new adapter is installed each time, and attaching it is what triggers
                // registerAdapterDataObserver and so onExamsLoaded.
                findViewById<RecyclerView>(R.id.tests).adapter= ExamAdapter(examsList, this@TestPicker)
                findViewById<RecyclerView>(R.id.tests).adapter.notifyDataSetChanged()
            }
        })
        findViewById<RecyclerView>(R.id.tests).layoutManager= LinearLayoutManager(this)
    }

    override fun onDestroy() {
        // The registration was set in onCreate; removing it here stops snapshot callbacks once the
        // activity is gone.
        registration.remove()
        super.onDestroy()
    }

    /**
     * Hides the spinner after a snapshot has been shown and reveals the no_test card when that
     * snapshot held no running exam.
     */
    fun onExamsLoaded(itemCount: Int){
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        if(itemCount == 0){
            findViewById<CardView>(R.id.no_test).visibility = View.VISIBLE
        }
    }

    /**
     * Looks up the card_exam views once per holder, so binding only sets their contents.
     */
    class ExamHolder(var view: View): RecyclerView.ViewHolder(view){
        var ref = view.findViewById<TextView>(R.id.ref)
        var type = view.findViewById<TextView>(R.id.type)
        var maxMarks = view.findViewById<TextView>(R.id.max_marks)
        var pos = view.findViewById<TextView>(R.id.pos)
        var neg = view.findViewById<TextView>(R.id.neg)
        var neutral = view.findViewById<TextView>(R.id.neutral)
        var end = view.findViewById<TextView>(R.id.end)
        val navigate = view.findViewById<Button>(R.id.navigate)
        val subjects = view.findViewById<TextView>(R.id.subjects)
    }

    inner class ExamAdapter(map: MutableMap<String, Exam>, val context: Context): RecyclerView.Adapter<ExamHolder>(){
        /**
         * Values and keys come from the same linked map, so elementAt(position) on each refers to
         * the same exam and its document id.
         */
        var examList = map.values
        var examKeys = map.keys
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExamHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.card_exam, parent, false)
            return ExamHolder(view)
        }

        override fun getItemCount(): Int {
            return examList.size
        }

        override fun onBindViewHolder(holder: ExamHolder, position: Int) {
            holder.ref.text= examList.elementAt(position).ref
            holder.pos.text= "+"+examList.elementAt(position).pos.toString()
            holder.neg.text= "-"+examList.elementAt(position).neg.toString()
            holder.neutral.text= examList.elementAt(position).neutral.toString()
            holder.type.text= examList.elementAt(position).type
            holder.maxMarks.text= examList.elementAt(position).maxMarks.toString()
            // Milliseconds from now to the exam's end, measured each time the card is bound.
            val endDiff: Long= examList.elementAt(position).end!!.toDate().time-Date().time
            val remainingDays = TimeUnit.DAYS.convert(endDiff,TimeUnit.MILLISECONDS)
            // Hours left after whole days: 1.5 days is 129,600,000 ms, which gives 1 day and 36 −
            // 24 = 12 hours.
            val remainingHours = TimeUnit.HOURS.convert(endDiff,TimeUnit.MILLISECONDS)-TimeUnit.HOURS.convert(remainingDays,TimeUnit.DAYS)
            Log.e("end",examList.elementAt(position).end!!.toDate().time.toString()+':'+endDiff.toString())
            holder.end.text= remainingDays.toString()+" day(s) "+remainingHours.toString()+" hour(s)"
            // The position is captured at bind time and used to look up the document id that is
            // passed as the ref extra.
            holder.navigate.setOnClickListener(object: View.OnClickListener{
                override fun onClick(p0: View?) {
                    val intent = Intent(context, ExamActivity::class.java)
                    intent.putExtra("ref",examKeys.elementAt(position))
                    context.startActivity(intent)
                }
            })
            // Cleared first because holders are recycled and the loop below only appends.
            holder.subjects.setText("")
            for ( sub in examList.elementAt(position).subjects){
                val cs = SpannableString(sub.name+": "+sub.nQ+" questions \n")
                // The span covers just the subject name at the start of each appended line.
                cs.setSpan(Typeface.BOLD,0,sub.name.length,0)
                holder.subjects.append(cs)
            }

        }

        /**
         * Runs when a RecyclerView attaches this adapter, which here happens once per snapshot, so
         * itemCount is the size of the list just built.
         */
        override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
            Log.d("rv","data changed")
            onExamsLoaded(itemCount)
            super.registerAdapterDataObserver(observer)

        }
    }

}
