package com.gallavio.client.controller;

import android.app.Activity;

import androidx.appcompat.view.ActionMode;

import com.gallavio.client.customization.Customization;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.services.Service;
import com.gallavio.client.source.ThumbnailsProvider;
import com.gallavio.client.ui.ThumbnailsGridView;
import com.gallavio.client.ui.Widget;
import com.gallavio.client.ui.view.ThumbnailView;
import com.gallavio.storage.Tuple;
import com.gallavio.util.StringUtil;
import com.gallavio.util.bus.BusMessage;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Base of the controllers of the thumbnail grids: the order the items are shown in, and the
 * multi-select mode with the items selected in it.
 */
public abstract class ThumbnailsGridViewController {

    /**
     * The order of the items. DEFAULT is the source's own order.
     */
    public enum ViewOrder {
        DEFAULT,
        BY_CREATION_DATE,
        BY_MODIFICATION_DATE
    }

    /**
     * Whether an item can be added to the selection, and why not.
     */
    public enum ItemSelectability {
        SELECTABLE,
        NOT_SELECTABLE_DUE_TO_MAX_ITEMS_COUNT,
        NOT_SELECTABLE_DUE_TO_MAX_SIZE
    }

    protected ThumbnailsGridView gridView;
    protected Controller controller;
    protected Localization localization;
    protected Customization customization;
    protected DisplayManager displayManager;

    /** The selected item ids, in the order they were selected. */
    protected final Collection<Long> selectedItemsIds = new LinkedHashSet<Long>();

    private ViewOrder currentOrder = ViewOrder.DEFAULT;
    private boolean multiSelectEnabled = false;

    /** The text searched for; null or empty when there is no search. */
    private String searchFilter;
    /** The field the search applies to (one of filtersAvailable); null for the default. */
    private String filterFromSearch;
    /** Whether the search box is open, even with no text in it yet. */
    private boolean searchActive = false;
    /** Whether the marks (upload, download, origin ...) are drawn over the thumbnails. */
    private boolean marksLayerOverThumbnailsEnabled = true;

    public ThumbnailsGridViewController(ThumbnailsGridView view, Controller c) {
        this.gridView = view;
        this.controller = c;
        this.localization = c.getLocalization();
        this.customization = c.getCustomization();
        this.displayManager = c.getDisplayManager();
    }

    public ViewOrder getCurrentOrder() {
        return currentOrder;
    }

    public void setViewOrder(ViewOrder order) {
        currentOrder = order;
    }

    public boolean isMultiSelectEnabled() {
        return multiSelectEnabled;
    }

    /**
     * Leaving the multi-select mode drops the selection.
     */
    public void setMultiSelectEnabled(boolean enabled) {
        if (enabled) {
            enterMultiSelectMode();
        } else {
            multiSelectEnabled = false;
            unselectAllItems();
        }
    }

    protected void enterMultiSelectMode() {
        multiSelectEnabled = true;
    }

    public Collection<Long> getSelectedItemsIds() {
        return selectedItemsIds;
    }

    public int getSelectedItemsCount() {
        return selectedItemsIds.size();
    }

    protected void selectItem(Long id) {
        selectedItemsIds.add(id);
    }

    protected void unselectItem(Long id) {
        selectedItemsIds.remove(id);
    }

    public void unselectAllItems() {
        selectedItemsIds.clear();
    }

    /**
     * The most items one selection may hold: the customization's limit.
     */
    protected int maxSelectableItemsCount() {
        return customization.getMaxSelectableItemsCount();
    }

    /**
     * An item can be selected while the selection holds fewer items than the limit.
     */
    protected ItemSelectability isItemSelectable(Long itemId) {
        if (selectedItemsIds.size() >= maxSelectableItemsCount()) {
            return ItemSelectability.NOT_SELECTABLE_DUE_TO_MAX_ITEMS_COUNT;
        }
        return ItemSelectability.SELECTABLE;
    }

    // ------------------------------------------------------------------ view and data

    /** Shows the last computed data in a view just created. */
    public abstract void initView();

    /** Refreshes the view from the data. */
    protected abstract void updateView();

    /** Reloads the data that is computed synchronously, and the state that depends on it. */
    public abstract void reloadSynchronousDataAndState();

    public abstract RefreshablePlugin getRefreshablePlugin();

    /** Recomputes the data and refreshes the view. */
    protected void refreshViewAndData() {
        reloadSynchronousDataAndState();
        updateView();
    }

    // ------------------------------------------------------------------ life cycle

    public void onResume(Widget destinationWidget) {
        if (destinationWidget instanceof ThumbnailsGridView) {
            gridView = (ThumbnailsGridView) destinationWidget;
        }
    }

    public void onDestroy() {
        selectedItemsIds.clear();
    }

    /** Bus messages the grid reacts to; subclasses add theirs. */
    public void receiveMessage(BusMessage message) {
    }

    /**
     * Handles the back key.
     * @return whether it was handled
     */
    public abstract boolean backPressed();

    // ------------------------------------------------------------------ search and filters

    /** Shows only the items matching the text. */
    public void filter(String text) {
        searchFilter = text;
        searchActive = true;
    }

