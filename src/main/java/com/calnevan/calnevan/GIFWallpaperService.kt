/*
 * Live wallpaper that plays an animated GIF whose URL is stored in shared preferences. When the
 * surface appears, the engine reads the URL, downloads the file with Glide on a background thread
 * and starts a draw thread that repaints the GIF across the whole canvas about every 30 ms.
 * Loading a new GIF stops the draw loop, recycles the old drawable and restarts the loop while
 * holding the engine's monitor, which the synchronized start, stop and onDestroy methods also
 * take. restartService clears the current wallpaper and opens the system live-wallpaper preview
 * for this service.
 */
package com.calnevan.calnevan

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Rect
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import pl.droidsonroids.gif.GifDrawable

class GIFWallpaperService : WallpaperService() {

    companion object
    {
        // Runs entirely on the caller's thread, including the half-second sleep. Any exception
        // from clear or startActivity is printed and swallowed.
        fun restartService(context: Context)
        {
            try {
                // Clear existing wallpaper first
                val wallpaperManager = WallpaperManager.getInstance(context)
                wallpaperManager.clear()

                // Wait for clear to complete
                Thread.sleep(500)

                // Open live wallpaper preview
                val componentName = ComponentName(context, GIFWallpaperService::class.java)
                val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
                    putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName)
                }
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateEngine(): Engine {
        // Each engine gets its own drawable, draw thread and flags.
        return GIFWallpaperEngine()
    }

    private inner class GIFWallpaperEngine : Engine() {
        /**
         * Volatile because the loader thread writes it and the draw thread reads it without taking
         * the lock.
         */
        @Volatile
        private var gifDrawable: GifDrawable? = null

        /**
         * The draw loop's condition, cleared from other threads by start and stop; volatile so the
         * loop sees the change.
         */
        @Volatile
        private var running = false
        private var drawThread: Thread? = null
        private var prefs: SharedPreferences? = null
        /** Set at destroy, so that a GIF that finishes loading later is neither kept nor drawn. */
        private var destroyed = false

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            // The URL is stored under key GIF_URL in GIF_WALLPAPER_PREFS. With no saved URL
            // nothing is loaded, and the loop just paints black.
            prefs = getSharedPreferences("GIF_WALLPAPER_PREFS", Context.MODE_PRIVATE)
            val gifUrl = prefs?.getString("GIF_URL", null)

            gifUrl?.let { loadGIF(it) }
            // Started before the download finishes, so the screen stays black until the GIF is
            // ready.
            startDrawingThread()
        }

        private fun loadGIF(gifUrl: String) {
            Thread {
                try {
                    // submit().get() blocks this background thread until Glide has the file. The
                    // current-time signature gives each load a new cache key, so the file is
                    // fetched again rather than taken from Glide's cache.
                    val gifFile = Glide.with(this@GIFWallpaperService)
                        .asFile()
                        .load(gifUrl)
                        .signature(ObjectKey(System.currentTimeMillis()))
                        .submit()
                        .get()

                    // The draw loop is stopped and the old drawable recycled before the new one
                    // replaces it, under the engine's lock that onDestroy takes too.
                    synchronized(this@GIFWallpaperEngine) {
                        // After onDestroy has run, the downloaded file is left unused.
                        if (destroyed) return@Thread
                        stopDrawingThread()
                        // The loop was stopped just above, so the recycled drawable is never drawn
                        // again.
                        gifDrawable?.recycle()
                        gifDrawable = GifDrawable(gifFile)
                        gifDrawable?.start()

                        // running is already false after the stop, so this starts a fresh loop
                        // that draws the new drawable.
                        restartDrawingThread()
                    }
                } catch (e: Exception) {
                    // Failures are only printed. When the download itself fails, the current
                    // drawable and draw loop are left as they were.
                    e.printStackTrace()
                }
            }.start()
        }

        @Synchronized
        private fun startDrawingThread() {
            // Any earlier loop is told to stop and given up to 100 ms to exit before the new one
            // starts.
            running = false
            drawThread?.interrupt()
            drawThread?.join(100)

            running = true
            drawThread = Thread {
                while (running) {
                    // Frames are skipped while the engine's surface is not valid.
                    val holder = surfaceHolder
                    if (!holder.surface.isValid) continue
                    // lockCanvas can return null, and then this frame is skipped.
                    val canvas = holder.lockCanvas()
                    if (canvas != null) {
                        try {
                            // The canvas is filled black first, then the GIF is stretched to the
                            // full canvas regardless of its aspect ratio.
                            canvas.drawColor(Color.BLACK)
                            gifDrawable?.let { gif ->
                                gif.bounds = Rect(0, 0, canvas.width, canvas.height)
                                gif.draw(canvas)
                            }
                        } finally {
                            // The canvas is always posted, even if drawing throws, so the surface
                            // does not stay locked.
                            holder.unlockCanvasAndPost(canvas)
                        }
                    }
                    try {
                        // A 30 ms pause caps drawing at about 33 frames per second. An interrupt
                        // from stop ends the loop at once.
                        Thread.sleep(30)
                    } catch (e: InterruptedException) {
                        break
                    }
                }
            }
            drawThread?.start()
        }

        private fun restartDrawingThread() {
            stopDrawingThread()
            startDrawingThread()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            // The loop resumes only after a new onSurfaceCreated, which also reloads the GIF.
            stopDrawingThread()
        }

        @Synchronized
        private fun stopDrawingThread() {
            running = false
            drawThread?.interrupt()
            try {
                // Waits with no timeout for the loop to exit, while holding the engine lock.
                drawThread?.join()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        @Synchronized
        override fun onDestroy() {
            super.onDestroy()
            // Set under the lock, so a loader that reaches its synchronized block later sees the
            // flag and returns.
            destroyed = true
            stopDrawingThread()
            gifDrawable?.recycle()
        }
    }
}
