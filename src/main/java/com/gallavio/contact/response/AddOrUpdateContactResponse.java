/*
 * Response holder with id and success strings; unlike the other responses here, its error is
 * private and reached through a getter and setter.
 */
package com.gallavio.contact.response;

import com.gallavio.sapi.ErrorWrapper;

public class AddOrUpdateContactResponse {
    public String id;
    public String success;
    private ErrorWrapper error;

    public ErrorWrapper getError() {
        return error;
    }

    public void setError(ErrorWrapper error) {
        this.error = error;
    }
}
