/*
 * Square grid thumbnail for a folder. It inflates a layout with a name label, folder icon and
 * highlight overlay, and returns the icon to the thumbnail base as its image view. setFolder fills
 * the label, picks the regular or special folder icon, and sets end truncation on the name.
 * Highlighting is posted to the UI thread unless the item is selected, setViewEnabled dims the
 * view and swaps the touch listener, and onMeasure reuses the width spec for the height.
 */
package com.gallavio.android.source.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavio.androidsync.R;
import com.gallavio.client.source.Folder;
import com.gallavio.client.ui.view.FolderView;

public class FolderThumbnailView extends MediaBaseThumbnailView implements FolderView {

    /**
     * Protected so subclasses can reach the inflated views; all three are assigned in buildView
     * and used afterwards with no null checks.
     */
    protected ImageView vwIcon;
    protected FrameLayout vwHighlighted;
    protected TextView lblName;

    private Folder folder;

    public FolderThumbnailView(Activity activity) {
        super(activity);
    }

    @Override
    protected ImageView buildView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater
                .inflate(R.layout.vwfolderthumbnail, null);

        lblName = (TextView) layout.findViewById(R.id.folderthumbnail_name);
        vwIcon = (ImageView) layout.findViewById(R.id.folderthumbnail_icon);
        vwHighlighted = (FrameLayout) layout.findViewById(R.id.folderthumbnail_highlight);

        addView(layout);

        setOnTouchListener(new ThumbnailTouchListener());

        return vwIcon;
    }

    @Override
    public void setHighlighted(final boolean highlighted) {
        // A selected item keeps its overlay state unchanged; the visibility change is posted to
        // the UI thread, so callers on other threads are handled.
        if (!isItemSelected()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vwHighlighted.setVisibility(highlighted ? View.VISIBLE : View.GONE);
                }
            });

        }
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        // 255 is fully opaque and 127 about half, so a disabled folder looks dimmed; a disabled
        // view also gets a different touch listener.
        vwIcon.setAlpha(enabled ? 255 : 127);
        lblName.setTextColor(getResources().getColor(enabled ? R.color.folder_thumb_text : R.color.folder_thumb_text_disabled));
        setOnTouchListener(enabled ? new ThumbnailTouchListener() : new DisabledTouchListener());
    }

    @Override
    protected int getPlaceHolderResourceId() {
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
        // A null folder gives an empty label and the plain folder icon.
        String text = f != null ? f.getName() : "";
        lblName.setText(text);
        vwIcon.setImageResource(folder != null && folder.isMagicFolder()
                ? R.drawable.omh_folder_icon : R.drawable.folder_icon);

        // End truncation is reapplied on every setFolder call, so a name too long for the label
        // ends in an ellipsis.
        addEllipsizeIfNeeded(lblName);
    }

    @Override
    public Folder getFolder() {
        return folder;
    }

    // The width spec is used for both dimensions, so the thumbnail is square
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    private void addEllipsizeIfNeeded(TextView tv) {
        tv.setEllipsize(TextUtils.TruncateAt.END);
    }

}
