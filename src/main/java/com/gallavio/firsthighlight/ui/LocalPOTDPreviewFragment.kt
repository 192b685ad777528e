/*
 * Shows the local picture of the day in a zoomable image view and offers share, go-to-date,
 * discard and import actions from the options menu. Its collaborators are taken from
 * CompositionRoot when the fragment is constructed. Once the view exists, one chain loads the
 * picture's bigger thumbnail and sets it on the main thread. Separately, marking the picture as
 * opened is subscribed on the io scheduler. Menu actions that need the host activity do nothing
 * when activity is null.
 */
package com.gallavio.firsthighlight.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.davemorrissey.labs.subscaleview.ImageSource
import com.gallavio.android.activities.AndroidMainScreen
import com.gallavio.android.activities.BasicFragment
import com.gallavio.android.activities.view.GallavioSubsamplingScaleImageView
import com.gallavio.android.controller.picoftheday.PicOfTheDayDiscardController
import com.gallavio.android.controller.picoftheday.PicOfTheDayGoToDateController
import com.gallavio.androidsync.R
import com.gallavio.client.controller.Controller
import com.gallavio.client.localization.Localization
import com.gallavio.client.share.intent.ShareVia
import com.gallavio.client.ui.DisplayManager
import com.gallavio.client.ui.Screen
import com.gallavio.firsthighlight.POTDImporterHelper
import com.gallavio.platform.PlatformFactory
import com.gallavio.ui.CompositionRoot
import com.gallavio.ui.common.INavigationManager
import com.gallavio.util.safeSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class LocalPOTDPreviewFragment : BasicFragment() {
    private val repository = CompositionRoot.getLocalPOTDRepository()
    private val localization: Localization = CompositionRoot.getLocalization()
    private val displayManager: DisplayManager = CompositionRoot.getDisplayManager()
    private val goToDateController = PicOfTheDayGoToDateController.getNewInstance()
    internal val navigationManager: INavigationManager = CompositionRoot.getNavigationManager()

    private var zoomableImageView : GallavioSubsamplingScaleImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call Android does not invoke onCreateOptionsMenu, and the preview menu
        // items never appear.
        setHasOptionsMenu(true);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_page_open_item, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_pic_of_the_day_preview, menu)
    }

    /**
     * Handled ids return true to consume the selection, and any other id falls through to false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuid_pic_of_the_day_share -> {
                // The share sheet is built only after the repository emits the picture's uri,
                // which is passed to withUri.
                activity?.let { activity ->
                    repository.retrieveUri(PlatformFactory.createMediaUtils())
                        .safeSubscribe {
                            ShareVia.from(activity, Controller.getInstance())
                                .withUri(it)
                                .show()
                        }
                }
                return true
            }
            R.id.menuid_pic_of_the_day_go_to_date -> {
                activity?.let { activity ->
                    val applicationContext = activity.applicationContext
                    // The first callback receives the destination time and starts the main screen
                    // at that item. The second shows the toast whose string id names the gallery
                    // still loading.
                    goToDateController.handleGoToDate({ destinationTime ->
                        val destinationIntent = AndroidMainScreen.getIntentBuilder()
                            .withItem(destinationTime)
                            .build(applicationContext)
                        navigationManager.startActivity(activity, destinationIntent)
                    }, {
                        Toast.makeText(applicationContext, R.string.error_still_loading_gallery, Toast.LENGTH_LONG).show()
                    })
                }
                return true
            }
            R.id.menuid_pic_of_the_day_discard -> {
                // The host activity is cast to Screen for the discard controller. The lambda
                // passed to discardWithQuestion finishes the activity.
                activity?.let { activity ->
                    PicOfTheDayDiscardController.getNewInstance(activity as Screen)
                        .discardWithQuestion({
                            activity.finish()
                        })
                }
                return true
            }
            R.id.menuid_local_pic_of_the_day_import -> {
                // The import stream goes through handleToastMessages, and the value it returns is
                // what gets subscribed. Unlike the loads below, this subscription is not added to
                // cd().
                repository.importLocalPicture()
                    .let { POTDImporterHelper(displayManager, localization).handleToastMessages(it)}
                    .safeSubscribe()
                return true
            }
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view must be found before loading starts, because the bitmap callback sets the image
        // on it. If it is null, the image is simply not set.
        zoomableImageView = view.findViewById(R.id.openitem_image)
        loadLocalPicOfTheDay()
    }

    private fun loadLocalPicOfTheDay() {
        // flatMap is needed because the thumbnail lookup takes the picture that
        // getLocalPictureOfTheDay emits. observeOn puts setImage on the main thread, and the empty
        // onError means a failure leaves the view without an image.
        cd().add(repository.getLocalPictureOfTheDay()
            .flatMap { repository.getLocalPictureOfTheDayBiggerThumbnail(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { }) { bitmap ->
                zoomableImageView?.setImage(ImageSource.bitmap(bitmap))
            })
        // Marking as opened does not wait for the image load and runs on the io scheduler.
        cd().add(repository.markAsOpened()
            .subscribeOn(Schedulers.io())
            .safeSubscribe())
    }

    fun onCreateBottomOptionsMenu(bottomMenu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_bottom_local_pic_of_the_day, bottomMenu);
    }
}
