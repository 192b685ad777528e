package com.gallavio.captcha.model;

import com.google.gson.annotations.SerializedName;

/**
 * Where the sign-up captcha image is: its URL prefix and file name, and whether captcha is on.
 */
public class CaptchaInfo {

    @SerializedName("active")
    private boolean active;

    @SerializedName("url")
    private String url;

    @SerializedName("filename")
    private String fileName;

    public boolean isActive() {
        return active;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }
}
