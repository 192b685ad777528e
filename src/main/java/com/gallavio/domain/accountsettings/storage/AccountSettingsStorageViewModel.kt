/*
 * Drives the account storage settings screen as an intent, action, result and state pipeline: each
 * intent becomes one or more actions, each action becomes a stream of results, and each result
 * either reduces into a new view state or becomes a one-shot event. Most handler calls block, so
 * their streams are subscribed on the io scheduler. Remote data is written to a shared LruCache
 * under a single key, and a first load shows that cached copy before fresh data arrives.
 * Cancelling a subscription and emptying the trash each take two steps: the start step only emits
 * a confirmation event, and the confirm step does the work.
 */
package com.gallavio.domain.accountsettings.storage

import android.util.LruCache

import com.gallavio.client.account.AccountQuotaHandler
import com.gallavio.client.account.SubscriptionHandler
import com.gallavio.client.account.SubscriptionInfo
import com.gallavio.client.controller.SubscriptionHelper
import com.gallavio.client.localization.Localization
import com.gallavio.domain.accountsettings.storage.AccountSettingsStorageViewState.SubscriptionViewState
import com.gallavio.functional.Optional
import com.gallavio.subscription.model.Plan
import com.gallavio.trash.ITrashManager
import com.gallavio.util.DateUtil
import com.gallavio.util.Log
import com.gallavio.util.MetadataItemUtils
import com.gallavio.util.StringUtil
import com.gallavio.util.observableOf
import com.gallavio.util.toNullable
import com.gallavio.util.viewmodel.BaseViewModel

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

/**
 * The cache is shared with whoever supplies it and holds only the last remote DataAvailable
 * result, which is used for the initial load and for recovery after a failed cancellation.
 */
