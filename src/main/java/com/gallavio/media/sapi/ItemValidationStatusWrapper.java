/*
 * Holds a list of item validation statuses that Gson reads from and writes to the JSON key "ids".
 */
package com.gallavio.media.sapi;

import com.gallavio.media.model.ItemValidationStatus;
import com.google.gson.annotations.SerializedName;

import io.reactivex.annotations.NonNull;

import java.util.List;

public class ItemValidationStatusWrapper {

    /**
     * The key is named "ids", but each element is a full ItemValidationStatus object rather than a
     * plain id.
     */
    @SerializedName("ids") private List<ItemValidationStatus> itemsStatus;

    public ItemValidationStatusWrapper(@NonNull final List<ItemValidationStatus> itemsStatus) {
        this.itemsStatus = itemsStatus;
    }

    public List<ItemValidationStatus> getItemsStatus() {
        return itemsStatus;
    }

}
