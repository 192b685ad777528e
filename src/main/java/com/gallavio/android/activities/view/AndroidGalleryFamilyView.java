/*
 * Fills a two-line list with the posts of the family plugin's metadata table. Every onResume reads
 * the table on the io scheduler: loadRows keeps the items that isShown accepts and turns each into
 * a title and subtitle map. A SimpleAdapter over these maps is then set on the main thread.
 * onPause disposes of the load. Subclasses change only isShown and getSubtitle; the documents tab
 * does this to list files with their size.
 */
package com.gallavio.android.activities.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.RXUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The family hub's gallery tab: the pictures and videos posted to the family, each with the date
 * it was posted.
 */
public class AndroidGalleryFamilyView extends Fragment {

    /**
     * Keys shared by the row maps and the SimpleAdapter's from array, which maps them to text1 and
     * text2.
     */
    private static final String TITLE = "title";
    private static final String SUBTITLE = "subtitle";

    private ListView itemsList;
    /**
     * Disposing of it in onPause keeps a late result from reaching the list after the fragment has
     * paused.
     */
    private Disposable loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.frafamilytab, container, false);
        itemsList = view.findViewById(R.id.familytab_list);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so posts added while the tab was away show up. An error is only
        // logged, and the list keeps its previous adapter.
        loading = Single.fromCallable(this::loadRows)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rows -> itemsList.setAdapter(new SimpleAdapter(requireContext(), rows,
                                android.R.layout.simple_list_item_2, new String[]{TITLE, SUBTITLE},
                                new int[]{android.R.id.text1, android.R.id.text2})),
                        RXUtils.LOG_ERROR);
    }

    @Override
    public void onPause() {
        // Null until the first onResume has run.
        if (loading != null) {
            loading.dispose();
        }
        super.onPause();
    }

    /**
     * @return true for the media types this tab shows
     */
    protected boolean isShown(String mediaType) {
        // The documents tab overrides this to accept only "file".
        return "picture".equals(mediaType) || "video".equals(mediaType);
    }

    protected String getSubtitle(Tuple item, Localization localization) {
        // The localized "family_item_date_posted" text, a space, then the item's creation_date
        // formatted the way the device's settings format dates.
        return localization.getLanguage("family_item_date_posted") + " "
                + localization.getDateFormattedLikeOSSettings(MediaMetadataUtils.getItemLongValue("creation_date", item));
    }

    /**
     * Runs on the io scheduler; closing the result in finally releases it even when reading a row
     * throws.
     */
    private List<Map<String, String>> loadRows() throws Exception {
        Localization localization = Controller.getInstance().getLocalization();
        Table table = Controller.getInstance().getRefreshablePluginManager().getFamilyPlugin().getMetadataTable();
        List<Map<String, String>> rows = new ArrayList<>();
        table.open();
        QueryResult result = table.query();
        try {
            while (result.hasMoreElements()) {
                Tuple item = result.nextElement();
                // Items whose type the tab does not show are skipped, so the list can be shorter
                // than the table.
                if (isShown(MediaMetadataUtils.getMediaMetadataType(item))) {
                    Map<String, String> row = new HashMap<>();
                    // The item's "name" becomes the first line of the row.
                    row.put(TITLE, MediaMetadataUtils.getItemStringValue("name", item));
                    row.put(SUBTITLE, getSubtitle(item, localization));
                    rows.add(row);
                }
            }
        } finally {
            result.close();
        }
        return rows;
    }
}
