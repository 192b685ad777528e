/*
 * Builds the list of sharing cards shown in a RecyclerView and keeps their active state current.
 * buildCards assembles ShareEntry items and leaves out those whose server feature is off; each
 * entry carries an onClick that opens its screen and an activateCallback that is queried for its
 * state. On every resume, background Rx checks for blog visibility, folder links and shared links
 * run. Their results are written to shared state, either the blog availability singleton or the
 * controller store, and then the adapter is notified. All subscriptions live in one
 * CompositeDisposable that is cleared on pause and destroy, so the checks start again on the next
 * resume.
 */
package com.gallavio.ui.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gallavio.android.activities.SharedLabelScreen
import com.gallavio.androidsync.R
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.FamilyHelper
import com.gallavio.client.controller.FeaturesHelper
import com.gallavio.client.controller.ServerCaps
import com.gallavio.dal.BlogAvailabilityRepository
import com.gallavio.domain.blog.BlogDomain
import com.gallavio.folders.ui.FolderLinksScreen
import com.gallavio.functional.Supplier
import com.gallavio.mediasharedlinks.IMediaSharedLinksRepository
import com.gallavio.mediasharedlinks.ui.MediaSharedLinksScreen
import com.gallavio.ui.CompositionRoot
import com.gallavio.ui.blog.listpost.MainBlogActivity
import com.gallavio.ui.common.INavigationManager
import com.gallavio.ui.family.FamilyActivity
import com.gallavio.util.Log
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ShareFragment : Fragment() {

    /**
     * Holds the subscriptions started in onResume; clear() disposes them but leaves the container
     * usable, which lets onResume add new ones after a pause.
     */
    private val disposables = CompositeDisposable()
    /**
     * These collaborators are fetched from CompositionRoot on first use, not when the fragment is
     * constructed.
     */
    private val navigationManager: INavigationManager by lazy { CompositionRoot.getNavigationManager() }
    private val featuresHelper: FeaturesHelper by lazy { CompositionRoot.getFeaturesHelper() }
    private val blogDomain: BlogDomain by lazy { CompositionRoot.getBlogDomain() }
    private val sharedLinksRepository: IMediaSharedLinksRepository by lazy { CompositionRoot.getSharedLinksRepository() }

    /**
     * The family card is always in the list; its active state comes from FamilyHelper each time
     * activateCallback runs.
     */
    private fun buildFamilyCard(): ShareEntry {
        val title = resources.getString(R.string.share_entry_family_title)
        val subtitle = resources.getString(R.string.share_entry_family_subtitle)
        val actionTitle = resources.getString(R.string.share_entry_start_action)

        return ShareEntry(
            imageId = R.drawable.shared_family,
            title = title,
            description = subtitle,
            actionText = actionTitle,
            onClick = {
                navigationManager.startActivity(context, FamilyActivity.createIntent(context))
            },
            activateCallback = { FamilyHelper.getInstance().familyExists() },
        )
    }

    /**
     * activateCallback reads the BlogAvailabilityRepository singleton, the same value
     * updateBlogAvailability writes from onResume, so a redraw after that write reflects the new
     * state.
     */
    private fun buildBlogCard(): ShareEntry {
        val title = resources.getString(R.string.share_entry_blog_title)
        val subtitle = resources.getString(R.string.share_entry_blog_subtitle)
        val actionTitle = resources.getString(R.string.share_entry_start_action)

        return ShareEntry(
            imageId = R.drawable.shared_blog,
            title = title,
            description = subtitle,
            actionText = actionTitle,
            onClick = {
                navigationManager.startActivity(context, MainBlogActivity.createIntent(context))
            },
            activateCallback = { BlogAvailabilityRepository.getInstance().isAvailable() },
        )
    }

    private fun getBlogEntries(): List<ShareEntry> {
        // Returns an empty list rather than null so buildCards can join the parts with +; with
        // BLOGPOST off the blog card never appears.
        return if (featuresHelper.isFeatureEnabled(ServerCaps.Feature.BLOGPOST)) listOf(buildBlogCard()) else listOf()
    }

    /**
     * The shared labels card is always in the list. It counts as active when the local label table
     * holds at least one row. The table is opened on each check and closed in finally, so it is
     * released even if getSize throws, and an empty table gives false.
     */
    private fun buildSharedLabelsCard(): ShareEntry {
        val title = resources.getString(R.string.share_entry_shared_title)
        val subtitle = resources.getString(R.string.share_entry_shared_subtitle)
        val actionTitle = resources.getString(R.string.share_entry_view_action)

        return ShareEntry(
            imageId = R.drawable.shared_albums_sets,
            title = title,
            description = subtitle,
            actionText = actionTitle,
            onClick = {
                navigationManager.startActivity(context, SharedLabelScreen.createIntent(context))
            },
            activateCallback = {
                val localLabels = Controller.getInstance().getLabels().getTable()
                localLabels.open()
                try { localLabels.getSize() > 0 } finally { localLabels.close() }
            }
        )
    }

    /**
     * Card order here is display order: family, blog, shared labels, folders, links. Feature-gated
     * cards are left out of the list entirely, while the others stay in the list and show by
     * activateCallback whether they are in use.
     */
    private fun buildCards(): List<ShareEntry> {
        // With BLOGPOST, FOLDERS_SHARE and SHARED_LINKS all enabled this yields five cards; with
        // all three off only the family and shared labels cards remain.
        return listOf(buildFamilyCard()) +
                getBlogEntries() +
                listOf(buildSharedLabelsCard()) +
                getFolderEntries() + getSharedLinksEntries()
    }

    private fun getFolderEntries(): List<ShareEntry> {
        return if (featuresHelper.isFeatureEnabled(ServerCaps.Feature.FOLDERS_SHARE))
            listOf(buildSharedFoldersCard()) else listOf()
    }

    /**
     * activateCallback does no I/O. It reads the flag that onResume stores after fetching folder
     * links, so it reads false while the store holds no value for that key.
     */
    private fun buildSharedFoldersCard(): ShareEntry {
        val title = resources.getString(R.string.share_entry_folders_title)
        val subtitle = resources.getString(R.string.share_entry_folders_subtitle)
        val actionTitle = resources.getString(R.string.share_entry_view_action)

        return ShareEntry(
            imageId = R.drawable.shared_folders,
            title = title,
            description = subtitle,
            actionText = actionTitle,
            onClick = {
                context?.let {
                    // Runs only when context is non-null, so a click while the fragment is
                    // detached is ignored.
                    navigationManager.startActivity(it, FolderLinksScreen.createIntent(it))
                }
            },
            activateCallback = { getSharedFolderSectionActive() },
        )
    }

    /**
     * Follows the folders card's pattern, but is backed by the flag written from
     * isThereAtLeastOneSharedLink.
     */
    private fun buildSharedLinksCard(): ShareEntry {
        val title = resources.getString(R.string.share_entry_links_title)
        val subtitle = resources.getString(R.string.share_entry_links_subtitle)
        val actionTitle = resources.getString(R.string.share_entry_links_action)

        return ShareEntry(
            imageId = R.drawable.shared_links,
            title = title,
            description = subtitle,
            actionText = actionTitle,
            onClick = {
                context?.let {
                    navigationManager.startActivity(it, MediaSharedLinksScreen.createIntent(it))
                }
            },
            activateCallback = { getSharedItemsLinksSectionActive() },
        )
    }

    private fun getSharedLinksEntries(): List<ShareEntry> {
        return if (featuresHelper.isFeatureEnabled(ServerCaps.Feature.SHARED_LINKS))
            listOf(buildSharedLinksCard()) else listOf()
    }

    private fun setSharedFolderSectionActive(active: Boolean) {
        val controller = Controller.getInstance()
        // The flag lives in the controller's store under SHARED_FOLDER_SECTION_ENABLED rather than
        // in this fragment.
        controller.getStore().put(SHARED_FOLDER_SECTION_ENABLED, active)
    }

    private fun getSharedFolderSectionActive(): Boolean {
        val controller = Controller.getInstance()
        // Falls back to false when nothing is stored for the key, so the card reads as inactive
        // before the first successful check.
        return controller.getStore()
            .get(SHARED_FOLDER_SECTION_ENABLED, Boolean::class.java, false)
    }

    private fun setSharedItemsLinksSectionActive(active: Boolean) {
        val controller = Controller.getInstance()
        // Written only from the shared links check in onResume.
        controller.getStore().put(SHARED_ITEMS_LINKS_SECTION_ENABLED, active)
    }

    private fun getSharedItemsLinksSectionActive(): Boolean {
        val controller = Controller.getInstance()
        return controller.getStore()
            .get(SHARED_ITEMS_LINKS_SECTION_ENABLED, Boolean::class.java, false)
    }

    /**
     * Each onResume starts a fresh fetch of folder links. Emits true only when at least one
     * folder link exists.
     */
    private fun observeFolderLinksAvailable(): Single<Boolean> {
        // getLinks runs on the io scheduler and its result is delivered on the main thread, where
        // the subscriber touches views; an empty list maps to false.
        return CompositionRoot.getFolderClient().getLinks()
            .map { folders ->
                folders.isNotEmpty()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun refreshCards() {
        // Installs an adapter built from freshly built cards, so the feature gates are checked
        // again, unlike the notify-only refreshes in onResume.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.share_recyclerview)!!
        recyclerView.adapter = ShareAdapter(buildCards(), requireContext())
        requireView().findViewById<RecyclerView>(R.id.share_recyclerview)!!.adapter?.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself.
        return inflater.inflate(R.layout.fra_share, container, false)
    }

    /**
     * Each resume starts new availability checks and, as each result arrives, notifies the
     * existing adapter so the activateCallback lambdas are evaluated again.
     */
    override fun onResume() {
        super.onResume()

        if (featuresHelper.isFeatureEnabled(ServerCaps.Feature.BLOGPOST)) {
            disposables.add(blogDomain
                .getBlogVisibility()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // A successful visibility fetch marks the blog available whatever value it
                    // emitted; an error leaves the repository unchanged and only redraws.
                    updateBlogAvailability(true)
                }, Consumer {
                    requireView().findViewById<RecyclerView>(R.id.share_recyclerview)!!.adapter?.notifyDataSetChanged()
                })
            )
        } else {
            // With the blog feature off there is nothing to wait for, so the list is redrawn at
            // once.
            requireView().findViewById<RecyclerView>(R.id.share_recyclerview)!!.adapter?.notifyDataSetChanged()
        }

        // Stores the result before notifying, since the folders card's activateCallback reads the stored
        // flag, not this value.
        disposables.add(observeFolderLinksAvailable().subscribe(Consumer {
            setSharedFolderSectionActive(it)
            requireView().findViewById<RecyclerView>(R.id.share_recyclerview)!!.adapter?.notifyDataSetChanged()
        }, Consumer {
            // On error the stored flag keeps its previous value and no redraw happens.
            Log.error(TAG, Supplier { "Error while updating folders availability." }, it)
        }))

        disposables.add(sharedLinksRepository.isThereAtLeastOneSharedLink()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Stores the result before notifying, as the folder check does, because the links
                // card's activateCallback reads the stored flag.
                setSharedItemsLinksSectionActive(it)
                requireView().findViewById<RecyclerView>(R.id.share_recyclerview)!!.adapter?.notifyDataSetChanged()
            }, Consumer {
                // As with folders, a failure leaves the stored flag and the list untouched.
                Log.error(TAG, Supplier { "Error while updating shared items links availability." }, it)
            })
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.share_recyclerview)!!
        // RecyclerView lays out no items until it has a layout manager; requireView here returns
        // the view passed in.
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The first adapter shows whatever state is already stored; onResume then updates it as
        // each check completes.
        requireView().findViewById<RecyclerView>(R.id.share_recyclerview)!!.adapter = ShareAdapter(buildCards(), requireContext())
    }

    /**
     * Writes the shared repository that the blog card's activateCallback reads, then redraws so the change
     * shows.
     */
    private fun updateBlogAvailability(isAvailable: Boolean) {
        // In this fragment it is only ever called with true.
        BlogAvailabilityRepository.getInstance().setAvailable(isAvailable)
        requireView().findViewById<RecyclerView>(R.id.share_recyclerview)!!.adapter?.notifyDataSetChanged()
    }

    override fun onPause() {
        // Dropping pending checks here keeps their callbacks from calling requireView after the
        // pause; onResume starts them again.
        disposables.clear()
        super.onPause()
    }

    override fun onDestroy() {
        // Clearing again is harmless: an already empty container has nothing to dispose.
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        /**
         * Also serves as the log tag and as the prefix of the store keys, for example
         * ShareFragment.isSharedFolderSectionActive.
         */
        private const val TAG = "ShareFragment"

        // Keys under which the availability of the folder and link sections is stored
        private const val SHARED_FOLDER_SECTION_ENABLED = "$TAG.isSharedFolderSectionActive"

        /**
         * Read by getSharedItemsLinksSectionActive with a default of false.
         */
        private const val SHARED_ITEMS_LINKS_SECTION_ENABLED = "$TAG.isSharedItemsLinksSectionActive"
    }
}
