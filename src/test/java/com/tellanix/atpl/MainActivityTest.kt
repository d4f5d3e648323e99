/*
 * Drives MainActivity under Robolectric: the drawer, sign-in and profile linking, the profile
 * picture, feedback and the test button. setUp resets the server data and writes user 42, so
 * profile code 42 is found and any other code is not. The preferences start empty unless a test
 * calls link(). Dialogs are reached as the latest one shown, and the looper is idled after each
 * step so server replies have arrived.
 */
package com.tellanix.atpl

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RatingBar
import android.widget.TextView
import com.firebase.ui.auth.AuthUI
import com.google.firebase.storage.FirebaseStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        resetServer()
        user()
    }

    /**
     * Passes the optional intent as given, with null meaning none, then idles so the work that
     * setup posted has run.
     */
    private fun launch(intent: Intent? = null): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /** Runs the drawer's slide to its end; Robolectric draws no frames to drive it. */
    private fun settle(drawer: DrawerLayout) {
        idle(1)
        drawer.computeScroll()
        idle()
    }

    @Test
    fun homeOpensTheDrawerAtTheEndAndBackClosesIt() {
        link()
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer)
        // The first ImageButton in the toolbar is its navigation button.
        activity.findViewById<Toolbar>(R.id.toolbar).findAll<ImageButton>().first().performClick()
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(Gravity.END))
        activity.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(Gravity.END))
        // The subscription is logged during launch, so the log is checked rather than any widget.
        assertTrue(ShadowLog.getLogs().any { it.msg == "subscribed to atpl" })
    }

    @Test
    fun firstStartAsksForSignInThenForTheProfileCode() {
        // With no link in the preferences, launching asks for sign-in.
        val activity = launch()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AuthUI.ACTION_SIGN_IN, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        // An empty Intent is enough, because the IdpResponse here builds a response for any
        // non-null Intent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        assertTrue(dialogShows("Validate"))
    }

    @Test
    fun linkingAProfileStoresItsCodeAndId() {
        // The 3904 extra makes launch show the Validate dialog at once, which validate() then
        // fills in.
        launch(Intent().putExtra("3904", true))
        // 42 matches the users/42 document from setUp, so both the code and the id are stored.
        validate("42")
        assertEquals(42L, prefs().getLong("hash", 0))
        assertEquals("42", prefs().getString("id", null))
        assertEquals("Found You: Asha", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("event level_start") })
    }

    @Test
    fun validateDialogWarnsOfUnknownCodesAndRefusesText() {
        val activity = launch(Intent().putExtra("3904", true))
        // No users/7 document exists, so nothing is stored.
        validate("7")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No record found for 7"))
        assertFalse(prefs().contains("id"))
        // The settings item reopens the dialog, which is needed because validate() uses the latest
        // dialog.
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        validate("abc")
        assertEquals("uid has to be a Number :(", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun drawerShowsTheProfileAndUploadsAPickedPicture() {
        link()
        val picture = File.createTempFile("pic", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The picture is uploaded before launch so the drawer has one to load for profile 42.
        FirebaseStorage.getInstance().reference.child("images/42.jpg").putFile(Uri.fromFile(picture))
        val activity = launch()
        activity.findViewById<DrawerLayout>(R.id.drawer).openDrawer(Gravity.END, false)
        assertEquals("Asha", activity.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("98765", activity.findViewById<TextView>(R.id.id).text.toString())
        assertNotNull(activity.findViewById<android.widget.ImageView>(R.id.profilePic).drawable)

        activity.findViewById<android.widget.ImageView>(R.id.profilePic).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val uri = Uri.parse("content://media/external/images/media/7")
        // The picked uri serves a single byte, 9, and its cursor reports a first row, so the pick
        // is accepted.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(9)))
        shadowOf(activity.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun close() {}
        })
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
        assertEquals("Uploaded..!", activity.snackbar())
        // Downloading into the same file shows that the upload replaced bytes 1, 2, 3 with 9.
        FirebaseStorage.getInstance().reference.child("images/42.jpg").getFile(picture)
        assertEquals(listOf<Byte>(9), picture.readBytes().toList())
    }

    @Test
    fun feedbackIsSavedUnderTheProfileCode() {
        link()
        val activity = launch()
        activity.findViewById<android.view.View>(R.id.fab).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.suggestion)!!.setText("More mocks")
        dialog.findViewById<RatingBar>(R.id.rating_mobile)!!.rating = 4f
        dialog.findViewById<RatingBar>(R.id.rating_web)!!.rating = 3f
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The ratings are saved as strings, under the id that link() wrote.
        assertEquals(mapOf("suggestion" to "More mocks", "mobile" to "4.0", "web" to "3.0"), read("suggestions/42"))
        assertEquals(activity.getString(R.string.txt_thanks), activity.snackbar())
    }

    @Test
    fun testButtonOpensThePickerOnlyWithAProfileCode() {
        // Not linked: a click disables the button and paints it red.
        val unlinked = launch()
        unlinked.findViewById<Button>(R.id.btn_test).performClick()
        assertFalse(unlinked.findViewById<Button>(R.id.btn_test).isEnabled)
        assertEquals(Color.RED, (unlinked.findViewById<Button>(R.id.btn_test).background as ColorDrawable).color)

        link()
        val linked = launch()
        linked.findViewById<Button>(R.id.btn_test).performClick()
        idle()
        assertEquals(TestPicker::class.java.name, linked.startedActivity().component!!.className)
        assertEquals("Starting Test", linked.snackbar())
    }
}
