/*
 * Helpers that walk the running app as a user would. grid() switches the tab and waits for its
 * images. pager() taps a grid cell and starts the pager that tap asked for, and page() gives one
 * page of that pager. assertShared() checks the share chooser that a screen started. The next
 * screen is started through Start.open, because Robolectric only records the intents an activity
 * starts.
 */
package com.calnevan.calnevan

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Moves through the app's screens as a user does. */
object Screens {

    /** Shows the tab and gives its grid, once every item's image has loaded. */
    fun grid(activity: Activity, tab: Int, id: Int): RecyclerView {
        activity.findViewById<ViewPager2>(R.id.viewPager).currentItem = tab
        Start.settle()
        val grid = activity.findViewById<RecyclerView>(id)
        val image = { position: Int -> item(grid, position).findViewById<ImageView>(R.id.full_screen_image).drawable }
        // waitFor returns quietly when time runs out, so the loop below turns a timeout into a
        // failing assertion.
        waitFor { (0 until grid.adapter!!.itemCount).all { image(it) != null } }
        for (position in 0 until grid.adapter!!.itemCount) assertNotNull(image(position))
        return grid
    }

    /** Lets the app settle until the condition holds, for ten seconds at most. */
    fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            if (condition()) return
            // Each pass idles the looper 2 × 50 ms and sleeps 2 × 25 ms, so 200 passes give up
            // after 10 s of real sleep and 20 s of looper time.
            Start.settle(2)
        }
    }

    /**
     * The !! fails for a row that is not laid out, because findViewHolderForAdapterPosition gives
     * null for a position with no bound view.
     */
    fun item(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    /** Starts the activity that `from` last asked for, as Android does, and lets it settle. */
    fun next(from: Activity): Activity = Start.open(shadowOf(from).nextStartedActivity).get()

    /** Taps the tab's grid item and gives the pager it opens, scrolled to that item's page. */
    fun pager(main: Activity, tab: Int, gridId: Int, position: Int): Activity {
        item(grid(main, tab, gridId), position).performClick()
        return next(main)
    }

    fun page(pager: Activity, position: Int): View = item(pager.findViewById(R.id.recyclerViewflip), position)

    /** Checks that `from` last asked for a chooser sharing one file of cacheDir/images through the FileProvider. */
    fun assertShared(from: Activity, type: String) {
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val chooser = shadowOf(from).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(type, send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.calnevan.calnevan.fileprovider", uri.authority)
        assertTrue(File(from.cacheDir, "images/${uri.lastPathSegment}").length() > 0)
    }
}
