/*
 * Builds a three-column grid of media items in code and fills it from a view model made from the
 * loader named in the launching intent. Each view state from the view model replaces the adapter's
 * items on the main thread, and a tapped item opens the item previewer for that item. Loading
 * starts when the intent stream given to the view model receives its load request.
 */
package com.gallavio.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.media.loader.ItemsLoaderFactory;
import com.gallavio.media.loader.ItemsLoaderInfo;
import com.gallavio.media.mvi.MediaListViewModel;
import com.gallavio.media.ui.MediaListAdapter;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.ui.itempreviewer.MediaItemPreviewActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Collections;

import kotlin.Unit;

/**
 * A shared set of items: the items its loader gives (those of a shared link), in a grid; tapping
 * one previews it. Opened with no loader it shows no items.
 */
public class SharedLabelScreen extends BaseScreenActivity {

    /**
     * Intent extra keys; the loader info goes in as a Serializable and is read back with
     * getSerializableExtra and a cast.
     */
    private static final String EXTRA_LOADER_INFO = "SharedLabelScreen.LOADER_INFO";
    private static final String EXTRA_TITLE = "SharedLabelScreen.TITLE";
    private static final int COLUMNS = 3;

    /**
     * Opens the screen with no extras, so it shows the default title and an empty grid.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SharedLabelScreen.class);
    }

    /**
     * The items the loader gives, under the title.
     */
    public static Intent createIntent(Context context, ItemsLoaderInfo loaderInfo, String title) {
        return createIntent(context).putExtra(EXTRA_LOADER_INFO, loaderInfo).putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // With no title extra the title falls back to the string resource.
        setTitle(title != null ? title : getString(R.string.shared_label_screen_title));
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        // The adapter starts with an empty list; the tap lambda returns Unit because the callback
        // is a Kotlin function type.
        MediaListAdapter adapter = new MediaListAdapter(this, Collections.emptyList(), item -> {
            startActivity(MediaItemPreviewActivity.getIntent(this, MediaItemPreviewActivity.Config.createForItem(item)));
            return Unit.INSTANCE;
        }, CompositionRoot.getItemImageHelper(this));
        list.setAdapter(adapter);
        setContentView(list);

        // Without loader info onCreate stops here: the grid stays empty and no view model is made.
        ItemsLoaderInfo loaderInfo = (ItemsLoaderInfo) getIntent().getSerializableExtra(EXTRA_LOADER_INFO);
        if (loaderInfo == null) {
            return;
        }
        MediaListViewModel viewModel = CompositionRoot.getMediaListViewModel(ItemsLoaderFactory.Companion.createLoader(loaderInfo));
        // States are moved to the main thread before the adapter is updated, and the subscription
        // is kept in disposables with the activity's other subscriptions.
        disposables.add(viewModel.getViewStates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> adapter.update(state.getItems())));
        // A PublishSubject gives a subscriber only the events emitted after it subscribes, so the
        // load request is emitted from the callback passed with the subject to processIntents.
        PublishSubject<MediaListViewModel.Intent> intents = PublishSubject.create();
        viewModel.processIntents(intents, () -> {
            intents.onNext(MediaListViewModel.Intent.LoadItems.INSTANCE);
            return Unit.INSTANCE;
        });
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.UNDEFINED_SCREEN_ID;
    }
}
