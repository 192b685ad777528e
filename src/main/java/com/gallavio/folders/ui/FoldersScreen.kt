/*
 * Hosts a FoldersFragment for the folder id taken from the launching intent and keeps the activity
 * title in step with that fragment's view model. onCreate adds the fragment only on a fresh start.
 * onResume subscribes to the fragment's view states, and each state sets the title. Back presses
 * go to the fragment first.
 */
package com.gallavio.folders.ui

import android.os.Bundle
import com.gallavio.android.activities.BaseScreenActivity
import com.gallavio.client.controller.Controller
import com.globalcom.androidsync.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class FoldersScreen : BaseScreenActivity() {
    override fun getScreenId(): Controller.ScreenID {
        return Controller.ScreenID.FOLDER_SCREEN_ID
    }

    override fun onBackPressed() {
        // The fragment gets the first chance to consume back; the activity handles it only when
        // the fragment returns false or no FoldersFragment is attached.
        if (findFoldersFragment()?.onBackPressed() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_folders_screen)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would put a second one in the container.
        if (savedInstanceState != null) return

        // The fragment is added and the method returns only when the extras hold a non-null folder
        // id string; missing extras or a missing key falls through to the exception.
        intent?.extras
            ?.run {
                getString(EXTRA_FOLDER_ID)
            }
            ?.let {
                supportFragmentManager.beginTransaction().apply {
                    add(R.id.folders_fragment_container, FoldersFragment.newInstance(it))
                }.commit()

                return
            }

        throw UnsupportedOperationException("You are using FoldersScreen without a root folder id. Bad developer! Bad developer!")
    }

    override fun onResume() {
        super.onResume()

        findFoldersFragment()?.let {
            disposables.add(observeState(it))
        }
    }

    private fun observeState(fragment: FoldersFragment): Disposable {
        return fragment
            .viewModel
            .viewStates
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                renderState(it)
            }
    }

    fun renderState(modelState: ModelState) {
        val firstElement = modelState
            .currentPath
            .entries
            .firstOrNull()

        // The title comes from the first entry of currentPath; an empty path gives a null title.
        title = firstElement?.name
    }

    private fun findFoldersFragment(): FoldersFragment? {
        // as? yields null both when the container is empty and when it holds a fragment of another
        // type.
        return supportFragmentManager.findFragmentById(R.id.folders_fragment_container) as? FoldersFragment
    }

    companion object {
        private const val EXTRA_FOLDER_ID = "EXTRA_FOLDER_ID"
    }
}
