/*
 * Applies a language picked from a dialog list. A new code is saved under "lang_code" and
 * MainActivity is restarted, while picking the current code just closes the dialog.
 */
package app.ui.handlers

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import com.madeinwe.vibclient.MainActivity

class LanguageChoiceListener(
    private val languageCodes: Array<String>,
    private val currentLanguage: String,
    private val prefs: SharedPreferences,
    private val activity: MainActivity
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // An index outside languageCodes changes nothing and leaves the dialog open.
        val code: String? = languageCodes.getOrNull(i)
        if (code != null) {
            if (code != currentLanguage) {
                prefs.edit().putString("lang_code", code).apply()
                di.dismiss()
                // CLEAR_TOP removes any activities above an existing MainActivity, and the current
                // activity finishes after the new one starts.
                val intent = Intent(activity, MainActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK) }
                activity.startActivity(intent)
                activity.finish()
            } else {
                di.dismiss()
            }
        }
    }
}
