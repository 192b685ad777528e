package com.gallavio.blog.sapi;

import com.gallavio.blog.model.Blog;
import com.gallavio.blog.model.BlogPost;
import com.gallavio.login.sapi.LoginSapi;
import com.gallavio.media.model.Item;
import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.sapi.ErrorWrapper;
import com.gallavio.sapi.SAPIException;
import com.gallavio.sapi.network.IAuthenticatedRestProvider;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * Implementation of the IBlogClient that takes the service which execute the
 * network requests.
 */
public class BlogClient implements IBlogClient {

    /**
     * Server error codes compared with ErrorWrapper.getCode(). Each one triggers a single login
     * and retry, but only in the method that checks for it.
     */
    private static final String BLOG_DOES_NOT_EXIST_API_ERROR = "BLG-1001";
    private static final String BLOG_NAME_MUSTBESPECIFIED_API_ERROR = "BLG-1004";
    private static final String TAG_LOG = "BlogClient";

    /**
     * Both services are created once by the same authenticated provider in the constructor and are
     * never replaced.
     */
    private final BlogSapi sapiService;
    private final LoginSapi sapiLoginService;

    public BlogClient(IAuthenticatedRestProvider sapiProvider) {
        sapiService = sapiProvider.createAuthenticatedRestService(BlogSapi.class);
        sapiLoginService = sapiProvider.createAuthenticatedRestService(LoginSapi.class);
    }

    /**
     * Tries to login the user before repeating the failed operation. It blocks the calling thread.
     */
    protected void attemptLogin() throws IOException {
        // The login response is not inspected. Whether login helped shows only in the repeated
        // request. An IOException from login propagates to the caller.
        sapiLoginService.login().execute();
    }

