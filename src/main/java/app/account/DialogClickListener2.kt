/*
 * Dialog button listener that sends an email through owner.sendEmail. Kind 0 uses the
 * dialog_blocked_email_body text and any other kind uses the unsubscribe body; which button was
 * pressed is ignored.
 */
package app.account

import android.content.Context
import android.content.DialogInterface
import com.madeinwe.vibclient.R

class DialogClickListener2(private val owner: MasterGroupsFragment, private val context: Context, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface, w: Int) {
        when (kind) {
            0 -> owner.sendEmail(context, owner.getString(R.string.dialog_blocked_email_body))
            else -> owner.sendEmail(context, owner.getString(R.string.dialog_unsubscribe_email_body))
        }
    }
}
