/*
 * Drives the blog post detail screen through an intent, action, result and state cycle over
 * BlogDomain. Each Intent maps one-to-one onto an Action, and each Action runs one blogDomain call
 * on the io scheduler, emitting Results. Each Result is reduced into a new ViewState and, for a
 * delete, also into a one-off PostDeleted event. Errors are turned into failure results, typed by
 * the failing action where it is known.
 */
package com.gallavio.ui.blog.detailpost

import com.gallavio.blog.model.BlogPost
import com.gallavio.domain.blog.BlogDomain
import com.gallavio.media.model.Item
import com.gallavio.util.viewmodel.BaseViewModel

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class DetailBlogPostViewModel(
    private val blogDomain: BlogDomain
) : BaseViewModel<DetailBlogPostViewModel.Intent, DetailBlogPostViewModel.ViewState, DetailBlogPostViewModel.Action, DetailBlogPostViewModel.Result, DetailBlogPostViewModel.Event>() {

    sealed class Intent {
        data class Save(val blogPost: BlogPost) : Intent()
        data class LoadItemsInfo(val blogPost: BlogPost) : Intent()
        data class Delete(val blogPost: BlogPost) : Intent()
    }

    sealed class Action {
        data class Save(val blogPost: BlogPost) : Action()
        data class LoadItemsInfo(val blogPost: BlogPost) : Action()
        data class Delete(val blogPost: BlogPost) : Action()
    }

    sealed class Result {
        object SaveInProgress : Result()
        data class SaveSuccess(val blogPost: BlogPost) : Result()
        data class SaveFailure(val throwable: Throwable) : Result()
        data class LoadItemsInfoSuccess(val items: List<Item>) : Result()
        data class LoadItemsInfoFailure(val throwable: Throwable) : Result()
        object DeleteSuccess : Result()
        data class DeleteFailure(val throwable: Throwable) : Result()
        data class GenericError(val throwable: Throwable) : Result()
    }

    /**
     * All fields default to empty, so a field a result does not set is cleared in the next state
     * rather than carried over.
     */
    data class ViewState(
        val currentBlogPost: BlogPost? = null,
        val saveInProgress: Boolean = false,
        val error: Throwable? = null,
        val postItems: List<Item>? = null
    )

    sealed class Event {
        object PostDeleted : Event()
    }

    override fun defaultState(): ViewState = ViewState()

    /**
     * The current state is not consulted here; every intent yields exactly one action carrying the
     * same post.
     */
    override fun processIntent(intent: Intent, currentViewState: ViewState): Observable<Action> =
        when(intent) {
            is Intent.Save -> Observable.just(Action.Save(intent.blogPost))
            is Intent.LoadItemsInfo -> Observable.just(Action.LoadItemsInfo(intent.blogPost))
            is Intent.Delete -> Observable.just(Action.Delete(intent.blogPost))
        }

    override fun processAction(action: Action): Observable<Result> = when(action) {
        is Action.Save -> savePostProcessor(action.blogPost)
        is Action.LoadItemsInfo -> loadItemsInfoProcessor(action.blogPost)
        is Action.Delete -> deletePostProcessor(action.blogPost)
    }

    // Each result builds a fresh state from defaults; only DeleteSuccess keeps the current one.
    @Suppress("REDUNDANT_ELSE_IN_WHEN")
    override fun processResult(result: Result, currentViewState: ViewState): ViewState {
        // Example: after LoadItemsInfoSuccess sets postItems, a later SaveFailure returns a state
        // with only error set, so postItems becomes null.
        return when(result) {
            is Result.SaveInProgress -> ViewState(
                saveInProgress = true)
            is Result.SaveSuccess -> ViewState(
                currentBlogPost = result.blogPost)
            is Result.SaveFailure -> ViewState(
                error = result.throwable)
            is Result.DeleteSuccess -> currentViewState
            is Result.DeleteFailure -> ViewState(
                error = result.throwable)
            is Result.LoadItemsInfoSuccess -> ViewState(
                postItems = result.items)
            is Result.LoadItemsInfoFailure -> ViewState(
                error = result.throwable)
            is Result.GenericError -> ViewState(
                error = result.throwable)
            else -> currentViewState
        }
    }

    @Suppress("REDUNDANT_ELSE_IN_WHEN")
    override fun toEvent(result: Result): Event? {
        // Only DeleteSuccess produces an event; null means the result changes state only. The
        // state is left unchanged for a delete, so the navigation signal travels solely through
        // PostDeleted.
        return when(result) {
            is Result.DeleteSuccess -> {
                Event.PostDeleted
            }
            else -> null
        }
    }

    /**
     * Used for failures not tied to a specific action, which surface as error in the state.
     */
    override fun handleError(throwable: Throwable): Result = Result.GenericError(throwable)

    /**
     * Keeps the failure type matched to the action that failed, so each case sets error in the
     * state.
     */
    override fun handleActionError(action: Action, throwable: Throwable): Result {
        return when(action) {
            is Action.Save -> Result.SaveFailure(throwable)
            is Action.LoadItemsInfo -> Result.LoadItemsInfoFailure(throwable)
            is Action.Delete -> Result.DeleteFailure(throwable)
        }
    }

    /**
     * SaveInProgress is emitted first, before the save is subscribed on the io scheduler, so the
     * state shows progress and is then replaced by SaveSuccess or SaveFailure.
     */
    private fun savePostProcessor(blogPost: BlogPost): Observable<Result> =
        blogDomain.saveBlogPost(blogPost)
            .map { Result.SaveSuccess(it) as Result }
            .subscribeOn(Schedulers.io())
            .startWith(Result.SaveInProgress)

    /**
     * Only the post id is sent to the domain, and no in-progress result is emitted before the
     * items arrive.
     */
    private fun loadItemsInfoProcessor(blogPost: BlogPost): Observable<Result> =
        blogDomain.getBlogPostItems(blogPost.id)
            .map { Result.LoadItemsInfoSuccess(it) as Result }
            .subscribeOn(Schedulers.io())

    /**
     * The single post is wrapped in a one-element list, and whatever the domain emits is mapped to
     * DeleteSuccess, discarding its value.
     */
    private fun deletePostProcessor(blogPosts: BlogPost): Observable<Result> =
        blogDomain.deleteBlogPosts(listOf(blogPosts))
            .map { Result.DeleteSuccess as Result }
            .subscribeOn(Schedulers.io())
}
