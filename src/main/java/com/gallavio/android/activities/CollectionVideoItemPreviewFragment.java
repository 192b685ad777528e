package com.gallavio.android.activities;

/**
 * Shows one video of a collection (an album's item), full screen, with its play control.
 */
public class CollectionVideoItemPreviewFragment extends VideoSourceHolderFragment {
}
