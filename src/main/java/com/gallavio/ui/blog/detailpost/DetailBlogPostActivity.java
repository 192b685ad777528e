/*
 * Opens one blog post screen whose content comes entirely from DetailBlogPostFragment. The caller
 * builds a Config, either a guid for a new post or a BlogPost to open, and newIntent stores it in
 * the intent under REQUEST_CONFIG. The activity itself only sets the title and the up button, adds
 * the fragment once and maps up to back.
 */
package com.gallavio.ui.blog.detailpost;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.gallavio.android.activities.BaseScreenActivity;
import com.gallavio.androidsync.R;
import com.gallavio.blog.model.BlogPost;
import com.gallavio.client.controller.Controller;

import java.io.Serializable;

/**
 * Holds DetailBlogPostFragment: a new post of one item, or a post of the blog opened to read, edit
 * or delete. The fragment reads its {@link Config} from this activity's intent.
 */
public class DetailBlogPostActivity extends BaseScreenActivity {

    /**
     * The extra key under which newIntent stores the Config.
     */
    public static final String REQUEST_CONFIG = "REQUEST_CONFIG";

    /**
     * Serializable lets the whole Config travel as one intent extra. Java serialization also needs
     * every non-null field, including the BlogPost, to be serializable.
     */
    public static class Config implements Serializable {

        public enum Mode {
            NEW_BLOG_POST,
            OPEN_BLOG_POST,
            EDIT_BLOG_POST
        }

        private final Mode mode;
        private final String itemGuidToAdd;
        private final BlogPost blogPosToOpen;
        private final int blogpostclientdescriptionlimit;

        /**
         * A new post of the item with this guid.
         */
        public Config(String itemGuidToAdd, int blogpostclientdescriptionlimit) {
            // A new-post Config carries a guid and no post, so readers should branch on getMode
            // before using either getter.
            this.mode = Mode.NEW_BLOG_POST;
            this.itemGuidToAdd = itemGuidToAdd;
            this.blogPosToOpen = null;
            this.blogpostclientdescriptionlimit = blogpostclientdescriptionlimit;
        }

        /**
         * The post of the blog to open.
         */
        public Config(BlogPost blogPosToOpen, int blogpostclientdescriptionlimit) {
            // An open-post Config carries the post and a null guid.
            this.mode = Mode.OPEN_BLOG_POST;
            this.itemGuidToAdd = null;
            this.blogPosToOpen = blogPosToOpen;
            this.blogpostclientdescriptionlimit = blogpostclientdescriptionlimit;
        }

        public Mode getMode() {
            return mode;
        }

        public String getItemGuidToAdd() {
            return itemGuidToAdd;
        }

        public BlogPost getBlogPosToOpen() {
            return blogPosToOpen;
        }

        public int getBlogpostclientdescriptionlimit() {
            return blogpostclientdescriptionlimit;
        }
    }

    public static Intent newIntent(Context context, Config config) {
        Intent intent = new Intent(context, DetailBlogPostActivity.class);
        intent.putExtra(REQUEST_CONFIG, config);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.create_blog_post_selection_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the existing fragment, so adding a new one
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, DetailBlogPostFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Controller.ScreenID getScreenId() {
        // UNDEFINED means the screen-id map in AndroidActivityClassProvider has no entry for this
        // activity.
        return Controller.ScreenID.UNDEFINED_SCREEN_ID;
    }
}
