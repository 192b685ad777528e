package com.gallavio.android.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.mediatype.MediaTypePlugin;
import com.gallavio.client.mediatype.MediaTypePluginManager;
import com.gallavio.client.mediatype.picture.PictureMediaTypePlugin;
import com.gallavio.client.mediatype.video.VideoMediaTypePlugin;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;

/**
 * Opens a source's pictures and videos one page each, starting at the one chosen: each page is
 * the preview fragment that the item's media type plugin makes (a video's offers to play it). Its
 * arguments are the plugin id ("REFRESHABLE_PLUGIN_ID_PARAM"), the items' ids
 * ({@link AndroidOpenTrackScreen#EXTRA_ITEM_IDS}) and the index of the first page shown
 * ({@link AndroidOpenTrackScreen#EXTRA_START_INDEX}).
 */
public class AndroidOpenItemScreen extends BaseScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_open_item);
        int pluginId = getIntent().getIntExtra("REFRESHABLE_PLUGIN_ID_PARAM", -1);
        RefreshablePlugin plugin = Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(pluginId);
        long[] ids = getIntent().getLongArrayExtra(AndroidOpenTrackScreen.EXTRA_ITEM_IDS);
        ViewPager pager = findViewById(R.id.open_item_pager);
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
        pager.setCurrentItem(getIntent().getIntExtra(AndroidOpenTrackScreen.EXTRA_START_INDEX, 0), false);
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.UNDEFINED_SCREEN_ID;
    }
}
