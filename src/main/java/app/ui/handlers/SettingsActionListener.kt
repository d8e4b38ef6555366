/*
 * Runs one of three settings actions picked by actionType: close the activity, open an email draft
 * to the contact address, or open the website. The last two fall back to a long toast showing the
 * address or URL when the intent cannot be started.
 */
package app.ui.handlers

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.madeinwe.vibclient.R
import com.madeinwe.vibclient.SettingsActivity

class SettingsActionListener(
    private val activity: SettingsActivity,
    private val actionType: Int // 0 = finish, 1 = contact, otherwise website
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (actionType) {
            0 -> {
                activity.finish()
            }
            1 -> {
                // The mailto URI takes the recipient from a string resource and adds a fixed
                // subject.
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:${activity.getString(R.string.text_contactEmail)}")
                    putExtra(Intent.EXTRA_SUBJECT, "VibCall - Contact")
                }
                try {
                    activity.startActivity(intent)
                } catch (e: android.content.ActivityNotFoundException) {
                    // Only a missing email app is caught here, and the toast shows the contact
                    // address instead.
                    Toast.makeText(activity, activity.getString(R.string.text_contactEmail), Toast.LENGTH_LONG).show()
                }
            }
            else -> {
                val url = activity.getString(R.string.url_website)
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    Toast.makeText(activity, url, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
