/*
 * Response holder with a public success string and error wrapper.
 */
package com.gallavio.contact.response;

import com.gallavio.sapi.ErrorWrapper;

public class AddOrUpdateContactPhotoResponse {
    public String success;
    public ErrorWrapper error;
}
