package com.gallavio.android.activities;

/**
 * Shows one picture of a collection (an album's item), full screen.
 */
public class CollectionPictureItemPreviewFragment extends PictureSourceHolderFragment {
}
