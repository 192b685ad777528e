/*
 * Gson model of one contact: name parts and ids as plain fields, plus lists of phones, emails, web
 * pages, addresses and photos mapped to singular keys such as "phone".
 */
package com.gallavio.contact;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactMetadata {

    public String firstname;
    public String middlename;
    public String lastname;
    public String id;
    public String rawContactId;

    @SerializedName("phone")
    public List<PhoneMetadata> phones;

    @SerializedName("email")
    public List<EmailMetadata> emails;

    @SerializedName("webpage")
    public List<WebPageMetadata> webPageMetadata;

    @SerializedName("address")
    public List<AddressMetadata> addressMetadata;

    @SerializedName("photo")
    public List<PhotoMetadata> photoMetadata;
}
