/*
 * Gson model of one photo entry: type under "t", number under "v".
 */
package com.gallavio.contact;

import com.google.gson.annotations.SerializedName;

public class PhotoMetadata {

    @SerializedName("t")
    public String type;

    @SerializedName("v")
    public String number;
}
