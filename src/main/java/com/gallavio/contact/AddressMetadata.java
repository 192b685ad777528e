/*
 * Gson model of a postal address; only type is renamed, to key "t", and the other fields keep
 * their own names.
 */
package com.gallavio.contact;

import com.google.gson.annotations.SerializedName;

public class AddressMetadata {


    @SerializedName("t")
    public String type;
    public String po_box;
    public String extended_address;
    public String street_address;
    public String city;
    public String region;
    public String zip;
    public String country;
}
