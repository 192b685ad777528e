package com.gallavio.client.controller;

import com.gallavio.client.customization.Customization;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.ThumbnailsGridView;

import java.util.Collection;
import java.util.LinkedHashSet;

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
}
