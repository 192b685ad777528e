/*
 * Builds a home feed of highlights and the cards around them, inside one recycler view.
 * createAdapter makes five sub-adapters and adds them, in order, to a wrapper adapter: transfers,
 * email invitation, picture of the day, feature hints and highlight labels. The recycler view gets
 * the wrapper, while the base class gets the labels adapter. Swipes go by view type to remove a
 * highlight with undo, discard the picture of the day, or discard a hint. The hint list is rebuilt
 * on resume, after a hint swipe, when blog visibility changes and when a bus message arrives; bus
 * handlers are registered in onCreate and removed in onDestroy. The fragment also handles
 * label-picker results and launch intents that carry a highlight id from a notification.
 */
package com.gallavio.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.monitor.Monitorable;
import com.gallavio.android.activities.LabelsFragment;
import com.gallavio.android.activities.adapter.LabelViewHolder;
import com.gallavio.android.activities.adapter.LabelsRVAdapter;
import com.gallavio.android.activities.adapter.MultipleRVAdapterWrapper;
import com.gallavio.android.activities.adapter.PicOfTheDayCardViewAdapter;
import com.gallavio.android.activities.adapter.SecureStuffAdapter;
import com.gallavio.android.adapters.EmailInvitationViewAdapter;
import com.gallavio.android.adapters.FeatureHint;
import com.gallavio.android.adapters.HighlightsFeatureHintAdapter;
import com.gallavio.android.adapters.TransferViewAdapter;
import com.gallavio.android.controller.picoftheday.PicOfTheDayDiscardController;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.AddToLabelHandler;
import com.gallavio.client.controller.AndroidHighlightsViewController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.DailyHintsProvider;
import com.gallavio.client.controller.FeaturesHelper;
import com.gallavio.client.controller.HighlightSavedMessage;
import com.gallavio.client.controller.HighlightsViewController;
import com.gallavio.client.controller.HintsProvider;
import com.gallavio.client.controller.IMontagePlayer;
import com.gallavio.client.controller.LabelsViewController;
import com.gallavio.client.controller.NewTodayFeatureMessage;
import com.gallavio.client.controller.NotificationTriggerFactory;
import com.gallavio.client.controller.PicOfTheDayUpdateUIMessage;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.client.controller.SpaceSaverInfo;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.MainScreen;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.PicOfTheDayView;
import com.gallavio.dal.BlogAvailabilityRepository;
import com.gallavio.dal.DiscardedFeatureRepository;
import com.gallavio.freeupstorage.SpaceSaverInfoMonitor;
import com.gallavio.montage.MontagePlayer;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.transfer.download.PendingDownloadRepository;
import com.gallavio.transfer.upload.PendingUploadRepository;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;
import com.gallavio.util.MetadataItemUtils;
import com.gallavio.util.RXUtils;
import com.gallavio.util.bus.Bus;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class HighlightsFragment extends LabelsFragment
        implements Monitorable, PicOfTheDayView, BusMessageHandler {

    private final static String TAG_LOG = HighlightsFragment.class.getSimpleName();

    /**
     * Set in createAdapter and returned to the base class as its adapter, though the recycler view
     * shows completeAdapter instead.
     */
    private HighlightsRVAdapter labelsAdapter;
    private HighlightsFeatureHintAdapter hintNotificationAdapter;
    private PicOfTheDayCardViewAdapter picOfTheDayCardViewAdapter;
    /**
     * Wrapper that the recycler view actually displays; isEmptyViewVisible reads its count, so
     * createAdapter must have run before that check.
     */
    private MultipleRVAdapterWrapper completeAdapter;

    @NonNull
    @Override
    protected LabelsViewController createLabelsViewController() {
        // getHighlightsViewController casts labelsViewController back to HighlightsViewController,
        // which relies on this factory returning the highlights controller.
        IMontagePlayer montagePlayer = MontagePlayer.from(this);
        return new AndroidHighlightsViewController(this, (Screen) getContainerUiScreen(), montagePlayer);
    }

    @Override
    protected boolean isEmptyViewVisible() {
        // Empty also when the only item is a transfer card; for example, one upload card and no
        // highlights still shows the empty view.
        return isOnlyUploadOrDownloadViewVisible() || completeAdapter.getItemCount() == 0;
    }

    private boolean isOnlyUploadOrDownloadViewVisible() {
        // Only a count of exactly one is inspected, so two or more items of any type always return
        // false here.
        if (completeAdapter.getItemCount() == 1) {
            int itemType = completeAdapter.getItemViewType(0);
            // view types of the upload/download transfer cards
            return itemType == TransferViewAdapter.VIEW_TYPE_DOWNLOAD ||
                    itemType == TransferViewAdapter.VIEW_TYPE_UPLOAD;
        }

        return false;
    }

    private HighlightsViewController getHighlightsViewController() {
        return (HighlightsViewController) labelsViewController;
    }

    @Override
    protected void setupRecyclerView(View rootView) {
        super.setupRecyclerView(rootView);
        // The swipe helper is attached to labelsRecyclerView, so it must come after the base setup
        // that creates that view.
        setupSwipeToDismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The three message types handled in receiveMessage; each registration has a matching
        // unregister in onDestroy.
        Bus bus = Bus.getInstance();
        bus.registerMessageHandler(HighlightSavedMessage.class, this);
        bus.registerMessageHandler(PicOfTheDayUpdateUIMessage.class, this);
        bus.registerMessageHandler(NewTodayFeatureMessage.class, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Blog visibility is checked first, then a pending notification tap; updateHints runs on
        // every resume and may run again if the blog flag changes.
        updateBlogAvailabilityStatusAndHints();
        handleTapOnNotification();
        Log.debug(TAG_LOG, () -> "[ON RESUME] print a discarded repository snapshot: " + DiscardedFeatureRepository.getInstance().getDiscardedFeatures().toString());
        updateHints();
    }

    private void updateBlogAvailabilityStatusAndHints() {
        if (FeaturesHelper.isFeatureSupported(ServerCaps.Feature.BLOGPOST)) {
            // The value from the first callback is ignored and true is passed, completion passes
            // false, and errors are only logged.
            CompositionRoot.getBlogDomain()
                    .getBlogVisibility()
                    .subscribe(
                            visible -> handleBlogResponse(true),
                            RXUtils.LOG_ERROR,
                            () -> handleBlogResponse(false)
                    );
        }
    }

    private void handleBlogResponse(boolean visible) {
        // Writes the flag and reloads hints only when the stored flag differs from the new answer,
        // so an unchanged answer triggers no reload.
        boolean isVisible = BlogAvailabilityRepository.getInstance().isBlogExists();
        if (isVisible != visible) {
            setBlogExists(visible);
            updateHints();
        }
    }

    private void setBlogExists(boolean visible) {
        BlogAvailabilityRepository.getInstance().setBlogExists(visible);
    }

    @SuppressLint("CheckResult")
    private void updateHints() {
        // A fresh provider's hint types are each mapped to a FeatureHint card, gathered into one
        // list and handed to the hint adapter on the main thread. takeUntil checks the adapter
        // field for each item; once it reads null, the stream passes that item and completes.
        getHintsProvider()
                .getHint()
                .map(this::getFeatureHint)
                .toObservable()
                .takeUntil(hint -> hintNotificationAdapter == null)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        items -> hintNotificationAdapter.setItems(items),
                        e -> Log.error(TAG_LOG, () -> "error getting feature hints ", e));
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, mirroring the registrations in onCreate.
        Bus bus = Bus.getInstance();
        bus.unregisterMessageHandler(HighlightSavedMessage.class, this);
        bus.unregisterMessageHandler(PicOfTheDayUpdateUIMessage.class, this);
        bus.unregisterMessageHandler(NewTodayFeatureMessage.class, this);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void setupSwipeToDismiss() {
        // Drag directions are 0, so items never drag; left and right swipes are enabled.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Secure-stuff, transfer and invitation cards return 0 and cannot be swiped; every
                // other holder keeps the default directions.
                if (viewHolder instanceof SecureStuffAdapter.SecureStuffViewHolder) {
                    return 0;
                }

                if (viewHolder instanceof TransferViewAdapter.TransferViewHolder) {
                    return 0;
                }

                if (viewHolder instanceof EmailInvitationViewAdapter.EmailInvitationViewHolder) {
                    return 0;
                }

                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returns true, but with no drag directions set, no move is started.
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                // The type comes from the recycler's adapter, which is the wrapper, so it is
                // matched against each sub-adapter's view-type constant.
                int viewType = labelsRecyclerView.getAdapter()
                        .getItemViewType(viewHolder.getAdapterPosition());
                int position = viewHolder.getAdapterPosition();

                switch (viewType) {
                    // highlight card
                    case HighlightsRVAdapter.HIGHLIGHT_VIEW_TYPE:
                        Log.debug(TAG_LOG, () -> "Handling highlight swipe.");
                        handleHighlightSwipe(viewHolder);
                        // Only the highlight case notifies removal here; the hint case refreshes
                        // through updateHints, and a swipe of any other type matches no case.
                        completeAdapter.notifyItemRemoved(position);
                        break;

                    // pic of the day card
                    case PicOfTheDayCardViewAdapter.PIC_OF_THE_DAY_VIEW_TYPE:
                        Log.debug(TAG_LOG, () -> "Handling pic of the day swipe.");
                        handlePicOfTheDaySwipe();
                        break;

                    // feature hint card
                    case HighlightsFeatureHintAdapter.FEATURE_HINT_VIEW_TYPE:
                        Log.debug(TAG_LOG, () -> "Handling daily highlight swipe.");
                        handleDailyHighlightSwipe((HighlightsFeatureHintAdapter.HighlightsFeatureHintViewHolder) viewHolder);
                        break;
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    float width = (float) viewHolder.itemView.getWidth();
                    // Fades linearly with swipe distance: on a 1000px card, dX 0 gives alpha 1.0,
                    // dX -500 gives 0.5 and dX 1000 gives 0.
                    float alpha = 1.0f - Math.abs(dX) / width;
                    viewHolder.itemView.setAlpha(alpha);
                    viewHolder.itemView.setTranslationX(dX);
                } else {
                    // Drag and idle states keep the default drawing.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }

            private void handleHighlightSwipe(RecyclerView.ViewHolder viewHolder) {
                LabelViewHolder labelViewHolder = (LabelViewHolder) viewHolder;
                // The label is found by the holder's labelId in the controller's labels and
                // removed with an undo option on the container screen.
                HighlightsViewController.removeLabelWithUndoOption(
                        Controller.getInstance().getLabels().getLabel(labelViewHolder.labelId),
                        (Screen) getContainerUiScreen()
                );
            }

            private void handlePicOfTheDaySwipe() {
                // A new discard controller is made for each swipe, and it offers undo.
                PicOfTheDayDiscardController.getNewInstance(
                        (Screen) getContainerUiScreen()
                ).discardWithUndo();
            }

            private void handleDailyHighlightSwipe(HighlightsFeatureHintAdapter.HighlightsFeatureHintViewHolder featureHintViewHolder) {
                NotificationTriggerFactory.Type type = featureHintViewHolder.getType();
                Log.debug(TAG_LOG, () -> "user swiped " + type + " hint, going to discard it");
                // The swiped hint type is recorded as discarded before the hint list is rebuilt
                // from the provider.
                DiscardedFeatureRepository.getInstance().discardFeature(type);
                updateHints();
                Log.debug(TAG_LOG, () -> "print a discarded repository snapshot: " + DiscardedFeatureRepository.getInstance().getDiscardedFeatures().toString());
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(labelsRecyclerView);
    }

    @Override
    protected LabelsRVAdapter createAdapter() {
        // Builds every sub-adapter the fragment keeps in fields; the labels adapter gets the
        // highlights controller, the source plugin and a new highlights repository.
        picOfTheDayCardViewAdapter = new PicOfTheDayCardViewAdapter((Screen) getContainerUiScreen());
        labelsAdapter = new HighlightsRVAdapter(
                (Screen) getContainerUiScreen(),
                getHighlightsViewController(),
                sourcePlugin,
                CompositionRoot.getNewHighlightsRepository());
        // Starts empty; updateHints fills it.
        hintNotificationAdapter = new HighlightsFeatureHintAdapter(new ArrayList<>());
        completeAdapter = new MultipleRVAdapterWrapper();
        completeAdapter.addAdapter(new TransferViewAdapter((Screen) getContainerUiScreen()));
        completeAdapter.addAdapter(new EmailInvitationViewAdapter(getContainerActivity()));
        // Added inactive, so the card stays hidden until updatePicOfTheDay's callback activates
        // it.
        completeAdapter.addAdapter(picOfTheDayCardViewAdapter, false);
        completeAdapter.addAdapter(hintNotificationAdapter);
        completeAdapter.addAdapter(labelsAdapter);
        // Labels are set active explicitly after the wrapper is filled.
        completeAdapter.setActive(labelsAdapter, true);
        // First update request; its callback activates and redraws the card.
        updatePicOfTheDay();
        return labelsAdapter;
    }

    private HintsProvider getHintsProvider() {
        // A new provider on each call, so no provider state is kept between hint reloads.
        return new DailyHintsProvider();
    }

    /**
     * Maps a hint type to a card with icon, title, description, button text and tap action.
     * FAMILY, MY_CONNECTION, ENABLE_FACE_CONSENT and BLOG open their own screens, and EXPAND_PHONE
     * opens the expand-phone screen with a live button title. The default branch catches every
     * other type and always builds the secure-stuff card tagged THIS_DEVICE.
     */
    private FeatureHint getFeatureHint(NotificationTriggerFactory.Type type) {
        Localization localization = Controller.getInstance().getLocalization();
        DisplayManager displayManager = Controller.getInstance().getDisplayManager();
        switch (type) {
            case FAMILY:
                return new FeatureHint(
                        NotificationTriggerFactory.Type.FAMILY,
                        R.drawable.highlight_fh_family,
                        localization.getLanguage("highlight_fh_title__family"),
                        localization.getLanguage("highlight_fh_description__family"),
                        localization.getLanguage("highlight_fh_button__family"),
                        () -> displayManager.showScreen(Controller.ScreenID.FAMILY_SCREEN)
                );
            case EXPAND_PHONE:
                // Here the texts are wrapped in Observables so the button title can change as
                // free-up space changes.
                Observable<String> buttonTitle = getTitleForSpaceSaverButton();
                return new FeatureHint(
                        NotificationTriggerFactory.Type.EXPAND_PHONE,
                        R.drawable.highlight_fh_freeup,
                        Observable.just(localization.getLanguage("highlight_fh_title__freeup")),
                        Observable.just(localization.getLanguage("highlight_fh_description__freeup")),
                        buttonTitle,
                        () -> displayManager.showScreen(Controller.ScreenID.EXPAND_PHONE_SCREEN_ID)
                );
            case MY_CONNECTION:
                return new FeatureHint(
                        NotificationTriggerFactory.Type.MY_CONNECTION,
                        R.drawable.highlight_fh_xcloud,
                        localization.getLanguage("highlight_fh_title__xcloud"),
                        localization.getLanguage("highlight_fh_description__xcloud"),
                        localization.getLanguage("highlight_fh_button__xcloud"),
                        () -> displayManager.showScreen(Controller.ScreenID.MY_CONNECTIONS_SCREEN_ID)
                );
            case ENABLE_FACE_CONSENT:
                return new FeatureHint(
                        NotificationTriggerFactory.Type.ENABLE_FACE_CONSENT,
                        R.drawable.highlight_fh_people,
                        localization.getLanguage("highlight_fh_title__people"),
                        localization.getLanguage("highlight_fh_description__people"),
                        localization.getLanguage("highlight_fh_button__people"),
                        () -> {
                            // Opens the search gallery screen with a plugin id and a flag asking
                            // it to show the face recognition dialog.
                            Bundle data = new Bundle();
                            data.putInt("REFRESHABLE_PLUGIN_ID_PARAM", 2048);
                            data.putBoolean("FACE_RECOGNITION_SHOW_DIALOG", true);
                            displayManager.showScreen(Controller.ScreenID.SEARCH_SCREEN_GALLERY_ID, data);
                        }
                );
            case BLOG:
                return new FeatureHint(
                        NotificationTriggerFactory.Type.BLOG,
                        R.drawable.highlight_fh_blog,
                        localization.getLanguage("blog_notification_invitation_create_blog_title"),
                        localization.getLanguage("blog_notification_invitation_create_blog_subtitle"),
                        localization.getLanguage("blog_notification_invitation_create_blog_button"),
                        () -> displayManager.showScreen(Controller.ScreenID.BLOG_SCREEN)
                );
            default:
                return new FeatureHint(
                        NotificationTriggerFactory.Type.THIS_DEVICE,
                        R.drawable.highlight_fh_securestuff,
                        localization.getLanguage("highlight_fh_title__securestuff"),
                        localization.getLanguage("highlight_fh_description__securestuff"),
                        localization.getLanguage("highlight_fh_button__securestuff"),
                        this::showSelectiveUpload
                );
        }
    }

    private Observable<String> getTitleForSpaceSaverButton() {
        // Combines space-saver data with pending upload and download info, keeps only the space
        // figure, drops repeats so the title changes only when the size changes, and delivers on
        // the main thread.
        return new SpaceSaverInfoMonitor(PlatformFactory.getSpaceSaver(),
                PendingUploadRepository.getInstance(getContext()).getTransferPendingInfo(),
                PendingDownloadRepository.getInstance(getContext()).getTransferPendingInfo())
                .getSpaceSaverInfo()
                .map(SpaceSaverInfo::getSpace)
                .distinctUntilChanged()
                .map(this::getFreeUpSpaceTitle)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private String getFreeUpSpaceTitle(Long size) {
        Localization localization = Controller.getInstance().getLocalization();
        // A size of 0 gives the plain button text; any other size is formatted as a readable size
        // and put in place of ${SPACE} in the sized text.
        if (size == 0) {
            return localization.getLanguage("highlight_fh_button__freeup");
        }
        String humanSize = MetadataItemUtils.getFileSizeAsHuman(size);
        return localization.getLanguage("highlight_fh_button__freeup_with_space").replace("${SPACE}", humanSize);
    }

    private void showSelectiveUpload() {
        // Looks up the source plugin with the same id that the face-consent hint passes, then
        // opens selective upload for it.
        SourcePlugin sourcePlugin = Controller.getInstance().getRefreshablePluginManager().getSourcePlugin(2048);
        Controller.getInstance().getDisplayManager().showScreen(
                Controller.ScreenID.SELECTIVE_UPLOAD_SCREEN_ID,
                sourcePlugin
        );
    }

    @Override
    protected RecyclerView.Adapter getRecyclerViewAdapter() {
        // The wrapper, not labelsAdapter, is what the recycler view displays.
        return completeAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 123: label picker request
        if (requestCode == AddToLabelHandler.PICK_LABEL_REQUEST_CODE) {
            // An OK result with a selected label or a new label name goes to the controller, and
            // an OK result with neither extra does nothing. Any other result counts as cancel.
            // super is called for every request code afterwards.
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("RESULT_LABEL_SELECTED")) {
                    Label label = (Label) data.getSerializableExtra("RESULT_LABEL_SELECTED");
                    getHighlightsViewController().onLabelPickerResultSelected(label);

                } else if (data.hasExtra("RESULT_CREATE_NEW_LABEL")) {
                    String newLabelName = data.getStringExtra("RESULT_CREATE_NEW_LABEL");
                    getHighlightsViewController().onLabelPickerResultCreated(newLabelName);
                }

            } else {
                getHighlightsViewController().onLabelPickerResultCanceled();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void resume() {
        super.resume();
        // Each resume of the screen also requests a fresh picture of the day.
        updatePicOfTheDay();
    }

    /* PIC OF THE DAY LOADING STATE MANAGEMENT */

    public void updatePicOfTheDay() {
        // The field is null until createAdapter runs, so earlier calls do nothing.
        if (picOfTheDayCardViewAdapter != null) {
            // The loading view follows the controller's loading state, both before the request and
            // again in the callback after the card is activated and redrawn.
            setLoadingViewVisibility(labelsViewController.isLoading());

            picOfTheDayCardViewAdapter.requestUpdate(() -> {
                completeAdapter.setActive(picOfTheDayCardViewAdapter, true);
                picOfTheDayCardViewAdapter.notifyDataSetChanged();
                setLoadingViewVisibility(labelsViewController.isLoading());
            });
        }
    }

    /**
     * @return If the pic of the day is loading
     */
    @Override
    public boolean isPicOfTheDayLoading() {
        // Reports false before the adapter exists.
        if (picOfTheDayCardViewAdapter != null) {
            return picOfTheDayCardViewAdapter.isLoading();
        } else {
            return false;
        }
    }

    /* PIC OF THE DAY VIEW */

    @Override
    public boolean isPicOfTheDayVisible() {
        return picOfTheDayCardViewAdapter.isVisible();
    }

    /* MONITORABLE FUNCTIONS */

    @Override
    public void reportSessionToMonitor() {
        // The analytics event is sent only when the host activity is MainScreen.
        if (getContainerActivity() instanceof MainScreen) {
            Analytics.monitor.sendEvent(Event.SCREEN_HIGHLIGHT_VIEW);
        }
    }

    /* LabelsFragment OVERRIDES */

    @Override
    public boolean handleLabelLongClick(Label label) {
        // Returns false for every label.
        return false;
    }

    @Override
    public boolean runOnSeparateThread() {
        // Always returns false.
        return false;
    }

    /* BusMessageHandler implementation*/

    @Override
    public void receiveMessage(BusMessage message) {
        // Each message class has one action: a saved highlight shows a snackbar, a
        // picture-of-the-day update refreshes the card, and a new feature reloads hints.
        if (message instanceof HighlightSavedMessage) {
            HighlightSavedMessage highlightSavedMessage = (HighlightSavedMessage) message;
            handleHighlightSave(highlightSavedMessage.getOutput());
        } else if (message instanceof PicOfTheDayUpdateUIMessage) {
            updatePicOfTheDay();
        } else if (message instanceof NewTodayFeatureMessage) {
            updateHints();
        }
    }

    private void handleHighlightSave(Label output) {
        DisplayManager displayManager = controller.getDisplayManager();
        String savingAttemptMessage = controller.getLocalization().
                getLanguage("highlights_saving_as_album");
        String open = controller.getLocalization().getLanguage("highlights_saving_as_album_action");
        // The snackbar action opens the saved label in the source-filtered view; the snackbar gets
        // no fifth argument.
        Runnable openHighlightRunnable = () -> {
            launchSourceFilteredView(output, false);
        };
        displayManager.showSnackBar(getContainerActivity(), savingAttemptMessage, open,
                openHighlightRunnable, null);
    }

    private void handleTapOnNotification() {
        try {
            // Reads the highlight id from the host activity's launch intent.
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras == null) {
                return;
            }

            if (extras.containsKey("HIGHLIGHT_ID_FROM_NOTIFICATION")) {
                long labelId = extras.getLong("HIGHLIGHT_ID_FROM_NOTIFICATION");

                // The id is removed and the extras are written back into the intent, so later
                // onResume calls do not open the same highlight again.
                extras.remove("HIGHLIGHT_ID_FROM_NOTIFICATION");
                getActivity().getIntent().replaceExtras(extras);

                Label label = controller.getLabels().getLabel(labelId);
                // The montage flag is read from the same extras and defaults to false.
                boolean playMontage = extras.getBoolean("PLAY_MONTAGE_FROM_NOTIFICATION", false);
                // A null label is skipped; any exception in this path is caught and logged.
                if (label != null) {
                    getHighlightsViewController().onLabelClick(label, playMontage);
                }
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Error handling tap on highlight notification", e);
        }
    }
}
