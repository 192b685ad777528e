/*
 * Adapts the blog client to RxJava. Each call wraps one client request in a lazy source that runs
 * on the io scheduler when subscribed, and again for each new subscription. dataOf turns an error
 * answer into a SAPIException, which reaches subscribers through onError. getBlogInfo instead maps
 * an error answer to null, which completes the Maybe with no value. Post lists carry the answer's
 * cursor so that a later getBlogPost(cursor) can fetch the next page.
 */
package com.gallavio.dal;

import com.gallavio.blog.model.Blog;
import com.gallavio.blog.model.BlogPost;
import com.gallavio.blog.model.BlogPostCursorList;
import com.gallavio.blog.sapi.BlogWrapper;
import com.gallavio.blog.sapi.IBlogClient;
import com.gallavio.media.model.Item;
import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.sapi.SAPIException;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The blog repository over the blog client. Each call runs on the io scheduler; an error answer
 * of the server becomes a SAPIException, except for the blog info, which is then empty.
 */
public class BlogRepository implements IBlogRepository {

    private final IBlogClient blogClient;

    public BlogRepository(IBlogClient blogClient) {
        this.blogClient = blogClient;
    }

    @Override
    public Maybe<BlogWrapper> getBlogInfo() {
        // Maybe.fromCallable completes empty when the callable returns null.
        return Maybe.fromCallable(() -> {
            BaseApiWrapper<BlogWrapper> answer = blogClient.getBlogInfo();
            // No blog yet, or the server could not give it: no value.
            return answer.isErrorResponse() ? null : answer.getData();
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Blog> saveBlog(Blog blog) {
        // An exception thrown by the callable, including the SAPIException from dataOf, is
        // delivered as onError.
        return Observable.fromCallable(() -> dataOf(blogClient.saveBlog(blog)))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<BlogPostCursorList> getBlogPost() {
        // Fetches the first page; the overload below passes the cursor of an earlier page.
        return Observable.fromCallable(() -> toCursorList(blogClient.getBlogPost()))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<BlogPostCursorList> getBlogPost(String cursor) {
        return Observable.fromCallable(() -> toCursorList(blogClient.getBlogPost(cursor)))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<BlogPost> saveBlogPost(BlogPost blogPost) {
        return Observable.fromCallable(() -> dataOf(blogClient.saveBlogPost(blogPost)))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<List<Long>> deleteBlogPosts(List<Long> blogPostIds) {
        return Observable.fromCallable(() -> dataOf(blogClient.deleteBlogPosts(blogPostIds)))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<List<Item>> getBlogPostItems(Long blogPostId) {
        return Observable.fromCallable(() -> dataOf(blogClient.getBlogPostItems(blogPostId)))
                .subscribeOn(Schedulers.io());
    }

    private static BlogPostCursorList toCursorList(BaseApiWrapper<List<BlogPost>> answer) throws SAPIException {
        // An error answer throws before its cursor is read.
        return new BlogPostCursorList(dataOf(answer), answer.getCursor());
    }

    /**
     * A successful answer with null data yields a null value, which Observable.fromCallable
     * signals as a NullPointerException error.
     */
    private static <T> T dataOf(BaseApiWrapper<T> answer) throws SAPIException {
        if (answer.isErrorResponse()) {
            throw new SAPIException(answer.getError());
        }
        return answer.getData();
    }
}
