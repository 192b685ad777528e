/*
 * Keeps a CollectionView in step with label membership changes. init stores the view and registers
 * a bus handler whose listener is an updater that calls updateView. destroy unregisters that
 * handler and shuts the updater down. Errors in either step are logged, not thrown.
 */
package com.gallavio.client.controller;

import com.gallavio.client.source.LabelMembershipBusMessage;
import com.gallavio.client.ui.view.CollectionView;
import com.gallavio.util.Log;
import com.gallavio.util.bus.BusService;

public class LabelCollectionViewController implements ICollectionViewController {

    private static final String TAG_LOG = LabelCollectionViewController.class.getSimpleName();

    private CollectionView view;
    private MetadataTableBasicUpdater labelMembershipUpdater;
    private LabelMembershipTableEventHandler labelMembershipTableEventHandler;

    public static ICollectionViewController createNew() {
        return new LabelCollectionViewController();
    }

    @Override
    public void init(CollectionView collectionView) {
        this.view = collectionView;
        try {
            registerLabelMembershipMessage();
        } catch (Exception ex) {
            Log.error(TAG_LOG, () -> "The view controller cannot register for the messages", ex);
        }
    }

    @Override
    public void destroy() {
        try {
            unregisterLabelMembershipMessage();
        } catch (Exception ex) {
            Log.error(TAG_LOG, () -> "The view controller cannot unregister for the messages", ex);
        }
    }

    private void registerLabelMembershipMessage() {
        this.labelMembershipTableEventHandler = new LabelMembershipTableEventHandler();
        // The updater holds a callback into this view, so every membership message it passes on
        // ends in view.updateView().
        this.labelMembershipUpdater = new MetadataTableBasicUpdater( () -> this.view.updateView());
        this.labelMembershipTableEventHandler.setListener(this.labelMembershipUpdater);
        BusService.registerMessageHandler(LabelMembershipBusMessage.class, this.labelMembershipTableEventHandler);
    }

    private void unregisterLabelMembershipMessage() {
        BusService.unregisterMessageHandler(LabelMembershipBusMessage.class, this.labelMembershipTableEventHandler);
        // Clearing the listener and calling onDestroy stops any later messages from reaching a
        // destroyed view.
        this.labelMembershipTableEventHandler.setListener(null);
        if (this.labelMembershipUpdater != null) {
            this.labelMembershipUpdater.onDestroy();
            this.labelMembershipUpdater = null;
        }
    }

}
