/*
 * Shows the user's blog as the BLOG_SCREEN activity, with BlogPostListFragment filling the content
 * area. The activity only sets the title and the up button and maps up to back.
 */
package com.gallavio.ui.blog.listpost;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.gallavio.android.activities.BaseScreenActivity;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

/**
 * The user's blog (BLOG_SCREEN): holds BlogPostListFragment.
 */
public class MainBlogActivity extends BaseScreenActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, MainBlogActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.share_entry_blog_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the restored list fragment is reused; adding another would duplicate
        // it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, BlogPostListFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Controller.ScreenID getScreenId() {
        // This id is the key that maps to this class in AndroidActivityClassProvider.
        return Controller.ScreenID.BLOG_SCREEN;
    }
}
