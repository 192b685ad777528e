package com.gallavio.ui.util

import android.view.View

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class ActivityUtils {
    companion object {

        /**
         * Add a new fragment to an activity, without any arguments.
         *
         * @param fragmentManager [FragmentManager]
         * @param fragment [Fragment] to add
         * @param frameId Id of the container to the activity
         */
        fun addFragmentToActivity(fragmentManager: FragmentManager, fragment: Fragment, frameId: Int) {
            checkNotNull(fragmentManager)
            checkNotNull(fragment)
            val transaction = fragmentManager.beginTransaction()
            transaction.add(frameId, fragment)
            transaction.commit()
        }

        fun <T : View> changeUISafely(
            rootView: View?,
            @IdRes idRes: Int,
            action: T.() -> Unit
        ) {
            // Does nothing when rootView is null or holds no view with idRes.
            rootView?.findViewById<View>(idRes)?.let {
                // Unchecked cast of an erased T: a view of another type passes here and fails with
                // ClassCastException only once action uses it as T.
                val casted = it as T
                action(casted)
            }
        }

        /**
         * Returns [reference], throwing a [NullPointerException] if it is null.
         */
        private fun <T> checkNotNull(reference: T?): T {
            if (reference == null) {
                throw NullPointerException()
            }
            return reference
        }
    }

}
