package com.gallavio.client.ui;

import java.util.Vector;

/**
 * The screen that shows one item opened full size.
 */
public interface OpenItemScreen extends Screen {

    /**
     * Shows the item's name, size and detail rows (each name in details with its value at the
     * same index of detailValues), whether it is shared, its links and whether it is copyrighted.
     */
    void setDetails(String name, Long size, Vector details, Vector detailValues, String shared,
                    String[] linksDetailValues, boolean copyrighted);

    /**
     * Shows a plain colour as the item's image.
     */
    void setColorAsImage(int color);

    /**
     * Shows how far the played item has got (milliseconds; a duration of -1 is unknown).
     */
    void updateTrackProgress(int positionMilliseconds, int durationMilliseconds);

    /**
     * What the open item's info bar tells about the item's transfer.
     */
    enum OpenItemState {
        DEFAULT_STATE,
        UPLOADING,
        VALIDATING,
        SAVING,
        NEED_WIFI_TO_UPLOAD,
        NEED_WIFI_TO_DOWNLOAD,
        NEED_NETWORK_TO_UPLOAD,
        NEED_NETWORK_TO_DOWNLOAD,
        UPLOAD_PAUSED,
        DOWNLOAD_PAUSED,
        UPLOAD_PAUSED_BATTERY,
        DOWNLOAD_PAUSED_BATTERY,
        NOT_ENOUGH_SPACE,
        NOT_ENOUGH_SPACE_SUBS_ENABLED,
        REMOTE_ITEM,
        ITEMOVERMAXSIZE
    }
}
