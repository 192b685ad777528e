package com.gallavio.client.controller;

import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.sapisync.SapiException;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Vector;

/**
 * The family hub actions started from the app's screens: posting items to the hub and reading
 * the user's family after sign in.
 */
public class FamilyHubActionHandler {

    private static final String TAG_LOG = FamilyHubActionHandler.class.getSimpleName();

    private final Controller controller;

    public FamilyHubActionHandler(Controller controller) {
        this.controller = controller;
    }

    /**
     * Posts the items of the plugin to the family hub, in the background, and tells the outcome on
     * the screen. Only items already in the cloud can be posted: the others are left out, and
     * nothing is posted when none is. Without a family nothing is posted.
     */
    public void postItemsToFamilyHub(Vector<Long> itemIds, RefreshablePlugin refreshablePlugin, Screen screen) {
        DisplayManager displayManager = controller.getDisplayManager();
        Localization localization = controller.getLocalization();
        FamilyHelper familyHelper = FamilyHelper.getInstance();
        if (!familyHelper.familyExists()) {
            displayManager.showMessage(screen, localization.getLanguage("family_post_no_family"));
            return;
        }
        if (!displayManager.isConnectionAvailableOrDisplayMessage()) {
            return;
        }
        Vector<String> guids = new Vector<>();
        Vector<Long> postedIds = new Vector<>();
        for (Long itemId : itemIds) {
            String guid = MediaMetadataUtils.getGuidFromLuid(itemId, refreshablePlugin.getMetadataTable());
            if (guid != null) {
                guids.add(guid);
                postedIds.add(itemId);
            }
        }
        if (guids.isEmpty()) {
            displayManager.showMessage(screen, localization.getLanguage("family_post_items_not_uploaded"));
            return;
        }
        Completable.fromAction(() -> {
                    familyHelper.postItems(guids);
                    keepPosted(postedIds, refreshablePlugin.getMetadataTable());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> displayManager.showMessage(screen, localization.getLanguage("family_post_items_done")),
                        e -> {
                            Log.error(TAG_LOG, () -> "Cannot post items to the family hub", e);
                            displayManager.showMessage(screen, e instanceof SapiException
                                    ? familyHelper.getFamilyUserMessageErrorFromException((SapiException) e, "postfamily")
                                    : familyHelper.getFamilyUserMessageGenericError("postfamily"));
                        });
    }

    /**
     * Keeps the posted items in the family plugin's table, which the family screen's tabs list,
     * dated when posted; an item posted again stays once.
     */
    private void keepPosted(Vector<Long> itemIds, Table from) {
        Table family = controller.getRefreshablePluginManager().getFamilyPlugin().getMetadataTable();
        for (Long itemId : itemIds) {
            Tuple item = MediaMetadataUtils.retrieveItemTuple(itemId, from);
            if (item != null && MediaMetadataUtils.retrieveItemTuple(itemId, family) == null) {
                Tuple posted = family.createNewRow(itemId);
                for (String col : new String[]{"guid", "name", "media_type", "size"}) {
                    posted.setField(family.getColIndexOrThrow(col), item.getField(item.getColIndexOrThrow(col)));
                }
                posted.setField(family.getColIndexOrThrow("creation_date"), System.currentTimeMillis());
                posted.setField(family.getColIndexOrThrow("owner"), controller.getConfiguration().getUserId());
                MediaMetadataUtils.addItem(posted, family);
            }
        }
    }

    /**
     * Reads the user's family and its members from the server; a failure is only logged, and
     * the family last read stays.
     */
    public void updateFamilyMembersAndEnabledStatus() {
        try {
            FamilyHelper.getInstance().updateFamilyMembersAndEnabledStatus();
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Cannot update the family", e);
        }
    }
}
