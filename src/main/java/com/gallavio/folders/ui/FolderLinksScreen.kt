/*
 * Builds a screen from one RecyclerView whose rows are FolderLinksViewModel's shared folders and
 * whose row menus become that view model's intents. Row menu actions, dialog buttons and the
 * scroll listener's load-more all go into one PublishSubject, which the view model reads on the io
 * scheduler. States and events come back on the main thread: states replace the adapter's rows,
 * and events open toasts or link dialogs. Initialize carries the connectivity read once in
 * onCreate, and ScreenVisible is sent from onScreenReady. One dialog field holds the open dialog,
 * so opening another dialog or destroying the screen dismisses it.
 */
package com.gallavio.folders.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallavio.android.activities.BaseScreenActivity
import com.gallavio.androidsync.R
import com.gallavio.client.controller.Controller
import com.gallavio.folders.FoldersViewRepository
import com.gallavio.folders.links.FolderLinksViewModel
import com.gallavio.ui.CompositionRoot
import com.gallavio.ui.util.recyclerView.EndlessRecyclerViewScrollListener
import com.gallavio.util.viewmodel.BaseViewModelProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * The folders the user shares by a link (the share hub's shared folders), paged as the list
 * scrolls: a row opens the folder (FOLDER_SCREEN_ID); its menu renames or deletes the folder,
 * shares its link, sets the link's password and expiry, or deletes the link.
 */
class FolderLinksScreen : BaseScreenActivity(), FolderEntryMenuCallback {

    /**
     * The only way into the view model: menu callbacks, the name and link settings dialogs, and
     * the scroll listener all push here.
     */
    private val intents = PublishSubject.create<FolderLinksViewModel.Intent>()
    private lateinit var viewModel: FolderLinksViewModel
    private lateinit var adapter: FoldersAdapter
    /**
     * Holds the dialog on screen, or the last one shown, so that showDialog and onDestroy can
     * dismiss it.
     */
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.share_entry_folders_title)
        val list = RecyclerView(this)
        val layoutManager = LinearLayoutManager(this)
        list.layoutManager = layoutManager
        setContentView(list)
        // Item clicks do nothing and no item row menu is given (null). Only folder rows are acted
        // on here: clicks open the folder, and their menus call back into this screen.
        adapter = FoldersAdapter(emptyList(), this, {}, ::openFolder, this, null,
            CompositionRoot.getImageLoader(applicationContext), CompositionRoot.getImageUrlProvider(),
            CompositionRoot.getCustomization(), CompositionRoot.getItemImageHelper(this),
            CompositionRoot.getSecureShareFolderFeatureCompat())
        list.adapter = adapter
        // When the listener signals that the end is near, LoadMoreLinks asks the view model for
        // the next page of links.
        list.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager, VISIBLE_THRESHOLD) {
            override fun onLoadMore() = intents.onNext(FolderLinksViewModel.Intent.LoadMoreLinks)
        })
        val repository = FoldersViewRepository(CompositionRoot.getMediaClient(), CompositionRoot.getFolderClient(),
            CompositionRoot.getConfiguration())
        viewModel = BaseViewModelProvider.from(this) { FolderLinksViewModel(repository) }
        disposables.add(viewModel.viewStates.observeOn(AndroidSchedulers.mainThread()).subscribe {
            // The rows are replaced only when the new list differs from the adapter's, so repeated
            // equal states do not rebind the list.
            if (adapter.entries != it.sharedFolders) adapter.update(it.sharedFolders)
        })
        // ShareLink shows the bare URL, while DisplayLinkItems shows only the first link with its
        // password and expiry details; an empty list shows nothing. Any other event is ignored.
        disposables.add(viewModel.events.observeOn(AndroidSchedulers.mainThread()).subscribe {
            when (it) {
                is FolderLinksViewModel.Event.Error -> FoldersFragment.showError(this, it.message)
                is FolderLinksViewModel.Event.ShareLink -> showDialog(FoldersFragment.linkDialog(this, it.link, null))
                is FolderLinksViewModel.Event.DisplayLinkItems -> it.links.firstOrNull()?.let { link ->
                    showDialog(FoldersFragment.linkDialog(this, link.url, link))
                }
                else -> {}
            }
        })
        // Read once here. A later change in connectivity is not passed to the view model by this
        // screen.
        val connected = CompositionRoot.getNetworkStatus().isConnected
        // The calls to the server are made off the main thread.
        viewModel.processIntents(intents.observeOn(Schedulers.io())) {
            // The block given to processIntents sends Initialize with the connectivity value
            // captured above.
            intents.onNext(FolderLinksViewModel.Intent.Initialize(connected))
        }
    }

    override fun onScreenReady() {
        super.onScreenReady()
        // Sent each time the screen becomes ready, after Initialize has been handed over in
        // onCreate.
        intents.onNext(FolderLinksViewModel.Intent.ScreenVisible)
    }

    private fun openFolder(entry: FoldersViewRepository.FolderEntry) {
        // The folder's id travels under EXTRA_FOLDER_ID, the same key FoldersFragment reads its
        // folder from.
        Controller.getInstance().displayManager.showScreen(Controller.ScreenID.FOLDER_SCREEN_ID,
            Bundle().apply { putString(EXTRA_FOLDER_ID, entry.folderId) })
    }

    private fun showDialog(builder: AlertDialog.Builder) {
        // The previous dialog is dismissed first, so at most one dialog from this screen is open
        // at a time.
        dialog?.dismiss()
        dialog = builder.show()
    }

    override fun isShareLinkFolderEnabled() = true

    override fun onRenameFolderSelected(entry: FoldersViewRepository.FolderEntry): Boolean {
        showDialog(FoldersFragment.nameDialog(this, R.string.menu_title_rename, entry.name) {
            intents.onNext(FolderLinksViewModel.Intent.RenameFolder(entry.folderId, it))
        })
        return true
    }

    override fun onDeleteFolderSelected(entry: FoldersViewRepository.FolderEntry): Boolean {
        intents.onNext(FolderLinksViewModel.Intent.DeleteFolder(entry.folderId))
        return true
    }

    override fun onShareLinkFolderSelected(entry: FoldersViewRepository.FolderEntry): Boolean {
        intents.onNext(FolderLinksViewModel.Intent.ShareLinkFolder(entry.folderId))
        return true
    }

    override fun onShareLinkFolderSelectedWithPermissions(entry: FoldersViewRepository.FolderEntry, editing: Boolean) =
        onShareLinkFolderSelectedWithPermissions(entry.folderId, editing)

    /**
     * The settings dialog writes into this screen's own intents, so OK sends ShareLinkFolder, then
     * SavePassword and SaveExpirationDays, to FolderLinksViewModel in that order.
     */
    override fun onShareLinkFolderSelectedWithPermissions(folderId: String, editing: Boolean): Boolean {
        showDialog(FoldersFragment.linkSettingsDialog(this, folderId, intents))
        return true
    }

    override fun onDeleteLinkFolderSelected(entry: FoldersViewRepository.FolderEntry): Boolean {
        intents.onNext(FolderLinksViewModel.Intent.DeleteLinkFolder(entry.folderId))
        return true
    }

    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    /**
     * This screen reports no screen id of its own.
     */
    override fun getScreenId(): Controller.ScreenID = Controller.ScreenID.UNDEFINED_SCREEN_ID

    companion object {
        private const val EXTRA_FOLDER_ID = "EXTRA_FOLDER_ID"
        /**
         * Passed to EndlessRecyclerViewScrollListener as its threshold for asking for more links.
         */
        private const val VISIBLE_THRESHOLD = 10

        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, FolderLinksScreen::class.java)
    }
}
