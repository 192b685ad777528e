package com.gallavio.ui.itempreviewer;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.Fragment;

import com.gallavio.android.activities.BaseScreenActivity;
import com.gallavio.androidsync.R;

/**
 * Base of the full-screen item previewers: the subclass's layout, with the up button in the action
 * bar and a bottom bar of actions. The subclass fills the bottom bar in
 * {@link #setupBottomBarMenu()}, which runs once the screen is created.
 */
public abstract class BaseItemPreviewerActivity extends BaseScreenActivity {

    private ActionMenuView bottomBarMenuView;

    /**
     * The layout of the screen; it holds the bottom bar as {@code R.id.item_previewer_bottom_bar}.
     */
    protected abstract int getLayoutId();

    /**
     * The fragment that shows the item; null before it is made.
     */
    protected abstract Fragment getCurrentFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The subclass makes its fragment in onCreate, so the bottom bar is filled after it.
        setupBottomBarMenu();
    }

    /**
     * Finds the bottom bar and empties its menu; subclasses then add their items.
     */
    protected void setupBottomBarMenu() {
        bottomBarMenuView = findViewById(R.id.item_previewer_bottom_bar);
        bottomBarMenuView.getMenu().clear();
    }

    protected ActionMenuView getBottomBarMenuView() {
        return bottomBarMenuView;
    }
}
