/*
 * Runs an onboarding screen as an intent, action, result and state pipeline on top of
 * BaseViewModel. Each intent becomes one action, and processAction turns that action into a timed
 * stream of results. The stream draws dialog message keys from remote configuration and counts,
 * sizes and photos from the media-store provider. processResult folds each result into a copied
 * OnboardingViewState, while toEvent lifts the permission prompt and errors into separate events.
 */
package com.gallavio.onboarding

import android.net.Uri
import com.gallavio.analytics.monitor.Monitor
import com.gallavio.configuration.IRemoteConfiguration
import com.gallavio.configuration.RemoteConfigKey
import com.gallavio.util.observableOf
import com.gallavio.util.viewmodel.BaseViewModel
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class OnboardingViewModel(
    private val mediaStoreInfoProvider: OnboardingMediaStoreInfoProviderI,
    private val remoteConfig: IRemoteConfiguration,
    private val analytics: Monitor
) : BaseViewModel<OnboardingIntent, OnboardingViewState, OnboardingViewModel.Action, OnboardingViewModel.Result, OnboardingViewModel.Event>() {

    companion object {
        private val TAG_LOG = OnboardingViewModel::class.java.simpleName

        /**
         * Defaults copied into the mutable settings below. Initialize waits half the
         * title-and-dialog delay, so with these values that is 2000 / 2 = 1000 ms.
         */
        private const val DEFAULT_INITIAL_COUNTER_DELAY_MILLIS = 1000L
        private const val DEFAULT_TITLE_AND_DIALOG_DELAY_MILLIS = 2000L
        private const val DEFAULT_STORAGE_PERMISSION_DELAY_MILLIS = 1000L
        private const val DEFAULT_RANDOM_PHOTOS_COUNT = 100
        private const val DEFAULT_RANDOM_PHOTOS_DELAY_MILLIS = 3000L

        /**
         * Remote configuration keys whose string values become the message keys stored in the view
         * state for the two dialogs.
         */
        private val REMOTE_CONFIG_KEY_COUNTER_DIALOG_MESSAGE = RemoteConfigKey.OnboardingWelcomeMessage
        private val REMOTE_CONFIG_KEY_SIGN_IN_DIALOG_MESSAGE = RemoteConfigKey.OnboardingTermsAndConditionsMessage
    }

    // configurable delays

    var initialCounterDelayMillis = DEFAULT_INITIAL_COUNTER_DELAY_MILLIS
    /**
     * Public and mutable, and read each time processAction runs, so a change affects only actions
     * processed afterwards.
     */
    var titleAndDialogDelayMillis = DEFAULT_TITLE_AND_DIALOG_DELAY_MILLIS
    var storagePermissionDelayMillis = DEFAULT_STORAGE_PERMISSION_DELAY_MILLIS
    var randomPhotosCount = DEFAULT_RANDOM_PHOTOS_COUNT
    var randomPhotosDelayMillis = DEFAULT_RANDOM_PHOTOS_DELAY_MILLIS


    /**
     * Internal commands, one for each OnboardingIntent.
     */
    sealed class Action {
        object Initialize : Action()
        object ShowCounterButtonPressed : Action()
        object StoragePermissionGranted : Action()
    }

    /**
     * Reducer inputs. Most copy fields into the view state, and SendAnalytics only triggers a side
     * effect.
     */
    sealed class Result {
        object ShowTitle : Result()
        data class AnimateCounter(val startCount: Int, val endCount: Int) : Result()
        object ShowCounterLabel : Result()
        data class ShowCounterDialog(val messageKey: String) : Result()
        data class ShowSignInDialog(val messageKey: String, val totalSize: Long) : Result()
        object ShowStoragePermission : Result()
        object HideAll : Result()
        data class ChangeBackground(val photo: Uri) : Result()
        data class SendAnalytics(val event: com.gallavio.analytics.constants.Event) : Result()
        data class GenericError(val throwable: Throwable) : Result()
    }

    /**
     * One-off outputs for the view, produced by toEvent instead of being kept in state.
     */
    sealed class Event {
        object ShowStoragePermission : Event()
        data class GenericError(val throwable: Throwable) : Event()
    }


    /**
     * The mapping is one-to-one and ignores currentViewState, so the same intent always yields the
     * same action.
     */
    override fun processIntent(intent: OnboardingIntent, currentViewState: OnboardingViewState): Observable<Action> =
        when (intent) {
            is OnboardingIntent.Initialize -> Observable.just(Action.Initialize)
            is OnboardingIntent.ShowCounterButtonPressed -> Observable.just(Action.ShowCounterButtonPressed)
            is OnboardingIntent.StoragePermissionGranted -> Observable.just(Action.StoragePermissionGranted)
        }

    /**
     * Initialize waits 1000 ms with the defaults, resolves the welcome message key and then emits
     * ShowTitle, the counter dialog and its analytics event, in that order. A counter button press
     * hides everything at once and asks for storage permission after the permission delay.
     */
    override fun processAction(action: Action): Observable<Result> =
        when (action) {
            is Action.Initialize -> Single.timer(titleAndDialogDelayMillis/2, TimeUnit.MILLISECONDS)
                .flatMap { getRemoteConfig(REMOTE_CONFIG_KEY_COUNTER_DIALOG_MESSAGE) }
                .flatMapObservable { counterMessageKey ->  observableOf(
                    Result.ShowTitle,
                    Result.ShowCounterDialog(counterMessageKey),
                    Result.SendAnalytics(com.gallavio.analytics.constants.Event.ONBOARDING_WELCOME_DIALOG)
                )}

            is Action.ShowCounterButtonPressed -> Observable.concat(
                Observable.just(Result.HideAll), // Hides all views before showing the permission dialog
                Observable.timer(storagePermissionDelayMillis, TimeUnit.MILLISECONDS)
                    .map { Result.ShowStoragePermission }
                )


            is Action.StoragePermissionGranted -> {

                // Emits a single AnimateCounter(0, n) once the item count arrives. For example,
                // 250 items animate from 0 to 250.
                val totalItemsCounter = mediaStoreInfoProvider.getTotalItemsCount()
                    .map { Result.AnimateCounter(0, it)} // the counter always animates from zero
                    .toObservable()

                // Starts after the full title-and-dialog delay (2000 ms by default), so the
                // sign-in dialog follows the counter animation instead of racing it.
                val showSignInDialogObservable = Observable.timer(titleAndDialogDelayMillis, TimeUnit.MILLISECONDS)
                    .flatMap {
                        // Waits for both the message key and the total size. The four results are
                        // emitted only if both succeed, with the key first and the size second.
                        Single.zip(
                            getRemoteConfig(REMOTE_CONFIG_KEY_SIGN_IN_DIALOG_MESSAGE),
                            mediaStoreInfoProvider.getTotalItemsSize(),
                            BiFunction { key: String, count: Long -> Pair(key, count) })
                            .toObservable()
                            .flatMap {  observableOf(
                                Result.ShowTitle,
                                Result.ShowCounterLabel,
                                Result.ShowSignInDialog(it.first, it.second),
                                Result.SendAnalytics(com.gallavio.analytics.constants.Event.ONBOARDING_TERMS_AND_CONDITIONS_DIALOG)
                            )}
                }

                // Loads the random photo URIs on the io scheduler and emits them one by one.
                // distinctUntilChanged drops only adjacent repeats, so the list [a, a, b] becomes
                // a, b.
                val randomBackgroundImages = mediaStoreInfoProvider.getRandomItems(randomPhotosCount)
                    .subscribeOn(Schedulers.io())
                    .flatMapObservable { Observable.fromIterable(it) }
                    .map { Result.ChangeBackground(it) }
                    .distinctUntilChanged()

                // A failure in any merged stream ends all three. The photo loop zips each photo
                // with an interval tick, so the first photo appears only after one full delay.
                // With the defaults, one pass takes 100 × 3000 ms = 300 s. The zip completes when
                // the photo list runs out, and repeat() resubscribes, restarting both the photos
                // and the ticks. A pass with no photos ends after one delay too, so the photos are
                // looked up again every 3000 ms, not without a pause.
                Observable.merge(
                    totalItemsCounter,
                    showSignInDialogObservable,
                    delayEach(randomBackgroundImages, randomPhotosDelayMillis, TimeUnit.MILLISECONDS)
                        .switchIfEmpty(Observable.empty<Result.ChangeBackground>().delay(randomPhotosDelayMillis, TimeUnit.MILLISECONDS))
                        .repeat()) // repeat when reaches the end
            }
    }

    /**
     * Only the permission prompt and errors become events. Every other result maps to null.
     */
    override fun toEvent(result: Result) = when(result) {
        is Result.ShowStoragePermission -> Event.ShowStoragePermission
        is Result.GenericError -> Event.GenericError(result.throwable)
        else -> null
    }


    /**
     * Each branch returns a modified copy, except SendAnalytics, which sends the event and returns
     * the same state unchanged. Results without a branch, such as ShowStoragePermission and
     * GenericError, leave the state as it is. HideAll clears every field except backgroundPhoto,
     * so the slideshow image stays visible.
     */
    override fun processResult(result: Result, currentViewState: OnboardingViewState): OnboardingViewState =
        when(result) {

            is Result.ShowTitle -> currentViewState.copy(showTitle = true)
            is Result.AnimateCounter -> currentViewState.copy(counter = Pair(result.startCount, result.endCount))
            is Result.ShowCounterLabel -> currentViewState.copy(showCounterLabel = true)
            is Result.ShowCounterDialog -> currentViewState.copy(showCounterDialog = true, counterMessageKey = result.messageKey)
            is Result.ShowSignInDialog -> currentViewState.copy(showSignInDialog = true, signInMessageKey =  result.messageKey, totalSize = result.totalSize)

            is Result.HideAll -> currentViewState.copy(
                showTitle = false,
                counter = null,
                showCounterLabel = false,
                showCounterDialog = false,
                counterMessageKey = null,
                showSignInDialog = false,
                signInMessageKey = null,
                totalSize = null)

            is Result.ChangeBackground -> currentViewState.copy(backgroundPhoto = result.photo)
            is Result.SendAnalytics -> currentViewState.apply { sendAnalyticsEvent(result.event) }
            else -> currentViewState
        }

    /**
     * The starting state comes from OnboardingViewState's own defaults.
     */
    override fun defaultState() = OnboardingViewState()

    /**
     * Turns a throwable into a GenericError result, which toEvent then maps to Event.GenericError.
     */
    override fun handleError(throwable: Throwable) = Result.GenericError(throwable)

    /**
     * Runs while processResult reduces a SendAnalytics result, so the event is sent at the moment
     * that result is folded into state.
     */
    private fun sendAnalyticsEvent(event: com.gallavio.analytics.constants.Event) {
        analytics.sendEvent(event)
    }

    /**
     * If the configuration is not yet initialized, it is fetched first. A failed fetch falls back
     * to the current configuration object, so the key is still read and the Single does not fail.
     * Otherwise the value is read at once without a fetch.
     */
    private fun getRemoteConfig(configKey: RemoteConfigKey): Single<String> =
        if (!remoteConfig.isInitialized()) {
            remoteConfig.fetchRemote()
                .onErrorReturn { remoteConfig }
                .map { it.getString(configKey.key) }
        }
        else
            Single.just(remoteConfig.getString(configKey.key))

    // Delays each item emitted based on the interval passed
    private fun <T : Any> delayEach(source: Observable<T>, interval:  Long, timeUnit: TimeUnit) =
        Observable.zip<T, Long, T>(
            source,
            Observable.interval(interval,timeUnit)
        ) { item: T, _: Long -> item }


}
