/*
 * Supplies the picture of the day: fetched from the server when the network is connected, read
 * from the Store otherwise. Alongside the picture's metadata it keeps a separate state record,
 * holding a guid, a discarded flag and a new flag, under a second store key. Server results go
 * through updateCache, which stores the metadata and recomputes the new flag, while discard and
 * undiscard rewrite the state for the cached picture's guid. A picture whose guid matches a
 * discarded state is filtered out, so the Maybe completes empty.
 */
package com.gallavio.dal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.entity.MetadataBasicInfo;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.platform.NetworkStatus;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.preferences.Store;
import com.gallavio.sapisync.sapi.IPicOfTheDaySapiManager;
import com.gallavio.sapisync.sapi.MetadataBasicInfoParser;
import com.gallavio.sapisync.sapi.PicOfTheDaySapiManager;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;

import io.reactivex.Maybe;

public class PicOfTheDayRepository implements IPicOfTheDayRepository {
    private static final String TAG_LOG = PicOfTheDayRepository.class.getSimpleName();
    /**
     * Two keys keep the picture metadata and the per-picture state apart, so state can change
     * without rewriting the metadata.
     */
    private static final String STORE_KEY_PIC_OF_THE_DAY_INFO = "STORE_KEY_PIC_OF_THE_DAY_INFO";
    private static final String STORE_KEY_PIC_OF_THE_DAY_ITEM_METADATA_INFO = "STORE_KEY_PIC_OF_THE_DAY_ITEM_METADATA_INFO";

    private final IPicOfTheDaySapiManager picOfTheDaySapiManager;
    private final Store store;
    private final NetworkStatus networkStatus;
    private final RefreshablePlugin refreshablePlugin;

