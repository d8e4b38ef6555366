/*
 * Shared setup for the profile tests: it signs up a fresh e-mail user, opens MainActivity on page
 * 3 and gives short helpers for the looper, dialogs, toasts and Firestore. signIn() must run
 * before start(), and uid is set only after it. sendCode() and linkPhone() need ctl, so they also
 * need start() first. Firestore data and the static AccountManager role are reset after each test.
 */
package app.account

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.robolectric.RuntimeEnvironment
import app.account2.AccountManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.madeinwe.vibclient.MainActivity
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Signed in through the Auth stand-in; ProfileFragment as HostFragment shows it on MainActivity's page 3. */
abstract class ProfileTestBase {
    val auth = FirebaseAuth.getInstance()
    val db = FirebaseFirestore.getInstance()
    val app: Context = RuntimeEnvironment.getApplication()
    /**
     * nanoTime gives each test instance its own address, so sign-ups don't clash with accounts
     * left in the shared Auth instance.
     */
    val email = "p${System.nanoTime()}@x.fr"
    lateinit var ctl: ActivityController<MainActivity>
    lateinit var uid: String

    @After
    fun tearDown() {
        auth.signOut()
        AccountManager.userRole = "free"
        // Every document in the three collections is deleted, because the Firestore instance
        // outlives a single test.
        for (c in listOf("users", "groups", "vibrate_groups")) for (d in db.collection(c).get().result.documents) db.collection(c).document(d.id).delete()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Moving the clock six minutes makes the last sign-in count as old for actions that need a
     * recent login.
     */
    fun stale() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6))
    fun click(v: View) { v.performClick(); idle() }
    fun str(id: Int, vararg a: Any): String = app.getString(id, *a)
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
    fun dlg(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
    fun ok(d: AlertDialog = dlg()) = click(d.getButton(AlertDialog.BUTTON_POSITIVE))
    fun <T : View> Dialog.v(id: Int): T = findViewById(id)
    fun v(f: Fragment, id: Int): View = f.requireView().findViewById(id)
    /**
     * Assumes the dialog's custom view is a ViewGroup whose children are all EditTexts.
     */
    fun fields(d: AlertDialog) = (shadowOf(d).view as ViewGroup).let { g -> List(g.childCount) { g.getChildAt(it) as EditText } }
    val TextView.s get() = text.toString()
    fun doc(id: String = uid, c: String = "users") = db.collection(c).document(id).get().result
    fun update(field: String, value: Any) { db.collection("users").document(uid).update(field, value); idle() }
    /**
     * The code is the first six-digit word of the latest SMS log entry, so it always matches the
     * most recent send.
     */
    fun sms() = Regex("\\b\\d{6}\\b").find(ShadowLog.getLogsForTag("SMS").last().msg)!!.value
    /**
     * ViewPager2's adapter tags its page fragments "f" plus the item id, so "f3" is page 3.
     */
    fun host() = ctl.get().supportFragmentManager.findFragmentByTag("f3") as HostFragment
    fun shown() = host().childFragmentManager.findFragmentById(R.id.hostContainer)

    /** E-mail sign-up, then the app makes users/{uid} with the nickname "Ana". */
    fun signIn() {
        auth.createUserWithEmailAndPassword(email, "secret1")
        AccountManager.pendingNickname = "Ana"
        // A pending nickname has to be set before createUserProfile, which writes it into
        // users/{uid}. The callbacks are no-ops.
        AccountManager.createUserProfile({}, {})
        idle()
        uid = auth.currentUser!!.uid
    }

    fun start(): ProfileFragment {
        ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        // setup() runs the activity to resumed before the page switch. idle lets the host swap in
        // its child fragment.
        ctl.get().showPage(3)
        idle()
        return shown() as ProfileFragment
    }

    /** Sends an SMS code to the number; returns the verification id. */
    fun sendCode(phone: String): String {
        var vid = ""
        // The verification id arrives through the first callback, once the looper has idled.
        AccountManager.startPhoneVerification(phone, ctl.get(), { vid = it }, {}, {})
        idle()
        return vid
    }

    fun linkPhone(phone: String) {
        auth.currentUser!!.linkWithCredential(PhoneAuthProvider.getCredential(sendCode(phone), sms()))
        idle()
    }
}
