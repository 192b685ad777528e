/*
 * Lists how many items of each checked source are protected and unprotected. onCreate picks from
 * the enabled and working sources those that check for unprotected items. It then counts each
 * one's items through UnprotectedItemsNotifier on the io scheduler, one formatted row per source.
 * The rows reach the adapter on the main thread in the order of sources, so a clicked position
 * picks the matching source.
 */
package com.gallavio.android.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.UnprotectedItemsNotifier;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.util.RXUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The items of this device kept safe (SECURE_STUFF_SCREEN_ID, also opened by the notice of
 * unprotected items): for each source checked for unprotected items, how many of its items on
 * this device are backed up and how many are not; a source's row opens its selective upload.
 */
public class AndroidSecureStuffScreen extends BaseScreenActivity {

    /**
     * Filled once in onCreate before the background count starts, and only read afterwards; a
     * row's position indexes it.
     */
    private final List<SourcePlugin> sources = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_secure_stuff_screen);
        setTitle(R.string.secure_stuff_screen_title);
        Controller controller = Controller.getInstance();
        ListView list = findViewById(R.id.secure_stuff_sources);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // Rows appear only once the counts arrive, so a click always finds its source at the same
        // position.
        list.setOnItemClickListener((parent, row, position, id) -> controller.getDisplayManager()
                .showScreen(Controller.ScreenID.SELECTIVE_UPLOAD_SCREEN_ID, sources.get(position)));

        Enumeration<SourcePlugin> enabled = controller.getRefreshablePluginManager().getEnabledAndWorkingSources();
        while (enabled.hasMoreElements()) {
            SourcePlugin source = enabled.nextElement();
            // Sources that don't check for unprotected items are left out and get no row.
            if (source.shallCheckForUnprotectedItems()) {
                sources.add(source);
            }
        }
        UnprotectedItemsNotifier notifier = new UnprotectedItemsNotifier(controller);
        // The counting runs on the io scheduler and its result comes back on the main thread,
        // where the adapter is changed.
        disposables.add(Single.fromCallable(() -> {
                    List<String> rows = new ArrayList<>();
                    for (SourcePlugin source : sources) {
                        // The row text takes the localized source name, then the protected count,
                        // then the unprotected count.
                        rows.add(getString(R.string.secure_stuff_source_items,
                                controller.getLocalization().getLanguageWithSource("secure_stuff_source_name", source.getTag()),
                                notifier.computeProtectedItemsCount(source),
                                notifier.computeUnprotectedItemsCount(source)));
                    }
                    // One row per source, in the order of sources.
                    return rows;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::addAll, RXUtils.LOG_ERROR));
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SECURE_STUFF_SCREEN_ID;
    }
}
