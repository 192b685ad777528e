/*
 * Wraps IBlogRepository with blog rules: making the blog public when its URL is requested,
 * creating a blog before the first post is saved, merging partial edits into the stored blog, and
 * joining blog info with its first page of posts. Most methods block on repository streams inside
 * fromCallable bodies, so the work runs only when subscribed and on the subscriber's thread;
 * getBlog sets the io scheduler itself.
 */
package com.gallavio.domain.blog;

import com.gallavio.blog.model.Blog;
import com.gallavio.blog.model.BlogPost;
import com.gallavio.blog.model.BlogPostCursorList;
import com.gallavio.blog.sapi.BlogWrapper;
import com.gallavio.dal.IBlogRepository;
import com.gallavio.domain.blog.entity.BlogEntity;
import com.gallavio.media.model.Item;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlogDomain {
	
	private IBlogRepository blogRepository;
	    
    public BlogDomain(IBlogRepository blogRepository) {
		super();
		this.blogRepository = blogRepository;
	}
    
    public Observable<String> getBlogUrl() {
		// An empty blog info Maybe becomes an error on the Observable; otherwise blog info is
		// fetched a second time to read the Blog.
		return Observable.fromCallable(() -> {
			Maybe<BlogWrapper> blogWrapper = blogRepository.getBlogInfo();
			if(blogWrapper.isEmpty().blockingGet()) {
				throw new Exception("Cannot get blog url because Blog does not exist");				
			} else {	
				Blog blog = blogRepository.getBlogInfo().blockingGet().getBlog();
				if(blog.isPublic()) { //visibility already public
					return blog.getUrl();
				}
				else { //visibility private: make it public
					blog.setPublic(true);
					return blogRepository.saveBlog(blog).blockingSingle().getUrl();
				}
			}
		});
	}
	
    public Observable<List<BlogPost>> deleteBlogPosts(List<BlogPost> blogPosts) {
		return Observable.fromCallable(() -> {
			ArrayList<Long> blogToDelete = new ArrayList<Long>();
			for (BlogPost blogPost : blogPosts) {
		    	blogToDelete.add(blogPost.getId());
		    }		    
		    // All ids go in one request; a null reply yields an empty result rather than an
		    // exception.
		    List<Long> deletedBlogPosts = blogRepository.deleteBlogPosts(blogToDelete).blockingSingle();
		    // Return only those blogposts for which we get OK response
		    List<BlogPost> result = new ArrayList<BlogPost>();
		    // Keeps input order: posts with ids 1, 2, 3 and a reply of [3, 1] give posts 1 and 3.
		    for (BlogPost blogPost : blogPosts) {
		    	if (deletedBlogPosts != null && deletedBlogPosts.contains(blogPost.getId())) {
		    		result.add(blogPost);
		    	}
		    }
			return result;
		});		
	}
    
    public Observable<BlogPostCursorList> getBlogPost() {    	
		return blogRepository.getBlogPost();
	}
    
    public Observable<BlogPostCursorList> getBlogPost(String blogs_cursor) {    	
		return blogRepository.getBlogPost(blogs_cursor);
	}
    
    public Observable<BlogPost> saveBlogPost(BlogPost blogPost) {
    	Observable<BlogPost> result;
    	Maybe<BlogWrapper> blogWrapper = blogRepository.getBlogInfo();
    	// With no blog yet, a new one is created and saved synchronously before the post is saved.
    	if(blogWrapper.isEmpty().blockingGet()) {
    		saveBlog(Blog.createNewBlog()).blockingSingle();
    	}
        result = blogRepository.saveBlogPost(blogPost);
		return result;
	}
        
    public Maybe<BlogEntity> getBlog() {
    	BlogPostCursorList defaultBlogPost = new BlogPostCursorList(Collections.emptyList(), null);
    	
    	// A failing post request is caught and replaced by an empty list with a null cursor, so
    	// the blog can still be returned without posts.
    	Maybe<BlogPostCursorList> blogPostCursorList = Maybe.fromCallable(() -> {
    		BlogPostCursorList blogPost = defaultBlogPost;
            try {
            	blogPost = blogRepository.getBlogPost().blockingSingle();                	
            } catch(Exception e) {
            	//Ignore;
            }
            return blogPost;
        });
    	
    	// zip needs both sources to emit, so when blog info is empty the result completes empty
    	// instead of yielding an entity.
    	return Maybe.zip(blogRepository.getBlogInfo(),blogPostCursorList,
    			(BlogWrapper blogWrapper, BlogPostCursorList blogPost) ->
		                    BlogEntity.create(blogWrapper.getBlog(), blogWrapper.getAuthorProfile(), blogPost)
    	)
		.subscribeOn(Schedulers.io());
    }
    
    
    public Maybe<Boolean> getBlogVisibility(){
    	Maybe<BlogWrapper> blog = blogRepository.getBlogInfo();
    	// Emits the blog's public flag whenever blog info exists, and completes
    	// empty otherwise.
    	return blog.flatMap(b->b!=null?Maybe.just(Boolean.TRUE.equals(b.getBlog().isPublic())):Maybe.empty());
    }
    public Observable<List<Item>> getBlogPostItems(Long blogPostId) {
		return blogRepository.getBlogPostItems(blogPostId);
	}
    
    public Observable<Blog> saveBlog(Blog blogToSave) {
	    return Observable.fromCallable(() -> {
    	Blog result;
    	Maybe<BlogWrapper> blog1 = blogRepository.getBlogInfo();
    	if(blog1.isEmpty().blockingGet()) { //unable to get blog OR blog does not exist
    		result =  blogRepository.saveBlog(blogToSave).blockingSingle();
    	} 
    	else {
    		Blog existingBlog = ((BlogWrapper)(blog1.blockingGet())).getBlog();
    		// Only non-null fields overwrite the stored blog: a blogToSave with just a name set
    		// changes the name and keeps tagline, cover and visibility.
    		if(blogToSave.getName() != null) {
    			//name
    			existingBlog.setName(blogToSave.getName());
    		}
    		if(blogToSave.getTagline() != null) {
    			//tagLine
    			existingBlog.setTagLine(blogToSave.getTagline());
    		}
    		if(blogToSave.getCoverid() != null) {
    			//coverid
    			existingBlog.setCoverid(blogToSave.getCoverid());
    		}
    		if(blogToSave.isPublic() != null) {
    			//visibility
    			existingBlog.setPublic(blogToSave.isPublic());
    		}
    		
    		result = blogRepository.saveBlog(existingBlog).blockingSingle();
    	}
    	return result;
	});
	}
    
}
