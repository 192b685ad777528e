/*
 * Forwards each MimeTypeMap call to android.webkit.MimeTypeMap through its shared singleton.
 */
package com.gallavio.platform;

/**
 * MimeTypeMap over Android's own table.
 */
public class AndroidMimeTypeMap implements MimeTypeMap {

    private final android.webkit.MimeTypeMap map = android.webkit.MimeTypeMap.getSingleton();

    @Override
    public String getExtensionFromMimeType(String mimeType) {
        return map.getExtensionFromMimeType(mimeType);
    }

    @Override
    public String getMimeTypeFromExtension(String extension) {
        return map.getMimeTypeFromExtension(extension);
    }

    @Override
    public String getFileExtensionFromUrl(String url) {
        // A static method on the platform class, so the held instance plays no part.
        return android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
    }
}
