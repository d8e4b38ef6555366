/*
 * Drives MainActivity's master-groups page and the group dialog it opens under Robolectric,
 * tapping real views and then checking the Firestore documents, preferences, toasts, dialogs and
 * started intents that follow. Each test seeds its own state through signIn, seed or direct
 * Firestore writes, builds the activity with start or open, and taps through click, which runs the
 * main looper after every tap so posted work finishes before the next assertion. Auth and
 * Firestore come from getInstance and are shared, so tearDown signs out, resets the role and
 * deletes the group, vibrate-group and user documents after each test.
 */
package app.group

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.MasterGroupsFragment
import app.account2.AccountManager
import app.util.getPrefs
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.madeinwe.vibclient.MainActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Issue 9's jobs, from MainActivity's page 2 (MasterGroupsFragment) and the group dialog it opens. */
@RunWith(RobolectricTestRunner::class)
class MasterJobsTest {
    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()
    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Set by start(); page2, open and job3's restarts read it, so page2 must not run before start.
     */
    private lateinit var ctl: ActivityController<MainActivity>

    @After
    fun tearDown() {
        auth.signOut()
        // userRole is global state that tests raise to admin or pro, so it goes back to free for
        // the next test.
        AccountManager.userRole = "free"
        // Reads .result straight away, relying on each Firestore task being complete when
        // returned; an unfinished Task would throw here.
        for (c in listOf("groups", "vibrate_groups", "users")) for (d in db.collection(c).get().result.documents) {
            // Firestore does not delete a document's subcollections with it, so each history entry
            // is removed before its parent.
            val h = db.collection(c).document(d.id).collection("history")
            for (e in h.get().result.documents) h.document(e.id).delete()
            db.collection(c).document(d.id).delete()
        }
        // Runs the callbacks posted by the sign-out and the deletions so none is left queued.
        idle()
    }

    /**
     * Under Robolectric's paused looper, posted work only runs when this is called.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun click(v: View) { v.performClick(); idle() }
    private fun str(id: Int, vararg args: Any) = app.getString(id, *args)
    /**
     * Gives the dialog shown most recently, so it is read right after the click that opens it.
     */
    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
    private fun doc(c: String, d: String) = db.collection(c).document(d).get().result
    private fun history(g: String) = db.collection("groups").document(g).collection("history").get().result.documents

    /**
     * Creating the account already signs it in; the separate sign-in keeps this working when the
     * e-mail exists and creation fails, since the password is the same, and the 7-character
     * password meets the 6-character minimum.
     */
    private fun signIn(email: String): String {
        auth.createUserWithEmailAndPassword(email, "secret1")
        auth.signInWithEmailAndPassword(email, "secret1")
        idle()
        return auth.currentUser!!.uid
    }

    private fun start(): MasterGroupsFragment {
        // setup() takes the activity through create, start and resume.
        ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        return page2()
    }

    private fun page2(): MasterGroupsFragment {
        // idle lets the page's fragment attach before the fragment manager is searched; first()
        // throws if none is found.
        ctl.get().showPage(2)
        idle()
        return ctl.get().supportFragmentManager.fragments.filterIsInstance<MasterGroupsFragment>().first()
    }

