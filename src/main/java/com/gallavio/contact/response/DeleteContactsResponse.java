/*
 * Result of deleting contacts: a success string and an error wrapper.
 */
package com.gallavio.contact.response;

import com.gallavio.sapi.ErrorWrapper;

public class DeleteContactsResponse {
    public String success;
    public ErrorWrapper error;
}
