/*
 * Builds the share submenu for the picture of the day and carries out each share path.
 * setupShareSubmenu rebuilds the submenu in order: a blog item that stays hidden until the blog
 * domain reports non-empty visibility, a family item only when a family exists, then the entries
 * added by ShareSubmenuHelper. Last, every item gets the caller's click listener. Each share
 * method checks connectivity, has PicOfTheDayManager import the picture as a content item
 * asynchronously, and hands the resulting id to native sharing, link sharing, the family hub or
 * blog posting. A null id ends the share with no action. containerScreen is cast to Context or
 * Activity in several places, so it must be one.
 */
package com.gallavio.android.controller.picoftheday;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.monitor.AnalyticsExtras;
import com.gallavio.analytics.util.AnalyticsUtils;
import com.gallavio.android.ShareSubmenuHelper;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.FamilyHelper;
import com.gallavio.client.controller.FamilyHubActionHandler;
import com.gallavio.client.controller.FeaturesHelper;
import com.gallavio.client.controller.PostToBlogHandler;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.client.controller.ShareDialogOption;
import com.gallavio.client.controller.picoftheday.PicOfTheDayManager;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.share.intent.ShareVia;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.storage.Tuple;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.RXUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.Vector;

public class PicOfTheDayShareController {

    /**
     * The caller's listener is attached to every submenu item; this class does not dispatch menu
     * clicks itself.
     */
    private final MenuItem.OnMenuItemClickListener itemClickListener;
    /**
     * The flag starts false, so the blog item is hidden until the async check says otherwise. It
     * lives on the instance, so a later rebuild first shows the item according to the last known
     * result.
     */
    private boolean isBlogEnabled = false;

    private final Screen containerScreen;
    private final FamilyHubActionHandler familyHubActionHandler;
    private final Controller controller;
    private final PicOfTheDayManager picOfTheDayManager;

    public PicOfTheDayShareController(
            Screen screen,
            MenuItem.OnMenuItemClickListener itemClickListener,
            PicOfTheDayManager picOfTheDayManager,
            Controller controller
    ) {
        this.containerScreen = screen;
        this.itemClickListener = itemClickListener;
        this.controller = controller;
        this.picOfTheDayManager = picOfTheDayManager;

        this.familyHubActionHandler = new FamilyHubActionHandler(controller);
    }

    public void setupShareSubmenu(MenuItem shareItem) {
        // Clearing first keeps repeated calls from adding duplicate items.
        shareItem.getSubMenu().clear();
        menuAppendPostToBlog(shareItem.getSubMenu());
        menuAppendPostToFamily(shareItem.getSubMenu());
        ShareSubmenuHelper.setupShareMenu(shareItem, (Context) containerScreen);
        // The listener is set last so it also covers the items that ShareSubmenuHelper added.
        setupShareSubmenuHandlers(shareItem);
    }

    private void menuAppendPostToBlog(SubMenu subMenu) {
        MenuItem item = subMenu.add(
                Menu.NONE,
                R.id.menuid_post_to_blog,
                Menu.NONE,
                getPostToBlogHubMenuItemTitle());
        // Visibility is applied at once from the current flag. When the server lacks the BLOGPOST
        // feature, the flag is never refreshed and the item keeps that value.
        setBlogMenuVisibility(item);

        if (FeaturesHelper.isFeatureSupported(ServerCaps.Feature.BLOGPOST)) {
            updateBlogMenuVisibility(item);
        }
    }

    private void updateBlogMenuVisibility(MenuItem item) {
        // onErrorReturnItem(true) treats a lookup failure as empty, which hides the item.
        // observeOn moves the visibility change to the main thread.
        CompositionRoot
                .getBlogDomain()
                .getBlogVisibility()
                .isEmpty()
                .onErrorReturnItem(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        isEmpty -> {
                            isBlogEnabled = !isEmpty;
                            setBlogMenuVisibility(item);
                        },
                        RXUtils.LOG_ERROR
                );
    }

    private void setBlogMenuVisibility(MenuItem item) {
        item.setVisible(isBlogEnabled);
    }

    protected String getPostToBlogHubMenuItemTitle() {
        return Controller.getInstance().getLocalization().getLanguage("blogpost_post_to_blog");
    }

    protected String getPostToFamilyHubMenuItemTitle() {
        return Controller.getInstance().getLocalization().getLanguage("family_btnPostToFamilyHub");
    }

    private void menuAppendPostToFamily(SubMenu subMenu) {
        if (FamilyHelper.getInstance().familyExists()) {
            // The item uses the menuid_post_to_family id so the caller's listener can recognise
            // it.
            subMenu.add(Menu.NONE, R.id.menuid_post_to_family, Menu.NONE, getPostToFamilyHubMenuItemTitle());
        }
    }

