/*
 * Adapts a label cursor to rows that all share one view type chosen by the caller, so the adapter
 * can sit beside other adapters in a MultipleRVAdapterWrapper. Each row view is inflated with a
 * picture-type cover thumbnail placed in its holder. Binding moves the shared cursor to the row,
 * fills the holder from the label read there, and starts a local task that loads the label's cover
 * into the holder's thumbnail view.
 */
package com.gallavio.android.activities.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.gallavio.android.activities.view.AndroidThumbnailView;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.LabelsViewController;
import com.gallavio.client.mediatype.MediaTypePluginManager;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.ThumbnailView;

import java.util.HashMap;
import java.util.Map;

/**
 * The rows of a labels list (rows of LabelsViewController.LABEL_COLUMNS): cover, name, items or
 * date, and the label's menu when it has one; a tap opens the label.
 */
public class LabelRowsRVAdapter extends LabelsRVAdapter<LabelViewHolder> {

    /**
     * The single view type every row gets; the caller picks it so it does not clash with other
     * adapters' types in the same wrapper.
     */
    private final int viewType;
    private final boolean withMenu;

    public LabelRowsRVAdapter(SourcePlugin sourcePlugin, Screen containerScreen,
                              LabelsViewController labelsViewController, int viewType, boolean withMenu) {
        super(sourcePlugin, containerScreen, labelsViewController);
        this.viewType = viewType;
        this.withMenu = withMenu;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public MultipleRVAdapterWrapper.ViewTypeMap getViewTypeMap() {
        Map<String, Integer> map = new HashMap<>();
        // The key is built from the runtime class's simple name, so a subclass registers its view
        // type under its own name.
        map.put(getClass().getSimpleName() + "_viewType", viewType);
        return new MultipleRVAdapterWrapper.ViewTypeMap(map);
    }

    @NonNull
    @Override
    public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_label_row, parent, false);
        // Every cover comes from the picture factory's cover view whatever the label holds; the
        // cast below needs that view to be an AndroidThumbnailView.
        ThumbnailView cover = MediaTypePluginManager.createThumbnailViewFactoryProvider(containerScreen)
                .getThumbnailViewFactoryForType("picture")
                .createCoverThumbnailView();
        return new LabelViewHolder(itemView, (AndroidThumbnailView) cover);
    }

    @Override
    public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
        // If the cursor can't reach the position, the holder keeps whatever it showed before.
        if (!mCursor.moveToPosition(position)) {
            return;
        }
        Label label = LabelsViewController.getLabel(mCursor);
        holder.labelId = label.getId();
        holder.name.setText(label.getName());
        holder.details.setText(getDetails(label));
        holder.itemView.setOnClickListener(v -> labelsViewController.onLabelClick(label));
        // Visibility is set on every bind because a reused holder keeps the former row's state.
        holder.menuView.setVisibility(withMenu ? View.VISIBLE : View.GONE);
        if (withMenu) {
            setupLabelRowMenu(label, holder, label.isDefaultOrigin());
        }
        // A token for this label's id is taken before the cover task starts and is handed to the
        // task together with the view and position.
        ThumbnailView.BindToken token = holder.thumbnailView.getBindToken(label.getId());
        abortExistingAndExecuteThisTask(new AlbumBindLocalTask(holder.thumbnailView, label, token, position));
    }

    /** The row's second line: the number of items. */
    protected String getDetails(Label label) {
        return label.getLabelItemsAndState(Controller.getInstance().getLocalization());
    }
}
