package com.gallavio.blog.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's blog as SAPI sends it under "blog": its id, name, tagline, cover item, visibility and
 * public address. A field left null is not changed when the blog is saved.
 */
public class Blog {

    @SerializedName("blogId")
    private Long id;

    @SerializedName("blogName")
    private String name;

    @SerializedName("description")
    private String tagline;

    @SerializedName("coverid")
    private Long coverid;

    @SerializedName("public")
    private Boolean isPublic;

    @SerializedName("url")
    private String url;

    /**
     * A blog to create: private until the user shares it.
     */
    public static Blog createNewBlog() {
        Blog blog = new Blog();
        blog.setPublic(false);
        return blog;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagLine(String tagline) {
        this.tagline = tagline;
    }

    public Long getCoverid() {
        return coverid;
    }

    public void setCoverid(Long coverid) {
        this.coverid = coverid;
    }

    public Boolean isPublic() {
        return isPublic;
    }

    public void setPublic(Boolean isPublic) {
        this.isPublic = isPublic;
    }

    public String getUrl() {
        return url;
    }
}
