package com.gallavio.client.source.local;

/**
 * The check of an item being imported or updated into the digital life (the items kept in the
 * source's metadata table and backed up).
 */
public interface DigitalLifeConstraint extends LocalItemsConstraint {
}
