/*
 * Drives the favorites screen through the app's drawer, on top of an empty database. favorites()
 * stores the given URLs with FavoritePreferenceManager, opens the screen from the drawer menu and
 * checks that it is FavoriteActivity. The tests then check the list and its empty message, that a
 * delete is written back to storage, the tap that opens the `operation` viewer, and that viewer's
 * zoom, share and missing-URL toast.
 */
package com.calnevan.calnevan

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    private lateinit var main: Activity

    @Before
    fun start() {
        // An empty JSON object leaves the database with no entries, so what is listed comes only
        // from the stored favorites.
        TestData.database("{}")
        main = Start.launch().get()
    }

    /** Saves the favorites and opens the favorites screen from the drawer. */
    private fun favorites(vararg urls: String): Activity {
        FavoritePreferenceManager.saveFavorites(main, urls.map { model(it) })
        main.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.nav_favorite, 0)
        return Screens.next(main).also { assertEquals(FavoriteActivity::class.java, it.javaClass) }
    }

    private fun visibility(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility

    @Test
    fun favoritesScreenListsRemovesAndOpensTheViewer() {
        val a = TestData.image("favorite-a.gif")
        val b = TestData.image("favorite-b.gif")
        val favorites = favorites(a, b)
        val list = favorites.findViewById<RecyclerView>(R.id.recyclerViewFavorites)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(View.GONE, visibility(favorites, R.id.emptyMessage))

        // A quick second tap on the same row's delete removes nothing more.
        val delete = Screens.item(list, 0).findViewById<View>(R.id.imageview2)
        delete.performClick()
        delete.performClick()
        Start.settle()
        assertEquals(1, list.adapter!!.itemCount)
        // Only b is still stored, so the delete removed row 0, which held a, and wrote the shorter
        // list back.
        assertEquals(listOf(b), FavoritePreferenceManager.loadFavorites(favorites).map { it.imageUrl })

        Screens.item(list, 0).findViewById<View>(R.id.full_screen_image).performClick()
        val viewer = Screens.next(favorites)
        assertEquals(operation::class.java, viewer.javaClass)
        // The viewer gets its URL under item_image_url, not under the image_url key that the
        // grids' pagers use.
        assertEquals(b, viewer.intent.getStringExtra("item_image_url"))
    }

    @Test
    fun favoritesScreenShowsItsEmptyMessageWhenThereAreNone() {
        val favorites = favorites()
        assertEquals(View.VISIBLE, visibility(favorites, R.id.emptyMessage))
        assertEquals(View.GONE, visibility(favorites, R.id.recyclerViewFavorites))
    }

    private fun doubleTap(view: View) {
        val time = SystemClock.uptimeMillis()
        for ((offset, action) in listOf(0 to MotionEvent.ACTION_DOWN, 50 to MotionEvent.ACTION_UP,
                100 to MotionEvent.ACTION_DOWN, 150 to MotionEvent.ACTION_UP)) {
            // downTime is rounded down to the hundred: offsets 0 and 50 give time, and offsets 100
            // and 150 give time + 100. Each down/up pair is therefore its own gesture, and the two
            // taps 100 ms apart make the double tap.
            view.dispatchTouchEvent(MotionEvent.obtain(time + offset / 100 * 100, time + offset, action, 10f, 10f, 0))
        }
    }

    @Test
    fun viewerShowsZoomsAndSharesTheImage() {
        val url = TestData.served("viewer.gif")
        val favorites = favorites(url)
        Screens.item(favorites.findViewById(R.id.recyclerViewFavorites), 0).findViewById<View>(R.id.full_screen_image).performClick()
        val viewer = Screens.next(favorites)
        val image = viewer.findViewById<ImageView>(R.id.full_screen_image)
        Screens.waitFor { image.drawable != null }
        assertNotNull(image.drawable)

        doubleTap(image)
        // The first double tap is expected to zoom to 1.5 and the second to return to 1.0; X and Y
        // are checked on alternate taps.
        assertEquals(1.5f, image.scaleX)
        doubleTap(image)
        assertEquals(1.0f, image.scaleY)

        viewer.findViewById<View>(R.id.share).performClick()
        Start.settle()
        Screens.assertShared(viewer, "image/gif")
    }

    @Test
    fun viewerWithoutAnImageUrlToasts() {
        // The viewer is started with no intent extras at all, so it has no URL to load.
        Robolectric.buildActivity(operation::class.java).setup()
        assertEquals("Failed to load image", ShadowToast.getTextOfLatestToast())
    }
}
