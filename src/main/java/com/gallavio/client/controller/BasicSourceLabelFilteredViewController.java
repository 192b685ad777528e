/*
 * Keeps a source view in step with one label: label changes refresh the toolbar title and options
 * menu, and deleting the label hides the view. Two inputs feed it. One is a table observer on the
 * labels table, whose callbacks all pass through notifyLabelsUpdated to the
 * MetadataTableBasicUpdater, which calls onLabelUpdated. The other is LabelsBusMessage events,
 * filtered by labelId. onCreate registers both, and onDestroy unregisters them.
 */
package com.gallavio.client.controller;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.LabelsBusMessage;
import com.gallavio.client.ui.SourceFilteredView;
import com.gallavio.storage.Table;
import com.gallavio.storage.TableObserver;
import com.gallavio.storage.Tuple;
import com.gallavio.util.bus.Bus;
import com.gallavio.util.bus.BusMessage;

import java.util.List;

/**
 * This class extends the {@link SourceFilteredViewController} with basic label
 * support that notifies the source view to reload the options menu in
 * response to a label update.
 */
public class BasicSourceLabelFilteredViewController extends SourceFilteredViewController {

    /**
     * Bus messages whose label id differs from this value are ignored.
     */
    protected final long labelId;
    protected TableObserver labelTableObserver;
    /**
     * Created in onCreate and set to null in onDestroy; the null marks the controller as
     * destroyed.
     */
    protected MetadataTableBasicUpdater labelsUpdater;

    public BasicSourceLabelFilteredViewController(
            Controller controller,
            SourceFilteredView sourceFilteredView,
            RefreshablePlugin refreshablePlugin,
            long labelId) {
        super(controller, sourceFilteredView, refreshablePlugin);
        this.labelId = labelId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bus.getInstance().unregisterMessageHandler(LabelsBusMessage.class, this);
        Controller.getInstance().getLabels().getTable().unregisterObserver(labelTableObserver);
        if (labelsUpdater != null) {
            labelsUpdater.onDestroy();
            labelsUpdater = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Bus.getInstance().registerMessageHandler(LabelsBusMessage.class, this);
        registerLabelsObserver();
    }

    public void updateToolbarTitle() {
        updateTitle();
    }

    /**
     * Reached both from table changes and from UPDATED bus messages, so one change may refresh the
     * title and menu more than once.
     */
    protected void onLabelUpdated() {
        updateToolbarTitle();
        sourceFilteredView.reloadOptionsMenu();
    }

    private void registerLabelsObserver() {
        // Table callbacks reach onLabelUpdated only through this updater's metadataChanged.
        labelsUpdater =new MetadataTableBasicUpdater(() -> {
            onLabelUpdated();
        });

        // Every kind of change, including a table reset, a table drop and bulk operations, is
        // handled the same way, and a change to any label, not only labelId, triggers a refresh.
        labelTableObserver = new TableObserver() {
            @Override
            public void tupleInserted(Tuple tuple) {
                notifyLabelsUpdated();
            }

            @Override
            public void tupleUpdated(Tuple tuple) {
                notifyLabelsUpdated();
            }

            @Override
            public void tupleDeleted(Object key) {
                notifyLabelsUpdated();
            }

            @Override
            public void tableReset() {
                notifyLabelsUpdated();

            }

            @Override
            public void tableDropped() {
                notifyLabelsUpdated();
            }

            @Override
            public void operationsPerformed(List<Table.BulkOperation> bulkOperations) {
                notifyLabelsUpdated();
            }
        };
        Controller.getInstance().getLabels().getTable().registerObserver(labelTableObserver);
    }

    private void notifyLabelsUpdated() {
        // the updater is null once the controller has been destroyed,
        // in that case the notification can be safely discarded
        if (labelsUpdater != null) {
            labelsUpdater.metadataChanged();
        }
    }

    @Override
    public void receiveMessage(BusMessage busMessage) {
        super.receiveMessage(busMessage);
        if (busMessage instanceof LabelsBusMessage) {
            LabelsBusMessage labelsBusMessage = (LabelsBusMessage)busMessage;
            if (labelsBusMessage.getLabelId() != labelId) {
                return;
            }
            switch (labelsBusMessage.getAction()) {
                case DELETED:
                    onLabelDeleted();
                    break;
                case UPDATED:
                    onLabelUpdated();
                    break;
            }
        }
    }

    /**
     * Hides the view, since the label it filters by no longer exists.
     */
    private void onLabelDeleted() {
        Controller.getInstance().getDisplayManager().hideScreen(sourceFilteredView);
    }

}
