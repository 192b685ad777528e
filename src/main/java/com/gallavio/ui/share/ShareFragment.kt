package com.gallavio.ui.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.blog.domain.BlogDomain
import app.core.di.CompositionRoot
import app.core.sharedlinks.SharedLinksRepository
import com.gallavio.android.activities.BaseFragment
import com.gallavio.android.activities.SharedLabelScreen
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.FamilyManager
import com.gallavio.client.controller.FeaturesHelper
import com.gallavio.client.controller.ServerCaps
import com.gallavio.client.source.LabelsRepository
import com.gallavio.dal.BlogAvailabilityRepository
import com.gallavio.folders.FolderLinksStore
import com.gallavio.folders.FoldersSource
import com.gallavio.folders.FoldersStore
import com.gallavio.folders.FoldersViewRepository
import com.gallavio.folders.ui.FolderLinksScreen
import com.gallavio.functional.Supplier
import com.gallavio.mediasharedlinks.ui.MediaSharedLinksScreen
import com.gallavio.ui.blog.listpost.MainBlogActivity
import com.gallavio.ui.common.NavigationManager
import com.gallavio.ui.family.FamilyActivity
import com.gallavio.util.Log
import com.globalcom.androidsync.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.b0
import io.reactivex.functions.Consumer

class ShareFragment : BaseFragment() {

    private val navigationManager: NavigationManager by lazy { CompositionRoot.getNavigationManager() }
    private val featuresHelper: FeaturesHelper by lazy { CompositionRoot.getFeaturesHelper() }
    private val blogDomain: BlogDomain by lazy { CompositionRoot.getBlogDomain() }
    private val sharedLinksRepository: SharedLinksRepository by lazy { CompositionRoot.getSharedLinksRepository() }

    private fun buildFamilyCard(): ShareCard {
        val title = resources.getString(R.string.share_entry_family_title)
        val subtitle = resources.getString(R.string.share_entry_family_subtitle)
        val actionTitle = resources.getString(R.string.share_entry_start_action)

        return ShareCard(
            iconRes = R.drawable.shared_family,
            title = title,
            subtitle = subtitle,
            firstActionTitle = actionTitle,
            firstActionCallback = {
                navigationManager.navigateTo(context, FamilyActivity.createIntent(context))
            },
            showCard = { FamilyManager.getInstance().isFamilyAvailable() },
        )
    }

    private fun buildBlogCard(): ShareCard {
        val title = resources.getString(R.string.share_entry_blog_title)
        val subtitle = resources.getString(R.string.share_entry_blog_subtitle)
        val actionTitle = resources.getString(R.string.share_entry_start_action)

        return ShareCard(
            iconRes = R.drawable.shared_blog,
            title = title,
            subtitle = subtitle,
            firstActionTitle = actionTitle,
            firstActionCallback = {
                navigationManager.navigateTo(context, MainBlogActivity.createIntent(context))
            },
            showCard = { BlogAvailabilityRepository.getInstance().isAvailable() },
        )
    }

    private fun getBlogEntries(): List<ShareCard> {
        return if (featuresHelper.isFeatureEnabled(ServerCaps.Feature.BLOGPOST)) listOf(buildBlogCard()) else listOf()
    }

    private fun buildSharedLabelsCard(): ShareCard {
        val title = resources.getString(R.string.share_entry_shared_title)
        val subtitle = resources.getString(R.string.share_entry_shared_subtitle)
        val actionTitle = resources.getString(R.string.share_entry_view_action)

        return ShareCard(
            iconRes = R.drawable.shared_albums_sets,
            title = title,
            subtitle = subtitle,
            firstActionTitle = actionTitle,
            firstActionCallback = {
                navigationManager.navigateTo(context, SharedLabelScreen.createIntent(context))
            },
            showCard = {
                val localLabels = LabelsRepository.getInstance().getLabels("name", true)
                localLabels != null && localLabels.count > 0
            }
        )
    }

    /**
     * Card order here is display order: family, blog, shared labels, folders, links. Feature-gated
     * cards are left out of the list entirely, while the others stay in the list and rely on
     * showCard to hide.
     */
    private fun buildCards(): List<ShareCard> {
        return listOf(buildFamilyCard()) +
                getBlogEntries() +
                listOf(buildSharedLabelsCard()) +
                getFolderEntries() + getSharedLinksEntries()
    }

    private fun getFolderEntries(): List<ShareCard> {
        return if (featuresHelper.isFeatureEnabled(ServerCaps.Feature.FOLDERS_SHARE))
            listOf(buildSharedFoldersCard()) else listOf()
    }

    private fun buildSharedFoldersCard(): ShareCard {
        val title = resources.getString(R.string.share_entry_folders_title)
        val subtitle = resources.getString(R.string.share_entry_folders_subtitle)
        val actionTitle = resources.getString(R.string.share_entry_view_action)

        return ShareCard(
            iconRes = R.drawable.shared_folders,
            title = title,
            subtitle = subtitle,
            firstActionTitle = actionTitle,
            firstActionCallback = {
                context?.let {
                    navigationManager.navigateTo(it, FolderLinksScreen.createIntent(it))
                }
            },
            showCard = { getSharedFolderSectionActive() },
        )
    }

    private fun buildSharedLinksCard(): ShareCard {
        val title = resources.getString(R.string.share_entry_links_title)
        val subtitle = resources.getString(R.string.share_entry_links_subtitle)
        val actionTitle = resources.getString(R.string.share_entry_links_action)

        return ShareCard(
            iconRes = R.drawable.shared_links,
            title = title,
            subtitle = subtitle,
            firstActionTitle = actionTitle,
            firstActionCallback = {
                context?.let {
                    navigationManager.navigateTo(it, MediaSharedLinksScreen.createIntent(it))
                }
            },
            showCard = { getSharedItemsLinksSectionActive() },
        )
    }

