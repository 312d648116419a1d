/*
 * Shows one page per model with its GIF and three buttons: favorite, share and set as wallpaper.
 * onBindViewHolder loads the GIF with Glide, works out the favorite state from the favorites list
 * read at construction, and wires the three click handlers. Toggling a favorite edits that
 * in-memory list, saves a copy with duplicate URLs removed, and rebinds the row. Sharing has Glide
 * deliver the GIF as a file, copies it into the cache and sends it through a FileProvider URI. The
 * wallpaper button stores the URL in shared preferences and restarts the wallpaper service.
 */
package com.calnevan.calnevan

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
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
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.io.IOException

/**
 * imageUrls holds model objects rather than strings, and each row reads its imageUrl.
 */
class flipp_adap(
    private val context: Context,
    private val imageUrls: ArrayList<model>
) : RecyclerView.Adapter<flipp_adap.ViewHolder>() {
    /**
     * Favorites are read once per adapter. Later toggles change this list and write it back, so
     * the stored copy follows it.
     */
    private val favoriteItems: MutableList<model> = FavoritePreferenceManager.loadFavorites(context)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fullScreenImageView: ImageView = itemView.findViewById(R.id.full_screen_image)
        val favoriteTextView: TextView = itemView.findViewById(R.id.favorite)
        val shareTextView: TextView = itemView.findViewById(R.id.share)
        val setTextView: TextView = itemView.findViewById(R.id.set)
        // Mirrors whether this row's URL is in favoriteItems; updateFavoriteIcon reads it to pick
        // the icon.
        var isColored = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.flip_content, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val imageModel = imageUrls[position]
        Glide.with(context)
            .asGif()
            .load(imageModel.imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.fullScreenImageView)
        // Recomputed on every bind because holders are recycled, so a holder reused from a
        // favorited row would otherwise keep the colored icon.
        holder.isColored = favoriteItems.any { it.imageUrl == imageModel.imageUrl }
        updateFavoriteIcon(holder)
        holder.shareTextView.setOnClickListener {
            // A null imageUrl makes the click do nothing.
            shareGif(imageModel.imageUrl ?: return@setOnClickListener)
        }
        holder.favoriteTextView.setOnClickListener {
            toggleFavorite(imageModel, holder, position)
        }
        holder.setTextView.setOnClickListener {
            setAsBackground(holder.fullScreenImageView, imageModel.imageUrl ?: return@setOnClickListener)
        }
    }

    private fun shareGif(imageUrl: String) {
        Glide.with(context)
            .asFile()
            .load(imageUrl)
            .into(object : CustomTarget<File>() {
                // Glide hands over a file from its own cache, which is copied rather than shared
                // directly so the URI points into a folder the FileProvider can serve.
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    try {
                        val cachePath = File(context.cacheDir, "images")
                        cachePath.mkdirs()
                        // The fixed name means each share replaces the previous copy, and
                        // overwrite = true stops copyTo from failing when the file already exists.
                        val sharedFile = File(cachePath, "shared_gif.gif")
                        resource.copyTo(sharedFile, overwrite = true)
                        // getUriForFile needs this authority to match a provider declared with a
                        // path covering the images folder in the cache directory.
                        val contentUri: Uri = FileProvider.getUriForFile(
                            context,
                            context.packageName + ".fileprovider", // Ensure this matches the authority in your manifest
                            sharedFile
                        )
                        val shareIntent = Intent().apply {
                            action = Intent.ACTION_SEND
                            type = "image/gif"
                            putExtra(Intent.EXTRA_STREAM, contentUri)
                            // Lets the receiving app read the content URI without holding storage
                            // permission.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }

                        context.startActivity(Intent.createChooser(shareIntent, "Share GIF via"))

                    } catch (e: IOException) {
                        e.printStackTrace()
                        Toast.makeText(context, "Failed to share GIF", Toast.LENGTH_SHORT).show()
                    }
                }

                // Nothing to release, since no view holds the file.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    private fun toggleFavorite(imageModel: model, holder: ViewHolder, position: Int) {
        // Matches by URL rather than by object, so a stored model equals the one from imageUrls
        // when their URLs agree.
        val isFavorite = favoriteItems.any { it.imageUrl == imageModel.imageUrl }
        if (isFavorite) {
            favoriteItems.removeAll { it.imageUrl == imageModel.imageUrl }
            Toast.makeText(context, "Removed from favorites", Toast.LENGTH_SHORT).show()
            holder.isColored = false
        } else {
            favoriteItems.add(imageModel)
            Toast.makeText(context, "Added to favorites", Toast.LENGTH_SHORT).show()
            holder.isColored = true
        }
        // distinctBy keeps the first entry per URL, so the saved list has no repeated URLs even if
        // the loaded list had some; the in-memory list is left as is.
        FavoritePreferenceManager.saveFavorites(context, favoriteItems.distinctBy { it.imageUrl }.toMutableList())
        updateFavoriteIcon(holder)
        // Rebinding recomputes isColored from favoriteItems, which gives the same value that was
        // just set.
        notifyItemChanged(position)
    }

    private fun setAsBackground(imageView: ImageView, gifUrl: String) {
        val prefs = context.getSharedPreferences("GIF_WALLPAPER_PREFS", Context.MODE_PRIVATE)
        val oldGifUrl = prefs.getString("GIF_URL", null)
        // The comparison only logs; the URL is written and the service restarted either way, so
        // picking the current GIF again still reloads it.
        if (oldGifUrl == gifUrl) {
            println("Same GIF, forcing reload...")
        }
        prefs.edit().putString("GIF_URL", gifUrl).apply()

        // Restart the service to apply changes
        GIFWallpaperService.restartService(context)
    }


    private fun updateFavoriteIcon(holder: ViewHolder) {
        // For example, after a toggle adds a URL, isColored is true and the colored icon is drawn
        // above the text.
        val iconResId = if (holder.isColored) R.drawable.fav_color_icom else R.drawable.fav_icon
        val icon = ContextCompat.getDrawable(context, iconResId)
        holder.favoriteTextView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
    }

    override fun getItemCount(): Int = imageUrls.size
}
