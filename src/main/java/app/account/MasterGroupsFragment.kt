/*
 * Shows the user's master groups in a RecyclerView and stores them in shared preferences as a JSON
 * array under master_groups/saved_groups. On view creation it loads that array, drops entries
 * whose expiry has passed and builds the adapter. If nothing is stored and the user is signed in,
 * it queries Firestore for groups owned by the uid. The add button, the dialogs and the adapter
 * call back into showCreateDialog, showConfirmDialog, saveGroups and updateEmptyText. saveGroups
 * and updateEmptyText read groupAdapter, so they must not run before onViewCreated has set it.
 */
package app.account

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account2.AccountManager
import app.account2.GroupItem
import app.account2.GroupListAdapter2
import app.sync.GroupQueryListener
import app.group.DialogButtonListener
import app.group.DismissClickListener
import app.group.FunctionSuccessListener
import app.group.LogFailureListener
import app.util.getPrefs
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MasterGroupsFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    lateinit var groupAdapter: GroupListAdapter2
    private lateinit var emptyText: TextView
    val maxOfflineGroups = 1
    val maxFreeGroups = 2
    val maxGroups = 20

    companion object {
        /**
         * Serialises every adapter group into one JSON array string and replaces the whole
         * saved_groups value; the keys written here are the ones onViewCreated reads back.
         * requireContext means the fragment must be attached.
         */
        fun saveGroups(v: MasterGroupsFragment) {
            val prefs = v.requireContext().getPrefs("master_groups")
            val array = JSONArray()
            for (g in v.groupAdapter.groups) {
                val obj = JSONObject()
                obj.put("name", g.name)
                obj.put("isActive", g.isActive)
                obj.put("password", g.password)
                obj.put("isSuperMaster", g.isSuperMaster)
                obj.put("description", g.description)
                obj.put("expireAt", g.expireAt)
                array.put(obj)
            }
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putString("saved_groups", array.toString()).apply()
        }

        fun updateSubmitState(etName: EditText, etPass: EditText, btnSubmit: Button, v: MasterGroupsFragment) {
            // Only name and password decide whether the button is enabled; the colour switches
            // between purple_700 and black_overlay to match.
            val enabled = etName.text.isNotEmpty() && etPass.text.isNotEmpty()
            btnSubmit.isEnabled = enabled
            val colorRes = if (enabled) R.color.purple_700 else R.color.black_overlay
            btnSubmit.backgroundTintList = ColorStateList.valueOf(
                v.requireContext().getColor(colorRes)
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_master_groups, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById(R.id.groupRecyclerView)
        emptyText = view.findViewById(R.id.emptyText)

        recyclerView.layoutManager = LinearLayoutManager(context)
        val prefs = requireContext().getPrefs("master_groups")
        // A null value means nothing has been saved yet, which gives an empty list.
        val json = prefs.getString("saved_groups", null)
        val groups = if (json != null) {
            val now = System.currentTimeMillis()
            try {
                val array = JSONArray(json)
                (0 until array.length()).mapNotNull { i ->
                    val obj = array.getJSONObject(i)
                    val expireAt = obj.optLong("expireAt", 0L)
                    // Expired temporary groups are skipped at load: expireAt 5,000 with now 6,000
                    // is dropped, and expireAt 0 never expires. They leave storage only when
                    // saveGroups next runs.
                    if (expireAt > 0 && expireAt < now) return@mapNotNull null
                    // name is required because getString throws JSONException when it is missing;
                    // every other field falls back to a default.
                    GroupItem(
                        obj.getString("name"),
                        obj.optBoolean("isActive", false),
                        obj.optString("password", ""),
                        obj.optBoolean("isSuperMaster", false),
                        obj.optString("description", ""),
                        expireAt = expireAt
                    )
                }.toMutableList()
            } catch (e: JSONException) {
                // One malformed entry discards the whole stored list, not just that entry.
                mutableListOf<GroupItem>()
            }
        } else mutableListOf()

        // The adapter gets an index-0 GroupRefreshAction, so its callbacks save the list and
        // refresh the empty text.
        groupAdapter = GroupListAdapter2(groups, GroupRefreshAction(this, 0))
        recyclerView.adapter = groupAdapter
        updateEmptyText()

        // The remote fetch runs only when the local list came back empty, for example on first run
        // or after every group has expired; the results go to GroupQueryListener.
        if (groupAdapter.groups.isEmpty() && AccountManager.isSignedIn()) {
            val uid = AccountManager.currentUser?.uid
            if (uid != null) {
                FirebaseFirestore.getInstance().collection("groups")
                    .whereEqualTo("ownerUid", uid)
                    .get()
                    .addOnSuccessListener(FunctionSuccessListener(GroupQueryListener(this, 2), 9))
                    .addOnFailureListener(LogFailureListener(2))
            }
        }

        view.findViewById<Button>(R.id.btnAddGroup).setOnClickListener(DialogButtonListener(this, 2))
    }

    /**
     * Builds the add-group dialog. In offline mode the pin and admin-password fields are disabled
     * and dimmed, and CreateGroupClickListener receives every field, the error view, the offline
     * flag and the dialog.
     */
    fun showCreateDialog(isOffline: Boolean) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_group, null)
        val dialog = AlertDialog.Builder(requireContext()).setView(dialogView).create()

        val btnSubmit = dialogView.findViewById<Button>(R.id.btnSubmit)
        val etGroupName = dialogView.findViewById<EditText>(R.id.etGroupName)
        val etPassword = dialogView.findViewById<EditText>(R.id.etPassword)
        val etGroupPin = dialogView.findViewById<EditText>(R.id.etGroupPin)
        val etAdminPass = dialogView.findViewById<EditText>(R.id.etAdminPass)
        val etDescription = dialogView.findViewById<EditText>(R.id.etDescription)
        val passwordError = dialogView.findViewById<TextView>(R.id.passwordError)
        passwordError.visibility = View.GONE
        if (isOffline) {
            etGroupPin.isEnabled = false
            etGroupPin.alpha = 0.4f
            etGroupPin.hint = getString(R.string.premium_only)
            etAdminPass.isEnabled = false
            etAdminPass.alpha = 0.4f
            etAdminPass.hint = getString(R.string.premium_only)
        }

        // A single watcher, built from the name field, the password field and the button, is
        // shared by all four fields.
        val watcher = SubmitTextWatcher(etGroupName, etPassword, btnSubmit, this)
        etGroupName.addTextChangedListener(watcher)
        etPassword.addTextChangedListener(watcher)
        etGroupPin.addTextChangedListener(watcher)
        etAdminPass.addTextChangedListener(watcher)

        btnSubmit.setOnClickListener(CreateGroupClickListener(etGroupName, etPassword, etGroupPin, etAdminPass, etDescription, passwordError, this, isOffline, dialog))

        dialogView.findViewById<ImageButton>(R.id.btnCloseAdd).setOnClickListener(DismissClickListener(dialog, 2))
        // This first call sets the button state before any text is typed, because watchers fire
        // only when text changes.
        updateSubmitState(etGroupName, etPassword, btnSubmit, this)
        dialog.show()
    }

    /**
     * Opens a mail composer through ACTION_SENDTO with a mailto URI; if no app can handle it, a
     * long toast is shown instead of letting the exception propagate.
     */
    fun sendEmail(context: Context, subject: String) {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:contact@app.example")
            putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "Aucune application email trouvée", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Picks one of three messages in priority order: isOffline wins over isPro, so an offline call
     * with isPro true still shows the temporary-overlay text. Each branch shows one info view and
     * gives the subscribe button a different DialogActionListener index.
     */
    fun showConfirmDialog(groupCount: Int, isOffline: Boolean, isPro: Boolean) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null)
        val dialog = AlertDialog.Builder(requireContext()).setView(dialogView).create()
        // Clears the default window background so that only the inflated layout is drawn.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val messageText = dialogView.findViewById<TextView>(R.id.messageText)
        val infoTempOverlay = dialogView.findViewById<TextView>(R.id.infoTempOverlay)
        val infoLimitedGroup = dialogView.findViewById<TextView>(R.id.infoLimitedGroup)
        val infoPremiumGroup = dialogView.findViewById<TextView>(R.id.infoPremiumGroup)
        val btnSubscribe = dialogView.findViewById<Button>(R.id.btnSubscribe)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)

        when {
            isOffline -> {
                messageText.text = getString(R.string.temp_overlay_message, groupCount)
                infoTempOverlay.visibility = View.VISIBLE
                btnSubscribe.text = getString(R.string.create_a_paid_group)
                btnSubscribe.setOnClickListener(DialogActionListener(dialog, this, 1))
            }
            isPro -> {
                messageText.text = getString(R.string.premium_group_message, groupCount)
                infoPremiumGroup.visibility = View.VISIBLE
                btnSubscribe.text = getString(R.string.premium_changer)
                btnSubscribe.setOnClickListener(DialogActionListener(dialog, this, 2))
            }
            else -> {
                messageText.text = getString(R.string.permanent_overlay_message, groupCount)
                infoLimitedGroup.visibility = View.VISIBLE
                btnSubscribe.text = getString(R.string.subscribe_premium)
                btnSubscribe.setOnClickListener(DialogActionListener(dialog, this, 3))
            }
        }

        btnCancel.setOnClickListener(DismissClickListener(dialog, 3))
        dialog.show()
    }

    fun updateEmptyText() {
        // The empty text is visible exactly when the adapter has no groups, so call this after any
        // change to the list.
        emptyText.visibility = if (groupAdapter.groups.isEmpty()) View.VISIBLE else View.GONE
    }
}
