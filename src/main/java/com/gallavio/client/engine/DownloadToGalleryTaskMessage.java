package com.gallavio.client.engine;

/**
 * The DownloadTaskMessage of a download into the gallery, so that views showing gallery items can
 * listen to these alone.
 */
public class DownloadToGalleryTaskMessage extends DownloadTaskMessage {

    public DownloadToGalleryTaskMessage(int status, ItemDownloadToGalleryTask task) {
        super(status, task);
    }

    @Override
    public ItemDownloadToGalleryTask getTask() {
        return (ItemDownloadToGalleryTask) super.getTask();
    }
}
