package com.gallavio.client.ui.transfer.adapter;

/**
 * Which transfer cards the transfer adapter shows: upload, download, both or none.
 */
public enum TransferViewAdapterStatus {
    Idle,
    Upload,
    Download,
    UploadAndDownload
}
