/*
 * Holds the blog posts that Gson reads from the "blogposts" key of a listing response.
 */
package com.gallavio.blog.sapi;

import com.gallavio.blog.model.BlogPost;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BlogPostsWrapper {

    /**
     * This key must match the server's field name, or the list stays null.
     */
    @SerializedName("blogposts")
    private List<BlogPost> blogposts;

    public List<BlogPost> getBlogPosts() {
        return blogposts;
    }

    public void setBlogposts(List<BlogPost> blogposts) {
        this.blogposts = blogposts;
    }
}
