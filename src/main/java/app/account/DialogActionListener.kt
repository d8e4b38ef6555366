/*
 * Runs one of four dialog button actions picked by kind, and each one first dismisses dialog.
 * Kinds 0 and 1 switch the hosting MainActivity to page 3. Kind 2 and any other kind open a
 * follow-up dialog whose positive button sends an email through owner.sendEmail with a fixed body.
 */
package app.account

import android.app.AlertDialog
import android.view.View
import com.madeinwe.vibclient.MainActivity
import com.madeinwe.vibclient.R

class DialogActionListener(private val dialog: AlertDialog, private val owner: MasterGroupsFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                dialog.dismiss()
                (owner.activity as? MainActivity)?.showPage(3)
            }
            1 -> {
                dialog.dismiss()
                (owner.activity as? MainActivity)?.showPage(3)
            }
            2 -> {
                dialog.dismiss()
                // If the fragment has no context nothing is shown; the captured ctx is reused by
                // the button lambda to send the unsubscribe email.
                owner.context?.let { ctx ->
                    AlertDialog.Builder(ctx)
                        .setTitle(owner.getString(R.string.dialog_unsubscribe_title))
                        .setMessage(owner.getString(R.string.dialog_unsubscribe_message))
                        .setPositiveButton(owner.getString(R.string.dialog_unsubscribe_email)) { _, _ ->
                            owner.sendEmail(ctx, owner.getString(R.string.dialog_unsubscribe_email_body))
                        }
                        .setNegativeButton(owner.getString(R.string.close), null)
                        .show()
                }
            }
            else -> {
                dialog.dismiss()
                // This follows the same flow as kind 2, but uses the contact texts and the
                // dialog_blocked_email_body text for the email.
                owner.context?.let { ctx ->
                    AlertDialog.Builder(ctx)
                        .setTitle(owner.getString(R.string.dialog_contact_title))
                        .setMessage(owner.getString(R.string.dialog_contact_message))
                        .setPositiveButton(owner.getString(R.string.dialog_contact_email)) { _, _ ->
                            owner.sendEmail(ctx, owner.getString(R.string.dialog_blocked_email_body))
                        }
                        .setNegativeButton(owner.getString(R.string.close), null)
                        .show()
                }
            }
        }
    }
}
