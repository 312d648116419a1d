/*
 * Shows the about screen with a toolbar as the action bar and its title hidden. A back image
 * returns through onBackPressed, and tapping the privacy text opens the privacy policy page in
 * whichever app handles a view intent for web addresses.
 */
package com.calnevan.calnevan

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class about : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        val toolbar: Toolbar = findViewById(R.id.about_toolbar)
        setSupportActionBar(toolbar)
        // The toolbar is kept but its title text is suppressed.
        supportActionBar?.setDisplayShowTitleEnabled(false)




        val backBtn = findViewById<ImageView>(R.id.backbtn)
        val privacybtn = findViewById<TextView>(R.id.privacy)
        backBtn.setOnClickListener {
            // Navigate back
            onBackPressed()
        }
        privacybtn.setOnClickListener {
            // ACTION_VIEW with a web Uri lets the system pick the browser or other handler.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://privacy-policy.example/home")
            startActivity(intent)
        }
    }
}
