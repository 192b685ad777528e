/*
 * Lists the user's shared links in a RecyclerView built in code and driven by a
 * MediaSharedLinksViewModel. User actions become Intent values sent through one PublishSubject,
 * and view states and events come back on the main thread. Each view state either removes a single
 * row, when it names a just-deleted position, or replaces the adapter's list when that list
 * differs. Subscriptions are added to the base screen's disposables.
 */
package com.gallavio.mediasharedlinks.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallavio.android.activities.BaseScreenActivity
import com.gallavio.android.activities.SharedLabelScreen
import com.gallavio.androidsync.R
import com.gallavio.client.controller.Controller
import com.gallavio.media.loader.ItemsFromLinkLoader
import com.gallavio.mediasharedlinks.model.MediaSharedLink
import com.gallavio.mediasharedlinks.mvi.MediaSharedLinksViewModel
import com.gallavio.platform.PlatformFactory
import com.gallavio.ui.CompositionRoot
import com.gallavio.ui.util.recyclerView.EndlessRecyclerViewScrollListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

/**
 * The links through which the user shared items, newest first and paged as the list scrolls: a
 * row opens the link's items (SharedLabelScreen); its menu shares the link again or deletes it
 * after a question.
 */
class MediaSharedLinksScreen : BaseScreenActivity() {

    /**
     * A PublishSubject drops values sent before anything subscribes, so intents only reach the
     * view model once processIntents has subscribed to it.
     */
    private val intents = PublishSubject.create<MediaSharedLinksViewModel.Intent>()
    private lateinit var viewModel: MediaSharedLinksViewModel
    private lateinit var adapter: MediaSharedLinksAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.share_entry_links_title)
        val list = RecyclerView(this)
        val layoutManager = LinearLayoutManager(this)
        list.layoutManager = layoutManager
        setContentView(list)
        val localization = CompositionRoot.getLocalization()
        adapter = MediaSharedLinksAdapter(
            emptyList(), this,
            CompositionRoot.getImageLoader(applicationContext), CompositionRoot.getImageUrlProvider(),
            CompositionRoot.getCustomization(), localization,
            object : MediaSharedLinkEntryBaseMenuCallback(
                CompositionRoot.getDisplayManager(), PlatformFactory.getDialogManager(), localization, { this }) {
                // Share and delete choices from a row's menu reach the view model as intents, and
                // the screen itself does no sharing or deleting.
                override fun mediaSharedLinkShared(mediaSharedLinkToShare: MediaSharedLink) =
                    intents.onNext(MediaSharedLinksViewModel.Intent.ShareLink(mediaSharedLinkToShare))

                override fun mediaSharedLinkDeleted(mediaSharedLinkToDelete: MediaSharedLink) =
                    intents.onNext(MediaSharedLinksViewModel.Intent.DeleteLink(mediaSharedLinkToDelete))
            },
            object : MediaSharedLinkClickCallback {
                // A tap opens SharedLabelScreen with loader info built from the link id and the
                // row's date text, without going through the view model.
                override fun handleClick(mediaSharedLink: MediaSharedLink, dateRangeText: String) =
                    startActivity(SharedLabelScreen.createIntent(this@MediaSharedLinksScreen,
                        ItemsFromLinkLoader.createLoaderInfo(mediaSharedLink.linkId), dateRangeText))
            },
            CompositionRoot.getItemImageHelper(this)
        )
        list.adapter = adapter
        // onLoadMore only sends LoadMoreLinks, and paging itself is left to the view model.
        list.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager, VISIBLE_THRESHOLD) {
            override fun onLoadMore() = intents.onNext(MediaSharedLinksViewModel.Intent.LoadMoreLinks)
        })
        viewModel = CompositionRoot.getSharedLinksViewModel(this)
        disposables.add(viewModel.viewStates.observeOn(AndroidSchedulers.mainThread()).subscribe(::render))
        disposables.add(viewModel.events.observeOn(AndroidSchedulers.mainThread()).subscribe {
            if (it is MediaSharedLinksViewModel.Event.Error) {
                Toast.makeText(this, R.string.shared_links_error, Toast.LENGTH_SHORT).show()
            }
        })
        // The connection state is read once, when the screen is created, and travels with
        // Initialize.
        val connected = CompositionRoot.getNetworkStatus().isConnected
        // The lambda is handed to the view model, which chooses when to send Initialize into the
        // same subject.
        viewModel.processIntents(intents) { intents.onNext(MediaSharedLinksViewModel.Intent.Initialize(connected)) }
    }

    override fun onScreenReady() {
        super.onScreenReady()
        intents.onNext(MediaSharedLinksViewModel.Intent.ScreenVisible)
    }

    private fun render(state: MediaSharedLinksViewModel.ViewState) {
        val deleted = state.positionOfJustDeletedLink
        // A non-negative deleted position lets the adapter remove just that row from the new list.
        // Otherwise the whole list is swapped.
        if (deleted != null && deleted >= 0) {
            adapter.itemRemoved(state.mediaSharedLinks, deleted)
        } else if (adapter.mediaSharedLinks != state.mediaSharedLinks) {
            adapter.update(state.mediaSharedLinks)
        }
    }

    override fun getScreenId(): Controller.ScreenID = Controller.ScreenID.UNDEFINED_SCREEN_ID

    companion object {
        private const val VISIBLE_THRESHOLD = 10

        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, MediaSharedLinksScreen::class.java)
    }
}
