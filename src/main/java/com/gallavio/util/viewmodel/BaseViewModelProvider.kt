/*
 * Obtains ViewModels from the androidx ViewModelProviders, scoped to a fragment or activity. A
 * factory wraps a supplier lambda, so view models that need constructor arguments can be built.
 */
package com.gallavio.util.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

class BaseViewModelProvider {

    companion object {

        inline fun <reified T : ViewModel> from(fragment: Fragment, noinline supplier: () -> T): T =
                ViewModelProviders.of(fragment, modelFactory(supplier)).get(T::class.java)

        inline fun <reified T : ViewModel> from(fragmentActivity: FragmentActivity, noinline supplier: () -> T): T =
                ViewModelProviders.of(fragmentActivity, modelFactory(supplier)).get(T::class.java)

        /**
         * create ignores modelClass and runs only when no instance is cached, so the supplier must
         * return the requested type.
         */
        fun <T : ViewModel> modelFactory(supplier: () -> T): ViewModelProvider.Factory =
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <E : ViewModel> create(modelClass: Class<E>) = supplier.invoke() as E
                }
    }
}
