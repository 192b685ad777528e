package com.gallavio.util.viewmodel;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import kotlin.jvm.functions.Function0;

/**
 * BaseViewModelProvider for Java callers, which cannot call its reified functions: the view
 * model class is passed explicitly.
 */
public class BaseViewModelProviderJava {

    /**
     * The view model of the given class kept for this fragment; supplier builds it only when none
     * is kept yet.
     */
    public static <T extends ViewModel> T from(Fragment fragment, Class<T> modelClass, Function0<T> supplier) {
        return ViewModelProviders.of(fragment, BaseViewModelProvider.Companion.modelFactory(supplier)).get(modelClass);
    }
}
