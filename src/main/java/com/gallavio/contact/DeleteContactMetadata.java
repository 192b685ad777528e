/*
 * Wraps a list of strings, named contacts, given at construction.
 */
package com.gallavio.contact;

import java.util.List;

public class DeleteContactMetadata {
    public List<String> contacts;

    public DeleteContactMetadata(List<String> contacts) {
        this.contacts = contacts;
    }

}
