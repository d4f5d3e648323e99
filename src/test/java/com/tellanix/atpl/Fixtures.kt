/*
 * Fixtures shared by the Robolectric tests. They write and read server documents by slash path,
 * seed exam JEE1 with its questions and answers, link profile 42 through the ATPL preferences and
 * step the main looper. The view helpers walk whole view trees so tests can find widgets that have
 * no ids.
 */
package com.tellanix.atpl

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Date

/** Test data as the server holds it: an exam's id is its ref, a user's id is its uid. */
fun resetServer() {
    // Sets the static field named instance on both classes to null through reflection. Every test
    // class's setUp calls this before writing any data.
    for (type in listOf(FirebaseFirestore::class.java, FirebaseStorage::class.java)) {
        type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
}

/**
 * Segments alternate collection and document: users/42/exams/JEE1 is collection users, document
 * 42, collection exams, document JEE1. An odd number of segments ends in an index error.
 */
private fun doc(path: String): DocumentReference {
    val parts = path.split('/')
    var doc = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1])
    for (i in 2 until parts.size step 2) doc = doc.collection(parts[i]).document(parts[i + 1])
    return doc
}

fun put(path: String, data: Map<String, Any?>) = doc(path).set(data)

/**
 * Reads the task's result at once, without waiting. A document that does not exist gives null.
 */
fun read(path: String): Map<String, Any?>? = doc(path).get().result.data

/**
 * Fractional and negative hours work: 53.5 is 192,600,000 ms ahead, and -1.0 is an hour back.
 */
fun hoursFromNow(hours: Double) = Timestamp(Date(System.currentTimeMillis() + (hours * 3600_000).toLong()))

/**
 * By default the exam started an hour ago and ends 53.5 hours ahead. maxMarks 12 is the three
 * questions at 4 marks each.
 */
fun exam(ref: String, startHours: Double = -1.0, endHours: Double = 53.5) = put("exams/$ref", mapOf(
        "ref" to ref, "start" to hoursFromNow(startHours), "end" to hoursFromNow(endHours), "time" to 180,
        "type" to "main", "pos" to 4, "neg" to 1, "neutral" to 0, "maxMarks" to 12,
        "subjects" to listOf(mapOf("name" to "Physics", "nQ" to 2), mapOf("name" to "Chemistry", "nQ" to 1))))

/** Questions 0_1, 0_2 and 1_1 of exams/JEE1, with correct options 1, 2 and 3 (0-based 0..3). */
fun questions() {
    exam("JEE1")
    for ((key, correct) in listOf("0_1" to 1, "0_2" to 2, "1_1" to 3)) {
        val (sub, sn) = key.split('_').map { it.toInt() }
        put("exams/JEE1/questions/$key", mapOf("sub" to sub, "sn" to sn, "text" to "Q$key", "options" to listOf("a", "b", "c", "d")))
        put("exams/JEE1/answers/$key", mapOf("value" to correct, "descr" to "because $key"))
    }
}

fun user() = put("users/42", mapOf("uid" to 42L, "name" to "Asha", "mobile" to "98765"))

fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("ATPL", Context.MODE_PRIVATE)

/**
 * Writes the same id 42 that user() and the tests' users/42 paths use.
 */
fun link() = prefs().edit().putLong("hash", 42).putString("id", "42").apply()

/**
 * Runs the main-looper tasks that are due and moves the clock on by the given seconds; 0 runs only
 * what is due now.
 */
fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** Lays the list out on a tall screen and gives its rows. */
fun rows(list: RecyclerView): List<View> {
    // A RecyclerView creates only the rows that fit, so 5000 px of height makes room for every row
    // the tests use.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 5000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.snackbar(): String = findViewById<TextView>(android.support.design.R.id.snackbar_text).text.toString()

fun Activity.startedActivity() = shadowOf(this).nextStartedActivity

fun dialogShows(text: String) =
        ShadowDialog.getLatestDialog().window!!.decorView.findAll<TextView>().any { it.text.toString() == text }

/** Types into the "Validate" dialog's field and presses OK. */
fun validate(text: String) {
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    dialog.window!!.decorView.findAll<EditText>().first().setText(text)
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    idle()
}

inline fun <reified T : View> View.findAll(): List<T> = allViews(this).filterIsInstance<T>()

fun allViews(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList()
