package com.gallavio.android.activities.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Adapter whose rows can be shown selected: the selection is a set of item ids, so it follows the
 * items when rows move.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Set<Long> selectedIds = new HashSet<>();

    /**
     * Replaces the selection and rebinds the rows so they show it.
     */
    public void setSelectedIds(Collection<Long> ids) {
        selectedIds.clear();
        selectedIds.addAll(ids);
        notifyDataSetChanged();
    }

    public boolean isSelectedId(long id) {
        return selectedIds.contains(id);
    }
}
