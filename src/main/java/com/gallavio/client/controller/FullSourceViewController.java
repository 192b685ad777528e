package com.gallavio.client.controller;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.view.ActionMode;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.monitor.AnalyticsExtras;
import com.gallavio.analytics.util.AnalyticsUtils;
import com.gallavio.client.controller.titlecomputer.ITitleComputer;
import com.gallavio.client.controller.titlecomputer.TitleComputerFactory;
import com.gallavio.client.engine.DateRange;
import com.gallavio.client.engine.RefreshMessage;
import com.gallavio.client.engine.ServiceImportStatusChangedMessage;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.services.Service;
import com.gallavio.client.share.intent.ShareVia;
import com.gallavio.client.source.ContentResolver;
import com.gallavio.client.source.Folder;
import com.gallavio.client.source.Folders;
import com.gallavio.client.source.FoldersBusMessage;
import com.gallavio.client.source.FoldersPlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.LabelMembershipBusMessage;
import com.gallavio.client.source.Labels;
import com.gallavio.client.source.MediaSetView;
import com.gallavio.client.source.MetadataBusMessage;
import com.gallavio.client.source.MetadataMultipleOperationsBusMessage;
import com.gallavio.client.source.ThumbnailsProvider;
import com.gallavio.client.source.filters.ViewFilter;
import com.gallavio.client.source.filters.ViewFilterFactory;
import com.gallavio.client.source.filters.ViewFilterManager;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.source.order.MediaOrderedView;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.SaveToResultReceiver;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.Widget;
import com.gallavio.client.ui.view.FolderView;
import com.gallavio.client.ui.view.FolderViewBinder;
import com.gallavio.client.ui.view.FolderViewFactory;
import com.gallavio.client.ui.view.FullSourceView;
import com.gallavio.client.ui.view.RefreshablePluginViewContainer;
import com.gallavio.client.ui.view.ThumbnailView;
import com.gallavio.domain.folder.FolderAction;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.ui.fullsourceview.FullSourceViewIntent;
import com.gallavio.ui.fullsourceview.FullSourceViewState;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;
import com.gallavio.util.RxLog;
import com.gallavio.util.Size;
import com.gallavio.util.StringUtil;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;
import com.gallavio.util.bus.BusService;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;

/**
 * FullSourceViewController is a base abstract FullSourceViewController
 * Provide common implementation for all the FullSourceView-derived controller(s)
 */
