/*
 * Drives the client screen, which has a list of saved groups stored as a JSON array in the
 * client_groups preferences and a status row for the one joined group. Joining attaches a
 * Firestore snapshot listener on vibrate_groups/<name>, kept in the shared AppState.groupListener,
 * with a PinCheckListener given the saved pin. Leaving resets that document's flags and tears down
 * the listener and the vibrator. connectedGroup links the two, with an empty string meaning no
 * group is joined. Views are lateinit, so onViewCreated must run before joinGroup, leaveGroup or
 * updateEmptyState.
 */
package app.account

import android.app.AlertDialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.AppState
import app.account2.ClientGroup
import app.account2.GroupListAdapter
import app.account2.PinCheckListener
import app.group.GroupDialogFragment
import app.group.ResultHandler
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.madeinwe.vibclient.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GroupClientFragment : Fragment() {

    lateinit var clientAdapter: GroupListAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var statusIndicator: ImageView
    lateinit var statusText: TextView
    lateinit var stopButton: ImageButton
    lateinit var settingsButton: ImageButton
    lateinit var statusRow: View
    lateinit var emptyText: TextView
    lateinit var titleText: TextView
    lateinit var messageText: TextView
    /**
     * Name of the joined group, empty when none; leaveGroup reads it to address the document
     * before clearing it.
     */
    var connectedGroup: String = ""

    /**
     * Released, together with AppState.groupListener, in leaveGroup and onDestroyView.
     */
    var listenerRegistration: ListenerRegistration? = null
    var lastUpdate: Long = 0L

    val maxItems = 20
    val proLimit = 20
    val teamLimit = 10
    val freeLimit = 3


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_client, container, false)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        titleText = view.findViewById(R.id.client_title_text)
        statusIndicator = view.findViewById(R.id.client_status_indicator)
        statusText = view.findViewById(R.id.client_status_text)
        stopButton = view.findViewById(R.id.client_stop_button)
        stopButton.isEnabled = false // an ImageButton does not read android:enabled from its layout
        settingsButton = view.findViewById(R.id.client_settings_button)
        statusRow = view.findViewById(R.id.client_status_row)
        emptyText = view.findViewById(R.id.client_empty_text)
        recyclerView = view.findViewById(R.id.client_group_recycler_view)
        messageText = view.findViewById(R.id.client_message_text)

        recyclerView.layoutManager = LinearLayoutManager(context)
        val prefs = AppState.getPrefs(requireContext(), "client_groups")
        // Restores the list written by saveGroups. No stored value or any JSON error gives an
        // empty list, and a missing pin becomes "", so [{"name":"A"}] yields ClientGroup("A", "").
        // An entry without a name throws inside the try, so the whole list is dropped, not just
        // that entry.
        val savedGroups: MutableList<ClientGroup> = run {
            val raw = prefs.getString("saved_groups", null) ?: return@run mutableListOf()
            try {
                val array = JSONArray(raw)
                (0 until array.length()).map { i ->
                    val obj = array.getJSONObject(i)
                    val name = obj.getString("name")
                    val pin = obj.optString("pin", "")
                    ClientGroup(name, pin)
                }.toMutableList()
            } catch (_: JSONException) {
                mutableListOf()
            }
        }
        // --- Client adapter ---
        clientAdapter = GroupListAdapter(
            groups = savedGroups,
            onConnect = GroupSelectCallback(this, 0),
            onHistory = GroupSelectCallback(this, 1),
            onSelect = { saveGroups(); updateEmptyState() }
        )

        recyclerView.adapter = clientAdapter
        updateEmptyState()
        view.findViewById<Button>(R.id.client_add_button).setOnClickListener(SettingsMenuClickListener(this, 0))

        // Settings menu - show/hide tests
        view.findViewById<Button>(R.id.client_menu_button).setOnClickListener {
            // In landscape the dialog always shows the portrait message and its OK does nothing.
            // In portrait the message depends on the current AppState.showTests value, and OK
            // flips that value.
            val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val hide = !isLandscape && !AppState.showTests
            val message = when {
                isLandscape -> requireContext().getString(R.string.dialog_message_portrait)
                hide -> requireContext().getString(R.string.dialog_message_hide)
                else -> requireContext().getString(R.string.dialog_message_show)
            }
            AlertDialog.Builder(requireContext())
                .setTitle(requireContext().getString(R.string.dialog_title))
                .setMessage(message)
                .setPositiveButton("OK") { _, _ ->
                    if (!isLandscape) {
                        // The flag is toggled in memory, saved under show_tests in the default
                        // prefs, and then the activity is recreated so the screen is rebuilt with
                        // the new setting.
                        AppState.showTests = !AppState.showTests
                        AppState.getPrefs(requireContext()).edit().putBoolean("show_tests", AppState.showTests).apply()
                        activity?.recreate()
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()
        }
        stopButton.setOnClickListener {
                leaveGroup()
        }
        settingsButton.setOnClickListener {
            showSettingsDialog()
        }
    }

    /**
     * Reuses the kind 2 action of SettingsMenuClickListener, passing settingsButton as the clicked
     * view.
     */
    fun showSettingsDialog() = SettingsMenuClickListener(this, 2).onClick(settingsButton)

    fun joinGroup(group: ClientGroup) {
        // Leaving first resets the old group's document and listener while connectedGroup still
        // names it; once it is overwritten, leaveGroup could no longer address that group.
        if (connectedGroup.isNotEmpty()) leaveGroup()
        connectedGroup = group.name
        statusRow.visibility = View.VISIBLE
        val db = FirebaseFirestore.getInstance()
        val docRef = db.collection("vibrate_groups").document(group.name)
        // AppState holds a single shared registration, so any earlier one is removed before it is
        // replaced.
        AppState.groupListener?.remove()
        AppState.groupListener = docRef.addSnapshotListener(
            PinCheckListener(ResultHandler(1, this, group), group.pin,
            ConnectionStateCallback(this, group, 0),
            ConnectionStateCallback(this, group, 1))
        )
    }


    fun leaveGroup() {
        val db = FirebaseFirestore.getInstance()
        // Clears group, vibrate and msg on the joined group's document; this must run before
        // connectedGroup is reset below, because the path is built from it.
        db.collection("vibrate_groups").document(connectedGroup).update(mapOf("group" to false, "vibrate" to false, "msg" to ""))
        AppState.groupListener?.remove()
        AppState.groupListener = null
        clientAdapter.setConnected(connectedGroup, false)
        listenerRegistration?.remove()
        listenerRegistration = null
        // The vibrator is cancelled and dropped only while the fragment still has a context.
        if (context != null) {
            AppState.vibrator?.cancel()
            AppState.vibrator = null
        }
        connectedGroup = ""
        // The status row returns to its disconnected look and is hidden, and the stop button is
        // disabled.
        statusIndicator.setImageResource(R.drawable.ic_circle_orange)
        statusText.text = getString(R.string.client_disconnected)
        stopButton.isEnabled = false
        statusRow.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the listeners are released here; unlike leaveGroup, this leaves the Firestore flags
        // and connectedGroup unchanged.
        AppState.groupListener?.remove()
        AppState.groupListener = null
        listenerRegistration?.remove()
        listenerRegistration = null
    }

    fun saveGroups() {
        // Writes the adapter's current groups in the same name/pin format that onViewCreated reads
        // back; requireContext throws if the fragment is detached.
        val prefs = AppState.getPrefs(requireContext(),"client_groups")
        val array = JSONArray()
        for (g in clientAdapter.groups) {
            array.put(JSONObject().apply {
                put("name", g.name)
                put("pin", g.pin)
            })
        }
        prefs.edit().putString("saved_groups", array.toString()).apply()
    }

    fun updateEmptyState() {
        emptyText.visibility = if (clientAdapter.groups.isEmpty()) View.VISIBLE else View.GONE
    }
    val maxIntensity = 5
    val defaultMode = 1

    val vibSettingsPrefsName = "vib_settings"
    val useMasterKey = "use_master"
    val clientDurationKey = "client_duration"
    val clientStyleKey = "client_style"
    /**
     * Read-only aliases that return the same strings as the fields above; for example, vibrateKey
     * yields "use_master".
     */
    val prefsName get() = vibSettingsPrefsName
    val vibrateKey get() = useMasterKey
    val durationKey get() = clientDurationKey
    val styleKey get() = clientStyleKey
}
