/*
 * Shows the global transfer state in a FrameLayout by rendering each state a model emits and
 * feeding user clicks back to the model as intents. bind subscribes to the model's states on the
 * main thread. render then looks up, by exact state class, a cached TransferViewHolder (its own
 * inflated layout) and a cached renderer, lets the renderer fill the holder, and makes the
 * holder's view the single child. Renderers wire the holder's click streams into intentsSubject,
 * which intents() exposes. Completing that subject is all dispose does, and isDisposed reads it,
 * so the subject alone carries the disposal state.
 */
package com.gallavio.android.widget.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.gallavio.androidsync.R;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.transfer.ITransferView;
import com.gallavio.client.ui.transfer.TransferViewState;
import com.gallavio.transfer.ChangeSettingsIntent;
import com.gallavio.transfer.ForcePlayIntent;
import com.gallavio.transfer.GetStorageIntent;
import com.gallavio.transfer.ITransferViewModel;
import com.gallavio.transfer.PauseIntent;
import com.gallavio.transfer.PlayIntent;
import com.gallavio.transfer.RetryIntent;
import com.gallavio.transfer.TransferViewIntent;
import com.gallavio.util.RXUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides a view which uses reactive programming (MVI presentation pattern) to
 * represent the global file transfer state of the application.
 *
 */
public abstract class TransferView extends FrameLayout implements ITransferView, Disposable {

    /**
     * Single outlet for user actions. Renderers subscribe their click streams into it after
     * mapping each click to an intent singleton, and intents() hands it to the model. A
     * PublishSubject does not replay, so clicks emitted before the model subscribes are lost.
     */
    protected final PublishSubject<TransferViewIntent> intentsSubject = PublishSubject.create();

    /**
     * One holder, and so one inflated layout, per exact runtime state class. Moving between state
     * classes swaps which layout is the child instead of reconfiguring a single layout.
     */
    private final Map<Class<? extends TransferViewState>, TransferViewHolder> viewHolders = new HashMap<>();
    /**
     * Renderers cached by exact runtime state class. When no renderer matched, the entry holds
     * null, and that null is cached as well.
     */
    private final Map<Class<? extends TransferViewState>, TransferViewHolderRenderer> viewHolderRenderers =
            new HashMap<>();

    /**
     * Passed to every holder so it can build media-type thumbnail views.
     */
    private final Screen screen;


    public TransferView(Context context, Screen screen) {
        super(context);
        this.screen = screen;
    }

    @Override
    public Observable<TransferViewIntent> intents() {
        // Returns the subject itself, so the subscriber also receives intents from click streams
        // wired on later renders.
        return intentsSubject;
    }

    @Override
    public void dispose() {
        // Completing the subject ends the intent stream seen by the model; it is also the only
        // state behind isDisposed.
        intentsSubject.onComplete();
    }

    @Override
    public boolean isDisposed() {
        // True once dispose has completed the subject.
        return intentsSubject.hasComplete();
    }

    /**
     * Renders every state emitted by the given model on the main thread. The
     * returned disposable also disposes this view.
     */
    protected Disposable bind(ITransferViewModel<TransferViewState> model) {

        CompositeDisposable disposable = new CompositeDisposable();

        // observeOn moves rendering to the main thread, because render touches views. An error
        // from the model is handed to RXUtils.LOG_ERROR and ends this state subscription.
        disposable.add(model.states()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> render(state), RXUtils.LOG_ERROR));
        // Adding the view itself means that disposing the returned composite also calls dispose
        // above and completes the intent stream.
        disposable.add(this);

