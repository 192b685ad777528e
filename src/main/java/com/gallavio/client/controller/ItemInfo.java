/*
 * Identifies an item for transfer monitoring by pairing its local id with the plugin that owns it.
 * equals and hashCode compare both fields and handle nulls, so two instances built from the same
 * id and plugin match.
 */
package com.gallavio.client.controller;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.transfer.BasicItemInfo;

public class ItemInfo implements BasicItemInfo {


    /**
     * Sentinel with id 0 and no plugin.
     */
    public static final ItemInfo NO_ITEM_INFO = new ItemInfo(0L, null);

    public final Long itemId;
    public final RefreshablePlugin refreshablePlugin;


    public static ItemInfo from(Long itemId, RefreshablePlugin refreshablePlugin) {
        return new ItemInfo(itemId, refreshablePlugin);
    }


    public ItemInfo(Long itemId, RefreshablePlugin refreshablePlugin) {
        this.itemId = itemId;
        this.refreshablePlugin = refreshablePlugin;
    }

    @Override
    public String toString() {
        return "ItemInfo{" +
                "itemId=" + itemId +
                ", refreshablePlugin=" + refreshablePlugin +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, a subclass instance never equals an ItemInfo.
        if (o == null || getClass() != o.getClass()) return false;

        ItemInfo itemInfo = (ItemInfo) o;

        if (itemId != null ? !itemId.equals(itemInfo.itemId) : itemInfo.itemId != null) return false;
        return refreshablePlugin != null ? refreshablePlugin.equals(itemInfo.refreshablePlugin) : itemInfo.refreshablePlugin == null;

    }

    @Override
    public int hashCode() {
        int result = itemId != null ? itemId.hashCode() : 0;
        // Example: a null itemId and a null plugin give 31*0+0 = 0.
        result = 31 * result + (refreshablePlugin != null ? refreshablePlugin.hashCode() : 0);
        return result;
    }
}
