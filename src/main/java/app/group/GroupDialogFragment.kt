/*
 * Builds the group master dialog from its layout and hands its buttons, seek bar and spinner to
 * listener objects that get this fragment plus the views they need, so they call back into
 * loadHistory, recordHistory and cancelPendingCallback. History is paged with Firestore cursors:
 * each query reads groups/{name}/history newest first, ten at a time, and later pages start after
 * a snapshot kept in loadedDocs. pendingCallback holds one Runnable posted on hostView, removed by
 * cancelPendingCallback or cleared by AutoStopRunnable when it runs.
 */
package app.group

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.ui.handlers.SpinnerSelectionListener
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

class GroupDialogFragment : DialogFragment() {

    lateinit var db: FirebaseFirestore
    var pageIndex = 0
    var lastCount = 0
    /**
     * Cursor per page: a request for page n starts after entry n-1, and a request for page 0
     * empties the list first.
     */
    val loadedDocs: MutableList<DocumentSnapshot> = ArrayList()
    var pageLimit = 5
    var loadedCount = 0
    /**
     * Single delayed task; cancelPendingCallback removes it from hostView, and AutoStopRunnable
     * sets this back to null when it fires.
     */
    var pendingCallback: Runnable? = null
    var hostView: View? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Assigned first because the loadHistory call at the end of this method queries db, and
        // reading the lateinit property earlier would throw.
        db = FirebaseFirestore.getInstance()
        val groupName = arguments?.getString("group_name") ?: ""
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_group_master, null)
        val messageInput = view.findViewById<EditText>(R.id.master_message)
        val durationSeek = view.findViewById<SeekBar>(R.id.master_duration)
        val durationLabel = view.findViewById<TextView>(R.id.master_duration_label)
        val styleSpinner = view.findViewById<Spinner>(R.id.master_style)
        val list = view.findViewById<LinearLayout>(R.id.master_history_list)
        val statusView = view.findViewById<TextView>(R.id.master_history_title)
        val controls = view.findViewById<LinearLayout>(R.id.master_history_controls)
        val prevButton = view.findViewById<Button>(R.id.master_prev)
        val nextButton = view.findViewById<Button>(R.id.master_next)
        val pageView = view.findViewById<TextView>(R.id.master_page)
        view.findViewById<TextView>(R.id.master_title).text = groupName

        durationSeek.setOnSeekBarChangeListener(SeekBarLabelListener(this, durationLabel, 0))
        // Set after the listener is attached, so the move from 0 to 4 (pageLimit 5 minus 1) is
        // reported to SeekBarLabelListener.
        durationSeek.progress = pageLimit - 1

        val effectNames = arrayOf(
            getString(R.string.effect_pulse),
            getString(R.string.effect_vibrate),
            getString(R.string.effect_beat),
            getString(R.string.effect_noise)
        )
        val spinAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, effectNames)
        spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        styleSpinner.adapter = spinAdapter
        styleSpinner.onItemSelectedListener = SpinnerSelectionListener(this, 1)

        view.findViewById<Button>(R.id.master_send).setOnClickListener(
            VibrateClickListener(messageInput, this, groupName, view, list, prevButton, nextButton, pageView, statusView, controls))
        view.findViewById<Button>(R.id.master_stop).setOnClickListener(GroupActionListener(this, groupName, 0))
        view.findViewById<Button>(R.id.master_settings).setOnClickListener(GroupActionListener(this, groupName, 1))
        view.findViewById<ImageButton>(R.id.master_close).setOnClickListener(DialogButtonListener(this, 1))
        prevButton.setOnClickListener(
            HistoryPageClickListener(this, list, groupName, prevButton, nextButton, pageView, statusView, controls, 0))
        nextButton.setOnClickListener(
            HistoryPageClickListener(this, list, groupName, prevButton, nextButton, pageView, statusView, controls, 1))

        // Page 0 also clears any cursors left in loadedDocs.
        loadHistory(list, groupName, prevButton, nextButton, pageView, statusView, controls, 0)

        return AlertDialog.Builder(requireContext()).setView(view).create()
    }

    fun cancelPendingCallback() {
        // With nothing pending this returns at once, so calling it twice has no effect.
        val callback = pendingCallback ?: return
        hostView?.removeCallbacks(callback)
        pendingCallback = null
    }

    fun loadHistory(
        list: LinearLayout, groupName: String, prevButton: Button, nextButton: Button,
        pageView: TextView, statusView: TextView, controls: LinearLayout, page: Int
    ) {
        // Once the fragment is detached there is no context, and the views are left unchanged.
        val ctx = context ?: return
        list.removeAllViews()
        if (page == 0) loadedDocs.clear()
        var query = db.collection("groups").document(groupName)
            .collection("history")
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(10)
        // Example: page 2 with two stored cursors starts after loadedDocs[1]; with fewer than page
        // cursors stored, the query returns the newest entries, as page 0 does.
        if (page > 0 && loadedDocs.size >= page) {
            query = query.startAfter(loadedDocs[page - 1])
        }
        query.get()
            .addOnSuccessListener(HistoryListLambda(this, nextButton, page, prevButton, pageView, statusView, controls, ctx, list, groupName))
            .addOnFailureListener(HistoryErrorListener(this, 1))
    }

    fun recordHistory(
        groupName: String, msg: String, duration: Int, view: View, controls: LinearLayout, list: LinearLayout,
        prevButton: Button, nextButton: Button, pageView: TextView, statusView: TextView, ref: DocumentReference, style: Int
    ) {
        // Builds a SendMessageLambda from every argument and invokes it at once with null, so its
        // work starts immediately, not from a task callback.
        SendMessageLambda(this, groupName, msg, duration, view, list, prevButton, nextButton, pageView, statusView, controls, style, ref)
            .invoke(null)
    }

    companion object {
        fun loadHistory(
            fragment: GroupDialogFragment, list: LinearLayout, groupName: String, prevButton: Button, nextButton: Button,
            pageView: TextView, statusView: TextView, controls: LinearLayout, page: Int
        ) = fragment.loadHistory(list, groupName, prevButton, nextButton, pageView, statusView, controls, page)
    }
}
