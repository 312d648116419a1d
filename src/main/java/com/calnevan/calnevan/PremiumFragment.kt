/*
 * Shows a two-column grid of image URLs read once from the PREMIUM node of the Firebase Realtime
 * Database, keeping only children whose type field equals "PREMIUM". onViewCreated binds the views
 * and attaches a prem_adap built on the still-empty modelList. Only then does it start the query,
 * so the asynchronous callback finds the adapter and the empty-state text ready. The callback
 * builds a fresh list and hands it to updateAdapter, which passes the list to the adapter and
 * shows the empty message when nothing usable came back.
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

class PremiumFragment : Fragment(R.layout.fragment_premium) {
    private lateinit var recyclerView : RecyclerView
    private lateinit var emptyMessage : TextView
    /**
     * Starts empty and is the list the adapter is constructed with.
     */
    private var modelList : ArrayList<model> = ArrayList()
    private  var adapter : prem_adap? =null
    private lateinit var storageReference : StorageReference
    private lateinit var databaseReference: DatabaseReference


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        emptyMessage = view.findViewById(R.id.emptyMessage)

        recyclerView = view.findViewById(R.id.PrecyclerView)

        // Lays the cells out two per row.
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 2)

        storageReference = FirebaseStorage.getInstance().getReference("PREMIUM")
        databaseReference = FirebaseDatabase.getInstance().getReference("PREMIUM")


        adapter = prem_adap(requireContext(),modelList)
        recyclerView.adapter = adapter

        // Must run after emptyMessage and the adapter are set, because the result callback reads
        // both and a lateinit emptyMessage would throw if it were still unset.
        fetchImagesFromDatabase()
    }



    private fun fetchImagesFromDatabase() {

        // orderByChild plus equalTo returns only direct children of PREMIUM whose type field is
        // exactly "PREMIUM". The single-value listener reads once, so later database changes do
        // not refresh the grid.
        databaseReference.orderByChild("type").equalTo("PREMIUM")
    .addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            val updatedList = ArrayList<model>()

            for (data in snapshot.children) {
                val imageUrl = data.child("url").getValue(String::class.java)
                println("Fetched Image URL: $imageUrl")
                // Children with a missing or empty url are skipped; for example, three children
                // where one has url "" yield a list of two.
                if (!imageUrl.isNullOrEmpty()) {
                    updatedList.add(model(imageUrl))
                }
            }


            updateAdapter(updatedList)
        }

        override fun onCancelled(error: DatabaseError) {
            // context is null once the fragment is detached, and in that case the failure is
            // dropped without a toast.
            context?.let { Toast.makeText(it, "Failed to load images from database.", Toast.LENGTH_SHORT).show() }
        }
    })
    }

    private fun updateAdapter(updatedList: ArrayList<model>) {

        adapter?.updateData(updatedList)


        // An empty result, including one where every child lacked a url, shows emptyMessage;
        // otherwise GONE removes the message from the layout.
        emptyMessage.visibility = if (updatedList.isEmpty()) View.VISIBLE else View.GONE
    }








}
