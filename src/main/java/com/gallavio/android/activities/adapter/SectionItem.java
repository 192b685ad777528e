package com.gallavio.android.activities.adapter;

/**
 * An adapter whose items fall into sections, such as the months of a timeline; the fast scroller
 * shows the section of the first visible item.
 */
public interface SectionItem {

    /**
     * @return the section of the item at this position, or null when it has none
     */
    Section getItemSection(int position);

    /**
     * A section of items; its toString is the title shown for it.
     */
    interface Section {
    }
}
