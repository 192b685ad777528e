/*
 * Gson fills the author's first name, last name and picture address from the server's keys; with
 * only getters, these values come only from deserialization and stay null when absent.
 */
package com.gallavio.blog.model;

import com.google.gson.annotations.SerializedName;

/**
 * The blog author as SAPI sends it under "profile".
 */
public class BlogAuthorProfile {

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("profileImage")
    private String pictureUrl;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
