package com.gallavio.dal;

/**
 * What the app last learnt of the user's blog, shared by the screens that show a blog entry: whether
 * the blog exists (highlights hint) and whether the blog is available (share hub card).
 */
public class BlogAvailabilityRepository {

    private static final BlogAvailabilityRepository INSTANCE = new BlogAvailabilityRepository();

    private volatile boolean blogExists;
    private volatile boolean available;

    public static BlogAvailabilityRepository getInstance() {
        return INSTANCE;
    }

    private BlogAvailabilityRepository() {
    }

    public boolean isBlogExists() {
        return blogExists;
    }

    public void setBlogExists(boolean blogExists) {
        this.blogExists = blogExists;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
