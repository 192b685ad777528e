package com.gallavio.android.activities;

import com.gallavio.client.controller.FullSourceViewController;

/**
 * The full view of a media source whose items are shown by date (the gallery timeline).
 */
public abstract class AndroidChronologicalSourceView extends AndroidFullSourceView {

    @Override
    protected FullSourceViewController createController() {
        return new AndroidChronologicalSourceViewController(this, globalController);
    }
}
