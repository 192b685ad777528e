/*
 * Merges the upload and download transfer view models into one adapter status. Each model's state
 * stream is turned into a pending flag, seeded with false and deduplicated. states() combines the
 * two flags into one of four statuses and emits only when that status changes.
 */
package com.gallavio.client.ui.transfer.adapter;

import com.gallavio.client.ui.transfer.DownloadTransferViewModel;
import com.gallavio.client.ui.transfer.TransferViewState;
import com.gallavio.client.ui.transfer.UploadTransferViewModel;
import com.gallavio.transfer.ITransferViewModel;

import io.reactivex.Observable;

public class TransferViewAdapterModel implements ITransferViewAdapterModel {
    private final UploadTransferViewModel uploadTransferViewModel;
    private final DownloadTransferViewModel downloadTransferViewModel;

    public TransferViewAdapterModel(UploadTransferViewModel uploadTransferViewModel, DownloadTransferViewModel downloadTransferViewModel) {
        this.uploadTransferViewModel = uploadTransferViewModel;
        this.downloadTransferViewModel = downloadTransferViewModel;
    }

    @Override
    public Observable<TransferViewAdapterStatus> states() {
        // combineLatest needs a value from both flags before it emits, and the startWith(false)
        // seeds let it emit Idle at once; then, for example, an upload going pending while
        // downloads stay idle gives (true, false), which reduces to Upload.
        return Observable.combineLatest(
                isUploadPending(),
                isDownloadPending(),
                this::reduceStatus
        ).distinctUntilChanged();
    }

    private Observable<Boolean> isUploadPending() {
        return isPending(uploadTransferViewModel);
    }

    private Observable<Boolean> isDownloadPending() {
        return isPending(downloadTransferViewModel);
    }

    /**
     * Repeated states, such as two progress updates, map to the same true and are dropped here, so
     * reduceStatus reruns only when a flag flips.
     */
    private Observable<Boolean> isPending(ITransferViewModel<TransferViewState> transferViewModel) {
        return transferViewModel.states()
                .map(this::isPending)
                .startWith(false)
                .distinctUntilChanged();
    }

    /**
     * Any state other than Idle counts as pending, whatever its subclass.
     */
    private boolean isPending(TransferViewState state) {
        return !(state instanceof TransferViewState.Idle);
    }

    private TransferViewAdapterStatus reduceStatus(boolean isUploadPending, boolean isDownloadPending) {
        if (isUploadPending && isDownloadPending) {
            return TransferViewAdapterStatus.UploadAndDownload;
        } else if (isUploadPending) {
            return TransferViewAdapterStatus.Upload;
        } else if (isDownloadPending) {
            return TransferViewAdapterStatus.Download;
        } else {
            return TransferViewAdapterStatus.Idle;
        }
    }
}
