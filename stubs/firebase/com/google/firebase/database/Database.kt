// Stand-in for the Firebase Realtime Database client, which the package registries here do not
// serve: only the members that the app calls. It reads the whole database as JSON, in the shape of a
// Realtime Database export, from the file path or URL that the system property
// "firebase.database.url" names, walks to the reference's path, applies orderByChild/equalTo and
// answers on the main thread, as the real client does.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.io.File
import java.io.IOException
import java.net.URI

class FirebaseDatabase private constructor() {

    fun getReference(path: String): DatabaseReference = DatabaseReference(path.split('/').filter { it.isNotEmpty() })

    companion object {
        const val URL_PROPERTY = "firebase.database.url"
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

/**
 * The Firebase client's DatabaseError also carries a code and details; this one has only a
 * message.
 */
class DatabaseError(val message: String)

open class Query internal constructor(
    private val path: List<String>,
    private val orderBy: String? = null,
    private val equalValue: String? = null
) {
    fun orderByChild(path: String): Query = Query(this.path, path, equalValue)

    fun equalTo(value: String): Query = Query(path, orderBy, value)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        Handler(Looper.getMainLooper()).post {
            val value = try {
                path.fold(readDatabase()) { node, key -> childValue(node, key) }
            } catch (e: Exception) {
                listener.onCancelled(DatabaseError("Could not read the database: $e"))
                return@post
            }
            listener.onDataChange(DataSnapshot(filter(value)))
        }
    }

    private fun filter(value: Any?): Any? {
        if (orderBy == null || equalValue == null) return value
        val matching = JSONObject()
        for (key in childKeys(value)) {
            val child = childValue(value, key)
            if (childValue(child, orderBy) == equalValue) matching.put(key, child)
        }
        return matching
    }

    private fun readDatabase(): Any? {
        val location = System.getProperty(FirebaseDatabase.URL_PROPERTY)
            ?: throw IOException("the system property ${FirebaseDatabase.URL_PROPERTY} names no database")
        val uri = URI(location)
        val text = (if (uri.scheme == null) File(location).toURI() else uri).toURL().readText()
        return JSONTokener(text).nextValue()
    }
}

class DatabaseReference internal constructor(path: List<String>) : Query(path)

class DataSnapshot internal constructor(private val value: Any?) {

    val children: Iterable<DataSnapshot>
        get() = childKeys(value).map { DataSnapshot(childValue(value, it)) }

    fun child(path: String): DataSnapshot =
        DataSnapshot(path.split('/').filter { it.isNotEmpty() }.fold(value) { node, key -> childValue(node, key) })

    /**
     * getValue only casts the raw parsed value, a String, number or JSONObject, to the given
     * class; the Firebase client also maps a node onto the fields of a plain class.
     */
    fun <T> getValue(valueType: Class<T>): T? = value?.let { valueType.cast(it) }
}

private fun childValue(node: Any?, key: String): Any? = when (node) {
    is JSONObject -> node.opt(key)
    is JSONArray -> key.toIntOrNull()?.let { node.opt(it) }
    else -> null
}.takeUnless { it == JSONObject.NULL }

// The database's order of keys: those that are 32-bit integers first, by number, then the rest as text.
private fun childKeys(node: Any?): List<String> = when (node) {
    is JSONObject -> node.keys().asSequence().toList()
    is JSONArray -> (0 until node.length()).map { it.toString() }
    else -> emptyList()
}.filter { childValue(node, it) != null }
    .sortedWith(compareBy<String>({ it.toIntOrNull() == null }, { it.toIntOrNull() }, { it }))
