/*
 * Backs a RecyclerView of full-screen images, one page per entry of the given model list, each
 * drawn by Picasso into its ImageView. Binding checks the shared favoriteItems list to pick the
 * filled or plain heart icon and wires three buttons: share, favorite and set as wallpaper. Share
 * and wallpaper both take the bitmap back out of the ImageView, so they only act once Picasso has
 * drawn it. Toggling a favorite edits favoriteItems, saves a deduplicated copy through
 * FavoritePreferenceManager and rebinds the page, which recomputes the icon from that same list.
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

class flippp_adap(
    private val context: Context,
    private val imageUrls: ArrayList<model>
) : RecyclerView.Adapter<flippp_adap.ViewHolder>() {

    /**
     * loadFavorites gives an empty list when none are stored, so toggling works on first use.
     */
    private val favoriteItems: MutableList<model> =
        FavoritePreferenceManager.loadFavorites(context)

    /**
     * Holds the four views of one page. isColored mirrors whether the bound image is a favorite
     * and is recomputed on every bind, so a recycled holder does not keep the previous item's
     * state.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fullScreenImageView: ImageView = itemView.findViewById(R.id.full_screen_image)
        val favoriteTextView: TextView = itemView.findViewById(R.id.favorite)
        val shareTextView: TextView = itemView.findViewById(R.id.share)
        val setTextView: TextView = itemView.findViewById(R.id.set)
        var isColored: Boolean = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.flip_content, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val imageModel = imageUrls[position]

        Picasso.get().load(imageModel.imageUrl).into(holder.fullScreenImageView)

        // Matching is by imageUrl alone, so a saved favorite with the same URL but a different
        // type still lights the icon.
        holder.isColored = favoriteItems.any { it.imageUrl == imageModel.imageUrl }
        updateFavoriteIcon(holder)

        // Listeners are set again on each bind and replace the old ones, so they capture this
        // page's imageModel and position.
        holder.shareTextView.setOnClickListener {
            shareImage(holder.fullScreenImageView)
        }

        holder.favoriteTextView.setOnClickListener {
            toggleFavorite(imageModel, holder, position)
        }

        holder.setTextView.setOnClickListener {
            setAsBackground(holder.fullScreenImageView)
        }
    }

    private fun shareImage(imageView: ImageView) {
        // A bitmap is only found when the view holds a BitmapDrawable; before Picasso finishes or
        // after a failed load there may be none, and the else branch shows a toast instead.
        val bitmap = (imageView.drawable as? BitmapDrawable)?.bitmap

        if (bitmap != null) {
            try {
                val cachePath = File(context.cacheDir, "images")
                cachePath.mkdirs()

                // The timestamp gives each share its own file, so earlier shared files stay in the
                // cache directory.
                val file = File(cachePath, "image_${System.currentTimeMillis()}.png")

                FileOutputStream(file).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                }

                // The authority is built from the package name and must match the FileProvider
                // authority the app declares, or no content URI can be made.
                val contentUri: Uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file
                )

                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "image/png"
                    putExtra(Intent.EXTRA_STREAM, contentUri)
                    // Lets the receiving app read the content URI without any storage permission
                    // of its own.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                context.startActivity(Intent.createChooser(shareIntent, "Share image via"))

            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(context, "Error while sharing image", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "Image not available for sharing", Toast.LENGTH_SHORT).show()
        }
    }

    private fun toggleFavorite(imageModel: model, holder: ViewHolder, position: Int) {
        val isFavorite = favoriteItems.any { it.imageUrl == imageModel.imageUrl }

        if (isFavorite) {
            // removeAll drops every entry with this URL, so duplicates disappear together.
            favoriteItems.removeAll { it.imageUrl == imageModel.imageUrl }
            Toast.makeText(context, "Removed from favorites", Toast.LENGTH_SHORT).show()
            holder.isColored = false
        } else {
            favoriteItems.add(imageModel)
            Toast.makeText(context, "Added to favorites", Toast.LENGTH_SHORT).show()
            holder.isColored = true
        }
        // distinctBy keeps the first entry per URL for the saved copy only; favoriteItems itself
        // is left as is. For example, [A, B, A2] with A2 sharing A's URL is saved as [A, B].
        val uniqueFavorites = favoriteItems.distinctBy { it.imageUrl }.toMutableList()
        FavoritePreferenceManager.saveFavorites(context, uniqueFavorites)

        updateFavoriteIcon(holder)
        // The rebind runs onBindViewHolder again, which derives isColored from favoriteItems and
        // so agrees with the value set just above.
        notifyItemChanged(position)
    }


    private fun setAsBackground(imageView: ImageView) {
        val bitmap = (imageView.drawable as? BitmapDrawable)?.bitmap

        if (bitmap != null) {
            try {
                val cachePath = File(context.cacheDir, "background")
                cachePath.mkdirs()

                // The fixed name means each use overwrites the same file.
                val file = File(cachePath, "wallpaper.png")

                FileOutputStream(file).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                }

                val wallpaperManager = WallpaperManager.getInstance(context)
                // setBitmap can throw IOException, which the catch below turns into an error
                // toast; the success toast shows only when it returns.
                wallpaperManager.setBitmap(bitmap)

                Toast.makeText(context, "Wallpaper set successfully!", Toast.LENGTH_SHORT).show()

            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(context, "Error setting wallpaper", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "Image not available for setting as background", Toast.LENGTH_SHORT).show()
        }
    }

    private fun updateFavoriteIcon(holder: ViewHolder) {
        // isColored true picks the filled icon, false the plain one.
        val iconResId = if (holder.isColored) R.drawable.fav_color_icom else R.drawable.fav_icon
        val favoriteIcon = ContextCompat.getDrawable(context, iconResId)
        // The icon goes in the top slot, above the button text.
        holder.favoriteTextView.setCompoundDrawablesWithIntrinsicBounds(null, favoriteIcon, null, null)
    }

    override fun getItemCount(): Int {
        // The adapter reads the same ArrayList it was given, so the count follows that list
        // directly.
        return imageUrls.size
    }
}
