package com.gallavio.platform;

/**
 * Maps file extensions and MIME types to each other.
 */
public interface MimeTypeMap {

    String getExtensionFromMimeType(String mimeType);

    String getMimeTypeFromExtension(String extension);

    String getFileExtensionFromUrl(String url);
}
