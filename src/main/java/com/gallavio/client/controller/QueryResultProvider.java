package com.gallavio.client.controller;

import com.gallavio.client.services.Service;
import com.gallavio.client.source.Folder;
import com.gallavio.client.source.Label;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives the open-item screen the items it pages through; handed to it in the screen's arguments.
 * The filters of the view the items are opened from are set through the with* methods, each
 * returning this provider, and atItemId names the item opened first.
 */
public abstract class QueryResultProvider implements Serializable {

    protected Folder folderFilter;
    /** The id of the label filter, or null: a label is not serializable. */
    protected Long labelIdFilter;
    /** The name of the service filter, or null. */
    protected String serviceNameFilter;
    protected String mediaTypeFilter;
    /** The file extensions filter as a string, or null for all extensions. */
    protected String fileExtensionFilter;
    protected boolean favoriteSelectionNeeded;
    protected boolean searchByShared;
    protected String searchStringFilter;
    /** The field the search string applies to; null for the default. */
    protected String searchFieldFilter;
    protected Long startItemId;
    protected String artistFilter;
    /** The ids of the items to page through, in the order shown. */
    protected final ArrayList<Long> itemIds = new ArrayList<>();

    public QueryResultProvider withFolderFilter(Folder folder) {
        this.folderFilter = folder;
        return this;
    }

    public QueryResultProvider withLabelFilter(Label label) {
        this.labelIdFilter = label != null ? Long.valueOf(label.getId()) : null;
        return this;
    }

    public QueryResultProvider withServiceFilter(Service service) {
        this.serviceNameFilter = service != null ? service.getServiceName() : null;
        return this;
    }

    public QueryResultProvider withMediaTypeFilter(String mediaType) {
        this.mediaTypeFilter = mediaType;
        return this;
    }

    public QueryResultProvider withFileExtensionFilter(String extensions) {
        this.fileExtensionFilter = extensions;
        return this;
    }

    public QueryResultProvider withFavoriteSelectionNeeded(boolean favoriteSelectionNeeded) {
        this.favoriteSelectionNeeded = favoriteSelectionNeeded;
        return this;
    }

    public QueryResultProvider withSearchByShared(boolean shared) {
        this.searchByShared = shared;
        return this;
    }

    public QueryResultProvider withSearchStringFilter(String searchString, String searchField) {
        this.searchStringFilter = searchString;
        this.searchFieldFilter = searchField;
        return this;
    }

    /** The item the open-item screen starts at. */
    public QueryResultProvider atItemId(Long itemId) {
        this.startItemId = itemId;
        return this;
    }

    public QueryResultProvider withArtist(String artist) {
        this.artistFilter = artist;
        return this;
    }

    public QueryResultProvider withItemIds(List<Long> ids) {
        itemIds.clear();
        itemIds.addAll(ids);
        return this;
    }

    public List<Long> getItemIds() {
        return itemIds;
    }

    public Long getStartItemId() {
        return startItemId;
    }
}
