package com.gallavio.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.InfoBarController;
import com.gallavio.client.controller.SaveItemsHandler;
import com.gallavio.client.mediatype.MediaTypePlugin;
import com.gallavio.client.mediatype.MediaTypePluginManager;
import com.gallavio.client.mediatype.picture.PictureMediaTypePlugin;
import com.gallavio.client.mediatype.video.VideoMediaTypePlugin;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.OpenItemScreen;
import com.gallavio.client.ui.OpenItemStateHandler;
import com.gallavio.storage.Tuple;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Progress;
import com.gallavio.util.RXUtils;

import java.util.Vector;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Opens a source's pictures and videos one page each, starting at the one chosen: each page is
 * the preview fragment that the item's media type plugin makes (a video's offers to play it). Its
 * arguments are the plugin id ("REFRESHABLE_PLUGIN_ID_PARAM"), the items' ids
 * ({@link AndroidOpenTrackScreen#EXTRA_ITEM_IDS}) and the index of the first page shown
 * ({@link AndroidOpenTrackScreen#EXTRA_START_INDEX}). Its info bar tells the shown item's state
 * (not on this device, saving, too large to upload...), and its menu saves the item to the device.
 */
public class AndroidOpenItemScreen extends BaseScreenActivity implements InfoBarController.InfoBarControllerListener {

    private RefreshablePlugin plugin;
    private long[] ids;
    private ViewPager pager;
    private InfoBarController infoBarController;
    private OpenItemStateHandler stateHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_open_item);
        int pluginId = getIntent().getIntExtra("REFRESHABLE_PLUGIN_ID_PARAM", -1);
        plugin = Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(pluginId);
        ids = getIntent().getLongArrayExtra(AndroidOpenTrackScreen.EXTRA_ITEM_IDS);
        infoBarController = new InfoBarController(plugin, Controller.getInstance());
        infoBarController.setInfoScreen(this);
        stateHandler = CompositionRoot.createOpenItemStateHandler(plugin);
        pager = findViewById(R.id.open_item_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                Tuple item = MediaMetadataUtils.retrieveItemTuple(ids[position], plugin.getMetadataTable());
                MediaTypePlugin mediaTypePlugin = MediaTypePluginManager.getMediaTypePlugin(MediaMetadataUtils.getMediaTypeTag(item));
                Fragment page = (Fragment) (mediaTypePlugin instanceof VideoMediaTypePlugin
                        ? ((VideoMediaTypePlugin) mediaTypePlugin).createItemPreviewFragment(item)
                        : ((PictureMediaTypePlugin) mediaTypePlugin).createItemPreviewFragment(item));
                Bundle args = new Bundle();
                args.putLong("item_id", ids[position]);
                args.putInt("REFRESHABLE_PLUGIN_ID_PARAM", pluginId);
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                return ids.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                attachInfoBar();
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(AndroidOpenTrackScreen.EXTRA_START_INDEX, 0), false);
        attachInfoBar();
    }

    /** The info bar tells the state of the item shown (read off the main thread). */
    private void attachInfoBar() {
        long itemId = ids[pager.getCurrentItem()];
        disposables.add(Completable.fromAction(() -> infoBarController.attachToItem(
                        MediaMetadataUtils.retrieveItemTuple(itemId, plugin.getMetadataTable()), getApplicationContext()))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, RXUtils.LOG_ERROR));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_open_item, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuid_save_to_device) {
            Vector<Long> itemIds = new Vector<>();
            itemIds.add(ids[pager.getCurrentItem()]);
            // Saved to the source's own folder unless the source asks where; the info bar follows
            // the download from its start to its end.
            new SaveItemsHandler(plugin, Controller.getInstance()).saveItems(itemIds,
                    !plugin.getForceSelectionOfDownloadLocation(), this,
                    () -> infoBarController.setOpenItemState(OpenItemScreen.OpenItemState.SAVING),
                    () -> infoBarController.onDownloadSuccess(true,
                            MediaMetadataUtils.retrieveItemTuple(itemIds.get(0), plugin.getMetadataTable())), false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setOpenItemState(OpenItemScreen.OpenItemState openItemState) {
        String text = stateHandler.computeOpenItemStateInfo(openItemState);
        runOnUiThread(() -> {
            TextView infoBar = findViewById(R.id.open_item_infobar);
            infoBar.setText(text);
            infoBar.setVisibility(text == null ? View.GONE : View.VISIBLE);
            if (!OpenItemScreen.OpenItemState.SAVING.equals(openItemState)
                    && !OpenItemScreen.OpenItemState.UPLOADING.equals(openItemState)) {
                setOpenItemProgressBarVisible(false);
            }
        });
    }

    @Override
    public void setOpenItemProgress(Progress progress) {
        runOnUiThread(() -> {
            ProgressBar bar = findViewById(R.id.open_item_infobar_progress);
            bar.setProgress(progress.getPercentage());
            bar.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void setOpenItemProgressBarVisible(boolean visible) {
        runOnUiThread(() -> findViewById(R.id.open_item_infobar_progress).setVisibility(visible ? View.VISIBLE : View.GONE));
    }

    @Override
    protected void onDestroy() {
        infoBarController.setInfoScreen(null);
        infoBarController.onDestroy();
        super.onDestroy();
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.UNDEFINED_SCREEN_ID;
    }
}
