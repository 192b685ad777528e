package com.gallavio.android.activities.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The "secure stuff" (this device) cards, which can't be swiped away.
 */
public abstract class SecureStuffAdapter extends RecyclerView.Adapter<SecureStuffAdapter.SecureStuffViewHolder> {

    public static class SecureStuffViewHolder extends RecyclerView.ViewHolder {

        public SecureStuffViewHolder(View itemView) {
            super(itemView);
        }
    }
}
