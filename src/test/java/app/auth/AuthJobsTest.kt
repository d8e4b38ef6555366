/*
 * Runs the signed-out flows of the account page: e-mail and SMS sign-in, e-mail and SMS sign-up,
 * Google sign-in, password reset and the country picker. The activity opens lazily on the first
 * tab() call, so a test can create or sign out users first. Each flow goes through the real
 * AuthTabsFragment tabs and VerifyCodeFragment, and ends on ProfileFragment or a toast. tearDown
 * signs out, clears users and destroys the activity, so every test starts fresh.
 */
package app.auth

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.account.HostFragment
import app.account.ProfileFragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.madeinwe.vibclient.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Issue 5's jobs, from MainActivity's page 3 (HostFragment) through the real fragments and the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {
    private val auth = FirebaseAuth.getInstance()
    private val db = FirebaseFirestore.getInstance()
    private lateinit var ctl: ActivityController<MainActivity>
    private lateinit var host: HostFragment

    @After
    fun tearDown() {
        auth.signOut()
        for (d in db.collection("users").get().result.documents) db.collection("users").document(d.id).delete()
        idle()
        // The activity is torn down, so the next test's open() builds a new one.
        ctl.pause().stop().destroy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun click(v: View) { v.performClick(); idle() }
    private fun str(id: Int, vararg a: Any) = host.getString(id, *a)
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun shown() = host.childFragmentManager.findFragmentById(R.id.hostContainer)
    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
    /**
     * Reads the nickname of the current user's document, so it needs a signed-in user.
     */
    private fun nickname() = db.collection("users").document(auth.currentUser!!.uid).get().result.getString("nickname")
    private fun smsCode() = Regex("\\b\\d{6}\\b").find(ShadowLog.getLogsForTag("SMS").last().msg)!!.value

    /** MainActivity on page 3, the account page. */
    private fun open() {
        ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        ctl.get().showPage(3)
        idle()
        host = ctl.get().supportFragmentManager.findFragmentByTag("f3") as HostFragment
    }

    /**
     * Opens the activity when needed, then jumps the pager without animation to the tab. Its
     * fragment is tagged "f" plus the index.
     */
    private fun tab(i: Int): Fragment {
        if (!::ctl.isInitialized) open()
        val tabs = shown() as AuthTabsFragment
        tabs.requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(i, false)
        idle()
        return tabs.childFragmentManager.findFragmentByTag("f$i")!!
    }
    private fun signIn() = tab(0) as AuthFragment
    private fun signUp() = tab(1) as LoginMethodFragment

    /** The code screen now shown, with the number it was sent to. */
    private fun codeScreen(expected: String): VerifyCodeFragment {
        val v = shown() as VerifyCodeFragment
        assertEquals(expected, v.phone)
        // The subtitle must show the same number in international form that the code was sent to.
        assertEquals(str(R.string.auth_code_description, expected), v.requireView().findViewById<TextView>(R.id.tvSubtitle).text.toString())
        return v
    }
    /**
     * Either 59 or 60 passes, since the countdown may have ticked once by the time this is read.
     */
    private fun countingDown(v: VerifyCodeFragment) = v.tvResend.text.toString() in listOf(59L, 60L).map { str(R.string.auth_resend_in, it) }
    private fun enterCode(v: VerifyCodeFragment, code: String) { v.editCode.setText(code); click(v.btnVerify) }

    /** Picks Google, launches the picker and answers with an account for [email], or cancels when it is null. */
    private fun google(pick: View, launch: View, email: String?) {
        click(pick)
        click(launch)
        val sent = shadowOf(ctl.get()).nextStartedActivityForResult
        // A picked account comes back as email and displayName extras. With null email, the result
        // is RESULT_CANCELED with no data.
        val data = email?.let { Intent().putExtra("email", it).putExtra("displayName", "Gaston") }
        shadowOf(ctl.get()).receiveResult(sent.intent, if (email == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
        idle()
    }

    @Test
    fun job1_signInWithEmailAndPassword() {
        // The account is made before the activity opens, then signed out, so the sign-in tab is
        // shown.
        auth.createUserWithEmailAndPassword("ana@mail.fr", "secret1")
        auth.signOut()
        val f = signIn()
        click(f.emailMethodButton)
        assertEquals(View.VISIBLE, f.emailSection.visibility)
        click(f.submitButton)
        assertEquals(str(R.string.error_empty_fields), toast())
        f.editEmail.setText("ana@mail")
        f.editPassword.setText("secret1")
        click(f.submitButton)
        // "ana@mail" has no domain suffix and fails the app's own check before Auth is called.
        assertEquals(str(R.string.auth_error_invalid_email), toast())
        f.editEmail.setText("ana@mail.fr")
        f.editPassword.setText("wrong12")
        click(f.submitButton)
        assertEquals("The password is invalid or the user does not have a password.", toast())
        // The loading overlay must be hidden again after a failed sign-in.
        assertEquals(View.GONE, f.loadingOverlay.visibility)
        f.editPassword.setText("secret1")
        click(f.submitButton)
        assertEquals(str(R.string.auth_signed_in), toast())
        assertTrue(shown() is ProfileFragment)
    }

    @Test
    fun job2_signInWithSmsCode() {
        val f = signIn()
        // The local number 0612345678 loses its leading 0 and gets +33, giving +33612345678.
        f.editPhone.setText("0612345678")
        click(f.submitButton)
        var v = codeScreen("+33612345678")
        assertTrue(countingDown(v))
        click(v.requireView().findViewById(R.id.tvBack))
        assertTrue(shown() is AuthTabsFragment)
        click(signIn().submitButton)
        v = codeScreen("+33612345678")
        enterCode(v, "123")
        assertEquals(str(R.string.auth_code_too_short), toast())
        val first = smsCode()
        // 000000 is used unless it is the real code, in which case 111111 is used, so the entered
        // code is always wrong.
        enterCode(v, if (first == "000000") "111111" else "000000")
        assertTrue(toast().contains("verification code"))
        assertTrue(v.btnVerify.isEnabled)
        // After 61 seconds the 60-second countdown is over and the resend link becomes active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(str(R.string.auth_resend_now), v.tvResend.text.toString())
        click(v.tvResend)
        assertEquals(str(R.string.auth_resend_code), toast())
        // Resending restarts the countdown and disables the link until it ends.
        assertTrue(countingDown(v) && !v.tvResend.isEnabled)
        // smsCode() reads the newest log entry, which is the resent code.
        enterCode(v, smsCode())
        assertTrue(shown() is ProfileFragment)
        assertEquals("+33612345678", auth.currentUser!!.phoneNumber)
    }

    @Test
    fun job3_signUpWithEmail() {
        val f = signUp()
        click(f.requireView().findViewById(R.id.btnMethodEmail))
        val submit = f.requireView().findViewById<View>(R.id.btnSubmit)
        // attempt() fills all four fields and submits. It checks the toast only when an error is
        // expected.
        fun attempt(nick: String, email: String, pass: String, confirm: String, error: Int?) {
            f.editNickname.setText(nick); f.editEmail.setText(email); f.editPassword.setText(pass); f.editConfirmPassword.setText(confirm)
            click(submit)
            if (error != null) assertEquals(str(error), toast())
        }
        attempt("", "eve@mail.fr", "secret1", "secret1", R.string.error_empty_fields)
        attempt("Eve", "eve@", "secret1", "secret1", R.string.error_invalid_email)
        // A five-character password fails the minimum check even though both fields match.
        attempt("Eve", "eve@mail.fr", "12345", "12345", R.string.error_password_min)
        attempt("Eve", "eve@mail.fr", "secret1", "secret2", R.string.error_password_mismatch)
        attempt("Eve", "eve@mail.fr", "secret1", "secret1", null)
        assertEquals("eve@mail.fr", auth.currentUser!!.email)
        assertEquals("Verification e-mail to eve@mail.fr", ShadowLog.getLogsForTag("EMAIL").last().msg)
        assertEquals("Eve", nickname())
        assertTrue(shown() is ProfileFragment)
    }

    @Test
    fun job4_signUpWithSmsCode() {
        val f = signUp()
        val submit = f.requireView().findViewById<View>(R.id.btnSubmit)
        f.editPhone.setText("0698765432")
        click(submit)
        // A phone sign-up without a nickname is refused before any SMS is sent.
        assertEquals(str(R.string.error_empty_fields), toast())
        f.editNickname.setText("Zoé")
        click(submit)
        val v = codeScreen("+33698765432")
        enterCode(v, smsCode())
        assertTrue(shown() is ProfileFragment)
        assertEquals("Zoé", nickname())
    }

    @Test
    fun job5_googleSignInFromEitherTab() {
        var f = signIn()
        google(f.googleMethodButton, f.googleSignInButton, null)
        assertEquals(View.GONE, f.loadingOverlay.visibility)
        // A cancelled pick on the sign-in tab gives a toast starting with that code. The sign-up
        // tab shows its own text below.
        assertTrue(toast().startsWith("12501"))
        google(f.googleMethodButton, f.googleSignInButton, "gaston@gmail.com")
        assertTrue(shown() is ProfileFragment)
        // The Google display name becomes the stored nickname.
        assertEquals("Gaston", nickname())
        auth.signOut()
        idle()
        val s = signUp()
        val view = s.requireView()
        google(view.findViewById(R.id.btnMethodGoogle), view.findViewById(R.id.btnGoogleSignIn), null)
        assertEquals("Connexion Google annulée", toast())
        assertEquals(View.GONE, view.findViewById<View>(R.id.loadingOverlay).visibility)
        google(view.findViewById(R.id.btnMethodGoogle), view.findViewById(R.id.btnGoogleSignIn), "gaston@gmail.com")
        assertTrue(shown() is ProfileFragment)
        assertEquals("gaston@gmail.com", auth.currentUser!!.email)
    }

    @Test
    fun job6_passwordResetFromSignInTab() {
        auth.createUserWithEmailAndPassword("leo@mail.fr", "secret1")
        auth.signOut()
        val f = signIn()
        click(f.emailMethodButton)
        // The same reset dialog is used for a known and an unknown address. The second one shows
        // Auth's user-not-found message.
        for ((email, expected) in listOf("leo@mail.fr" to str(R.string.auth_reset_email_sent),
                "nobody@mail.fr" to "There is no user record corresponding to this identifier. The user may have been deleted.")) {
            click(f.forgotPasswordText)
            dialog().findViewById<EditText>(R.id.editEmail).setText(email)
            click(dialog().getButton(DialogInterface.BUTTON_POSITIVE))
            assertEquals(expected, toast())
        }
    }

    @Test
    fun job7_countryPickerOnBothTabs() {
        val f = signIn()
        click(f.btnCountryCode)
        // Item 1 of the country list is +32, and the local number's leading 0 is dropped when it
        // is joined.
        shadowOf(dialog()).clickOnItem(1)
        idle()
        assertEquals("+32", f.btnCountryCode.text.toString())
        f.editPhone.setText("0470123456")
        click(f.submitButton)
        codeScreen("+32470123456")
        click(shown()!!.requireView().findViewById(R.id.tvBack))
        // After going back, each tab keeps the code it had picked.
        assertEquals("+32", signIn().btnCountryCode.text.toString())
        val s = signUp()
        click(s.btnCountryCode)
        shadowOf(dialog()).clickOnItem(2)
        idle()
        assertEquals("+41", s.countryCode)
        s.editNickname.setText("Ugo")
        s.editPhone.setText("0791234567")
        click(s.requireView().findViewById(R.id.btnSubmit))
        codeScreen("+41791234567")
        click(shown()!!.requireView().findViewById(R.id.tvBack))
        assertEquals("+41", signUp().btnCountryCode.text.toString())
    }
}
