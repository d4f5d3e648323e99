/*
 * Shows the Firestore "exams" collection as a list of cards sorted by end time. A
 * FirestoreRecyclerAdapter maps each document to an Exam and binds it into an ExamHolder. The card
 * title is the exam's ref, and the body has one line per subject giving its question count. A
 * card's button opens TestReport with the ref as the "ref" extra. The adapter gets live updates
 * only between onStart and onStop, so onCreate must build it before onStart runs.
 */
package com.tellanix.atpl

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore

import kotlinx.android.synthetic.main.activity_dashboard.*

class Dashboard : AppCompatActivity() {

    // lateinit because it needs the query built in onCreate, and onStart and onStop use it only
    // after that.
    lateinit var adapter: FirestoreRecyclerAdapter<Exam, ExamHolder>
    val db: FirebaseFirestore = FirebaseFirestore.getInstance()
    val examsRef: CollectionReference = db.collection("exams")
    val usersRef: CollectionReference = db.collection("users")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        // Ascending, so exams ending soonest come first; Firestore leaves out documents that lack
        // an end field.
        val query = examsRef.orderBy("end")

        // Each snapshot becomes an Exam through its no-argument constructor and property setters.
        val options = FirestoreRecyclerOptions.Builder<Exam>().setQuery(query,Exam::class.java).build()
        adapter = object : FirestoreRecyclerAdapter<Exam, ExamHolder>(options) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExamHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.card_test, parent, false)
                return ExamHolder(view)
            }

            override fun onBindViewHolder(holder: ExamHolder, position: Int, model: Exam) {
                holder.name.text=model.ref
                // Holders are recycled, so the text is cleared first; otherwise append would add
                // to a previous exam's lines.
                holder.description.text=""
                // One line per subject, with the subject name in bold
                for(sub in model.subjects){
                    val string = SpannableString(sub.name+": "+sub.nQ+"\n")
                    // The bold span covers only the name: for "Maths: 30" it spans indices 0 to 5,
                    // leaving ": 30" plain.
                    string.setSpan(StyleSpan(Typeface.BOLD),0,sub.name.length,0)
                    holder.description.append(string)
                }
                holder.navigate.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View?) {
                        val intent = Intent(this@Dashboard, TestReport::class.java)
                        intent.putExtra("ref",model.ref)
                        startActivity(intent)
                    }

                })
            }

        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter.notifyDataSetChanged()
    }

    inner class ExamHolder(var view:View): RecyclerView.ViewHolder(view){
        var name: TextView = view.findViewById(R.id.name)
        var description: TextView = view.findViewById(R.id.description)
        var navigate: Button = view.findViewById(R.id.view)
    }
    override fun onStop() {
        // Ends the snapshot listener so no updates arrive while the activity is hidden.
        adapter.stopListening()
        super.onStop()
    }
    override fun onStart() {
        adapter.startListening()
        super.onStart()
    }
}
