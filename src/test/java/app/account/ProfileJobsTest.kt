/*
 * Drives the signed-in profile page on MainActivity's page 3 through its real dialogs and checks
 * the results in the UI, in Firestore's users/{uid} document and in FirebaseAuth. Every test
 * starts with signIn() and start() from ProfileTestBase, which leave user "Ana" on
 * ProfileFragment. Each test then clicks, types and answers dialogs through the base helpers, and
 * idles the main looper so the async callbacks run before the asserts. Data shared across tests is
 * wiped in the base tearDown, so no test relies on another test's order.
 */
package app.account

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.auth.AuthTabsFragment
import com.google.firebase.auth.PhoneAuthProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Issue 6: the profile page's jobs, signed in, from MainActivity's page 3. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest : ProfileTestBase() {

    @Test
    fun viewProfileAndPullToRefresh() {
        // The profile fields are updated before start(), so the first load already sees avatar 2
        // and the phone split into country and number.
        signIn()
        update("avatarIndex", 2); update("phone", "612345678"); update("phoneCountry", "+33")
        val f = start()
        assertEquals("Ana", f.profileNicknameDisplay.s)
        assertEquals("Ana", f.tvNickname.s)
        assertEquals("✅ Free", f.tvRoleBadge.s)
        assertTrue(f.profileMemberSince.s.isNotEmpty())
        // createdFromResId checks which drawable resource the avatar was inflated from, not just
        // that an image is set.
        assertEquals(R.drawable.avatar_2, shadowOf(f.profileAvatar.drawable).createdFromResId)
        assertEquals(email, f.tvEmail.s)
        assertEquals(str(R.string.profile_not_verified), f.tvEmailStatus.s)
        // The country code and the local number come from separate fields and are joined with one
        // space.
        assertEquals("+33 612345678", f.tvPhone.s)
        // The user id label keeps at most the first 20 characters and adds an ellipsis, whatever
        // the id's length.
        assertEquals(uid.take(20) + "…", f.tvUserId.s)
        // The nickname changes only on the server here, so the label should keep "Ana" until a
        // refresh.
        update("nickname", "Bob")
        // A pull gesture is hard to fake, so this reads the listener from SwipeRefreshLayout's
        // private field and calls onRefresh, the same callback a pull fires.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(f.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
        assertEquals("Bob", f.tvNickname.s)
    }

    @Test
    fun avatarPresetThenGalleryPhoto() {
        signIn()
        val f = start()
        // Picking preset 3 in the avatar dialog stores index 3 as a Long and swaps the drawable at
        // once.
        click(f.btnChangeAvatar)
        click(dlg().v(R.id.avatar3))
        assertEquals(3L, doc().getLong("avatarIndex"))
        assertEquals(R.drawable.avatar_3, shadowOf(f.profileAvatar.drawable).createdFromResId)
        // A real 300x200 PNG file in the cache dir serves as the gallery image, so decoding and
        // upload run on actual image data.
        val photo = File(app.cacheDir, "photo.png").also { ImageIO.write(BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", it) }
        val act = shadowOf(ctl.get())
        // pick() taps the avatar, chooses gallery, and answers the activity the fragment launched
        // with the file's URI. Then it idles so the upload callbacks finish.
        fun pick() {
            click(f.profileAvatar)
            click(dlg().v(R.id.btnPickGallery))
            act.receiveResult(act.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
            idle()
        }
        // With users/{uid} deleted the avatar save fails. The error toast shows and the preset
        // drawable stays.
        db.collection("users").document(uid).delete()
        pick()
        assertEquals("Erreur avatar", toast())
        assertEquals(R.drawable.avatar_3, shadowOf(f.profileAvatar.drawable).createdFromResId)
        // The document is recreated with only nickname and email, so the next pick must write the
        // avatar fields itself.
        db.collection("users").document(uid).set(mapOf("nickname" to "Ana", "email" to email))
        pick()
        assertTrue(f.profileAvatar.drawable is BitmapDrawable)
        // An uploaded photo stores avatarIndex -1, which sets it apart from the preset indexes.
        assertEquals(-1L, doc().getLong("avatarIndex"))
        val url = doc().getString("avatarUrl")!!
        assertTrue(url.endsWith("avatars/$uid.jpg"))
        // Reloading shows that the stored URL is read back into the profile model.
        f.loadProfile()
        idle()
        assertEquals(url, f.profile!!.avatarUrl)
    }

    @Test
    fun changeNickname() {
        signIn()
        val f = start()
        click(f.rowNickname)
        val d = dlg()
        val name = d.v<EditText>(R.id.editText)
        // A blank-only name counts as empty. The same dialog stays open and is reused for the next
        // try.
        name.setText(" ")
        ok(d)
        assertEquals(str(R.string.accountpopup_error_empty), name.error)
        name.setText("Zoé")
        ok(d)
        assertEquals("Zoé", doc().getString("nickname"))
        assertEquals("Zoé", auth.currentUser!!.displayName)
        assertEquals("Zoé", f.tvNickname.s)
        // The dialog is dismissed only after a valid name is saved to Firestore, Auth and the
        // label.
        assertFalse(d.isShowing)
    }

    @Test
    fun changeEmailThenReloginBySmsAndResendVerification() {
        signIn()
        val f = start()
        // A phone is linked first, so the later re-login prompt can verify by SMS to this number.
        linkPhone("+33611111111")
        click(f.rowEmail)
        var d = dlg()
        d.v<EditText>(R.id.editText).setText("bad")
        ok(d)
        assertEquals(str(R.string.email_invalid_error), d.v<EditText>(R.id.editText).error)
        d.v<EditText>(R.id.editText).setText("new@x.fr")
        ok(d)
        assertEquals("new@x.fr", auth.currentUser!!.email)
        assertEquals(str(R.string.email_confirmation_sent, "new@x.fr"), toast())
        assertEquals(str(R.string.account_email_unverified), f.tvEmailStatus.s)
        // Six minutes pass on the looper clock, and the next e-mail change then takes the re-login
        // path.
        stale()
        click(f.rowEmail)
        dlg().v<EditText>(R.id.editText).setText("late@x.fr")
        ok()
        // Instead of changing the e-mail, the app now asks to re-login. The message names the
        // linked number.
        assertEquals(str(R.string.account_relogin_for_email_message, "+33611111111"), shadowOf(dlg()).message)
        ok()
        d = dlg()
        val code = d.v<EditText>(R.id.etCode)
        // A two-digit code gets the same error string as an empty field, and the dialog stays
        // open.
        code.setText("12")
        ok(d)
        assertEquals(str(R.string.accountpopup_error_empty), code.error)
        code.setText(sms())
        ok(d)
        assertEquals("late@x.fr", auth.currentUser!!.email)
        assertEquals("late@x.fr", f.tvEmail.s)
        click(f.rowEmail)
        // The neutral button of the e-mail dialog resends verification to the current address.
        click(dlg().getButton(AlertDialog.BUTTON_NEUTRAL))
        assertEquals(str(R.string.common_43, "late@x.fr"), toast())
    }

    @Test
    fun passwordResetAndChange() {
        signIn()
        val f = start()
        click(f.rowPassword)
        // The neutral button of the password dialog sends a reset e-mail to the account's address.
        click(dlg().getButton(AlertDialog.BUTTON_NEUTRAL))
        assertEquals(str(R.string.password_reset_sent, email), toast())
        click(f.rowPassword)
        var d = dlg()
        // fields() returns the dialog's three EditTexts in layout order, read here as current, new
        // and confirm.
        var (cur, new, again) = fields(d)
        ok(d)
        // All three empty gives a toast, not a field error.
        assertEquals(str(R.string.accountpopup_error_empty), toast())
        cur.setText("secret1"); new.setText("abc"); again.setText("abc")
        ok(d)
        // The three-character new password fails the length check before the match check runs.
        assertEquals(str(R.string.accountpopup_error_pwd_length), new.error)
        new.setText("secret2")
        ok(d)
        assertEquals(str(R.string.accountpopup_error_pwd_match), again.error)
        // With a wrong current password the checks pass. Re-authentication fails with the auth
        // error message, and the test then reopens the dialog.
        cur.setText("wrong1"); again.setText("secret2")
        ok(d)
        assertTrue(toast()!!.contains("password is invalid"))
        click(f.rowPassword)
        d = dlg()
        fields(d).zip(listOf("secret1", "secret2", "secret2")).forEach { (e, t) -> e.setText(t) }
        ok(d)
        assertEquals(str(R.string.common_52), toast())
        // Signing in with the new password proves the change reached Auth.
        assertTrue(auth.signInWithEmailAndPassword(email, "secret2").isSuccessful)
        // An account with no e-mail (phone sign-in): no row, and no reset e-mail
        auth.signOut()
        // A phone-only sign-in, with no e-mail, swaps the page to a new ProfileFragment once the
        // looper idles.
        auth.signInWithCredential(PhoneAuthProvider.getCredential(sendCode("+33633333333"), sms()))
        idle()
        val p = shown() as ProfileFragment
        assertEquals(View.GONE, p.rowPassword.visibility)
        // performClick still fires the listener of the hidden row, so the no-e-mail branch of the
        // reset is reached.
        click(p.rowPassword)
        click(dlg().getButton(AlertDialog.BUTTON_NEUTRAL))
        assertEquals(str(R.string.password_reset_no_email), toast())
    }

    @Test
    fun changePhoneWithSmsCode() {
        signIn()
        val f = start()
        click(f.rowPhone)
        val number = dlg().v<EditText>(R.id.phoneNumberInput)
        ok()
        assertEquals(str(R.string.accountpopup_error_empty), number.error)
        // The leading 0 is dropped and the default +33 prefix is added. That gives +33655443322 in
        // Auth and a split number/country in Firestore.
        number.setText("0655443322")
        ok()
        val d = dlg()
        val code = d.v<EditText>(R.id.editTextCode)
        // A three-digit code fails the six-digit check and the code dialog stays open.
        code.setText("123")
        ok(d)
        assertEquals(str(R.string.code_six_digits_error), code.error)
        code.setText(sms())
        ok(d)
        assertEquals("+33655443322", auth.currentUser!!.phoneNumber)
        assertEquals("655443322", doc().getString("phone"))
        assertEquals("+33", doc().getString("phoneCountry"))
        assertEquals("+33 655443322", f.tvPhone.s)
    }

    @Test
    fun copyUserId() {
        signIn()
        click(start().rowId)
        // The clipboard gets the full uid, not the shortened label text.
        assertEquals(uid, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals(str(R.string.profile_id_copied), toast())
    }

    @Test
    fun upgradeButtonsByRoleOpenTheMail() {
        signIn()
        val f = start()
        // For the free role the team upgrade button is hidden and only the pro one shows.
        assertEquals(View.GONE, f.btnUpgradeTeam.visibility)
        click(f.btnUpgradePro)
        ok()
        val mail = shadowOf(ctl.get()).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The mail subject is formatted from the nickname and the target role.
        assertEquals(str(R.string.feedback_subject_upgrade, "Ana", "pro"), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        update("role", "pro")
        f.loadProfile()
        idle()
        assertEquals(View.GONE, f.btnUpgradePro.visibility)
        // checkActivities(true) makes startActivity resolve only registered activities, so no mail
        // app is found and the fallback toast shows.
        shadowOf(app as Application).checkActivities(true)
        click(f.btnUpgradeTeam)
        ok()
        assertEquals("Aucune application email trouvée", toast())
    }

    @Test
    fun logOutBackToSignInTabs() {
        signIn()
        click(start().btnLogout)
        // Confirming logout clears the user, and the page falls back to the auth tabs.
        ok()
        assertNull(auth.currentUser)
        assertEquals(str(R.string.account_logged_out), toast())
        assertTrue(shown() is AuthTabsFragment)
    }
}