public abstract class FullSourceViewController
        extends ThumbnailsGridViewController implements FolderViewBinder, FolderViewFactory, BusMessageHandler {

    private static final String TAG_LOG = "FullSourceViewController";


    /**
     * Replaced in onResume by the destination widget, so it may no longer be the view passed to
     * the constructor.
     */
    protected FullSourceView view;

    /**
     * Cursor cached by getFoldersData, dropped by invalidateFoldersData and closed in onDestroy.
     */
    private Cursor foldersData;
    /**
     * The three table handlers are created once in registerBusListenerIfNeeded, and their
     * listeners are detached and the fields nulled in onDestroy.
     */
    private MetadataTableEventHandler metadataTableEventHandler;
    private FoldersTableEventHandler foldersTableEventHandler;
    private LabelMembershipTableEventHandler labelMembershipTableEventHandler;

    /**
     * Created lazily, but registered on the bus only when this controller is not a
     * SelectiveUploadViewController.
     */
    private ItemPlayerStatusChangeMessageListener itemPlayerStatusChangeListener;

    protected RefreshablePlugin refreshablePlugin;

    /**
     * Built in the constructor from the plugin and controller, so they share the plugin read from
     * the view.
     */
    private final AddToLabelHandler addToLabelHandler;
    private final RemoveFromLabelHandler removeFromLabelHandler;
    private final FamilyHubActionHandler familyHubActionHandler;
    private final SaveItemsHandler saveItemsHandler;

    private final Vector<Long> selectedCopyrightedItems = new Vector<Long>();

    /**
     * Holds every filter keyed by ViewFilter.ID; all the get...Filter and isFilteredBy... methods
     * read from it.
     */
    private ViewFilterManager mViewFilterManager;
    private ViewFilterFactory mViewFilterFactory;
    /**
     * Updater callbacks for the table handlers; each has onDestroy called on it when the
     * controller is destroyed.
     */
    private MetadataTableBasicUpdater metadataUpdater = null;
    private MetadataTableBasicUpdater foldersUpdater = null;
    private MetadataTableBasicUpdater labelMembershipUpdater = null;

    protected ActionMode mode = null;

    //when doing select all, to display an informative message to the user we keep track of
    //item yet unselectable for some reasons
    //Keep a list of unreachable items
    private List<Long> unselectableItemsIds = new ArrayList<Long>();

    //Title computer to know how to compute the action bar title
    private final ITitleComputer titleComputer;

    /**
     * Guards against registering the handlers twice; onDestroy resets it so a later onResume
     * registers again.
     */
    private boolean registeredOnBus = false;

    //members for MVI
    BehaviorSubject<FullSourceViewState> stateBehaviorSubject = BehaviorSubject.create();
    /**
     * Single entry point for intents: the filter methods, requestRefreshMetadataView,
     * addToFoldersSelected and processIntents all feed it, and compose() consumes it.
     */
    private PublishSubject<FullSourceViewIntent> intentsSubject = PublishSubject.create();

    public FullSourceViewController(FullSourceView view, Controller c) {
        super(view, c);

        this.view= view;
        controller   = c;
        localization = c.getLocalization();
        customization= c.getCustomization();

        // The plugin must be read before the handlers below, which are built from it.
        refreshablePlugin = view.getRefreshablePlugin();

        addToLabelHandler = new AddToLabelHandler(refreshablePlugin, c);
        removeFromLabelHandler = new RemoveFromLabelHandler(refreshablePlugin);
        familyHubActionHandler = new FamilyHubActionHandler(c);
        saveItemsHandler = new SaveItemsHandler(refreshablePlugin, c);

        setDisplayManager(c.getDisplayManager());

        // Runs before mViewFilterManager exists; the updater lambdas that read filters only run
        // later, when bus events arrive.
        registerBusListenerIfNeeded();

        mViewFilterManager = new ViewFilterManager();
        // Abstract factory method called during construction, before any subclass constructor body
        // has run.
        mViewFilterFactory = createViewFilterFactory();

        // Subscribing the subject starts the intent pipeline; the FirstLoad that compose() starts
        // with produces the first loading and showItems states, delivered on the main thread.
        compose()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stateBehaviorSubject);

        // Only states that carry an items cursor trigger the notifications and the title update;
        // states with a null cursor are skipped.
        stateBehaviorSubject
                .filter(state -> state.getItemsCursor() != null)
                .doOnNext(state -> onNewShowItemsStateEmitted())
                .subscribe(RXUtils.doNothing(), RXUtils.LOG_ERROR);

        // Created last, after the filters exist; the title computer is handed this controller.
        titleComputer = TitleComputerFactory.create(this, localization);
    }

    /**
     * Runs for each state with a cursor, so the empty checks below see the count of the newly
     * emitted cursor through getMetadataSize.
     */
    private void onNewShowItemsStateEmitted() {
        //notify UI elements that need to know the content of the mediaset has changed
        notifyIfLastItemRemovedFromArtist();
        notifyIfLastItemIsRemovedFromLabel();
        updateActionBarTitle();
    }

    public void setDisplayManager(DisplayManager displayManager) {
        this.displayManager = displayManager;
    }

    /**
     * After the base class applies the search text, FilterChanged makes filterChangedTransformer
     * recompute the cursor.
     */
    @Override
    public void filter(String text) {
        super.filter(text);
        intentsSubject.onNext(new FullSourceViewIntent.FilterChanged());
    }

    @Override
    public void cancelFilterBySearch() {
        super.cancelFilterBySearch();
        intentsSubject.onNext(new FullSourceViewIntent.FilterChanged());
    }


    /**
     * Metadata is shown and folders hidden at start; updateView then requests a reload and pushes
     * the folders cursor.
     */
    @Override
    public void initView() {
        view.setMetadataActive(true);
        view.setFoldersActive(false);

        // Initialize the gridview with the last computed data
        updateView();
    }

    /**
     * Album and highlight label filters use the label-items ordered view, which takes no order;
     * every other case uses the current view order.
     */
    public MediaOrderedView createMediaOrderedView() {
        if (isFilteredByAlbumOrHighlight()) {
            return refreshablePlugin.createDetailedMediaOrderedViewForLabelItems(getDataTable());
        } else {
            return refreshablePlugin.createDetailedMediaOrderedView(getDataTable(), getCurrentOrder());
        }
    }

    /**
     * bindFolderView disables folder views while multi-select is on, so the folders are pushed to
     * the view again.
     */
    @Override
    protected void enterMultiSelectMode() {
        super.enterMultiSelectMode();
        refreshFoldersDataView();
    }

    public Table getDataTable() {
        return refreshablePlugin.getMetadataTable();
    }

    public void setActionMode(ActionMode mode) {
        this.mode = mode;
    }

    @Override
    public ActionMode getActionMode() {
        return this.mode;
    }

    /**
     * A null id is logged and ignored.
     */
    @Override
    protected void openItem(Long itemId) {
        if(itemId == null) {
            Log.error(TAG_LOG, () -> "Trying to open an item with null id");
            return;
        }
        // A new Previewer per open, given a query provider that carries every current filter plus
        // the clicked item id.
        final Previewer p = new Previewer(refreshablePlugin, controller);
        String extensionsString = null;
        // Without an extension filter, null is passed, which leaves the query unrestricted by
        // extension.
        ExtensionsFilter fileExtensionFilter = getFileExtensionFilter();
        if(fileExtensionFilter != null) {
            extensionsString = fileExtensionFilter.getExtensionsString();
        }
        QueryResultProvider queryResultProvider = getQueryResultProvider()
                .withFolderFilter(getFolderFilter())
                .withLabelFilter(getLabelFilter())
                .withServiceFilter(getServiceFilter())
                .withMediaTypeFilter(getMediaTypeFilter())
                .withFileExtensionFilter(extensionsString)
                .withFavoriteSelectionNeeded(isFavoriteSelectionNeeded())
                .withSearchByShared(isFilteredByShared())
                .withSearchStringFilter(getSearchFilter(), getFilterFromSearch())
                .atItemId(itemId)
                .withArtist(getArtistFilter());

        // 1: all items, 2: filtered by label, 3: filtered by folder
        int filterType2 = -1;
        // Unfiltered gives 1, a label filter gives 2 and a folder filter 3; a label filter wins
        // when both are set, and any other filter, such as service alone, leaves -1.
        if (!isFiltered()) {
            filterType2 = 1;
        } else {
            if (isFilteredByLabel()) {
                filterType2 = 2;
            } else if(isFilteredByFolder()) {
                filterType2 = 3;
            }
        }

        // The view is passed along with the provider and the filter type code.
        p.open(queryResultProvider, filterType2, view);
    }

    /**
     * Check if all the items have been selected
     * @return true if every selectable item is selected
     */
    public boolean areAllItemsSelected() {
        //There is some unreachable items, that means not all of them are selected
        //In this cas return true only if all the reachable items are selected
        int selCounter = getSelectedItemsCount();
        // Unselectable items count as done: with 10 items and 2 rejected for the item limit, 8
        // selected + 2 = 10 returns true.
        return selCounter + unselectableItemsIds.size() == getMetadataSize();
    }

    public void onFolderClicked(FolderView view) {
        if(Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "onFolderClicked: " + view.getFolder());
        }
        // In multi-select, folder clicks are ignored; otherwise the click filters the grid by that
        // folder.
        if(!isMultiSelectEnabled()) {
            filter(view.getFolder());
        }
    }

    @Override
    protected void checkAndSelectItem(ThumbnailView view){
        // After the base selection, the plugin's content resolver is asked to update the item's
        // remote status; it is skipped when the plugin or resolver is null.
        super.checkAndSelectItem(view);
        if(refreshablePlugin != null) {
            final ContentResolver contentResolver = refreshablePlugin.getContentResolver();
            if(contentResolver != null) {
                contentResolver.updateRemoteStatus(view.getItem(), getDataTable());
            }
        }
    }

    protected String computeActionBarTitle() {
        return titleComputer.computeActionBarTitle();
    }

    @Override
    public void unselectAllItems() {

        // Both local lists are cleared before the base clears its own selection.
        this.unselectableItemsIds.clear();
        this.selectedCopyrightedItems.clear();
        super.unselectAllItems();
    }

    @Override
    public void selectAllItems() {

        // The lists are cleared first, so repeating select-all never accumulates ids. Items are
        // added straight to selectedItemsIds, not through selectItem.
        selectedItemsIds.clear();
        unselectableItemsIds.clear();
        selectedCopyrightedItems.clear();

        boolean errorMaxItemSize = false;
        boolean errorMaxItemCount = false;

        final MediaSetView metadataMediaSetView = getMetadataMediaSetView();
        // Each item in the media set view is classified; selectable ones go into the selection,
        // and the rest are recorded as unselectable, with a flag for the message to show.
        for (int i = 0; i < metadataMediaSetView.getCount(); ++i) {
            Long itemId = metadataMediaSetView.getItemAt(i);
            ThumbnailsGridViewController.ItemSelectability selectability = isItemSelectable(itemId);
            switch (selectability) {
                case SELECTABLE:
                    selectedItemsIds.add(itemId);
                    if (isCopyrighted(getTupleForItemId(itemId))) {
                        selectedCopyrightedItems.add(itemId);
                    }
                    break;
                case NOT_SELECTABLE_DUE_TO_MAX_ITEMS_COUNT:
                    //Max selectable items count reached. Add the item to the unselectableItemsIds and show a message
                    unselectableItemsIds.add(itemId);
                    errorMaxItemCount = true;
                    break;
                case NOT_SELECTABLE_DUE_TO_MAX_SIZE:
                    //Item is too big to select. Add the item to the unselectableItemsIds and show a message
                    unselectableItemsIds.add(itemId);
                    errorMaxItemSize = true;
                    break;
            }
        }

        // At most one message per kind, however many items failed; the plugin's max item size is
        // formatted with localized KB/MB/GB units into ${MAX_SIZE}.
        if (errorMaxItemSize) {
            String msg = localization.getLanguageWithSource("multiselect_all_cannot_select_for_size", refreshablePlugin.getTag());
            long maxItemSize = refreshablePlugin.getConfig().getMaxItemSize();
            String messageToShow = StringUtil.replaceAll(msg, "${MAX_SIZE}", StringUtil.getFormattedSize(maxItemSize, localization.getLanguage("accountsettings_unitsKB"),
                    localization.getLanguage("accountsettings_unitsMB"), localization.getLanguage("accountsettings_unitsGB")));
            displayManager.showMessage(messageToShow);
        }

        // Shows the customization's max selectable count in a localized message.
        if (errorMaxItemCount) {
            String messageToShow = localization.getLanguageWithNumber("multiselect_max_selectable_items_count_message"
                    , customization.getMaxSelectableItemsCount());
            displayManager.showMessage(messageToShow);
        }

        // The change is signalled first, then a reload intent is sent so the grid redraws the
        // selection.
        selectedItemsChanged();
        requestRefreshMetadataView();
    }

    @Override
    protected void refreshViewAndData() {
        super.refreshViewAndData();
        // Cleared after the base refresh; selectedCopyrightedItems is left as it is.
        unselectableItemsIds.clear();
    }

    @Override
    protected void selectItem(Long id) {

        // The tuple is looked up in the metadata table before the base selection is updated.
        if(isCopyrighted(getTupleForItemId(id))) {
            selectedCopyrightedItems.add(id);
        }

        super.selectItem(id);
    }

    @Override
    protected void unselectItem(Long id) {

        // Long is an object, so Vector.remove(Object) removes the id itself; removing an absent id
        // does nothing.
        selectedCopyrightedItems.remove(id);

        super.unselectItem(id);
    }

    public int getSelectedCopyrightedItemsCount() {
        return  selectedCopyrightedItems.size();
    }

    /**
     * Priority: leave multi-select first; otherwise drop a search filter, or move a folder filter
     * up to the nearest existing parent. Any other filter leaves handled false.
     */
    @Override
    public boolean backPressed() {

        Log.debug(TAG_LOG, "Back Pressed");

        boolean handled = false;
        if(isMultiSelectEnabled()) {
            // backpress leaves multi select mode, returns handling therefore
            setMultiSelectEnabled(false);
            handled = true;
        } else if(isFiltered() || isSearchActive()){
            if (StringUtil.isNotNullNorEmpty(getSearchFilter())) {
                cancelFilterBySearch();
                // Returns early, so the title update below is skipped on this path.
                return true;
            } else if (isFilteredByFolder()) {
                Log.debug(TAG_LOG,
                        "Filtered by folder, let's filter from first available folder");

                // True only when a parent folder was found and applied.
                handled =
                        filterOnFirstAvailableParent(getFolderFilter());
            }
        }

        updateActionBarTitle();
        return handled;
    }

    /**
     * The base binds first, then a new ThumbnailsProvider fetches the best thumbnail
     * asynchronously; the returned Disposable is the caller's to dispose.
     */
    @Override
    public Disposable bindMetadataAndLocalThumbnail(ThumbnailView view, Tuple item, ThumbnailView.BindToken token) {
        super.bindMetadataAndLocalThumbnail(view,item,token);
        ThumbnailsProvider thumbnailProvider = new ThumbnailsProvider(refreshablePlugin.getSapiRemoteItemsRetriever(),
                refreshablePlugin.getThumbnailsNameProvider(), controller);
        // Requested size is the view's thumbnail width and height.
        Size bestThumbSize = new Size(view.getThumbWidth(), view.getThumbHeight());
        boolean isDigitalLife = isDigitalLife();

        return thumbnailProvider
                .getThumbnailsAsync(item, refreshablePlugin, isDigitalLife, bestThumbSize)
                .subscribe(info -> setBestLocalThumbnail(view, token, info), RXUtils.LOG_ERROR);
    }

    /**
     *
     * @return the refreshable plugin associated with this controller
     */
    @Override
    public RefreshablePlugin getRefreshablePlugin() {
        return refreshablePlugin;
    }

    @Override
    public void bindFolderView(FolderView folderView, Tuple folder) {
        folderView.setFolder(Folders.createFolderFromTuple(folder));
        // Folder views are disabled while multi-select is on, and their clicks go to
        // onFolderClicked.
        folderView.setViewEnabled(!isMultiSelectEnabled());
        folderView.setOnClickListener(()-> onFolderClicked(folderView));
    }


    // **********************************************************************
    //                  Activity lifecycle
    // **********************************************************************
    @Override
    public void onDestroy() {

        //stop listening to all the data events
        super.onDestroy();
        // Removes each registration made in registerBusListenerIfNeeded, including the controller
        // itself for import-status and refresh messages.
        BusService.unregisterMessageHandler(MetadataBusMessage.class, metadataTableEventHandler);
        BusService.unregisterMessageHandler(MetadataMultipleOperationsBusMessage.class, metadataTableEventHandler);
        BusService.unregisterMessageHandler(ItemPlayer.ItemPlayerStatusChangeMessage.class, itemPlayerStatusChangeListener);
        BusService.unregisterMessageHandler(FoldersBusMessage.class, foldersTableEventHandler);
        BusService.unregisterMessageHandler(LabelMembershipBusMessage.class, labelMembershipTableEventHandler);
        BusService.unregisterMessageHandler(ServiceImportStatusChangedMessage.class, this);
        BusService.unregisterMessageHandler(RefreshMessage.class, this);
        registeredOnBus = false;

        // Listeners are detached after unregistering; this expects the handlers and updaters to
        // exist, which the constructor's registration call ensures.
        metadataTableEventHandler.setListener(null);
        metadataTableEventHandler = null;
        metadataUpdater.onDestroy();
        metadataUpdater = null;
        foldersTableEventHandler.setListener(null);
        foldersTableEventHandler = null;
        labelMembershipTableEventHandler.setListener(null);
        labelMembershipTableEventHandler = null;
        foldersUpdater.onDestroy();
        foldersUpdater = null;
        labelMembershipUpdater.onDestroy();
        labelMembershipUpdater = null;

        // Completing the subject ends states() for its subscribers, and later values are ignored
        // by the subject.
        stateBehaviorSubject.onComplete();

        // The cached folders cursor is closed, though the field keeps the closed reference.
        if(foldersData != null) {
            foldersData.close();
        }
    }

    @Override
    public void onResume(Widget destinationWidget) {
        super.onResume(destinationWidget);
        // The new widget becomes the view; bus registration is then restored if onDestroy had
        // cleared it.
        view = (FullSourceView) destinationWidget;

        registerBusListenerIfNeeded();
    }

    protected FoldersPlugin getFoldersPlugin() {
        return controller.getRefreshablePluginManager().getFoldersSource();
    }

    protected Folders getFolders() {
        return getFoldersPlugin().getFolders();
    }

    /**
     * Handlers and updaters are built only the first time; registration runs whenever the flag is
     * false. Metadata events request a reload, folder events call reloadFoldersData, and
     * label-membership events reload only while a label filter is set.
     */
    protected void registerBusListenerIfNeeded() {

        if(!registeredOnBus) {
            if(metadataTableEventHandler == null) {
                metadataTableEventHandler = new MetadataTableEventHandler(getDataTable(), refreshablePlugin);
                metadataUpdater = new MetadataTableBasicUpdater(() -> requestRefreshMetadataView());
                metadataTableEventHandler.setListener(metadataUpdater);
            }
            BusService.registerMessageHandler(MetadataBusMessage.class, metadataTableEventHandler);
            BusService.registerMessageHandler(MetadataMultipleOperationsBusMessage.class, metadataTableEventHandler);

            if (foldersTableEventHandler == null) {
                foldersTableEventHandler = new FoldersTableEventHandler();
                foldersUpdater = new MetadataTableBasicUpdater(() -> reloadFoldersData());
                foldersTableEventHandler.setListener(foldersUpdater);
            }
            BusService.registerMessageHandler(FoldersBusMessage.class, foldersTableEventHandler);

            if (labelMembershipTableEventHandler == null) {
                labelMembershipTableEventHandler = new LabelMembershipTableEventHandler();
                labelMembershipUpdater = new MetadataTableBasicUpdater(() -> {
                    if (isFilteredByLabel()) {
                        requestRefreshMetadataView();
                    }
                });
                labelMembershipTableEventHandler.setListener(labelMembershipUpdater);
            }
            BusService.registerMessageHandler(LabelMembershipBusMessage.class, labelMembershipTableEventHandler);

            if (itemPlayerStatusChangeListener == null) {
                itemPlayerStatusChangeListener = new ItemPlayerStatusChangeMessageListener();
            }
            // Players' status changes are not registered for SelectiveUploadViewController, though
            // the listener object is still created.
            if (!(this instanceof SelectiveUploadViewController)) {
                // SelectiveUploadViewController does not listen to item player status changes
                BusService.registerMessageHandler(ItemPlayer.ItemPlayerStatusChangeMessage.class, itemPlayerStatusChangeListener);
            }

            BusService.registerMessageHandler(ServiceImportStatusChangedMessage.class, this);

            BusService.registerMessageHandler(RefreshMessage.class, this);

            // Set only after every registration, so a later call does nothing until onDestroy
            // clears it.
            registeredOnBus = true;
        }
    }

    /**
     * Fires only when a label filter is set, the current cursor has 0 items and the container
     * screen is a RefreshablePluginViewContainer.
     */
    private void notifyIfLastItemIsRemovedFromLabel() {
        if (isFilteredByLabel()) {
            if (getMetadataSize() == 0) {
                if (view != null && view.getContainerUiScreen() instanceof RefreshablePluginViewContainer) {
                    ((RefreshablePluginViewContainer)view.getContainerUiScreen()).onAllItemsRemovedFromLabel();
                }
            }
        }
    }

    /**
     * Same checks as the label case, for an artist filter.
     */
    private void notifyIfLastItemRemovedFromArtist() {
        if (isFilteredByArtist()) {
            if (getMetadataSize() == 0) {
                if (view != null && view.getContainerUiScreen() instanceof RefreshablePluginViewContainer) {
                    ((RefreshablePluginViewContainer)view.getContainerUiScreen()).onAllItemsRemovedFromArtist();
                }
            }
        }
    }

    /*
     * Reload the metadata for this view.
     */

    @Deprecated
    protected void reloadMetadata() {
        // Blocks the caller until computeMetadata returns.
        computeMetadata();
    }

    /**
     * Shows a dialog that allows the user to select how to order the items
     * by date.
     */

    public void showOrderViewByDialog() {

        // The container must be a Screen, or this cast throws.
        Screen containerScreen = (Screen) view.getContainerUiScreen();

        final String[] items = new String[] {
            localization.getLanguage("main_screen_view_order_by_date_taken"),
            localization.getLanguage("main_screen_view_order_by_date_modified")};

        // DEFAULT and BY_CREATION_DATE both map to radio index 0, every other order to 1.
        final int currentOrder = (getCurrentOrder()==ViewOrder.DEFAULT
                || getCurrentOrder()==ViewOrder.BY_CREATION_DATE)?0:1;

        // The chosen index is passed to orderBy.
        PlatformFactory.getDialogManager().showSingleChoiceRadioDialog(containerScreen,
                localization.getLanguage("main_screen_view_order_by_date"),
                items,
                currentOrder,
                localization.getLanguage("dialog_ok"),
                which -> FullSourceViewController.this.orderBy((int) which));
    }

    /**
     * Index 0 selects creation date, 1 modification date, and any other index falls back to
     * DEFAULT.
     */
    private void orderBy(int which) {
        ViewOrder order = ViewOrder.DEFAULT;

        switch(which) {
            case 0:
                order = ViewOrder.BY_CREATION_DATE;
                break;
            case 1:
                order = ViewOrder.BY_MODIFICATION_DATE;
                break;
        }

        setViewOrder(order);
        requestRefreshMetadataView();

        // After the reload request, the view's section factory is invalidated so sections are
        // rebuilt for the new order.
        view.invalidateSectionFactory();
    }

    /*
     * Recompute the folders data.
     */
    public void reloadFoldersData() {

        //Get current folder
        Folder folder = getFolderFilter();

        // With a folder filter set, the folder is re-resolved, since the folders table may have
        // changed.
        if (folder != null) {

            //Check if we can filter on this folder
            ViewFilter viewFilter = mViewFilterManager.getViewFilterById(ViewFilter.ID.FOLDER);
            // Id -1 with an empty device name is taken as the root; for example, a filter built
            // from the root resolves back to createOrRetrieveFolderRoot.
            if (folder.getId()==-1 && folder.getDeviceName().isEmpty()) {
                viewFilter.updateFilter(Folders.createOrRetrieveFolderRoot());
            } else {
                viewFilter.updateFilter(getFolders().retrieveFolder(folder.getId()));
            }

            // If the folder still exists, FOLDER_TREE is rebuilt from the refreshed folder, and
            // that filter call also emits FilterChanged.
            if (viewFilter.getFilter() != null) {
                //Folder exist, apply filter on that
                filter(createFilter(ViewFilter.ID.FOLDER_TREE, new FolderTree(((Folder) viewFilter.getFilter()))));

            } else {

                if (Log.isLoggable(Log.DEBUG)) {
                    Log.debug(TAG_LOG,
                            "Unable to find folder with id " + folder.getId() + ", " +
                                    "search first parent");
                }

                // The parent filter, or cancelFilterByFolder, reaches reloadFoldersData again
                // through reloadSynchronousDataAndState, which is why this path returns without
                // invalidating here.
                if (!filterOnFirstAvailableParent(folder)) {
                    Log.debug(TAG_LOG,
                            "Unable to find a parent for this folder, cancelling filter ");
                    cancelFilterByFolder();
                }
                return;
            }
        }

        // Dropping the cache makes refreshFoldersDataView recompute the cursor through
        // computeFoldersData.
        invalidateFoldersData();
        refreshFoldersDataView();
    }

    /**
     * Magic folders never move up, and without a FOLDER_TREE filter there is no ancestry to walk.
     * Example: a tree built from folder 7 (parent 3, whose parent is -1) maps 7→3 and 3→-1; if 7
     * is deleted, folder 3 is returned, and if 3 is also gone, the root is returned.
     */
    private boolean filterOnFirstAvailableParent(Folder folder) {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG,
                    "Filtering on first parent of folder " + folder.getName());
        }

        if (folder.isMagicFolder()) {
            return false;
        }

        if (isFilterNonNull(ViewFilter.ID.FOLDER_TREE)) {

            if (folder != null) {
                FolderTree tree = (FolderTree) getFilter(ViewFilter.ID.FOLDER_TREE);
                Folder parent = tree.getFirstAvailableParent(folder.getId());
                if (Log.isLoggable(Log.DEBUG)) {
                    Log.debug(TAG_LOG,
                            "Found parent of of folder " + folder.getName() + ": parent is " +
                                    (parent == null ? " null" : parent.getName())) ;
                }
                if (parent != null) {
                    filter(parent);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void reloadSynchronousDataAndState() {
        // Active states are set before the folders cursor is reloaded.
        updateMetadataActiveState();
        reloadFoldersData();
    }

    protected void updateMetadataActiveState() {
        // Metadata stays active in both branches; only folder visibility follows the folder
        // filter.
        if (getFolderFilter() != null) {
            // filtered by folder
            setFoldersActive(true);
            setMetadataActive(true);
        } else {
            // Standard state, browsing folders
            setFoldersActive(false);
            setMetadataActive(true);
        }
    }

    protected void refreshMetadataView() {
        requestRefreshMetadataView();
    }

    /**
     * Refresh the folders data presented on the screen
     *
     */
    public void refreshFoldersDataView() {

        // Reuses the cached cursor unless invalidateFoldersData ran first.
        if(view != null) {
            view.updateFolders(getFoldersData());
        }

        updateActionBarTitle();
    }

    @Override
    protected void updateView() {

        // Refresh metadata
        requestRefreshMetadataView();
        if(view != null) {
            view.updateFolders(getFoldersData());
        }
        updateActionBarTitle();
    }

    public abstract Cursor computeFoldersData();

    /**
     * Lazy cache: computeFoldersData runs only when the field is null, so the same cursor is
     * returned until invalidateFoldersData.
     */
    public Cursor getFoldersData() {
        if(foldersData == null) {
            foldersData = computeFoldersData();
        }

        return foldersData;
    }

    protected void invalidateFoldersData() {
        // Only the reference is dropped; the next getFoldersData call recomputes.
        foldersData = null;
    }


    protected void setMetadataActive(boolean active) {
        // Unlike refreshFoldersDataView, this does not check view for null.
        view.setMetadataActive(active);
    }

    protected void setFoldersActive(boolean active) {
        view.setFoldersActive(active);
    }

    // **********************************************************************
    //             Menu items
    // **********************************************************************
    protected void saveItems(Vector<Long> itemsIdsToSave) {

        final Screen containerScreen = (Screen) view.getContainerUiScreen();
        // The second argument is the negation of the plugin's force-selection flag for the
        // download location.
        saveItemsHandler.saveItems(itemsIdsToSave,
                        !refreshablePlugin.getForceSelectionOfDownloadLocation(),
                        containerScreen,
                        false);
    }

    protected void addToLabelsSelected() {
        int selectedCount = getSelectedItemsCount();

        // Nothing happens with an empty selection.
        if(selectedCount > 0) {
            // A copy is handed over, so later selection changes don't reach the handler.
            Vector<Long> itemsIdsToAddTo = new Vector<Long>(getSelectedItemsIds());
            Screen currentScreen = (Screen) view.getContainerUiScreen();
            // The current label id is passed when a label filter is set, otherwise -1.
            addToLabelHandler.handlePromptLabelPickerForItems(itemsIdsToAddTo, currentScreen, isFilteredByLabel()? getLabelFilter().getId() : -1L);
        }
    }

    protected void sendTo() {
        // Analytics is sent before the share sheet opens.
        reportToMonitorByCloud(Event.SHARE);
        ShareVia.from((Context) getScreen(), controller).withItems(getSelectedItemsIdsList(), refreshablePlugin).show();
    }


    protected void getLink() {
        ShareVia.from(getScreen().getUiScreen(), controller).withItemsLink(getSelectedItemsIdsList(), refreshablePlugin).show();
    }

    private Screen getScreen(){
        return (Screen)view.getContainerUiScreen();
    }

    private List<Long> getSelectedItemsIdsList(){
        return new ArrayList<>(getSelectedItemsIds());
    }

    /**
     * Collects the distinct non-null origin values of the selected items and sends one event per
     * origin; items with origins A, A, B and none give two events. getColIndexOrThrow throws if a
     * tuple has no origin column.
     */
    private void reportToMonitorByCloud(Event event) {
        // Get selected items
        final List<String> cloudsList = new LinkedList<>();
        for (Long id : getSelectedItemsIds()) {
            final Tuple t = getTupleForItemId(id);
            final int originColumn = t.getColIndexOrThrow("origin");
            final String cloudFromItemOnOriginColumn = t.getStringFieldOrNullIfUndefined(
                    originColumn);
            if (cloudFromItemOnOriginColumn != null
                    && !cloudsList.contains(cloudFromItemOnOriginColumn)) {
                cloudsList.add(cloudFromItemOnOriginColumn);
            }
        }

        // Send one event per cloud found in the selected items
        for (String cloud : cloudsList) {
            final AnalyticsExtras extras = new AnalyticsExtras();
            extras.put(ExtraKey.ITEM, AnalyticsUtils.Companion.getSourceNameExtraValue(refreshablePlugin.getTag()));
            extras.put(ExtraKey.CLOUD, AnalyticsUtils.Companion.normalizeCloudValue(cloud));
            Analytics.monitor.sendEvent(event, extras);
        }
    }

    protected void removeFromLabelsSelected() {
        int selectedCount = getSelectedItemsCount();

        // Requires both a non-empty selection and a label filter, since items are removed from
        // that label.
        if(selectedCount > 0 && isFilteredByLabel()) {
            Vector<Long> itemsIdsToRemoveFrom = new Vector<Long>(getSelectedItemsIds());
            Screen currentScreen = (Screen) view.getContainerUiScreen();
            removeFromLabelHandler.handleRemoveItemsFromLabel(itemsIdsToRemoveFrom, getLabelFilter(), currentScreen);
        }
    }

    protected void postToFamilyHubSelected() {
        int selectedCount = getSelectedItemsCount();

        if(selectedCount > 0) {
            Vector<Long> itemsIdsToPost = new Vector<Long>(getSelectedItemsIds());
            Screen currentScreen = (Screen) view.getContainerUiScreen();
            familyHubActionHandler.postItemsToFamilyHub(itemsIdsToPost, refreshablePlugin, currentScreen);
        }
    }

    /**
     * Only wraps a copy of the selection in an AddToFolder intent; addToFolderTansformer later
     * runs the picker on the main thread.
     */
    protected void addToFoldersSelected() {
        Single.just(getSelectedItemsIdsList())
                .map(items -> new FullSourceViewIntent.AddToFolder(items))
                .subscribe(intentsSubject::onNext, RXUtils.LOG_ERROR);
    }

    /**
     * Lets the user pick a folder and adds the given items to it.
     * @param selectedItemIds the ids of the items to add
     */
    protected abstract Completable performAddToFolderWithPicker(List<Long> selectedItemIds);

    /**
     * The save handler doubles as the result receiver for save-to requests.
     */
    public SaveToResultReceiver getSaveToResultReceiver() {
        return saveItemsHandler;
    }

    protected Tuple getTupleForItemId(Long id) {
        return MediaMetadataUtils.retrieveItemTuple(id, getDataTable());
    }

    private boolean isCopyrighted(Tuple item) {
        return MediaMetadataUtils.isCopyrighted(item);
    }

    /**
     * Filter methods
     */
    public void filter(Label label) {
        // createActiveFilter marks every other filter inactive before this one is set active; the
        // synchronous state is then reloaded.
        filter(createActiveFilter(ViewFilter.ID.LABEL, label));
        reloadSynchronousDataAndState();
    }

    /**
     * Filter the view by the given folder and ensuring subsequent navigation to children of the given
     * folder is possible. Ensures that the folder is active.
     * @param folder The folder to filter by.
     */
    public void filter(Folder folder) {
        // The FOLDER filter is active; the FOLDER_TREE filter is not marked active and only stores
        // ancestry. Each call emits its own FilterChanged.
        filter(createActiveFilter(ViewFilter.ID.FOLDER, folder));
        // This filter allows us to reach the first parent if any of the children
        // has been deleted
        filter(createFilter(ViewFilter.ID.FOLDER_TREE, new FolderTree(folder)));
        reloadSynchronousDataAndState();
    }

    public void filter(Service serviceFilter) {
        filter(createActiveFilter(ViewFilter.ID.SERVICE, serviceFilter));
        reloadSynchronousDataAndState();
    }

    public void filterByMediaType(String mediaType) {
        filter(createActiveFilter(ViewFilter.ID.MEDIA_TYPE, mediaType));
        reloadSynchronousDataAndState();
    }

    public void filter(ExtensionsFilter filter) {
        filter(createActiveFilter(ViewFilter.ID.FILE_EXTENSION, filter));
        reloadSynchronousDataAndState();
    }

    public void filterByFavorite(boolean favorite) {
        filter(createActiveFilter(ViewFilter.ID.FAVORITE, favorite));
        reloadSynchronousDataAndState();
    }

    public void filterByArtist(String artist) {
        filter(createActiveFilter(ViewFilter.ID.ARTISTS, artist));
        reloadSynchronousDataAndState();
    }

    public void filterByLocalOnly(boolean localOnlyFilter) {
        filter(createActiveFilter(ViewFilter.ID.LOCAL_ONLY, localOnlyFilter));
        reloadSynchronousDataAndState();
    }

    public void filterByRemoteOnly() {
        // The value is always true here, so this only turns on the already-uploaded filter.
        filter(createActiveFilter(ViewFilter.ID.ALREADY_UPLOADED, true));
        reloadSynchronousDataAndState();
    }

    public void filterByDateRange(DateRange dateRange) {
        filter(createActiveFilter(ViewFilter.ID.DATE_RANGE, dateRange));
        reloadSynchronousDataAndState();
    }

    /**
     * Every add emits FilterChanged, so filter(Folder) emits two; switchMap in
     * filterChangedTransformer drops the earlier computation when the next arrives.
     */
    private void filter(ViewFilter viewFilter) {
        mViewFilterManager.addFilter(viewFilter);
        intentsSubject.onNext(new FullSourceViewIntent.FilterChanged());
    }

    private ViewFilter createFilter(ViewFilter.ID id, Object filter) {
       return mViewFilterFactory.createFilter(id, filter);
    }

    /**
     * A null from the factory is returned as is, without being marked active.
     */
    private ViewFilter createActiveFilter(ViewFilter.ID id, Object filter) {
        mViewFilterManager.resetFiltersActiveState();
        ViewFilter viewFilter = createFilter(id, filter);
        if (null != viewFilter) {
            viewFilter.setActive(true);
        }
        return viewFilter;
    }

    public ViewFilter getActiveViewFilter() {
        return mViewFilterManager.getActiveFilter();
    }

    private Object getFilter(ViewFilter.ID id) {
        return mViewFilterManager.getFilterById(id);
    }

    private void removeViewFilter(ViewFilter.ID id) {
        mViewFilterManager.removeFilter(id);
        // Removal also triggers a recompute through FilterChanged.
        intentsSubject.onNext(new FullSourceViewIntent.FilterChanged());
    }

    public void cancelFilter(ViewFilter.ID id) {
        removeViewFilter(id);
    }

    private boolean isFilterNonNull(ViewFilter.ID id) {
        return getFilter(id) != null;
    }

    public void filterFromMagicFolder() {
        // Delegates to filter(Folder), so a FOLDER_TREE is built for the magic folder too.
        final Folder folder = getFolders().retrieveMagicFolder();
        filter(folder);
    }

    public boolean isFilteredByRootFolder() {
        // Uses equals, so any folder equal to the root counts, and a null folder filter gives
        // false.
        return Folders.createOrRetrieveFolderRoot().equals(getFolderFilter());
    }

    @Override
    protected void clearFilterInternal() {
        super.clearFilterInternal();
        // Only clears the manager; no intent is emitted here.
        mViewFilterManager.clearFilters();
    }

    /**
     * Cancel label filter and application update
     */
    public void cancelFilterByLabel() {

        // Captured before removal, so the reload runs only if a label filter was actually removed.
        boolean wasFiltered = isFilteredByLabel();

        removeViewFilter(ViewFilter.ID.LABEL);

        if (wasFiltered) {
            reloadSynchronousDataAndState();
        }
    }

    /**
     * Cancel folder filter and application update
     */
    public void cancelFilterByFolder() {

        boolean wasFiltered = isFilteredByFolder();

        removeViewFilter(ViewFilter.ID.FOLDER);
        // FOLDER_TREE is reset to the root's ancestry so later parent lookups start from the root.
        filter(createFilter(ViewFilter.ID.FOLDER_TREE, new FolderTree(Folders.createOrRetrieveFolderRoot())));

        if (wasFiltered) {
            reloadSynchronousDataAndState();
        }
    }

    /**
     * Get whether the metadata is filtered or not.
     * @return true if any filter is applied
     */
    @Override
    public boolean isFiltered() {
        // True if the base class or any listed filter reports a filter.
        return super.isFiltered() ||
                isFilteredByLabel() ||
                isFilteredByFolder() ||
                isFilteredByService() ||
                isFilteredByFileExtension() ||
                isFavoriteSelectionNeeded() ||
                isFilteredByShared() ||
                isFilteredByArtist() ||
                isFilteredByMediaType() ||
                isFilteredByAlbum() ||
                isFilteredByLocalOnly() ||
                isFilteredByAlreadyUploaded();
    }



    /**
     * @return true if the view is filtered by file extension. Otherwise false
     */
    public boolean isFilteredByFileExtension() {
        return (getFileExtensionFilter() != null);
    }

    /**
     * @return true if the view is filtered by album. Otherwise false
     */
    public boolean isFilteredByAlbum() {
        Label labelFilter = getLabelFilter();
        // The label origin is compared to the DEFAULT origin string; a null origin would throw
        // here.
        return labelFilter != null && labelFilter.getOrigin().equals(Labels.Origin.DEFAULT.toString());
    }

    /**
     * @return true if the view is filtered by highlight. Otherwise false
     */
    public boolean isFilteredByHighlight() {
        Label labelFilter = getLabelFilter();
        return labelFilter != null && Labels.isHighlightOrigin(labelFilter.getOrigin());
    }

    /**
     * @return true if the view is filtered by tags/albums/favorites. Otherwise false
     */
    public boolean isFilteredByLabel() {
        return (getLabelFilter() != null);
    }

    /**
     * @return true if the view is filtered by album or highlight labels. Otherwise false
     */
    public boolean isFilteredByAlbumOrHighlight() {
        return isFilteredByAlbum() || isFilteredByHighlight();
    }

    /**
     * @return the LabelFilter filter set on this view
     */
    public Label getLabelFilter() {
        return (Label) getFilter(ViewFilter.ID.LABEL);
    }

    /**
     * @return true if the view is filtered by folder. Otherwise false
     */
    public boolean isFilteredByFolder() {
        // The root is compared by reference, so only the very instance from
        // createOrRetrieveFolderRoot counts as unfiltered.
        return (getFolderFilter() != null) && (getFolderFilter() != Folders.createOrRetrieveFolderRoot());
    }

    /**
     * @return true if the view is filtered by media type. Otherwise false
     */
    public boolean isFilteredByMediaType() {
        return (getMediaTypeFilter() != null);
    }

    public boolean isFilteredByService() {
        return (getServiceFilter() != null);
    }

    public boolean isFilteredByArtist() {
        return (getArtistFilter() != null);
    }

    public boolean isFilteredByDateRange() {
        return (getDateRangeFilter() != null);
    }

    public Folder getFolderFilter() {
        return (Folder) getFilter(ViewFilter.ID.FOLDER);
    }

    public DateRange getDateRangeFilter() {
        return (DateRange) getFilter(ViewFilter.ID.DATE_RANGE);
    }

    @Override
    public Service getServiceFilter() {
        return (Service) getFilter(ViewFilter.ID.SERVICE);
    }

    /**
     *
     * @return the media type filter applied to this view.
     */
    @Override
    public String getMediaTypeFilter() {
        return (String) getFilter(ViewFilter.ID.MEDIA_TYPE);
    }

    public boolean isFavoriteSelectionNeeded() {
        // A missing FAVORITE filter gives false; otherwise the stored Boolean is unboxed.
        return isFilterNonNull(ViewFilter.ID.FAVORITE) && (boolean) getFilter(ViewFilter.ID.FAVORITE);
    }

    public String getArtistFilter() {
        return (String) getFilter(ViewFilter.ID.ARTISTS);
    }

    public boolean getLocalOnlyFilter() {
        return isFilterNonNull(ViewFilter.ID.LOCAL_ONLY) && (boolean) getFilter(ViewFilter.ID.LOCAL_ONLY);
    }
    public boolean getAlreadyUploadedFilter() {
        return isFilterNonNull(ViewFilter.ID.ALREADY_UPLOADED) && (boolean) getFilter(ViewFilter.ID.ALREADY_UPLOADED);
    }

    /**
     * This is called when the user clicks on the connection settings menu item.
     */
    public void viewConnectionServiceMenuOptionSelected() {
        // Opens the service connection screen only when a service filter is set, passing the
        // service name and the home screen ordinal as parent.
        if (this.getServiceFilter() != null) {
            final Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("SERVICE_NAME_PARAM", this.getServiceFilter().getServiceName());
            parameters.put("PARENT_VIEW_PARAM", Controller.ScreenID.HOME_SCREEN_ID.ordinal());
            displayManager.showScreenFromParent(Controller.ScreenID.SERVICE_VIEW_CONNECTION_SCREEN_ID, (Screen)view.getContainerUiScreen(), parameters);
        }
    }

    /**
     * Opens the service connection screen for the filtered service.
     */
    public void openLayoutMenu() {
        // Opens the same screen with the same parameters as
        // viewConnectionServiceMenuOptionSelected.
        if (this.getServiceFilter() != null) {
            final Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("SERVICE_NAME_PARAM", this.getServiceFilter().getServiceName());
            parameters.put("PARENT_VIEW_PARAM", Controller.ScreenID.HOME_SCREEN_ID.ordinal());
            displayManager.showScreenFromParent(Controller.ScreenID.SERVICE_VIEW_CONNECTION_SCREEN_ID, (Screen)view.getContainerUiScreen(), parameters);
        }
    }

    @Override
    public List<String> filtersAvailable(Service serviceFilter) {
        List<String> filters = new ArrayList<String>();

        // A new ordered view is built on each call, so the list follows the current label filter
        // and order.
        List<String> availableFilters = createMediaOrderedView().getAvailableFilters(serviceFilter);

        filters.addAll(availableFilters);
        // List.remove(Object) drops only the first "NONE".
        if (filters.contains("NONE")) {
            //No filters for this view
            filters.remove("NONE");
        }

        return filters;
    }

    @Override
    public List<String> getLocalizedFilters(Service serviceFilter) {
        List<String> filters = filtersAvailable(serviceFilter);
        List<String> localizedFilters = new ArrayList<String>();
        for (String filter : filters) {
            if(!filter.equals("LABEL")) {
                // Keys are "search_by_" plus the lowercased name, for example MEDIA_TYPE gives
                // search_by_media_type; LABEL uses the plugin-specific variant.
                localizedFilters.add(localization.getLanguage("search_by_" + filter.toLowerCase()));
            } else {
                localizedFilters.add(localization.getLanguageWithSource("search_by_" + filter.toLowerCase(), refreshablePlugin.getTag()));
            }
        }
        return localizedFilters;
    }

    /*
     * Get the extension of files to which the search is applied.
     * If null all extensions are included in the search
     */
    public ExtensionsFilter getFileExtensionFilter() {
        return (ExtensionsFilter) getFilter(ViewFilter.ID.FILE_EXTENSION);
    }

    public void filterByShared(boolean shared) {
        filter(createActiveFilter(ViewFilter.ID.SHARED, shared));
        reloadSynchronousDataAndState();
    }

    /**
     * By default it returns false, otherwise if it is set, depending on whether you want to see
     * only shared items or not, it returns true or false.
     * @return true if only shared items are shown
     */
    public boolean isFilteredByShared() {
        return isFilterNonNull(ViewFilter.ID.SHARED) && (boolean) getFilter(ViewFilter.ID.SHARED);
    }

    public boolean isFilteredByLocalOnly() {
        return isFilterNonNull(ViewFilter.ID.LOCAL_ONLY) && (boolean) getFilter(ViewFilter.ID.LOCAL_ONLY);
    }

    public boolean isFilteredByAlreadyUploaded() {
        return isFilterNonNull(ViewFilter.ID.ALREADY_UPLOADED) && (boolean) getFilter(ViewFilter.ID.ALREADY_UPLOADED);
    }

    /**
     * Factory method used to obtain a ViewFilterFactory according to the
     * specific controller. Every subclass of
     * <code>FullSourceViewController</code> has to provide its own
     * <code>ViewFilterFactory</code> since every controller needs its own
     * <code>ViewFilter</code> implementations.
     * @return A <code>ViewFilterFactory</code> object
     */
    protected abstract ViewFilterFactory createViewFilterFactory();

    /**
     * Empty hook for subclasses to override.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void processIntents(Observable<FullSourceViewIntent> intents) {
        // The subject is subscribed as an observer, so an onComplete or onError from the given
        // stream is forwarded and ends intentsSubject.
        intents.subscribe(intentsSubject);
    }


    private Observable<FullSourceViewState> compose() {
        // Intents move to the io thread; the initial FirstLoad comes before any subject intent,
        // and replay(1).autoConnect(0) connects at once and replays the last state to later
        // subscribers.
        return intentsSubject
                .observeOn(Schedulers.io())
                .startWith(new FullSourceViewIntent.FirstLoad())
                .compose(RxLog.log("FSV-Intents"))
                .compose(firstLoadFilter)
                .compose(intentProcessor)
                .replay(1)
                .autoConnect(0);
    }

    /**
     * flatMap lets reloads overlap without cancelling each other; each emits loading, then
     * showItems, or idle when the subclass returns a null cursor, which makes the Maybe empty.
     */
    private ObservableTransformer<FullSourceViewIntent,FullSourceViewState> loadIntentTransformer = intent ->
            intent.flatMap(loadIntent ->
                Maybe.fromCallable(this::internalComputeMetadataCursor)
                        .map(FullSourceViewState::showItems)
                        .switchIfEmpty(Single.just(FullSourceViewState.idle()))
                        .toObservable()
                        .startWith(FullSourceViewState.loading()));

    /**
     * switchMap cancels a pending computation when a newer filter change arrives; each emits
     * searching before the result.
     */
    private ObservableTransformer<FullSourceViewIntent,FullSourceViewState> filterChangedTransformer = intent ->
            intent
                    .switchMap(change -> Maybe.fromCallable(this::internalComputeMetadataCursor)
                    .subscribeOn(Schedulers.io())
                    .map(FullSourceViewState::showItems)
                    .switchIfEmpty(Single.just(FullSourceViewState.idle()))
                    .toObservable()
                    .startWith(FullSourceViewState.searching()));

    /**
     * Each request becomes a root-folder action whose ids go to performAddToFolderWithPicker on
     * the main thread.
     */
    private ObservableTransformer<FullSourceViewIntent.AddToFolder,FullSourceViewState> addToFolderTansformer = intent ->
            intent
                    .map(addItems -> new FolderAction.AddToRootFolder(addItems.getItemIds()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapCompletable(action ->performAddToFolderWithPicker(action.getItemIds()))
                    .toSingleDefault(FullSourceViewState.idle())
                    .toObservable();

    /**
     * publish shares one upstream between the two branches, so only the first FirstLoad passes and
     * all other intents flow through unchanged.
     */
    private ObservableTransformer<FullSourceViewIntent, FullSourceViewIntent> firstLoadFilter = intent ->
            intent.publish(shared ->
                    Observable.merge(
                            //take the first the FirstLoad intent
                            shared.ofType(FullSourceViewIntent.FirstLoad.class).take(1),
                            //propagate all the other intents
                            shared.filter(i -> !(i instanceof FullSourceViewIntent.FirstLoad))
                    )
             );

    /**
     * Routes ReloadIntent and FirstLoad to the load transformer, FilterChanged to the filter
     * transformer and AddToFolder to the folder transformer; intents of any other type produce no
     * state.
     */
    private ObservableTransformer<FullSourceViewIntent, FullSourceViewState> intentProcessor = intentSharedSourceView ->
            intentSharedSourceView.publish(shared -> {
                List<Observable<FullSourceViewState>> list = new ArrayList<>();

                Observable<FullSourceViewState> filterChange = shared.ofType(FullSourceViewIntent.ReloadIntent.class).compose(loadIntentTransformer);
                Observable<FullSourceViewState> load = shared.ofType(FullSourceViewIntent.FirstLoad.class).compose(loadIntentTransformer);
                Observable<FullSourceViewState> filter = shared.ofType(FullSourceViewIntent.FilterChanged.class).compose(filterChangedTransformer);
                Observable<FullSourceViewState> addToFolder = shared.ofType(FullSourceViewIntent.AddToFolder.class).compose(addToFolderTansformer);

                list.add(filterChange);
                list.add(load);
                list.add(filter);
                list.add(addToFolder);


                return Observable.merge(list);
            });

    public @NotNull Observable<FullSourceViewState> states() {
        // As a BehaviorSubject, it hands each new subscriber the latest state at once.
        return stateBehaviorSubject;
    }


    /**
     * Compute the metadata cursor.
     * Warning: This method is blocking.
     */
    @Deprecated
    public Cursor computeMetadata() {
        Log.debug("RXSEARCH", "blocking compute metadata");
        // Blocks the caller while the io computation runs; the result is published straight into
        // the state subject, outside the intent pipeline, and null is returned for a null cursor.
        return computeMetadataAndPublish().blockingGet();
    }

    /**
     * Get the number of items considering the filter applied to this controller
     *
     * @return Number of items considering the filter applied to this mediaSet
     */
    public int getMetadataSize() {
        int size = 0;

        // Returns 0 before the first cursor state or when the latest state has no cursor.
        if (stateBehaviorSubject.getValue() == null || stateBehaviorSubject.getValue().getItemsCursor() == null) {
            return size;
        }

        Cursor c = stateBehaviorSubject.getValue().getItemsCursor();

        try {
            size = c.getCount();
        } catch (Exception e) {
            Log.error(TAG_LOG, "Exception in computing data size", e);
        }

        return size;
    }

    private Maybe<Cursor> computeMetadataAndPublish() {

        return Maybe.fromCallable(this::internalComputeMetadataCursor)
                .subscribeOn(Schedulers.io())
                .doOnSuccess( c-> stateBehaviorSubject.onNext(FullSourceViewState.showItems(c)));
    }


    private  void requestRefreshMetadataView() {
        // Only queues the intent; the cursor is computed later in the pipeline.
        intentsSubject.onNext(new FullSourceViewIntent.ReloadIntent());
    }

    /**
     * Internal method: can be implemented by the sub class so that subsequent additional filters are applied
     * after the filter applied by the derived classes of this controller
     *
     * @return the cursor over the metadata shown by the view
     */
    protected abstract Cursor internalComputeMetadataCursor();

    /**
     * Returns a QueryResultProvider that creates a query to retrieve the
     * metadata presented by the view.
     *
     * @return the query result provider
     */

    protected abstract QueryResultProvider getQueryResultProvider();
    /**
     * Get the metadata mediaSetView. This method is used to perform operations on items.
     *
     * @return the metadata media set view
     */
    protected abstract MediaSetView getMetadataMediaSetView();

    protected boolean isDigitalLife() {
        // Default passed to the thumbnail provider; subclasses may override it.
        return true;
    }

    @Override
    public boolean runOnSeparateThread() {
        // Don't force to run in separate thread
        // as compute of metadata is done asynchronously by the state behaviour subject
        return false;
    }

    @Override
    public void receiveMessage(BusMessage message) {
        // The base handles the message first.
        super.receiveMessage(message);
        if(message instanceof ServiceImportStatusChangedMessage) {
            ServiceImportStatusChangedMessage msg = (ServiceImportStatusChangedMessage) message;
            // Import changes count only for media types this plugin serves.
            if (refreshablePlugin.getSapiMediaTypes().contains(msg.getMediaType())) {
                if (view != null) {
                    view.updateEmptyView(true);
                }
            }
        } else if (message instanceof RefreshMessage) {
            RefreshMessage msg = (RefreshMessage) message;
            int code = msg.getCode();
            // Only codes 3 and 4 refresh the empty view.
            if (code == 3 || code == 4) {
                if (view != null) {
                    view.updateEmptyView(true);
                }
            }
        }
    }

    @Override
    protected String getItemNotSelectableDueToMaxSizeMessage() {
        // Single-item variant of the size message in selectAllItems, with the same ${MAX_SIZE}
        // substitution.
        String msg = localization.getLanguageWithSource("multiselect_cannot_select_for_size", refreshablePlugin.getTag());
        long maxItemSize = refreshablePlugin.getConfig().getMaxItemSize();
        String messageToShow = StringUtil.replaceAll(msg, "${MAX_SIZE}", StringUtil.getFormattedSize
                (maxItemSize, localization.getLanguage("accountsettings_unitsKB"),
                        localization.getLanguage("accountsettings_unitsMB"),
                        localization.getLanguage("accountsettings_unitsGB")));
        return messageToShow;
    }

    /**
     * Snapshot of one folder's ancestry as a child id → parent id map, kept so a parent can be
     * found after the folder or some ancestors are deleted.
     */
    public class FolderTree {

        Map<Long, Long> map = new HashMap<Long, Long>();

        public FolderTree(Folder folder) {
            while(folder != null) {
                long folderId = folder.getId();
                long parentFolderId = folder.getParentId();

                map.put(folderId, parentFolderId);

                // The walk stops when retrieveFolder returns null for a parent id; the last parent
                // id stays stored as a value.
                folder = getFolders().retrieveFolder(parentFolderId);
            }
        }

        /**
         * Starts from the parent of id, never id itself; -1 maps to the root, and the first
         * ancestor that still exists is returned. Null means the stored chain ran out.
         */
        public Folder getFirstAvailableParent(long id) {
            while(map.containsKey(id)) {
                id = map.get(id);

                //Check if is the root folder
                Folder folder;
                if (id == -1) {
                    folder = Folders.createOrRetrieveFolderRoot();
                } else {
                    folder = getFolders().retrieveFolder(id);
                }

                if(folder != null) {
                    return folder;
                }
            }

            //No parent found, return null
            return null;
        }

        @Override
        public String toString() {
            return map.toString();
        }
    }

    private class ItemPlayerStatusChangeMessageListener implements BusMessageHandler {

        /**
         * {@inheritDoc}
         */
        @Override
        public void receiveMessage(BusMessage message) {

            if(message instanceof ItemPlayer.ItemPlayerStatusChangeMessage) {

                if(Log.isLoggable(Log.TRACE)) {
                    Log.trace(TAG_LOG, "ItemPlayerStatusChangeMessage - Full source view got item player status change message");
                }

                ItemPlayer.ItemPlayerStatusChangeMessage statusChangeMessage = (ItemPlayer.ItemPlayerStatusChangeMessage)message;
                // Reloads only for messages from this controller's plugin instance, compared by
                // identity.
                if(refreshablePlugin == statusChangeMessage.getRefreshablePlugin()) {
                    requestRefreshMetadataView();
                }
            } else {
                if(Log.isLoggable(Log.TRACE)) {
                    Log.trace(TAG_LOG, "ItemPlayerStatusChangeMessage - Full source view got message, but is not an item player status change message!");
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean runOnSeparateThread() {
            // The bus runs this handler on a separate thread.
            return true;
        }

    }
}
