// Stand-in for the Firebase Storage client, which the package registries here do not serve: only
// the members that the app calls. The app takes references to its folders; the images themselves
// are loaded from the urls that the database holds.
package com.google.firebase.storage

/**
 * Works without a FirebaseApp, unlike Firebase, whose getInstance throws before initialization.
 */
class FirebaseStorage private constructor() {

    fun getReference(location: String): StorageReference = StorageReference(location)

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}

class StorageReference internal constructor(val path: String)
