/*
 * Shows a two-column grid of image URLs read once from the SIMPLE node of the Firebase Realtime
 * Database, keeping only children whose type field equals "SIMPLE". onViewCreated binds the views
 * and attaches a sim_adap built on modelList before starting the query, so the asynchronous
 * callback finds both ready. When the callback's list reaches updateAdapter, it is passed to the
 * adapter and also copied into the fragment's own modelList, and then a full redraw is requested.
 * The empty-state text appears whenever no child carried a usable url.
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
import com.prilazo.prilazo.sim_adap

class SimpleFragment : Fragment(R.layout.fragment_simple) {
    private lateinit var recyclerView : RecyclerView
    private lateinit var emptyMessage : TextView
    /**
     * Handed to the sim_adap constructor and refilled by updateAdapter with each fetched result.
     */
    private var modelList : ArrayList<model> = ArrayList()
    private var adapter : sim_adap? =null
    private lateinit var storageReference : StorageReference
    private lateinit var databaseReference: DatabaseReference


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyMessage = view.findViewById(R.id.emptyMessage)

        recyclerView = view.findViewById(R.id.SrecyclerView)

        // Two cells per row.
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 2)

        adapter = sim_adap(requireContext(), modelList)
        recyclerView.adapter = adapter


        storageReference = FirebaseStorage.getInstance().getReference("SIMPLE")

        databaseReference = FirebaseDatabase.getInstance().getReference("SIMPLE")

        // Runs last, since the callback needs adapter and emptyMessage already assigned.
        fetchImagesFromDatabase()



    }

    private fun fetchImagesFromDatabase() {
        // Matches children of SIMPLE whose type is exactly "SIMPLE"; the listener fires once, so
        // the grid does not follow later database edits.
        databaseReference.orderByChild("type").equalTo("SIMPLE").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val updatedList = ArrayList<model>()
                for (data in snapshot.children) {
                    val imageUrl = data.child("url").getValue(String::class.java)
                    // A child whose url is missing or empty adds nothing; two children with urls
                    // and one without give a list of two.
                    if (!imageUrl.isNullOrEmpty()) {
                        updatedList.add(model(imageUrl))
                    }
                }
                updateAdapter(updatedList)
            }

            override fun onCancelled(error: DatabaseError) {
                // Without an attached context no toast is shown.
                context?.let { Toast.makeText(it, "Failed to load images from database.", Toast.LENGTH_SHORT).show() }
            }
        })
    }

    private fun updateAdapter(updatedList: ArrayList<model>) {

        adapter?.updateData(updatedList)
        // clear before addAll keeps repeated fetches from stacking duplicates in modelList;
        // notifyDataSetChanged then rebinds every visible cell.
        modelList.clear()
        modelList.addAll(updatedList)
        adapter?.notifyDataSetChanged()

        // Visible only when the fetched list is empty; GONE otherwise, so it takes no space.
        emptyMessage.visibility = if (updatedList.isEmpty()) View.VISIBLE else View.GONE
    }

}
