package com.gallavio.util.recyclerview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter whose rows of each view type are made and bound by that type's
 * generator.
 */
abstract class MultiTypeRecyclerViewAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    /** Makes and binds the rows of one view type; H is the holder it makes. */
    abstract class MultiViewGenerator<H : VH, VH : RecyclerView.ViewHolder> {
        abstract fun onCreateViewHolder(parent: ViewGroup): H
        abstract fun onBindViewHolder(holder: H, position: Int)

        @Suppress("UNCHECKED_CAST")
        internal fun bind(holder: VH, position: Int) = onBindViewHolder(holder as H, position)
    }

    /** The generator of each view type that getItemViewType gives. */
    abstract fun getGenerators(): Map<Int, MultiViewGenerator<*, VH>>

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        getGenerators().getValue(viewType).onCreateViewHolder(parent) as VH

    override fun onBindViewHolder(holder: VH, position: Int) {
        getGenerators().getValue(getItemViewType(position)).bind(holder, position)
    }
}
