/*
 * Checks MainActivity's frame on a database that holds one GIF entry. It covers the three tab
 * labels and pager pages, the menu icon that opens and closes the start drawer, and the drawer's
 * Home, Exit and About items, the last one down to the About screen's privacy link and back
 * button. Drawer moves are animated, so animate() follows each step before the drawer's state is
 * read.
 */
package com.calnevan.calnevan

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.content.Intent
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun data() {
        TestData.database("{\"GIF\": ${TestData.node("GIF", TestData.image("a.gif"))}}")
    }

    /** Draws frames, as the host does, so that the drawer's slide runs to its end. */
    private fun animate(activity: MainActivity) {
        val decor = activity.window.decorView
        // The decor view is drawn into an off-screen ARGB bitmap as large as the window, which
        // runs the views' draw passes without a display.
        val canvas = Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888))
        // Fifty frames 20 ms apart advance the main looper's clock by one second in all.
        repeat(50) {
            decor.draw(canvas)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    @Test
    fun startsWithThreeTabsAndTheMenuIconTogglesTheDrawer() {
        val activity = Start.launch().get() as MainActivity
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Animate", "Simple", "Mask"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(3, activity.findViewById<ViewPager2>(R.id.viewPager).adapter!!.itemCount)

        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        activity.findViewById<View>(R.id.menu_icon).performClick()
        animate(activity)
        assertTrue(drawer.isDrawerOpen(Gravity.START))
        activity.findViewById<View>(R.id.menu_icon).performClick()
        animate(activity)
        // isDrawerVisible is stricter than !isDrawerOpen: it stays true while any part of the
        // drawer is on screen, so the close must have finished.
        assertFalse(drawer.isDrawerVisible(Gravity.START))
    }

    @Test
    fun drawerHomeClosesTheDrawerAndExitFinishes() {
        val activity = Start.launch().get() as MainActivity
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val menu = activity.findViewById<NavigationView>(R.id.navigation_view).menu
        drawer.openDrawer(Gravity.START)
        animate(activity)
        menu.performIdentifierAction(R.id.nav_home, 0)
        animate(activity)
        assertFalse(drawer.isDrawerVisible(Gravity.START))
        // Home must close the drawer without finishing the activity, unlike Exit below.
        assertFalse(activity.isFinishing)

        menu.performIdentifierAction(R.id.nav_exit, 0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun drawerAboutOpensAboutWhosePrivacyLinkAndBackButtonWork() {
        val activity = Start.launch().get()
        activity.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.nav_about, 0)
        val screen = Screens.next(activity)
        assertEquals(about::class.java, screen.javaClass)

        screen.findViewById<View>(R.id.privacy).performClick()
        val view = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Only the scheme is checked, so any https address passes.
        assertEquals("https", view.data!!.scheme)

        screen.findViewById<View>(R.id.backbtn).performClick()
        assertTrue(screen.isFinishing)
    }
}
