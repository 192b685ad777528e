/*
 * Lazily created singleton ViewModelProvider.Factory that builds view models from a static map of
 * class to supplier. Each supplier makes a new instance and pulls its dependencies from
 * CompositionRoot at creation time, not when the map is built. create looks up the exact class
 * requested and throws for any class missing from the map.
 */
package com.gallavio.ui.common;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gallavio.domain.mobileconnect.MobileConnectViewModel;
import com.gallavio.domain.purchaseuponsignup.PurchaseSinglePlanViewModel;
import com.gallavio.functional.Supplier;
import com.gallavio.ui.CompositionRoot;

import java.util.HashMap;
import java.util.Map;

public class ViewModelFactory implements ViewModelProvider.Factory {
    private static ViewModelFactory instance;
    /**
     * Keys are compared by class equality, so a subclass of a mapped model is not found.
     */
    private static final Map<Class, Supplier<? extends ViewModel>> map = createMap();

    private static Map<Class, Supplier<? extends ViewModel>> createMap() {
        Map<Class, Supplier<? extends ViewModel>> map = new HashMap<>();
        map.put(MobileConnectViewModel.class, () -> new MobileConnectViewModel(
                CompositionRoot.getMobileConnectUrlProvider(),
                CompositionRoot.getMobileConnectClient(),
                CompositionRoot.getConfiguration()
        ));
        map.put(PurchaseSinglePlanViewModel.class, () -> new PurchaseSinglePlanViewModel(
                CompositionRoot.getSinglePlanSupplier(),
                CompositionRoot.getPlanPurchaser(),
                CompositionRoot.getPlanToDescriptionFunction()
        ));
        return map;
    }

    public static ViewModelProvider.Factory getInstance() {
        // Created on the first call and returned on every later call.
        if (instance == null) instance = new ViewModelFactory();
        return instance;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // For example, MobileConnectViewModel.class yields a fresh instance. An unmapped class
        // gives a null supplier, and so a null model, which ends in IllegalArgumentException. A
        // supplier returning null fails the same way.
        Supplier<? extends ViewModel> supplier = map.get(modelClass);
        // Unchecked cast that relies on each key being paired with a supplier of that same type.
        T model = supplier != null ? (T) supplier.get() : null;
        if (model != null)  {
            return model;
        } else {
            throw new IllegalArgumentException("unknown model class " + modelClass);
        }
    }
}