    public void shareWithNativeApp() {
        // When this check returns false, no import is started.
        if (controller.getDisplayManager().isConnectionAvailableOrDisplayMessage()) {
            picOfTheDayManager.importPicOfTheDayForSharingAsync(
                    contentItemId -> {
                        // A null id means the import produced no item, so no share sheet is shown.
                        if (contentItemId != null) {
                            ShareVia
                                    .from((Context) containerScreen, controller)
                                    .withItem(contentItemId, getGalleryPlugin())
                                    .show();
                        }
                    }
            );
        }
    }

    public void shareWithGetLink() {
        if (controller.getDisplayManager().isConnectionAvailableOrDisplayMessage()) {
            picOfTheDayManager.importPicOfTheDayForSharingAsync(
                    contentItemId -> {
                        if (contentItemId != null) {
                            // Link sharing takes containerScreen.getUiScreen() rather than casting
                            // the screen to Context as native sharing does.
                            ShareVia
                                    .from(containerScreen.getUiScreen(), controller)
                                    .withItemsLink(
                                        Collections.singletonList(contentItemId),
                                        getGalleryPlugin()
                                    )
                                    .show();
                        }
                    }
            );
        }
    }

    public void shareWithFamily() {
        if (controller.getDisplayManager().isConnectionAvailableOrDisplayMessage()) {
            picOfTheDayManager.importPicOfTheDayForSharingAsync(
                    contentItemId -> {
                        if (contentItemId != null) {
                            // handleFamilyShare posts itself to the main thread, because the
                            // import callback's thread is not fixed here.
                            handleFamilyShare(contentItemId);
                        }
                    }
            );
        }
    }

    public void shareWithBlog() {
        if (controller.getDisplayManager().isConnectionAvailableOrDisplayMessage()) {
            picOfTheDayManager.importPicOfTheDayForSharingAsync(
                    contentItemId -> {
                        if (contentItemId != null) {
                            DisplayManager displayManager = controller.getDisplayManager();
                            Localization localization = controller.getLocalization();
                            // The refreshable plugin for blog posting comes from
                            // getRefreshablePlugin with key 2048; getGalleryPlugin uses
                            // getSourcePlugin with the same key.
                            RefreshablePlugin galleryRefreshablePlugin = controller
                                    .getRefreshablePluginManager()
                                    .getRefreshablePlugin(2048);
                            new PostToBlogHandler(displayManager, localization).postItemsToBlog(
                                    Collections.singleton(contentItemId),
                                    galleryRefreshablePlugin,
                                    (Activity) containerScreen
                            );
                        }
                    }
            );
        }
    }

    private void setupShareSubmenuHandlers(MenuItem shareItem) {
        // The loop re-reads the submenu size on each pass and covers every item present at this
        // point.
        for (int i = 0; i < shareItem.getSubMenu().size(); i++) {
            shareItem.getSubMenu().getItem(i).setOnMenuItemClickListener(itemClickListener);
        }
    }

    private void handleShareOption(ShareDialogOption shareDialogOption, Long contentItemId) {
        // A null option returns before any analytics event is sent. Otherwise the event is
        // reported first and the option then receives a one-element vector.
        if (shareDialogOption == null) {
            return;
        }
        Vector<Long> pictures = new Vector<>();
        pictures.add(contentItemId);

        reportShareToMonitor(contentItemId);

        shareDialogOption.onClick(pictures);
    }

    private void handleFamilyShare(Long contentItemId) {
        runActionOnUiThread(() -> {
            // The family hub call takes a Vector, so the single id is wrapped in one.
            Vector<Long> pictures = new Vector<>();
            pictures.add(contentItemId);
            familyHubActionHandler.postItemsToFamilyHub(
                    pictures,
                    getGalleryPlugin(),
                    containerScreen
            );
        });
    }

    private void runActionOnUiThread(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    private void reportShareToMonitor(Long contentItemId) {
        // A missing metadata row for the item skips the analytics event entirely.
        Tuple tuple = MediaMetadataUtils.retrieveItemTuple(
                contentItemId,
                getGalleryPlugin().getMetadataTable()
        );
        if (tuple == null) {
            return;
        }
        // getColIndexOrThrow throws when the row has no "origin" column, which aborts the report.
        int originColIndex = tuple.getColIndexOrThrow("origin");
        String cloud = tuple.getStringField(originColIndex);
        AnalyticsExtras extras = new AnalyticsExtras();
        extras.put(
                ExtraKey.ITEM,
                AnalyticsUtils.Companion.getSourceNameExtraValue(getGalleryPlugin().getTag())
        );
        extras.put(ExtraKey.CLOUD, AnalyticsUtils.Companion.normalizeCloudValue(cloud));
        // The event carries the gallery plugin's source name and the normalised cloud origin of
        // the item.
        Analytics.monitor.sendEvent(Event.SHARE, extras);
    }

    private RefreshablePlugin getGalleryPlugin() {
        return controller
                .getRefreshablePluginManager()
                .getSourcePlugin(2048);
    }

}
