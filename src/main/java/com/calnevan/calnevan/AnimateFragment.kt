/*
 * Shows a two-column grid of images whose URLs are read from the Realtime Database node "GIF",
 * keeping only children whose "type" child equals "GIF". The adapter is created once over
 * modelList in onViewCreated. Each fetch then builds a fresh list and passes it to updateAdapter,
 * which refreshes the adapter and shows or hides the empty-state message. A fetch runs in
 * onViewCreated and again in every onResume, so the grid is read again each time the fragment
 * returns to the foreground.
 */
package com.calnevan.calnevan

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

class AnimateFragment : Fragment(R.layout.fragment_animate) {
    private lateinit var emptyMessage: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var storageReference: StorageReference
    private lateinit var databaseReference: DatabaseReference
    private var adapter: animate_adap? = null
    /**
     * Handed to the adapter when it is created; updateAdapter replaces this list's contents and
     * never swaps in a new list object.
     */
    private val modelList = ArrayList<model>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyMessage = view.findViewById(R.id.emptyMessage)

        recyclerView = view.findViewById(R.id.ArecyclerView)
        recyclerView.layoutManager = GridLayoutManager(context, 2)

        // Initialize Firebase Storage and Database references
        storageReference = FirebaseStorage.getInstance().getReference("GIF")
        databaseReference = FirebaseDatabase.getInstance().getReference("GIF")

        // Initialize adapter with empty list
        adapter = animate_adap(requireContext(), modelList)
        recyclerView.adapter = adapter

        // Fetch images from the Realtime Database
        fetchImagesFromDatabase()
    }

    override fun onResume() {
        super.onResume()
        fetchImagesFromDatabase()
    }

    private fun fetchImagesFromDatabase() {
        // This is a one-time read, not a live listener, so later database changes appear only
        // after the next fetch. Example: three matching children, one with an empty url, give a
        // list of two models.
        databaseReference.orderByChild("type").equalTo("GIF").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val updatedList = ArrayList<model>()
                for (snapshot in dataSnapshot.children) {
                    val imageUrl = snapshot.child("url").getValue(String::class.java) // Only fetch the URL
                    // Ensure that the URL is not empty and create the model with only the URL
                    if (!imageUrl.isNullOrEmpty()) {
                        updatedList.add(model(imageUrl))
                    }
                }
                updateAdapter(updatedList)
            }

            // context is null once the fragment is detached, so the toast is skipped if the read
            // fails after the user has left.
            override fun onCancelled(error: DatabaseError) {
                // Handle database error
                context?.let { Toast.makeText(it, "Failed to load images from database.", Toast.LENGTH_SHORT).show() }
            }
        })
    }

    /**
     * Called from the read callback with the freshly built list. An empty list makes emptyMessage
     * visible, and a non-empty list hides it.
     */
    private fun updateAdapter(updatedList: ArrayList<model>) {
        adapter?.updateData(updatedList) // Update adapter with the new list
        modelList.clear()
        modelList.addAll(updatedList) // Keep modelList in sync
        adapter?.notifyDataSetChanged()

        // Handle empty state
        if (updatedList.isNotEmpty()) {
            emptyMessage.visibility = View.GONE
        } else {
            emptyMessage.visibility = View.VISIBLE
        }
    }

}