        return disposable;
    }

    /**
     * Renders the view using the given view data.
     */
    private void render(TransferViewState state) {

        // The holder is fetched or created before the renderer is checked, so a state with no
        // renderer still gets a cached holder, though nothing is shown for it.
        TransferViewHolder viewHolder = getTransferViewHolder(state.getClass());
        TransferViewHolderRenderer viewHolderRenderer = getTransferViewHolderRenderer(state);

        // With no renderer, the current child stays as it was.
        if (viewHolderRenderer != null) {
            // The raw renderer type accepts any state. The cast inside the generic render succeeds
            // because the renderer was chosen by instanceof on this same state.
            viewHolderRenderer.render(state, viewHolder);
            // Switching after rendering means the layout is already filled when it becomes the
            // child.
            switchToView(viewHolder.getView());
        }
    }

    private void switchToView(View view) {
        // Check if the view holder's view is currently assigned (unique
        // child). If not, update the view
        if (getChildAt(0) != view) {
            // Removing everything first keeps the holder's layout the only child, which the
            // getChildAt(0) check relies on.
            removeAllViews();
            addView(view);
        }
    }

    private TransferViewHolder getTransferViewHolder(Class<? extends TransferViewState> clazz) {

        // Example: two Running states in a row reuse the holder made for the first, so the second
        // render updates the same layout in place.
        if (viewHolders.containsKey(clazz)) {
            return viewHolders.get(clazz);
        }

        TransferViewHolder viewHolder = createTransferViewHolder();
        viewHolders.put(clazz, viewHolder);
        return viewHolder;
    }

    private TransferViewHolder createTransferViewHolder() {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the layout stays detached until switchToView adds it, and
        // the layout attributes on its XML root are not applied. addView then gives it default
        // layout parameters.
        return new TransferViewHolder(screen, inflater.inflate(R.layout.vwtransfer, null));
    }

    private TransferViewHolderRenderer getTransferViewHolderRenderer(TransferViewState state) {

        // The cache is keyed by runtime class, while the renderer is chosen by instanceof. A
        // subclass of a listed state is therefore cached under its own class with its parent's
        // renderer.
        Class<? extends TransferViewState> clazz = state.getClass();

        // containsKey is needed because a null renderer may be stored. get alone could not tell a
        // cached null from a missing entry, and the renderer would be built again.
        if (viewHolderRenderers.containsKey(clazz)) {
            return viewHolderRenderers.get(clazz);
        }

        TransferViewHolderRenderer viewHolderRenderer = createTransferViewHolderRenderer(state);
        viewHolderRenderers.put(clazz, viewHolderRenderer);
        return viewHolderRenderer;
    }

    private TransferViewHolderRenderer createTransferViewHolderRenderer(TransferViewState state) {

        // The first instanceof match wins; each known state type maps to one renderer.
        if (state instanceof TransferViewState.Idle) {
            return new TransferViewHolderRenderer_Idle();
        } else if (state instanceof TransferViewState.Pending) {
            return new TransferViewHolderRenderer_Pending();
        } else if (state instanceof TransferViewState.Running) {
            return new TransferViewHolderRenderer_Running();
        } else if (state instanceof TransferViewState.Failed) {
            return new TransferViewHolderRenderer_Failed();
        } else if (state instanceof TransferViewState.NoConnection) {
            return new TransferViewHolderRenderer_NoConnection();
        } else if (state instanceof TransferViewState.Roaming) {
            return new TransferViewHolderRenderer_Roaming();
        } else if (state instanceof TransferViewState.NeedWifi) {
            return new TransferViewHolderRenderer_NeedWifi();
        } else if (state instanceof TransferViewState.NeedStorage) {
            return new TransferViewHolderRenderer_NeedStorage();
        } else if (state instanceof TransferViewState.NeedStorageNoUpgrade) {
            return new TransferViewHolderRenderer_NeedStorageNoUpgrade();
        } else if (state instanceof TransferViewState.Paused) {
            return new TransferViewHolderRenderer_Paused();
        } else if (state instanceof TransferViewState.AutoPaused) {
            return new TransferViewHolderRenderer_AutoPaused();
        } else if (state instanceof TransferViewState.TermsAndConditionsNotAccepted) {
            return new TransferViewHolderRenderer_TermsAndConditionsNotAccepted();
        } else if (state instanceof TransferViewState.MandatoryEmailNotSet) {
            return new TransferViewHolderRenderer_MandatoryEmailNotSet();
        }

        // Unknown state types get null, which render treats as nothing to draw.
        return null;
    }

    private class TransferViewHolderRenderer_Idle
            implements
            TransferViewHolderRenderer<TransferViewState.Idle> {

        @Override
        public void render(TransferViewState.Idle data, TransferViewHolder viewHolder) {
            // INVISIBLE hides the Idle layout but keeps its space. Each state class has its own
            // holder, so the layouts of other states are untouched.
            viewHolder.setVisible(false);
        }
    }

    private class TransferViewHolderRenderer_Pending
            implements
            TransferViewHolderRenderer<TransferViewState.Pending> {

        @Override
        public void render(TransferViewState.Pending state, TransferViewHolder viewHolder) {

            viewHolder.setTitle(state.getTitle());
            viewHolder.setSubtitle(state.getFileName());
            viewHolder.setDetails(state.getDetails());
            viewHolder.setProgressBarVisible(true);
            // Pending differs from Running only in the progress bar: here it is indeterminate and
            // no progress value is set.
            viewHolder.setProgressBarIndeterminate(true);
            viewHolder.setThumbnail(state.getMediaType(),
                    state.getFileName(),
                    state.getThumbnailPath(),
                    state.getFileSize());
            viewHolder.setThumbnailOverlayVisible(false);
            viewHolder.setErrorImageVisible(false);
            viewHolder.showPauseControlButton();

            // Pause clicks become the PauseIntent singleton and are pushed into intentsSubject for
            // the model.
            viewHolder.controlPauseButtonClicks()
                    .map(o -> PauseIntent.INSTANCE)
                    .subscribe(intentsSubject);
        }
    }

    private class TransferViewHolderRenderer_Running
            implements
            TransferViewHolderRenderer<TransferViewState.Running> {

        @Override
        public void render(TransferViewState.Running state, TransferViewHolder viewHolder) {

            viewHolder.setTitle(state.getTitle());
            viewHolder.setSubtitle(state.getFileName());
            viewHolder.setDetails(state.getDetails());
            viewHolder.setProgressBarVisible(true);
            // The bar is determinate here, but setProgress below switches it back to indeterminate
            // when the progress is null.
            viewHolder.setProgressBarIndeterminate(false);
            viewHolder.setProgress(state.getProgress());
            viewHolder.setThumbnail(state.getMediaType(),
                    state.getFileName(),
                    state.getThumbnailPath(),
                    state.getFileSize());
            viewHolder.setThumbnailOverlayVisible(false);
            viewHolder.setErrorImageVisible(false);
            viewHolder.showPauseControlButton();

            viewHolder.controlPauseButtonClicks()
                    .map(o -> PauseIntent.INSTANCE)
                    .subscribe(intentsSubject);
        }
    }

    private class TransferViewHolderRenderer_Failed
            implements
            TransferViewHolderRenderer<TransferViewState.Failed> {

        @Override
        public void render(TransferViewState.Failed state, TransferViewHolder viewHolder) {

            viewHolder.setTitle(state.getTitle());
            viewHolder.setSubtitle(state.getSubtitle());
            viewHolder.setDetails(state.getDetails());
            viewHolder.setProgressBarVisible(false);
            viewHolder.setThumbnail(state.getMediaType(),
                    state.getFileName(),
                    state.getThumbnailPath(),
                    state.getFileSize());
            // The overlay is shown in every state other than Pending and Running, which hide it.
            viewHolder.setThumbnailOverlayVisible(true);

            viewHolder.showRetryControlButton();
            // The retry button and a click anywhere on the card both emit RetryIntent.
            viewHolder.controlRetryButtonClicks()
                    .map(o -> RetryIntent.INSTANCE)
                    .subscribe(intentsSubject);
            viewHolder.cardClicks()
                    .map(o -> RetryIntent.INSTANCE)
                    .subscribe(intentsSubject);
        }
    }

    private class TransferViewHolderRenderer_MandatoryEmailNotSet
            implements
            TransferViewHolderRenderer<TransferViewState.MandatoryEmailNotSet> {

        @Override
        public void render(TransferViewState.MandatoryEmailNotSet state, TransferViewHolder viewHolder) {

            viewHolder.setTitle(state.getTitle());
            viewHolder.setSubtitle(state.getSubtitle());
            viewHolder.setDetails(state.getDetails());
            viewHolder.setProgressBarVisible(false);
            viewHolder.setThumbnail(state.getMediaType(),
                    state.getFileName(),
                    state.getThumbnailPath(),
                    state.getFileSize());
            viewHolder.setThumbnailOverlayVisible(true);

            // No buttons and no click wiring: this state offers no action from the card.
            viewHolder.hideControlButtons();
        }
    }

    private class TransferViewHolderRenderer_TermsAndConditionsNotAccepted
            implements
            TransferViewHolderRenderer<TransferViewState.TermsAndConditionsNotAccepted> {

        @Override
        public void render(TransferViewState.TermsAndConditionsNotAccepted state, TransferViewHolder viewHolder) {

            viewHolder.setTitle(state.getTitle());
            viewHolder.setSubtitle(state.getSubtitle());
            viewHolder.setDetails(state.getDetails());
            viewHolder.setProgressBarVisible(false);
            viewHolder.setThumbnail(state.getMediaType(),
                    state.getFileName(),
                    state.getThumbnailPath(),
                    state.getFileSize());
            viewHolder.setThumbnailOverlayVisible(true);

            // Handled the same way as MandatoryEmailNotSet: text and thumbnail only, with all
            // controls gone.
            viewHolder.hideControlButtons();
        }
    }

    private class TransferViewHolderRenderer_NeedStorage
            implements
            TransferViewHolderRenderer<TransferViewState.NeedStorage> {

        @Override
        public void render(TransferViewState.NeedStorage state, TransferViewHolder viewHolder) {

            viewHolder.setTitle(state.getTitle());
            viewHolder.setSubtitle(state.getSubtitle());
            viewHolder.setDetails(state.getDetails());
            viewHolder.setProgressBarVisible(false);
            viewHolder.setThumbnail(state.getMediaType(),
                    state.getFileName(),
                    state.getThumbnailPath(),
                    state.getFileSize());
            viewHolder.setThumbnailOverlayVisible(true);
            viewHolder.setErrorImageVisible(true);
            // The storage icon marks the cause; NeedStorageNoUpgrade uses the same icon.
            viewHolder.setErrorImage(R.drawable.sidemenu_error_storage);
            viewHolder.hideControlButtons();

            // Tapping the card emits GetStorageIntent; this is the only difference from
            // NeedStorageNoUpgrade.
            viewHolder.cardClicks()
                    .map(o -> GetStorageIntent.INSTANCE)
                    .subscribe(intentsSubject);
        }
    }

    private class TransferViewHolderRenderer_NeedStorageNoUpgrade
            implements
            TransferViewHolderRenderer<TransferViewState.NeedStorageNoUpgrade> {

        @Override
        public void render(TransferViewState.NeedStorageNoUpgrade state, TransferViewHolder viewHolder) {

            viewHolder.setTitle(state.getTitle());
            viewHolder.setSubtitle(state.getSubtitle());
            viewHolder.setDetails(state.getDetails());
            viewHolder.setProgressBarVisible(false);
            viewHolder.setThumbnail(state.getMediaType(),
                    state.getFileName(),
                    state.getThumbnailPath(),
                    state.getFileSize());
            viewHolder.setThumbnailOverlayVisible(true);
            viewHolder.setErrorImageVisible(true);
            viewHolder.setErrorImage(R.drawable.sidemenu_error_storage);
            // Unlike NeedStorage, no card click is wired, so tapping the card does nothing.
            viewHolder.hideControlButtons();
        }
    }

    private class TransferViewHolderRenderer_NeedWifi
            implements
            TransferViewHolderRenderer<TransferViewState.NeedWifi> {

        @Override
        public void render(TransferViewState.NeedWifi state, TransferViewHolder viewHolder) {

            viewHolder.setTitle(state.getTitle());
            viewHolder.setSubtitle(state.getSubtitle());
            viewHolder.setDetails(state.getDetails());
            viewHolder.setProgressBarVisible(false);
            viewHolder.setThumbnail(state.getMediaType(),
                    state.getFileName(),
                    state.getThumbnailPath(),
                    state.getFileSize());
            viewHolder.setThumbnailOverlayVisible(true);
            viewHolder.setErrorImageVisible(true);
            viewHolder.setErrorImage(R.drawable.sidemenu_error_wifi);
            viewHolder.hideControlButtons();

            // A card click emits ChangeSettingsIntent, the same intent Roaming uses.
            viewHolder.cardClicks()
                    .map(o -> ChangeSettingsIntent.INSTANCE)
                    .subscribe(intentsSubject);
        }
    }

    private class TransferViewHolderRenderer_Roaming
            implements
            TransferViewHolderRenderer<TransferViewState.Roaming> {

        @Override
        public void render(TransferViewState.Roaming state, TransferViewHolder viewHolder) {

            viewHolder.setTitle(state.getTitle());
            viewHolder.setSubtitle(state.getSubtitle());
            viewHolder.setDetails(state.getDetails());
            viewHolder.setProgressBarVisible(false);
            viewHolder.setThumbnail(state.getMediaType(),
                    state.getFileName(),
                    state.getThumbnailPath(),
                    state.getFileSize());
            viewHolder.setThumbnailOverlayVisible(true);
            viewHolder.setErrorImageVisible(true);
            viewHolder.hideControlButtons();

            // Roaming and NoConnection share the data icon; only Roaming wires a card click.
            viewHolder.setErrorImage(R.drawable.sidemenu_error_data);

            viewHolder.cardClicks()
                    .map(o -> ChangeSettingsIntent.INSTANCE)
                    .subscribe(intentsSubject);
        }
    }

    private class TransferViewHolderRenderer_NoConnection
            implements
            TransferViewHolderRenderer<TransferViewState.NoConnection> {

        @Override
        public void render(TransferViewState.NoConnection state, TransferViewHolder viewHolder) {

            viewHolder.setTitle(state.getTitle());
            viewHolder.setSubtitle(state.getSubtitle());
            viewHolder.setDetails(state.getDetails());
            viewHolder.setProgressBarVisible(false);
            viewHolder.setThumbnail(state.getMediaType(),
                    state.getFileName(),
                    state.getThumbnailPath(),
                    state.getFileSize());
            viewHolder.setThumbnailOverlayVisible(true);
            viewHolder.setErrorImageVisible(true);
            viewHolder.hideControlButtons();

            // No click wiring in this state, so the card offers no action.
            viewHolder.setErrorImage(R.drawable.sidemenu_error_data);
        }
    }

    private class TransferViewHolderRenderer_Paused
            implements
            TransferViewHolderRenderer<TransferViewState.Paused> {

        @Override
        public void render(TransferViewState.Paused state, TransferViewHolder viewHolder) {

            viewHolder.setTitle(state.getTitle());
            viewHolder.setSubtitle(state.getSubtitle());
            viewHolder.setDetails(state.getDetails());
            viewHolder.setProgressBarVisible(false);
            viewHolder.setThumbnail(state.getMediaType(),
                    state.getFileName(),
                    state.getThumbnailPath(),
                    state.getFileSize());
            viewHolder.setThumbnailOverlayVisible(true);

            viewHolder.showResumeControlButton();

            // Resuming from a user pause emits PlayIntent.
            viewHolder.controlResumeButtonClicks()
                    .map(o -> PlayIntent.INSTANCE)
                    .subscribe(intentsSubject);
        }
    }

    private class TransferViewHolderRenderer_AutoPaused
            implements
            TransferViewHolderRenderer<TransferViewState.AutoPaused> {

        @Override
        public void render(TransferViewState.AutoPaused state, TransferViewHolder viewHolder) {

            viewHolder.setTitle(state.getTitle());
            viewHolder.setSubtitle(state.getSubtitle());
            viewHolder.setDetails(state.getDetails());
            viewHolder.setProgressBarVisible(false);
            viewHolder.setThumbnail(state.getMediaType(),
                    state.getFileName(),
                    state.getThumbnailPath(),
                    state.getFileSize());
            viewHolder.setThumbnailOverlayVisible(true);

            viewHolder.showResumeControlButton();

            // Resuming from an automatic pause emits ForcePlayIntent instead of PlayIntent; apart
            // from that, the rendering matches Paused.
            viewHolder.controlResumeButtonClicks()
                    .map(o -> ForcePlayIntent.INSTANCE)
                    .subscribe(intentsSubject);
        }
    }

    /**
     * Fills a holder for one state type. Implementations keep no state and are cached per state
     * class, so render runs many times on the same holder.
     */
    protected interface TransferViewHolderRenderer<T extends TransferViewState> {

        void render(T data, TransferViewHolder viewHolder);
    }
}
