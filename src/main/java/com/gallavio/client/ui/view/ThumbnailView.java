package com.gallavio.client.ui.view;

import com.gallavio.client.collection.MetadataItem;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.label.model.Point;
import com.gallavio.storage.Tuple;

/**
 * A view showing the thumbnail of one item, with its marks (upload, download, origin ...).
 * Images are set asynchronously: each update carries the {@link BindToken} of the item it was
 * made for, and is dropped when the view has been bound to another item in the meantime.
 */
public interface ThumbnailView {

    /**
     * The item a view is bound to. It is invalidated when the view is bound to another item, so
     * late updates made for the former item can be recognized and dropped.
     */
    class BindToken {

        private final Object itemId;

        private volatile boolean valid = true;

        public BindToken(Object itemId) {
            this.itemId = itemId;
        }

        public Object getItemId() {
            return itemId;
        }

        public boolean isValid() {
            return valid;
        }

        public void invalidate() {
            valid = false;
        }
    }

    /**
     * The download mark of the item.
     */
    enum DownloadMarkStatus {
        NONE,
        SCHEDULED_FOR_DOWNLOAD,
        DOWNLOADING
    }

    /**
     * @return the object to add to the view hierarchy to show this thumbnail
     */
    Object getThumbnailView();

    /**
     * @return the token of the binding to the item with this id; binding to another item
     * invalidates the former token
     */
    BindToken getBindToken(Long itemId);

    void setItemSelected(boolean selected);

    boolean isItemSelected();

    void setHighlighted(boolean highlighted);

    void setItemMetadata(Tuple item, RefreshablePlugin plugin);

    void setItemMetadata(MetadataItem item, BindToken bindToken);

    void updateDownloadMarkStatus(DownloadMarkStatus status);

    /**
     * Shows the image at the path ("file://", "provider://" or an absolute path); a null or
     * empty path shows the place holder.
     */
    void setThumbnailPath(String path, BindToken bindToken);

    /**
     * @return whether the image at the path is at least as big as the shown thumbnail
     */
    boolean isThumbnailBigEnough(String path);

    void setOnClickListener(OnClickListener listener);

    void setOnLongClickListener(OnLongClickListener listener);

    /**
     * @return the tuple of the bound item, or null when the item has none
     */
    @Deprecated
    Tuple getItem();

    /**
     * @return the id of the bound item, or null when the item has no tuple
     */
    @Deprecated
    Long getItemId();

    /**
     * Clears the image, the selection and the marks.
     */
    void reset();

    void setMarksEnabled(boolean marksEnabled);

    /**
     * Centers the thumbnail on the box between the two points (in percent of the picture).
     */
    void setCenterBoundary(Point boundaryTopLeft, Point boundaryBottomRight);

    int getThumbWidth();

    int getThumbHeight();
}
