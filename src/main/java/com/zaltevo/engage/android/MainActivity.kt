/*
 * Inflates the main layout, gives its root the nav_host id and, on a fresh start only, places a
 * NavHostFragment for the navigation graph in it as the primary navigation fragment.
 */
package com.zaltevo.engage.android

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.zaltevo.engage.android.databinding.ActivityMainBinding

/** The launcher activity: hosts the navigation graph of the app's screens. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityMainBinding.inflate(layoutInflater)
        // The fragment transaction below finds its container by this id.
        binding.root.id = R.id.nav_host
        setContentView(binding.root)
        // After recreation the fragment manager restores the host itself, so adding one again
        // would stack a second host.
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.navigation.nav_graph)
            supportFragmentManager.beginTransaction()
                .replace(R.id.nav_host, host)
                .setPrimaryNavigationFragment(host)
                .commit()
        }
    }
}
