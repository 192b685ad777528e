/*
 * Binds label rows in a RecyclerView to cover thumbnails through two background executors. A
 * one-thread, lowest-priority pool runs BindLocalTask, which resolves the label's source plugin
 * and cover item and binds metadata plus any local thumbnail. When the local step finds nothing
 * final, it submits a remote fallback to a three-thread, highest-priority pool. Every task carries
 * the view's BindToken and stops once that token is invalid, so work for a recycled view is
 * dropped. A BehaviorSubject tracks whether montages are supported and drives each row's montage
 * menu button through per-holder subscriptions, which are replaced on rebind and cleared when the
 * adapter is detached.
 */
package com.gallavio.android.activities.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PublicActionMenuPresenter;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.activities.view.AndroidThumbnailView;
import com.gallavio.android.activities.view.LabelsMenuProvider;
import com.gallavio.androidsync.R;
import com.gallavio.client.collection.JSONMetadataItem;
import com.gallavio.client.collection.MetadataItem;
import com.gallavio.client.collection.MetadataItemFactory;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.LabelsViewController;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.ThumbnailsProvider;
import com.gallavio.client.ui.LabelRemoteBitmapsProvider;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.ThumbnailView;
import com.gallavio.dal.MontagesFeatureCompat;
import com.gallavio.label.model.Boundary;
import com.gallavio.network.NetworkStatusObserver;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.sapisync.sapi.LabelSapiManager;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;
import com.gallavio.util.Size;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class LabelsRVAdapter<VH extends RecyclerView.ViewHolder> extends CursorRVAdapter<VH> {
    private static final String TAG_LOG = LabelsRVAdapter.class.getSimpleName();
    /**
     * Holds the per-row montage-button subscriptions so that all of them can be released together
     * in onDetachedFromRecyclerView.
     */
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Latest known montage support; it starts as false so rows bound before the check completes
     * hide the montage button.
     */
    protected final BehaviorSubject<Boolean> montageEnabled = BehaviorSubject.createDefault(false);
    /**
     * Maps each holder to its one live montage subscription, so a rebind can dispose the previous
     * subscription before adding a new one.
     */
    private final Map<LabelViewHolder, Disposable> montageSubscriptions = new HashMap<>();

    protected SourcePlugin sourcePlugin;
    protected Screen containerScreen;
    protected LabelsViewController labelsViewController;

    /**
     * Kept as a field so abortExistingAndExecuteThisTask can drop a pending task for a view before
     * queuing a new one.
     */
    protected final BlockingQueue<Runnable> bindLocalQueue;
    protected final Executor bindLocalExecutor;
    protected final BlockingQueue<Runnable> bindRemoteQueue;
    protected final Executor bindRemoteExecutor;

    public LabelsRVAdapter(SourcePlugin sourcePlugin,
                           Screen containerScreen,
                           LabelsViewController labelsViewController) {
        super(null);

        this.sourcePlugin = sourcePlugin;
        this.containerScreen = containerScreen;
        this.labelsViewController = labelsViewController;

        bindLocalQueue = new LinkedBlockingQueue<Runnable>();
        // Single-thread pool at priority 1 (Thread.MIN_PRIORITY), so local binds run one at a time
        // in submission order. With an unbounded queue, execute never rejects and the pool never
        // grows past its core size. allowCoreThreadTimeOut lets the idle thread exit after 60
        // seconds.
        ThreadPoolExecutor localExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, bindLocalQueue,
                new PriorityThreadFactory(1));
        localExecutor.allowCoreThreadTimeOut(true);
        bindLocalExecutor = localExecutor;

        bindRemoteQueue = new LinkedBlockingQueue<Runnable>();
        // Three threads at priority 10 (Thread.MAX_PRIORITY) for network fetches, so up to three
        // downloads run at once; the queue and idle timeout behave as in the local pool.
        ThreadPoolExecutor remoteExecutor = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS, bindRemoteQueue,
                new PriorityThreadFactory(10));
        remoteExecutor.allowCoreThreadTimeOut(true);
        bindRemoteExecutor = remoteExecutor;

        // Stable ids let RecyclerView match holders to items by id when the data changes.
        setHasStableIds(true);

        // startWith(false) publishes a hidden state at once, and distinctUntilChanged drops
        // repeated values so buttons are not toggled needlessly. observeOn moves emissions to the
        // main thread because subscribers call MenuItem.setVisible.
        new MontagesFeatureCompat().isMontageFeatureSupported()
                .startWith(false)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(montageEnabled::onNext, RXUtils.LOG_ERROR);
    }

    public LabelsViewController getLabelsViewController() {
        return labelsViewController;
    }

    /**
     * Creates threads with the given Java thread priority.
     */
    protected static class PriorityThreadFactory implements ThreadFactory {
        private final int mPriority;

        public PriorityThreadFactory(int priority) {
            mPriority = priority;
        }

        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r);
            // Thread.setPriority throws IllegalArgumentException outside 1..10; the adapter passes
            // only 1 and 10.
            thread.setPriority(mPriority);
            return thread;
        }
    }

    /**
     * Executor accepts runnables and queues them, preventing them from blocking the UI Thread.
     * Before executing a new task this method removes any pending task for the same thumbnail view
     * from the queue: this cancels pending tasks for views that are no longer of interest
     */
    protected void abortExistingAndExecuteThisTask(LabelsRVAdapter<VH>.BindLocalTask bindLocalTask) {
        bindLocalQueue.remove(bindLocalTask); //Eliminate any other bindLocalTask for the same thumbnail view

        // The queue lookup relies on BindLocalTask.equals, which matches by thumbnailView
        // identity. A task already taken by the worker thread is no longer in the queue and still
        // runs, ending early if its token has become invalid.
        bindLocalExecutor.execute(bindLocalTask);
    }

    /**
     * For labels that do not have a local thumbnail available yet
     * Executing this task will
     * 1. retrieve the metadata of the label cover item from the SAPI
     * 2. if found, bind it to the thumbnail view
     */
    private static class BindRemoteLabelCover implements Runnable {

        private final Label label;
        private final ThumbnailView thumbnailView;
        private final ThumbnailView.BindToken token;

        public BindRemoteLabelCover(Label label,
                                    ThumbnailView thumbnailView,
                                    ThumbnailView.BindToken token) {
            this.label = label;
            this.thumbnailView = thumbnailView;
            this.token = token;
        }

        @Override
        public void run() {

            // Runs on a remote-executor thread and blocks on the network call; nothing is bound
            // when the lookup yields no item.
            final MetadataItem coverMetadataItem = getCoverMetadataItem();
            if(coverMetadataItem != null) thumbnailView.setItemMetadata(coverMetadataItem, token);
        }

        private MetadataItem getCoverMetadataItem() {

            MetadataItem item = null;
            String boomboxId = null;

            // Only labels whose origin is SHARED pass their guid as the extra lookup id; for every
            // other origin it stays null.
            if (Labels.Origin.SHARED.toString().equals(label.getOrigin())) {
                boomboxId = label.getGuid();
            }

            // A new LabelSapiManager is built on each call from the controller's current
            // configuration and credentials provider.
            Configuration configuration = Controller.getInstance().getConfiguration();
            JSONObject json = new LabelSapiManager(
                    new SapiHandler(configuration, configuration.getCredentialsProvider()),
                    new SapiSyncHandler(configuration))
                    .getItemMetadata(Long.valueOf(label.getCoverId()), JSONMetadataItem.JSON_METADATA_FIELDS, boomboxId);
            // A null response leaves item null, which run treats as nothing to bind.
            if (json != null) {
                item = MetadataItemFactory.fromJSON(json);
            }

            return item;
        }
    }

    /**
     * For labels that do not have a local thumbnail available yet
     * Executing this task will
     * 1. retrieve the cover bitmap of the label from the remote provider
     * 2. if found, bind it to the thumbnail view
     */
    static class BindRemoteLabelCoverForRemoteItem implements Runnable {

        private final Label label;
        private final AndroidThumbnailView thumbnailView;
        private final ThumbnailView.BindToken token;

        public BindRemoteLabelCoverForRemoteItem(Label label,
                                                 AndroidThumbnailView thumbnailView,
                                                 ThumbnailView.BindToken token) {
            this.label = label;
            this.thumbnailView = thumbnailView;
            this.token = token;
        }

        @Override
        public void run() {

            String boomboxId = null;

            // Follows the same SHARED-origin rule as BindRemoteLabelCover for the extra lookup id.
            if (Labels.Origin.SHARED.toString().equals(label.getOrigin())) {
                boomboxId = label.getGuid();
            }

            // Fetches the cover bitmap itself rather than its metadata, and binds it with
            // setThumbnailBitmap under the same token.
            Bitmap coverBitmap = createLabelRemoteBitmapsProvider()
                    .getCoverBitmap(label.getCoverId(), boomboxId);
            if (coverBitmap != null) {
                thumbnailView.setThumbnailBitmap(coverBitmap, token);
            }
        }

        private LabelRemoteBitmapsProvider createLabelRemoteBitmapsProvider() {
            Configuration configuration = Controller.getInstance().getConfiguration();
            LabelSapiManager lsm = new LabelSapiManager(
                    new SapiHandler(configuration, configuration.getCredentialsProvider()),
                    new SapiSyncHandler(configuration));
            return new LabelRemoteBitmapsProvider(lsm);
        }
    }
    /**
     * Runnable used to create tasks that can bind a thumbnail to a ThumbnailView item
     */
    public class BindLocalTask implements Runnable {
        protected final ThumbnailView thumbnailView;
        protected final Label label;
        protected final ThumbnailView.BindToken token;
        protected final int position;

        public BindLocalTask(ThumbnailView thumbnailView,
                             Label label,
                             ThumbnailView.BindToken token,
                             int position) {
            this.thumbnailView = thumbnailView;
            this.label = label;
            this.token = token;
            this.position = position;
        }

        @Override
        public void run() {
            // A null token skips the check. An invalid token means the view has been rebound since
            // this task was queued.
            if (token != null && !token.isValid()) {
                return;
            }

            // The plugin is resolved from the label, not taken from the adapter's sourcePlugin, so
            // a cover item is read through its own source.
            final SourcePlugin labelPlugin = Controller.getInstance().getLabels()
                    .getSourcePluginForLabel(Controller.getInstance().getRefreshablePluginManager(), label);

            Tuple itemTupleForCover = label.getCoverItemTuple(labelPlugin);
            // True means the local step bound nothing final: there was no cover tuple, the token
            // was invalid, there was no thumbnail info, or only a fallback or missing file was
            // found.
            boolean needsRemoteBitmapRetrieval = bindMetadataAndLocalThumbnail(thumbnailView, token, itemTupleForCover, labelPlugin);

            if (needsRemoteBitmapRetrieval){
                // Without a connection the remote fallback is skipped entirely, and the view keeps
                // whatever the local step bound.
                if (NetworkStatusObserver.getInstance().getCurrentStatus().isConnected()) {
                    // Checked again because the local step can block on the thumbnail lookup long
                    // enough for the view to be rebound.
                    if (token != null && !token.isValid()) {
                        return;
                    }

                    // A preview is fetched only when the plugin id is 2048 and the suggested kind
                    // is PREVIEW; in every other case the remote task downloads a thumbnail.
                    boolean isGalleryPlugin = isGalleryPugin(labelPlugin);
                    boolean isRetrievePreview = isGalleryPlugin
                            && getSuggestedKind() == ThumbnailsProvider.ThumbnailInfo.Kind.PREVIEW;

                    Runnable bindRemoteTask = createBindRemoteTask(thumbnailView, /* target thumbnail */
                            token,
                            itemTupleForCover,
                            isRetrievePreview,
                            labelPlugin);

                    // Remote tasks are queued without the per-view removal used for local tasks.
                    bindRemoteExecutor.execute(bindRemoteTask);
                }
            }
        }

        private Runnable createBindRemoteTask(ThumbnailView thumbnailView,
                                              ThumbnailView.BindToken token,
                                              Tuple itemTupleForCover,
                                              boolean isRetrievePreview,
                                              SourcePlugin labelPlugin) {
            // With no cover tuple there is no item to download for, so the label-cover task looks
            // the cover up by the label's cover id. Otherwise BindRemoteTask fetches for the
            // tuple.
            return itemTupleForCover == null ?
                    createBindRemoteLabelCoverTask(thumbnailView, token) :
                    new BindRemoteTask(thumbnailView,
                            token,
                            itemTupleForCover,
                            isRetrievePreview,
                            labelPlugin);
        }

        /**
         * Overridable hook; AlbumBindLocalTask routes it through the adapter's
         * getNewBindRemoteLabelCoverTask.
         */
        protected Runnable createBindRemoteLabelCoverTask(ThumbnailView thumbnailView, ThumbnailView.BindToken token) {
            return new BindRemoteLabelCover(label, thumbnailView, token);
        }

        /**
         * return true if a remote thumbnail should also be retrieved
         */
        protected boolean bindMetadataAndLocalThumbnail(ThumbnailView thumbnailView, ThumbnailView.BindToken token, Tuple itemTuple, SourcePlugin pluginForCover) {
            // A null tuple or an invalid token binds nothing and returns true, leaving the
            // decision to the remote path in run.
            if (itemTuple != null && token.isValid()) {

                thumbnailView.setItemMetadata(itemTuple, pluginForCover);

                // Selection is looked up by the label id, not by the cover item's id.
                boolean selected = isSelectedId(label.getId());
                thumbnailView.setItemSelected(selected);

                // Check whether a thumbnail exists for the selected item.
                ThumbnailsProvider thumbnailsProvider = new ThumbnailsProvider(pluginForCover, Controller.getInstance());
                ThumbnailsProvider.ThumbnailInfo thumbnailInfo = null;
                try {
                    // Blocks this worker thread until the lookup, sized to the view, emits its
                    // first ThumbnailInfo. An empty result yields null, and an error is logged;
                    // either way the method returns true.
                    thumbnailInfo = thumbnailsProvider.getThumbnailsAsync(itemTuple,
                            pluginForCover,
                            new Size(thumbnailView.getThumbWidth(), thumbnailView.getThumbHeight()))
                            .firstElement().blockingGet();
                } catch (Exception e){
                    Log.error(TAG_LOG, "Error while retrieving thumbnail for item" ,e);
                }
                if(thumbnailInfo == null) return true;

                // When a cover boundary is present, the view is given that region to center on.
                if(label.getCover() != null){
                    Boundary boundary = label.getCover().getBoundary();
                    if(boundary != null) {
                        thumbnailView.setCenterBoundary(boundary.getUpperleft(),boundary.getLowerright());
                    }
                }

                ThumbnailsProvider.ThumbnailInfo.Kind suggestedKind = getSuggestedKind();
                // Check whether the suggested kind of thumbnail exists for the item in order to bind it.
                if (thumbnailInfo.isAvailable(suggestedKind)) {
                    String thumbnailPath =  thumbnailInfo.get(suggestedKind);
                    File thumbnailFile = new File(thumbnailPath);
                    // The info can name a path whose file no longer exists, so existence is
                    // checked before binding the suggested kind. This is the only branch that
                    // returns false.
                    if(thumbnailFile.exists()){
                        thumbnailView.setThumbnailPath(thumbnailInfo.get(suggestedKind), token);
                        return false;
                    }
                }
                // The suggested kind is not available locally: bind the best one available.
                thumbnailView.setThumbnailPath(thumbnailInfo.getBest(), token);
            }
            return true;
        }

        /**
         * Both local binding and the preview decision in run use this kind; subclasses override it
         * to ask for another kind.
         */
        protected ThumbnailsProvider.ThumbnailInfo.Kind getSuggestedKind() {
            return ThumbnailsProvider.ThumbnailInfo.Kind.PREVIEW;
        }

        @Override
        public boolean equals(Object object) {
            // Equality by thumbnailView identity, ignoring label and token, is what lets
            // bindLocalQueue.remove drop an older pending task for the same view.
            return object instanceof LabelsRVAdapter.BindLocalTask
                    && ((LabelsRVAdapter.BindLocalTask)object).thumbnailView == thumbnailView;
        }

        @Override
        public int hashCode() {
            // Hashes only the view, so tasks that are equal share a hash.
            return 65 + (thumbnailView != null ? thumbnailView.hashCode() : 0);
        }
    }

    /**
     * BindLocalTask variant that lets the adapter pick the remote label-cover task through
     * getNewBindRemoteLabelCoverTask.
     */
    public class AlbumBindLocalTask extends LabelsRVAdapter<VH>.BindLocalTask {

        public AlbumBindLocalTask(ThumbnailView thumbnailView,
                                  Label label,
                                  ThumbnailView.BindToken token,
                                  int position) {
            super(thumbnailView, label, token, position);
        }

        @Override
        protected ThumbnailsProvider.ThumbnailInfo.Kind getSuggestedKind() {
            return ThumbnailsProvider.ThumbnailInfo.Kind.PREVIEW;
        }

        @Override
        protected Runnable createBindRemoteLabelCoverTask(ThumbnailView thumbnailView, ThumbnailView.BindToken token) {
            return getNewBindRemoteLabelCoverTask(label, thumbnailView, token);
        }
    }

    /**
     * Adapter-level hook used by AlbumBindLocalTask; subclasses can return a different remote
     * cover task here.
     */
    protected Runnable getNewBindRemoteLabelCoverTask(Label label, ThumbnailView thumbnailView, ThumbnailView.BindToken token) {
        return new LabelsRVAdapter.BindRemoteLabelCover(label, thumbnailView, token);
    }
    /**
     * Runnable used to create tasks that retrieve remote thumbnails and bind them to a ThumbnailView
     */
    protected class BindRemoteTask implements Runnable {
        private final Tuple item;
        private final ThumbnailView thumbnailView;
        private final ThumbnailView.BindToken token;
        private final boolean isRetrievePreview;
        /**
         * The plugin resolved for the label and passed in by BindLocalTask; it shadows the
         * adapter's sourcePlugin field.
         */
        private SourcePlugin sourcePlugin;

        public BindRemoteTask(ThumbnailView thumbnailView,
                              ThumbnailView.BindToken token,
                              Tuple item,
                              boolean isRetrievePreview,
                              SourcePlugin sourcePlugin) {
            this.thumbnailView = thumbnailView;
            this.token = token;
            this.item = item;
            this.isRetrievePreview = isRetrievePreview;
            this.sourcePlugin = sourcePlugin;
        }

        @Override
        public void run() {
            // Checked again because the task may have waited in bindRemoteQueue while the view was
            // rebound.
            if (token != null && !token.isValid()) {
                return;
            }
            bindRemoteThumbnail(thumbnailView, token, item);
        }

        /**
         * Retrieves the remote thumbnail (or preview) of the item and binds it to the view.
         *
         * @param thumbnailView The view to bind.
         * @param token The associated binding token.
         * @param metadata The metadata associated to the item that needs to display a thumbnail.
         */
        private void bindRemoteThumbnail(ThumbnailView thumbnailView, ThumbnailView.BindToken token, Tuple metadata) {
            Table table = null;

            // Uses the label plugin's remote-items retriever and name provider, so downloads go
            // through the label's own source.
            ThumbnailsProvider thumbnailsProvider =
                    new ThumbnailsProvider(sourcePlugin.getSapiRemoteItemsRetriever(),
                            sourcePlugin.getThumbnailsNameProvider(),
                            Controller.getInstance());
            table = sourcePlugin.getMetadataTable();
            String thumbnailPath  = null;
            // isRetrievePreview was set in BindLocalTask.run: it is true for a plugin with id 2048
            // when PREVIEW is the suggested kind.
            if(isRetrievePreview) {
                thumbnailPath = thumbnailsProvider.getRemotePreview(metadata,
                        table);
            } else {
                thumbnailPath = thumbnailsProvider.getRemoteThumbnail(metadata,
                        table);
            }
            thumbnailView.setThumbnailPath(thumbnailPath, token);
        }

    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // clear disposes every row subscription held in the composite, then the map is emptied so
        // it no longer holds the holders.
        getCompositeDisposable().clear();
        montageSubscriptions.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    protected void setupLabelRowMenu(Label label, LabelViewHolder labelViewHolder, boolean isDefault) {
        LabelsMenuProvider provider = new LabelsMenuProvider(getStyledContext(), label, labelsViewController, isDefault);
        PublicActionMenuPresenter presenter = provider.inflateLabelRowMenu(
                label.getLabelType(), getShownIcons());
        labelViewHolder.menuView.setPresenter(presenter);
        presenter.updateMenuView(true);

        MenuItem montageButton = labelViewHolder.menuView.getMenu()
                .findItem(R.id.menu_label_play_montage);

        // CompositeDisposable.remove also disposes what it removes, so the old subscription stops
        // updating its menu item. This runs even when the new menu has no montage button.
        Disposable previous = montageSubscriptions.remove(labelViewHolder);
        if (previous != null) {
            getCompositeDisposable().remove(previous);
        }

        if (montageButton != null) {
            // The BehaviorSubject replays the latest value, so each newly bound row gets the
            // current visibility at once. Each row holds one subscription, replaced on rebind and
            // released when the adapter is detached.
            Disposable subscription = montageEnabled.subscribe(montageButton::setVisible,
                    error -> Log.error(TAG_LOG, "error changing visibility of montage button", error));
            montageSubscriptions.put(labelViewHolder, subscription);
            getCompositeDisposable().add(subscription);
        }
    }

    protected Context getStyledContext() {
        // Requires containerScreen to be a Context; any other Screen implementation throws
        // ClassCastException here.
        return (Context) containerScreen;
    }

    protected CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    private boolean isGalleryPugin(SourcePlugin currentPlugin){
        // True only when the plugin id equals 2048; this gates preview retrieval in
        // BindLocalTask.run.
        return 2048 == currentPlugin.getId();
    }

    protected int getShownIcons() {
        // The default 0 is passed to inflateLabelRowMenu; subclasses override this to pass another
        // value.
        return 0;
    }
}
