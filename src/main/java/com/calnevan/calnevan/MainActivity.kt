/*
 * Home screen with a three-tab pager and a side navigation drawer. onCreate binds the views and
 * gives the ViewPager2 a ViewPagerAdapter. It then wires the drawer through navigationDrawer and
 * links the TabLayout to the pager with TabLayoutMediator, which labels tabs by position. In the
 * drawer, home closes it, favorite and about open other activities, and any other item finishes
 * the task's activities.
 */
package com.calnevan.calnevan

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class MainActivity : AppCompatActivity() {
    private lateinit var menuIcon: ImageView
    private lateinit var contentView: LinearLayout
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navigationView: NavigationView
    private val END_SCALE = 0.7f

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        menuIcon = findViewById(R.id.menu_icon)
        contentView = findViewById(R.id.content)
        drawerLayout = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.navigation_view)

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        val adapter = ViewPagerAdapter(this)


        // The adapter must be set before attach() below, because TabLayoutMediator needs the pager
        // to have an adapter when it attaches.
        viewPager.adapter = adapter

        navigationDrawer()

        // Labels are set by position, and a position above 2 would get no text.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            // Setting the text for each tab based on the position
            when (position) {
                0 -> tab.text = "Animate"
                1 -> tab.text = "Simple"
                2 -> tab.text = "Mask"
            }
        }.attach()

        // Normal and selected text are both black, so a tab's text color does not change when it
        // is selected.
        tabLayout.setTabTextColors(
            ContextCompat.getColor(this,  R.color.black),
            ContextCompat.getColor(this, R.color.black)
        )
    }

    private fun navigationDrawer() {


        // Raises the navigation view above its siblings so it draws on top and receives touches.
        navigationView.bringToFront()
        navigationView.setCheckedItem(R.id.nav_home)
        menuIcon.setOnClickListener {
            // isDrawerVisible is also true while the drawer is only partly open, so a tap during
            // the slide closes it.
            if(drawerLayout.isDrawerVisible(GravityCompat.START))
                drawerLayout.closeDrawer(GravityCompat.START)
            else drawerLayout.openDrawer(GravityCompat.START)
        }
        // Every branch returns true, which marks the tapped item as selected.
        navigationView.setNavigationItemSelectedListener { item ->
            when(item.itemId) {

                R.id.nav_home -> {
                    // Handle the home menu item click
                    drawerLayout.closeDrawer(GravityCompat.START)
                    true
                }
                R.id.nav_favorite -> {

                    // The drawer is left open when favorite or about starts another activity.
                    startActivity(Intent(this, FavoriteActivity::class.java))

                    true
                }
                R.id.nav_about -> {
                    startActivity(Intent(this, about::class.java))
                    // Handle the about menu item click
                    true
                }
                else -> {
                    // Any item id not matched above finishes this activity and the ones below it
                    // in the task with the same affinity.
                    finishAffinity()
                    true
                }
            }


        }
    }
}
