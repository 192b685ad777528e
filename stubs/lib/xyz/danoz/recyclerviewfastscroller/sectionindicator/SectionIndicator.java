/*
 * Stand-in for the danoz RecyclerView fast scroller (see VerticalScrollBoundsProvider): a view beside the handle
 * that shows the section at the current scroll progress.
 */
package xyz.danoz.recyclerviewfastscroller.sectionindicator;

public interface SectionIndicator<T> {

    void setProgress(float progress);

    void setSection(T section);
}
