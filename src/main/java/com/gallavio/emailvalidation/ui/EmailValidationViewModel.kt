/*
 * Drives the email validation screen by turning intents into actions, actions into results, and
 * results into view states and one-off events. User intents are merged with the repository's email
 * update stream, so both take the same path. Each intent maps to one action, which the action
 * processor turns into a result stream. Results are folded by scan into an InnerViewModel (email
 * list, loading flag, error code), and each folded state is rendered as an
 * EmailValidationViewState. Separately, error, update and sent results become localized events.
 */
package com.gallavio.emailvalidation.ui

import com.gallavio.androidsdk.R
import com.gallavio.client.localization.Localization
import com.gallavio.dal.email.IUserEmailRepository
import com.gallavio.emailvalidation.EmailProfileActionProcessor
import com.gallavio.emailvalidation.EmailValidationAction
import com.gallavio.emailvalidation.EmailValidationEvent
import com.gallavio.emailvalidation.EmailValidationResult
import com.gallavio.profile.model.Email
import com.gallavio.sapi.SAPIException
import com.gallavio.util.viewmodel.BaseViewModel
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction

internal class EmailValidationViewModel(
        private val userEmailRepository: IUserEmailRepository,
        private val localization: Localization,
        private val actionProcessor: EmailProfileActionProcessor
): BaseViewModel<EmailValidationIntent, EmailValidationViewState, EmailValidationAction, EmailValidationResult, EmailValidationEvent>(){

    companion object {
        /**
         * Localization context passed with every error-code lookup, for both SAPI and generic
         * errors.
         */
        private var emailValidationContext: String = "emailvalidation"
    }

    /**
     * Repository updates are wrapped as EmailsUpdated intents, so a change made elsewhere reaches
     * the state through the same intent, action and result chain as a user action.
     */
    override fun processIntents(intents: Observable<EmailValidationIntent>, init: (() -> Unit)?) {
        val allIntents = intents.mergeWith(userEmailRepository.getUserEmailsWithUpdates()
                .map { EmailValidationIntent.EmailsUpdated(it) })

        super.processIntents(allIntents, init)
    }

    /**
     * scan with a seed emits the seed first, so subscribers get an empty-list, not-loading state
     * before any result arrives. Each later state is built from the previous InnerViewModel, not
     * from the rendered view state.
     */
    override fun stateReducer(): ObservableTransformer<EmailValidationResult, EmailValidationViewState> =
        ObservableTransformer { results ->
            results.scan(defaultInternalState(), BiFunction { internalState: InnerViewModel, result: EmailValidationResult ->
                processResultInternal(result, internalState)
            })
                    .map { viewModel -> toViewState(viewModel) }
        }

    override fun defaultState(): EmailValidationViewState {
        return EmailValidationViewState.noEmailAddresses()
    }

    internal fun defaultInternalState(): InnerViewModel {
        return InnerViewModel.default()
    }

    /**
     * Each intent maps to exactly one action of the same name; currentViewState is not consulted.
     */
    override fun processIntent(intent: EmailValidationIntent, currentViewState: EmailValidationViewState): Observable<EmailValidationAction> {
        return when(intent){
            is EmailValidationIntent.SaveEmail -> Observable.just(EmailValidationAction.SaveEmail(intent.email))
            is EmailValidationIntent.SendValidationEmail -> Observable.just(EmailValidationAction.SendValidationEmail)
            is EmailValidationIntent.RefreshView -> Observable.just(EmailValidationAction.RefreshView)
            is EmailValidationIntent.EmailsUpdated -> Observable.just(EmailValidationAction.EmailsUpdated(intent.emails))
        }
    }

    /**
     * Each action is handed to the matching action processor method, whose Observable supplies the
     * results for that action.
     */
    override fun processAction(action: EmailValidationAction): Observable<EmailValidationResult> =
        when (action) {
            is EmailValidationAction.SaveEmail -> actionProcessor.save(action)
            is EmailValidationAction.SendValidationEmail -> actionProcessor.sendValidation()
            is EmailValidationAction.RefreshView -> actionProcessor.refresh()
            is EmailValidationAction.EmailsUpdated -> actionProcessor.emailsUpdated(action)
        }

    override fun processResult(result: EmailValidationResult, currentViewState: EmailValidationViewState): EmailValidationViewState {
        return defaultState()
    }

    /**
     * Loading and the error code are cleared before any branch runs, so every result ends a
     * loading phase and drops an earlier error. Only OperationStarted sets loading back on. For
     * example, state {loading=true, errorCode="x"} followed by EmailUpdated gives loading=false,
     * errorCode=null and the email inserted. RefreshResult replaces the whole list with the fresh
     * emails.
     */
    internal fun processResultInternal(result: EmailValidationResult, currentState: InnerViewModel): InnerViewModel{
        val cleanState = currentState.copy(loading = false, errorCode = null)
        return when (result) {
            is EmailValidationResult.Error.SapiError -> cleanState.copy(errorCode = result.errorCode)
            is EmailValidationResult.Error.UNKNOWN -> cleanState.copy(errorCode = "generic")
            is EmailValidationResult.EmailUpdated -> insertEmail(cleanState, result.email)
            is EmailValidationResult.EmailValidationSent -> insertEmail(cleanState, result.email)
            is EmailValidationResult.OperationStarted -> cleanState.copy(loading = true)
            is EmailValidationResult.RefreshResult -> InnerViewModel(result.emails)
        }
    }

    /**
     * Only the two error results and the updated or sent results produce an event.
     * OperationStarted and RefreshResult return null, so they change state without an event.
     */
    override fun toEvent(result: EmailValidationResult): EmailValidationEvent? {
        return when (result) {
            is EmailValidationResult.Error.SapiError -> sapiErrorEvent(result.errorCode)
            is EmailValidationResult.Error.UNKNOWN -> unknownErrorEvent()
            is EmailValidationResult.EmailUpdated -> emailUpdatedEvent(result.email.address)
            is EmailValidationResult.EmailValidationSent -> validationEvent(result.email.address)
            else -> null
        }
    }

    /**
     * A SAPIException keeps its code for the localized message lookup; any other throwable
     * collapses to UNKNOWN, which later maps to the "generic" error code.
     */
    override fun handleError(throwable: Throwable): EmailValidationResult {
        return when (throwable) {
            is SAPIException -> EmailValidationResult.Error.SapiError(throwable.code)
            else -> EmailValidationResult.Error.UNKNOWN
        }
    }

    /**
     * Emails are keyed by address: a new address is appended at the end, and a known one is
     * replaced in its current position, so list order is kept.
     */
    private fun insertEmail(startingPoint: InnerViewModel, email: Email): InnerViewModel{
        return if (startingPoint.doesNotContain(email)) startingPoint + email
        else startingPoint.replace(email)
    }

    private fun unknownErrorEvent(): EmailValidationEvent.Error {
        return EmailValidationEvent.Error(
                this.localization.getLanguageWithErrorCode("generic", emailValidationContext))
    }

    private fun sapiErrorEvent(errorCode: String): EmailValidationEvent.Error {
        return EmailValidationEvent.Error(
                this.localization.getLanguageWithErrorCode(errorCode, emailValidationContext))
    }

    /**
     * The escaped dollar sign makes the search text the literal "${EMAIL}" placeholder rather than
     * a Kotlin template, and every occurrence of it is replaced by the address.
     */
    private fun validationEvent(emailAddress: String): EmailValidationEvent.ValidationEmailSent {
        return EmailValidationEvent.ValidationEmailSent(
                localization.getLanguage("email_validation_event_email_just_sent")
                        .replace("\${EMAIL}", emailAddress))
    }

    private fun emailUpdatedEvent(emailAddress: String): EmailValidationEvent.EmailUpdated{
        return EmailValidationEvent.EmailUpdated(
                localization.getLanguage("email_validation_event_email_updated")
                        .replace("\${EMAIL}", emailAddress))
    }

    private fun toViewState(email: Email): EmailValidationViewState = EmailValidationViewState(
            mainEmailText = email.address,
            message = email.toUserMessage(),
            sendEmailButtonVisible = email.status.toButtonVisibility(),
            sendEmailButtonText = email.status.toButtonText(),
            icon = email.status.toIcon()
    )

    /**
     * Renders the folded state, choosing a layout by how many emails there are.
     */
    internal fun toViewState(viewModel: InnerViewModel): EmailValidationViewState{
        val state = with(viewModel.emails){
            when {
                this.isEmpty() -> EmailValidationViewState.noEmailAddresses()
                // With exactly one email, that email provides both the address and its
                // status-based message, button and icon.
                this.size == 1 -> toViewState(this.single())
                else -> {
                    // Shows the principal address with the state of the last non-principal email
                    val principal = this.find { it.principal } ?: this.first()
                    // For example, [A principal, B VALIDATING, C VALID] shows A's address with C's
                    // message and icon. When no email is marked principal, the first email's
                    // address is used. last throws NoSuchElementException if no email is
                    // non-principal.
                    toViewState(this.last { !it.principal }).copy(mainEmailText = principal.address)
                }
            }
        }

        // The loading flag is applied after every branch, including the empty-list state.
        return state.copy(loading = viewModel.loading)
    }

    /**
     * Status picks the suffix of the localized message key; the "${EMAIL}" placeholder in the text
     * is then filled with this email's address.
     */
    private fun Email.toUserMessage(): String{
        val stateString = when(status){
            Email.Status.NOT_YET_VALIDATED -> "not_yet_validated"
            Email.Status.VALIDATING -> "validating"
            Email.Status.VALID -> "valid"
            Email.Status.INVALID -> "invalid"
        }

        return localization.getLanguageWithSuffixes("email_validation_message", stateString)
                .replace("\${EMAIL}", address)
    }

    /**
     * The send button is shown only while the address is not yet validated or is validating.
     */
    private fun Email.Status.toButtonVisibility(): Boolean{
        return when(this){
            Email.Status.NOT_YET_VALIDATED -> true
            Email.Status.VALIDATING -> true
            Email.Status.VALID -> false
            Email.Status.INVALID -> false
        }
    }

    /**
     * Text is "send" before any validation and "resend" while validating; hidden states get an
     * empty string.
     */
    private fun Email.Status.toButtonText(): String{
        return when(this){
            Email.Status.NOT_YET_VALIDATED -> localization.getLanguage("email_validation_button_text_send_email")
            Email.Status.VALIDATING -> localization.getLanguage("email_validation_button_text_resend_email")
            else -> ""
        }
    }

    /**
     * INVALID reuses the not-valid drawable, so only VALIDATING and VALID have their own icons.
     */
    private fun Email.Status.toIcon(): Int{
        return when(this){
            Email.Status.NOT_YET_VALIDATED -> R.drawable.ic_profile_email_not_valid
            Email.Status.VALIDATING -> R.drawable.ic_profile_email_validating
            Email.Status.VALID -> R.drawable.ic_profile_email_valid
            Email.Status.INVALID -> R.drawable.ic_profile_email_not_valid
        }
    }

    /**
     * Immutable state accumulated by the scan; every change goes through copy.
     */
    data class InnerViewModel(
            val emails: List<Email>,
            val loading: Boolean = false,
            val errorCode: String? = null
    ) {
        companion object {
            fun default() = InnerViewModel(emails = listOf())
            fun loading() = InnerViewModel(emails = listOf(), loading = true)
        }

        /**
         * Appending at the end matters, because the view state shows the status of the last
         * non-principal email.
         */
        operator fun plus(email: Email) = copy(emails = emails + email)
        /**
         * Compares addresses only, so two Email objects with the same address but different status
         * count as the same email.
         */
        fun doesNotContain(email: Email) = emails.find { it.address == email.address } == null
        fun replace(email: Email): InnerViewModel = copy(
                emails = emails.map { if(it.address == email.address) email else it }
        )
    }

}
