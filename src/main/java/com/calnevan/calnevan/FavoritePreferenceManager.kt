/*
 * Stores favorites in private SharedPreferences as one comma-joined string of image URLs and
 * rebuilds models from that string. Duplicate URLs are removed both when saving and when loading.
 */
package com.calnevan.calnevan

import android.content.Context
import android.content.SharedPreferences

object FavoritePreferenceManager {

    private const val PREFS_NAME = "favorites_pref"
    private const val FAVORITES_KEY = "favorites"

    fun saveFavorites(context: Context, favorites: List<model>) {
        val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // Example: URLs a, b, a are stored as "a,b". An empty list is stored as an empty string,
        // which loadFavorites turns back into an empty list.
        val favoritesString = favorites.distinctBy { it.imageUrl }.joinToString(separator = ",") { it.imageUrl.toString() }
        editor.putString(FAVORITES_KEY, favoritesString)
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply()
    }

    fun loadFavorites(context: Context): MutableList<model> {
        val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val favoritesString = prefs.getString(FAVORITES_KEY, null)
        return if (favoritesString.isNullOrEmpty()) {
            mutableListOf()
        } else {
            favoritesString.split(",").map { model(it) }.distinctBy { it.imageUrl }.toMutableList()
        }
    }
}
