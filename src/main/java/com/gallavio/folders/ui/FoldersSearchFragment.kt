/*
 * Shows a search screen over the folder items under one folder, driven by a view model that takes
 * intents and emits view states and events. onStart builds the view model and subscribes to its
 * states and events. It then feeds the view model an intent stream: an Initialize intent carrying
 * the folder id from the arguments, followed by debounced Search intents from the SearchView.
 * render shows exactly one panel per state: the spinner, the empty-query hint, the no-results view
 * or the result list. onStop completes the intent stream.
 */
package com.gallavio.folders.ui

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.AnalyticsHolder
import com.gallavio.android.activities.BasicFragment
import com.gallavio.client.controller.Controller
import com.gallavio.folders.FoldersViewRepository
import com.gallavio.folders.search.FoldersSearchViewModel
import com.gallavio.ui.CompositionRoot
import com.gallavio.util.viewmodel.BaseViewModelProvider
import com.globalcom.androidsync.R
import com.jakewharton.rxbinding3.appcompat.queryTextChanges
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class FoldersSearchFragment : BasicFragment() {

    private val featureHelper by lazy { CompositionRoot.getFeaturesHelper() }

    lateinit var viewModel: FoldersSearchViewModel
    /**
     * A new subject is created on each onStart because onStop completes it, and a completed
     * subject emits nothing further.
     */
    lateinit var subject: PublishSubject<FoldersSearchViewModel.Intent>
    /**
     * Created in onViewCreated and started or paused by render, so render must not run before the
     * view exists.
     */
    lateinit var folderSearchingImage: ObjectAnimator

    /**
     * These getters look the view up again on every access through requireView, so they throw when
     * there is no view, and the !! throws if the layout lacks the id.
     */
    private val folders_search_view get() = requireView().findViewById<androidx.appcompat.widget.SearchView>(R.id.folders_search_view)!!
    private val folders_search_recyclerview get() = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.folders_search_recyclerview)!!
    private val folders_search_toolbar get() = requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.folders_search_toolbar)!!
    private val folders_searching get() = requireView().findViewById<View>(R.id.folders_searching)!!
    private val folders_empty_search_query get() = requireView().findViewById<View>(R.id.folders_empty_search_query)!!
    private val folders_empty_search_view get() = requireView().findViewById<View>(R.id.folders_empty_search_view)!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fra_folders_search, container, false)
    }

    override fun onStart() {
        super.onStart()

        subject = PublishSubject.create()

        viewModel = BaseViewModelProvider.from(this) { createViewModel() }

        cd().add(
            viewModel.viewStates
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { render(it) }
        )

        cd().add(
            viewModel.events
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { handleEvent(it) }
        )

        viewModel.processIntents(
            subject
        ) {
            // The Initialize intent carries the folder id argument; the !! throws when that
            // argument is missing.
            subject.onNext(FoldersSearchViewModel.Intent.Initialize(requireArguments().getString(EXTRA_FOLDER_ID)!!))
        }

        folders_search_view.requestFocus()
        // skipInitialValue ignores the text already present at subscription. Typing "re" is
        // filtered out, "rep" passes, and clearing the field sends Search(""). Typing "rep" then
        // "repo" within a second sends only Search("repo"), after a one-second pause.
        folders_search_view
            .queryTextChanges()
            .skipInitialValue()
            .map { it.toString() }
            // Search only on a cleared query or on more than two characters
            .filter { it.isEmpty() || it.length > 2 }
            .map { FoldersSearchViewModel.Intent.Search(it) }
            .debounce(1, TimeUnit.SECONDS)
            .subscribe(subject)
    }

    override fun onStop() {
        super.onStop()

        // Completing the subject ends the intent stream seen by the view model; the next onStart
        // supplies a fresh subject.
        subject.onComplete()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onViewCreated runs before onStart, so the animator exists before the first state is
        // rendered.
        folders_search_recyclerview.layoutManager = LinearLayoutManager(context)
        setupToolbar()
        setupSearchingAnimation(view)
    }

    private fun setupToolbar() {
        (activity as? AppCompatActivity)?.let {
            it.setSupportActionBar(folders_search_toolbar)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupSearchingAnimation(view: View) {
        // The image scales to 1.5 and back, because of REVERSE, repeating without end at 1000 ms
        // per pass.
        val bounceX = PropertyValuesHolder.ofFloat("scaleX", 1.5f)
        val bounceY = PropertyValuesHolder.ofFloat("scaleY", 1.5f)

        folderSearchingImage = ObjectAnimator.ofPropertyValuesHolder(view.findViewById<View>(R.id.folders_searching_image), bounceX, bounceY)
        with(folderSearchingImage) {
            duration = 1000
            interpolator = FastOutSlowInInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
        }
    }

    private fun bindRecyclerView(list: List<FoldersViewRepository.Item>) {
        val ctx = requireContext()

        // A new adapter is built each time a result list is rendered; the second callback does
        // nothing, and the two arguments after it are null.
        folders_search_recyclerview.adapter =
            FoldersAdapter(
                list,
                ctx,
                { openItem(it) },
                { },
                null,
                null,
                CompositionRoot.getImageLoader(ctx.applicationContext),
                CompositionRoot.getImageUrlProvider(),
                CompositionRoot.getCustomization(),
                CompositionRoot.getItemImageHelper(ctx),
                CompositionRoot.getSecureShareFolderFeatureCompat()
            )
    }

    private fun openItem(result: FoldersViewRepository.Item) {
        // Delegates to FoldersFragment.openItem, then records the open in analytics.
        FoldersFragment.openItem(this, result)
        AnalyticsHolder.analytics.trackEvent(Event.FOLDERS_ITEM_OPEN)
    }

    fun handleEvent(event: FoldersSearchViewModel.Event) {
        // Error is the only event handled; its message is shown through
        // FoldersFragment.showMessage.
        when (event) {
            is FoldersSearchViewModel.Event.Error -> FoldersFragment.showMessage(this, event.message)
        }
    }

    fun render(viewState: FoldersSearchViewModel.ViewState) {
        // Every panel is hidden first, so only the branch chosen below is visible afterwards.
        resetSearchViews()

        // Loading takes precedence over entries. With no entries, a blank query such as "  " shows
        // the empty-query hint, while "abc" shows the no-results view.
        if (viewState.isLoading) {
            folders_searching.visibility = View.VISIBLE
            folderSearchingImage.start()

        } else if (viewState.entries.isEmpty() && viewState.searchQuery.isBlank()) {
            folders_empty_search_query.visibility = View.VISIBLE

        } else if (viewState.entries.isEmpty() && viewState.searchQuery.isNotBlank()) {
            folders_empty_search_view.visibility = View.VISIBLE

        } else {
            bindRecyclerView(viewState.entries)
            folders_search_recyclerview.visibility = View.VISIBLE
        }
    }

    private fun resetSearchViews() {
        folders_searching.visibility = View.GONE
        // Pausing stops the pulse while the spinner is hidden; render starts it again for the next
        // loading state.
        folderSearchingImage.pause()
        folders_search_recyclerview.visibility = View.GONE
        folders_empty_search_view.visibility = View.GONE
        folders_empty_search_query.visibility = View.GONE
    }

    private fun createViewModel(): FoldersSearchViewModel {
        // The repository is assembled from the media client, the folder client and the
        // configuration supplied by CompositionRoot.
        val repository = FoldersViewRepository(
            CompositionRoot.getMediaClient(),
            CompositionRoot.getFolderClient(),
            CompositionRoot.getConfiguration()
        )

        return FoldersSearchViewModel(repository)
    }

    companion object {
        private const val EXTRA_FOLDER_ID = "EXTRA_FOLDER_ID"
    }
}
