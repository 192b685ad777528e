/*
 * Builds its layout in code: a create button over a tab strip and a pager, with only one of the
 * two groups visible, depending on FamilyHelper.familyExists(). Creating, refreshing, inviting and
 * leaving each run as an AndroidFamilyAsyncTasks task that reports back to this activity. A
 * success runs showFamily again, which switches the visibility, attaches the tab adapter the first
 * time a family is seen and rebuilds the options menu. A failure re-enables the create button and
 * shows the message in a toast.
 */
package com.gallavio.ui.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gallavio.android.activities.BaseScreenActivity;
import com.gallavio.android.controller.AndroidFamilyAsyncTasks;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.FamilyHelper;
import com.gallavio.client.source.family.FamilyPlugin;
import com.gallavio.platform.PlatformFactory;
import com.google.android.material.tabs.TabLayout;

/**
 * The family hub (FAMILY_SCREEN): the family plugin's tabs (gallery, documents, members) once the
 * user belongs to a family, read again from the server at each resume; without a family, a button
 * that creates one. Its menu invites a member by e-mail, shares an invitation link or leaves the
 * family.
 */
public class FamilyActivity extends BaseScreenActivity implements AndroidFamilyAsyncTasks.FamilyOperationCallback {

    /**
     * Ids of the options menu items; onOptionsItemSelected switches on them, so they must stay
     * distinct.
     */
    private static final int MENU_INVITE = 1;
    private static final int MENU_INVITATION_LINK = 2;
    private static final int MENU_EXIT = 3;

    private Button createButton;
    private TabLayout tabs;
    private ViewPager pager;

    public static Intent createIntent(Context context) {
        return new Intent(context, FamilyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.share_entry_family_title);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        createButton = new Button(this);
        createButton.setText(R.string.highlight_fh_button__family);
        createButton.setVisibility(View.GONE);
        createButton.setOnClickListener(v -> {
            // Disabling the button keeps a second tap from starting a second create task; both
            // callbacks enable it again.
            createButton.setEnabled(false);
            new AndroidFamilyAsyncTasks.Save(this, this).execute();
        });
        tabs = new TabLayout(this);
        pager = new ViewPager(this);
        // FragmentPagerAdapter adds its fragments into the pager by the pager's id, so a pager
        // built in code needs a generated one.
        pager.setId(View.generateViewId());
        layout.addView(createButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(tabs, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height 0 with weight 1 gives the pager all the height left below the button and the
        // tabs.
        layout.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        // The tab titles come from the adapter's getPageTitle once an adapter is set.
        tabs.setupWithViewPager(pager);
        // Shows the family state known so far right away; onResume then reads it again from the
        // server, and the success callback shows the result.
        showFamily();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs at every resume, including the first one after onCreate, so the family is read
        // again each time the screen comes back.
        new AndroidFamilyAsyncTasks.UpdateFamilyMembers(this, this).execute();
    }

    @Override
    public void onFamilyOperationSuccess() {
        // The task may end after the screen has started closing; then its result is dropped.
        if (!isFinishing()) {
            createButton.setEnabled(true);
            showFamily();
        }
    }

    @Override
    public void onFamilyOperationFailure(String errorMessage) {
        if (!isFinishing()) {
            createButton.setEnabled(true);
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The tabs when the user belongs to a family (as last read), else the create button.
     */
    private void showFamily() {
        boolean exists = FamilyHelper.getInstance().familyExists();
        createButton.setVisibility(exists ? View.GONE : View.VISIBLE);
        tabs.setVisibility(exists ? View.VISIBLE : View.GONE);
        pager.setVisibility(exists ? View.VISIBLE : View.GONE);
        // The adapter is made only once; later calls only change visibility, so the tab fragments
        // are kept rather than made again. If familyExists turns false, the adapter stays attached
        // but hidden.
        if (exists && pager.getAdapter() == null) {
            pager.setAdapter(new TabsAdapter(Controller.getInstance().getRefreshablePluginManager().getFamilyPlugin()));
        }
        // The menu items depend on familyExists, so the menu is rebuilt after each change of
        // state.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (FamilyHelper.getInstance().familyExists()) {
            menu.add(0, MENU_INVITE, 0, R.string.family_menu_invite);
            menu.add(0, MENU_INVITATION_LINK, 1, R.string.family_invite_via_third_party_app_chooser_title);
            menu.add(0, MENU_EXIT, 2, R.string.family_menu_exit);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_INVITE:
                // The dialog starts empty, and the address is trimmed before the Invite task gets
                // it; cancel has no listener.
                PlatformFactory.getDialogManager().showEditTextDialog(this, getString(R.string.family_invite_address_hint),
                        "", false, getString(R.string.family_menu_invite),
                        address -> new AndroidFamilyAsyncTasks.Invite(this, this).execute(address.trim()),
                        getString(android.R.string.cancel), null);
                return true;
            case MENU_INVITATION_LINK:
                // Unlike the other tasks, this one is built with the activity alone and no second
                // callback argument.
                new AndroidFamilyAsyncTasks.GetInvitationLink(this).execute();
                return true;
            case MENU_EXIT:
                new AndroidFamilyAsyncTasks.Exit(this, this).execute();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.FAMILY_SCREEN;
    }

    /**
     * The two arrays are indexed by the same position: getCount uses views.length and getPageTitle
     * indexes titles, so both must keep the same length and order.
     */
    private class TabsAdapter extends FragmentPagerAdapter {

        private final Class<?>[] views;
        private final int[] titles = {R.string.family_tab_gallery, R.string.family_tab_docs, R.string.family_tab_members};

        TabsAdapter(FamilyPlugin plugin) {
            // With this behaviour, only the selected tab's fragment is resumed; the others are
            // held at STARTED.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            views = new Class<?>[]{plugin.getGalleryTabViewClass(), plugin.getDocsTabViewClass(), plugin.getMembersTabViewClass()};
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            try {
                // Each plugin tab class must be a Fragment with an accessible no-argument
                // constructor. A reflection failure becomes an IllegalStateException, and a class
                // that is no Fragment fails the cast.
                return (Fragment) views[position].getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the family tab " + views[position], e);
            }
        }

        @Override
        public int getCount() {
            return views.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }
}
