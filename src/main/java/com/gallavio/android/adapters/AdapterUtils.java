package com.gallavio.android.adapters;

import android.content.Context;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;

/**
 * Helpers shared by the list adapters.
 */
public class AdapterUtils {

    /**
     * Fills an ActionMenuView of a row with menuRes and sends its selections to callback. The
     * menu is cleared first, so a recycled row does not keep the items of its previous bind.
     */
    public static void bindMenu(ActionMenuView menuView, Context context, MenuBuilder.Callback callback, int menuRes) {
        menuView.getMenu().clear();
        new SupportMenuInflater(context).inflate(menuRes, menuView.getMenu());
        ((MenuBuilder) menuView.getMenu()).setCallback(callback);
    }
}
