/*
 * Tests blog paging and blog-name validation for an account signed in through TestAccount. The
 * first test saves posts through the BlogDomain from CompositionRoot with shuffled creation dates,
 * then walks the pages by cursor. The second drives EditBlogNameActivity through child positions
 * in its layout and asks the server whether a blog exists.
 */
package com.gallavio.ui.blog.listpost;

import static testsupport.TestAccount.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gallavio.blog.model.BlogPost;
import com.gallavio.blog.model.BlogPostCursorList;
import com.gallavio.domain.blog.BlogDomain;
import com.gallavio.ui.CompositionRoot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sapiserver.SapiServer;
import testsupport.TestAccount;

/** The rules the blog list and the blog's name rest on: posts newest first, a page at a time by cursor; no empty name. */
@RunWith(RobolectricTestRunner.class)
public class BlogRulesTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** 22 posts saved in mixed date order come back newest first: 20 on the first page with a cursor, the rest on the next. */
    @Test
    public void postsArePagedByCursorNewestFirst() throws Exception {
        server = TestAccount.signIn();
        long item = server.addItem("demo", "beach.jpg", "picture");
        BlogDomain blog = CompositionRoot.getBlogDomain();
        // A fixed base in milliseconds; each post's date is the base plus whole seconds, so the
        // expected order can be computed exactly.
        long base = 1_700_000_000_000L;
        for (int i = 0; i < 22; i++) {
            BlogPost post = new BlogPost();
            post.setDescription("post " + i);
            // (i * 7) % 22 reaches every value from 0 to 21 exactly once because 7 and 22 share no
            // factor, so all dates are distinct and saved out of order. For example, i = 0, 1, 2,
            // 3 give offsets of 0, 7, 14 and 21 seconds.
            post.setCreationdate(base + ((i * 7) % 22) * 1000L);
            post.setItems(new Long[] {item});
            // blockingFirst waits for each save to finish, so all 22 posts exist before the list
            // is read.
            blog.saveBlogPost(post).blockingFirst();
        }

        BlogPostCursorList first = blog.getBlogPost().blockingFirst();
        assertEquals(20, first.getBlogPosts().size());
        assertNotNull(first.getCursor());
        // The cursor from the first page fetches the continuation, and a null cursor on the second
        // page marks the end.
        BlogPostCursorList next = blog.getBlogPost(first.getCursor()).blockingFirst();
        assertEquals(2, next.getBlogPosts().size());
        assertNull(next.getCursor());

        List<BlogPost> all = new ArrayList<>(first.getBlogPosts());
        all.addAll(next.getBlogPosts());
        for (int i = 0; i < all.size(); i++) {
            // Newest first means position i holds an offset of 21 - i seconds: index 0 is base +
            // 21000 and index 21 is base.
            assertEquals(base + (21 - i) * 1000L, all.get(i).getCreationdate());
        }
    }

    /** A blank name is refused on the name screen with its error; nothing is sent and the screen stays. */
    @Test
    public void anEmptyBlogNameIsRefused() throws Exception {
        server = TestAccount.signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditBlogNameActivity.class)
                .putExtra("CURRENT_NAME", "demo");
        EditBlogNameActivity screen = Robolectric.buildActivity(EditBlogNameActivity.class, open).setup().get();
        // The form is reached by position: it is the first child of the content view, its child 0
        // is the name field and its child 2 is the submit control. Reordering the layout breaks
        // these casts or clicks.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        EditText name = (EditText) form.getChildAt(0);
        // The name is whitespace only, so the check has to reject blank text, not just an empty
        // string.
        name.setText("   ");
        form.getChildAt(2).performClick();
        waitFor(() -> name.getError() != null);
        assertFalse(screen.isFinishing());
        // isBlogPublic is null while no blog exists, so null here shows that nothing was created.
        assertNull("a blog was made", server.isBlogPublic("demo"));

        name.setText("Holidays");
        form.getChildAt(2).performClick();
        waitFor(screen::isFinishing);
        assertTrue(server.isBlogPublic("demo") != null);
    }
}
