/*
 * Keeps the files that the tests read in one temporary directory, shared by every test in the run.
 * image() writes a file there and gives its file: URL. served() also gives an http URL on a
 * loopback server, which starts the first time it is needed and answers from the same directory.
 * database() writes the JSON the app reads and points the firebase.database.url property at it.
 */
package com.calnevan.calnevan

import com.google.firebase.database.FirebaseDatabase
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.concurrent.CountDownLatch

/** The database file, image files and http storage server (on loopback) that the tests make. */
object TestData {
    val dir: File = Files.createTempDirectory("calnevan").toFile()

    /** A 1x1 GIF; the loaders decode it as a still image too. */
    private val gif = byteArrayOf(0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, 0x80.toByte(), 0, 0,
        0, 0, 0, 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0x21, 0xF9.toByte(), 4, 1, 0, 0, 0, 0,
        0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B)

    /** The server answers once this is counted down. */
    @Volatile
    var hold = CountDownLatch(0)

    /**
     * Port 0 lets the system pick a free port, which served() reads back through server.address.
     */
    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange ->
                hold.await()
                val file = File(dir, exchange.requestURI.path)
                // A length of -1 sends no body, as the 404 case needs; every request first waits
                // on hold, so a test can hold answers back.
                exchange.sendResponseHeaders(if (file.isFile) 200 else 404, if (file.isFile) file.length() else -1)
                if (file.isFile) exchange.responseBody.use { it.write(file.readBytes()) }
                exchange.close()
            }
            start()
        }
    }

    /** Writes an image file and gives its file: URL. */
    fun image(name: String): String = File(dir, name).apply { writeBytes(gif) }.toURI().toString()

    /** Writes an image file and gives its URL on the http server. */
    fun served(name: String): String {
        image(name)
        return "http://127.0.0.1:${server.address.port}/$name"
    }

    /** Writes the database and points the database stand-in at it. */
    fun database(json: String) {
        val file = File(dir, "database.json").apply { writeText(json) }
        System.setProperty(FirebaseDatabase.URL_PROPERTY, file.path)
    }

    /** A node of entries {"e0": {"type": type, "url": url}, ...}. */
    fun node(type: String, vararg urls: String): String =
        urls.withIndex().joinToString(",", "{", "}") { (i, url) -> "\"e$i\": {\"type\": \"$type\", \"url\": \"$url\"}" }
}
