/*
 * Finds a label row's text and menu views once per holder and places the given cover thumbnail
 * view inside the row's cover container.
 */
package com.gallavio.android.activities.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.activities.view.AndroidThumbnailView;
import com.gallavio.androidsync.R;

/**
 * A label row: its cover thumbnail, name, details and menu; it knows the id of the label it shows.
 */
public class LabelViewHolder extends RecyclerView.ViewHolder {

    /**
     * Not final: binding overwrites it each time the holder is reused for another label.
     */
    public long labelId;
    public final AndroidThumbnailView thumbnailView;
    public final TextView name;
    public final TextView details;
    public final ActionMenuView menuView;

    public LabelViewHolder(View itemView, AndroidThumbnailView thumbnailView) {
        super(itemView);
        this.thumbnailView = thumbnailView;
        ViewGroup cover = itemView.findViewById(R.id.label_row_cover);
        // The cover view is added here, once, filling the container on both axes, so a holder
        // keeps the same cover view for its whole life.
        cover.addView((View) thumbnailView.getThumbnailView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        name = itemView.findViewById(R.id.label_row_name);
        details = itemView.findViewById(R.id.label_row_details);
        menuView = itemView.findViewById(R.id.label_row_menu);
    }
}
