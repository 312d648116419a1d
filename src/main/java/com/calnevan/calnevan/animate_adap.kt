/*
 * Binds a list of model entries to cells that play each image URL as an animated GIF through
 * Glide. Tapping a cell starts FlippperActivity with the URL and model.type as extras, or shows a
 * toast when the URL is null. The owning screen replaces the contents through updateData, which
 * rewrites the same list that getItemCount and onBindViewHolder read, so the count and the bound
 * rows stay in step.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy

class animate_adap(private val context: Context, private val modelList: MutableList<model>) :
    RecyclerView.Adapter<animate_adap.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.anim_content_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = modelList[position]
        // asGif decodes the source as an animated GIF, and DiskCacheStrategy.ALL keeps both the
        // downloaded data and the resized result on disk, so a cell scrolled back into view can be
        // served from the disk cache.
        Glide.with(context).asGif().load(model.imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView)

        // Set click listener for the entire item view
        holder.itemView.setOnClickListener {
            // Reads from the model captured at bind time; each bind installs a fresh listener, so
            // a recycled holder never keeps an older row's URL.
            val imageUrl = model.imageUrl

            if (imageUrl != null) {
                // Prepare the intent to open FlippperActivity
                val intent = Intent(context, FlippperActivity::class.java).apply {
                    putExtra("image_url", imageUrl)
                    putExtra("image_type", model.type)
                }
                context.startActivity(intent)
            } else {
                // Handle the case where the URL is null
                Toast.makeText(context, "Image URL is invalid", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Clears before copying, so newList must not be modelList itself or the result is empty;
     * notifyDataSetChanged rebinds every visible cell because no per-item diff is computed.
     */
    fun updateData(newList: List<model>) {
        modelList.clear()
        modelList.addAll(newList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return modelList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.full_screen_image)
    }
}
