/*
 * Drives one folder listing through three view models that share a single FoldersViewRepository:
 * FoldersViewModel for the listing and folder actions, FolderLinksViewModel for link settings, and
 * FoldersPickerViewModel for choosing where a moved item goes. Each view model reads its own
 * PublishSubject of intents on the io scheduler, and onStart subscribes to their states and events
 * on the main thread. render turns each folder state into the progress and empty views, the
 * subtitle, the adapter's rows and a FragmentFragmentMenuState, which onPrepareOptionsMenu reads
 * after invalidateOptionsMenu. A move first records movedFileGuid and then opens the picker at the
 * root; picker states become a dialog only while that guid is set. The companion's dialog and
 * toast builders are also used by FolderLinksScreen.
 */
package com.gallavio.folders.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallavio.android.activities.BasicFragment
import com.gallavio.androidsync.R
import com.gallavio.client.controller.Controller
import com.gallavio.folders.CreateFolder
import com.gallavio.folders.DeleteCurrentFolder
import com.gallavio.folders.DeleteFile
import com.gallavio.folders.DeleteFolder
import com.gallavio.folders.DeleteLinkCurrent
import com.gallavio.folders.DeleteLinkFolder
import com.gallavio.folders.DownloadFiles
import com.gallavio.folders.FolderIntent
import com.gallavio.folders.FoldersViewRepository
import com.gallavio.folders.InitializeWithFolder
import com.gallavio.folders.MoveFilesToFolder
import com.gallavio.folders.OpenSubFolder
import com.gallavio.folders.RemoveFilesFromFolder
import com.gallavio.folders.RenameCurrentFolder
import com.gallavio.folders.RenameFolder
import com.gallavio.folders.BackFolder
import com.gallavio.folders.ScreenVisible
import com.gallavio.folders.ShareLinkCurrent
import com.gallavio.folders.ShareLinkFolder
import com.gallavio.folders.links.FolderLinksViewModel
import com.gallavio.folders.picker.FoldersPickerViewModel
import com.gallavio.folders.share.FolderShareHelper
import com.gallavio.media.model.Item
import com.gallavio.ui.CompositionRoot
import com.gallavio.ui.itempreviewer.MediaItemPreviewActivity
import com.gallavio.util.viewmodel.BaseViewModelProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * The folder browser of FoldersScreen: the folder's subfolders and items from FoldersViewModel, the
 * folder's actions (FragmentFragmentMenuState), each row's menu, the folder picker of a move and
 * the link settings (password, expiry) of a secure share.
 */
class FoldersFragment : BasicFragment(), FolderEntryMenuCallback, FileEntryMenuCallback {

