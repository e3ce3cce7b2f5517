/*
 * Hosts three pages in a ViewPager2 that cannot be swiped and switches them with a RadioGroup and
 * the back key. onCreate makes the status bar transparent and draws content under it. It then asks
 * once for agreement, which is kept under agree in the cf preferences. The ShortVideoFragment on
 * page 0 is resumed when it is built, when agreement is given, or two seconds after a start where
 * agreement was already saved.
 */
package com.cn.oblenex.qqq.other.vip.activity

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.device.RomDetector
import app.dialog.ConfirmDialog
import app.video.ui.FeedVideoFragment
import app.video.ui.ShortVideoFragment
import app.video.ui.VideoPagerFragment
import app.statusbar.ResourceValues
import com.cn.oblenex.qqq.other.vip.R

open class MainActivity : AppCompatActivity() {
    private lateinit var viewPager: ViewPager2
    /**
     * Set by createFragment or by the attach listener, and null until that page exists.
     */
    private var firstFragment: FeedVideoFragment? = null
    private var secondFragment: ShortVideoFragment? = null

    override fun onBackPressed() {
        // Page 0 is the player, 1 is home and 2 is the other fragment, as createFragment builds
        // them. On home, back moves to page 0 only when home does not consume it. Otherwise back
        // does nothing.
        when (viewPager.currentItem) {
            1 -> {
                // The pager moves to page 0 only when handleBackPressed returns true; when it
                // returns false, the key is dropped.
                if (firstFragment!!.handleBackPressed()) {
                    viewPager.currentItem = 0
                }
            }
            0 -> {
                // Only page 0 hands the key to the default handling.
                super.onBackPressed()
            }
            else -> {
                viewPager.currentItem = 0
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Pages restored after a recreation are not made by createFragment, so they are taken here.
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            if (fragment is FeedVideoFragment) firstFragment = fragment
            if (fragment is ShortVideoFragment) secondFragment = fragment
        }
        // Runs after the listener is added, so fragments restored during this call also reach the
        // listener.
        super.onCreate(savedInstanceState)
        setContentView(2131558429)

        val window = window
        val view = window.decorView
        // These flags lay the content out behind the status bar, which is made transparent below.
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        view.systemUiVisibility = option
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // API 23 and up pass 3; older systems pass 0 on MIUI and 1 on FLYME, and make no call on
        // other ROMs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ResourceValues.applyStatusBar(this@MainActivity, 3, true)
        } else if (RomDetector.isRom("MIUI")) {
            ResourceValues.applyStatusBar(this@MainActivity, 0, true)
        } else if (RomDetector.isRom("FLYME")) {
            ResourceValues.applyStatusBar(this@MainActivity, 1, true)
        }

        val decorView = findViewById<View>(android.R.id.content) as ViewGroup
        // The first child of the content frame stops fitting system windows, so it gets no status
        // bar padding.
        if (decorView.childCount > 0) {
            val root = decorView.getChildAt(0) as ViewGroup
            root.fitsSystemWindows = false
        }
        val preferences = getSharedPreferences("cf", Context.MODE_PRIVATE)
        val agreed = preferences.getBoolean("agree", false)
        // Confirming saves the agreement and resumes page 0 if it has been built; cancelling
        // finishes the activity.
        if (!agreed) {
            val activity = this@MainActivity
            val dialog = ConfirmDialog(activity)
            dialog.setOnConfirmListener(
                    { view ->
                        preferences.edit().putBoolean("agree", true).apply()
                        if (secondFragment != null) {
                            secondFragment!!.resume()
                        }
                    }
            )
            dialog.setOnCancelListener { activity.finish() }
            dialog.show()
        } else {
            // Handler() posts to the thread that runs onCreate; page 0 is resumed only if it
            // exists after the 2000 ms delay.
            Handler().postDelayed(
                    { if (secondFragment != null) {
                        secondFragment!!.resume()
                    } },
                    2000L
            )
        }
        viewPager = findViewById(R.id.viewPager)
        // Pages change only through the radio group and the back key.
        viewPager.isUserInputEnabled = false
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                if (position == 1) {
                    val fragment = FeedVideoFragment()
                    firstFragment = fragment
                    return fragment
                } else if (position == 0) {
                    val fragment = ShortVideoFragment()
                    secondFragment = fragment
                    // Page 0 is resumed as soon as it is built, whatever the stored agreement.
                    fragment.resume()
                    return fragment
                }
                // Position 2, the only other position of the three, gets a VideoPagerFragment.
                return VideoPagerFragment()
            }

            override fun getItemCount() = 3
        }
        val group = findViewById<RadioGroup>(R.id.rg)
        group.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.nav_home -> viewPager.currentItem = 1
                R.id.nav_play -> viewPager.currentItem = 0
                else -> viewPager.currentItem = 2
            }
        }
    }
}
