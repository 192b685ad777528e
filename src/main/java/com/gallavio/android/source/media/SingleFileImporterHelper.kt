package com.gallavio.android.source.media

import android.content.Context
import android.net.Uri

import com.gallavio.analytics.Analytics
import com.gallavio.client.controller.Controller
import com.gallavio.client.monitor.ImportItemReporter
import com.gallavio.client.refreshable.RefreshablePlugin
import com.gallavio.client.source.SourcePlugin
import com.gallavio.client.source.local.DigitalLifeConstraint
import com.gallavio.client.source.local.ExcludedItemsConstraint
import com.gallavio.client.source.local.LocalItemMetadataFiller
import com.gallavio.client.source.local.LocalOperationsHandler
import com.gallavio.client.source.local.SourceDigitalLifeConstraint
import com.gallavio.client.source.metadata.MediaMetadataUtils
import com.gallavio.firsthighlight.ImageImporter
import com.gallavio.storage.Tuple
import com.gallavio.transfer.upload.ItemIsOversizeException
import com.gallavio.transfer.upload.PendingUploadFactory
import com.gallavio.transfer.upload.PendingUploadRepository
import com.gallavio.util.Log

import java.io.File

object SingleFileImporterHelper {

    val TAG_LOG = SingleFileImporterHelper::class.java.simpleName

    /**
     * Handles imports, uploads or twins operations for a given file
     *
     * @param context the instance of a context
     * @param file the file to be imported in Digital Life or upload to the cloud
     * @param sourcePlugin the source use for upload (which might be local)
     * @param errorHandler [ErrorHandler] error handlers for cases that we cannot import into twin items or untouched digital
     * life items. This parameter can be null.
     * @param itemTransformer Function that will be called with created Tuple just before enqueing Pending Upload.
     * */
    @JvmStatic
    fun handleFileImportAndUpload(
        context: Context,
        file: File,
        sourcePlugin: MediaSourcePlugin,
        errorHandler: ErrorHandler?,
        itemTransformer: ((Tuple) -> Unit)? = null,
    ) {
        // Let item be processed for Twins and Updates
        val mediaMetadata = sourcePlugin.mediaMetadata
        // Throws ClassCastException unless the plugin also implements LocalItemMetadataFiller; the
        // casts to SourcePlugin and RefreshablePlugin below carry the same requirement.
        val mediaMetadataFiller = sourcePlugin as LocalItemMetadataFiller
        val localTwinDetectionPolicy = sourcePlugin.sourceLocalTwinDetectionPolicy
        val localUpdateDetectionPolicy = sourcePlugin.sourceLocalUpdateDetectionPolicy

        // Create a single file import handler, allowing import to digital life
        val contentResolverHelper =
            Controller.getInstance().contentResolverHelper
        val digitalLifeConstraint = SourceDigitalLifeConstraint(
            sourcePlugin as SourcePlugin, false, contentResolverHelper
        )
            .setIntentionalOperation(true) as DigitalLifeConstraint
        // Rejects every URI and every file, whatever the update flag says.
        val excludedItemsConstraint = object : ExcludedItemsConstraint {
            override fun allowsItem(uri: Uri?, checkUpdate: Boolean): Boolean {
                return false
            }

            override fun allowsItem(localFile: File?, checkUpdating: Boolean): Boolean {
                return false
            }
        }
        val operationsHandler = LocalOperationsHandler(mediaMetadata,
            mediaMetadataFiller,
            localTwinDetectionPolicy,
            localUpdateDetectionPolicy,
            digitalLifeConstraint,
            excludedItemsConstraint)
        // Only -2, 1 and -1 are acted on; any other result goes straight on to the metadata lookup
        // without reporting or extra import.
        val importOperationResult = operationsHandler.handleAddOrUpdateOperation(file)

        // -2: item untouched, 1: item imported, -1: item excluded
        if (importOperationResult == -2) {
            Log.debug(TAG_LOG) { "File is already part of the digital life." }
            // If onError throws, nothing below runs, so no pending upload is enqueued for an
            // untouched item.
            errorHandler?.onError(ErrorHandler.OPERATION_RESULT_DIGITAL_LIFE_ITEM_UNTOUCHED)
        } else if (importOperationResult == 1) {
            Log.debug(TAG_LOG) { "File was correctly imported in digital life." }
            val monitor = Analytics.monitor
            val importItemReporter = ImportItemReporter(monitor)
            importItemReporter.reportImport(true, sourcePlugin as RefreshablePlugin)
        }
        // A separate check rather than else-if. Only an excluded result (-1) triggers the explicit
        // import into digital life.
        if (importOperationResult == -1) {
            when {
                Log.isLoggable(2) -> {
                    Log.debug(TAG_LOG) { "File item was excluded, importing to digital life" }
                }
            }
            // Import the excluded item into the digital life
            operationsHandler.handleImportOperation(file, null)
        }
        // Get item back out from the metadata table
        var metadataItem =
            MediaMetadataUtils.findItemForLocalFile(
                file, sourcePlugin.metadataTable)
        // No metadata row means no upload. The error handler is not called here; the file is only
        // logged.
        if (metadataItem == null) {
            Log.error(TAG_LOG) {
                "Failed to enqueue pending upload. Cannot find metadata for: $file"
            }
            return
        }

        // The transformed tuple is saved and then read back, so the pending upload is built from
        // the stored row rather than from the in-memory tuple.
        itemTransformer?.let {
            // apply transformations to the metadata item
            it(metadataItem!!)
            MediaMetadataUtils.updateItem(metadataItem, sourcePlugin.metadataTable)
            // and read again the transformed item
            metadataItem =
                MediaMetadataUtils.findItemForLocalFile(
                    file, sourcePlugin.metadataTable)
            if (metadataItem == null) {
                Log.error(TAG_LOG) { "Failed to transform tuple. Something went wrong with: $file" }
                return
            }
        }

        // Only an oversize item is caught; it is logged and skipped. Any other exception from
        // creating or inserting the upload reaches the caller.
        try {
            // Enqueue a new pending upload
            val newPendingUpload = PendingUploadFactory
                .createAutoUpload(metadataItem!!, sourcePlugin.id)
            val pendingUploadRepository = PendingUploadRepository.getInstance(context)
            pendingUploadRepository.insert(newPendingUpload)
        } catch (e: ItemIsOversizeException) {
            Log.error(TAG_LOG) { "Item will be skipped due to it's size" }
        }
    }

    /**
     * OPERATION_RESULT_DIGITAL_LIFE_ITEM_UNTOUCHED uses the same -2 value that
     * handleFileImportAndUpload compares against.
     */
    interface ErrorHandler {
        /**
         *  Callback taking an integer indicating the reason of why a file import operation has
         *  resulted in an error.
         *
         *  The only possible error occurred at this point [OPERATION_RESULT_DIGITAL_LIFE_ITEM_UNTOUCHED]
         *
         **/
        companion object {
            /**
             * Indicates that the operation has ended with LocalOperationResult.OPERATION_RESULT_DIGITAL_LIFE_ITEM_UNTOUCHED
             * after creating/updating on digital life an item
             */
            val OPERATION_RESULT_DIGITAL_LIFE_ITEM_UNTOUCHED = -2
        }

        @Throws(ImageImporter.LocalPictureAlreadyImported::class)
        fun onError(errorType: Int)
    }
}
