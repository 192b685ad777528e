/*
 * Walks blog set-up and the first post from end to end. The display manager opens
 * MainBlogActivity, the set-up button starts the introduction screen, a result is fed back to the
 * list fragment by hand, the tagline dialog is declined, and the server is polled until the blog
 * exists. A DetailBlogPostActivity then publishes a post of a server item, its result is again
 * handed to the fragment, and the RecyclerView is polled until it shows one post with the entered
 * text. Under Robolectric, started activities are only recorded, so the test performs each
 * hand-off between screens explicitly.
 */
package com.gallavio.ui.blog.listpost;

import static testsupport.TestAccount.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.activities.IntroduceYourselfEditProfileActivity;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.ui.blog.detailpost.DetailBlogPostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class MainBlogActivityTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The blog screen, opened as the blog hint opens it, offers to set up a blog; the set-up (the
     * introduction, then skipping the tagline) creates a private blog on the server; a post of an
     * item published from the post screen is then listed with its text.
     */
    @Test
    public void aBlogIsSetUpAndListsAPublishedPost() throws Exception {
        server = TestAccount.signIn();
        long item = server.addItem("demo", "beach.jpg", "picture");

        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.BLOG_SCREEN);
        // showScreen only records a started intent, so the test reads that intent back and builds
        // the activity itself.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainBlogActivity.class.getName(), open.getComponent().getClassName());
        MainBlogActivity screen = Robolectric.buildActivity(MainBlogActivity.class, open).setup().get();
        View setup = screen.findViewById(R.id.setup_blog_button);
        waitFor(() -> setup.isShown());
        // The first fragment is captured once because the results below are delivered to it
        // directly, not through the activity.
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(0);

        setup.performClick();
        Intent introduce = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(IntroduceYourselfEditProfileActivity.class.getName(), introduce.getComponent().getClassName());
        // The introduction screen is never run; sending RESULT_OK with the fragment's own request
        // code takes the place of finishing it.
        fragment.onActivityResult(BlogPostListFragment.REQUEST_CODE_INTRODUCE_YOURSELF, Activity.RESULT_OK, new Intent());
        // Idling the main looper lets the fragment handle the result and show the tagline dialog
        // before the test looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog tagline = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the set-up asked no tagline", tagline);
        tagline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits for both the blog on the server and the empty-post view, so the list has finished
        // loading before anything is posted.
        waitFor(() -> server.isBlogPublic("demo") != null && screen.findViewById(R.id.no_post_view).isShown());
        // isBlogPublic returns a Boolean: non-null means the blog exists, and false means it was
        // created private after the tagline was skipped.
        assertFalse(server.isBlogPublic("demo"));

        // The post screen is built directly with the server item's id as a string, so no picker is
        // involved.
        DetailBlogPostActivity post = Robolectric.buildActivity(DetailBlogPostActivity.class,
                DetailBlogPostActivity.newIntent(screen, new DetailBlogPostActivity.Config(String.valueOf(item), 2000)))
                .setup().get();
        ((EditText) post.findViewById(R.id.new_blog_post_description)).setText("At the beach");
        assertTrue(shadowOf(post).clickMenuItem(R.id.menuid_publish_new_blog_post));
        waitFor(post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

        // The publish result is handed to the fragment by hand with request code 901, in the same
        // way the set-up result was delivered above.
        fragment.onActivityResult(901, Activity.RESULT_OK, new Intent());
        RecyclerView posts = screen.findViewById(R.id.rv_blog_posts);
        // Both the adapter count and the child count must be 1, because the adapter can hold the
        // post before the RecyclerView has laid out a row that can be read.
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 1 && posts.getChildCount() == 1);
        TextView description = posts.getChildAt(0).findViewById(R.id.blog_post_description);
        assertEquals("At the beach", description.getText().toString());
    }
}