    /**
     * Public so that onBackPressed and the menu helpers can read latestViewState.
     */
    lateinit var viewModel: FoldersViewModel
    private lateinit var linksViewModel: FolderLinksViewModel
    private lateinit var pickerViewModel: FoldersPickerViewModel
    /**
     * Intents for FoldersViewModel. linkIntents and pickerIntents below feed the other two view
     * models in the same way.
     */
    private val intents = PublishSubject.create<FolderIntent>()
    private val linkIntents = PublishSubject.create<FolderLinksViewModel.Intent>()
    private val pickerIntents = PublishSubject.create<FoldersPickerViewModel.Intent>()
    /**
     * Built on first use and handed to each adapter that createAdapter makes.
     */
    private val secureShare by lazy { CompositionRoot.getSecureShareFolderFeatureCompat() }
    /**
     * Replaced on every render. The options menu only reads it when invalidateOptionsMenu causes
     * onPrepareOptionsMenu to run.
     */
    private var menuState = FragmentFragmentMenuState()
    private var adapter: FoldersAdapter? = null
    private var dialog: AlertDialog? = null
    /**
     * The guid of the item being moved. Set from the row menu, and cleared by the picker's
     * move-here and cancel buttons.
     */
    private var movedFileGuid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val repository = FoldersViewRepository(CompositionRoot.getMediaClient(), CompositionRoot.getFolderClient(),
            CompositionRoot.getConfiguration())
        // The maximum number of selectable items comes from the customization. FoldersViewModel
        // uses it to raise TooMuchItemsSelected.
        viewModel = BaseViewModelProvider.from(this) {
            FoldersViewModel(repository, CompositionRoot.getCustomization().maxSelectableItemsCount)
        }
        linksViewModel = BaseViewModelProvider.from(this) { FolderLinksViewModel(repository) }
        pickerViewModel = BaseViewModelProvider.from(this) { FoldersPickerViewModel(repository) }
        // The calls to the server are made off the main thread.
        viewModel.processIntents(intents.observeOn(Schedulers.io())) {
            // The block sends InitializeWithFolder with the id that newInstance stored. The !!
            // throws if the fragment was built without that argument.
            intents.onNext(InitializeWithFolder(requireArguments().getString(EXTRA_FOLDER_ID)!!))
        }
        // The links and picker view models get no initial intent. They act only when a row menu or
        // dialog sends them one.
        linksViewModel.processIntents(linkIntents.observeOn(Schedulers.io()))
        pickerViewModel.processIntents(pickerIntents.observeOn(Schedulers.io()))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fra_folders, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).apply {
            setSupportActionBar(view.findViewById<Toolbar>(R.id.folders_toolbar)!!)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        view.findViewById<RecyclerView>(R.id.folders_recyclerview)!!.layoutManager = LinearLayoutManager(context)
        // A new view means a new RecyclerView with no adapter. Clearing the field makes the next
        // render build an adapter and attach it to this view.
        adapter = null
    }

    override fun onStart() {
        super.onStart()
        // Subscriptions are made in onStart and kept in cd(). States and events are handled on the
        // main thread because render and handleEvent touch views.
        cd().add(viewModel.viewStates.observeOn(AndroidSchedulers.mainThread()).subscribe { render(it) })
        cd().add(viewModel.events.observeOn(AndroidSchedulers.mainThread()).subscribe { handleEvent(it) })
        cd().add(linksViewModel.events.observeOn(AndroidSchedulers.mainThread()).subscribe { handleLinkEvent(it) })
        // skip(1) drops the first picker state this subscription receives, so a dialog opens only
        // for picker states that come after it.
        cd().add(pickerViewModel.viewStates.skip(1).observeOn(AndroidSchedulers.mainThread()).subscribe { renderPicker(it) })
        cd().add(pickerViewModel.events.observeOn(AndroidSchedulers.mainThread()).subscribe {
            if (it is FoldersPickerViewModel.Event.Error) showMessage(this, it.message)
        })
        // Sent after the subscriptions above, so the state it leads to reaches render.
        intents.onNext(ScreenVisible)
        // The user's features as the server has them now: secure share (password, expiry) is offered by them.
        cd().add(CompositionRoot.getUserFeatureRepository().featuresObservable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ adapter?.notifyDataSetChanged() }, {}))
    }

    private fun render(state: ModelState) {
        // A state that arrives when the fragment has no view is ignored.
        val root = view ?: return
        root.findViewById<View>(R.id.folders_progress)!!.visibility = if (state.isLoading) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.folders_empty_view)!!.visibility =
            if (!state.isLoading && state.entries.isEmpty()) View.VISIBLE else View.GONE
        // The last path entry is the folder shown; when the path is empty it is null, and the
        // search, create and link actions are hidden.
        val current = state.currentPath.entries.lastOrNull()
        (activity as? AppCompatActivity)?.supportActionBar?.subtitle =
            if (state.currentPath.hasParent()) state.currentPath.entries.drop(1).joinToString(" / ") { it.name } else null
        // The first state after a view is created builds the adapter and attaches it. Later states
        // only pass new entries to update.
        adapter?.update(state.entries) ?: createAdapter(state.entries).also {
            adapter = it
            root.findViewById<RecyclerView>(R.id.folders_recyclerview)!!.adapter = it
        }
        // Delete and rename need a parent folder. Share-link shows for a current folder that is
        // not shared yet, and delete-link only for one that is, so at most one of the two is
        // visible.
        menuState = FragmentFragmentMenuState(
            searchFolder = current != null,
            createFolder = current != null,
            deleteFolder = state.hasParent(),
            renameFolder = state.hasParent(),
            shareLinkFolder = current != null && !current.isShared,
            deleteLinkFolder = current?.isShared == true,
            isSharedFolder = current?.isShared == true
        )
        // Makes the activity ask for the menu again, which runs onPrepareOptionsMenu with the
        // menuState just set.
        activity?.invalidateOptionsMenu()
    }

    private fun createAdapter(entries: List<FoldersViewRepository.Entry>): FoldersAdapter {
        val context = requireContext()
        // Item clicks open the preview, and folder clicks send OpenSubFolder. This fragment serves
        // as both the folder and the item row menu.
        return FoldersAdapter(entries, context, { openItem(this, it) }, { intents.onNext(OpenSubFolder(it)) },
            this, this, CompositionRoot.getImageLoader(context.applicationContext), CompositionRoot.getImageUrlProvider(),
            CompositionRoot.getCustomization(), CompositionRoot.getItemImageHelper(context), secureShare)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_folders, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Each menu item shows or hides by the flag that render last set; before the first render,
        // every flag holds its default from FragmentFragmentMenuState().
        menu.findItem(R.id.menuid_search_folder).isVisible = menuState.searchFolder
        menu.findItem(R.id.menuid_create_folder).isVisible = menuState.createFolder
        menu.findItem(R.id.menuid_rename_folder).isVisible = menuState.renameFolder
        menu.findItem(R.id.menuid_delete_folder).isVisible = menuState.deleteFolder
        menu.findItem(R.id.menuid_share_link_folder).isVisible = menuState.shareLinkFolder
        menu.findItem(R.id.menuid_delete_link_folder).isVisible = menuState.deleteLinkFolder
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuid_search_folder -> openSearch()
            // The name dialog's OK button sends CreateFolder with the text as typed, which can be
            // empty.
            R.id.menuid_create_folder -> askName(R.string.menu_title_create_folder, "") { intents.onNext(CreateFolder(it)) }
            R.id.menuid_rename_folder -> askName(R.string.menu_title_rename, currentName()) { intents.onNext(RenameCurrentFolder(it)) }
            R.id.menuid_delete_folder -> intents.onNext(DeleteCurrentFolder)
            R.id.menuid_share_link_folder -> intents.onNext(ShareLinkCurrent)
            R.id.menuid_delete_link_folder -> intents.onNext(DeleteLinkCurrent)
            // The toolbar's up arrow acts like the device back key.
            android.R.id.home -> requireActivity().onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /** Back opens the parent folder; false when the folder shown is the first one. */
    fun onBackPressed(): Boolean {
        // A missing state counts as having no parent, so the activity's own back handling takes
        // over.
        if (viewModel.latestViewState?.hasParent() != true) return false
        intents.onNext(BackFolder)
        return true
    }

    private fun currentName() = viewModel.latestViewState?.currentPath?.entries?.lastOrNull()?.name ?: ""

    private fun openSearch() {
        // Passes the current folder's guid to the search. The !! throws if no state has arrived
        // yet; render keeps the search action hidden until a state with a current folder does.
        val search = FoldersSearchFragment().apply {
            arguments = Bundle().apply { putString(EXTRA_FOLDER_ID, this@FoldersFragment.viewModel.latestViewState!!.folderGuid()) }
        }
        // Search takes this fragment's container, and the back stack entry makes back return to
        // the listing.
        parentFragmentManager.beginTransaction().replace(id, search).addToBackStack(null).commit()
    }

    private fun handleEvent(event: FoldersViewModel.Event) {
        when (event) {
            is FoldersViewModel.Event.Error -> showError(event.message)
            is FoldersViewModel.Event.Success -> showMessage(this, event.message)
            is FoldersViewModel.Event.DisplayLink -> showLink(event.shareLink, null)
            is FoldersViewModel.Event.TooMuchItemsSelected -> Toast.makeText(context,
                localization().getLanguageWithNumber(event.message, event.maxCount), Toast.LENGTH_LONG).show()
        }
    }

    private fun handleLinkEvent(event: FolderLinksViewModel.Event) {
        when (event) {
            is FolderLinksViewModel.Event.Error -> showError(event.message)
            is FolderLinksViewModel.Event.ShareLink -> {
                showLink(event.link, null)
                // A link made by FolderLinksViewModel is not known to FoldersViewModel, so
                // ScreenVisible is sent to it again after the link is shown.
                intents.onNext(ScreenVisible)
            }
            is FolderLinksViewModel.Event.DisplayLinkItems -> event.links.firstOrNull()?.let { showLink(it.url, it) }
            else -> {}
        }
    }

    private fun showError(code: String) = showError(context, code)

    /**
     * Passing null gives a dialog with the bare URL and no settings details.
     */
    private fun showLink(url: String, link: com.gallavio.folder.sapi.FolderLink?) = showDialog(linkDialog(requireActivity(), url, link))

    private fun askName(title: Int, name: String, onName: (String) -> Unit) = showDialog(nameDialog(requireContext(), title, name, onName))

    private fun showDialog(builder: AlertDialog.Builder) {
        // Dismissing the previous dialog first keeps one dialog open at a time, whether it is a
        // name, link, settings or picker dialog.
        dialog?.dismiss()
        dialog = builder.show()
    }

    /** The picker of a move: the folder's subfolders (and its parent, first), moving here or making a folder. */
    private fun renderPicker(state: FoldersPickerViewModel.ViewState) {
        // Picker states only matter during a move. Once movedFileGuid is cleared, later states are
        // ignored.
        val guid = movedFileGuid ?: return
        // No dialog is shown while the picker loads or before it has a path, so the dialog shows
        // only finished listings.
        if (state.isLoading || state.currentPath.isEmpty()) return
        // ".." leads the list when the folder has a parent. For a picker at Trips holding A and B,
        // the list is "..", "A", "B".
        val names = (if (state.currentPath.hasParent()) listOf("..") else emptyList()) + state.entries.map { it.name }
        showDialog(AlertDialog.Builder(requireContext())
            .setTitle(state.currentPath.entries.last().name)
            .setItems(names.toTypedArray()) { _, which ->
                val index = if (state.currentPath.hasParent()) which - 1 else which
                // With ".." in the list, row 0 gives index -1 and goes Back, while row 2 gives
                // index 1 and opens B. Without a parent, the row number is the index.
                pickerIntents.onNext(if (index < 0) FoldersPickerViewModel.Intent.Back
                else FoldersPickerViewModel.Intent.OpenSubFolder(state.entries[index]))
            }
            .setPositiveButton(R.string.folders_picker_move_here) { _, _ ->
                movedFileGuid = null
                // Clearing the guid first means picker states that arrive later open no dialog.
                // The move goes to FoldersViewModel with the picker's current path.
                intents.onNext(MoveFilesToFolder(setOf(guid), state.currentPath))
            }
            .setNeutralButton(R.string.menu_title_create_folder) { _, _ ->
                askName(R.string.menu_title_create_folder, "") { pickerIntents.onNext(FoldersPickerViewModel.Intent.CreateFolder(it)) }
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> movedFileGuid = null })
    }

    /**
     * Link settings go to FolderLinksViewModel through linkIntents, not to the folder view model.
     */
    private fun askLinkSettings(folderId: String) = showDialog(linkSettingsDialog(requireContext(), folderId, linkIntents))

    override fun isShareLinkFolderEnabled() = true

    override fun onRenameFolderSelected(entry: FoldersViewRepository.FolderEntry): Boolean {
        askName(R.string.menu_title_rename, entry.name) { intents.onNext(RenameFolder(entry.folderId, it)) }
        return true
    }

    override fun onDeleteFolderSelected(entry: FoldersViewRepository.FolderEntry): Boolean {
        intents.onNext(DeleteFolder(entry.folderId))
        return true
    }

    override fun onShareLinkFolderSelected(entry: FoldersViewRepository.FolderEntry): Boolean {
        intents.onNext(ShareLinkFolder(entry.folderId))
        return true
    }

    override fun onShareLinkFolderSelectedWithPermissions(entry: FoldersViewRepository.FolderEntry, editing: Boolean) =
        onShareLinkFolderSelectedWithPermissions(entry.folderId, editing)

    override fun onShareLinkFolderSelectedWithPermissions(folderId: String, editing: Boolean): Boolean {
        askLinkSettings(folderId)
        return true
    }

    override fun onDeleteLinkFolderSelected(entry: FoldersViewRepository.FolderEntry): Boolean {
        intents.onNext(DeleteLinkFolder(entry.folderId))
        return true
    }

    /**
     * Each single-item action wraps the item's guid in a one-element set, because the intents take
     * sets.
     */
    override fun onDeleteSelected(entry: FoldersViewRepository.Item): Boolean {
        intents.onNext(DeleteFile(entry.guid))
        return true
    }

    override fun onMoveToFolderSelected(entry: FoldersViewRepository.Item): Boolean {
        movedFileGuid = entry.guid
        // The guid must be stored before the picker starts, since renderPicker does nothing
        // without it.
        pickerIntents.onNext(FoldersPickerViewModel.Intent.OpenRootFolder)
        return true
    }

    override fun onRemoveFromFolderSelected(entry: FoldersViewRepository.Item): Boolean {
        intents.onNext(RemoveFilesFromFolder(setOf(entry.guid)))
        return true
    }

    override fun onDownloadSelected(entry: FoldersViewRepository.Item): Boolean {
        // false is passed as DownloadFiles' second argument for a download from the row menu.
        intents.onNext(DownloadFiles(setOf(entry.guid), false))
        return true
    }

    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_FOLDER_ID = "EXTRA_FOLDER_ID"
        /**
         * 24 * 60 = 1440 minutes in a day, used to turn the days typed in the settings dialog into
         * minutes.
         */
        private const val MINUTES_A_DAY = 24 * 60L

        @JvmStatic
        fun newInstance(folderId: String) = FoldersFragment().apply {
            arguments = Bundle().apply { putString(EXTRA_FOLDER_ID, folderId) }
        }

        private fun localization() = Controller.getInstance().localization

        /** The folder's link, with its password and expiry when the link's settings are known; Share hands it on. */
        internal fun linkDialog(activity: Activity, url: String, link: com.gallavio.folder.sapi.FolderLink?): AlertDialog.Builder {
            // For a null link there are no details. Otherwise the details are up to two lines, and
            // a flag that is off, or an expiry of 0 or less, adds nothing.
            val details = link?.let {
                listOfNotNull(
                    if (it.password) localization().getLanguage("folder_link_password_set") else null,
                    if (it.expires > 0) localization().getLanguage("folder_link_expires")
                        .replace("\${DATE}", localization().getDateFormattedLikeOSSettingsForLink(it.expires)) else null
                ).joinToString("\n")
            }
            return AlertDialog.Builder(activity)
                .setTitle(R.string.share_get_link)
                .setMessage(if (details.isNullOrEmpty()) url else "$url\n$details")
                .setPositiveButton(R.string.folder_link_share) { _, _ -> FolderShareHelper().shareLink(activity, url) }
                .setNegativeButton(android.R.string.cancel, null)
        }

        internal fun nameDialog(context: Context, title: Int, name: String, onName: (String) -> Unit): AlertDialog.Builder {
            // The field starts with the given name, so a rename shows the current name and a
            // create shows an empty field.
            val input = EditText(context).apply {
                id = R.id.folders_name_input
                setText(name)
                hint = context.getString(R.string.folder_name_hint)
                inputType = InputType.TYPE_CLASS_TEXT
            }
            return AlertDialog.Builder(context).setTitle(title).setView(input)
                .setPositiveButton(android.R.string.ok) { _, _ -> onName(input.text.toString()) }
                .setNegativeButton(android.R.string.cancel, null)
        }

        /** A secure share: the link's password and the days until it expires, both optional. */
        internal fun linkSettingsDialog(context: Context, folderId: String, linkIntents: Observer<FolderLinksViewModel.Intent>): AlertDialog.Builder {
            // A password field, so the typed text is masked.
            val password = EditText(context).apply {
                id = R.id.folders_link_password
                hint = context.getString(R.string.folder_link_password_hint)
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            val days = EditText(context).apply {
                id = R.id.folders_link_expiry_days
                hint = context.getString(R.string.folder_link_expiry_hint)
                // Only digits can be typed, but an empty field is still possible and is handled on
                // OK.
                inputType = InputType.TYPE_CLASS_NUMBER
            }
            val fields = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(password)
                addView(days)
            }
            return AlertDialog.Builder(context).setTitle(R.string.share_get_link).setView(fields)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    linkIntents.onNext(FolderLinksViewModel.Intent.ShareLinkFolder(folderId))
                    // An empty password sends nothing, so an existing password is left as it is.
                    if (password.text.isNotEmpty()) {
                        linkIntents.onNext(FolderLinksViewModel.Intent.SavePassword(folderId, password.text.toString()))
                    }
                    // Text that does not parse as a Long, including an empty field, sends no
                    // expiry. Typing 3 sends 3 * 1440 = 4320.
                    days.text.toString().toLongOrNull()?.let {
                        linkIntents.onNext(FolderLinksViewModel.Intent.SaveExpirationDays(folderId, it * MINUTES_A_DAY))
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
        }

        /** Shows the message of an error code. */
        internal fun showError(context: Context?, code: String) {
            // Dashes in the code become underscores before the lookup, so "a-b" is looked up as
            // "a_b".
            Toast.makeText(context, localization().getLanguageWithErrorCode(code.replace('-', '_')), Toast.LENGTH_LONG).show()
        }

        /** Shows the text of a message key. */
        fun showMessage(fragment: Fragment, key: String) {
            // The key is looked up as typed. A fragment with no context passes null to
            // Toast.makeText.
            Toast.makeText(fragment.context, localization().getLanguage(key), Toast.LENGTH_LONG).show()
        }

        /** Opens an item of a folder full screen. */
        fun openItem(fragment: Fragment, item: FoldersViewRepository.Item) {
            // first throws if no MediaType has the item's value.
            val mediaType = Item.MediaType.values().first { it.value == item.mediaType }
            // The item's guid must parse as a Long, or toLong throws before the preview starts.
            fragment.startActivity(MediaItemPreviewActivity.getIntent(fragment.requireContext(),
                MediaItemPreviewActivity.Config.createForItem(Item(item.guid.toLong(), item.etag, item.name, mediaType))))
        }
    }
}
