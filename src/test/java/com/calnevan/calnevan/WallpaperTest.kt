/*
 * Covers the Animate pager's set action and the live wallpaper service the app declares. The set
 * test checks that the GIF URL lands in GIF_WALLPAPER_PREFS and that the live wallpaper chooser is
 * started for GIFWallpaperService. The engine tests build that service's engine and give it a
 * surface. They then read its gifDrawable and drawThread fields to see what it loaded and whether
 * its thread has stopped.
 */
package com.calnevan.calnevan

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.service.wallpaper.WallpaperService
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import pl.droidsonroids.gif.GifDrawable
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class WallpaperTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    private val prefs get() = context.getSharedPreferences("GIF_WALLPAPER_PREFS", Context.MODE_PRIVATE)

    private fun storedGif() = prefs.getString("GIF_URL", null)

    private fun storeGif(url: String) = prefs.edit().putString("GIF_URL", url).commit()

    @Test
    fun setInTheAnimatePagerStoresTheGifAndOpensTheLiveWallpaperChooser() {
        val url = TestData.served("wallpaper.gif")
        TestData.database("""{"GIF": ${TestData.node("GIF", url)}}""")
        val pager = Screens.pager(Start.launch().get(), 0, R.id.ArecyclerView, 0)
        Screens.page(pager, 0).findViewById<View>(R.id.set).performClick()
        assertEquals(url, storedGif())
        val chooser = shadowOf(pager).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.action)
        assertEquals(ComponentName(pager, GIFWallpaperService::class.java),
            chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName::class.java))
    }

    /** Creates the manifest's live wallpaper service and its engine, as the system does. */
    private fun engine(): WallpaperService.Engine {
        // single() fails unless the manifest declares exactly one live wallpaper service, and that
        // service must require BIND_WALLPAPER.
        val info = context.packageManager.queryIntentServices(Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA)
            .single().serviceInfo
        assertEquals(android.Manifest.permission.BIND_WALLPAPER, info.permission)
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(info.name) as Class<WallpaperService>).create().get()
        return service.onCreateEngine().also { ReflectionHelpers.setField(it, "mDrawingAllowed", true) }
    }

    /**
     * Gives the engine its surface, lets it run, then destroys the surface. Gives what the engine
     * drew.
     */
    private fun runEngine(): Pair<GifDrawable?, String> {
        val engine = engine()
        engine.onSurfaceCreated(engine.surfaceHolder)
        Start.settle()
        // Waits until the engine has a drawable, or stops at once when no GIF is stored, since
        // then none will come.
        Screens.waitFor { storedGif() == null || ReflectionHelpers.getField<GifDrawable?>(engine, "gifDrawable") != null }
        val gif = ReflectionHelpers.getField<GifDrawable?>(engine, "gifDrawable")
        engine.onSurfaceDestroyed(engine.surfaceHolder)
        // The drawing thread must already be dead by the time onSurfaceDestroyed returns.
        assertFalse(ReflectionHelpers.getField<Thread>(engine, "drawThread").isAlive)
        // The draw calls are read as text from the canvas the surface holder gives, as
        // Robolectric's shadow records them.
        val canvas: Canvas = engine.surfaceHolder.lockCanvas()
        return gif to shadowOf(canvas).description
    }

    @Test
    fun engineLoadsTheStoredGifAndDrawsItUntilTheSurfaceIsDestroyed() {
        storeGif(TestData.served("engine.gif"))
        val (gif, drawn) = runEngine()
        assertEquals(1, gif!!.intrinsicWidth)
        assertTrue(drawn.contains("Bitmap (1, 1)"))
    }

    @Test
    fun engineDrawsPlainFramesWithoutAStoredGif() {
        val (gif, drawn) = runEngine()
        assertEquals(null, gif)
        assertTrue(drawn.isNotEmpty())
        // At least one call was made and every recorded call is the same draw-color entry, so no
        // bitmap was drawn.
        assertEquals("", drawn.replace("draw color -16777216", ""))
    }

    @Test
    fun engineDestroyedWhileItsGifLoadsNeitherKeepsNorDrawsIt() {
        storeGif(TestData.served("late.gif"))
        val engine = engine()
        // A count of one makes the server hold every answer, so the GIF is still loading when the
        // engine is torn down.
        TestData.hold = CountDownLatch(1)
        // The threads alive now are remembered, so that the ones started by onSurfaceCreated can
        // be picked out afterwards.
        val before = Thread.getAllStackTraces().keys
        try {
            engine.onSurfaceCreated(engine.surfaceHolder)
            engine.onSurfaceDestroyed(engine.surfaceHolder)
            engine.onDestroy()
        } finally {
            // Counting down in finally frees the server even if a call above throws, and leaves
            // hold at zero for later tests.
            TestData.hold.countDown()
        }
        // Unnamed Java threads are named Thread-N, which picks the loader out from the other new
        // threads.
        val loader = (Thread.getAllStackTraces().keys - before).filter { it.name.startsWith("Thread-") }
        Screens.waitFor { loader.none { it.isAlive } }
        assertEquals(null, ReflectionHelpers.getField<GifDrawable?>(engine, "gifDrawable"))
        assertFalse(ReflectionHelpers.getField<Thread>(engine, "drawThread").isAlive)
    }
}
