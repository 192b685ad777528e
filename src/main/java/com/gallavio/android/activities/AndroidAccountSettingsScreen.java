/*
 * Shows account settings as two swipeable tabs: personal info at position 0 and storage at
 * position 1. A TabLayout is bound to a ViewPager whose TabPagerAdapter builds the fragments and
 * gets their labels from Localization. onCreate wires the toolbar, pager, tabs and an
 * AccountSettingsScreenController. onResume registers for ProfileUpdatedMessage on the bus and
 * applies any TABID extra, and onPause unregisters. The back key and the toolbar home button both
 * ask the controller to navigate back first and fall back to onBackPressed only when it cannot.
 * The quota string is carried across activity recreation through the saved instance state.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gallavio.analytics.AnalyticsHolder;
import com.gallavio.analytics.constants.Event;
import com.gallavio.android.AppComponents;
import com.gallavio.android.fragments.AccountEditPersonalInfoFragment;
import com.gallavio.client.controller.AccountSettingsScreenController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.NotificationAnalytics;
import com.gallavio.client.ui.AccountSettingsScreen;
import com.gallavio.ui.common.ActivityArgsBuilder;
import com.gallavio.util.Log;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;
import com.gallavio.util.bus.BusService;
import com.globalcom.androidsync.R;
import com.google.android.material.tabs.TabLayout;

import com.gallavio.client.localization.Localization;
import com.gallavio.ui.accountsettings.AndroidAccountSettingsStorageFragment;

/**
 * Account settings screen with a personal info tab and a storage tab. Android specific.
 */
