/*
 * Shows a horizontal, page-by-page gallery of image URLs that are read once from a Firebase
 * Realtime Database node, and opens it on the image the caller tapped. onCreate reads the node
 * name and the tapped URL from the intent extras and sets up the RecyclerView. It then passes the
 * URL to loadImages, which fetches the node's children, fills the list, builds the adapter and
 * scrolls to the matching item. The adapter is attached only when the data arrives, so the list is
 * empty until then.
 */
package com.calnevan.calnevan

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class FlippperActivity : AppCompatActivity() {

    private var recyclerView: RecyclerView? = null
    private var adapter: flipp_adap? = null
    /**
     * Reused across callbacks: it is cleared and refilled, never reassigned.
     */
    private var modelList: ArrayList<model> = ArrayList()
    private var databaseReference: DatabaseReference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flippper)

        recyclerView = findViewById(R.id.recyclerViewflip)
        recyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        val clickedImageUrl = intent.getStringExtra("image_url")

        // Determine the database reference based on the image type
        val imageType = intent.getStringExtra("image_type") ?: "GIF"
        // When the image_type extra is absent, the node named GIF is read.
        databaseReference = FirebaseDatabase.getInstance().getReference(imageType)

        loadImages(clickedImageUrl)

        // Each fling settles on exactly one item. This is attached while the load is still
        // pending, because the database read is asynchronous.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
    }

    private fun loadImages(clickedImageUrl: String?) {
        // A single-value listener fires once with the node's current contents and does not follow
        // later changes. If databaseReference were null, nothing would load.
        databaseReference?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                modelList.clear() // Clear the list to avoid duplication
                for (data in dataSnapshot.children) {

                        // Children without a string url give null here and are skipped by the let
                        // below.
                        val imageUrl = data.child("url").getValue(String::class.java)

                        imageUrl?.let {
                            modelList.add(model(it))
                        }

                }

                // A fresh adapter is built over the refilled list on every callback.
                adapter = flipp_adap(this@FlippperActivity, modelList)
                recyclerView?.adapter = adapter

                // Scroll to the clicked image
                val clickedPosition = modelList.indexOfFirst { it.imageUrl == clickedImageUrl }
                // indexOfFirst gives -1 when no URL matches, and the view then stays on the first
                // item. scrollToPosition jumps without animation.
                if (clickedPosition != -1) {
                    recyclerView?.scrollToPosition(clickedPosition)
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // On a read failure the list stays empty and only a short toast is shown.
                Toast.makeText(this@FlippperActivity, "Failed to load images from database.", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
