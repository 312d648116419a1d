/*
 * Checks which database entries each tab's grid shows, using JSON written with TestData.database
 * before the app starts. The tests expect a grid to keep only entries of its own type whose url is
 * present and not empty, and to show its empty message when none remain. The Animate tab must also
 * read again on resume and keep its last list when a read fails. The last test taps a cell in each
 * grid and checks the pager it opens.
 */
package com.calnevan.calnevan

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TabsTest {

    private fun emptyMessage(grid: RecyclerView) = (grid.parent as View).findViewById<View>(R.id.emptyMessage).visibility

    @Test
    fun animateTabShowsTheGifEntriesThatHaveUrls() {
        val url = TestData.image("animate.gif")
        // k2 has the wrong type, k3 has an empty url and k4 has none, so only k1 and k5 count,
        // giving 2 cells.
        TestData.database("""{"GIF": {"k1": {"type": "GIF", "url": "$url"}, "k2": {"type": "SIMPLE", "url": "$url"},
            "k3": {"type": "GIF", "url": ""}, "k4": {"type": "GIF"}, "k5": {"type": "GIF", "url": "$url"}}}""")
        val grid = Screens.grid(Start.launch().get(), 0, R.id.ArecyclerView)
        assertEquals(2, grid.adapter!!.itemCount)
        assertEquals(View.GONE, emptyMessage(grid))
    }

    @Test
    fun animateTabShowsTheEmptyMessageWhenNoEntryMatches() {
        // The GIF node holds one SIMPLE entry, so nothing matches the Animate tab.
        TestData.database("""{"GIF": ${TestData.node("SIMPLE", TestData.image("animate.gif"))}}""")
        val grid = Screens.grid(Start.launch().get(), 0, R.id.ArecyclerView)
        assertEquals(0, grid.adapter!!.itemCount)
        assertEquals(View.VISIBLE, emptyMessage(grid))
    }

    @Test
    fun animateTabReadsAgainOnResumeAndKeepsItsGridWhenAReadFails() {
        val url = TestData.image("animate.gif")
        TestData.database("""{"GIF": ${TestData.node("GIF", url, url)}}""")
        val controller = Start.launch()
        // The database is rewritten with one entry after launch, so a count of 1 after pause and
        // resume shows that resuming reads it again.
        TestData.database("""{"GIF": ${TestData.node("GIF", url)}}""")
        controller.pause().resume()
        val grid = Screens.grid(controller.get(), 0, R.id.ArecyclerView)
        assertEquals(1, grid.adapter!!.itemCount)

        // A path to a file that does not exist makes the read fail, and the listener's onCancelled
        // is called.
        System.setProperty(FirebaseDatabase.URL_PROPERTY, TestData.dir.path + "/missing.json")
        controller.pause().resume()
        Start.settle()
        assertEquals("Failed to load images from database.", ShadowToast.getTextOfLatestToast())
        // The grid still holds the one entry from the earlier read, and its empty message stays
        // hidden.
        assertEquals(1, grid.adapter!!.itemCount)
        assertEquals(View.GONE, emptyMessage(grid))
    }

    @Test
    fun simpleTabShowsTheSimpleEntries() {
        val url = TestData.image("simple.png")
        TestData.database("""{"SIMPLE": {"k1": {"type": "SIMPLE", "url": "$url"}, "k2": {"type": "GIF", "url": "$url"},
            "k3": {"type": "SIMPLE", "url": "$url"}}}""")
        val grid = Screens.grid(Start.launch().get(), 1, R.id.SrecyclerView)
        assertEquals(2, grid.adapter!!.itemCount)
        assertEquals(View.GONE, emptyMessage(grid))
    }

    @Test
    fun maskTabShowsThePremiumEntries() {
        val url = TestData.image("premium.png")
        // Only k1 qualifies: k2 is SIMPLE and k3 has an empty url.
        TestData.database("""{"PREMIUM": {"k1": {"type": "PREMIUM", "url": "$url"}, "k2": {"type": "SIMPLE", "url": "$url"},
            "k3": {"type": "PREMIUM", "url": ""}}}""")
        val grid = Screens.grid(Start.launch().get(), 2, R.id.PrecyclerView)
        assertEquals(1, grid.adapter!!.itemCount)
        assertEquals(View.GONE, emptyMessage(grid))
    }

    @Test
    fun tappingAnItemOpensItsTabsPagerAtThatImage() {
        // The three files have different names but identical bytes, so only their URLs tell the
        // entries apart.
        val urls = (1..3).map { TestData.image("pager$it.png") }
        // The pagers list every entry with a url, whatever its type.
        TestData.database("""{"GIF": {"k1": {"type": "GIF", "url": "${urls[0]}"}, "k2": {"url": "${urls[1]}"},
            "k3": {"type": "GIF", "url": "${urls[2]}"}}, "SIMPLE": ${TestData.node("SIMPLE", *urls.toTypedArray())},
            "PREMIUM": ${TestData.node("PREMIUM", *urls.toTypedArray())}}""")
        val activity = Start.launch().get()
        for ((tab, id, pager) in listOf(Triple(0, R.id.ArecyclerView, FlippperActivity::class.java),
                Triple(1, R.id.SrecyclerView, FlipperActivity::class.java),
                Triple(2, R.id.PrecyclerView, FlipppperActivity::class.java))) {
            // The last item shows urls[2]; the Animate grid leaves out the entry without a type.
            val opened = Screens.pager(activity, tab, id, if (tab == 0) 1 else 2)
            // The pager class differs per tab, and its intent must carry the tapped entry's URL.
            assertEquals(pager, opened.javaClass)
            assertEquals(urls[2], opened.intent.getStringExtra("image_url"))
            val pages = opened.findViewById<RecyclerView>(R.id.recyclerViewflip)
            // All three entries are paged, so even the Animate pager, whose grid showed two cells,
            // opens on index 2 of three.
            assertEquals(3, pages.adapter!!.itemCount)
            assertEquals(2, (pages.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        }
    }
}
