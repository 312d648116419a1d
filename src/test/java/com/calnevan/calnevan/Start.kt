/*
 * Holds the entry point that every test uses to run the app, plus a test that prints what the
 * first screen shows. launch() creates the manifest's content providers and then opens the
 * launcher activity. open() takes any intent through Robolectric's lifecycle up to resumed.
 * settle() advances the main looper in small steps and sleeps between them, so that background
 * loaders can post their results back.
 */
package com.calnevan.calnevan

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The start: runs the app in Robolectric, its host here (see README). The database stand-in reads
 * the file or URL that -Dfirebase.database.url names; where Robolectric's native graphics run
 * (-Drobolectric.graphicsMode=NATIVE, Linux x86_64), a PNG of the window is saved to -Dstart.png.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val activity = launch().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        println("Tabs: " + (0 until tabs.tabCount).joinToString { tabs.getTabAt(it)!!.text.toString() } +
            " (shown: ${tabs.getTabAt(tabs.selectedTabPosition)!!.text})")
        for (id in listOf(R.id.ArecyclerView, R.id.SrecyclerView, R.id.PrecyclerView)) {
            // A grid whose tab page has not been built is not in the view tree, so the lookup
            // gives null and the grid is skipped.
            val grid = activity.findViewById<RecyclerView>(id) ?: continue
            // The empty message is looked up in the grid's own parent, since each tab page has its
            // own view with that id.
            val empty = (grid.parent as View).findViewById<TextView>(R.id.emptyMessage)
            println("Grid ${activity.resources.getResourceEntryName(id)}: ${grid.adapter!!.itemCount} items" +
                if (empty.visibility == View.VISIBLE) ", empty message shown" else "")
        }
        ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
        val png = System.getProperty("start.png")
        if (png != null && ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            val decor = activity.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            // The quality of 100 has no effect for PNG, which is lossless.
            File(png).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved to $png")
        }
    }

    companion object {
        /** Creates the manifest's content providers, as Android does when the app's process starts. */
        fun createProviders() {
            val context = RuntimeEnvironment.getApplication()
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS)
            // Every call makes new provider instances, each created with its manifest
            // ProviderInfo, which carries the authority and settings.
            for (provider in info.providers) {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
            }
        }

        /** Starts the activity of the manifest's launcher intent and lets the screen settle. */
        fun launch(): ActivityController<Activity> {
            createProviders()
            val context = RuntimeEnvironment.getApplication()
            return open(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        }

        /** Starts the activity that the intent names, as Android does, and lets the screen settle. */
        fun open(intent: Intent): ActivityController<Activity> {
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
            // setup() runs create, start, postCreate and resume and makes the window visible, so
            // the views are laid out before the caller reads them.
            val controller = Robolectric.buildActivity(activityClass, intent).setup()
            settle()
            return controller
        }

        /** Runs the main looper, and the clock, while the image loaders' threads finish their work. */
        fun settle(rounds: Int = 20) {
            repeat(rounds) {
                // One round moves the looper's clock 50 ms and sleeps 25 ms of real time, so the
                // default 20 rounds give one second of app time and half a second of waiting.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(25)
            }
        }
    }
}
