package com.gallavio.android.activities;

import android.database.Cursor;

import com.gallavio.client.controller.FullSourceViewController;
import com.gallavio.client.ui.view.SelectiveUploadView;

/**
 * The view where the user picks a media source's device items to upload; its controller holds
 * the selection and imports it.
 */
public abstract class AndroidSourceSelectiveUploadView extends AndroidFullSourceView implements SelectiveUploadView {

    @Override
    protected FullSourceViewController createController() {
        return new AndroidSourceSelectiveUploadViewController(this, globalController);
    }

    @Override
    public AndroidSourceSelectiveUploadViewController getController() {
        return (AndroidSourceSelectiveUploadViewController) super.getController();
    }

    /** Shows the items of the device's native folders, as the controller computed them. */
    public abstract void updateNativeFolderMetadata(Cursor c);
}