public class AndroidAccountSettingsScreen extends BaseScreenActivity
        implements AccountSettingsScreen, ViewPager.OnPageChangeListener, BusMessageHandler, TabHost.OnTabChangeListener {

    /**
     * Set by onAttachFragment whenever an AccountEditPersonalInfoFragment is attached, otherwise
     * to a new instance in onCreate; hasTabFragment reads it to report unsaved edits.
     */
    private AccountEditPersonalInfoFragment profileFragment;

    private AppComponents appComponent;
    private Localization strings;
    private AccountSettingsScreenController controller;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Only read from and written to the saved instance state here; it stays null, and nothing is
     * saved for it, until something assigns it.
     */
    private String quota = null;

    /**
     * Builds launch arguments for this screen; the TABID int it stores is the key onResume reads
     * to preselect a tab.
     */
    public static class TabArgsBuilder extends ActivityArgsBuilder {

        protected TabArgsBuilder(Class _fromActivity) {
            super(_fromActivity);
        }

        public static TabArgsBuilder create(Class _fromActivity) {
            return new TabArgsBuilder(_fromActivity);
        }

        /**
         * The id is a tab position, so 0 opens personal info and 1 opens storage.
         */
        public TabArgsBuilder setTabId(int tabId) {
            args.putInt("TABID", tabId);
            return this;
        }
    }

    /**
     * The builder is created for this activity class, so callers need no class reference of their
     * own.
     */
    public static TabArgsBuilder newArgsBuilder() {
        return TabArgsBuilder.create(AndroidAccountSettingsScreen.class);
    }

    /**
     * True only while a personal info fragment is held and it reports unsaved changes; false when
     * profileFragment is null.
     */
    @Override
    public boolean hasTabFragment() {
        return (profileFragment != null && profileFragment.hasUnsavedChanges());
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.ACCOUNT_SETTINGS_SCREEN_ID;
    }

    @Override
    public void goBack() {
        // Posts onBackPressed to the UI thread so the method can be called from any thread.
        runOnUiThread(() -> {
            onBackPressed();
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handle the back key to control the navigation between different views in this controller.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (controller.canNavigateBack()) controller.navigateBack();
            else onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void selectTab(int tabId) {
        // Moves the pager, then calls onTabChanged with null just to hide the soft keyboard;
        // position 1, the storage tab, also records a SUBSCRIPTION_SCREEN analytics event.
        viewPager.setCurrentItem(tabId);
        onTabChanged(null);

        if (tabId == 1) {
            AnalyticsHolder.analytics.trackEvent(Event.SUBSCRIPTION_SCREEN);
        }
    }

    /**
     * Called from receiveMessage when a ProfileUpdatedMessage arrives; it shows the localized
     * update message through the controller.
     */
    public void updateProfile() {
        Log.info("AndroidAccountSettingsScreen", "_______________-------------------------______________________________");
        controller.showMessage(strings.getLanguage("accountsettings_update_profile_message"));
    }

    @Override
    public boolean isTabletLayout() {
        return false;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // This can run during super.onCreate when fragments are restored, so the null check in
        // onCreate keeps an already attached fragment instead of replacing it.
        if (fragment instanceof AccountEditPersonalInfoFragment) profileFragment = (AccountEditPersonalInfoFragment) fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationAnalytics.trackIntent(getIntent());

        setContentView(R.layout.actaccountsettings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) setSupportActionBar(toolbar);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        appComponent = AppComponents.getInstance(this);
        strings = appComponent.getLocalization();

        // The adapter is set on the pager before setupWithViewPager, which creates one tab per
        // adapter page and takes each label from getPageTitle.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tablayout);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);
        // The page callbacks further down are all empty, so this listener has no effect of its
        // own.
        viewPager.setOnPageChangeListener(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        setTitle(strings.getLanguage("accountsettings_title"));

        // The controller gets this activity as its screen; dispatchKeyEvent and
        // onOptionsItemSelected rely on it being set here.
        controller = new AccountSettingsScreenController(appComponent.getController(), this);
        if (profileFragment == null) profileFragment = new AccountEditPersonalInfoFragment();

        // quota is restored only when the activity is recreated; on a first launch it stays null.
        if (savedInstanceState != null) {
            quota = savedInstanceState.getString("quota");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow takes the same path as the back key: controller navigation first,
        // then onBackPressed.
        if (itemId == android.R.id.home) {
            if (controller.canNavigateBack()) controller.navigateBack();
            else onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so profile updates are handled only while the
        // screen is in the foreground.
        BusService.unregisterMessageHandler(AccountSettingsScreenController.ProfileUpdatedMessage.class, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        BusService.registerMessageHandler(AccountSettingsScreenController.ProfileUpdatedMessage.class, this);

        Bundle extras = getIntent().getExtras();
        // After the tab is selected, the extra is removed and written back into the intent. A
        // later onResume with the same intent then keeps the tab the user chose instead of jumping
        // back.
        if (extras != null && extras.containsKey("TABID")) {
            tabLayout.getTabAt(extras.getInt("TABID")).select();

            extras.remove("TABID");
            getIntent().replaceExtras(extras);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);

        if (quota != null) {
            out.putString("quota", quota);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // The tabId argument is ignored. The method only hides the soft keyboard from the focused
        // view, and does nothing when no view has focus.
        View currFocus = getCurrentFocus();

        if (currFocus != null) {
            InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(currFocus.getWindowToken(), 0);
        }
    }

    @Override
    public boolean runOnSeparateThread() {
        return false;
    }

    @Override
    public void receiveMessage(BusMessage message) {
        // Only ProfileUpdatedMessage is acted on, which is the one type registered in onResume.
        if (message instanceof AccountSettingsScreenController.ProfileUpdatedMessage) {
            updateProfile();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Returns a new fragment from each getItem call; FragmentPagerAdapter calls getItem only for
     * pages it has not already added.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            switch (position) {
                case 0:
                    return new AccountEditPersonalInfoFragment();

                case 1:
                    return new AndroidAccountSettingsStorageFragment();

                default:
                    return null;
            }

        }

        @Override
        public int getCount() {
            // change the count if adding additional tab
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Provides the tab labels used by setupWithViewPager; any position other than 0 or 1
            // gets null.
            switch (position) {
                case 0:
                    return strings.getLanguage("personal_info_title_fragment");

                case 1:
                    return strings.getLanguage("storage_title_fragment");

                default:
                    return null;
            }
        }
    }
}
