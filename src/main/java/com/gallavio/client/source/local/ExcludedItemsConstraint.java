package com.gallavio.client.source.local;

/**
 * The check of an item being kept among the source's excluded items (device items left out of
 * the digital life).
 */
public interface ExcludedItemsConstraint extends LocalItemsConstraint {
}
