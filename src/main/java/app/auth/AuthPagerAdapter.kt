/*
 * Supplies the two pages of the sign-in pager: position 0 builds an AuthFragment, position 1 a
 * LoginMethodFragment, and any other position falls back to AuthFragment.
 */
package app.auth

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class AuthPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> AuthFragment()
            1 -> LoginMethodFragment()
            else -> AuthFragment()
        }
    }
}
