/*
 * Holds the list of blog post ids that Gson writes under the "blogposts" key of a request body.
 */
package com.gallavio.blog.sapi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BlogPostIDsWrapper {

    @SerializedName("blogposts")
    private List<Long> blogposts;

    public List<Long> getBlogPosts() {
        return blogposts;
    }

    public void setBlogposts(List<Long> blogposts) {
        this.blogposts = blogposts;
    }
}
