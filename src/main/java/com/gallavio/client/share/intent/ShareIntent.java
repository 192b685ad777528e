package com.gallavio.client.share.intent;

import android.content.Intent;

import java.util.Collections;
import java.util.List;

/**
 * What a share opens: the intent the system chooser resolves, plus further intents offered next to
 * the matching apps.
 */
public class ShareIntent {

    private final Intent mainIntent;
    private final List<Intent> optionsIntents;

    public ShareIntent(Intent mainIntent) {
        this.mainIntent = mainIntent;
        this.optionsIntents = Collections.emptyList();
    }

    public Intent getMainIntent() {
        return mainIntent;
    }

    public boolean areOptionsAvailable() {
        return !optionsIntents.isEmpty();
    }

    public List<Intent> getOptionsIntents() {
        return optionsIntents;
    }
}
