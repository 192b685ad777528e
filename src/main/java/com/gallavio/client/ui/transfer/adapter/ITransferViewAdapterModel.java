package com.gallavio.client.ui.transfer.adapter;

import io.reactivex.Observable;

/**
 * The status stream the transfer adapter renders.
 */
public interface ITransferViewAdapterModel {

    Observable<TransferViewAdapterStatus> states();
}
