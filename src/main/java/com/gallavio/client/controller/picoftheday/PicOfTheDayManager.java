/*
 * Entry point for picture-of-the-day features. It schedules ImportPicOfTheDayTask instances on the
 * network task executor and wraps the pic-of-the-day repository in blocking or RxJava calls. The
 * blocking getters read either the repository's current picture or its cached one. Discard,
 * undiscard, the new-flag read and the mark-as-old action are deferred until subscription and then
 * run on the io scheduler. getIdOfItemNearPicOfTheDay combines a server capability check, a local
 * or remote picture date and a gallery query to find a related media item.
 */
package com.gallavio.client.controller.picoftheday;

import android.content.ContentResolver;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.FeaturesHelper;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.client.engine.NetworkTaskExecutor;
import com.gallavio.client.entity.MetadataBasicInfo;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.dal.IPicOfTheDayRepository;
import com.gallavio.dal.PicOfTheDayRepository;
import com.gallavio.firsthighlight.LocalPOTDRepository;
import com.gallavio.functional.Consumer;
import com.gallavio.preferences.StoreWrapper;
import com.gallavio.storage.QueryResult;
import com.gallavio.util.Log;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.joda.time.DateTime;

public class PicOfTheDayManager {

    private static final String TAG_LOG = PicOfTheDayManager.class.getSimpleName();

    private final IPicOfTheDayRepository picOfTheDayRepository;
    private final NetworkTaskExecutor networkTaskExecutor;
    private final SourcePlugin galleryPlugin;
    private final LocalPOTDRepository localPOTDRepository;
    private final FeaturesHelper featuresHelper;

    /**
     * The gallery plugin is looked up with the id 2048 as given. LocalPOTDRepository is built with
     * a no-op image callback and null trailing arguments; this class reads only its cached
     * date-taken value.
     */
    public static PicOfTheDayManager getNewInstance() {
        Controller controller = Controller.getInstance();
        SourcePlugin galleryPlugin = controller.getRefreshablePluginManager().getSourcePlugin(2048);
        ContentResolver androidContentResolver = Controller.getInstance().getConfiguration().getAppContext().getContentResolver();
        return new PicOfTheDayManager(
                PicOfTheDayRepository.getNewInstance(),
                controller.getNetworkTaskExecutor(),
                galleryPlugin,
                new LocalPOTDRepository(
                        Controller.getInstance().getConfiguration().getAppContext(),
                        androidContentResolver,
                        new StoreWrapper(controller.getStore()),
                        controller.getDiskCache(),
                        (imagePath, luid) -> {
                        },
                        new LocalPOTDRepository.ContentUtilsWrapper(),
                        null,
                        null,
                        null,
                        null
                ),
                new FeaturesHelper(ServerCaps.from(Controller.getInstance().getConfiguration()))
        );
    }

    public PicOfTheDayManager(
            IPicOfTheDayRepository picOfTheDayRepository,
            NetworkTaskExecutor networkTaskExecutor,
            SourcePlugin galleryPlugin,
            LocalPOTDRepository localPOTDRepository,
            FeaturesHelper featuresHelper) {
        this.picOfTheDayRepository = picOfTheDayRepository;
        this.networkTaskExecutor = networkTaskExecutor;
        this.galleryPlugin = galleryPlugin;
        this.localPOTDRepository = localPOTDRepository;
        this.featuresHelper = featuresHelper;
    }

    public void importPicOfTheDayAsync(){
        ImportPicOfTheDayTask task = ImportPicOfTheDayTask.getNewInstance();
        Log.info(TAG_LOG, () -> "Going to schedule the import pic of the day task");
        scheduleTask(task);
    }

    /**
     * Sharing variant: the callback gets the luid of the imported or already imported picture, and
     * the already-imported message is suppressed.
     */
    public void importPicOfTheDayForSharingAsync(Consumer<Long> callbackOnImported) {
        ImportPicOfTheDayTask task = ImportPicOfTheDayTask
                .getNewInstance()
                .withCallbackOnImported(callbackOnImported)
                .withImportedMessagesDisabled();
        Log.info(TAG_LOG, () -> "Going to schedule the import pic of the day task for sharing");
        scheduleTask(task);
    }

