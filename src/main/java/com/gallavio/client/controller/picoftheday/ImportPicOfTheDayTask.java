/*
 * Imports the picture of the day into the user's gallery as a background task and reports progress
 * and outcome through on-screen messages. run delegates to importPicOfTheDay. That method first
 * checks the cached picture and stops early if it is already imported. Otherwise it requires a
 * connection, asks the server manager to import, and branches on whether a JSON item came back. On
 * success the item is cached, inserted as a new row of the gallery plugin's metadata table, and
 * its key is passed to the optional callback; on failure the repository is queried again to tell
 * an already imported picture apart from a real error. The two with-methods must be called before
 * run to take effect.
 */
package com.gallavio.client.controller.picoftheday;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.RefreshTrigger;
import com.gallavio.client.engine.BasicTask;
import com.gallavio.client.entity.MetadataBasicInfo;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.mediatype.MediaTypePluginManager;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.MediaSyncItem;
import com.gallavio.client.source.TupleFiller;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.dal.IPicOfTheDayRepository;
import com.gallavio.dal.PicOfTheDayRepository;
import com.gallavio.functional.Consumer;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.sapi.IPicOfTheDaySapiManager;
import com.gallavio.sapisync.sapi.PicOfTheDaySapiManager;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;

import java.util.UUID;

public class ImportPicOfTheDayTask extends BasicTask {

    private static final String TAG_LOG = ImportPicOfTheDayTask.class.getSimpleName();
    private final IPicOfTheDaySapiManager picOfTheDaySapiManager;

    private final IPicOfTheDayRepository picOfTheDayRepository;
    private final DisplayManager displayManager;
    private final Localization localization;
    private final RefreshTrigger refreshTrigger;
    private final RefreshablePluginManager refreshablePluginManager;

    /**
     * Optional; when null no luid is delivered. It receives the metadata row key of the newly
     * imported or already imported picture.
     */
    private Consumer<Long> callbackOnImported;
    /**
     * Gates only the already-imported message; the in-progress and error messages are shown
     * regardless of this flag.
     */
    private boolean showImportedMessages = true;

    public ImportPicOfTheDayTask(
            IPicOfTheDaySapiManager picOfTheDaySapiManager,
            DisplayManager displayManager,
            Localization localization,
            RefreshTrigger refreshTrigger,
            RefreshablePluginManager refreshablePluginManager,
            IPicOfTheDayRepository picOfTheDayRepository) {
        this.picOfTheDaySapiManager = picOfTheDaySapiManager;
        this.displayManager = displayManager;
        this.localization = localization;
        this.refreshTrigger = refreshTrigger;
        this.refreshablePluginManager = refreshablePluginManager;
        this.picOfTheDayRepository = picOfTheDayRepository;
    }

    public static ImportPicOfTheDayTask getNewInstance() {
        Controller controller = Controller.getInstance();
        return new ImportPicOfTheDayTask(
                PicOfTheDaySapiManager.getNewInstance(),
                controller.getDisplayManager(),
                controller.getLocalization(),
                controller.getRefreshTrigger(),
                controller.getRefreshablePluginManager(),
                PicOfTheDayRepository.getNewInstance()
        );
    }

    public ImportPicOfTheDayTask withCallbackOnImported(Consumer<Long> callback) {
        callbackOnImported = callback;
        return this;
    }

    public ImportPicOfTheDayTask withImportedMessagesDisabled() {
        this.showImportedMessages = false;
        return this;
    }

    @Override
    public void run() {
        // Any exception thrown while importing ends here and shows the generic import error
        // message, including one from the cache lookup, the server call or handleFailedImport.
        try {
            Log.info(TAG_LOG, () -> "Start import pic of the day");
            importPicOfTheDay();
        } catch(Exception e) {
            Log.error(TAG_LOG, () -> "Error importing picture", e);
            showPicImportError();
        }
    }

