/*
 * Turns a queued upload request into a SingleUpload by copying its item id, refreshable id and
 * manual flag. It adds the shared controller and montage curator, plus an interrupt signal chosen
 * from the request's forced and pause-forced flags.
 */
package com.gallavio.android.widget.transfer;

import androidx.annotation.NonNull;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.IMontageCurator;
import com.gallavio.transfer.SingleTransferFactory;
import com.gallavio.transfer.upload.PendingUpload;
import com.gallavio.transfer.upload.SingleUpload;

public class SingleUploadFactory implements SingleTransferFactory<SingleUpload, PendingUpload> {

    @NonNull
    private final Controller controller;

    @NonNull
    private final IMontageCurator montageCurator;

    public SingleUploadFactory(@NonNull Controller controller, @NonNull IMontageCurator montageCurator) {
        this.controller = controller;
        this.montageCurator = montageCurator;
    }

    @NonNull
    @Override
    public SingleUpload create(@NonNull PendingUpload pendingUpload) {
        // Unlike the download factory, this does no metadata lookup and never returns null.
        return new SingleUpload(pendingUpload.getItemId(), pendingUpload.getRefreshableId(), pendingUpload.isManual(),
                controller, TransferCompositionRoot.createUploadInterrupt(pendingUpload),
                montageCurator);
    }
}
