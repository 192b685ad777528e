/*
 * Contract for the account settings screen. Tabs are passed under the TAB_ID key, with 0 for
 * personal information and 1 for storage.
 */
package com.gallavio.client.ui;

import android.app.Activity;

public interface AccountSettingsScreen extends Screen {

    String TAB_ID = "TABID";
    int TAB_ACCOUNT_PERSONAL_INFORMATION = 0;
    int TAB_ACCOUNT_STORAGE = 1;

    void goBack();

    boolean hasTabFragment();

    void updateProfile();

    void selectTab(int tabId);

    boolean isTabletLayout();

    Activity getActivity();
}
