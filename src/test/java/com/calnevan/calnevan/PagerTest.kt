/*
 * Opens each tab's pager from its grid and checks the favorite, share and set controls on the
 * pager's page. The setup serves the Animate entry over http and gives the Simple and Mask entries
 * as file: URLs. One Simple entry points at a file that does not exist, so its page never gets an
 * image. tap() presses a control on a page and settles, and favoriteIcon() reads which drawable
 * resource the favorite control shows.
 */
package com.calnevan.calnevan

import android.app.Activity
import android.app.WallpaperManager
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PagerTest {
    private lateinit var main: Activity

    @Before
    fun data() {
        val png = TestData.image("pager.png")
        // The untyped entry shows in the Simple pager, not in its grid; its file is missing.
        TestData.database("""{"GIF": ${TestData.node("GIF", TestData.served("pager.gif"))},
            "SIMPLE": {"k1": {"type": "SIMPLE", "url": "$png"}, "k2": {"url": "${TestData.dir.toURI()}missing.png"}},
            "PREMIUM": ${TestData.node("PREMIUM", png)}}""")
        main = Start.launch().get()
    }

    /** Taps a control on the pager's page and lets the app settle. */
    private fun tap(pager: Activity, control: Int, page: Int = 0) {
        Screens.page(pager, page).findViewById<TextView>(control).performClick()
        Start.settle()
    }

    private fun favoriteIcon(pager: Activity): Int =
        shadowOf(Screens.page(pager, 0).findViewById<TextView>(R.id.favorite).compoundDrawables[1]).createdFromResId

    @Test
    fun favoriteAddsAndRemovesTheShownImageInEachPager() {
        // Each pass removes the favorite it added, so the next tab starts again from an empty
        // list.
        for ((tab, grid) in listOf(0 to R.id.ArecyclerView, 1 to R.id.SrecyclerView, 2 to R.id.PrecyclerView)) {
            val pager = Screens.pager(main, tab, grid, 0)
            val url = pager.intent.getStringExtra("image_url")
            assertEquals(R.drawable.fav_icon, favoriteIcon(pager))
            tap(pager, R.id.favorite)
            assertEquals(listOf(url), FavoritePreferenceManager.loadFavorites(pager).map { it.imageUrl })
            assertEquals(R.drawable.fav_color_icom, favoriteIcon(pager))
            tap(pager, R.id.favorite)
            assertEquals(emptyList<model>(), FavoritePreferenceManager.loadFavorites(pager))
            assertEquals(R.drawable.fav_icon, favoriteIcon(pager))
        }
    }

    @Test
    fun shareSendsTheShownImageThroughTheFileProvider() {
        // image() writes the same GIF bytes under every name, so the expected type differs by tab
        // and file name while the content stays the same.
        for ((tab, grid, type) in listOf(Triple(0, R.id.ArecyclerView, "image/gif"),
                Triple(1, R.id.SrecyclerView, "image/png"), Triple(2, R.id.PrecyclerView, "image/png"))) {
            val pager = Screens.pager(main, tab, grid, 0)
            tap(pager, R.id.share)
            Screens.assertShared(pager, type)
        }
    }

    @Test
    fun shareBeforeTheImageHasLoadedToasts() {
        val pager = Screens.pager(main, 1, R.id.SrecyclerView, 0)
        // Position 1 is the untyped k2 entry, because keys sort as text with k1 before k2; its
        // missing file leaves that page without a drawable.
        pager.findViewById<RecyclerView>(R.id.recyclerViewflip).scrollToPosition(1)
        Start.settle()
        tap(pager, R.id.share, 1)
        assertEquals("Image not available for sharing", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(pager).nextStartedActivity)
    }

    @Test
    fun setMakesTheShownImageTheWallpaper() {
        // Animate is left out here because its set goes to the live wallpaper chooser, which
        // WallpaperTest checks.
        for ((tab, grid) in listOf(1 to R.id.SrecyclerView, 2 to R.id.PrecyclerView)) {
            val pager = Screens.pager(main, tab, grid, 0)
            val shown = (Screens.page(pager, 0).findViewById<ImageView>(R.id.full_screen_image).drawable as BitmapDrawable).bitmap
            tap(pager, R.id.set)
            assertEquals("Wallpaper set successfully!", ShadowToast.getTextOfLatestToast())
            // assertSame requires the very Bitmap object of the shown page, not a reloaded copy.
            assertSame(shown, shadowOf(WallpaperManager.getInstance(pager)).getBitmap(WallpaperManager.FLAG_SYSTEM))
        }
    }
}
