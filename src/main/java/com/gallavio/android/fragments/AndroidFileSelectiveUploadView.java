/*
 * Turns the file browser into a picker of files to upload. It swaps in a selective-upload
 * controller through the factory method and exposes it typed as a SelectiveUploadViewController.
 * Options menu items are shown or hidden from the controller's selection state each time the menu
 * is prepared.
 */
package com.gallavio.android.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.gallavio.android.controller.AndroidFileBrowserViewController;
import com.gallavio.android.controller.AndroidFileSelectiveUploadViewController;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.SelectiveUploadViewController;
import com.gallavio.client.ui.view.SelectiveUploadView;

public class AndroidFileSelectiveUploadView extends AndroidFileBrowserView implements SelectiveUploadView {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the menu callbacks below are invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_selectiveupload_source, menu);
        inflater.inflate(R.menu.menu_selectiveupload_source_actionmode, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // This cast holds because createFileBrowserViewController below returns this type.
        AndroidFileSelectiveUploadViewController controller = (AndroidFileSelectiveUploadViewController) getFileBrowserViewController();

        MenuItem mi = menu.findItem(R.id.menuid_multiselect_selectall);
        if (mi != null) {
            // Select-all and select-none are mutually exclusive. Both stay hidden unless
            // select-all is available; then isSelectAllVisible picks one. For example, available
            // true and visible false shows only select-none.
            mi.setVisible(controller.isSelectAllAvailable() && controller.isSelectAllVisible());
        }
        mi = menu.findItem(R.id.menuid_multiselect_selectnone);
        if (mi != null) {
            mi.setVisible(controller.isSelectAllAvailable() && !controller.isSelectAllVisible());
        }
        // show upload button only if there are some items selected

        mi = menu.findItem(R.id.menuid_selectiveupload_upload);
        if (mi != null) {
            // Hidden when the selected count is 0, shown for any other count.
            mi.setVisible(controller.getSelectedItemsCount()==0?false:true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; the base class decides.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected AndroidFileBrowserViewController createFileBrowserViewController(Controller controller) {
        return new AndroidFileSelectiveUploadViewController(this, controller);
    }

    @Override
    public SelectiveUploadViewController getController() {
        // Returns the same object as getFileBrowserViewController, typed for the
        // SelectiveUploadView interface.
        return (AndroidFileSelectiveUploadViewController) getFileBrowserViewController();
    }

}
