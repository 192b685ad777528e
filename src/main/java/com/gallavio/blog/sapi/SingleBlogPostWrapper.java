package com.gallavio.blog.sapi;

import com.gallavio.blog.model.BlogPost;
import com.google.gson.annotations.SerializedName;

/**
 * Convenience class used as wrapper for a blog post object (the response of the save request)
 */
public class SingleBlogPostWrapper {

    /**
     * The JSON key is the singular "blogpost", unlike the list wrappers.
     */
    @SerializedName("blogpost")
    private BlogPost blogpost;

    public BlogPost getBlogPost() {
        return blogpost;
    }

    public void setBlogPost(BlogPost blogPost) {
        this.blogpost = blogPost;
    }
}
