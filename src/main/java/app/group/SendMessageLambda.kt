/*
 * A success callback that records the message in the group's history, reloads the history list
 * once that write succeeds, confirms with a toast and calls AppState.startCountdown. It then
 * schedules an AutoStopRunnable on the given view after duration seconds. The runnable and the
 * view are kept in the fragment's pendingCallback and hostView.
 */
package app.group

import A.AutoStopRunnable
import app.AppState
import android.widget.TextView
import android.widget.Toast
import android.view.View

internal class SendMessageLambda(
    private val fragment: GroupDialogFragment,
    private val groupId: String,
    private val message: String,
    private val duration: Int,
    private val view: View,
    private val layout: android.widget.LinearLayout,
    private val firstButton: android.widget.Button,
    private val secondButton: android.widget.Button,
    private val pageView: TextView,
    private val statusView: TextView,
    private val controls: android.widget.LinearLayout,
    private val style: Int,
    private val reference: com.google.firebase.firestore.DocumentReference
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (fragment.isAdded) {
            val firestore = fragment.db
            // The timestamp comes from the device clock at the moment this callback runs.
            val entry = hashMapOf(
                Pair("message", message),
                Pair("timestamp", com.google.firebase.Timestamp.now())
            )
            firestore.collection("groups")
                .document(groupId)
                .collection("history")
                .add(entry)
                .addOnSuccessListener(
                    ReloadLambda(fragment, layout, groupId, firstButton, secondButton, pageView, statusView, controls, 0)
                )
            Toast.makeText(fragment.context, fragment.getString(R.string.alerte_envoyee, message), Toast.LENGTH_SHORT).show()

            if (fragment.context != null) {
                AppState.startCountdown(fragment.context!!, duration, style)
            }

            // This is called even when duration is -1, in which case no new callback is scheduled
            // afterward.
            fragment.cancelPendingCallback()
            if (duration != -1) {
                // Seconds are converted to milliseconds as a Long, so a duration of 30 becomes
                // 30000 ms.
                val delayMs = duration * 1000L
                val runnableGroup = reference
                val callback = AutoStopRunnable(1, fragment, runnableGroup)
                fragment.pendingCallback = callback
                fragment.hostView = view
                view.postDelayed(callback, delayMs)
            }
        }
    }
}
