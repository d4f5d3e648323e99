/*
 * Runs the app's home screen: it links the signed-in user to a numeric profile code, looks up
 * their record in the Firestore users collection, and offers test, attendance, feedback and
 * profile-photo actions. The code, held in hash, is the shared key: it is stored in
 * SharedPreferences under "hash", matched against each user document's uid field, and used to name
 * both the feedback document and the profile image path in Firebase Storage. When no code is
 * stored, FirebaseUI sign-in runs first, and a successful result opens the code dialog. The drawer
 * shows the name, phone and picture that earlier asynchronous calls fill in, so it can only show
 * them once those calls have finished.
 */
package com.tellanix.atpl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.NavigationView
import android.support.design.widget.Snackbar
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.mikhaellopez.circularimageview.CircularImageView

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_main.*

import java.io.File

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
        DrawerLayout.DrawerListener {

    /**
     * Profile code. It stays null until it is read from preferences or entered in the dialog, and
     * it is numeric so it can be compared with the uid field.
     */
    var hash: Number? = null

    /**
     * Request code for the FirebaseUI sign-in launch. onActivityResult uses it to tell that result
     * apart from the image picker's.
     */
    private val RC_SIGN_IN = 123

    private var user: String? = null

    private lateinit var phone: String

    /**
     * Temp file that receives the downloaded profile picture. It is created in onCreate and
     * deleted in onDestroy.
     */
    private lateinit var file: File

    /**
     * Set to true only after the download into file succeeds. onDrawerOpened decodes the file only
     * when this flag is set.
     */
    private var exists: Boolean = false

    /**
     * Filled, together with phone, by the uid lookup. Reading either one before that lookup
     * finishes throws, and onDrawerOpened catches that.
     */
    private lateinit var name: String

    lateinit var usersRef: CollectionReference

    private lateinit var storageReference: StorageReference

    lateinit var db: FirebaseFirestore
    /**
     * Holds the last user document that the code dialog matched.
     */
    lateinit var data: User
    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    lateinit var sp: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        window.setBackgroundDrawable(null)
        // These settings are applied to the shared instance before any query runs, because
        // Firestore rejects settings changes once an instance is in use.
        var s = FirebaseFirestoreSettings.Builder()
                .setTimestampsInSnapshotsEnabled(true).build()
        var firestore = FirebaseFirestore.getInstance()
        firestore.firestoreSettings = s
        if (intent.getBooleanExtra("3904", false)) {
            // Only the dialog is built here. Its OK handler reads sp, usersRef and
            // mFirebaseAnalytics, which are assigned further down in this method, before the user
            // can press OK.
            showProfileCodeDialog()


        }

        storageReference = FirebaseStorage.getInstance().reference
        db = FirebaseFirestore.getInstance()
        usersRef = db.collection("users")

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        setSupportActionBar(toolbar)






        sp = getSharedPreferences("ATPL", Context.MODE_PRIVATE)
        // A stored code skips sign-in. The default of 0 is never returned, because the key is
        // checked for first.
        if (sp.contains("hash")) {


            hash = sp.getLong("hash", 0)
        } else {
            // Email, phone and Google sign-in are offered. The result comes back through
            // onActivityResult with RC_SIGN_IN.
            val providers = listOf(
                    AuthUI.IdpConfig.EmailBuilder().build(),
                    AuthUI.IdpConfig.PhoneBuilder().build(),
                    AuthUI.IdpConfig.GoogleBuilder().build()
            )

            // Create and launch sign-in intent
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .build(),
                    RC_SIGN_IN)


        }


        try {
            // When no code has been stored yet, hash is null, so the !! throws and the catch skips
            // the lookup. With duplicate uids, the last document returned sets name and phone.
            usersRef.whereEqualTo("uid", hash!!.toLong())
                    .get()
                    .addOnSuccessListener { result ->
                        for (document in result) {
                            var u =document.toObject(User::class.java)
                            name = u.name!!
                            phone = u.mobile!!

                        }


                    }
        }catch (e:Exception){
            e.printStackTrace()
        }


        fab.setOnClickListener {

            showReportDialog()

        }
        // For hash 42, the picture is read from images/42.jpg. onActivityResult uploads to the
        // same path, so a new upload replaces the picture that gets downloaded at the next start.
        file = File.createTempFile("profile", "jpg")
        var imageRef = storageReference.child("images/"+hash+".jpg")
        imageRef.getFile(file)
                .addOnSuccessListener {
                    // Local temp file has been created
                    exists = true
                }

        // The toggle keeps the toolbar icon in step with the drawer state. The activity also
        // registers itself as a listener so that onDrawerOpened can fill in the header.
        val toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        drawer.addDrawerListener(this)
        nav_view.setNavigationItemSelectedListener(this)


        // The drawer opens from the END edge, so the navigation click opens or closes it there
        // instead of at the default start side.
        toolbar.setNavigationOnClickListener {
            if (drawer.isDrawerOpen(Gravity.END)) {
                drawer.closeDrawer(Gravity.END)
            } else {
                drawer.openDrawer(Gravity.END)
            }
        }


        // With no stored code, the button is disabled and turned red on the first tap, and it
        // stays that way until the activity is recreated.
        btn_test.setOnClickListener { view ->
            if (!sp.contains("hash")) {
                btn_test.isEnabled = false
                btn_test.setBackgroundColor(Color.RED)
            } else {
                Snackbar.make(view, "Starting Test", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show()

                var goToNextActivity = Intent(this, TestPicker::class.java)
                startActivity(goToNextActivity)
            }
        }

        btn_attendance.setOnClickListener {
            var goToNextActivity = Intent(this, Dashboard::class.java)
            startActivity(goToNextActivity)
        }
        // Subscribes to the "atpl" topic so that messages sent to that topic reach this device.
        FirebaseMessaging.getInstance().subscribeToTopic("atpl")



    }

    /**
     * Asks for the profile code, saves it, then searches users for a matching uid and reports the
     * result in toasts and an analytics event.
     */
    private fun showProfileCodeDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Validate")
        builder.setMessage("Please insert your unique profile code")
        // Use an EditText view to get user input.
        val input = EditText(this)
        input.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        builder.setView(input)
        builder.setPositiveButton(getString(android.R.string.ok)) { dialog, whichButton ->
            var h: Number

            try {
                // Input that is not numeric or is outside the Long range throws here, and the
                // catch shows the "has to be a Number" toast. For example, "42" becomes 42, while
                // "4a" only shows the toast.
                h = java.lang.Long.parseLong(input.text.toString())

                Log.d("xx", h.toString())
                hash = h

                var ed = sp.edit()
                // The code is saved before the lookup, so it is stored even when no record matches
                // it.
                ed.putLong("hash", h.toLong()).apply()



                if (h.toString() != "") {

                    usersRef.whereEqualTo("uid", h)
                            .get()
                            .addOnCompleteListener(OnCompleteListener<QuerySnapshot> { task ->
                              var bundle = Bundle()

                                bundle.putString("uid",h.toString())
                                // found is true only when the query succeeds and returns at least
                                // one document. A failed query logs false.
                                bundle.putBoolean("found", task.isSuccessful && !task.result.isEmpty)
                                mFirebaseAnalytics.logEvent("level_start", bundle)
                                if (task.isSuccessful) {
                                    if(task.result.isEmpty)
                                        Toasty.warning(this,"No record found for $h \n contact ATPL office immediately!",Toast.LENGTH_LONG,true).show()
                                    // When several documents share the uid, each one overwrites
                                    // data and the stored "id", so the last document wins.
                                    for (document in task.result) {
                                        Log.d("Profiles", document.id + " => " + document.getData())

                                        data = document.toObject(User::class.java)
                                        sp.edit().putString("id",document.id).apply()
                                        Toasty.success(this,"Found You: ${data.name}", Toast.LENGTH_LONG, true).show();

                                    }
                                } else {
                                    Log.d("Profiles", "Error getting documents: ", task.getException())
                                    Toasty.error(this,"Couldnt Link Profile :(",Toast.LENGTH_LONG,false).show()

                                }
                            })

                } else {
                    Toasty.error(this,"Please validate again by navigating to options on top right",Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                print(e)
                Toasty.error(this,"uid has to be a Number :(",Toast.LENGTH_LONG,false).show()

            }
        }

        builder.setNegativeButton(getString(android.R.string.cancel)) { dialog, whichButton ->
            // Canceled.
        }

        builder.create().show()
    }

    /**
     * Collects a suggestion and two star ratings, then writes them to the suggestions collection
     * under the current code.
     */
    private fun showReportDialog() {
        var dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(R.string.txt_help_title)
        dialogBuilder.setMessage(R.string.txt_help_msg)

        var inflater = this.getLayoutInflater()

        var dialogView = inflater.inflate(R.layout.rating_dialog, null)
        dialogBuilder.setView(dialogView)

        var suggestion = dialogView.findViewById<EditText>(R.id.suggestion)
        var mobile_rating = dialogView.findViewById<RatingBar>(R.id.rating_mobile)
        var web_rating = dialogView.findViewById<RatingBar>(R.id.rating_web)

        dialogBuilder.setPositiveButton(R.string.txt_help_ok) { dialog, whichButton ->


            var data = LinkedHashMap<String, String>()
            data.put("suggestion", suggestion.text.toString())
            // Ratings are stored as their Float text. For example, three and a half stars becomes
            // "3.5".
            data.put("mobile", mobile_rating.rating.toString())
            data.put("web", web_rating.rating.toString())
            // set replaces the whole document, so a later submission with the same code overwrites
            // the earlier one.
            db.collection("suggestions").document(hash.toString())
                    .set(data)
                    .addOnSuccessListener {
                        // The thank-you message appears only when the write succeeds. A failed
                        // write shows nothing.
                        Snackbar.make(content_main, R.string.txt_thanks, Snackbar.LENGTH_LONG).show()
                    }

        }
        dialogBuilder.setNegativeButton(R.string.txt_help_cancel) { dialog, whichButton ->
        }
        var b = dialogBuilder.create()
        b.show()
    }

    /**
     * Request code for the gallery pick started from the drawer's profile picture.
     */
    private val PICK_IMAGE = 2;

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked image's content URI is uploaded directly to the profile image path.
                var picturePath = data!!.getData()

                val imageRef = storageReference.child("images/$hash.jpg")




                imageRef.putFile(picturePath)
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                Snackbar.make(content_main, "Uploaded..!",
                                        Snackbar.LENGTH_LONG).show()
                            } else {
                                Snackbar.make(content_main, "Error Uploading...",
                                        Snackbar.LENGTH_LONG).show()
                            }
                        }
                val filePath = arrayOf(MediaStore.Images.Media.DATA)

                val c = contentResolver.query(picturePath, filePath, null, null, null)
                c.moveToFirst()

                c.close()
            }
        } else if (requestCode == RC_SIGN_IN) {
            // The IdpResponse is built from the result intent, but this branch acts only on
            // resultCode.
            val response = IdpResponse.fromResultIntent(data)

            if (resultCode == Activity.RESULT_OK) {
                // After a successful sign-in, the user must still enter a profile code to link the
                // account to a record.
                showProfileCodeDialog()

                try {
                    usersRef.whereEqualTo("uid", hash!!.toLong())
                            .get()
                            .addOnSuccessListener { result ->
                                for (document in result) {
                                    var u =document.toObject(User::class.java)
                                    name = u.name!!
                                    phone = u.mobile!!

                                }


                            }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

        }
    }


    override fun onDestroy() {
        // Removes the temp picture file made in onCreate.
        file.delete()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back closes an open drawer first, and only leaves the activity when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return when (item.itemId) {
            R.id.action_settings -> {
                // The settings item reopens the code dialog so the profile can be linked again.
                showProfileCodeDialog()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

        }

        // Every drawer item just closes the drawer and is reported as handled.
        drawer.closeDrawer(Gravity.END)
        return true
    }

    override fun onDrawerStateChanged(newState: Int) {

    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    override fun onDrawerClosed(drawerView: View) {
    }

    override fun onDrawerOpened(drawerView: View) {

        // The file is decoded only after a successful download, so an empty temp file is never
        // shown.
        if (exists) {
            try {

                findViewById<CircularImageView>(R.id.profilePic).setImageBitmap(BitmapFactory.decodeFile(file.absolutePath))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            // The click listener is attached each time the drawer opens. Tapping the picture
            // starts the gallery pick, whose result onActivityResult uploads.
            findViewById<CircularImageView>(R.id.profilePic).setOnClickListener {
                var photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, PICK_IMAGE);
            }
        } catch (e: Exception) {
        }
        try {
            var name = drawerView.findViewById<TextView>(R.id.name)
            var id = drawerView.findViewById<TextView>(R.id.id)
            // These reads throw when the lookup has not filled name and phone yet, and the empty
            // catch leaves the header unchanged.
            name.setText(this.name)
            id.setText(this.phone)
        } catch (e: Exception) {
        }

    }
}
