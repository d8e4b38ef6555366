/*
 * Gives a ViewPager2 its four pages and creates a new fragment for each page index on demand.
 * FragmentStateAdapter keeps those fragments through the activity's fragment manager and
 * lifecycle.
 */
package app.account2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.account.HostFragment
import app.account.GroupClientFragment
import app.account.InfoFragment
import app.account.MasterGroupsFragment

/**
 * Adapter du ViewPager2.
 * Page 4 : AUTHENTIFICATION HOST — toujours dernière position (index 3).
 */
class GroupPagerAdapter(activity: FragmentActivity) :
    FragmentStateAdapter(activity.supportFragmentManager, activity.lifecycle) {

    companion object {}

    override fun getItemCount() = 4

    /**
     * getItemCount limits the pager to indexes 0 to 3, and any other index falls back to
     * InfoFragment.
     */
    override fun createFragment(pos: Int): Fragment = when (pos) {
        0    -> InfoFragment()
        1    -> GroupClientFragment()
        2    -> MasterGroupsFragment()
        3    -> HostFragment()
        else -> InfoFragment()
    }
}
