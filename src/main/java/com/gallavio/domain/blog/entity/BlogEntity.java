/*
 * Holder tying a blog to its author profile and a page of its posts, built only through create;
 * any of the three parts may be null.
 */
package com.gallavio.domain.blog.entity;

import androidx.annotation.Nullable;

import com.gallavio.blog.model.Blog;
import com.gallavio.blog.model.BlogAuthorProfile;
import com.gallavio.blog.model.BlogPostCursorList;

public class BlogEntity {

	/**
	 * Shared instance whose three getters all return null, standing for no blog.
	 */
	public static BlogEntity blogNotPresent = BlogEntity.create(null, null, null);

    public static BlogEntity create(Blog blog, BlogAuthorProfile authorProfile, BlogPostCursorList blogPost) {
        return new BlogEntity(blog, authorProfile, blogPost);
    }
    
    
    @Nullable private BlogAuthorProfile authorProfile = null;
    @Nullable private BlogPostCursorList blogPost = null;
    
    @Nullable private Blog blog = null;

    
	private BlogEntity(@Nullable Blog blog, @Nullable BlogAuthorProfile authorProfile,
			@Nullable BlogPostCursorList blogPost) {
		super();
		this.blog = blog;
		this.authorProfile = authorProfile;
		this.blogPost = blogPost;
	}

	@Nullable
	public Blog getBlog() {
		return blog;
	}
	
	@Nullable
	public BlogAuthorProfile getAuthorProfile() {
		return authorProfile;
	}
	
	@Nullable
	public BlogPostCursorList getBlogPost() {
		return blogPost;
	}    
}
