/*
 * Runs the blog post list screen as a one-way loop. Each Intent maps to one Action, each Action to
 * a stream of Results from BlogDomain, and each Result is folded into an immutable ViewState or
 * turned into a one-off Event. Results that signal progress are emitted with startWith, so the
 * state flips to loading before any domain data arrives. Author details come from the loaded
 * profile when it is complete; otherwise they come from the Configuration's profile model and user
 * picture.
 */
package com.gallavio.ui.blog.listpost

import com.gallavio.blog.model.Blog
import com.gallavio.blog.model.BlogAuthorProfile
import com.gallavio.blog.model.BlogPost
import com.gallavio.client.configuration.Configuration
import com.gallavio.domain.blog.BlogDomain
import com.gallavio.domain.blog.entity.BlogEntity
import com.gallavio.util.viewmodel.BaseViewModel

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * BlogDomain supplies every blog, post and save stream. Configuration is read only as the fallback
 * source for author name and picture.
 */
class BlogPostListViewModel(private val blogDomain: BlogDomain,
                            private val configuration: Configuration) :
        BaseViewModel<BlogPostListViewModel.Intent, BlogPostListViewModel.ViewState, BlogPostListViewModel.Action, BlogPostListViewModel.Result, BlogPostListViewModel.Event>() {

    /**
     * Each intent has exactly one matching Action in processIntent.
     */
    sealed class Intent {
        object LoadAllBlogInfoIntent : Intent()
        object BlogShareIntent : Intent()
        /**
         * The cursor is passed through unchanged to BlogDomain.getBlogPost to fetch the next page.
         */
        data class LoadMorePostsIntent(val cursor: String) : Intent()
        object RefreshAllIntent : Intent()
        data class SaveBlogInfoIntent(val blogToSave: Blog) : Intent()
    }

    sealed class Action {
        object LoadAllBlogInfo : Action()
        object ShareBlog : Action()
        data class LoadMorePosts(val cursor: String) : Action()
        object RefreshPostsList : Action()
        data class SaveBlog(val blogToSave: Blog) : Action()
    }

    /**
     * Results feed both processResult for state and toEvent for one-shot signals.
     */
    sealed class Result {
        data class Error(val error: Throwable) : Result()
        object Loading : Result()
        object BlogNotPresent : Result()
        data class BlogInfoLoaded(val blog: Blog, val posts: List<BlogPost>, val cursor: String?, val blogAuthorProfile: BlogAuthorProfile?) : Result()
        data class MorePostsLoaded(val posts: List<BlogPost>, val cursor: String?) : Result()
        data class PostListRefreshed(val posts: List<BlogPost>, val cursor: String?) : Result()
        data class BlogShared(val blogUrl: String) : Result()
        data class BlogSaved(val savedBlog: Blog) : Result()
        object SaveBlogInProgress : Result()
        object SaveBlogError : Result()
    }

    /**
     * The cover holds the blog's coverid, not an image. authorPicture holds the configuration's
     * user picture bytes as boxed values, and it is used only when the loaded author profile is
     * incomplete.
     */
    data class ViewState(val isLoading: Boolean, val posts: List<BlogPost>, val cover: Long? = null,
                         val tagLine: String? = null, val name: String?, val blogUrl: String,
                         val isPublic: Boolean, val clientDescriptionLimit: Int,
                         val blogPostListCursor: String?,
                         val isSaveBlogDone: Boolean,
                         val isSaveBlogInProgress: Boolean,
                         val authorFirstName: String? = null,
                         val authorLastName: String? = null,
                         val authorPictureUrl: String? = null,
                         val authorPicture: Array<Byte>,
                         val doesBlogExists: Boolean
                         ) {
        /**
         * Keeps every other field, so posts already shown stay visible while a reload runs.
         */
        fun loading() = copy(isLoading = true)
        /**
         * Only clears the loading flag; the Throwable is not kept in state.
         */
        fun error() = copy(isLoading = false)

        companion object {
            // Starts in loading with empty text and doesBlogExists false. clientDescriptionLimit
            // is set to 2000 here and no reducer branch changes it.
            fun firstLoading() = ViewState(
                    isLoading = true,
                    posts = emptyList(),
                    cover = null,
                    tagLine = null,
                    name = "", blogUrl = "",
                    isPublic = false,
                    clientDescriptionLimit = 2000,
                    blogPostListCursor = null,
                    isSaveBlogDone = false,
                    isSaveBlogInProgress = false,
                    authorFirstName = null,
                    authorLastName = null,
                    authorPictureUrl = null,
                    authorPicture = arrayOf(),
                    doesBlogExists = false)
        }
    }

    /**
     * One-shot signals. toEvent produces them only for BlogShared and SaveBlogError.
     */
    sealed class Event {
        data class ShowBlogShare(val link: String) : Event()
        object SaveError : Event()
    }

    override fun defaultState() = ViewState.firstLoading()
    /**
     * The current state is not consulted, so the mapping to actions is purely one-to-one.
     */
    override fun processIntent(intent: Intent, currentViewState: ViewState): Observable<Action> {
        return when (intent) {
            Intent.LoadAllBlogInfoIntent -> Observable.just(Action.LoadAllBlogInfo)
            is Intent.LoadMorePostsIntent -> Observable.just(Action.LoadMorePosts(intent.cursor))
            Intent.RefreshAllIntent -> Observable.just(Action.RefreshPostsList)
            Intent.BlogShareIntent -> Observable.just(Action.ShareBlog)
            is Intent.SaveBlogInfoIntent -> Observable.just(Action.SaveBlog(intent.blogToSave))
        }
    }

    /**
     * Each branch returns the processor's stream; the processors decide whether a leading Loading
     * or progress result is emitted.
     */
    override fun processAction(action: Action): Observable<Result> {
        return when (action) {
            Action.LoadAllBlogInfo -> loadPostsProcessor()
            is Action.LoadMorePosts -> loadMorePostsProcessor(action.cursor)
            Action.RefreshPostsList -> refreshPostsListProcessor()
            Action.ShareBlog -> shareBlogProcessor()
            is Action.SaveBlog -> saveBlogProcessor(action.blogToSave)
        }
    }

    /**
     * The reducer copies the current state, so fields a branch does not name keep their previous
     * values.
     */
    override fun processResult(result: Result, currentViewState: ViewState) = when (result) {
        Result.Loading -> currentViewState.loading()

        is Result.Error -> currentViewState.error()

        is Result.BlogInfoLoaded -> {
            // The cursor is stored as-is and later passed back as LoadMorePostsIntent's cursor to
            // fetch the next page.
            val viewState = currentViewState.copy(
                    isLoading = false,
                    posts = result.posts,
                    cover = result.blog.coverid,
                    tagLine = result.blog.tagline,
                    name = result.blog.name,
                    blogUrl = result.blog.url,
                    isPublic = result.blog.isPublic,
                    blogPostListCursor = result.cursor,
                    doesBlogExists = true)
            // The profile is used only if first name, last name and picture URL are all non-null.
            // For example, a profile with a null last name falls back to the configuration, which
            // fills authorPicture bytes instead of authorPictureUrl.
            if (result.blogAuthorProfile != null && !isProfileEmpty(result.blogAuthorProfile))
                viewState.copy(authorFirstName = result.blogAuthorProfile?.firstName,
                        authorLastName = result.blogAuthorProfile?.lastName,
                        authorPictureUrl = result.blogAuthorProfile?.pictureUrl)
            else viewState.copy(authorFirstName = configuration.profileModel?.firstname,
                    authorLastName = configuration.profileModel?.lastname,
                    authorPicture = configuration.userPicture.toTypedArray())
        }

        is Result.BlogNotPresent -> currentViewState.copy(isLoading = false)
        is Result.MorePostsLoaded -> currentViewState.copy(posts = currentViewState.posts + result.posts, blogPostListCursor = result.cursor, authorFirstName = configuration.profileModel?.firstname, authorLastName = configuration.profileModel?.lastname, authorPicture=configuration.userPicture.toTypedArray(), doesBlogExists = true)
        is Result.PostListRefreshed -> currentViewState.copy(posts = result.posts, name = null, blogPostListCursor = result.cursor, authorFirstName = configuration.profileModel?.firstname, authorLastName = configuration.profileModel?.lastname, authorPicture=configuration.userPicture.toTypedArray(), doesBlogExists = true)
        is Result.BlogShared -> currentViewState.copy(blogUrl = result.blogUrl, isPublic = true)
        is Result.BlogSaved -> currentViewState.copy(
                isLoading = false,
                tagLine = result.savedBlog.tagline,
                cover = result.savedBlog.coverid,
                name = result.savedBlog.name,
                blogUrl = result.savedBlog.url,
                isPublic = result.savedBlog.isPublic,
                isSaveBlogDone = true,
                isSaveBlogInProgress = false,
                doesBlogExists = true

        )
        // isSaveBlogDone is left unchanged. The matching SaveError event comes from toEvent.
        Result.SaveBlogError -> currentViewState.copy(
                isLoading = false,
                isSaveBlogInProgress = false
        )

        // Emitted first by saveBlogProcessor, so both flags are true until BlogSaved or
        // SaveBlogError clears them.
        Result.SaveBlogInProgress -> {
            currentViewState.copy(
                    isLoading = true,
                    isSaveBlogInProgress = true
            )
        }
    }

    /**
     * Returns null for every other result, meaning no event is emitted.
     */
    override fun toEvent(result: Result) = when (result) {
        is Result.BlogShared -> Event.ShowBlogShare(result.blogUrl)
        is Result.SaveBlogError -> Event.SaveError
        else -> null
    }

    /**
     * Such errors reach the state only through error(), which just stops the spinner.
     */
    override fun handleError(throwable: Throwable) = Result.Error(throwable)

    /**
     * Save failures become SaveBlogError, which clears the save progress flag and triggers the
     * SaveError event. Other actions use the base handling.
     */
    override fun handleActionError(action: Action, throwable: Throwable) =
            when (action) {
                is Action.SaveBlog -> Result.SaveBlogError
                else -> super.handleActionError(action, throwable)
            }

    // Action processors
    /////////////////////////////////

    private fun loadPostsProcessor(): Observable<Result> = blogDomain.blog
            .defaultIfEmpty(BlogEntity.blogNotPresent)
            .toObservable()
            .map {
                // When the domain stream completes empty, defaultIfEmpty substitutes the
                // blogNotPresent sentinel. Otherwise blog and the post list are forced with !!, so
                // a missing one throws a NullPointerException inside map.
                when (it) {
                    // Leads to a state with isLoading false and doesBlogExists still false.
                    BlogEntity.blogNotPresent -> Result.BlogNotPresent
                    else -> Result.BlogInfoLoaded(it.blog!!, it.blogPost?.blogPosts!!, it.blogPost?.cursor, it.authorProfile)
                }
            }
            .subscribeOn(Schedulers.io())
            .startWith(Result.Loading)

    /**
     * No leading Loading and no subscribeOn here. The reducer appends this page, so 10 shown posts
     * plus 10 loaded gives 20, and the cursor is replaced.
     */
    private fun loadMorePostsProcessor(cursor: String): Observable<Result> = blogDomain.getBlogPost(cursor)
            .map { Result.MorePostsLoaded(it.blogPosts, it.cursor) }

    /**
     * The reducer then marks the blog public, and toEvent emits ShowBlogShare with the same URL.
     */
    private fun shareBlogProcessor(): Observable<Result> = blogDomain.blogUrl
            .map { Result.BlogShared(it) }

    /**
     * Replaces the whole list rather than appending, and the reducer also sets the name to null.
     */
    private fun refreshPostsListProcessor(): Observable<Result> = blogDomain.blogPost
            .map { Result.PostListRefreshed(it.blogPosts, it.cursor) }

    /**
     * The explicit <Result> type widens the mapped stream so startWith can accept
     * SaveBlogInProgress.
     */
    private fun saveBlogProcessor(blogToSave: Blog): Observable<Result> = blogDomain.saveBlog(blogToSave)
            .map<Result> { Result.BlogSaved(it) }
            .startWith(Result.SaveBlogInProgress)

    /**
     * Returns true if any one of the three fields is null, so a partially filled profile counts as
     * empty.
     */
    private fun isProfileEmpty(profile: BlogAuthorProfile?): Boolean {
        return profile == null || profile.firstName == null
                || profile.lastName == null
                || profile.pictureUrl == null
    }


}
