package com.gallavio.android.widget.statelayer;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallavio.androidsync.R;

/**
 * The marks layer of a thumbnail: a row of small icons telling the item's state (to upload, to
 * download, over quota, over the maximum size) and origin (Facebook, Dropbox, Instagram). The
 * marks are kept here and shown once a layer is attached with {@link #attach}; the setters may
 * be called from any thread, the layer is updated on its own.
 */
public class StateLayerWrapper {

    private static final int TO_UPLOAD = 0;
    private static final int TO_DOWNLOAD = 1;
    private static final int OVER_QUOTA = 2;
    private static final int OVER_MAX_SIZE = 3;
    private static final int FACEBOOK = 4;
    private static final int DROPBOX = 5;
    private static final int INSTAGRAM = 6;
    private static final int MARKS = 7;

    private final boolean[] marks = new boolean[MARKS];

    private final ImageView[] icons = new ImageView[MARKS];

    private boolean uploadAnimation;

    private boolean downloadAnimation;

    private int visibility = View.VISIBLE;

    private LinearLayout layer;

    /**
     * Fills the layer with the mark icons and shows the current marks in it.
     */
    public void attach(LinearLayout layer) {
        this.layer = layer;
        int[] images = {
                android.R.drawable.stat_sys_upload,
                android.R.drawable.stat_sys_download,
                android.R.drawable.stat_notify_error,
                android.R.drawable.ic_dialog_alert,
                R.drawable.ic_servicesettings_facebook,
                R.drawable.ic_servicesettings_dropbox,
                R.drawable.ic_servicesettings_instagram
        };
        int size = (int) (20 * layer.getResources().getDisplayMetrics().density);
        layer.removeAllViews();
        for (int i = 0; i < MARKS; i++) {
            icons[i] = new ImageView(layer.getContext());
            icons[i].setImageResource(images[i]);
            layer.addView(icons[i], new LinearLayout.LayoutParams(size, size));
        }
        refresh();
    }

    public void setToUpload(boolean toUpload) {
        setMark(TO_UPLOAD, toUpload);
    }

    public void setToDownload(boolean toDownload) {
        setMark(TO_DOWNLOAD, toDownload);
    }

    public void setOverQuota(boolean overQuota) {
        setMark(OVER_QUOTA, overQuota);
    }

    public void setItemOverMaxSize(boolean overMaxSize) {
        setMark(OVER_MAX_SIZE, overMaxSize);
    }

    public void setIsFacebook(boolean isFacebook) {
        setMark(FACEBOOK, isFacebook);
    }

    public void setIsDropbox(boolean isDropbox) {
        setMark(DROPBOX, isDropbox);
    }

    public void setIsInstagram(boolean isInstagram) {
        setMark(INSTAGRAM, isInstagram);
    }

    /**
     * Makes the upload mark blink while an upload of the item is going on.
     */
    public void enableUploadAnimation(boolean enable) {
        uploadAnimation = enable;
        refresh();
    }

    /**
     * Makes the download mark blink while a download of the item is going on.
     */
    public void enableDownloadAnimation(boolean enable) {
        downloadAnimation = enable;
        refresh();
    }

    /**
     * Shows (View.VISIBLE) or hides (View.GONE, View.INVISIBLE) the whole layer.
     */
    public void setVisibility(int visibility) {
        this.visibility = visibility;
        refresh();
    }

    /**
     * Clears every mark and animation and shows the layer again.
     */
    public void resetMarks() {
        for (int i = 0; i < MARKS; i++) {
            marks[i] = false;
        }
        uploadAnimation = false;
        downloadAnimation = false;
        visibility = View.VISIBLE;
        refresh();
    }

    private void setMark(int mark, boolean shown) {
        marks[mark] = shown;
        refresh();
    }

    private void refresh() {
        if (layer == null) {
            return;
        }
        layer.post(() -> {
            layer.setVisibility(visibility);
            for (int i = 0; i < MARKS; i++) {
                icons[i].setVisibility(marks[i] ? View.VISIBLE : View.GONE);
            }
            animate(icons[TO_UPLOAD], marks[TO_UPLOAD] && uploadAnimation);
            animate(icons[TO_DOWNLOAD], marks[TO_DOWNLOAD] && downloadAnimation);
        });
    }

    private static void animate(ImageView icon, boolean blink) {
        if (blink && icon.getAnimation() == null) {
            Animation animation = new AlphaAnimation(1f, 0.2f);
            animation.setDuration(600);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            icon.startAnimation(animation);
        } else if (!blink && icon.getAnimation() != null) {
            icon.clearAnimation();
        }
    }
}
