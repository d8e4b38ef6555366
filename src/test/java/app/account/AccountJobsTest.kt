/*
 * Robolectric tests that drive the account page through helpers inherited from ProfileTestBase and
 * check both the screen (dialogs, toasts, enabled buttons) and the resulting Firestore and auth
 * state. Each test signs in, then works through one account dialog, asserting the messages for
 * invalid input before the successful path.
 */
package app.account

import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.content.Intent
import android.view.View
import app.auth.AuthTabsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 7: deleting the account, the e-mail sign-in and the account dialogs, from MainActivity's page 3. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : ProfileTestBase() {

    /**
     * Creates a second user document, users/OTHER1, with the given fields, giving lookups and
     * uniqueness checks another user to find.
     */
    private fun other(vararg fields: Pair<String, Any>) { db.collection("users").document("OTHER1").set(mapOf(*fields)); idle() }

    @Test
    fun deleteAccountOwningNoGroup() {
        signIn()
        val f = start()
        stale()
        click(f.btnDeleteAccount)
        assertEquals(str(R.string.account_disable_no_groups_title), shadowOf(dlg()).title)
        ok()
        // After stale(), the first confirmed deletion fails with the re-login message and keeps
        // the delete button enabled for a retry.
        assertEquals(str(R.string.account_error_relogin), toast())
        assertTrue(f.btnDeleteAccount.isEnabled)
        // A fresh sign-in with the same password lets the second attempt succeed.
        auth.signInWithEmailAndPassword(email, "secret1")
        idle()
        click(f.btnDeleteAccount)
        ok()
        assertNull(auth.currentUser)
        assertFalse(doc().exists())
        assertFalse(auth.signInWithEmailAndPassword(email, "secret1").isSuccessful)
        assertTrue(shown() is AuthTabsFragment)
    }

    @Test
    fun deleteAccountOwningGroups() {
        signIn()
        other("email" to "o@x.fr", "nickname" to "Olga")
        for (g in listOf("g1", "g2")) {
            // Each owned group exists in groups and in vibrate_groups, so both documents must go.
            db.collection("groups").document(g).set(mapOf("ownerUid" to uid))
            db.collection("vibrate_groups").document(g).set(mapOf("pin" to "1"))
        }
        val f = start()
        click(f.btnDeleteAccount)
        val d = dlg()
        val okButton = d.v<Button>(R.id.btnOk)
        val row = { i: Int -> d.v<LinearLayout>(R.id.groupList).getChildAt(i) as LinearLayout }
        // The final confirmation stays disabled while the account still owns any group.
        assertFalse(okButton.isEnabled)
        click(row(0).getChildAt(1))
        ok()
        assertFalse(doc("g1", "groups").exists())
        assertFalse(doc("g1", "vibrate_groups").exists())
        assertEquals(2, row(0).childCount)
        // Child 2 of the second row opens the ownership transfer dialog.
        click(row(1).getChildAt(2))
        val t = dlg()
        val input = t.v<EditText>(R.id.input_code)
        // Own uid and an unknown e-mail each get their own message in text_result; in this dialog,
        // button_cancel runs the lookup.
        for ((q, msg) in listOf(uid to str(R.string.user_lookup_self), "nobody@x.fr" to str(R.string.user_lookup_not_found))) {
            input.setText(q)
            click(t.v(R.id.button_cancel))
            assertEquals(msg, t.v<TextView>(R.id.text_result).s)
        }
        input.setText("o@x.fr")
        click(t.v(R.id.button_cancel))
        click(t.v(R.id.button_confirm))
        // Once the lookup finds the e-mail, confirming hands g2 to OTHER1.
        assertEquals("OTHER1", doc("g2", "groups").getString("ownerUid"))
        assertEquals(2, row(1).childCount)
        assertTrue(okButton.isEnabled)
        click(okButton)
        (shadowOf(dlg()).view as EditText).setText("secret1")
        ok()
        assertNull(auth.currentUser)
        assertFalse(doc().exists())
    }

    @Test
    fun removeEmailSignIn() {
        signIn()
        val f = start()
        val remove = {
            click(v(f, R.id.btnEmailOptions))
            click(dlg().v(R.id.removeEmailBtn))
            ok()
        }
        remove()
        // Removing e-mail sign-in is refused while it is the only provider.
        assertEquals(str(R.string.account_link_only_provider_error), toast())
        linkPhone("+33622222222")
        remove()
        // After a phone is linked, only the firebase and phone providers remain, and the profile
        // shows a dash for the e-mail.
        assertEquals(listOf("firebase", "phone"), auth.currentUser!!.providerData.map { it.providerId })
        assertEquals("", doc().getString("email"))
        assertEquals("—", f.tvEmail.s)
        assertEquals(str(R.string.account_auth_email_removed), toast())
    }

    @Test
    fun emailOptionsChangeAndPublish() {
        signIn()
        val f = start()
        click(v(f, R.id.btnEmailOptions))
        val d = dlg()
        val input = d.v<EditText>(R.id.emailInput)
        assertEquals(email, input.s)
        assertEquals(View.VISIBLE, d.v<View>(R.id.verifyEmailBtn).visibility)
        input.setText("bad")
        click(d.v(R.id.changeEmailBtn))
        // A value without valid e-mail form is rejected by toast and not saved.
        assertEquals("Enter a valid email", toast())
        input.setText("pub@x.fr")
        click(d.v(R.id.changeEmailBtn))
        assertEquals("pub@x.fr", doc().getString("email"))
        update("nickname", "")
        f.loadProfile()
        idle()
        click(v(f, R.id.btnEmailOptions))
        val chips = dlg()
        click(chips.v(R.id.approveBtn))
        // Publishing with an empty nickname opens an error dialog and leaves the options dialog
        // open.
        assertEquals("Can't save profile", shadowOf(dlg()).title)
        assertTrue(chips.isShowing)
        update("nickname", "Ana")
        f.loadProfile()
        idle()
        // The same dialog now succeeds, so publishing reads the profile reloaded after the dialog
        // opened.
        click(chips.v(R.id.approveBtn))
        assertFalse(chips.isShowing)
        assertEquals("Profile published", toast())
        assertEquals("Ana", doc().getString("nickname"))
        click(v(f, R.id.btnEmailOptions))
        click(dlg().v(R.id.verifyEmailBtn))
        assertEquals("Verification email sent", toast())
    }

    @Test
    fun personalInfoChecksAndSaves() {
        signIn()
        other("username" to "ana")
        val f = start()
        click(v(f, R.id.btnPersonalInfo))
        val d = dlg()
        val (first, last, user) = fields(d)
        ok(d)
        assertEquals(str(R.string.account_first_name_required), toast())
        first.setText("Ana")
        ok(d)
        assertEquals(str(R.string.account_username_required), toast())
        user.setText("ANA")
        ok(d)
        // ANA clashes with OTHER1's ana, so the comparison ignores case, and the error is set on
        // the field, not shown as a toast.
        assertEquals(str(R.string.account_username_taken), user.error)
        last.setText("Lee")
        user.setText("Ana2")
        ok(d)
        // The username is stored lowercased: Ana2 becomes ana2.
        assertEquals("ana2", doc().getString("username"))
        assertEquals("Lee", doc().getString("lastName"))
        assertEquals(str(R.string.account_personal_info_saved), toast())
        assertFalse(d.isShowing)
    }

    @Test
    fun syncInfoMigrationAndDeactivate() {
        signIn()
        val f = start()
        for ((id, subject) in listOf(R.id.btnSyncInfo to R.string.account_sync_info_subject, R.id.btnMigration to R.string.profile_migration_subject)) {
            click(v(f, id))
            ok()
            // Each support button, once confirmed, starts an activity whose EXTRA_SUBJECT is that
            // button's subject string.
            assertEquals(str(subject), shadowOf(ctl.get()).nextStartedActivity.getStringExtra(Intent.EXTRA_SUBJECT))
        }
        click(v(f, R.id.btnDeactivate))
        ok()
        assertEquals(true, doc().getBoolean("deactivated"))
        assertEquals(str(R.string.account_deactivated), toast())
    }
}
