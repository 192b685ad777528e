package com.gallavio.blog.sapi;

import com.gallavio.blog.model.Blog;
import com.gallavio.blog.model.BlogAuthorProfile;
import com.google.gson.annotations.SerializedName;

/**
 * Convenience class used as wrapper for a blog object send over the network. The data will have the following
 * format:
 *{
 * "blog": {
 *     "blogId": "...",
 *     "blogName": "...",
 *     "description": "...",
 *     "locale": "..."
 *  },
 *  "profile" {
 *     "fullName": "...",
 *     "profileName": "...",
 *     "profileImage": "..."
 *  }
 *}
 *
 */
public class BlogWrapper {

    @SerializedName("profile")
    private BlogAuthorProfile authorProfile;

    @SerializedName("blog")
    private Blog blog;

    /**
     * Sets both parts at once. saveBlog uses setBlog only, so its request carries no profile.
     */
    public static BlogWrapper create(final Blog blog, final BlogAuthorProfile authorProfile) {
        final BlogWrapper wrapper = new BlogWrapper();
        wrapper.blog = blog;
        wrapper.authorProfile = authorProfile;
        return wrapper;
    }

    public Blog getBlog() {
        return blog;
    }

    public void setBlog(final Blog blog) {
        this.blog = blog;
    }

    public BlogAuthorProfile getAuthorProfile() {
        return authorProfile;
    }
}
