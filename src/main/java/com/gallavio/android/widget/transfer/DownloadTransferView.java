/*
 * Shows the download transfer list: the constructor builds a download view model from
 * TransferCompositionRoot and wires it to the intents() stream inherited from TransferView. bind()
 * hands that model to the inherited bind and returns its Disposable.
 */
package com.gallavio.android.widget.transfer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.transfer.DownloadTransferViewModel;

import io.reactivex.disposables.Disposable;

public class DownloadTransferView extends TransferView {

    @NonNull
    private final DownloadTransferViewModel transferViewModel;

    public DownloadTransferView(@NonNull Context context, @Nullable Screen screen) {
        super(context, screen);

        transferViewModel = TransferCompositionRoot.createDownloadTransferViewModel(context, intents());
    }

    @NonNull
    @Override
    public Disposable bind() {
        return bind(transferViewModel);
    }
}
