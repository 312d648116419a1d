/*
 * Feeds a RecyclerView with one image cell per entry of a list that the caller owns.
 * onCreateViewHolder inflates a cell. onBindViewHolder loads the entry's imageUrl with Picasso and
 * wires a tap that opens FlipppperActivity with that URL and the entry's type. updateData replaces
 * the list's contents in place and rebinds every cell.
 */
package com.calnevan.calnevan

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso

/**
 * Grid of PREMIUM images. modelList is held by reference; updateData clears and refills it.
 */
class prem_adap(
    private val context: Context,
    private val modelList: MutableList<model>
) : RecyclerView.Adapter<prem_adap.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the cell itself; passing parent still
        // lets the layout's own size parameters apply.
        val view = LayoutInflater.from(context).inflate(R.layout.prem_content_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = modelList[position]
        Picasso.get().load(item.imageUrl).into(holder.imageView)

        holder.itemView.setOnClickListener {
            val imageUrl = item.imageUrl
            if (imageUrl != null) {
                // FlipppperActivity falls back to PREMIUM when image_type is absent.
                val intent = Intent(context, FlipppperActivity::class.java).apply {
                    putExtra("image_url", imageUrl)
                    putExtra("image_type", item.type)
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

    fun updateData(newList: List<model>) {
        // Because the list is cleared first, passing this adapter's own list as newList leaves it
        // empty, since addAll then has nothing to copy.
        modelList.clear()
        modelList.addAll(newList)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.full_screen_image)
    }
}
