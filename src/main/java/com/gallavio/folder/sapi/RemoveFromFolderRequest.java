/*
 * Gson body for removing items from a folder: the id list serializes under items and the folder id
 * under folderid, both marked Expose so serializers requiring it include them.
 */
package com.gallavio.folder.sapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemoveFromFolderRequest {

    @SerializedName("items")
    @Expose
    private List<Long> items;
    @SerializedName("folderid")
    @Expose
    private Long folderid;

    public List<Long> getItems() {
        return items;
    }

    public void setItems(List<Long> items) {
        this.items = items;
    }

    public Long getFolderid() {
        return folderid;
    }

    public void setFolderid(Long folderid) {
        this.folderid = folderid;
    }

    public RemoveFromFolderRequest(List<Long> items, Long folderid) {
        this.items = items;
        this.folderid = folderid;
    }

}