    private fun row(f: MasterGroupsFragment, i: Int): View {
        val rv = f.requireView().findViewById<RecyclerView>(R.id.groupRecyclerView)
        // A RecyclerView that was never measured and laid out has no view holders, so the lookup
        // would give null and !! would throw; only rows that fit the 1000 by 2000 box get bound.
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 2000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Gives whatever AlertDialog the add button opens: the group form, the offline choice or a
     * limit notice, depending on sign-in and group counts.
     */
    private fun add(f: MasterGroupsFragment): AlertDialog {
        click(f.requireView().findViewById<View>(R.id.btnAddGroup))
        return dialog()
    }

    /**
     * pin is typed into etPassword and pass into etGroupPin; job1 shows the first stored as the
     * group's pin and the second as its pass. A failed check leaves the dialog open with an error.
     */
    private fun fill(d: AlertDialog, name: String, pin: String, pass: String = "", admin: String = "") {
        d.findViewById<EditText>(R.id.etGroupName).setText(name)
        d.findViewById<EditText>(R.id.etPassword).setText(pin)
        d.findViewById<EditText>(R.id.etGroupPin).setText(pass)
        d.findViewById<EditText>(R.id.etAdminPass).setText(admin)
        click(d.findViewById<View>(R.id.btnSubmit))
    }

    /**
     * mapOf keeps the last value of a repeated key, so a pass in fields replaces the empty default
     * (job6 stores p). commit writes synchronously, so the activity built later reads this one
     * active group.
     */
    private fun seed(name: String, vararg fields: Pair<String, Any>) {
        val saved = JSONArray().put(JSONObject().put("name", name).put("isActive", true))
        app.getPrefs("master_groups").edit().putString("saved_groups", saved.toString()).commit()
        db.collection("groups").document(name).set(mapOf("pass" to "", *fields))
        db.collection("vibrate_groups").document(name).set(mapOf("group" to true, "pin" to "1234"))
    }

    private fun open(name: String): GroupDialogFragment {
        val f = start()
        // An unknown name gives index -1, for which no view holder exists, so row throws.
        click(row(f, f.groupAdapter.groups.indexOfFirst { it.name == name }))
        // The cast fails if the tapped row did not open a fragment tagged GroupDialog.
        return ctl.get().supportFragmentManager.findFragmentByTag("GroupDialog") as GroupDialogFragment
    }

    /**
     * dialog!! throws if the fragment is showing no dialog.
     */
    private fun <T : View> GroupDialogFragment.v(id: Int): T = dialog!!.findViewById(id)

    @Test
    fun job1_createGroup() {
        val uid = signIn("create@x.fr")
        // An existing group with a different pass and no ownerUid.
        db.collection("groups").document("Taken").set(mapOf("pass" to "other"))
        val f = start()
        var d = add(f)
        val submit = d.findViewById<Button>(R.id.btnSubmit)
        val error = d.findViewById<TextView>(R.id.passwordError)
        // Submit stays disabled until both the name and etPassword hold text.
        d.findViewById<EditText>(R.id.etGroupName).setText("x")
        assertFalse(submit.isEnabled)
        d.findViewById<EditText>(R.id.etPassword).setText("1234")
        assertTrue(submit.isEnabled)
        // Two spaces count as empty, so the name is expected to be trimmed before the check.
        fill(d, "  ", "1234")
        assertEquals(str(R.string.error_empty_fields), error.text)
        fill(d, "a".repeat(51), "1234")
        assertEquals(str(R.string.error_name_too_long), error.text)
        fill(d, "a|b", "1234")
        assertEquals(str(R.string.error_name_invalid_chars), error.text)
        // A free user naming an existing group with the wrong pass gets a toast and joins nothing.
        fill(d, "Taken", "1234", "mine")
        assertEquals(str(R.string.wrong_pass_group), ShadowToast.getTextOfLatestToast())
        assertTrue(f.groupAdapter.groups.isEmpty())

        // An admin sending the same values replaces the stored pass and logs it in history.
        AccountManager.userRole = "admin"
        fill(add(f), "Taken", "1234", "mine")
        assertEquals("mine", doc("groups", "Taken").getString("pass"))
        assertEquals(listOf(str(R.string.password_updated, "Taken")), history("Taken").map { it.getString("message") })

        AccountManager.userRole = "free"
        d = add(f)
        // With no pass, an existing name is reported inside the form, which stays open, so d is
        // filled again.
        fill(d, "Taken", "1")
        assertEquals(str(R.string.error_group_exists), d.findViewById<TextView>(R.id.passwordError).text)
        // isSuperMaster is true here with an admin pass set; job6 shows it false once adminpass is
        // emptied.
        fill(d, "G1", "1234", "pw", "ad")
        val g = doc("groups", "G1")
        assertEquals(listOf("1234", "pw", "ad", uid), listOf("pin", "pass", "adminpass", "ownerUid").map { g.getString(it) })
        assertEquals(true, g.getBoolean("isSuperMaster"))
        val v = doc("vibrate_groups", "G1")
        // Firestore hands whole numbers back as Long, hence 5L.
        assertEquals(listOf(true, false, "1234", 5L), listOf(v.get("group"), v.get("vibrate"), v.get("pin"), v.get("duration")))
        assertEquals(listOf(str(R.string.group_added, "G1")), history("G1").map { it.getString("message") })
        // Taken was joined in the admin step, so it comes first.
        assertEquals(listOf("Taken", "G1"), f.groupAdapter.groups.map { it.name })
        assertTrue(app.getPrefs("master_groups").getString("saved_groups", "")!!.contains("\"G1\""))
        assertEquals(150L, shadowOf(ctl.get().getSystemService(Vibrator::class.java)).milliseconds)
    }

    @Test
    fun job2_limits() {
        // Signed out, the add button first offers an offline choice; cancelling moves the pager to
        // page 3.
        var f = start()
        click(add(f).findViewById<Button>(R.id.btnCancelOffline))
        assertEquals(3, ctl.get().pager.currentItem)
        f = page2()
        click(add(f).findViewById<Button>(R.id.btnSaveOffline))
        val d = dialog()
        // In the offline form the etGroupPin field is disabled and the admin pass is marked
        // premium only.
        assertFalse(d.findViewById<EditText>(R.id.etGroupPin).isEnabled)
        assertEquals(str(R.string.premium_only), d.findViewById<EditText>(R.id.etAdminPass).hint)
        fill(d, "Temp", "1234")
        // An offline group gets an expireAt timestamp, and its row shows the hours left.
        assertTrue(doc("groups", "Temp").get("expireAt") is Timestamp)
        val expiry = row(f, 0).findViewById<TextView>(R.id.tvExpiry)
        assertEquals(View.VISIBLE, expiry.visibility)
        assertTrue(expiry.text.toString() in listOf(23, 24).map { h -> str(R.string.expires_hours, h) })

        // Each later add opens a limit notice instead of the form; this checks its message and
        // returns its action button.
        fun confirm(message: String, button: String): Button {
            val c = add(f)
            assertEquals(message, c.findViewById<TextView>(R.id.messageText).text)
            return c.findViewById<Button>(R.id.btnSubscribe).also { assertEquals(button, it.text) }
        }
        // With one offline group already made, the notice counts 1 and its button leads to page 3.
        click(confirm(str(R.string.temp_overlay_message, 1), str(R.string.create_a_paid_group)))
        assertEquals(3, ctl.get().pager.currentItem)
        f = page2()

        signIn("limit@x.fr")
        // The count in groups_created_total is what the notice shows, here 2 for a signed-in free
        // user.
        app.getPrefs("master_groups").edit().putInt("groups_created_total", 2).commit()
        click(confirm(str(R.string.permanent_overlay_message, 2), str(R.string.subscribe_premium)))
        // The follow-up dialog's positive button starts an ACTION_SENDTO e-mail whose subject is
        // the blocked text.
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE))
        val contact = shadowOf(ctl.get()).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, contact.action)
        assertEquals(str(R.string.dialog_blocked_email_body), contact.getStringExtra(Intent.EXTRA_SUBJECT))

        // A pro user at 20 groups gets the premium notice, and its e-mail uses the unsubscribe
        // text.
        AccountManager.userRole = "pro"
        app.getPrefs("master_groups").edit().putInt("groups_created_total", 20).commit()
        click(confirm(str(R.string.premium_group_message, 20), str(R.string.premium_changer)))
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(str(R.string.dialog_unsubscribe_email_body), shadowOf(ctl.get()).nextStartedActivity.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun job3_toggleDeleteRestore() {
        // An expireAt of 1 is long past, so Old is expected to be dropped on load; only A gets
        // Firestore documents.
        val saved = JSONArray().put(JSONObject().put("name", "A").put("isActive", true))
            .put(JSONObject().put("name", "B").put("isActive", true))
            .put(JSONObject().put("name", "Old").put("isActive", true).put("expireAt", 1L))
        app.getPrefs("master_groups").edit().putString("saved_groups", saved.toString()).commit()
        for (c in listOf("groups", "vibrate_groups")) db.collection(c).document("A").set(mapOf("pin" to "1"))
        var f = start()
        assertEquals(listOf("A", "B"), f.groupAdapter.groups.map { it.name })
        // Deleting A and confirming removes it from the list and from both collections.
        click(row(f, 0).findViewById<View>(R.id.btnDelete))
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(listOf("B"), f.groupAdapter.groups.map { it.name })
        assertFalse(doc("groups", "A").exists() || doc("vibrate_groups", "A").exists())
        // B is now row 0, and its status button makes it inactive.
        click(row(f, 0).findViewById<View>(R.id.btnStatus))
        assertFalse(f.groupAdapter.groups[0].isActive)

        // The old activity is destroyed before start() replaces ctl; the new one must read B's
        // inactive state back from preferences.
        ctl.pause().stop().destroy()
        f = start()
        assertEquals(listOf("B" to false), f.groupAdapter.groups.map { it.name to it.isActive })

        val uid = signIn("owner3@x.fr")
        db.collection("groups").document("Mine").set(mapOf("ownerUid" to uid, "pass" to "p", "desc" to "d"))
        // With preferences cleared, the list is rebuilt from the Firestore groups the signed-in
        // user owns and written back to preferences; the extra idle lets that query's result
        // arrive.
        app.getPrefs("master_groups").edit().clear().commit()
        ctl.pause().stop().destroy()
        f = start()
        idle()
        assertEquals(listOf("Mine"), f.groupAdapter.groups.map { it.name })
        assertTrue(app.getPrefs("master_groups").getString("saved_groups", "")!!.contains("\"Mine\""))
    }

    @Test
    fun job4_sendAutoStopAndStop() {
        seed("G")
        val gd = open("G")
        // With the message field empty, the default message is sent.
        click(gd.v<View>(R.id.master_send))
        val sent = doc("vibrate_groups", "G")
        val message = str(R.string.default_message)
        assertEquals(listOf(true, message, 5L, 0L, "1234"), listOf("vibrate", "msg", "duration", "style", "pin").map { sent.get(it) })
        assertEquals(listOf(message), history("G").map { it.getString("message") })
        assertEquals(str(R.string.alerte_envoyee, message), ShadowToast.getTextOfLatestToast())
        assertEquals(1, gd.v<LinearLayout>(R.id.master_history_list).childCount)
        // After 5 seconds of looper time, matching duration 5, vibrate turns off by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(false, doc("vibrate_groups", "G").get("vibrate"))

        gd.v<EditText>(R.id.master_message).setText("Hi")
        click(gd.v<View>(R.id.master_send))
        assertEquals(listOf(true, "Hi"), listOf(doc("vibrate_groups", "G").get("vibrate"), doc("vibrate_groups", "G").get("msg")))
        // Stop turns it off at once and drops the scheduled auto-stop, so pendingCallback is null.
        click(gd.v<View>(R.id.master_stop))
        assertEquals(false, doc("vibrate_groups", "G").get("vibrate"))
        assertEquals(str(R.string.vibration_stopped), ShadowToast.getTextOfLatestToast())
        assertNull(gd.pendingCallback)
    }

    @Test
    fun job5_historyPagesAndDelete() {
        seed("G")
        val h = db.collection("groups").document("G").collection("history")
        // Twelve entries, m0 to m11, with rising timestamps.
        for (i in 0..11) h.add(mapOf("message" to "m$i", "timestamp" to Timestamp(1000L + i, 0)))
        val gd = open("G")
        val list = gd.v<LinearLayout>(R.id.master_history_list)
        val prev = gd.v<Button>(R.id.master_prev)
        val next = gd.v<Button>(R.id.master_next)
        // The first child of each history row holds the text, read after the " : " separator; the
        // second child is its delete button.
        fun texts() = (0 until list.childCount).map { ((list.getChildAt(it) as LinearLayout).getChildAt(0) as TextView).text.toString().substringAfter(" : ") }
        fun state() = listOf(prev.isEnabled, next.isEnabled, gd.v<TextView>(R.id.master_page).text.toString())
        // Newest first, ten per page: page 1 shows m11 to m2 and page 2 shows m1 and m0.
        assertEquals((11 downTo 2).map { "m$it" }, texts())
        assertEquals(listOf(false, true, "1"), state())
        click(next)
        assertEquals(listOf("m1", "m0"), texts())
        assertEquals(listOf(true, false, "2"), state())
        click(prev)
        assertEquals(listOf(false, true, "1"), state())

        // Deleting m11 leaves 11 entries, so page 1 becomes m10 to m1 and page 2 holds only m0.
        click((list.getChildAt(0) as LinearLayout).getChildAt(1))
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(11, h.get().result.documents.size)
        assertEquals((10 downTo 1).map { "m$it" }, texts())
        assertEquals(listOf(false, true, "1"), state())
        click(next)
        assertEquals(listOf("m0"), texts())
        click(prev)
        gd.v<EditText>(R.id.master_message).setText("s")
        // Two new sends go on top, making 13 entries: page 1 holds both sends and m10 to m3, page
        // 2 holds m2, m1 and m0.
        repeat(2) { click(gd.v<View>(R.id.master_send)) }
        click(next)
        assertEquals(listOf("m2", "m1", "m0"), texts())
        assertEquals(listOf(true, false, "2"), state())
    }

    @Test
    fun job6_settingsAndTransfer() {
        // The last sign-in leaves owner6 as current user and owner of G.
        val other = signIn("val@x.fr")
        db.collection("users").document(other).set(mapOf("nickname" to "Val", "email" to "val@x.fr"))
        val me = signIn("owner6@x.fr")
        db.collection("users").document(me).set(mapOf("nickname" to "Me", "email" to "owner6@x.fr"))
        seed("G", "pass" to "p", "adminpass" to "a", "desc" to "d", "ownerUid" to me)
        val gd = open("G")
        click(gd.v<View>(R.id.master_settings))
        var s = dialog()
        val ids = listOf(R.id.edit_pin, R.id.edit_pass, R.id.edit_admin_pass, R.id.edit_desc)
        // The form is filled from both documents: the pin from vibrate_groups, the rest from
        // groups.
        assertEquals(listOf("1234", "p", "a", "d"), ids.map { s.findViewById<EditText>(it).text.toString() })
        assertEquals(str(R.string.group_edit_title, "G"), s.findViewById<TextView>(R.id.edit_title).text)
        val pin = s.findViewById<EditText>(R.id.edit_pin)
        pin.setText("")
        click(s.findViewById<View>(R.id.edit_save))
        assertEquals(str(R.string.text_enterpin), pin.error)
        pin.setText("9999")
        // With the groups document gone the save fails, so the pin stays 1234 and a network error
        // is shown.
        db.collection("groups").document("G").delete()
        click(s.findViewById<View>(R.id.edit_save))
        assertEquals("1234", doc("vibrate_groups", "G").get("pin"))
        assertEquals(str(R.string.network_error), ShadowToast.getTextOfLatestToast())
        db.collection("groups").document("G").set(mapOf("pass" to "p", "adminpass" to "a", "desc" to "d", "ownerUid" to me))
        s.findViewById<EditText>(R.id.edit_admin_pass).setText("")
        click(s.findViewById<View>(R.id.edit_save))
        // Emptying the admin pass stores it empty and clears isSuperMaster; a successful save also
        // closes the dialog.
        assertEquals(listOf("", false), listOf(doc("groups", "G").get("adminpass"), doc("groups", "G").get("isSuperMaster")))
        assertEquals("9999", doc("vibrate_groups", "G").get("pin"))
        assertEquals(str(R.string.group_settings_saved), ShadowToast.getTextOfLatestToast())
        assertFalse(s.isShowing)

        click(gd.v<View>(R.id.master_settings))
        s = dialog()
        val result = s.findViewById<TextView>(R.id.edit_owner_result)
        val confirm = s.findViewById<Button>(R.id.edit_owner_confirm)
        fun lookUp(query: String) {
            s.findViewById<EditText>(R.id.edit_owner_search).setText(query)
            click(s.findViewById<View>(R.id.edit_owner_check))
        }
        // An unknown entry finds nobody, the owner's own uid is reported as self, and an e-mail
        // match shows the nickname and enables confirm.
        lookUp("nobody")
        assertEquals(str(R.string.user_lookup_not_found), result.text)
        assertFalse(confirm.isEnabled)
        lookUp(me)
        assertEquals(str(R.string.user_lookup_self), result.text)
        lookUp("val@x.fr")
        assertEquals(str(R.string.common_53, "Val"), result.text)
        assertTrue(confirm.isEnabled)
        // Confirming moves ownerUid to the other account.
        click(confirm)
        assertEquals(other, doc("groups", "G").getString("ownerUid"))
        assertEquals(str(R.string.common_21), ShadowToast.getTextOfLatestToast())
    }
}
