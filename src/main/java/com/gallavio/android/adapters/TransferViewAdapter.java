/*
 * Shows upload and download transfer rows in a RecyclerView that MultipleRVAdapterWrapper combines
 * with other adapters. States come from a model that TransferCompositionRoot builds for the
 * screen's UI screen. Each TransferViewAdapterStatus replaces the stored one and refreshes the
 * list. The status decides the row count (0, 1 or 2) and the type at each position. Views are
 * created per type and bound once per holder, and their disposables join the model subscription so
 * that a detach disposes them together.
 */
package com.gallavio.android.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.activities.adapter.MultipleRVAdapterWrapper;
import com.gallavio.android.widget.transfer.DownloadTransferView;
import com.gallavio.android.widget.transfer.TransferCompositionRoot;
import com.gallavio.android.widget.transfer.TransferView;
import com.gallavio.android.widget.transfer.UploadTransferView;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.transfer.ITransferView;
import com.gallavio.client.ui.transfer.adapter.TransferViewAdapterStatus;
import com.gallavio.util.RXUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class TransferViewAdapter extends MultipleRVAdapterWrapper.ViewTypeMappedAdapter {
    /**
     * The two row types, both registered in VIEW_TYPE_MAP under string keys by the constructor.
     */
    public static final int VIEW_TYPE_DOWNLOAD = 11111111;
    public static final int VIEW_TYPE_UPLOAD = 22222222;

    private static final String VIEW_TYPE_STRING_DOWNLOAD = "transfer_viewType_download";
    private static final String VIEW_TYPE_STRING_UPLOAD = "transfer_viewType_upload";
    private final Map<String, Integer> VIEW_TYPE_MAP = new HashMap<>();

    /**
     * Idle until the model emits, so no rows appear at first.
     */
    private TransferViewAdapterStatus status = TransferViewAdapterStatus.Idle;

    private final Screen screen;
    private final CompositeDisposable disposable = new CompositeDisposable();

    public TransferViewAdapter(Screen screen) {
        this.screen = screen;
        VIEW_TYPE_MAP.put(VIEW_TYPE_STRING_DOWNLOAD, VIEW_TYPE_DOWNLOAD);
        VIEW_TYPE_MAP.put(VIEW_TYPE_STRING_UPLOAD, VIEW_TYPE_UPLOAD);
        setHasStableIds(true);
        // Observed on the main thread because render calls notifyDataSetChanged; errors only go to
        // RXUtils.LOG_ERROR.
        disposable.add(TransferCompositionRoot.createTransferViewAdapterModel(screen.getUiScreen()).states()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::render, RXUtils.LOG_ERROR));
    }

    private void render(TransferViewAdapterStatus status) {
        this.status = status;
        notifyDataSetChanged();
    }

    @Override
    public MultipleRVAdapterWrapper.ViewTypeMap getViewTypeMap() {
        return new MultipleRVAdapterWrapper.ViewTypeMap(VIEW_TYPE_MAP);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_MAP.size();
    }

    @Override
    public int getItemViewType(int position) {
        switch (status) {
            case Upload:
                return VIEW_TYPE_UPLOAD;
            case Download:
                return VIEW_TYPE_DOWNLOAD;
            case UploadAndDownload:
                // With both transfers there are two rows: upload at position 0, download at
                // position 1.
                return position == 0 ? VIEW_TYPE_UPLOAD : VIEW_TYPE_DOWNLOAD;
            case Idle:
            default:
                // Idle has no rows, so this value is reached only if a type is requested anyway.
                return INVALID_ID;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TransferView view;
        switch (viewType) {
            case VIEW_TYPE_DOWNLOAD:
                // Both views get the screen as well as the context, which is kept for this
                // purpose.
                view = new DownloadTransferView(parent.getContext(), screen);
                break;
            case VIEW_TYPE_UPLOAD:
                view = new UploadTransferView(parent.getContext(), screen);
                break;
            default:
                return null;
        }
        return new TransferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TransferViewHolder viewHolder = (TransferViewHolder) holder;
        // A holder already bound is skipped, so a refresh after a status change does not subscribe
        // its view a second time.
        if (viewHolder.isBound()) {
            return;
        }
        try {
            ITransferView view = (ITransferView) viewHolder.itemView;
            Disposable disposable = view.bind();
            if (this.disposable != null){
                this.disposable.add(disposable);
            }
        } finally {
            // Set in finally so a bind that throws is not retried on later binds.
            viewHolder.setBound(true);
        }
    }

    @Override
    public int getItemCount() {
        // Upload or Download alone gives 1 row, both give 2, and Idle or any other status gives 0.
        switch (status) {
            case Upload:
            case Download:
                return 1;
            case UploadAndDownload:
                return 2;
            case Idle:
            default:
                return 0;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Ends the status stream and every view binding in one call.
        if (!disposable.isDisposed()) disposable.dispose();
    }

    public class TransferViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only set to true, in onBindViewHolder, so each holder binds its view once.
         */
        boolean bound = false;

        public TransferViewHolder(TransferView itemView) {
            super(itemView);
        }

        public boolean isBound() {
            return bound;
        }

        public void setBound(boolean bound) {
            this.bound = bound;
        }
    }
}
