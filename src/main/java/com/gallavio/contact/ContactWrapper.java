/*
 * Gson envelope holding contacts under key "contacts", plus an error that the constructor leaves
 * null.
 */
package com.gallavio.contact;

import com.gallavio.sapi.ErrorWrapper;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactWrapper {

    @SerializedName("contacts")
    public List<ContactMetadata> contactMetadataList;
    public ErrorWrapper error;

    public ContactWrapper(List<ContactMetadata> contactMetadataList) {
        this.contactMetadataList = contactMetadataList;
    }
}
