// Stand-in for the native GIF decoder of android-gif-drawable (libpl_droidsonroids_gif.so, built
// for Android devices only), the way Robolectric stands in for Android's own native code: a
// Robolectric shadow of pl.droidsonroids.gif.GifInfoHandle, the class that wraps that library. The
// real GifDrawable runs on it. It reads the GIF's size from the file's header and renders one plain
// frame, a solid fill, that GifDrawable then draws in its bounds. Registered in robolectric.properties.
package com.calnevan.calnevan.stubs

import android.graphics.Bitmap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.io.IOException

/**
 * The path constructor reads the size once; every renderFrame paints the same fill and ends
 * playback, so animated files show one still frame, unlike the native decoder.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
class ShadowGifInfoHandle {
    private var width = 0
    private var height = 0

    @Implementation
    fun __constructor__(path: String) {
        val header = File(path).inputStream().use { it.readNBytes(10) }
        if (header.size < 10 || String(header, 0, 3, Charsets.US_ASCII) != "GIF") throw IOException("$path is not a GIF")
        // The logical screen's width and height, little-endian, follow the six-byte signature.
        width = (header[6].toInt() and 0xFF) or ((header[7].toInt() and 0xFF) shl 8)
        height = (header[8].toInt() and 0xFF) or ((header[9].toInt() and 0xFF) shl 8)
    }

    @Implementation
    fun getWidth(): Int = width

    @Implementation
    fun getHeight(): Int = height

    /** Fills the frame buffer; -1 tells GifDrawable that no frame follows. */
    @Implementation
    fun renderFrame(frameBuffer: Bitmap): Long {
        frameBuffer.eraseColor(FRAME_COLOR)
        return -1
    }

    companion object {
        const val FRAME_COLOR = 0xFF3F51B5.toInt()

        /** Skips loading the native library. */
        @Implementation
        @JvmStatic
        fun __staticInitializer__() {
        }
    }
}
