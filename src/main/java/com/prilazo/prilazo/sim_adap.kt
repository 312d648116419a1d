package com.prilazo.prilazo

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.calnevan.calnevan.FlipperActivity
import com.calnevan.calnevan.R
import com.calnevan.calnevan.model

/**
 * modelList is held by reference; updateData clears and refills it, so the caller's list changes
 * too.
 */
class sim_adap(
    private val context: Context,
    private val modelList: MutableList<model>
) : RecyclerView.Adapter<sim_adap.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.sim_content_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = modelList[position]


        // Load the image using Picasso
        Picasso.get().load(item.imageUrl).into(holder.imageView, object : Callback {
            override fun onSuccess() {
                // Image loaded successfully
            }

            override fun onError(e: Exception?) {
                // Handle image loading failure
                Toast.makeText(context, "Failed to load image", Toast.LENGTH_SHORT).show()
            }
        })

        // The listener uses the item captured at this bind; rebinding the holder replaces the
        // listener.
        holder.itemView.setOnClickListener {
            // Open the FlipperActivity
            val imageUrl = item.imageUrl
            if (imageUrl != null) {
                val intent = Intent(context, FlipperActivity::class.java).apply {
                    putExtra("image_url", imageUrl) // Pass the selected image URL
                    // FlipperActivity uses image_type as its database path and falls back to
                    // SIMPLE when it is absent.
                    putExtra("image_type", item.type) // Pass dynamic image type (e.g., GIF or SIMPLE)
                }
                context.startActivity(intent)
            } else {
                Toast.makeText(context, "Image URL is invalid", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun getItemCount(): Int {
        return modelList.size
    }

    // Update the data and notify the adapter
    fun updateData(newList: List<model>) {
        // newList must not be modelList itself, since clear() would empty it before addAll copies
        // anything.
        modelList.clear()
        modelList.addAll(newList) // Update modelList directly
        notifyDataSetChanged() // Notify the adapter to refresh the RecyclerView
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Throws when the holder is built if sim_content_view has no full_screen_image view.
         */
        val imageView: ImageView = itemView.findViewById(R.id.full_screen_image) // ImageView to display the image
    }
}
