/*
 * Holds a list of ContactResponse entries in the public field responses.
 */
package com.gallavio.contact.response;

import java.util.List;

public class ContactResponseWrapper {
    public List<ContactResponse> responses;

}
