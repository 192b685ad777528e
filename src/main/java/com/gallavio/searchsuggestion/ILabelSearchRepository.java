package com.gallavio.searchsuggestion;

/**
 * The labels that search suggestions look in, handed out by
 * PlatformFactory.getLabelSearchRepository(). The tree calls no member of it.
 */
public interface ILabelSearchRepository {
}
