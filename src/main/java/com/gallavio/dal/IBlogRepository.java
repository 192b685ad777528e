package com.gallavio.dal;

import com.gallavio.blog.model.Blog;
import com.gallavio.blog.model.BlogPost;
import com.gallavio.blog.model.BlogPostCursorList;
import com.gallavio.blog.sapi.BlogWrapper;
import com.gallavio.media.model.Item;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.List;

/**
 * The user's blog and its posts, as the server keeps them.
 */
public interface IBlogRepository {

    /**
     * The blog and its author; empty when the user has no blog or it cannot be read.
     */
    Maybe<BlogWrapper> getBlogInfo();

    Observable<Blog> saveBlog(Blog blog);

    /**
     * The first page of posts.
     */
    Observable<BlogPostCursorList> getBlogPost();

    /**
     * The page of posts that starts at cursor.
     */
    Observable<BlogPostCursorList> getBlogPost(String cursor);

    Observable<BlogPost> saveBlogPost(BlogPost blogPost);

    /**
     * Emits the ids asked for once the server deleted them.
     */
    Observable<List<Long>> deleteBlogPosts(List<Long> blogPostIds);

    Observable<List<Item>> getBlogPostItems(Long blogPostId);
}
