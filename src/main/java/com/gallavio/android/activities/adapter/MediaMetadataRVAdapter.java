package com.gallavio.android.activities.adapter;

import android.database.Cursor;
import android.view.ViewGroup;

import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.view.ThumbnailView;
import com.gallavio.client.ui.view.ThumbnailViewBinder;
import com.gallavio.client.ui.view.ThumbnailViewFactory;
import com.gallavio.client.ui.view.ThumbnailViewFactoryProvider;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the items of a metadata cursor (columns "_id" and "media_type") as thumbnails, one view
 * type per media type; each row is filled from the item's tuple in the metadata table.
 */
public class MediaMetadataRVAdapter extends BaseASyncCursorRVAdapter implements SectionItem {

    /**
     * Gives the section (e.g. the month) of the item the cursor is on.
     */
    public interface MetadataSectionFactory {
        SectionItem.Section createSection(Cursor cursor);
    }

    private static final String[] MEDIA_TYPES = {"picture", "video", "audio", "file"};

    private static final int VIEW_TYPE_BASE = 3100;

    protected final ThumbnailViewFactoryProvider thumbViewFactoryProvider;
    protected final ThumbnailViewBinder thumbViewBinder;
    protected final MetadataSectionFactory sectionFactory;
    protected final boolean useStickyHeaders;

    private final MultipleRVAdapterWrapper.ViewTypeMap viewTypeMap;

    private Table metadataTable;

    public MediaMetadataRVAdapter(ThumbnailViewFactoryProvider thumbViewFactoryProvider,
                                  ThumbnailViewBinder thumbViewBinder,
                                  MetadataSectionFactory sectionFactory,
                                  boolean useStickyHeaders) {
        super(null);
        this.thumbViewFactoryProvider = thumbViewFactoryProvider;
        this.thumbViewBinder = thumbViewBinder;
        this.sectionFactory = sectionFactory;
        this.useStickyHeaders = useStickyHeaders;

        Map<String, Integer> types = new HashMap<>();
        for (int i = 0; i < MEDIA_TYPES.length; i++) {
            types.put(MEDIA_TYPES[i], getViewTypeBase() + i);
        }
        viewTypeMap = new MultipleRVAdapterWrapper.ViewTypeMap(types);
    }

    /**
     * The first view type number of this adapter; adapters shown together in one
     * {@link MultipleRVAdapterWrapper} need distinct ones.
     */
    protected int getViewTypeBase() {
        return VIEW_TYPE_BASE;
    }

    /**
     * The table the items' tuples are read from.
     */
    public void setMetadataTable(Table metadataTable) {
        this.metadataTable = metadataTable;
    }

    /**
     * @return the item's tuple in the metadata table, or null when it is not there
     */
    protected Tuple getItemTuple(long id) {
        return MediaMetadataUtils.retrieveItemTuple(id, metadataTable);
    }

    @Override
    public int getViewTypeCount() {
        return MEDIA_TYPES.length;
    }

    @Override
    public MultipleRVAdapterWrapper.ViewTypeMap getViewTypeMap() {
        return viewTypeMap;
    }

    /**
     * The view type of the row's media type; an unknown media type is shown as a picture.
     */
    @Override
    public int getItemViewType(int position) {
        if (mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
            String mediaType = mCursor.getString(mCursor.getColumnIndexOrThrow("media_type"));
            for (int i = 0; i < MEDIA_TYPES.length; i++) {
                if (MEDIA_TYPES[i].equals(mediaType)) {
                    return getViewTypeBase() + i;
                }
            }
        }
        return getViewTypeBase();
    }

    @Override
    public MediaThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        String mediaType = MEDIA_TYPES[viewType - getViewTypeBase()];
        ThumbnailViewFactory factory = thumbViewFactoryProvider.getThumbnailViewFactoryForType(mediaType);
        return new MediaThumbnailViewHolder(createViewFromFactory(factory));
    }

    /**
     * @return the view of one row; grid cells by default
     */
    protected ThumbnailView createViewFromFactory(ThumbnailViewFactory thumbViewFactory) {
        return thumbViewFactory.createGridThumbnailView();
    }

    @Override
    public void onBindViewHolder(MediaThumbnailViewHolder holder, int position) {
        long id = getItemId(position);
        ThumbnailView view = holder.getThumbnailView();
        // A new token invalidates the former item's one, so its late thumbnail is dropped.
        ThumbnailView.BindToken token = view.getBindToken(id);
        view.setItemSelected(isItemSelected(id));
        Tuple item = getItemTuple(id);
        if (item != null) {
            holder.setBindDisposable(thumbViewBinder.bindMetadataAndLocalThumbnail(view, item, token));
        } else {
            holder.disposeBinding();
            view.reset();
        }
        settleHolderViewSize(holder, position);
    }

    @Override
    public void onViewRecycled(MediaThumbnailViewHolder holder) {
        holder.disposeBinding();
        super.onViewRecycled(holder);
    }

    /**
     * @return whether the item shows as selected
     */
    protected boolean isItemSelected(long id) {
        return isSelectedId(id);
    }

    /**
     * Sets the row's size before it is shown; rows keep their own size by default.
     */
    protected void settleHolderViewSize(MediaThumbnailViewHolder holder, int position) {
    }

    @Override
    public Section getItemSection(int position) {
        if (sectionFactory != null && mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
            return sectionFactory.createSection(mCursor);
        }
        return null;
    }
}