    /**
     * Builds a new repository on each call from the controller's store and plugin manager, with no
     * shared instance.
     */
    public static IPicOfTheDayRepository getNewInstance() {
        Controller controller = Controller.getInstance();
        return new PicOfTheDayRepository(
                PicOfTheDaySapiManager.getNewInstance(),
                controller.getStore(),
                PlatformFactory.createNetworkStatus(),
                Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048)
        );
    }

    public PicOfTheDayRepository(IPicOfTheDaySapiManager picOfTheDaySapiManager, Store store,
                                 NetworkStatus networkStatus,
                                 RefreshablePlugin refreshablePlugin) {
        this.picOfTheDaySapiManager = picOfTheDaySapiManager;
        this.store = store;
        this.networkStatus = networkStatus;
        this.refreshablePlugin = refreshablePlugin;

    }

    /**
     * On the connected path the server request runs at once, inside getPicOfTheDayFromServer, so
     * its errors throw from this method rather than through the Maybe; only pictures that pass the
     * discard filter update the cache.
     */
    @Override
    public Maybe<MetadataBasicInfo> getPicOfTheDay() throws Exception {
        if (networkStatus.isConnected()) {
            Log.debug(TAG_LOG, () -> "There is internet connection. Going to take pic of the day from server");
            return getPicOfTheDayFromServer()
                    .filter(metadataBasicInfo -> !this.isPictureDiscarded(metadataBasicInfo))
                    .doOnSuccess(this::updateCache);
        } else {
            Log.debug(TAG_LOG, () -> "No internet connection. Going to take the pic for the day from cache");
            return getPicOfTheDayFromCache()
                    .filter(metadataBasicInfo -> !this.isPictureDiscarded(metadataBasicInfo));
        }
    }

    /**
     * Example: state guid 5 with new true and an incoming guid 5 keeps new true; an incoming guid
     * 7 with a non-empty sync anchor and old picture 5 gets new true; with an empty anchor it gets
     * false.
     */
    private void updateCache(MetadataBasicInfo metadataBasicInfo) {
        // Read before saveIntoCache overwrites it; reading afterwards would always see the
        // incoming picture and never mark it new.
        MetadataBasicInfo oldPic = getPicOfTheDayFromCache().blockingGet();
        saveIntoCache(metadataBasicInfo);
        PicOfTheDayInfo currentFileInfo = getCurrentFileInfo();
        boolean isNew;
        // The same picture keeps its flag, so a picture already set as old stays old on refetch.
        if(currentFileInfo != null && currentFileInfo.getGuid() == metadataBasicInfo.getGuid()){
            isNew = currentFileInfo.isNew();
        } else {
            if(refreshablePlugin.getSyncSource().getConfig().getSyncAnchor().isEmpty()){
                isNew = false;
            } else {
                isNew = !(oldPic != null && oldPic.getGuid() == metadataBasicInfo.getGuid());
            }

        }
        // The discarded flag is written as false; from getPicOfTheDay, discarded pictures are
        // filtered out before reaching here.
        PicOfTheDayInfo newPicOfTheDayInfo = createPicOfTheDayInfo(metadataBasicInfo.getGuid(), false, isNew);
        saveIntoCache(newPicOfTheDayInfo);
    }

    @Override
    public void updatePicOfTheDayInCache(JSONObject jsonObject) {
        try {
            new MetadataBasicInfoParser()
                    .parseMetadataBasicInfo(jsonObject)
                    .subscribe(this::updateCache, RXUtils.LOG_ERROR);
        } catch (Exception e){
            Log.error(TAG_LOG, () -> "Error updating the pic of the day cache", e);
        }
    }

    @Override
    public Maybe<MetadataBasicInfo> getPicOfTheDayFromCache() {
        return store.get(STORE_KEY_PIC_OF_THE_DAY_ITEM_METADATA_INFO, MetadataBasicInfo.class);
    }

    @Override
    public Maybe<Boolean> discardCurrentPicOfTheDay() {
        Log.trace(TAG_LOG, () -> "Going to discard the current pic of the day");
        return getPicOfTheDayFromCache()
                .map(metadataBasicInfo -> createPicOfTheDayInfo(metadataBasicInfo.getGuid(), true))
                .doOnSuccess(this::saveIntoCache)
                .doOnSuccess(discardedPicOfTheDayInfo -> Log.info(TAG_LOG, () -> "Pic of the day discarded"))
                .map(picOfTheDayInfo -> true);
    }

    @NonNull
    private PicOfTheDayInfo createPicOfTheDayInfo(long currentPictureOfTheDayGuid, boolean isDiscarded, boolean isNew) {
        return new PicOfTheDayInfo(currentPictureOfTheDayGuid, isDiscarded, isNew);
    }

    /**
     * isNew is copied from the stored state even when that state's guid differs from the one
     * passed in.
     */
    @NonNull
    private PicOfTheDayInfo createPicOfTheDayInfo(long currentPictureOfTheDayGuid, boolean isDiscarded) {
        return new PicOfTheDayInfo(currentPictureOfTheDayGuid, isDiscarded, getCurrentFileInfo().isNew());
    }

    @Override
    public Maybe<Boolean> undiscardCurrentPicOfTheDay() {
        Log.trace(TAG_LOG, () -> "Going to undo discard for the current pic of the day");
        // Same shape as discard, writing the discarded flag as false.
        return getPicOfTheDayFromCache()
                .map(metadataBasicInfo -> createPicOfTheDayInfo(metadataBasicInfo.getGuid(), false))
                .doOnSuccess(this::saveIntoCache)
                .map(picOfTheDayInfo -> true);
    }

    @Override
    public boolean isCurrentPicOfTheDayNew() {
        PicOfTheDayInfo currentFileInfo = getCurrentFileInfo();
        return currentFileInfo != null ? currentFileInfo.isNew() : false;
    }

    @Override
    public void setCurrentPicOfTheDayAsOld() {
        // The state object read from the store is changed and put back under the same key.
        PicOfTheDayInfo currentFileInfo = getCurrentFileInfo();
        if(currentFileInfo != null) {
            currentFileInfo.setIsNew(false);
            saveIntoCache(currentFileInfo);
        }
    }

    private PicOfTheDayInfo getCurrentFileInfo() {
        // Falls back to createDefault() when nothing is stored under the key.
        return store.get(STORE_KEY_PIC_OF_THE_DAY_INFO, PicOfTheDayInfo.class, PicOfTheDayInfo.createDefault());
    }

    /**
     * Only a state with the same guid can hide a picture, so a different picture shows even if the
     * previous one was discarded.
     */
    private boolean isPictureDiscarded(MetadataBasicInfo metadataBasicInfo) {
        PicOfTheDayInfo picOfTheDayInfo = getCurrentFileInfo();
        return picOfTheDayInfo != null
                && picOfTheDayInfo.getGuid() == metadataBasicInfo.getGuid()
                && picOfTheDayInfo.isDiscarded();
    }

    @Nullable
    private Maybe<MetadataBasicInfo> getPicOfTheDayFromServer() throws Exception {
        JSONObject picOfTheDay = picOfTheDaySapiManager.getPicOfTheDay();
        return new MetadataBasicInfoParser()
                .parseMetadataBasicInfo(picOfTheDay);
    }

    private void saveIntoCache(MetadataBasicInfo metadataBasicInfo) {
        store.put(STORE_KEY_PIC_OF_THE_DAY_ITEM_METADATA_INFO, metadataBasicInfo);
    }

    private void saveIntoCache(PicOfTheDayInfo picOfTheDayInfo) {
        store.put(STORE_KEY_PIC_OF_THE_DAY_INFO, picOfTheDayInfo);
    }

    /**
     * State for one picture; the store holds one such record under STORE_KEY_PIC_OF_THE_DAY_INFO.
     */
    public static class PicOfTheDayInfo {
        /**
         * Default state: guid 0, not discarded, not new.
         */
        public static PicOfTheDayInfo createDefault() {
            return new PicOfTheDayInfo(0, false, false);
        }

        private long guid;
        private boolean isDiscarded;
        private boolean isNew;

        PicOfTheDayInfo(long guid, boolean isDiscarded, boolean isNew) {
            this.guid = guid;
            this.isDiscarded = isDiscarded;
            this.isNew = isNew;
        }

        public long getGuid() {
            return guid;
        }

        public void setGuid(long guid) {
            this.guid = guid;
        }

        public boolean isDiscarded() {
            return isDiscarded;
        }

        public void setDiscarded(boolean discarded) {
            isDiscarded = discarded;
        }

        public void setIsNew(boolean isNew) {
            this.isNew = isNew;
        }

        public boolean isNew() {
            return isNew;
        }
    }
}
