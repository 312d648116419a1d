/*
 * Supplies the three pages of a ViewPager2: position 0 is AnimateFragment, 1 is SimpleFragment and
 * 2 is PremiumFragment. Any other position falls back to SimpleFragment.
 */
package com.calnevan.calnevan

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int {
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> AnimateFragment()
            1 -> SimpleFragment()
            2 -> PremiumFragment()
            else -> SimpleFragment()
        }
    }
}
