/*
 * onCreateView builds the list, its empty text and the import button, and onStart binds the view
 * model and two subscriptions. A button press opens the picker through pickDocuments.
 * onActivityResult turns the returned URIs into an Import intent on the intents subject, which is
 * handed to the view model. The view model's events reach renderEvent on the main thread. Each
 * change of the pending uploads makes readDocuments list the files table on the io scheduler, and
 * showDocuments then puts the rows into the adapter on the main thread.
 */
package com.gallavio.docs;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavio.android.activities.BasicFragment;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.transfer.upload.PendingUploadRepository;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;
import com.gallavio.util.viewmodel.BaseViewModelProviderJava;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * The documents screen: the files source's items, each saying whether it waits to be uploaded, and
 * a button that opens the phone's document picker. The documents picked are imported by
 * {@link DocsScreenViewModel}, which queues their uploads; its events are shown as messages.
 */
public class DocsScreen extends BasicFragment {

    private static final String TAG_LOG = DocsScreen.class.getSimpleName();

    static final int PICK_DOCUMENTS_REQUEST_CODE = 1;

    /**
     * A PublishSubject keeps no past values, so an Import pushed while nothing is subscribed to it
     * is lost rather than replayed.
     */
    private final PublishSubject<DocsScreenIntent> intents = PublishSubject.create();

    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_docs_screen, container, false);
        TextView importButton = view.findViewById(R.id.docs_screen_import);
        importButton.setText(R.string.docs_screen_import);
        importButton.setOnClickListener(v -> pickDocuments());
        emptyView = view.findViewById(R.id.docs_screen_empty);
        emptyView.setText(R.string.docs_screen_empty);
        ListView list = view.findViewById(R.id.docs_screen_list);
        // The ListView shows the empty text whenever the adapter has no rows and hides it
        // otherwise.
        list.setEmptyView(emptyView);
        // A growable ArrayList is needed because showDocuments calls clear and addAll, and an
        // ArrayAdapter over a fixed-size list would throw on both.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        DocsScreenViewModel viewModel = BaseViewModelProviderJava.from(this, DocsScreenViewModel.class,
                () -> CompositionRoot.createDocsScreenViewModel(requireContext()));
        viewModel.processIntents(intents, null);
        cd().add(viewModel.getEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::renderEvent));
        // The list is read again whenever the pending uploads change, imports included.
        PendingUploadRepository pendingUploads = Controller.getInstance().getPendingUploadRepository();
        // The emitted list is not read. Each emission only triggers readDocuments, which queries
        // the table off the main thread. An error is logged and ends this subscription, so later
        // changes do not refresh the list until the next onStart.
        cd().add(pendingUploads.getAll()
                .observeOn(Schedulers.io())
                .map(all -> readDocuments(pendingUploads))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showDocuments, e -> Log.error(TAG_LOG, "Cannot list the documents", e)));
    }

    private void pickDocuments() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, PICK_DOCUMENTS_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, an answer to another request or an answer with no data imports
        // nothing.
        if (requestCode != PICK_DOCUMENTS_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        // Several picks come back as ClipData with one URI per item, so three files give three
        // URIs. A single pick may come back only through getData. When neither is present, an
        // Import with an empty list is still sent.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        intents.onNext(new DocsScreenIntent.Import(uris));
    }

    private void renderEvent(DocsScreenViewModel.Event event) {
        int message;
        if (event instanceof DocsScreenViewModel.Event.SomeTwinsFound) {
            message = R.string.docs_screen_twins_found;
        } else if (event instanceof DocsScreenViewModel.Event.GenericError) {
            Log.error(TAG_LOG, "Import failed", ((DocsScreenViewModel.Event.GenericError) event).getThrowable());
            message = R.string.docs_screen_import_error;
        } else {
            // Every event that is neither of the two above is shown as all imported.
            message = R.string.docs_screen_all_imported;
        }
        Controller.getInstance().getDisplayManager().showMessage(getString(message));
    }

    /** The names of the files source's items, by name, those waiting to be uploaded said so. */
    private List<String> readDocuments(PendingUploadRepository pendingUploads) throws IOException {
        Table table = CompositionRoot.getFilesRefreshablePlugin().getMetadataTable();
        List<String> documents = new ArrayList<>();
        QueryResult result = null;
        try {
            table.open();
            // Rows are sorted on the name column and narrowed by the filter that createQueryFilter
            // gives.
            result = table.query(table.createQueryFilter(), table.getColIndexOrThrow("name"), true);
            while (result.hasMoreElements()) {
                Tuple tuple = result.nextElement();
                String name = tuple.getStringField(tuple.getColIndexOrThrow("name"));
                // The row key is cast to Long and looked up among the files source's pending
                // uploads, so a key of another type throws ClassCastException.
                boolean pending = pendingUploads.contains((Long) tuple.getKey(), RefreshablePluginManager.FILES_ID);
                documents.add(pending ? getString(R.string.docs_screen_pending_upload, name) : name);
            }
        } finally {
            // open sits inside the try, so the table is closed even when open or the query throws,
            // and the result is closed before the table.
            if (result != null) {
                result.close();
            }
            table.close();
        }
        return documents;
    }

    private void showDocuments(List<String> documents) {
        adapter.clear();
        adapter.addAll(documents);
    }
}
