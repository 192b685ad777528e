package com.gallavio.client.ui;

/**
 * The screen that shows one item opened full size.
 */
public interface OpenItemScreen {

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
