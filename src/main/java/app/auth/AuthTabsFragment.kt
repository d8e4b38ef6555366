/*
 * Inflates the sign-in tab screen and links its ViewPager2 to a TabLayout, so the two pages from
 * AuthPagerAdapter are reached only by tapping tabs. Each tab takes its title from its position,
 * and the pages are children of this fragment's child fragment manager.
 */
package app.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class AuthTabsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_auth_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
        val viewPager = view.findViewById<ViewPager2>(R.id.viewPager)

        // Attach ViewPager2 with adapter
        viewPager.adapter = AuthPagerAdapter(childFragmentManager, lifecycle)
        viewPager.isUserInputEnabled = false  // disable swipe sliding

        // Bind TabLayout with ViewPager2
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = when (position) {
                // Titles must stay in the same order as the pages in
                // AuthPagerAdapter.createFragment, where position 0 is AuthFragment and position 1
                // is LoginMethodFragment.
                0 -> getString(R.string.welcome_login_mobile)
                1 -> getString(R.string.auth_quick_login_title)
                else -> getString(R.string.welcome_login_mobile)
            }
        }.attach()
    }
}
