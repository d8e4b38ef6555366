/*
 * Switches the hosting MainActivity to page 1 for kind 0 and to page 2 for any other kind; under
 * any other activity it does nothing.
 */
package app.account

import android.view.View
import com.madeinwe.vibclient.MainActivity

class NavClickListener(private val owner: InfoFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> (owner.activity as? MainActivity)?.showPage(1)
            else -> (owner.activity as? MainActivity)?.showPage(2)
        }
    }
}
