/*
 * Shows one image full screen, taking its URL from the item_image_url intent extra and loading it
 * with Glide, with an error drawable if the load fails. A double tap switches the view between
 * normal size and 1.5x through the scale and isZoomedIn fields. These fields live only in this
 * instance, so a recreated activity starts at normal size again. The share button fetches the same
 * URL as a file through Glide, copies it into the app cache and offers it to other apps through a
 * FileProvider URI.
 */
package com.calnevan.calnevan

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.io.IOException

class operation : AppCompatActivity() {

    private lateinit var fullScreenImageView: ImageView
    private lateinit var shareTextView: TextView
    private lateinit var gestureDetector: GestureDetector
    private var scale = 1.0f
    private var isZoomedIn = false

    companion object {
        private const val SCALE_FACTOR = 1.5f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_operation)

        fullScreenImageView = findViewById(R.id.full_screen_image)
        shareTextView = findViewById(R.id.share)

        val imageUrl = intent.getStringExtra("item_image_url")

        if (!imageUrl.isNullOrEmpty()) {
            // DiskCacheStrategy.ALL keeps both the source data and the decoded result on disk.
            Glide.with(this)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.error_image)
                .into(fullScreenImageView)
        } else {
            Toast.makeText(this, "Failed to load image", Toast.LENGTH_SHORT).show()
        }

        gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            // Trace: the first double tap sees isZoomedIn false, so scale becomes 1.5 and the flag
            // turns true. The second sees true, so scale goes back to 1.0 and the flag turns
            // false.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                // Double tap toggles between normal size and zoomed in
                scale = if (isZoomedIn) {
                    1.0f
                } else {
                    SCALE_FACTOR
                }
                // The view scales around its pivot, which by default is its centre.
                fullScreenImageView.scaleX = scale
                fullScreenImageView.scaleY = scale
                isZoomedIn = !isZoomedIn
                return true
            }
        })

        // Returning true consumes every event, so the detector receives the whole down and up
        // sequence it needs to recognise a double tap.
        fullScreenImageView.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            true
        }

        shareTextView.setOnClickListener {
            // With no URL extra, a tap on share does nothing.
            imageUrl?.let { shareGif(it) }
        }
    }

    private fun shareGif(imageUrl: String) {
        // asFile hands the downloaded data to the target as a File, and Glide delivers the
        // callback on the main thread, where the chooser can be started.
        Glide.with(this)
            .asFile()
            .load(imageUrl)
            .into(object : CustomTarget<File>() {
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    try {
                        val cachePath = File(cacheDir, "images")
                        cachePath.mkdirs()

                        val file = File(cachePath, "shared_gif.gif")

                        // overwrite is needed because the name is fixed; without it, a second
                        // share would make copyTo fail on the existing file.
                        resource.copyTo(file, overwrite = true)

                        val contentUri: Uri = FileProvider.getUriForFile(
                            this@operation,
                            "${packageName}.fileprovider",
                            file
                        )

                        val shareIntent = Intent().apply {
                            action = Intent.ACTION_SEND
                            type = "image/gif"
                            putExtra(Intent.EXTRA_STREAM, contentUri)
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }

                        startActivity(Intent.createChooser(shareIntent, "Share GIF via"))

                    } catch (e: IOException) {
                        e.printStackTrace()
                        Toast.makeText(this@operation, "Failed to share GIF", Toast.LENGTH_SHORT).show()
                    }
                }

                // The target holds no view or drawable, and the File is only used inside
                // onResourceReady, so nothing has to be released here.
                override fun onLoadCleared(placeholder: Drawable?) {

                }
            })
    }
}
