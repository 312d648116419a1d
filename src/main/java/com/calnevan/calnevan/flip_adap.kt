/*
 * A RecyclerView adapter that shows each image from imageUrls full screen using Picasso, with
 * favorite, share and set-as-wallpaper actions on every page. Favorites are loaded once into
 * favoriteItems, matched by imageUrl, and saved back through FavoritePreferenceManager after each
 * toggle. Share and wallpaper read the bitmap the ImageView is showing at that moment, so they
 * only act once Picasso has placed a BitmapDrawable there.
 */
package com.calnevan.calnevan

import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class flip_adap(private val context: Context, private val imageUrls: ArrayList<model>) :
    RecyclerView.Adapter<flip_adap.ViewHolder>() {

    /**
     * Loaded only when the adapter is built; this adapter never reloads it, so toggleFavorite must
     * change this list as well as save it.
     */
    private val favoriteItems: MutableList<model> = FavoritePreferenceManager.loadFavorites(context)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fullScreenImageView: ImageView = itemView.findViewById(R.id.full_screen_image)
        val favoriteTextView: TextView = itemView.findViewById(R.id.favorite)
        val shareTextView: TextView = itemView.findViewById(R.id.share)
        val setTextView: TextView = itemView.findViewById(R.id.set)
        // Holds the favorite state of whichever item is bound right now, and onBindViewHolder
        // recomputes it each time because holders are recycled.
        var isColored: Boolean = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.flip_content, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val actualItem = imageUrls[position]
        val imageUrl = actualItem.imageUrl
        // No placeholder is set, so until the load finishes the share and set actions find no
        // BitmapDrawable and show their "not available" toast.
        Picasso.get().load(imageUrl).into(holder.fullScreenImageView)

        // Favorites are matched by imageUrl alone, so another model with the same URL counts as
        // the same favorite.
        holder.isColored = favoriteItems.any { it.imageUrl == actualItem.imageUrl }

        updateFavoriteIcon(holder)

        // Listeners are replaced on every bind, so each one captures the item and position of its
        // current binding.
        holder.shareTextView.setOnClickListener {
            shareImage(holder.fullScreenImageView)
        }
        holder.favoriteTextView.setOnClickListener {
            toggleFavorite(actualItem, holder, position)
        }
        holder.setTextView.setOnClickListener {
            setAsBackground(holder.fullScreenImageView)
        }

    }

    private fun shareImage(imageView: ImageView) {
        // The safe cast gives null for a missing or non-bitmap drawable, which leads to the run
        // branch below.
        val drawable = imageView.drawable as? BitmapDrawable
        drawable?.bitmap?.let { bitmap ->
            try {
                val cachePath = File(context.cacheDir, "images")
                cachePath.mkdirs()
                // The timestamp gives each share its own file, so a receiving app still reading an
                // earlier file does not see it overwritten.
                val file = File(cachePath, "image_${System.currentTimeMillis()}.png")
                FileOutputStream(file).use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                }

                // The authority must match a FileProvider declared in the manifest whose paths
                // cover the cache "images" folder.
                val uri: Uri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileprovider",
                    file
                )

                val intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "image/png"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // Without this grant the receiving app could not open the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                context.startActivity(Intent.createChooser(intent, "Share image via"))

            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(context, "Error while sharing image", Toast.LENGTH_SHORT).show()
            }
        } ?: run {
            Toast.makeText(context, "Image not available for sharing", Toast.LENGTH_SHORT).show()
        }
    }

    private fun toggleFavorite(imageModel: model, holder: ViewHolder, position: Int) {
        val isCurrentlyFavorite = favoriteItems.any { it.imageUrl == imageModel.imageUrl }

        if (isCurrentlyFavorite) {
            // removeAll drops every entry with this URL, including duplicates, e.g. [A, B, A]
            // becomes [B].
            favoriteItems.removeAll { it.imageUrl == imageModel.imageUrl }
            Toast.makeText(context, "Removed from favorites", Toast.LENGTH_SHORT).show()
            holder.isColored = false
        } else {
            favoriteItems.add(imageModel)
            Toast.makeText(context, "Added to favorites", Toast.LENGTH_SHORT).show()
            holder.isColored = true
        }

        // distinctBy keeps the first entry per URL, so the saved list has no repeated URLs even if
        // the in-memory list does, e.g. [B, C, C] is saved as [B, C].
        val uniqueFavorites = favoriteItems.distinctBy { it.imageUrl }.toMutableList()

        FavoritePreferenceManager.saveFavorites(context, uniqueFavorites)
        updateFavoriteIcon(holder)
        // The rebind this triggers recomputes isColored from favoriteItems, which gives the same
        // state set above.
        notifyItemChanged(position)
    }

    private fun setAsBackground(imageView: ImageView) {
        val drawable = imageView.drawable as? BitmapDrawable
        drawable?.bitmap?.let { bitmap ->
            try {

                val cachePath = File(context.cacheDir, "background")
                cachePath.mkdirs()
                val file = File(cachePath, "wallpaper.png")
                FileOutputStream(file).use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                }

                val wallpaperManager = WallpaperManager.getInstance(context)
                // setBitmap uses the in-memory bitmap, and an IOException from it ends in the
                // catch below with an error toast.
                wallpaperManager.setBitmap(bitmap)

                Toast.makeText(context, "Wallpaper set successfully!", Toast.LENGTH_SHORT).show()
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(context, "Error setting wallpaper", Toast.LENGTH_SHORT).show()
            }
        } ?: run {
            Toast.makeText(context, "Image not available for setting as background", Toast.LENGTH_SHORT).show()
        }
    }


    private fun updateFavoriteIcon(holder: ViewHolder) {
        val drawableId = if (holder.isColored) {
            R.drawable.fav_color_icom
        } else {
            R.drawable.fav_icon
        }
        val drawable = ContextCompat.getDrawable(context, drawableId)
        // The icon goes in the top slot, above the TextView's text.
        holder.favoriteTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
    }

    override fun getItemCount(): Int = imageUrls.size
}
