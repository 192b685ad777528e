/*
 * Shows at most one card in a RecyclerView for a picture of the day, which is either a remote one
 * from PicOfTheDayManager or a local one from LocalPOTDRepository. requestUpdate loads the data on
 * a background thread. It picks the local or legacy path by a server feature check, then posts to
 * the main thread to fill one of two Optional fields and call notifyDataSetChanged. When both are
 * filled, onBindViewHolder shows the remote picture. Two MenuHandler subclasses inflate the card's
 * menu and route each choice to the share, discard, go-to-date and import controllers. Per-holder
 * Rx subscriptions are kept in a map so that rebinding or detaching disposes them.
 */
package com.gallavio.android.activities.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.ColorFilters;
import com.gallavio.android.activities.AndroidMainScreen;
import com.gallavio.android.activities.view.AndroidThumbnailView;
import com.gallavio.android.activities.view.MetadataThumbnailsProvider;
import com.gallavio.android.controller.picoftheday.PicOfTheDayDiscardController;
import com.gallavio.android.controller.picoftheday.PicOfTheDayGoToDateController;
import com.gallavio.android.controller.picoftheday.PicOfTheDayShareController;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.FeaturesHelper;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.client.controller.picoftheday.PicOfTheDayManager;
import com.gallavio.client.entity.MetadataBasicInfo;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.mediatype.MediaTypePluginManager;
import com.gallavio.client.share.intent.ShareVia;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.ThumbnailView;
import com.gallavio.firsthighlight.LocalPOTDRepository;
import com.gallavio.firsthighlight.LocalPictureOfTheDay;
import com.gallavio.firsthighlight.POTDImporterHelper;
import com.gallavio.functional.Optional;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.ui.common.INavigationManager;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Adapter for the card view of the Pic of the day
 */
public class PicOfTheDayCardViewAdapter extends MultipleRVAdapterWrapper.ViewTypeMappedAdapter<PicOfTheDayCardViewAdapter.PicOfTheDayViewHolder> {

    private static final String TAG_LOG = PicOfTheDayCardViewAdapter.class.getSimpleName();
    /**
     * Key of the single entry in VIEW_TYPE_MAP, which the wrapper adapter receives through
     * getViewTypeMap.
     */
    private static final String PIC_OF_THE_DAY_TYPE_STRING = "picOfTheDay_viewType";
    /**
     * The only view type this adapter produces; getItemViewType returns it for every position.
     */
    public static final int PIC_OF_THE_DAY_VIEW_TYPE = 72;
    private final Screen containerScreen;
    private final PicOfTheDayManager picOfTheDayManager;
    private final LocalPOTDRepository localPicOfTheDayRepository;
    private final LocalPOTDMenuHandler localPOTDMenuHandler;
    private final RemotePOTDMenuHandler remotePOTDMenuHandler;
    /**
     * Remote picture plus its big thumbnail, written on the main thread by
     * handleLegacyPictureOfTheDay; empty when the manager reports no picture of the day.
     */
    private @NotNull
    Optional<PicOfTheDayInfo> picOfTheDayInfo = Optional.empty();
    /**
     * Local picture plus its small bitmap, written on the main thread by
     * handleLocalPictureOfTheDay; empty when nothing was loaded or the picture is discarded.
     */
    private @NotNull
    Optional<LocalPicOfTheDayInfo> localPicOfTheDayInfo = Optional.empty();
    /**
     * Volatile because the worker thread in requestUpdate writes it while isLoading may be read
     * from other threads.
     */
    private volatile boolean isLoading = false;
    private final Localization localization;
    private final DisplayManager displayManager;
    /**
     * One CompositeDisposable per holder, replaced on each bind so a recycled holder drops the
     * subscriptions of its previous binding.
     */
    private final Map<PicOfTheDayViewHolder, CompositeDisposable> holderDisposableMap = new HashMap<>();
    private final PicOfTheDayShareController shareController;
    private final PicOfTheDayDiscardController discardController;
    private final PicOfTheDayGoToDateController goToDateController;
    private final Map<String, Integer> VIEW_TYPE_MAP = new HashMap<>();


    /**
     * Holds the cover thumbnail, the overflow menu and the "new" badge that onCreateViewHolder
     * finds once, so binding does no view lookups.
     */
    class PicOfTheDayViewHolder extends RecyclerView.ViewHolder {

        private AndroidThumbnailView coverView;
        private ActionMenuView menuView;
        private View badgeNew;

        PicOfTheDayViewHolder(View itemView, AndroidThumbnailView coverView, ActionMenuView menuView, View badgeNew) {
            super(itemView);
            this.coverView = coverView;
            this.menuView = menuView;
            this.badgeNew = badgeNew;
        }