    private fun getSharedLinksEntries(): List<ShareCard> {
        return if (featuresHelper.isFeatureEnabled(ServerCaps.Feature.SHARED_LINKS))
            listOf(buildSharedLinksCard()) else listOf()
    }

    private fun setSharedFolderSectionActive(active: Boolean) {
        val controller = Controller.getInstance()
        controller.getStore().put(SHARED_FOLDER_SECTION_ENABLED, active)
    }

    /**
     * Defaults to false, so the folders card stays hidden until the first check in onResume has
     * stored a result. Once stored, the last result persists and is shown before the next check
     * finishes.
     */
    private fun getSharedFolderSectionActive(): Boolean {
        val controller = Controller.getInstance()
        return controller.getStore()
            .get(SHARED_FOLDER_SECTION_ENABLED, Boolean::class.java)
            .orElse(false)
    }

    private fun setSharedItemsLinksSectionActive(active: Boolean) {
        val controller = Controller.getInstance()
        controller.getStore().put(SHARED_ITEMS_LINKS_SECTION_ENABLED, active)
    }

    /**
     * Same rule as the folder flag: false until hasSharedLinks has reported once, then the last
     * stored answer.
     */
    private fun getSharedItemsLinksSectionActive(): Boolean {
        val controller = Controller.getInstance()
        return controller.getStore()
            .get(SHARED_ITEMS_LINKS_SECTION_ENABLED, Boolean::class.java)
            .orElse(false)
    }

    /**
     * Builds a new repository on every call, so each onResume starts a fresh fetch of folder
     * links. Emits true only when at least one folder link exists.
     */
    private fun observeFolderLinksAvailable(): b0<Boolean> {
        val foldersViewRepository = FoldersViewRepository(
            FoldersSource.Default,
            FoldersStore(),
            FolderLinksStore(),
            CompositionRoot.getMediaClient(),
            CompositionRoot.getFolderClient(),
            ServerCaps.from(Controller.getInstance())
        )

        return foldersViewRepository.getLinks()
            .e { folders ->
                folders.isNotEmpty()
            }
            .b(io.reactivex.l0.a.b())
            .a(AndroidSchedulers.mainThread())
    }

    /**
     * Rebuilds the card list rather than only notifying, so feature flags checked in
     * getBlogEntries, getFolderEntries and getSharedLinksEntries are read again.
     */
    override fun refreshCards() {
        super.refreshCards()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.share_recyclerview)
        recyclerView.adapter = ShareCardAdapter(buildCards(), requireContext())
        requireView().findViewById<RecyclerView>(R.id.share_recyclerview).adapter?.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fra_share, container, false)
    }

    /**
     * Each resume starts new availability checks and, as each result arrives, notifies the
     * existing adapter so the showCard lambdas are evaluated again.
     */
    override fun onResume() {
        super.onResume()

        // Availability is checked only when the blog feature is on, because the blog card is only
        // built in that case.
        if (featuresHelper.isFeatureEnabled(ServerCaps.Feature.BLOGPOST)) {
            getDisposables().b(blogDomain
                .checkAvailability()
                .a(AndroidSchedulers.mainThread())
                .a(Consumer {
                    // Only success writes to the repository. On error the previously stored blog
                    // availability is kept, and the list is just redrawn.
                    updateBlogAvailability(true)
                }, Consumer {
                    requireView().findViewById<RecyclerView>(R.id.share_recyclerview).adapter?.notifyDataSetChanged()
                })
            )
        } else {
            requireView().findViewById<RecyclerView>(R.id.share_recyclerview).adapter?.notifyDataSetChanged()
        }

        // Stores the result before notifying, since the folders card's showCard reads the stored
        // flag, not this value.
        getDisposables().b(observeFolderLinksAvailable().a(Consumer {
            setSharedFolderSectionActive(it)
            requireView().findViewById<RecyclerView>(R.id.share_recyclerview).adapter?.notifyDataSetChanged()
        }, Consumer {
            Log.error(TAG, Supplier { "Error while updating folders availability." }, it)
        }))

        getDisposables().b(sharedLinksRepository.hasSharedLinks()
            .subscribeOn(io.reactivex.l0.a.b())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Persisted first so getSharedItemsLinksSectionActive sees the new value when the
                // adapter redraws.
                setSharedItemsLinksSectionActive(it)
                requireView().findViewById<RecyclerView>(R.id.share_recyclerview).adapter?.notifyDataSetChanged()
            }, Consumer {
                Log.error(TAG, Supplier { "Error while updating shared items links availability." }, it)
            })
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.share_recyclerview)
        // A RecyclerView lays out no items without a layout manager, so this is set before the
        // adapter.
        recyclerView.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.share_recyclerview).adapter = ShareCardAdapter(buildCards(), requireContext())
    }

    /**
     * Writes the shared repository that the blog card's showCard reads, then redraws so the change
     * shows.
     */
    private fun updateBlogAvailability(isAvailable: Boolean) {
        BlogAvailabilityRepository.getInstance().setAvailable(isAvailable)
        requireView().findViewById<RecyclerView>(R.id.share_recyclerview).adapter?.notifyDataSetChanged()
    }

    companion object {
        private const val TAG = "ShareFragment"

        // Keys under which the availability of the folder and link sections is stored
        private const val SHARED_FOLDER_SECTION_ENABLED = "$TAG.isSharedFolderSectionActive"

        private const val SHARED_ITEMS_LINKS_SECTION_ENABLED = "$TAG.isSharedItemsLinksSectionActive"
    }
}
