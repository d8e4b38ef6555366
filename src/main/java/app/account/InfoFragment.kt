/*
 * Shows the info screen and fills in a fixed version label. It wires btn_nav_client to
 * NavClickListener kind 0, which opens page 1, and btn_nav_master to kind 1, which opens page 2.
 */
package app.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.madeinwe.vibclient.R

class InfoFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.btn_nav_client).setOnClickListener(NavClickListener(this, 0))

        view.findViewById<Button>(R.id.btn_nav_master).setOnClickListener(NavClickListener(this, 1))

        // Version display
        view.findViewById<TextView>(R.id.info_version).text = "v1.5.10  by jdoe"
    }
}
