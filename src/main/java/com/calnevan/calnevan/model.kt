/*
 * Holds one image entry, a URL plus a type label; equality and hashing use imageUrl alone, so
 * same-URL entries match whatever their type, and two null URLs match.
 */
package com.calnevan.calnevan

data class model(
    var imageUrl: String? = null,
    val type: String? = null
) {
    override fun toString(): String {
        return "model(imageUrl=$imageUrl, type=$type)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as model
        return imageUrl == other.imageUrl
    }

    override fun hashCode(): Int {
        return imageUrl?.hashCode() ?: 0
    }
}
