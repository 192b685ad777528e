/*
 * An activity that hosts one LocalPOTDPreviewFragment in the preview container and routes menu
 * events to it. onCreate reuses the fragment that the FragmentManager restored under its tag, or
 * adds a new one, and keeps it in previewFragment, which the menu code reads. The fragment sees
 * every toolbar item first, and it alone handles the bottom-bar item clicks.
 */
package com.gallavio.firsthighlight.ui

import android.os.Bundle
import android.view.MenuItem
import com.gallavio.androidsync.R
import com.gallavio.client.controller.Controller
import com.gallavio.ui.itempreviewer.BaseItemPreviewerActivity
import java.lang.ref.WeakReference

class POTDPreviewActivity : BaseItemPreviewerActivity() {
    override fun getScreenId(): Controller.ScreenID {
        return Controller.ScreenID.POTD_PREVIEW_SCREEN_ID
    }

    private var previewFragment: LocalPOTDPreviewFragment? = null
    override fun getCurrentFragment(): LocalPOTDPreviewFragment? {
        return previewFragment
    }

    override fun setupBottomBarMenu() {
        super.setupBottomBarMenu()
        val bottomBarMenuView = bottomBarMenuView
        // Requires the base class to have created the bottom bar view; if it has not, this throws.
        val menu = bottomBarMenuView!!.menu
        previewFragment?.onCreateBottomOptionsMenu(menu, menuInflater)
        // The listeners hold the fragment only weakly, so they do not keep it alive; once it is
        // gone, a click returns false.
        val currentFragment =
            WeakReference(previewFragment)
                val bottomMenuPresence = menu.size()
                // Each item that exists after the fragment has inflated its options gets a
                // listener, so the fragment's own items are covered too.
                for (i in 0 until bottomMenuPresence) {
                    val menuItem = menu.getItem(i)
                    menuItem.setOnMenuItemClickListener { item: MenuItem ->
                        val fragment = currentFragment.get()
                        fragment?.onOptionsItemSelected(item)
                            ?: false
                    }
                }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handledByChild = previewFragment?.onOptionsItemSelected(item) ?: false
        // A click the fragment consumes stops here, so its items are never treated as home or
        // passed to the base class.
        if (handledByChild) return true

        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragmentManager = supportFragmentManager
        // After a configuration change, the FragmentManager has already restored the fragment
        // under this tag, so looking it up first avoids adding a second copy.
        previewFragment =
            fragmentManager.findFragmentByTag(LOCAL_POTD_FRAGMENT_TAG) as LocalPOTDPreviewFragment?
        if (previewFragment == null) {
            previewFragment = LocalPOTDPreviewFragment()
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(
                R.id.preview_fragment_container,
                previewFragment!!,
                LOCAL_POTD_FRAGMENT_TAG
            ).commit()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_preview_pic_of_the_day
    }

    companion object {
        var LOCAL_POTD_FRAGMENT_TAG = "LOCAL_POTD_FRAGMENT_TAG"
            private set
    }
}
