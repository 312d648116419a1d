/*
 * Shows saved favorites as images, each with a delete button and a tap target. Deleting removes
 * the entry from the list the adapter was given and updates the affected rows. It then writes the
 * shortened list back through FavoritePreferenceManager and confirms with a toast. Tapping the
 * image opens the operation activity with that entry's URL. Because removal changes favoriteItems
 * in place, any caller holding the same list sees the deletion as well.
 */
package com.calnevan.calnevan

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class fav_adap(private val favoriteItems: MutableList<model>,
               private val context: Context) : RecyclerView.Adapter<fav_adap.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fav_contant, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = favoriteItems[position]
        // Uses Glide's default loading, without forcing GIF decoding.
        Glide.with(context).load(item.imageUrl).into(holder.fullScreenImage)


        holder.deleteImage.setOnClickListener {
            // Uses the row's current position, which is NO_POSITION once the row has been removed.
            val current = holder.bindingAdapterPosition
            if (current != RecyclerView.NO_POSITION) removeItem(current)
        }

        holder.fullScreenImage.setOnClickListener {
            // The URL comes from the item captured when this row was bound.
            val intent = Intent(context, operation::class.java).apply {
                putExtra("item_image_url", item.imageUrl)
            }
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return favoriteItems.size
    }


    /**
     * position must be a valid index, since removeAt throws otherwise; the NO_POSITION check in
     * the delete listener keeps detached rows from reaching here.
     */
    private fun removeItem(position: Int) {
        favoriteItems.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds rows from the removed index onward, so the rows that moved up get their new
        // positions.
        notifyItemRangeChanged(position, favoriteItems.size)

        // Runs after the in-memory removal so the stored favorites match what the list now shows.
        FavoritePreferenceManager.saveFavorites(context, favoriteItems)
        Toast.makeText(context, "Removed from favorites", Toast.LENGTH_SHORT).show()

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fullScreenImage: ImageView = itemView.findViewById(R.id.full_screen_image)
        val deleteImage: ImageView = itemView.findViewById(R.id.imageview2)
    }
}
