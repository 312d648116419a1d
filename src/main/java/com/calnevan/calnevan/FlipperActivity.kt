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

/**
 * Horizontal pager over every entry under the node named by image_type, opened at the clicked URL.
 */
class FlipperActivity : AppCompatActivity() {
    private var recyclerView: RecyclerView? = null
    private var adapter: flip_adap? = null
    private var databaseReference: DatabaseReference? = null
    private val modelList = ArrayList<model>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flipper)

        // Setup RecyclerView
        recyclerView = findViewById(R.id.recyclerViewflip)
        recyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        val imageUrl = intent.getStringExtra("image_url")
        val imageType = intent.getStringExtra("image_type") ?: "SIMPLE" // Default to "SIMPLE" if no type is passed

        // Load the full list of images from the correct database path
        databaseReference = FirebaseDatabase.getInstance().getReference(imageType)
        loadImages(imageUrl)

        // Enable paging for smooth navigation
        val pagerSnapHelper = PagerSnapHelper()
        // Makes each swipe settle on exactly one image.
        pagerSnapHelper.attachToRecyclerView(recyclerView)
    }

    private fun loadImages(clickedImageUrl: String?) {
        // One-time read with no type filter. Only entries with a null url are skipped; empty
        // strings are kept.
        databaseReference?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                modelList.clear()
                for (ds in snapshot.children) {
                    val imageUrl = ds.child("url").getValue(String::class.java)
                    if (imageUrl != null) {
                        modelList.add(model(imageUrl))
                    }
                }

                // Set up the adapter with the full list of images
                adapter = flip_adap(this@FlipperActivity, modelList)
                recyclerView?.adapter = adapter

                // Scroll to the clicked image
                val clickedPosition = modelList.indexOfFirst { it.imageUrl == clickedImageUrl }
                if (clickedPosition != -1) {
                    recyclerView?.scrollToPosition(clickedPosition)
                }
            }

            // On failure no adapter is ever set; a toast tells that the read failed.
            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(this@FlipperActivity, "Failed to load images from database.", Toast.LENGTH_SHORT).show()
            }
        })
    }

}
