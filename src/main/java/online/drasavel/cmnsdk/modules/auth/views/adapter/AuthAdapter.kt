/*
 * Supplies a two-page pager with a login page at position 0 and a register page at position 1,
 * titled from string resources.
 */
package online.drasavel.cmnsdk.modules.auth.views.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.modules.auth.views.fragments.LoginFragment
import online.drasavel.cmnsdk.modules.auth.views.fragments.RegisterFragment

class AuthAdapter(val context: Context, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm) {
    /**
     * Any position other than 1 yields a fresh login page, so an out-of-range index falls back to
     * login rather than throwing.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> LoginFragment.newInstance()
            1 -> RegisterFragment.newInstance()
            else -> LoginFragment.newInstance()
        }
    }

    /**
     * Titles follow the same mapping as getItem, with login as the fallback.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> context.getString(R.string.login_all_caps)
            1 -> context.getString(R.string.register_all_caps)
            else -> context.getString(R.string.login_all_caps)
        }
    }
    override fun getCount() = 2
}
