package com.gallavio.client.ui;

/**
 * An image box of the UI, such as a source's icon: the image it shows.
 */
public class Box extends ImageResource {

    public Box(int resId) {
        super(resId);
    }
}
