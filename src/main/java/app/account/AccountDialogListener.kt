/*
 * Handles a dialog's positive button by sending a feedback email: kind 0 uses the migration
 * subject, and any other kind uses the sync-info subject.
 */
package app.account

import android.content.DialogInterface

public class AccountDialogListener(
    private val owner: ProfileFragment,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        when (kind) {
            0 -> owner.sendFeedbackEmail(owner.getString(R.string.profile_migration_subject))
            else -> owner.sendFeedbackEmail(owner.getString(R.string.account_sync_info_subject))
        }
    }
}