    private void importPicOfTheDay() throws Exception {
        MetadataBasicInfo picOfTheDay = picOfTheDayRepository.getPicOfTheDayFromCache().blockingGet();
        // Checked before the connectivity test, so an already imported picture is reported, and
        // its luid delivered, even with no connection.
        if(showMessageIfAlreadyImported(picOfTheDay)){
            if (callbackOnImported != null) {
                // The row is looked up by the picture's guid in the gallery metadata table; if no
                // row matches, the callback is skipped.
                Long luid = MediaMetadataUtils.getLuidFromGuid(String.valueOf(picOfTheDay.getGuid()), getGalleryPlugin().getMetadataTable());
                if (luid != null) {
                    callbackOnImported.accept(luid);
                }
            }
            return;
        }

        // Without a connection the task only logs and returns; no import is attempted.
        if(!displayManager.isConnectionAvailableOrDisplayMessage()) {
            Log.info(TAG_LOG, () -> "No connection: cannot import the pic of the day");
            return;
        }

        displayManager.showMessage(localization.getLanguage("pic_of_the_day_import_in_progress"));
        JSONObject potdItem = picOfTheDaySapiManager.importPicOfTheDay();
        // A null JSON response is the only failure signal taken from the server call.
        boolean importSuccess = potdItem != null;

        if(importSuccess){
            handleSuccessfulImport(potdItem);
        } else {
            handleFailedImport();
        }
    }

    @Override
    public String getId() {
        // A fresh random UUID is appended on each call, so two calls on the same task return
        // different ids.
        return String.format("%s-%s",
                ImportPicOfTheDayTask.class.getSimpleName(),
                UUID.randomUUID().toString()
        );
    }

    private void handleSuccessfulImport(JSONObject importedPic){
        // Errors in this block are only logged, not shown to the user, because the server import
        // already returned an item. The callback receives null when addToDB returns null.
        try {
            picOfTheDayRepository.updatePicOfTheDayInCache(importedPic);
            Long luid = addToDB(importedPic);
            if(callbackOnImported != null){
                callbackOnImported.accept(luid);
            }
            Log.info(TAG_LOG, () -> "Pic of the day imported");
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Error handle post import of the day", e);
        }
    }

    private void handleFailedImport() throws Exception {
        Log.info(TAG_LOG, () -> "Fail to import pic of the day: does it already exist?");

        // The error message is shown only when the repository yields a picture that is not already
        // imported. An already imported picture makes the filter show the already-imported message
        // instead, and an empty Maybe shows nothing.
        picOfTheDayRepository
                .getPicOfTheDay()
                .filter(picOfTheDay -> !showMessageIfAlreadyImported(picOfTheDay))
                .subscribe(
                    picOfTheDay -> showPicImportError(),
                    RXUtils.LOG_ERROR
                );
    }

    private void showPicImportError(){
        displayManager.showMessage(localization.getLanguage("pic_of_the_day_import_error"));
    }

    private boolean showMessageIfAlreadyImported(MetadataBasicInfo picOfTheDay){
        // Null input counts as not imported; otherwise the origin field must equal the literal
        // exactly, compared case-sensitively.
        boolean alreadyImported = picOfTheDay != null && picOfTheDay.getOrigin().equals("omh");
        if(alreadyImported) {
            Log.info(TAG_LOG, () -> "Pic of the day already exists in the DL of the user");
            if (showImportedMessages) {
                displayManager.showMessage(localization.getLanguage("pic_of_the_day_already_imported"));
            }
        }
        return alreadyImported;
    }

    private Long addToDB(JSONObject picOfTheDay) throws Exception {
        if (picOfTheDay == null) {
            Log.error(TAG_LOG, () -> "Cannot save into DB the imported pic of the day: null value");
            return null;
        }

        // When mediatype is null nothing is inserted and null is returned, and that null becomes
        // the luid passed on by handleSuccessfulImport.
        String mediaType = picOfTheDay.optString("mediatype");
        if (mediaType == null) {
            Log.error(TAG_LOG, () -> "MediaType is null for item with GUID " + picOfTheDay.optString("id") + ": cannot fill the metadata tuple");
            return null;
        }

        Table metadataTable = getGalleryPlugin().getMetadataTable();
        Tuple metadata = metadataTable.createNewRow();
        // The filler is chosen from the media type string and then fills the new row from the
        // MediaSyncItem, which is built around the raw JSON object.
        TupleFiller filler = MediaTypePluginManager.createTupleFiller(
                mediaType,
                null,
                Controller.getInstance().getMediaUtils()
        );
        String guid = picOfTheDay.getString("id");
        MediaSyncItem item = new MediaSyncItem(guid, mediaType, 'N', null, picOfTheDay, null);
        item.setGuid(guid);

        filler.populateTupleWithMetadata(metadata, null, item);
        metadataTable.insert(metadata);
        // The key assigned to the inserted row is returned as the luid, cast to Long.
        return (Long)metadata.getKey();
    }

    /**
     * The gallery plugin is looked up from the manager on every call rather than kept in a field.
     */
    private RefreshablePlugin getGalleryPlugin() {
        return refreshablePluginManager.getSourcePlugin(RefreshablePluginManager.GALLERY_ID);
    }

}
