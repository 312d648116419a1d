/*
 * Shows the favorites saved by FavoritePreferenceManager in a two-column grid, with a message in
 * place of the grid when there are none. onCreate finds the views, sets up the toolbar and
 * adapter, then loads the saved favorites once into favoriteList, which was handed to the adapter.
 * It then sets which view is visible; nothing else in this class reloads the list.
 */
package com.calnevan.calnevan

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FavoriteActivity : AppCompatActivity() {
    private lateinit var recyclerViewFavorites: RecyclerView
    private lateinit var emptyMessage: TextView
    private lateinit var favoriteAdapter: fav_adap

    private val favoriteList = mutableListOf<model>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)

        // The order matters: views must be found before setupRecyclerView uses them, and the
        // lateinit favoriteAdapter must exist before loadFavoriteItems notifies it, or an
        // UninitializedPropertyAccessException is thrown.
        initViews()
        setupToolbar()
        setupRecyclerView()
        loadFavoriteItems()
        setupBackButton()
    }

    private fun initViews() {
        recyclerViewFavorites = findViewById(R.id.recyclerViewFavorites)
        emptyMessage = findViewById(R.id.emptyMessage)
    }

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.favorite_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun setupRecyclerView() {
        favoriteAdapter = fav_adap(favoriteList, this)
        recyclerViewFavorites.layoutManager = GridLayoutManager(this, 2) // 2 columns
        recyclerViewFavorites.adapter = favoriteAdapter
    }

    private fun loadFavoriteItems() {
        favoriteList.clear()
        favoriteList.addAll(FavoritePreferenceManager.loadFavorites(this))
        favoriteAdapter.notifyDataSetChanged() // Notify adapter of data change
        updateUI()
    }

    private fun setupBackButton() {
        findViewById<ImageView>(R.id.backbtn).setOnClickListener {
            // Goes through the dispatcher so that registered back callbacks run just as they do
            // for the system back key.
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun updateUI() {
        if (favoriteList.isEmpty()) {
            recyclerViewFavorites.visibility = View.GONE
            emptyMessage.visibility = View.VISIBLE
        } else {
            recyclerViewFavorites.visibility = View.VISIBLE
            emptyMessage.visibility = View.GONE
        }
    }
}
