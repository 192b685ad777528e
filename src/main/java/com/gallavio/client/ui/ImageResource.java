package com.gallavio.client.ui;

/**
 * An image the UI shows, held as its content: on Android the drawable resource id.
 */
public class ImageResource {

    private final Object content;

    public ImageResource(int resId) {
        this.content = resId;
    }

    public Object getContent() {
        return content;
    }
}
