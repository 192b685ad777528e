package com.gallavio.blog.sapi;

import com.gallavio.sapi.BaseApiWrapper;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * SAPI blog calls: the blog with its author, its posts page by page, the media of a post, and
 * saving the blog, saving and deleting posts.
 */
public interface BlogSapi {

    @GET("sapi/blog?action=get")
    Call<BaseApiWrapper<BlogWrapper>> getBlog();

    @GET("sapi/blog/post?action=get")
    Call<BaseApiWrapper<BlogPostsWrapper>> getBlogPost();

    @GET("sapi/blog/post?action=get")
    Call<BaseApiWrapper<BlogPostsWrapper>> getBlogPost(@Query("cursor") String cursor);

    @GET("sapi/blog/post/media?action=get")
    Call<BaseApiWrapper<BlogPostPostItemsWrapper>> getBlogPostItems(@Query("id") Long blogPostId);

    @POST("sapi/blog?action=save")
    Call<BaseApiWrapper<BlogWrapper>> saveBlog(@Body BaseApiWrapper<BlogWrapper> blog);

    @POST("sapi/blog/post?action=save")
    Call<BaseApiWrapper<SingleBlogPostWrapper>> saveBlogPost(@Body BaseApiWrapper<SingleBlogPostWrapper> blogPost);

    @POST("sapi/blog/post?action=delete")
    Call<BaseApiWrapper<String>> deleteBlogPost(@Body BaseApiWrapper<BlogPostIDsWrapper> blogPostIds);
}