class AccountSettingsStorageViewModel(private val accountQuotaHandler: AccountQuotaHandler,
                                      private val subscriptionHandler: SubscriptionHandler,
                                      private val subscriptionHelper: SubscriptionHelper,
                                      private val trashManager: ITrashManager,
                                      private val localization: Localization,
                                      private var cache: LruCache<String, Any>
                                      ) : BaseViewModel<AccountSettingsStorageIntent, AccountSettingsStorageViewState, AccountSettingsStorageAction, AccountSettingsStorageResult, AccountSettingsStorageEvent>() {

    companion object {
        val TAG_LOG: String = AccountSettingsStorageViewModel::class.java.simpleName
        /**
         * There is only one key, so each new remote result overwrites the previous entry rather
         * than adding another.
         */
        val CACHE_KEY: String = AccountSettingsStorageResult.DataAvailable::class.java.simpleName + "_LAST_REMOTE_STATE"
    }

    /**
     * The state starts out as loading, so the screen shows progress until the first cached or
     * remote result reduces it.
     */
    override fun defaultState(): AccountSettingsStorageViewState = AccountSettingsStorageViewState.default().loading()

    /**
     * ConfirmEmptyTrash is the only intent that yields two actions, emitted in order: the trash is
     * emptied, then data is reloaded so the quota figures reflect the freed space.
     */
    override protected fun processIntent(intent: AccountSettingsStorageIntent,
                                         currentViewState: AccountSettingsStorageViewState): Observable<AccountSettingsStorageAction> = when (intent) {
        is AccountSettingsStorageIntent.Load -> Observable.just(AccountSettingsStorageAction.LoadData)
        is AccountSettingsStorageIntent.Update -> Observable.just(AccountSettingsStorageAction.UpdateData)
        is AccountSettingsStorageIntent.UpgradeButtonClick -> Observable.just(AccountSettingsStorageAction.ShowSubscriptions)
        is AccountSettingsStorageIntent.StartCancelCurrentSubscription -> Observable.just(AccountSettingsStorageAction.StartCancelCurrentSubscription)
        is AccountSettingsStorageIntent.ConfirmCancelCurrentSubscription -> Observable.just(AccountSettingsStorageAction.ConfirmCancelCurrentSubscription)
        is AccountSettingsStorageIntent.StartEmptyTrash -> Observable.just(AccountSettingsStorageAction.StartEmptyTrash)
        is AccountSettingsStorageIntent.ConfirmEmptyTrash -> observableOf(AccountSettingsStorageAction.ConfirmEmptyTrash, AccountSettingsStorageAction.UpdateData)
    }

    /**
     * Actions that call the handlers or the trash manager are subscribed on the io scheduler.
     * ShowSubscriptions and StartEmptyTrash only emit a constant result and run where they are
     * subscribed.
     */
    override protected fun processAction(action: AccountSettingsStorageAction): Observable<AccountSettingsStorageResult> = when (action) {
        is AccountSettingsStorageAction.LoadData -> loadData(false).subscribeOn(Schedulers.io())
        is AccountSettingsStorageAction.UpdateData -> loadData(true).subscribeOn(Schedulers.io())
        is AccountSettingsStorageAction.ShowSubscriptions -> Observable.just(AccountSettingsStorageResult.ShowSubscriptions)
        is AccountSettingsStorageAction.StartCancelCurrentSubscription -> startCancelSubscription().subscribeOn(Schedulers.io())
        is AccountSettingsStorageAction.ConfirmCancelCurrentSubscription -> cancelSubscription().subscribeOn(Schedulers.io())
        is AccountSettingsStorageAction.StartEmptyTrash -> startEmptyTrash()
        is AccountSettingsStorageAction.ConfirmEmptyTrash -> confirmEmptyTrash().toObservable().subscribeOn(Schedulers.io())
    }

    override protected fun processResult(result: AccountSettingsStorageResult,
                                         currentViewState: AccountSettingsStorageViewState): AccountSettingsStorageViewState = when (result) {
        // Loading keeps the current fields and only flags loading, while DataAvailable replaces
        // the whole state. EmptyTrashSucceeded sets the trash text to a zero size so it is correct
        // before the follow-up reload lands. All other results leave the state unchanged and reach
        // the view through toEvent.
        AccountSettingsStorageResult.Loading -> currentViewState.loading()
        is AccountSettingsStorageResult.DataAvailable -> result.toViewState()
        is AccountSettingsStorageResult.EmptyTrashSucceeded -> currentViewState.copy(subscriptionTrashUsed = getTrashStorageString(0))
        else -> currentViewState
    }

    /**
     * DataAvailable and Loading map to null here, because they only affect state and produce no
     * event.
     */
    override fun toEvent(result: AccountSettingsStorageResult): AccountSettingsStorageEvent? = when (result) {
        AccountSettingsStorageResult.ShowSubscriptions -> AccountSettingsStorageEvent.ShowSubscriptions
        is AccountSettingsStorageResult.StartCancelSubscription -> result.toEvent()
        AccountSettingsStorageResult.SubscriptionCancelled -> AccountSettingsStorageEvent.SubscriptionCancelled
        AccountSettingsStorageResult.EmptyTrashConfirmation -> AccountSettingsStorageEvent.EmptyTrashConfirmation
        AccountSettingsStorageResult.EmptyTrashSucceeded -> AccountSettingsStorageEvent.EmptyTrashSucceeded
        AccountSettingsStorageResult.EmptyTrashFailed -> AccountSettingsStorageEvent.EmptyTrashFailed
        is AccountSettingsStorageResult.Error -> AccountSettingsStorageEvent.Error(result.throwable)
        else -> null
    }

    /**
     * Any throwable from the pipeline is wrapped in an Error result, which toEvent passes on as an
     * Error event without changing state.
     */
    override protected fun handleError(throwable: Throwable): AccountSettingsStorageResult = AccountSettingsStorageResult.Error(throwable)

    /**
     * An update (UpdateData) goes straight to the remote source without a Loading result or cache
     * read, so the current state stays visible until new data replaces it.
     */
    private fun loadData(update: Boolean): Observable<AccountSettingsStorageResult> = if (update) {
        loadDataFromRemote()
    } else {
        // concat keeps the order fixed: Loading, then the cached data if present, then the remote
        // result. Stale data is therefore always overwritten by fresh data, never the reverse.
        Observable.concat(loadDataFromCache().toObservable(), loadDataFromRemote()).startWith(AccountSettingsStorageResult.Loading)
    }

    private fun loadDataFromRemote(): Observable<AccountSettingsStorageResult> {
        // The blocking handler calls run inside fromCallable, so they execute only on
        // subscription, on the scheduler chosen in processAction.
        return Observable.fromCallable {
            // When there is no current subscription, the stream emits Loading instead of data, so
            // the screen stays in its loading state. Nothing is cached in that case.
            Optional.ofNullable(subscriptionHandler.currentSubscriptionInfo).toNullable()?.let { currentSubscription ->
                val upgradeVisible = subscriptionHelper.isSubscriptionButtonAvailable || subscriptionHelper.isUpgradeLinkAvailable
                // The terminate button is hidden once the subscription has the "canceled" status,
                // even if the helper would allow it.
                val terminateVisible = subscriptionHelper.isTerminateButtonAvailable && !currentSubscription.hasStatus("canceled")
                val accountQuota = accountQuotaHandler.andUpdateAccountQuota
                // A null plan list becomes an empty list, so later plan lookups simply find no
                // match.
                val plans = subscriptionHandler.getAvailableSubscriptionPlans(false)?: listOf()
                val subscriptionHistory = subscriptionHandler.subscriptionHistory
                AccountSettingsStorageResult.DataAvailable(
                        accountQuota,
                        plans,
                        currentSubscription,
                        subscriptionHistory,
                        upgradeVisible,
                        terminateVisible
                )
            } ?: AccountSettingsStorageResult.Loading
        }.doOnNext { storeToCache(it) }
    }

    /**
     * This completes empty when the key is absent or holds something other than DataAvailable,
     * because the safe cast yields null.
     */
    private fun loadDataFromCache(): Maybe<AccountSettingsStorageResult> = Maybe.fromCallable {
        cache.get(CACHE_KEY) as? AccountSettingsStorageResult.DataAvailable
    }

    private fun storeToCache(result: AccountSettingsStorageResult) {
        // Only DataAvailable is cached, so a Loading emitted for a missing subscription never
        // replaces a good cached copy.
        if (result is AccountSettingsStorageResult.DataAvailable) {
            cache.put(CACHE_KEY, result)
        }
    }

// region building and publish AccountSettingsStorageResult

    private fun startCancelSubscription(): Observable<AccountSettingsStorageResult> =
            getCurrentPlanOptional().flatMapObservable {
                // The result carries the Optional plan as it is; toEvent later decides from it
                // which confirmation text to show.
                Observable.just(AccountSettingsStorageResult.StartCancelSubscription(it))
            }

    private fun getCurrentPlanOptional(): Single<Optional<Plan>> {
        // The result is empty when there is no current subscription. Otherwise it holds the first
        // available plan whose name equals the subscription's plan name.
        return Single.fromCallable {
            val availablePlans = subscriptionHandler.getAvailableSubscriptionPlans(false)
            Optional.ofNullable(subscriptionHandler.currentSubscriptionInfo).map { it.plan }.map { planName ->
                Observable.fromIterable(availablePlans)
                        .filter { it.name == planName }
                        .blockingFirst(null)
            }
        }
    }

    /**
     * The stream emits Loading, then SubscriptionCancelled, then a fresh remote load. On any error
     * it emits Error followed by the cached data, if any, so the view leaves its loading state and
     * falls back to the last known figures.
     */
    private fun cancelSubscription(): Observable<AccountSettingsStorageResult> = Single.fromCallable<AccountSettingsStorageResult> {
        subscriptionHandler.cancelSubscriptionPlan()
        AccountSettingsStorageResult.SubscriptionCancelled
    }.toObservable()
            .concatWith(loadDataFromRemote())
            .startWith(AccountSettingsStorageResult.Loading)
            .onErrorResumeNext(Function<Throwable, ObservableSource<out AccountSettingsStorageResult>> { throwable ->
                Observable.concat(
                        Observable.just(AccountSettingsStorageResult.Error(throwable)),
                        loadDataFromCache().toObservable()
                )
            })

    /**
     * No work is done here; the actual emptying waits for ConfirmEmptyTrash.
     */
    private fun startEmptyTrash(): Observable<AccountSettingsStorageResult> =
            Observable.just(AccountSettingsStorageResult.EmptyTrashConfirmation)

    /**
     * Completion maps to true and any error maps to false. A failure therefore becomes
     * EmptyTrashFailed instead of reaching handleError as a generic Error.
     */
    private fun confirmEmptyTrash(): Single<AccountSettingsStorageResult> =
            trashManager.emptyTrash().toSingleDefault(true).onErrorReturnItem(false).map { success ->
                if (success) {
                    AccountSettingsStorageResult.EmptyTrashSucceeded
                } else {
                    AccountSettingsStorageResult.EmptyTrashFailed
                }
            }

// endregion

// region converting AccountSettingsStorageResult to AccountSettingsStorageEvent
    private fun AccountSettingsStorageResult.StartCancelSubscription.toEvent(): AccountSettingsStorageEvent {
        // A plan with period "forever" counts as terminating immediately, and so does a missing
        // plan because of orElse(true). For example, a monthly plan selects the regular message.
        val planTerminatesImmediately = plan.map { it.period == "forever" }.orElse(true)
        val messageKey = if (planTerminatesImmediately) {
            "terminate_service_dialog_message_immediate_termination"
        } else {
            "terminate_service_dialog_message"
        }
        // The "${APP_NAME}" placeholder in the chosen message is replaced with the localized app
        // name.
        val message = localization.getLanguage(messageKey).replace("\${APP_NAME}",
                localization.getLanguage("app_name"))
        // The event carries the finished text, so the view only needs to display it.
        return AccountSettingsStorageEvent.CancelSubscriptionConfirmation(message)
    }
// endregion

// region converting AccountSettingsStorageResult.DataAvailable to AccountSettingsStorageViewState
    private fun AccountSettingsStorageResult.DataAvailable.toViewState() =
            AccountSettingsStorageViewState(
                    false,
                    if (this.accountQuota.isUnlimited) {
                        // For an unlimited quota the total is shown as a localized label, and the
                        // progress bar is turned off (the fourth argument is false).
                        localization.getLanguage("account_settings_storage_unlimited")
                    } else {
                        // A limited quota is shown as a human-readable size of its byte count.
                        MetadataItemUtils.getFileSizeAsHuman(this.accountQuota.quota)
                    },
                    computePercentage(accountQuota.used, accountQuota.quota),
                    !accountQuota.isUnlimited,
                    getUsedStorageString(accountQuota.used),
                    getTrashStorageString(accountQuota.softdeleted),
                    upgradeVisible,
                    terminateVisible,
                    retrieveActiveSubscriptionView(
                            Optional.ofNullable(currentSubscription).map { it.plan }
                                    .let { retrievePlanForSubscription(it, plans) },
                            currentSubscription),
                    retrieveInactiveSubscriptionView(plans, currentSubscription, subscriptionHistory),
                    getTerminateStatusMessage(currentSubscription)
            )

    /**
     * Rounds to the nearest whole percent. For example, 125 used of 1000 gives 12.5, which rounds
     * to 13, and 333 of 1000 gives 33.3, which rounds to 33.
     */
    private fun computePercentage(usedQuota: Long, availableQuota: Long): Int {
        return Math.round(usedQuota.toDouble() / availableQuota.toDouble() * 100.0).toInt()
    }

    /**
     * Also called with 0 after a successful trash emptying, so that both paths produce the same
     * text format.
     */
    private fun getTrashStorageString(count: Long): String =
        getStringWithFileSize(localization, "account_settings_storage_trash", count)

    private fun getUsedStorageString(count: Long): String =
            getStringWithFileSize(localization, "account_settings_storage_used", count)

    /**
     * Every occurrence of the "${N}" placeholder in the localized text is replaced with the
     * formatted size.
     */
    private fun getStringWithFileSize(localization: Localization, key: String, size: Long): String {
        return localization.getLanguage(key).replace("\${N}", MetadataItemUtils.getFileSizeAsHuman(size))
    }

    /**
     * Keeps the first plan with the matching name, except plans that are both free (price 0.0) and
     * "forever", which are dropped. A free monthly plan is kept, but a free permanent plan
     * produces an empty result, so no subscription card is shown for it.
     */
    private fun retrievePlanForSubscription(optional: Optional<String>, plans: List<Plan>): Optional<Plan> =
            optional.map { planName ->
                Observable.fromIterable(plans)
                        .filter { it.name == planName }
                        .filter { it.price != 0.0 || it.period != "forever" }
                        .doOnError { Log.error(TAG_LOG, "error iterating on plans", it) }
                        .blockingFirst(null)
            }

    /**
     * The active card is flagged true, and its expiry is the subscription's next renewal date with
     * no time added.
     */
    private fun retrieveActiveSubscriptionView(activePlan: Optional<Plan>,
                                               activeSubscription: SubscriptionInfo): Optional<SubscriptionViewState> = activePlan.map {
        SubscriptionViewState(
                true,
                it.displayname,
                computeExpirationDate(Optional.ofNullable(activeSubscription.nextRenewal), Optional.empty())
        )
    }

    private fun retrieveInactiveSubscriptionView(plans: List<Plan>,
                                                 activeSubscription: SubscriptionInfo,
                                                 history: List<SubscriptionInfo>): Optional<SubscriptionViewState> {
        // This picks the first history entry that has the "migrated" status and positive remaining
        // time. An entry with no remaining time counts as 0 and is skipped. blockingGet returns
        // null when nothing matches.
        val prevSubscription = Observable.fromIterable(history)
                .filter { it.hasStatus("migrated") }
                .filter { it.remainingTime.orElse(0) > 0 }
                .firstElement().blockingGet()

        // The inactive card shows the migrated subscription's plan, but its expiry is the active
        // subscription's next renewal plus the migrated entry's remaining time.
        return Optional.ofNullable(prevSubscription)
                .map { it.plan }
                .let { retrievePlanForSubscription(it, plans) }
                .map {
                    // The card is flagged false to mark it inactive, which sets it apart from the
                    // active card built above.
                    SubscriptionViewState(
                            false,
                            it.displayname,
                            computeExpirationDate(Optional.ofNullable(activeSubscription.nextRenewal), prevSubscription.remainingTime)
                    )
                }
    }

    private fun computeExpirationDate(nextRenewal: Optional<String>,
                                      remainingTime: Optional<Long>): Optional<String> {
        // The result is empty when there is no next renewal date. Remaining time is added in
        // milliseconds; for example, a renewal at T plus 86,400,000 expires at T plus one day.
        return nextRenewal.map { date ->
            val dateCalendar = DateUtil.parseDateTime(date)
            val nextRenewalMillis = dateCalendar.time.time
            val expiryMillis = nextRenewalMillis + remainingTime.orElse(0L)
            val formattedDate = localization.getDateFormattedLikeOSSettings(expiryMillis)
            // The "${DATE}" placeholder in the localized expiry text is replaced with the date
            // formatted like the OS settings.
            StringUtil.replaceAll(localization.getLanguage("subscription_expires_on"),
                    "\${DATE}", formattedDate)
        }
    }

    private fun getTerminateStatusMessage(currentSubscription: SubscriptionInfo?): Optional<String> {
        // A message is produced only for a non-null subscription with the "canceled" status. Every
        // other case yields an empty result, and no termination notice is shown.
        return if (currentSubscription != null && currentSubscription.hasStatus("canceled")) {
            val deleteDate = currentSubscription.deleteDate
            val today = Calendar.getInstance()
            // The day difference between the delete date and the current time is narrowed to Int
            // and passed as the number for the localized message.
            val daysLeft = DateUtil.getTimeDifferenceInDays(deleteDate, today.timeInMillis)
            Optional.of(localization.getLanguageWithNumber("terminate_service_plan_has_been_canceled", daysLeft.toInt()))
        } else {
            Optional.empty()
        }
    }
// endregion
}
