package com.gallavio.android.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ItemLocation;
import com.gallavio.client.controller.SourceHolderFragmentController;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.family.FamilyPlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.File;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows one picture of a source, full screen. Its arguments are the item's local id ("item_id")
 * and the id of the refreshable plugin that holds it ("REFRESHABLE_PLUGIN_ID_PARAM"). The picture
 * is read from the device (the item's file, else its preview, else its thumbnail); a tap on it
 * shows or hides the overlay.
 */
public class PictureSourceHolderFragment extends BasicFragment {

    private static final String TAG_LOG = PictureSourceHolderFragment.class.getSimpleName();

    private static final String ARG_ITEM_ID = "item_id";
    private static final String ARG_PLUGIN_ID = "REFRESHABLE_PLUGIN_ID_PARAM";

    protected SourceHolderFragmentController sourceHolderFragmentController;

    private ImageView image;
    private boolean overlayShown = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_source_holder, container, false);
        image = (ImageView) v.findViewById(R.id.source_holder_image);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        image.setOnClickListener(v -> {
            overlayShown = !overlayShown;
            displayOverlay(overlayShown);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        loadPicture();
    }

    /**
     * The fragment resumes only while it is the page shown, so the controller is told here.
     */
    @Override
    public void resume() {
        super.resume();
        getSourceHolderFragmentController().onShown();
    }

    public long getItemId() {
        return getArguments().getLong(ARG_ITEM_ID);
    }

    public RefreshablePlugin getRefreshablePlugin() {
        return Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(getArguments().getInt(ARG_PLUGIN_ID));
    }

    protected boolean isFamily() {
        return getRefreshablePlugin() instanceof FamilyPlugin;
    }

    public SourceHolderFragmentController getSourceHolderFragmentController() {
        if (sourceHolderFragmentController == null) {
            sourceHolderFragmentController = new SourceHolderFragmentController(getActivity(), this,
                    getRefreshablePlugin(), getItemId());
        }
        return sourceHolderFragmentController;
    }

    /**
     * Shows or hides what is drawn over the picture; a picture has nothing over it.
     */
    protected void displayOverlay(boolean enable) {
    }

    /**
     * Shows the connection message when there is no connection.
     */
    protected boolean isConnectionAvailableOrDisplayMessage() {
        return Controller.getInstance().getDisplayManager().isConnectionAvailableOrDisplayMessage();
    }

    protected void loadPicture() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        ItemLocation location = new ItemLocation(getItemId(), getRefreshablePlugin());
        cd().add(Maybe.fromCallable(() -> {
                    File file = getPictureFile(location.getTuple());
                    return file != null ? decode(file, maxSide) : null;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> image.setImageBitmap(bitmap),
                        e -> Log.error(TAG_LOG, "Cannot show item " + location, e)));
    }

    /**
     * The item's own file when it is on the device, else its preview, else its thumbnail; null if
     * none is on the device.
     */
    private static File getPictureFile(Tuple tuple) {
        if (tuple == null) {
            return null;
        }
        String[] paths = {
                MediaMetadataUtils.isLocalItem(tuple) ? MediaMetadataUtils.getItemPath(tuple) : null,
                MediaMetadataUtils.getItemPreviewPath(tuple),
                MediaMetadataUtils.getItemThumbnailPath(tuple)
        };
        for (String path : paths) {
            if (path != null && new File(path).isFile()) {
                return new File(path);
            }
        }
        return null;
    }

    private static Bitmap decode(File file, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
