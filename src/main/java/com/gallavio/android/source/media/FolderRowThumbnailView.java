/*
 * Row-style thumbnail for a folder. It inflates a row layout holding the name label, folder icon
 * and highlight overlay, and returns the icon to the thumbnail base as its image view. setFolder
 * fills the label and picks the regular or special folder icon. setHighlighted toggles the overlay
 * on the UI thread unless the item is selected, and setViewEnabled dims the icon and label and
 * swaps the touch listener.
 */
package com.gallavio.android.source.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavio.androidsync.R;
import com.gallavio.client.source.Folder;
import com.gallavio.client.ui.view.FolderView;

public class FolderRowThumbnailView extends MediaBaseThumbnailView implements FolderView {

    private ImageView vwIcon;
    private TextView lblName;
    private FrameLayout vwHighlighted;
    private Folder folder;

    public FolderRowThumbnailView(Activity activity) {
        super(activity);
    }

    @Override
    protected ImageView buildView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater
                .inflate(R.layout.vwfolderrowthumbnail, null);

        // These three fields must be assigned here, because the setters below dereference them
        // with no null checks.
        lblName = (TextView) layout.findViewById(R.id.folderrowthumbnail_name);
        vwIcon = (ImageView) layout.findViewById(R.id.folderrowthumbnail_icon);
        vwHighlighted = (FrameLayout) layout.findViewById(R.id.rowlayout_overlay_highlighted);

        addView(layout);

        setOnTouchListener(new ThumbnailTouchListener());

        return vwIcon;
    }

    @Override
    public void setHighlighted(final boolean highlighted) {
        // A selected item keeps its current overlay state. The visibility change is posted through
        // runOnUiThread, so this method can be called off the UI thread.
        if (!isItemSelected()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vwHighlighted.setVisibility(highlighted? View.VISIBLE: View.GONE);
                }
            });
        }
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        // 255 is fully opaque and 127 is about half, so a disabled folder is drawn dimmed along
        // with its greyed label colour.
        vwIcon.setAlpha(enabled ? 255 : 127);
        lblName.setTextColor(getResources().getColor(enabled ? R.color.folder_rowthumb_text : R.color.folder_rowthumb_text_disabled));
        setOnTouchListener(enabled? new ThumbnailTouchListener(): new DisabledTouchListener());
    }

    @Override
    protected int getPlaceHolderResourceId()  {
        return R.drawable.folder_icon;
    }

    @Override
    protected Bitmap getThumbnailFromProvider(long id) {
        // Not needed
        return null;
    }

    @Override
    public void setFolder(Folder f) {
        folder = f;
        // A null folder clears the label and falls back to the plain folder icon.
        String text = f != null ? f.getName() : "";
        lblName.setText(text);
        vwIcon.setImageResource(folder != null && folder.isMagicFolder()
                ? R.drawable.omh_folder_icon : R.drawable.folder_icon);
    }

    @Override
    public Folder getFolder() {
        return folder;
    }
}
