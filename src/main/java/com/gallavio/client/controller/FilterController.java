package com.gallavio.client.controller;

/**
 * Narrows what a screen shows to what matches the text the user searches for.
 */
public interface FilterController {

    /** Shows only what matches the text. */
    void filter(String text);

    /** Ends the search: all shows again. */
    void cancelFilterBySearch();
}
