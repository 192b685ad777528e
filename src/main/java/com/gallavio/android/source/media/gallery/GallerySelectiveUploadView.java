/*
 * Selective-upload screen for the gallery, shown as a grid with two default columns. Its list
 * adapter is the shared fulldataAdapter with a native-folder adapter added, and that adapter can
 * be switched on and off. Rendering a state that has items asks the controller to reload native
 * folder metadata, and updateNativeFolderMetadata applies a cursor to the folder adapter on the UI
 * thread. A menu entry opens the watch-folder selection screen.
 */
package com.gallavio.android.source.media.gallery;

import android.database.Cursor;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.activities.AndroidSourceSelectiveUploadView;
import com.gallavio.android.activities.adapter.CursorRVAdapter;
import com.gallavio.android.activities.adapter.MediaMetadataRVAdapter;
import com.gallavio.android.activities.adapter.NativeFolderRVAdapter;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.mediatype.MediaTypePluginManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.ThumbnailsGridView;
import com.gallavio.ui.fullsourceview.FullSourceViewState;

public class GallerySelectiveUploadView extends AndroidSourceSelectiveUploadView {

    private static final int DEFAULT_SELECTION_UPLOAD_GRID_VIEW_COLUMN_COUNT = 2;

    private CursorRVAdapter mNativeFolderRVAdapter;

    public GallerySelectiveUploadView() {
        super();
        // Without this call the fragment gets no options-menu callbacks, so neither menu would be
        // inflated.
        setHasOptionsMenu(true);
    }

    @Override
    public ThumbnailsGridView.LayoutType getLayoutType() {
        return ThumbnailsGridView.LayoutType.Grid;
    }

    @Override
    protected RecyclerView.Adapter createRVAdapter() {
        // Called for its effect only; its return value is ignored. The folder adapter, given the
        // controller's data table, is added to fulldataAdapter, which is returned instead.
        super.createRVAdapter();
        mNativeFolderRVAdapter = createAdapter();
        ((MediaMetadataRVAdapter)mNativeFolderRVAdapter).setMetadataTable(getController().getDataTable());
        fulldataAdapter.addAdapter(mNativeFolderRVAdapter);
        return fulldataAdapter;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Select-all is hidden while the native-folder adapter is active. This is recomputed each
        // time the menu is prepared, so switching the adapter shows up on the next menu refresh.
        menu.findItem(R.id.menuid_multiselect_selectall).setVisible(!isNativeFolderAdapterActive());
    }

    public void setNativeFolderAdapterActive(boolean isNativeFolderAdapterActive) {
        fulldataAdapter.setActive(mNativeFolderRVAdapter, isNativeFolderAdapterActive);
    }

    @NonNull
    private NativeFolderRVAdapter createAdapter() {
        return new NativeFolderRVAdapter(getContainerActivity(),
                getController(),
                MediaTypePluginManager.createThumbnailViewFactoryProvider((Screen)getContainerUiScreen()),
                getController(),
                createMetadataSectionFactory(),
                true
        );
    }

    public void updateNativeFolderMetadata(final Cursor c) {
        // Runs on the UI thread because RecyclerView adapter changes must happen there. A call
        // made before createRVAdapter has built the folder adapter is dropped.
        runOnUIThread(() -> {
            if (mNativeFolderRVAdapter != null) {
                // A different cursor replaces the current one, while the same cursor only triggers
                // a full rebind so that its changed contents are redrawn.
                boolean wasCursorUpdated = mNativeFolderRVAdapter.getCursor() != c;
                if (wasCursorUpdated) {
                    mNativeFolderRVAdapter.changeCursor(c);
                } else {
                    mNativeFolderRVAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void render(FullSourceViewState viewState) {
        super.render(viewState);
        // A metadata reload is requested only when the state carries an items cursor.
        if (viewState.getItemsCursor() != null) {
            getController().reloadNativeFolderMetadata();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_selectiveupload_gallery, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the watch-folder selection screen through the controller singleton and reports
            // the item as handled.
            case R.id.menuid_show_watchfolders: {
                Controller controller = Controller.getInstance();
                controller.getDisplayManager().showScreen(Controller.ScreenID.WATCHFOLDER_SELECTION_SCREEN_ID);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean isNativeFolderAdapterActive() {
        return fulldataAdapter.isActive(mNativeFolderRVAdapter);
    }


    @Override
    public boolean showTimeFrameBucket() {
        return getController().shouldShowTimeFrameBucket();
    }

    @Override
    protected int getDefaultGridViewColumns() {
        return DEFAULT_SELECTION_UPLOAD_GRID_VIEW_COLUMN_COUNT;
    }

    @Override
    protected int getRefreshablePluginId() {
        return 2048;
    }
}
