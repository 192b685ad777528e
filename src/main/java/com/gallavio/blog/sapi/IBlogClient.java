package com.gallavio.blog.sapi;

import com.gallavio.blog.model.Blog;
import com.gallavio.blog.model.BlogPost;
import com.gallavio.media.model.Item;
import com.gallavio.sapi.BaseApiWrapper;
import com.gallavio.sapi.SAPIException;

import java.io.IOException;
import java.util.List;

/**
 * Interface with the methods which allow communicating with the Blog SAPI.
 */
public interface IBlogClient {

    /**
     * Executes the call responsible for retrieving information about a certain blog. This method blocks
     * the calling thread until the server responds back. Since the request is synchronous,
     * the calling thread cannot modify this request.
     */
    BaseApiWrapper<BlogWrapper> getBlogInfo() throws IOException, SAPIException;

    /**
     * Executes the call responsible for retrieving the first blog posts of a certain user.
     * This method blocks the calling thread until the server responds back. Since the request
     * is synchronous, the calling thread cannot modify this request.
     */
    BaseApiWrapper<List<BlogPost>> getBlogPost() throws IOException, SAPIException;

    /**
     * Executes the call responsible for retrieving blog posts of a certain user
     * starting at cursor. This method blocks the calling thread until the server
     * responds back. Since the request is synchronous, the calling thread cannot
     * modify this request.
     */
    BaseApiWrapper<List<BlogPost>> getBlogPost(String cursor) throws IOException, SAPIException;

    /**
     * Executes the call responsible for retrieving post items (media either attached or embedded
     * to a post) of a certain blog. This method blocks the calling thread until the server responds
     * back. Since the request is synchronous, the calling thread cannot modify this request.
     *
     * @param blogPostId the id of the blog post
     * @return an api wrapper object containing the media items
     * @throws IOException
     * @throws SAPIException
     */
    BaseApiWrapper<List<Item>> getBlogPostItems(Long blogPostId) throws IOException, SAPIException;

    /**
     * Saves a Blog object for the current user. Will return the saved
     * blog object.
     */
    BaseApiWrapper<Blog> saveBlog(final Blog blog) throws IOException, SAPIException;

    /**
     * Saves a Blog post object for the current user. Will return the saved
     * blog post object.
     */
    BaseApiWrapper<BlogPost> saveBlogPost(final BlogPost blogPost) throws IOException, SAPIException;

    /**
     * Deletes a series of blog posts. Returns the ids of the post which were deleted via the data.
     *
     * @param blogPostIds a list of blog posts to delete
     * @return an API wrapper which success and error properties set.
     */
    BaseApiWrapper<List<Long>> deleteBlogPosts(final List<Long> blogPostIds) throws IOException, SAPIException;
}
