package com.gallavio.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.analytics.monitor.Monitorable;
import com.gallavio.android.AppInitializer;
import com.gallavio.android.activities.adapter.CursorRVAdapter;
import com.gallavio.android.activities.adapter.MediaMetadataRVAdapter;
import com.gallavio.android.activities.adapter.MosaicMediaMetadataRVAdapter;
import com.gallavio.android.activities.adapter.MultipleRVAdapterWrapper;
import com.gallavio.android.activities.adapter.SectionItem;
import com.gallavio.android.source.media.FolderThumbnailView;
import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.android.source.media.gallery.CustomSectionTitleIndicator;
import com.gallavio.android.source.media.gallery.TimelineFastScroller;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.FullSourceViewController;
import com.gallavio.client.controller.ThumbnailsGridViewController;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.mediatype.MediaTypePluginManager;
import com.gallavio.client.source.FoldersPlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.FullSourceView;
import com.gallavio.storage.Tuple;
import com.gallavio.ui.fullsourceview.FullSourceViewState;
import com.gallavio.util.RXUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The fragment showing all the items of a media source as thumbnails (a grid, a mosaic or a
 * list), with the source's folders above them, as its {@link FullSourceViewController} computes
 * them. Subclasses name the source ({@link #getRefreshablePluginId}) and create the controller.
 */
public abstract class AndroidFullSourceView extends BasicFragment implements FullSourceView, Monitorable {

    private static final int DEFAULT_GRID_VIEW_COLUMN_COUNT = 3;

    protected Controller globalController;
    protected Localization localization;
    protected FullSourceViewController thumbnailsGridViewController;

    /** The folders first, then the items. */
    protected MultipleRVAdapterWrapper fulldataAdapter;

    protected MenuItem layoutMenuItem;
    protected MenuItem mViewByMenuItem;

    private CursorRVAdapter<FolderViewHolder> foldersAdapter;
    private MediaMetadataRVAdapter metadataAdapter;
    private MediaMetadataRVAdapter.MetadataSectionFactory sectionFactory;

    private RecyclerView recyclerView;
    private ViewGroup emptyViewPlaceholder;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final CompositeDisposable viewDisposables = new CompositeDisposable();

    /** @return the controller of this view; called once, when the controller is first needed */
    protected abstract FullSourceViewController createController();

    /** @return the id of the source shown */
    protected abstract int getRefreshablePluginId();

    // -------------------------------------------------------------- Life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        globalController = AppInitializer.i(getContainerActivity()).getController();
        localization = globalController.getLocalization();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frafullsource, container, false);
        emptyViewPlaceholder = (ViewGroup) view.findViewById(R.id.fullsource_placeholder);
        recyclerView = (RecyclerView) view.findViewById(R.id.fullsource_list);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(createRVAdapter());
        if (showTimeFrameBucket()) {
            addTimelineFastScroller((FrameLayout) view);
        }

        getController().initView();
        // States come on the main thread; the latest one is replayed to a new view.
        viewDisposables.add(getController().states().subscribe(this::render, RXUtils.LOG_ERROR));
        return view;
    }

    /**
     * The timeline's fast scroller beside the list: while the list moves, its indicator shows the
     * time frame (month) of the first items shown.
     */
    private void addTimelineFastScroller(FrameLayout view) {
        TimelineFastScroller scroller = new TimelineFastScroller(getContainerActivity());
        CustomSectionTitleIndicator indicator = new CustomSectionTitleIndicator(getContainerActivity());
        view.addView(scroller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        view.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        scroller.setRecyclerView(recyclerView);
        scroller.setSectionIndicator(indicator);
        scroller.setSectionIndicatorShown(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView list, int newState) {
                scroller.onSimpleScroll(newState);
            }
        });
    }

    @Override
    public void resume() {
        super.resume();
        getController().onResume(this);
        reportSessionToMonitor();
    }

    @Override
    public void onDestroyView() {
        viewDisposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thumbnailsGridViewController != null) {
            thumbnailsGridViewController.onDestroy();
        }
    }

    // -------------------------------------------------------------- Controller and source

    @Override
    public FullSourceViewController getController() {
        // Created on first use, so it is never null once the fragment is created.
        if (thumbnailsGridViewController == null) {
            thumbnailsGridViewController = createController();
        }
        return thumbnailsGridViewController;
    }

    @Override
    public MediaSourcePlugin getRefreshablePlugin() {
        return (MediaSourcePlugin) globalController.getRefreshablePluginManager().getRefreshablePlugin(getRefreshablePluginId());
    }

    @Override
    public Object getContainerUiScreen() {
        return getContainerActivity();
    }

    /** The source's own layout unless a subclass picks one. */
    @Override
    public LayoutType getLayoutType() {
        return getRefreshablePlugin().getLayoutTypeDefault();
    }

    protected int getDefaultGridViewColumns() {
        return DEFAULT_GRID_VIEW_COLUMN_COUNT;
    }

    /** Whether the items are grouped under time frame (month) headers. */
    public boolean showTimeFrameBucket() {
        return true;
    }

    protected void runOnUIThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    // -------------------------------------------------------------- Adapters

    private RecyclerView.LayoutManager createLayoutManager() {
        if (getLayoutType() == LayoutType.List) {
            return new LinearLayoutManager(getContainerActivity());
        }
        return new GridLayoutManager(getContainerActivity(), getDefaultGridViewColumns());
    }

    /**
     * Builds {@link #fulldataAdapter}: the folders, then the items in the view's layout.
     */
    protected RecyclerView.Adapter createRVAdapter() {
        fulldataAdapter = new MultipleRVAdapterWrapper();
        foldersAdapter = new FoldersRVAdapter();
        fulldataAdapter.addAdapter(foldersAdapter, false);

        sectionFactory = createMetadataSectionFactory();
        if (getLayoutType() == LayoutType.Mosaic) {
            metadataAdapter = new MosaicMediaMetadataRVAdapter(
                    MediaTypePluginManager.createThumbnailViewFactoryProvider((Screen) getContainerUiScreen()),
                    getController(), sectionFactory, showTimeFrameBucket(), getDefaultGridViewColumns());
        } else {
            metadataAdapter = new MediaMetadataRVAdapter(
                    MediaTypePluginManager.createThumbnailViewFactoryProvider((Screen) getContainerUiScreen()),
                    getController(), sectionFactory, showTimeFrameBucket());
        }
        metadataAdapter.setMetadataTable(getController().getDataTable());
        fulldataAdapter.addAdapter(metadataAdapter);
        fulldataAdapter.setSpanCount(getDefaultGridViewColumns());
        return fulldataAdapter;
    }

    /**
     * The items fall into the months of the date the view is ordered by (taken or modified); null
     * when no time frames are shown.
     */
    protected MediaMetadataRVAdapter.MetadataSectionFactory createMetadataSectionFactory() {
        if (!showTimeFrameBucket()) {
            return null;
        }
        final String dateColumn = getController().getCurrentOrder() == ThumbnailsGridViewController.ViewOrder.BY_MODIFICATION_DATE
                ? "modification_date" : "creation_date";
        final SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        // the list's rows hold only the plugin's projection: the date is the item's, in the table
        return cursor -> {
            Tuple item = MediaMetadataUtils.retrieveItemTuple(cursor.getLong(cursor.getColumnIndex("_id")),
                    getController().getDataTable());
            Long date = item == null ? null : item.getLongFieldOrNullIfUndefined(item.getColIndexOrThrow(dateColumn));
            return date == null ? null : new TimeFrameSection(format.format(new Date(date)));
        };
    }

    /**
     * Shows the items of the state's cursor; loading, searching and idle states change nothing.
     */
    protected void render(FullSourceViewState viewState) {
        Cursor itemsCursor = viewState.getItemsCursor();
        if (itemsCursor != null && metadataAdapter != null) {
            metadataAdapter.setSelectedIds(getController().getSelectedItemsIds());
            metadataAdapter.changeCursor(itemsCursor);
            updateEmptyView(false);
        }
    }

    // -------------------------------------------------------------- FullSourceView

    @Override
    public void setMetadataActive(boolean active) {
        if (fulldataAdapter != null) {
            fulldataAdapter.setActive(metadataAdapter, active);
        }
    }

    @Override
    public void setFoldersActive(boolean active) {
        if (fulldataAdapter != null) {
            fulldataAdapter.setActive(foldersAdapter, active);
        }
    }

    @Override
    public void updateFolders(final Cursor folders) {
        runOnUIThread(() -> {
            if (foldersAdapter != null) {
                foldersAdapter.changeCursor(folders);
            }
        });
    }

    @Override
    public void invalidateSectionFactory() {
        sectionFactory = null;
        if (recyclerView != null) {
            // The sections follow the new order on the next load.
            recyclerView.setAdapter(createRVAdapter());
        }
    }

    /**
     * The placeholder shows while no item is shown.
     * @param reload whether the placeholder's content is made anew
     */
    @Override
    public void updateEmptyView(boolean reload) {
        if (emptyViewPlaceholder == null) {
            return;
        }
        if (reload) {
            emptyViewPlaceholder.removeAllViews();
        }
        if (emptyViewPlaceholder.getChildCount() == 0) {
            inflateEmptyView(emptyViewPlaceholder);
        }
        boolean empty = getController().getMetadataSize() == 0
                && (foldersAdapter == null || foldersAdapter.getItemCount() == 0);
        emptyViewPlaceholder.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /** Fills the placeholder shown while there are no items. */
    protected void inflateEmptyView(ViewGroup placeholder) {
        View.inflate(getContainerActivity(), R.layout.vwsourceviewplaceholder, placeholder);
    }

    // -------------------------------------------------------------- Options menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_fullsource, menu);
        layoutMenuItem = menu.findItem(R.id.menuid_fullsource_layout);
        mViewByMenuItem = menu.findItem(R.id.menuid_fullsource_viewby);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (layoutMenuItem != null) {
            setVisibilityForLayoutItem();
        }
        if (mViewByMenuItem != null) {
            setVisibilityForViewByItem();
        }
    }

    /** The layout item does something only while the view is filtered by a service. */
    protected void setVisibilityForLayoutItem() {
        layoutMenuItem.setVisible(getController().isFilteredByService());
    }

    /** The "view by" item (the date order) is shown while the view is not filtered. */
    protected void setVisibilityForViewByItem() {
        mViewByMenuItem.setVisible(!getController().isFiltered());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuid_fullsource_viewby) {
            getController().showOrderViewByDialog();
            return true;
        } else if (id == R.id.menuid_fullsource_layout) {
            getController().openLayoutMenu();
            return true;
        } else if (id == R.id.menuid_enter_multiselect) {
            getController().setMultiSelectEnabled(true);
            getController().updateActionBarTitle();
            return true;
        } else if (id == R.id.menuid_multiselect_selectall) {
            if (!getController().isMultiSelectEnabled()) {
                getController().setMultiSelectEnabled(true);
            }
            getController().selectAllItems();
            return true;
        } else if (id == R.id.menuid_fullsource_upload) {
            // The source's device items not uploaded yet, to pick those to upload.
            globalController.getDisplayManager().showScreen(Controller.ScreenID.SELECTIVE_UPLOAD_SCREEN_ID,
                    getController().getRefreshablePlugin());
            return true;
        } else if (id == R.id.menuid_multiselect_selectnone) {
            getController().unselectAllItems();
            getController().updateActionBarTitle();
            if (metadataAdapter != null) {
                metadataAdapter.notifyDataSetChanged();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void reportSessionToMonitor() {
    }

    // -------------------------------------------------------------- Folders

    private static final class FolderViewHolder extends RecyclerView.ViewHolder {
        final FolderThumbnailView folderView;

        FolderViewHolder(FolderThumbnailView folderView) {
            super(folderView);
            this.folderView = folderView;
        }
    }

    /**
     * The folders of the cursor (its "_id" rows of the folders table), bound by the controller.
     */
    private final class FoldersRVAdapter extends CursorRVAdapter<FolderViewHolder> {

        private static final int VIEW_TYPE_FOLDER = 3000;

        private final MultipleRVAdapterWrapper.ViewTypeMap viewTypeMap =
                new MultipleRVAdapterWrapper.ViewTypeMap(Collections.singletonMap("folder", VIEW_TYPE_FOLDER));

        FoldersRVAdapter() {
            super(null);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_FOLDER;
        }

        @Override
        public MultipleRVAdapterWrapper.ViewTypeMap getViewTypeMap() {
            return viewTypeMap;
        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(new FolderThumbnailView(getContainerActivity()));
        }

        @Override
        public void onBindViewHolder(FolderViewHolder holder, int position) {
            FoldersPlugin foldersPlugin = globalController.getRefreshablePluginManager().getFoldersSource();
            if (foldersPlugin == null) {
                return;
            }
            Tuple folder = MediaMetadataUtils.retrieveItemTuple(getItemId(position), foldersPlugin.getFoldersTable());
            if (folder != null) {
                getController().bindFolderView(holder.folderView, folder);
            }
        }
    }

    /** A month of items; its title is shown over them. */
    private static final class TimeFrameSection implements SectionItem.Section {
        private final String title;

        TimeFrameSection(String title) {
            this.title = title;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof TimeFrameSection && ((TimeFrameSection) o).title.equals(title);
        }

        @Override
        public int hashCode() {
            return title.hashCode();
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
