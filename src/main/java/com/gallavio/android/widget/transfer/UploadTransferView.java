/*
 * Transfer view for uploads: builds an upload view model from this view's intent stream and binds
 * to that model on request.
 */
package com.gallavio.android.widget.transfer;

import android.content.Context;

import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.transfer.UploadTransferViewModel;

import io.reactivex.disposables.Disposable;

/**
 * {@link TransferView} for upload data
 *
 */
public class UploadTransferView extends TransferView {

    private final UploadTransferViewModel transferViewModel;

    public UploadTransferView(Context context, Screen screen) {
        super(context, screen);
        // intents() works here because the superclass field initializer creates the subject before
        // this constructor body runs.
        transferViewModel = TransferCompositionRoot.creatUploadTransferViewModel(context, intents());
    }

    @Override
    public Disposable bind() {
        return bind(transferViewModel);
    }
}