    /** Ends the search: all items show again. */
    public void cancelFilterBySearch() {
        searchFilter = null;
        searchActive = false;
    }

    /** Drops the search; subclasses drop their filters too. */
    protected void clearFilterInternal() {
        searchFilter = null;
        filterFromSearch = null;
    }

    /** @return whether some items are hidden by a filter */
    public boolean isFiltered() {
        return StringUtil.isNotNullNorEmpty(searchFilter);
    }

    public String getSearchFilter() {
        return searchFilter;
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    public void setSearchActive(boolean searchActive) {
        this.searchActive = searchActive;
    }

    public String getFilterFromSearch() {
        return filterFromSearch;
    }

    /** Sets the field the search applies to. */
    public void setFilterFromSearch(String filterFromSearch) {
        this.filterFromSearch = filterFromSearch;
    }

    /** @return the service the items are filtered by, or null */
    public abstract Service getServiceFilter();

    /** @return the media type the items are filtered by, or null */
    public abstract String getMediaTypeFilter();

    /** @return the fields the search can apply to for the service */
    public abstract List<String> filtersAvailable(Service serviceFilter);

    /** @return the names of filtersAvailable, in the user's language */
    public abstract List<String> getLocalizedFilters(Service serviceFilter);

    // ------------------------------------------------------------------ items

    /** Opens the item with the id. */
    protected abstract void openItem(Long itemId);

    public abstract void selectAllItems();

    /** The action mode shown while multi-select is on; null otherwise. */
    public abstract ActionMode getActionMode();

    /** The title shown in the action bar, or in the action mode during multi-select. */
    protected abstract String computeActionBarTitle();

    public void updateActionBarTitle() {
        String title = computeActionBarTitle();
        ActionMode actionMode = getActionMode();
        if (isMultiSelectEnabled() && actionMode != null) {
            actionMode.setTitle(title);
        } else if (title != null && gridView != null && gridView.getContainerUiScreen() instanceof Activity) {
            ((Activity) gridView.getContainerUiScreen()).setTitle(title);
        }
    }

    /**
     * The selection changed: the title (which counts the selection) and the action mode's menu are
     * updated.
     */
    protected void selectedItemsChanged() {
        updateActionBarTitle();
        ActionMode actionMode = getActionMode();
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    /** The message shown when an item too big is tapped in multi-select. */
    protected abstract String getItemNotSelectableDueToMaxSizeMessage();

    /**
     * Multi-select tap: the item is unselected when selected, else selected when selectable; when
     * it is not, the user is told why.
     */
    protected void checkAndSelectItem(ThumbnailView view) {
        Long itemId = view.getItemId();
        if (itemId == null) {
            return;
        }
        if (selectedItemsIds.contains(itemId)) {
            unselectItem(itemId);
            view.setItemSelected(false);
        } else {
            switch (isItemSelectable(itemId)) {
                case SELECTABLE:
                    selectItem(itemId);
                    view.setItemSelected(true);
                    break;
                case NOT_SELECTABLE_DUE_TO_MAX_ITEMS_COUNT:
                    displayManager.showMessage(localization.getLanguageWithNumber(
                            "multiselect_max_selectable_items_count_message", maxSelectableItemsCount()));
                    break;
                case NOT_SELECTABLE_DUE_TO_MAX_SIZE:
                    displayManager.showMessage(getItemNotSelectableDueToMaxSizeMessage());
                    break;
            }
        }
        selectedItemsChanged();
    }

    /** A thumbnail was tapped: selection in multi-select, else the item opens. */
    public void onThumbnailClicked(ThumbnailView view) {
        if (isMultiSelectEnabled()) {
            checkAndSelectItem(view);
        } else {
            openItem(view.getItemId());
        }
    }

    /** A long press starts multi-select with the item selected. */
    public void onThumbnailLongClicked(ThumbnailView view) {
        if (!isMultiSelectEnabled()) {
            setMultiSelectEnabled(true);
        }
        checkAndSelectItem(view);
    }

    // ------------------------------------------------------------------ thumbnails

    public boolean isMarksLayerOverThumbnailsEnabled() {
        return marksLayerOverThumbnailsEnabled;
    }

    public void setMarksLayerOverThumbnailsEnabled(boolean enabled) {
        marksLayerOverThumbnailsEnabled = enabled;
    }

    /**
     * Binds the item's metadata and selection to the view; subclasses then load the thumbnail.
     * @return what cancels the thumbnail's loading
     */
    public Disposable bindMetadataAndLocalThumbnail(ThumbnailView view, Tuple item, ThumbnailView.BindToken token) {
        view.setMarksEnabled(marksLayerOverThumbnailsEnabled);
        view.setItemMetadata(item, getRefreshablePlugin());
        Long itemId = view.getItemId();
        view.setItemSelected(itemId != null && selectedItemsIds.contains(itemId));
        return Disposables.disposed();
    }

    /**
     * Shows the best picture found, unless the view was bound to another item meanwhile.
     */
    protected void setBestLocalThumbnail(ThumbnailView view, ThumbnailView.BindToken token, ThumbnailsProvider.ThumbnailInfo info) {
        if (token == null || token.isValid()) {
            view.setThumbnailPath(info.getBest(), token);
        }
    }
}
