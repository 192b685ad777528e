/*
 * Adds the two localized share entries, "share via" and "get link", to the submenu of a share menu
 * item.
 */
package com.gallavio.android;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

public class ShareSubmenuHelper {

    /**
     * The private constructor prevents instances; the class is used only through its static
     * method.
     */
    private ShareSubmenuHelper() {
    }

    public static void setupShareMenu(MenuItem share, Context context) {
        SubMenu subMenu = share.getSubMenu();
        subMenu.add(Menu.NONE, R.id.menuid_share_via, Menu.NONE, Controller.getInstance().getLocalization().getLanguage("share_via"));
        subMenu.add(Menu.NONE, R.id.menuid_get_link, Menu.NONE, Controller.getInstance().getLocalization().getLanguage("share_get_link"));
    }

}
