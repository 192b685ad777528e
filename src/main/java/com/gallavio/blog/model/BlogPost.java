package com.gallavio.blog.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * A blog post: its description, creation date and the ids of its items. The server adds the media
 * types of the items ("picture", "video", ...). Serializable, as it travels in the post screen's
 * intent.
 */
public class BlogPost implements Serializable {

    @SerializedName("id")
    private Long id;

    @SerializedName("description")
    private String description;

    @SerializedName("creationdate")
    private long creationdate;

    @SerializedName("items")
    private Long[] items;

    @SerializedName("types")
    private List<String> types;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreationdate() {
        return creationdate;
    }

    public void setCreationdate(long creationdate) {
        this.creationdate = creationdate;
    }

    public Long[] getItems() {
        return items;
    }

    public void setItems(Long[] items) {
        this.items = items;
    }

    public List<String> getTypes() {
        return types;
    }

    @Override
    public String toString() {
        return "BlogPost{id=" + id + ", creationdate=" + creationdate + ", items=" + Arrays.toString(items)
                + ", types=" + types + "}";
    }
}