        AndroidThumbnailView getCoverView() {
            return coverView;
        }


        ActionMenuView getMenuView() {
            return menuView;
        }

        /**
         * GONE takes the badge out of the layout instead of leaving an empty gap.
         */
        void setNewBadgeVisibility(boolean isNew) {
            badgeNew.setVisibility(isNew ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The order matters: remotePOTDMenuHandler must exist before shareController is built. The
     * method reference remotePOTDMenuHandler::handleMenuPress evaluates its receiver at that point
     * and would throw on null.
     */
    public PicOfTheDayCardViewAdapter(Screen containerScreen) {
        Controller controller = Controller.getInstance();
        // Registers the single view type, so getViewTypeCount returns 1.
        VIEW_TYPE_MAP.put(PIC_OF_THE_DAY_TYPE_STRING, PIC_OF_THE_DAY_VIEW_TYPE);
        this.containerScreen = containerScreen;
        picOfTheDayManager = PicOfTheDayManager.getNewInstance();
        localPicOfTheDayRepository = CompositionRoot.getLocalPOTDRepository();
        localPOTDMenuHandler = new LocalPOTDMenuHandler(CompositionRoot.getNavigationManager());
        remotePOTDMenuHandler = new RemotePOTDMenuHandler();
        localization = controller.getLocalization();
        displayManager = controller.getDisplayManager();
        shareController = new PicOfTheDayShareController(
                containerScreen,
                remotePOTDMenuHandler::handleMenuPress,
                picOfTheDayManager,
                controller);
        discardController = PicOfTheDayDiscardController.getNewInstance(containerScreen);
        goToDateController = PicOfTheDayGoToDateController.getNewInstance();
    }

    @Override
    public MultipleRVAdapterWrapper.ViewTypeMap getViewTypeMap() {
        // Builds a new ViewTypeMap from the current map on each call.
        return new MultipleRVAdapterWrapper.ViewTypeMap(VIEW_TYPE_MAP);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_MAP.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return PIC_OF_THE_DAY_VIEW_TYPE;
    }

    @Override
    public PicOfTheDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Asks the "picture" media type factory for a cover thumbnail; its Android view is
        // embedded in the card, and the same object is kept in the holder as the
        // AndroidThumbnailView.
        final ThumbnailView coverThumbnail = MediaTypePluginManager.createThumbnailViewFactoryProvider(containerScreen)
                .getThumbnailViewFactoryForType("picture")
                .createCoverThumbnailView();

        Context context = parent.getContext();

        // Finds the thumbnail view to be reused
        final View thumbView = (View) coverThumbnail.getThumbnailView();

        // Create the new view based on the layout file
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.layout_pic_of_the_day_card, parent, false);

        // Put the thumbnail in place
        LinearLayout thumbContainer = (LinearLayout) itemView.findViewById(R.id.pic_of_the_day_cover);
        ActionMenuView menuView = itemView.findViewById(R.id.pic_of_the_day_menu);
        FrameLayout badgeNew = itemView.findViewById(R.id.pic_of_the_day_badge_new);
        // Clears whatever the layout placed in the cover container, then wraps the thumbnail in a
        // FrameLayout that fills the container.
        thumbContainer.removeAllViews();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout internalContainer = new FrameLayout(context);
        internalContainer.setLayoutParams(lp);
        internalContainer.addView(thumbView);
        thumbContainer.addView(internalContainer);

        // Tinting is done only below API 21 (Lollipop).
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            tintResources(context);
        }

        return new PicOfTheDayViewHolder(itemView, (AndroidThumbnailView) coverThumbnail, menuView, badgeNew);
    }

    /**
     * Applies the tint colour to the share and add-to-cloud drawables. Any exception is swallowed,
     * so a tinting failure cannot stop the holder from being created.
     */
    protected void tintResources(Context context) {
        // we need to make sure new items are tinted
        try {
            ColorFilters.tintIds(context,
                    context.getResources().getColor(R.color.tint_icon_color),
                    R.drawable.pic_of_the_day_share_tint,
                    R.drawable.add_to_cloud_tint
            );
        } catch (Exception e) {
            // failures while tinting the icons are ignored
        }
    }

