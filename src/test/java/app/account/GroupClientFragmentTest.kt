/*
 * Robolectric tests of the client groups page, page 1 of MainActivity. Saved groups are seeded as
 * JSON in the client_groups preference file, group documents in vibrate_groups and history under
 * groups/{name}/history; tests then click rows and dialogs and drain the main looper before
 * asserting. Vibrations are checked on the shadow of AppState.vibrator, so expected patterns
 * follow AppState.startVibration's waveform building.
 */
package app.account

import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.AppState
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.madeinwe.vibclient.MainActivity
import com.madeinwe.vibclient.R
import org.json.JSONArray
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GroupClientFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Runs every task queued on the main looper so that posted callbacks and UI work finish before
     * assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun str(id: Int) = app.getString(id)
    private fun vibDoc(name: String) = FirebaseFirestore.getInstance().collection("vibrate_groups").document(name)
    private fun group(name: String, pin: String) = vibDoc(name).set(mapOf("group" to true, "pin" to pin, "vibrate" to false))
    /**
     * Reads the saved names back from the JSON array; a missing key yields an empty list through
     * the "[]" default.
     */
    private fun savedNames() = JSONArray(AppState.getPrefs(app, "client_groups").getString("saved_groups", "[]")).let { a ->
        (0 until a.length()).map { a.getJSONObject(it).getString("name") } }

    /** MainActivity on page 1, with these groups saved on the phone. */
    private fun clientPage(vararg saved: Pair<String, String>): GroupClientFragment {
        // commit() writes synchronously, so the list is stored before the activity reads it.
        if (saved.isNotEmpty()) AppState.getPrefs(app, "client_groups").edit().putString("saved_groups",
            JSONArray(saved.map { JSONObject().put("name", it.first).put("pin", it.second) }).toString()).commit()
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        a.showPage(1)
        idle()
        // The page fragment is found by its pager tag f1 after showPage(1) and one looper drain.
        return a.supportFragmentManager.findFragmentByTag("f1") as GroupClientFragment
    }

    /** Row i of the list, once the list has been laid out (a frame has passed). */
    private fun row(f: GroupClientFragment, i: Int): View {
        f.recyclerView.scrollToPosition(i)
        // Advances the clock 20 ms so a layout pass runs; without it the holder lookup returns
        // null and !! throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        return f.recyclerView.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun alert(d: String, dur: Int, style: Int) {
        // Merges into the existing document so group and pin stay, and System.nanoTime gives each
        // alert a new timestamp.
        vibDoc(d).set(mapOf("vibrate" to true, "timestamp" to System.nanoTime(), "duration" to dur, "style" to style, "msg" to "Alerte"), SetOptions.merge())
        idle()
    }

    @Test
    fun addGroup() {
        val f = clientPage()
        fun add(name: String, pin: String) {
            f.requireView().findViewById<Button>(R.id.client_add_button).performClick()
            val d = ShadowAlertDialog.getLatestAlertDialog()
            d.findViewById<EditText>(R.id.editGroupName).setText(name)
            d.findViewById<EditText>(R.id.editGroupPin).setText(pin)
            d.findViewById<Button>(R.id.btnConfirm).performClick()
            idle()
        }
        add("A1", "")
        // An empty PIN is refused by toast and nothing is added.
        assertEquals(str(R.string.err_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(f.clientAdapter.groups.isEmpty())
        add("A1", "11")
        // The first successful add also connects to that group.
        assertEquals("A1", f.connectedGroup)
        assertEquals(View.VISIBLE, f.statusRow.visibility)
        assertEquals(View.GONE, f.emptyText.visibility)
        add("A2", "22"); add("A3", "33"); add("A4", "44")
        // A fourth group goes past the free limit of three and is rejected with a dialog.
        assertEquals(str(R.string.err_limit_free), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // A fresh page reads the three names back from preferences in their original order.
        assertEquals(listOf("A1", "A2", "A3"), clientPage().clientAdapter.groups.map { it.name })
    }

    @Test
    fun connect() {
        vibDoc("B-off").set(mapOf("group" to false, "pin" to "1"))
        group("B-pin", "9999"); group("B-ok", "1234")
        // Rows follow saved order: 0 has no document, 1 has group false, 2 has the wrong PIN, 3
        // matches.
        val f = clientPage("B-none" to "1", "B-off" to "1", "B-pin" to "0000", "B-ok" to "1234")
        row(f, 1).performClick(); idle()
        // A document that is not a group is passed over silently: no toast, just the disconnected
        // status.
        assertEquals(0, ShadowToast.shownToastCount())
        assertEquals(str(R.string.client_disconnected), f.statusText.text.toString())
        assertFalse(f.clientAdapter.groups[1].connected)
        assertFalse(f.stopButton.isEnabled)
        row(f, 0).performClick(); idle()
        // A missing document gives the generic error toast.
        assertEquals("Erreur ou groupe inexistant.", ShadowToast.getTextOfLatestToast())
        assertFalse(f.stopButton.isEnabled)
        row(f, 2).performClick(); idle()
        assertEquals(str(R.string.status_disconnected), ShadowToast.getTextOfLatestToast())
        // A PIN mismatch shows the disconnected toast and leaves no listener registered.
        assertNull(AppState.groupListener)
        row(f, 3).performClick(); idle()
        assertEquals(str(R.string.status_connected), f.statusText.text.toString())
        assertTrue(f.stopButton.isEnabled)
        val dot = row(f, 3).findViewById<ImageView>(R.id.statusDot).drawable
        // A successful connection turns the row's status dot green.
        assertEquals(R.drawable.dot_green, shadowOf(dot).createdFromResId)
        f.parentFragmentManager.beginTransaction().remove(f).commitNow()
        // Removing the fragment unregisters the group listener.
        assertNull(AppState.groupListener)
    }

    @Test
    fun receiveAlert() {
        group("C", "1")
        val f = clientPage("C" to "1")
        row(f, 0).performClick(); idle()
        alert("C", 3, 1)
        val v = shadowOf(AppState.vibrator!!)
        assertTrue(v.isVibrating)
        // Duration 3 with style 1 uses the step [1000, 0]: after the leading 0, each of three
        // passes adds 1000 and then 0, seven entries in all.
        assertEquals(listOf(0L, 1000L, 0L, 1000L, 0L, 1000L, 0L), v.pattern.toList())
        assertEquals("Alerte", f.messageText.text.toString())
        assertTrue(ShadowToast.showedToast(str(R.string.msg_updated)))
        vibDoc("C").update("vibrate", false); idle()
        assertNull(AppState.vibrator)
        // Turning vibrate off cancels the running effect and clears AppState.vibrator.
        assertTrue(v.isCancelled)
    }

    @Test
    fun stop() {
        group("D", "1")
        val f = clientPage("D" to "1")
        row(f, 0).performClick(); idle()
        alert("D", 5, 0)
        val v = shadowOf(AppState.vibrator!!)
        f.stopButton.performClick(); idle()
        // Stop cancels the vibration, clears the vibrator, forgets the connected group and hides
        // the status row.
        assertTrue(v.isCancelled)
        assertNull(AppState.vibrator)
        assertEquals("", f.connectedGroup)
        assertEquals(View.GONE, f.statusRow.visibility)
    }

    @Test
    fun removeGroup() {
        val f = clientPage("E1" to "1", "E2" to "2")
        // Each pass deletes and confirms the first row; the adapter and the saved preferences must
        // shrink together until both are empty.
        for (left in listOf(listOf("E2"), listOf())) {
            row(f, 0).findViewById<View>(R.id.btnDelete).performClick(); idle()
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(BUTTON_POSITIVE).performClick(); idle()
            assertEquals(left, f.clientAdapter.groups.map { it.name })
            assertEquals(left, savedNames())
        }
        assertEquals(View.VISIBLE, f.emptyText.visibility)
    }

    @Test
    fun history() {
        val history = FirebaseFirestore.getInstance().collection("groups").document("F").collection("history")
        // Twelve entries one minute apart, so m11 is the newest.
        repeat(12) { history.document("m$it").set(mapOf("message" to "msg $it", "timestamp" to Timestamp(1_700_000_000L + it * 60, 0))) }
        val f = clientPage("F" to "1", "F-empty" to "1")
        fun open(i: Int) = row(f, i).findViewById<View>(R.id.btnHistory).performClick().also { idle() }
            .let { (f.parentFragmentManager.findFragmentByTag("client_history") as DialogFragment).dialog!! }
        val d = open(0)
        val list = d.findViewById<LinearLayout>(R.id.message_list)
        fun line(i: Int) = (list.getChildAt(i) as LinearLayout).let { (it.getChildAt(0) as TextView).text.toString() + " " + (it.getChildAt(1) as TextView).text }
        // Ten per page; the next page holds the last two, oldest at the bottom, and Next becomes
        // disabled.
        assertEquals(10, list.childCount)
        assertTrue(line(0), line(0).startsWith("msg 11 ") && line(0).contains("/11/2023"))
        d.findViewById<Button>(R.id.next_button).performClick(); idle()
        assertEquals(2, list.childCount)
        assertTrue(line(1).startsWith("msg 0 "))
        assertFalse(d.findViewById<Button>(R.id.next_button).isEnabled)
        d.findViewById<Button>(R.id.prev_button).performClick(); idle()
        assertEquals(10, list.childCount)
        d.dismiss(); idle()
        // A group with no history shows the empty-state text.
        assertEquals(View.VISIBLE, open(1).findViewById<View>(R.id.no_messages_text).visibility)
    }

    @Test
    fun vibrationSettings() {
        group("G", "1")
        val f = clientPage("G" to "1")
        f.settingsButton.performClick(); idle()
        val d = ShadowAlertDialog.getLatestAlertDialog()
        val sw = d.findViewById<Switch>(R.id.switchDefault)
        val panel = d.findViewById<View>(R.id.seekPanel)
        // Default vibration is on at first, which hides the custom panel.
        assertTrue(sw.isChecked)
        assertEquals(View.GONE, panel.visibility)
        sw.isChecked = false
        assertEquals(View.VISIBLE, panel.visibility)
        d.findViewById<SeekBar>(R.id.seekDuration).progress = 1
        d.findViewById<Spinner>(R.id.spinnerStyle).setSelection(2); idle()
        d.getButton(BUTTON_POSITIVE).performClick(); idle()
        row(f, 0).performClick(); idle()
        alert("G", 5, 0)
        val pattern = shadowOf(AppState.vibrator!!).pattern
        // Local settings override the alert's values: progress 1 gives a 2000 ms total, and style
        // 2 gives the beat step 120, 100, 120, 500. Two full steps take 1680 ms, then 120 and 100
        // fit, the next 120 is clipped to the 100 left and the 500 to 0.
        assertEquals(2000L, pattern.sum())
        assertEquals(listOf(0L, 120L, 100L, 120L, 500L), pattern.take(5))
    }

    @Test
    fun menuTogglesShowTests() {
        val f = clientPage()
        f.requireView().findViewById<Button>(R.id.client_menu_button).performClick()
        val d = ShadowAlertDialog.getLatestAlertDialog()
        // In portrait the menu offers hiding; confirming sets showTests both in memory and in the
        // default preference file.
        assertEquals(str(R.string.dialog_message_hide), shadowOf(d).message)
        d.getButton(BUTTON_POSITIVE).performClick(); idle()
        assertTrue(AppState.showTests)
        assertTrue(AppState.getPrefs(app).getBoolean("show_tests", false))
        // The confirmed change detaches this fragment.
        assertFalse(f.isAdded)
        // Switched to landscape, the same menu shows the portrait message instead.
        RuntimeEnvironment.setQualifiers("+land")
        val land = clientPage()
        land.requireView().findViewById<Button>(R.id.client_menu_button).performClick()
        val d2 = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(str(R.string.dialog_message_portrait), shadowOf(d2).message)
        d2.getButton(BUTTON_POSITIVE).performClick(); idle()
        // Confirming in landscape leaves showTests true.
        assertTrue(AppState.showTests)
    }
}