    /**
     * Returns null when the repository's Maybe completes empty. The Maybe is subscribed twice,
     * once for isEmpty and once for the value.
     */
    public MetadataBasicInfo getPicOfTheDay() throws Exception {
        MetadataBasicInfo result = null;
        Maybe<MetadataBasicInfo> o = picOfTheDayRepository.getPicOfTheDay();
        if(o.isEmpty().blockingGet() == false) {
            result = o.blockingGet();
        }

        return result;
    }

    public MetadataBasicInfo getCachedPicOfTheDay() throws Exception {
        return picOfTheDayRepository.getPicOfTheDayFromCache().blockingGet();
    }

    /**
     * True exactly when getPicOfTheDay finds a picture; any exception propagates to the caller.
     */
    public boolean updatePicOfTheDay() throws Exception{
        return getPicOfTheDay() != null;
    }

    /**
     * If the repository's Maybe completes without a value, false is emitted. Nothing runs until
     * the Single is subscribed, and then it runs on the io scheduler.
     */
    public Single<Boolean> discardPicOfTheDayAsync(){
        return picOfTheDayRepository.discardCurrentPicOfTheDay()
                .toSingle(false)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Same shape as discardPicOfTheDayAsync: an empty result maps to false.
     */
    public Single<Boolean> undiscardPicOfTheDayAsync(){
        return picOfTheDayRepository.undiscardCurrentPicOfTheDay()
                .toSingle(false)
                .subscribeOn(Schedulers.io());
    }

    public long getIdOfItemNearPicOfTheDay() throws Exception {
        DateTime picOfTheDayDateTime;
        // With the local capability the date comes from the local repository's cached date taken.
        // Otherwise it is the cached server picture's creation date.
        if (featuresHelper.isSupported(ServerCaps.Feature.LOCAL_POTD)) {
            picOfTheDayDateTime = getDateTimeForLocal();
        } else {
            picOfTheDayDateTime = getDateTimeForRemote();
        }

        // A null date from either source ends here as an exception rather than reaching the
        // gallery query.
        if(picOfTheDayDateTime == null) {
            throw new Exception("Cannot execute getIdOfItemNearPicOfTheDay: pic of the day is not present");
        }
        QueryResult queryResult = null;
        try {
            // The first row of the day-window query supplies the returned key. The finally block
            // closes the result on the successful return and on both throws.
            queryResult = galleryPlugin.getItemsWithCreationOnTheSorundingDay(picOfTheDayDateTime);
            if(queryResult != null && queryResult.getCount() > 0) {
                return (Long) queryResult.nextElement().getKey();
            } else {
                throw new Exception("Cannot execute getIdOfItemNearPicOfTheDay: query result is null or empty");
            }
        } finally {
            if(queryResult != null) {
                queryResult.close();
            }
        }
    }

    private DateTime getDateTimeForRemote() throws Exception {
        return picOfTheDayRepository.getPicOfTheDayFromCache().blockingGet().getCreationDate();
    }

    private DateTime getDateTimeForLocal() {
        long timeInMilliseconds = localPOTDRepository.getCachedPictureDateTaken();

        // A non-positive value means no cached date. For example 0 returns null, which
        // getIdOfItemNearPicOfTheDay turns into an exception.
        if (timeInMilliseconds > 0) {
            return new DateTime(timeInMilliseconds);
        } else {
            return null;
        }
    }

    /**
     * Runs the repository check lazily on the io scheduler; errors are logged and rethrown so they
     * reach the subscriber's onError.
     */
    public Observable<Boolean> isCurrentPicOfTheDayNew() {
        return Observable
                .fromCallable(() -> {
                    try {
                        return picOfTheDayRepository.isCurrentPicOfTheDayNew();
                    } catch (Exception e){
                        Log.error(TAG_LOG, () -> "Error in isCurrentPicOfTheDayNew", e);
                        throw e;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Lazy like isCurrentPicOfTheDayNew: nothing happens unless the Completable is subscribed, and
     * a failure is logged before it reaches onError.
     */
    public Completable setCurrentPicOfTheDayAsOld(){
        return Completable
                .fromAction(() -> {
                    try {
                        picOfTheDayRepository.setCurrentPicOfTheDayAsOld();
                    } catch (Exception e) {
                        Log.error(TAG_LOG, () -> "Error in setCurrentPicOfTheDayAsOld", e);
                        throw e;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Single scheduling point for both import variants; the priority arguments 90 and 10 are
     * passed to the executor as they stand.
     */
    private void scheduleTask(ImportPicOfTheDayTask task){
        networkTaskExecutor.scheduleTaskWithPriority(task, 90, 10);
    }
}