    @Override
    public void onBindViewHolder(PicOfTheDayViewHolder holder, int position) {
        // Disposing the previous subscription keeps a late isCurrentPicOfTheDayNew result from an
        // earlier binding from changing this holder's badge.
        CompositeDisposable prevDisposable = holderDisposableMap.get(holder);
        if (prevDisposable != null) {
            prevDisposable.dispose();
        }
        CompositeDisposable newDisposable = new CompositeDisposable();
        holderDisposableMap.put(holder, newDisposable);
        // Remote branch: sets the thumbnail, the click action, the remote menu and the badge,
        // which is resolved asynchronously.
        picOfTheDayInfo.ifPresent(picOfTheDayInfo -> {
            // The bind token is keyed on the picture's guid.
            ThumbnailView.BindToken bindToken = new ThumbnailView.BindToken(picOfTheDayInfo.metadataBasicInfo.getGuid());
            holder.getCoverView().setThumbnailBitmap(
                    picOfTheDayInfo.picOfTheDayBitmap,
                    false,
                    bindToken
            );
            // Tapping the cover opens the remote preview screen for a result, with containerScreen
            // as the caller.
            holder.getCoverView().setOnClickListener(() -> {
                Controller.getInstance().getDisplayManager().showScreenForResult(Controller.ScreenID.PIC_OF_THE_DAY_PREVIEW_SCREEN_ID, null, 134, containerScreen);
            });
            remotePOTDMenuHandler.setupMenuView(holder.getMenuView());
            // The badge is updated on the main thread because it touches a view; errors are only
            // logged.
            Disposable disposable = picOfTheDayManager.isCurrentPicOfTheDayNew()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(holder::setNewBadgeVisibility, RXUtils.LOG_ERROR);
            newDisposable.add(disposable);
        });

        localPicOfTheDayInfo.ifPresent(localPicOfTheDayInfo -> {
            // Local data is bound only when no remote picture is present, so the remote picture
            // wins when both are loaded. The thumbnail gets a null bind token and the badge is set
            // synchronously from isNew.
            if (!picOfTheDayInfo.isPresent()) {
                holder.coverView.setOnClickListener(() -> {
                    Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.POTD_PREVIEW_SCREEN_ID);
                });
                localPOTDMenuHandler.setupMenuView(holder.getMenuView());
                holder.getCoverView().setThumbnailBitmap(
                        localPicOfTheDayInfo.localPicOfTheDayBitmap,
                        false,
                        null
                );
                holder.setNewBadgeVisibility(localPicOfTheDayInfo.localPictureOfTheDay.isNew());
            }
        });

    }

    /**
     * Disposes every holder's subscriptions once the adapter leaves the RecyclerView.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        for (Disposable disposable : holderDisposableMap.values()) {
            RXUtils.dispose(disposable);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 1 when either picture is present, for example remote present and local empty
        // gives 1, and 0 when both are empty.
        boolean hasRemote = picOfTheDayInfo.isPresent();
        boolean hasLocal = localPicOfTheDayInfo.isPresent();
        return !hasRemote && !hasLocal ? 0 : 1;
    }


    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Reflects only the remote picture; a card showing a local picture still reports false.
     */
    public boolean isVisible() {
        return picOfTheDayInfo.isPresent();
    }

    /**
     * Does nothing, and never runs the callback, when the server lacks the PIC_OF_THE_DAY feature.
     * Otherwise the load runs on a new thread. The callback is posted to the main looper after the
     * data-update post, so in that queue it runs after the fields are set. If the load throws, the
     * error is logged and the callback is skipped.
     */
    public void requestUpdate(Runnable completeCallback) {
        if (!FeaturesHelper.isFeatureSupported(ServerCaps.Feature.PIC_OF_THE_DAY)) {
            return;
        }
        new Thread(() -> {
            try {
                isLoading = true;
                handlePicsOfTheDayUpdate();
                // Cleared before the callback is posted, and again in finally so that a failed
                // load also leaves the flag false.
                isLoading = false;
                runActionOnUiThread(completeCallback);
            } catch (Exception e) {
                Log.error(TAG_LOG, () -> "Error getting the pic of the day", e);
            } finally {
                isLoading = false;
            }

        }).start();
    }

    /**
     * Synchronized so that worker threads from overlapping requestUpdate calls load one at a time
     * on this adapter.
     */
    private synchronized void handlePicsOfTheDayUpdate() throws Exception {
        // The LOCAL_POTD feature selects the local repository; without it the legacy remote
        // manager is used. Only the matching Optional is updated.
        if (CompositionRoot.getFeaturesHelper().isSupported(ServerCaps.Feature.LOCAL_POTD)) {
            handleLocalPictureOfTheDay();
        } else {
            handleLegacyPictureOfTheDay();
        }
    }

    /**
     * Fetches the remote metadata and decodes its big thumbnail off the main thread. Only the
     * field assignment and the notification are posted to the UI thread. A null result clears the
     * remote picture, which can hide the card.
     */
    private void handleLegacyPictureOfTheDay() throws Exception {
        MetadataBasicInfo picOfTheDay = picOfTheDayManager.getPicOfTheDay();
        if (picOfTheDay != null) {
            MetadataThumbnailsProvider metadataThumbnailsProvider = new MetadataThumbnailsProvider(picOfTheDay);
            Bitmap bitmap = metadataThumbnailsProvider.getBigThumbnailBitmap();
            runActionOnUiThread(() -> {
                picOfTheDayInfo = Optional.of(new PicOfTheDayInfo(picOfTheDay, bitmap));
                notifyDataSetChanged();
            });
        } else {
            Log.info(TAG_LOG, () -> "No pic of the day is available");
            runActionOnUiThread(() -> {
                picOfTheDayInfo = Optional.empty();
                notifyDataSetChanged();
            });
        }
    }

    private void handleLocalPictureOfTheDay() {
        // blockingGet is acceptable here because the method runs on the worker thread from
        // requestUpdate.
        LocalPictureOfTheDay localPictureOfTheDay = localPicOfTheDayRepository.getLocalPictureOfTheDay().blockingGet();
        Bitmap bitmap = localPicOfTheDayRepository.getSmallBitmap(localPictureOfTheDay).blockingGet();
        // A discarded picture becomes empty, even though its bitmap was already fetched. With no
        // remote picture present, getItemCount then drops to 0.
        Optional<LocalPicOfTheDayInfo> info = localPictureOfTheDay.getDiscarded() ? Optional.empty() : Optional.of(new LocalPicOfTheDayInfo(localPictureOfTheDay, bitmap));
        runActionOnUiThread(() -> {
            localPicOfTheDayInfo = info;
            notifyDataSetChanged();
        });
    }

    private Context getStyledContext() {
        // Wraps the screen in the album_white_toolbar theme so the inflated menu items are styled
        // by it. This assumes containerScreen is a Context.
        return new ContextThemeWrapper((Context) containerScreen, R.style.album_white_toolbar);
    }

    /**
     * A null action is ignored; any other action goes to the main looper's queue.
     */
    private void runActionOnUiThread(Runnable uiUpdateAction) {
        if (uiUpdateAction != null) {
            new Handler(Looper.getMainLooper()).post(uiUpdateAction);
        }
    }

    /**
     * Template for the card menu: subclasses supply the menu resource and the item handling, and
     * setupMenuView does the common inflation and wiring.
     */
    private abstract class MenuHandler {

        public void setupMenuView(ActionMenuView menuView) {
            resetMenuView(menuView);
            Menu menu = menuView.getMenu();
            // The reset just before this step keeps rebinding from adding a second copy of every
            // item.
            new SupportMenuInflater(getStyledContext()).inflate(getMenuId(), menu);
            MenuBuilder menuBuilder = menuView.peekMenu();
            // Without a MenuBuilder no callback can be attached, so the inflated items are left
            // without a selection handler.
            if (menuBuilder == null) {
                return;
            }
            menuBuilder.setCallback(new MenuBuilder.Callback() {
                @Override
                public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                    // Whether the click counts as handled is decided by the subclass.
                    return handleMenuPress(item);
                }

                @Override
                public void onMenuModeChange(MenuBuilder menu) {
                    // NOOP
                }
            });
        }

        private void resetMenuView(ActionMenuView menuView) {
            Menu menu = menuView.getMenu();
            // removes the items of a previous binding
            menu.clear();
        }

        protected abstract int getMenuId();

        protected abstract boolean handleMenuPress(MenuItem item);
    }

    private class LocalPOTDMenuHandler extends MenuHandler {

        private INavigationManager navigationManager;

        public LocalPOTDMenuHandler(INavigationManager navigationManager) {
            this.navigationManager = navigationManager;
        }

        @Override
        protected int getMenuId() {
            return R.menu.menu_local_pic_of_the_day_cardview;
        }

        /**
         * Handles the local picture's items. Discard goes through the undo-capable controller. Go
         * to date opens the main screen at the returned item, or shows a toast on error. Import
         * and share are asynchronous. Unknown ids return false.
         */
        @Override
        protected boolean handleMenuPress(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menuid_pic_of_the_day_discard:
                    discardController.discardWithUndo();
                    return true;
                case R.id.menuid_pic_of_the_day_go_to_date:
                    goToDateController.handleGoToDate(
                            l -> {
                                Intent intent = AndroidMainScreen
                                        .getIntentBuilder()
                                        .withItem(l)
                                        .build(containerScreen.getUiScreen());
                                // Uses the navigation manager passed into the constructor, whereas
                                // the remote handler looks it up from CompositionRoot on each
                                // press.
                                navigationManager.startActivity(containerScreen.getUiScreen(), intent);
                            },
                            error -> {
                                Toast.makeText(containerScreen.getUiScreen(), R.string.error_still_loading_gallery, Toast.LENGTH_LONG).show();
                            });
                    return true;
                case R.id.menuid_pic_of_the_day_import:
                    POTDImporterHelper potdImporterHelper = new POTDImporterHelper(displayManager, localization);
                    // Import wraps the repository call with toast messages. On completion it
                    // reloads through requestUpdate and passes notifyDataSetChanged as the
                    // completion callback, so the card refreshes twice.
                    potdImporterHelper
                            .handleToastMessages(localPicOfTheDayRepository.importLocalPicture())
                            .subscribe(() -> requestUpdate(PicOfTheDayCardViewAdapter.this::notifyDataSetChanged), RXUtils.LOG_ERROR);
                    return true;
                case R.id.menuid_pic_of_the_day_share:
                    // Share resolves the local picture's Uri through the platform media utilities,
                    // then opens the share chooser for it; failures are only logged.
                    localPicOfTheDayRepository.retrieveUri(PlatformFactory.createMediaUtils()).subscribe(uri -> {
                            ShareVia.from(containerScreen.getUiScreen(), Controller.getInstance()).withUri(uri).show();
                    }, RXUtils.LOG_ERROR);
                    return true;
                default:
                    return false;
            }
        }
    }

    private class RemotePOTDMenuHandler extends MenuHandler {

        @Override
        protected int getMenuId() {
            return R.menu.menu_pic_of_the_day_cardview;
        }

        /**
         * Handles the remote picture's items. The share targets (native app, blog, family, link)
         * go to shareController. Discard and go to date behave as in the local handler, and import
         * starts the manager's asynchronous import.
         */
        @Override
        protected boolean handleMenuPress(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menuid_share_via:
                    shareController.shareWithNativeApp();
                    return true;
                case R.id.menuid_post_to_blog:
                    shareController.shareWithBlog();
                    return true;
                case R.id.menuid_post_to_family:
                    shareController.shareWithFamily();
                    return true;
                case R.id.menuid_get_link:
                    shareController.shareWithGetLink();
                    return true;
                case R.id.menuid_pic_of_the_day_discard:
                    discardController.discardWithUndo();
                    return true;
                case R.id.menuid_pic_of_the_day_share:
                    // The share parent item only prepares its submenu; the actual sharing happens
                    // when one of the target items above is chosen.
                    shareController.setupShareSubmenu(item);
                    return true;
                case R.id.menuid_pic_of_the_day_go_to_date:
                    goToDateController.handleGoToDate(
                            l -> {
                                Intent intent = AndroidMainScreen
                                        .getIntentBuilder()
                                        .withItem(l)
                                        .build(containerScreen.getUiScreen());
                                // On an error from the controller, the else path shows the same
                                // "still loading gallery" toast as the local handler.
                                CompositionRoot.getNavigationManager().startActivity(containerScreen.getUiScreen(), intent);
                            },
                            error -> {
                                Toast.makeText(containerScreen.getUiScreen(), R.string.error_still_loading_gallery, Toast.LENGTH_LONG).show();
                            });
                    return true;
                case R.id.menuid_pic_of_the_day_import:
                    picOfTheDayManager.importPicOfTheDayAsync();
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Pairs the remote metadata with its decoded thumbnail so that onBindViewHolder reads both
     * from one Optional.
     */
    private class PicOfTheDayInfo {
        private MetadataBasicInfo metadataBasicInfo;
        private Bitmap picOfTheDayBitmap;

        PicOfTheDayInfo(MetadataBasicInfo metadataBasicInfo, Bitmap picOfTheDayBitmap) {
            this.metadataBasicInfo = metadataBasicInfo;
            this.picOfTheDayBitmap = picOfTheDayBitmap;
        }
    }


    /**
     * Pairs the local picture with its small bitmap; binding reads isNew from it to set the badge.
     */
    private class LocalPicOfTheDayInfo {
        private LocalPictureOfTheDay localPictureOfTheDay;
        private Bitmap localPicOfTheDayBitmap;

        public LocalPicOfTheDayInfo(LocalPictureOfTheDay localPictureOfTheDay, Bitmap localPicOfTheDayBitmap) {
            this.localPictureOfTheDay = localPictureOfTheDay;
            this.localPicOfTheDayBitmap = localPicOfTheDayBitmap;
        }
    }
}
