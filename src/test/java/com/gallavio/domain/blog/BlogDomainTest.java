/*
 * Tests BlogDomain through a real BlogRepository and BlogClient that call a SapiServer over an
 * authenticated REST session. setUp starts the server, adds one account, logs in once and wires
 * the domain, and tearDown stops the server. Each test sets up posts or a blog through the domain,
 * then checks a rule by reading back through the domain or by asking the server directly.
 */
package com.gallavio.domain.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallavio.blog.model.Blog;
import com.gallavio.blog.model.BlogPost;
import com.gallavio.blog.sapi.BlogClient;
import com.gallavio.dal.BlogRepository;
import com.gallavio.domain.blog.entity.BlogEntity;
import com.gallavio.login.sapi.LoginSapi;
import com.gallavio.sapi.SAPIException;
import com.gallavio.sapi.network.IAuthenticatedRestProvider;
import com.gallavio.sapi.network.SapiAuthenticationTest;
import com.gallavio.ui.blog.detailpost.DetailBlogPostViewModel;

import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sapiserver.SapiServer;

/**
 * The blog against the stand-in server: posts made from the post screen's view model, and
 * the rules of BlogDomain over the blog repository.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogDomainTest {

    private SapiServer server;
    private BlogDomain blogDomain;

    @Before
    public void setUp() throws Exception {
        server = SapiServer.start();
        server.addAccount("anna", "secret");
        // The session's REST provider carries the account's login, and the login call runs before
        // the domain is built so the later blog calls are made as that account.
        IAuthenticatedRestProvider rest = new SapiAuthenticationTest.Session().restProvider(server, "anna", "secret");
        rest.createAuthenticatedRestService(LoginSapi.class).login().execute();
        blogDomain = new BlogDomain(new BlogRepository(new BlogClient(rest)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static BlogPost post(String description, long item) {
        BlogPost post = new BlogPost();
        // The creation date is the current time, and the items array holds the single item id that
        // the post refers to.
        post.setCreationdate(System.currentTimeMillis());
        post.setDescription(description);
        post.setItems(new Long[]{item});
        return post;
    }

    @Test
    public void aPostPublishedFromThePostScreenIsListedOnTheBlogWithItsItem() {
        long item = server.addItem("anna", "beach.mp4", "video");
        DetailBlogPostViewModel viewModel = new DetailBlogPostViewModel(blogDomain);
        PublishSubject<DetailBlogPostViewModel.Intent> intents = PublishSubject.create();
        // A PublishSubject does not replay, so processIntents subscribes before the Save intent is
        // pushed, which means it is not lost.
        viewModel.processIntents(intents, null);

        intents.onNext(new DetailBlogPostViewModel.Intent.Save(post("At the beach", item)));
        // Waits up to 10 seconds for the first view state that holds a post, which is the saved
        // one carrying its server id.
        BlogPost saved = viewModel.getViewStates().filter(state -> state.getCurrentBlogPost() != null)
                .timeout(10, TimeUnit.SECONDS).blockingFirst().getCurrentBlogPost();

        // The first post made the blog, private until shared.
        BlogEntity blog = blogDomain.getBlog().blockingGet();
        assertFalse(blog.getBlog().isPublic());
        // The saved post is the first one listed, with the same id and description and the type of
        // its video item.
        BlogPost listed = blog.getBlogPost().getBlogPosts().get(0);
        assertEquals(saved.getId(), listed.getId());
        assertEquals("At the beach", listed.getDescription());
        assertEquals(Collections.singletonList("video"), listed.getTypes());
        // getBlogPostItems turns the post's item ids into media items, here the uploaded file.
        assertEquals("beach.mp4", blogDomain.getBlogPostItems(listed.getId()).blockingSingle().get(0).getName());
    }

    @Test
    public void askingTheUrlOfAPrivateBlogMakesItPublic() {
        // A new blog saved directly starts private on the server.
        blogDomain.saveBlog(Blog.createNewBlog()).blockingSingle();
        assertFalse(server.isBlogPublic("anna"));

        // Asking for the URL makes the blog public as a side effect; the URL is the server base,
        // then /blog/, then the account name.
        String url = blogDomain.getBlogUrl().blockingSingle();

        assertEquals(server.getBaseUrl() + "/blog/anna", url);
        assertTrue(server.isBlogPublic("anna"));
    }

    @Test
    public void withoutABlogThereIsNoBlogAndNoUrl() {
        // With no blog, getBlog completes empty, so blockingGet returns null, and
        // getBlogVisibility emits nothing.
        assertNull(blogDomain.getBlog().blockingGet());
        assertTrue(blogDomain.getBlogVisibility().isEmpty().blockingGet());
        try {
            // The call must throw; the null from isBlogPublic then shows the server still holds no
            // blog for the account afterwards.
            blogDomain.getBlogUrl().blockingSingle();
            fail();
        } catch (RuntimeException e) {
            assertNull(server.isBlogPublic("anna"));
        }
    }

    @Test
    public void savingABlogChangesOnlyTheFieldsGiven() {
        Blog first = Blog.createNewBlog();
        first.setTagLine("Holidays");
        blogDomain.saveBlog(first).blockingSingle();
        // This blog sets only a cover id, so the tagline and privacy from the first save have to
        // survive the second.
        Blog cover = new Blog();
        cover.setCoverid(7L);

        // The returned blog is the merged one: the tagline is kept, the cover id is 7, and it is
        // still private.
        Blog saved = blogDomain.saveBlog(cover).blockingSingle();

        assertEquals("Holidays", saved.getTagline());
        assertEquals(Long.valueOf(7), saved.getCoverid());
        assertFalse(saved.isPublic());
    }

    @Test
    public void aDeletedPostLeavesTheList() {
        // Posts are saved without a blog being saved first; the item ids 1 and 2 are never added
        // to the server.
        BlogPost kept = blogDomain.saveBlogPost(post("kept", 1)).blockingSingle();
        BlogPost gone = blogDomain.saveBlogPost(post("gone", 2)).blockingSingle();

        // Only the post in the list given is deleted.
        blogDomain.deleteBlogPosts(Collections.singletonList(gone)).blockingSingle();

        List<BlogPost> left = blogDomain.getBlogPost().blockingSingle().getBlogPosts();
        assertEquals(1, left.size());
        assertEquals(kept.getId(), left.get(0).getId());
    }

    @Test
    public void theItemsOfAPostThatIsNoMoreAreAnError() {
        blogDomain.saveBlog(Blog.createNewBlog()).blockingSingle();
        try {
            // 99 is no post of this blog, so the call fails, and its cause is the SAPIException
            // whose code is checked.
            blogDomain.getBlogPostItems(99L).blockingSingle();
            fail();
        } catch (RuntimeException e) {
            assertEquals("BLG-1003", ((SAPIException) e.getCause()).getCode());
        }
    }
}