    /**
     * Executes the call responsible for retrieving information about a certain blog. This method blocks
     * the calling thread until the server responds back. Since the request is synchronous,
     * the calling thread cannot modify this request.
     */
    @Override
    public BaseApiWrapper<BlogWrapper> getBlogInfo() throws IOException, SAPIException {
        Response<BaseApiWrapper<BlogWrapper>> response = sapiService.getBlog().execute();

        // Attempt once more after login is done
        if (response != null && response.body() != null && response.body().getError() != null
                && BLOG_NAME_MUSTBESPECIFIED_API_ERROR.equals(response.body().getError().getCode())) {
            // Only one retry happens. The second response is used as it is, even if it carries the
            // same error code again.
            attemptLogin();
            response = sapiService.getBlog().execute();
        }

        // Branch order matters. A successful HTTP response with data wins. An HTTP failure then
        // maps the status line. A body-level error is passed through next. Any other response gets
        // a new error, so callers always receive either data or an error.
        if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
            return new BaseApiWrapper<>(response.body().getData(), null);
        } else if (!response.isSuccessful()) {
            ErrorWrapper error = getHttpError(response);
            return new BaseApiWrapper<>(null, error);
        } else if (response.body() != null && response.body().getError() != null) {
            ErrorWrapper error = response.body().getError();
            return new BaseApiWrapper<>(null, error);
        } else {
            // Reached only for a successful response whose body has neither data nor error. The
            // returned error object is never null on this path.
            ErrorWrapper error = new ErrorWrapper();
            error.setCode("");
            error.setMessage("");
            return new BaseApiWrapper<>(null, error);
        }
    }

    /**
     * Builds an error from the HTTP status line. For example, a 404 response gives code "404" and
     * the response's reason message as the message.
     */
    private ErrorWrapper getHttpError(Response response) {
        ErrorWrapper error = new ErrorWrapper();
        error.setCode(String.valueOf(response.code()));
        error.setMessage(response.message());
        return error;
    }

    /**
     * Executes the call responsible for retrieving the first blog posts of a certain user.
     * This method blocks the calling thread until the server responds back. Since the request
     * is synchronous, the calling thread cannot modify this request.
     */
    @Override
    public BaseApiWrapper<List<BlogPost>> getBlogPost() throws IOException, SAPIException {
        Response<BaseApiWrapper<BlogPostsWrapper>> response = sapiService.getBlogPost().execute();

        // Attempt once more after login is done
        if (response != null && response.body() != null && response.body().getError() != null
                && BLOG_DOES_NOT_EXIST_API_ERROR.equals(response.body().getError().getCode())) {
            // Retried only when the body error code equals BLOG_DOES_NOT_EXIST_API_ERROR. The
            // second response goes to handleBlogPostResponse whatever it contains.
            attemptLogin();
            response = sapiService.getBlogPost().execute();
        }
        return handleBlogPostResponse(response);
    }

    /**
     * Executes the call responsible for retrieving blog posts of a certain user
     * starting at cursor. This method blocks the calling thread until the server
     * responds back. Since the request is synchronous, the calling thread cannot
     * modify this request.
     */
    @Override
    public BaseApiWrapper<List<BlogPost>> getBlogPost(String cursor) throws IOException, SAPIException {
        // Unlike the first-page call, this variant never logs in and retries.
        Response<BaseApiWrapper<BlogPostsWrapper>> response = sapiService.getBlogPost(cursor).execute();

        return handleBlogPostResponse(response);
    }

    /**
     * Shared by both getBlogPost variants. On success the posts become the data, and the body's
     * cursor is copied onto the result so the caller can pass it to getBlogPost(cursor) for the
     * next page.
     */
    private BaseApiWrapper<List<BlogPost>> handleBlogPostResponse(Response<BaseApiWrapper<BlogPostsWrapper>> response) {
        if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
            BaseApiWrapper<List<BlogPost>> apiWrapper = new BaseApiWrapper<>(
                    response.body().getData().getBlogPosts(), null);
            apiWrapper.setCursor(response.body().getCursor());
            return apiWrapper;
        } else if (!response.isSuccessful()) {
            ErrorWrapper error = getHttpError(response);
            return new BaseApiWrapper<>(null, error);
        } else {
            ErrorWrapper error = response.body() != null ? response.body().getError() : getHttpError(response);
            return new BaseApiWrapper<>(null, error);
        }
    }

    /**
     * Executes the call responsible for retrieving post items (media either attached or embedded
     * to a post) of a certain blog. This method blocks the calling thread until the server responds
     * back. Since the request is synchronous, the calling thread cannot modify this request.
     *
     * @param blogPostId the post id
     * @return an api wrapper object containing the media items
     * @throws IOException
     * @throws SAPIException
     */
    @Override
    public BaseApiWrapper<List<Item>> getBlogPostItems(Long blogPostId) throws IOException, SAPIException {
        Response<BaseApiWrapper<BlogPostPostItemsWrapper>> response = sapiService.getBlogPostItems(blogPostId).execute();

        // Same three-way mapping as handleBlogPostResponse, without a cursor.
        if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
            return new BaseApiWrapper<>(
                    response.body().getData().getItems(), null);
        } else if (!response.isSuccessful()) {
            ErrorWrapper error = getHttpError(response);
            return new BaseApiWrapper<>(null, error);
        } else {
            ErrorWrapper error = response.body() != null ? response.body().getError() : getHttpError(response);
            return new BaseApiWrapper<>(null, error);
        }
    }

    /**
     * Saves a Blog object for the current user. Will return the saved
     * blog object.
     */
    @Override
    public BaseApiWrapper<Blog> saveBlog(final Blog blog) throws IOException, SAPIException {
        // The blog is sent under the "blog" key of a BlogWrapper with no profile set. That wrapper
        // is the data of a request envelope with no error.
        final BlogWrapper wrapper = new BlogWrapper();
        wrapper.setBlog(blog);
        final BaseApiWrapper<BlogWrapper> requestWrapper = new BaseApiWrapper<>(wrapper, null);

        final Response<BaseApiWrapper<BlogWrapper>> response = sapiService.saveBlog(requestWrapper).execute();

        if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
            // Only the blog part of the returned wrapper is kept. Any profile in the response is
            // dropped.
            return new BaseApiWrapper<>(response.body().getData().getBlog(), null);
        } else if (!response.isSuccessful()) {
            final ErrorWrapper error = getHttpError(response);
            return new BaseApiWrapper<>(null, error);
        } else {
            final ErrorWrapper error = response.body() != null ? response.body().getError() : getHttpError(response);
            return new BaseApiWrapper<>(null, error);
        }
    }

    /**
     * Saves a Blog post object for the current user. Will return the saved
     * blog post object.
     */
    @Override
    public BaseApiWrapper<BlogPost> saveBlogPost(final BlogPost blogPost) throws IOException, SAPIException {
        // The post is sent under the "blogpost" key, and the response is read back through the
        // same wrapper type.
        final SingleBlogPostWrapper wrapper = new SingleBlogPostWrapper();
        wrapper.setBlogPost(blogPost);
        final BaseApiWrapper<SingleBlogPostWrapper> requestWrapper = new BaseApiWrapper<>(wrapper, null);

        final Response<BaseApiWrapper<SingleBlogPostWrapper>> response = sapiService.saveBlogPost(requestWrapper).execute();

        if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
            return new BaseApiWrapper<>(response.body().getData().getBlogPost(), null);
        } else if (!response.isSuccessful()) {
            final ErrorWrapper error = getHttpError(response);
            return new BaseApiWrapper<>(null, error);
        } else {
            final ErrorWrapper error = response.body() != null ? response.body().getError() : getHttpError(response);
            return new BaseApiWrapper<>(null, error);
        }
    }

    /**
     * Deletes a series of blog posts
     *
     * @param blogPostIds a list of blog posts to delete
     * @return an API wrapper which success and error properties set.
     */
    @Override
    public BaseApiWrapper<List<Long>> deleteBlogPosts(final List<Long> blogPostIds) throws IOException, SAPIException {
        // The ids are sent under the "blogposts" key.
        final BlogPostIDsWrapper wrapper = new BlogPostIDsWrapper();
        wrapper.setBlogposts(blogPostIds);
        final BaseApiWrapper<BlogPostIDsWrapper> requestWrapper = new BaseApiWrapper<>(wrapper, null);

        final Response<BaseApiWrapper<String>> response = sapiService.deleteBlogPost(requestWrapper).execute();
        // Success is judged by the body's success field rather than data, and the caller's own id
        // list is returned as the data.
        if (response.isSuccessful() && response.body() != null && response.body().getSuccess() != null) {
            // We do not receive any blog post in the response. Setting the data to be returned like this:
            return new BaseApiWrapper<>(blogPostIds, null);
        } else if (!response.isSuccessful()) {
            final ErrorWrapper error = getHttpError(response);
            return new BaseApiWrapper<>(null, error);
        } else {
            final ErrorWrapper error = response.body() != null ? response.body().getError() : getHttpError(response);
            return new BaseApiWrapper<>(null, error);
        }
    }
}
