/*
 * Shows a horizontal, page-by-page gallery of image URLs that are read once from a Firebase
 * Realtime Database node, and opens it on the tapped image. The node comes from the image_type
 * extra and defaults to PREMIUM. onCreate reads the extras, sets up the RecyclerView and calls
 * loadImages. Its callback rebuilds the list, creates a flippp_adap over it and scrolls to the
 * entry whose URL equals the image_url extra. Each model entry holds one URL.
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

@Suppress("DEPRECATION")
class FlipppperActivity : AppCompatActivity() {

    private var recyclerView: RecyclerView? = null
    private var adapter: flippp_adap? = null
    /**
     * Cleared and refilled in each data callback, never reassigned.
     */
    private var modelList: ArrayList<model> = ArrayList()
    private var databaseReference: DatabaseReference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flipppper)

        recyclerView = findViewById(R.id.recyclerViewflip)
        recyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        val clickedImageUrl = intent.getStringExtra("image_url")

        // A missing extra means the PREMIUM node is read.
        val imageType = intent.getStringExtra("image_type") ?: "PREMIUM"

// Retrieve the extra integer value
        val extraIntValue = intent.getIntExtra("extra_int_value", 0)

        // extra_int_value is 0 when absent, and here it only goes to standard output.
        println("Received extraIntValue: $extraIntValue")

        databaseReference = FirebaseDatabase.getInstance().getReference(imageType)

        loadImages(clickedImageUrl)

        // PagerSnapHelper makes each swipe stop on a single item. The data may still be loading at
        // this point.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
    }

    private fun loadImages(clickedImageUrl: String?) {
        // Fires once with the node's current snapshot, with no live updates afterwards.
        databaseReference?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                modelList.clear()

                for (data in dataSnapshot.children) {
                    // Children lacking a string url child are skipped by the let.
                    val imageUrl = data.child("url").getValue(String::class.java)
                    imageUrl?.let {
                        modelList.add(model(it))
                    }
                }

                // The RecyclerView has no adapter until this runs, so nothing is shown before the
                // data arrives.
                adapter = flippp_adap(this@FlipppperActivity, modelList)
                recyclerView?.adapter = adapter

                // Gives -1 when nothing matches, and then the gallery starts at the first item.
                val clickedPosition = modelList.indexOfFirst { it.imageUrl == clickedImageUrl }
                if (clickedPosition != -1) {
                    recyclerView?.scrollToPosition(clickedPosition)
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // A failed read leaves the gallery empty and only shows a short toast.
                Toast.makeText(this@FlipppperActivity, "Failed to load images from database.", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
