package com.gallavio.contacts.sync;

/**
 * A contact of the contacts source, the item type of its data manager.
 */
public class Contact {
}
