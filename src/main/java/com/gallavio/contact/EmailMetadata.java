/*
 * Gson model of one email entry: type under "t", address under "v".
 */
package com.gallavio.contact;

import com.google.gson.annotations.SerializedName;

public class EmailMetadata {


    @SerializedName("t")
    public String type;

    @SerializedName("v")
    public String address;

}
