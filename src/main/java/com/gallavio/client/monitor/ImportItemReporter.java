package com.gallavio.client.monitor;

import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.constants.ExtraValue;
import com.gallavio.analytics.monitor.AnalyticsExtras;
import com.gallavio.analytics.monitor.Monitor;
import com.gallavio.analytics.util.AnalyticsUtils;
import com.gallavio.client.refreshable.RefreshablePlugin;

/**
 * Reports to analytics an item imported into the digital life of a source: the kind of item (by
 * the source's tag) and whether the user imported it or the automatic import did.
 */
public class ImportItemReporter {

    private final Monitor monitor;

    public ImportItemReporter(Monitor monitor) {
        this.monitor = monitor;
    }

    public void reportImport(boolean isManual, RefreshablePlugin refreshablePlugin) {
        AnalyticsExtras extras = new AnalyticsExtras();
        extras.put(ExtraKey.ITEM, AnalyticsUtils.Companion.getItemNameExtraValue(refreshablePlugin.getTag()));
        extras.put(ExtraKey.MODE, isManual ? ExtraValue.UPLOAD_MANUAL : ExtraValue.UPLOAD_AUTO);
        monitor.sendEvent(Event.IMPORT, extras);
    }
}
