/*
 * Drives the e-mail invitation card in MVI style. UI intents are merged with repository e-mail
 * updates and mapped one-to-one to actions, which EmailProfileActionProcessor turns into results.
 * The results are scanned into an internal EmailInvitationState and then mapped to view states,
 * and some results also become one-off localized events. States with nothing to show emit no view
 * state.
 */
package com.gallavio.emailinvitation.ui

import android.accounts.AccountManager
import com.gallavio.androidsdk.R
import com.gallavio.client.localization.Localization
import com.gallavio.dal.email.IUserEmailRepository
import com.gallavio.emailvalidation.EmailProfileActionProcessor
import com.gallavio.emailvalidation.EmailValidationAction
import com.gallavio.emailvalidation.EmailValidationEvent
import com.gallavio.emailvalidation.EmailValidationResult
import com.gallavio.permission.PermissionsCheckI
import com.gallavio.profile.model.Email
import com.gallavio.sapi.SAPIException
import com.gallavio.util.viewmodel.BaseViewModel
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction

/**
 * Returns the first e-mail in list order that is VALIDATING or NOT_YET_VALIDATED. Both toViewState
 * and put use it, so the card and the replacement rule act on the same entry.
 */
internal fun List<Email>.findNotValidEmail(): Email? =
        find { e -> e.status == Email.Status.VALIDATING || e.status == Email.Status.NOT_YET_VALIDATED }

class EmailInvitationViewModel(
    private val userEmailRepository: IUserEmailRepository,
    private val localization: Localization,
    private val actionProcessor: EmailProfileActionProcessor,
    private val accountManager: AccountManager,
    private val permissionsCheck: PermissionsCheckI
) : BaseViewModel<EmailInvitationIntent, EmailInvitationViewState, EmailValidationAction, EmailValidationResult, EmailValidationEvent>() {

    override fun processIntents(intents: Observable<EmailInvitationIntent>, init: (() -> Unit)?) {
        // Merging the repository stream means e-mails changed elsewhere reach the reducer as
        // EmailsUpdated intents, alongside the user's intents.
        val newIntents = intents.mergeWith(userEmailRepository.getUserEmailsWithUpdates()
                .map(EmailInvitationIntent::EmailsUpdated))
        super.processIntents(newIntents, init)
    }

    /**
     * Each intent maps to exactly one action of the same name. The current view state plays no
     * part.
     */
    override fun processIntent(intent: EmailInvitationIntent, currentViewState: EmailInvitationViewState): Observable<EmailValidationAction> =
            when (intent) {
                is EmailInvitationIntent.RefreshView -> Observable.just(EmailValidationAction.RefreshView)
                is EmailInvitationIntent.SendValidationEmail -> Observable.just(EmailValidationAction.SendValidationEmail)
                is EmailInvitationIntent.SaveEmail -> Observable.just(EmailValidationAction.SaveEmail(intent.email))
                is EmailInvitationIntent.EmailsUpdated -> Observable.just(EmailValidationAction.EmailsUpdated(intent.emails))
            }

    /**
     * All the work, including the results that mark an operation as started, comes from the action
     * processor.
     */
    override fun processAction(action: EmailValidationAction): Observable<EmailValidationResult> =
            when (action) {
                is EmailValidationAction.RefreshView -> actionProcessor.refresh()
                is EmailValidationAction.SendValidationEmail -> actionProcessor.sendValidation()
                is EmailValidationAction.SaveEmail -> actionProcessor.save(action)
                is EmailValidationAction.EmailsUpdated -> actionProcessor.emailsUpdated(action)
            }

    // Results are folded into an internal state first, which is then mapped to a view state
    override fun stateReducer(): ObservableTransformer<EmailValidationResult, EmailInvitationViewState> =
        ObservableTransformer { result ->
            result
                    .scan(defaultInternalState(), BiFunction { internalState: EmailInvitationState, res: EmailValidationResult ->
                        processResultInternal(res, internalState)
                    })
                    .flatMapMaybe(::toViewState)
        }

    /**
     * View states are built by stateReducer from the internal state. This ignores both arguments
     * and returns an empty view state.
     */
    override fun processResult(result: EmailValidationResult, currentViewState: EmailInvitationViewState): EmailInvitationViewState {
        return defaultState()
    }

    override fun defaultState() = EmailInvitationViewState()

    /**
     * This is the scan seed. Since scan emits the seed first and toViewState maps NoState to
     * nothing, no card is shown before the first result.
     */
    internal fun defaultInternalState(): EmailInvitationState = EmailInvitationState.NoState

    /**
     * The first result turns NoState into a default RealState (no e-mails, not loading, no error)
     * before reducing, so every later step works on a RealState.
     */
    internal fun processResultInternal(result: EmailValidationResult, currentViewState: EmailInvitationState): EmailInvitationState {
        if (currentViewState is EmailInvitationState.RealState) {
            return reduce(currentViewState, result)
        } else {
            return reduce(EmailInvitationState.RealState.default(), result)
        }
    }

    /**
     * Only sent, updated and error results carry a message for the user. All other results map to
     * null.
     */
    override fun toEvent(result: EmailValidationResult): EmailValidationEvent? {
        return when (result) {
            is EmailValidationResult.EmailValidationSent -> validationEvent(result.email.address)
            is EmailValidationResult.EmailUpdated -> emailUpdatedEvent(result.email.address)
            is EmailValidationResult.Error.SapiError -> sapiErrorEvent(result.errorCode)
            is EmailValidationResult.Error.UNKNOWN -> unknownErrorEvent()

            else -> null
        }
    }

    /**
     * An empty list gives the no-email card. Otherwise the first not-valid e-mail picks the card.
     * Example: [A validated, B VALIDATING] shows the validating card for B. A list with no pending
     * e-mail yields an empty Maybe, so flatMapMaybe emits nothing for that state.
     */
    internal fun toViewState(state: EmailInvitationState): Maybe<EmailInvitationViewState> {
        when (state) {
            is EmailInvitationState.NoState -> return Maybe.empty()

            is EmailInvitationState.RealState -> return when {
                state.emails.isEmpty() -> viewStateNoEmail(state.loading)
                else -> {
                    val notValidEmail = state.emails.findNotValidEmail()
                    if (notValidEmail != null) {
                        when (notValidEmail.status) {
                            Email.Status.VALIDATING -> viewStateValidating(notValidEmail.address, state.loading)
                            Email.Status.NOT_YET_VALIDATED -> viewStateNotYetValidated(notValidEmail.address, state.loading)
                            else -> noState()
                        }
                    } else {
                        noState()
                    }
                }
            }
        }
    }

    /**
     * A SAPIException keeps the server's error code. Any other throwable becomes the generic
     * UNKNOWN result.
     */
    override fun handleError(throwable: Throwable): EmailValidationResult {
        return if (throwable is SAPIException) {
            EmailValidationResult.Error.SapiError(throwable.getCode())
        } else {
            EmailValidationResult.Error.UNKNOWN
        }
    }

    private fun reduce(state: EmailInvitationState.RealState, result: EmailValidationResult): EmailInvitationState.RealState {
        // Every result first clears loading and the error, so a spinner or error lasts only until
        // the next result. OperationStarted sets loading again. RefreshResult replaces the whole
        // state with the fresh list.
        val baseState = state.copy(loading = false, errorCode = null)
        return when (result) {
            is EmailValidationResult.OperationStarted -> baseState.copy(loading = true)
            is EmailValidationResult.RefreshResult -> EmailInvitationState.RealState.default().copy(emails = result.emails)
            is EmailValidationResult.EmailUpdated -> baseState.put(result.email)
            is EmailValidationResult.EmailValidationSent -> baseState.put(result.email)
            is EmailValidationResult.Error.UNKNOWN -> baseState.copy(errorCode = "generic")
            is EmailValidationResult.Error.SapiError -> baseState.copy(errorCode = result.errorCode)
        }
    }

    private fun unknownErrorEvent(): EmailValidationEvent.Error {
        // Errors are looked up in the emailvalidation context. Unknown errors use the code
        // "generic", the same code the reducer stores.
        val error = localization.getLanguageWithErrorCode("generic", emailValidationContext)
        return EmailValidationEvent.Error(error)
    }

    private fun sapiErrorEvent(code: String): EmailValidationEvent.Error {
        val error = localization.getLanguageWithErrorCode(code, emailValidationContext)
        return EmailValidationEvent.Error(error)
    }

    private fun validationEvent(emailAddress: String): EmailValidationEvent.ValidationEmailSent {
        // The backslash stops Kotlin templating, so the literal ${EMAIL} placeholder in the
        // localized text is replaced by the address.
        val emailJustSent = localization.getLanguage("email_validation_event_email_just_sent").replace("\${EMAIL}", emailAddress)
        return EmailValidationEvent.ValidationEmailSent(emailJustSent)
    }

    private fun emailUpdatedEvent(emailAddress: String): EmailValidationEvent.EmailUpdated {
        val eventText = localization.getLanguage("email_validation_event_email_updated").replace("\${EMAIL}", emailAddress)
        return EmailValidationEvent.EmailUpdated(eventText)
    }

    private fun viewStateNoEmail(loading: Boolean): Maybe<EmailInvitationViewState> {
        // No e-mail yet, so the save layout is shown and the verify layout is hidden. The address
        // field is prefilled with a suggested address, and the button text is empty.
        val image = R.drawable.card_email
        val title = localization.getLanguage("email_invitation_title_no_emails")
        val field1 = localization.getLanguage("email_invitation_main_text_no_emails")
        val field2 = suggestedEmailAddress()
        return Maybe.just(EmailInvitationViewState(image, title, field1, field2, true, false, "", loading))
    }

    private fun viewStateNotYetValidated(email: String, loading: Boolean): Maybe<EmailInvitationViewState> {
        val image = R.drawable.card_email
        val title = localization.getLanguage("email_invitation_title_not_yet_validated")
        val field1 = localization.getLanguage("email_invitation_main_text_not_yet_validated").replace("\${EMAIL}", email)
        val field2 = localization.getLanguage("email_invitation_verify_button_text_not_yet_validated")
        // Apart from the image and the texts, this card matches the validating one: the save
        // layout is hidden, and the verify layout is shown with the address.
        return Maybe.just(EmailInvitationViewState(image, title, field1, email, false, true, field2, loading))
    }

    private fun viewStateValidating(email: String, loading: Boolean): Maybe<EmailInvitationViewState> {
        val image = R.drawable.card_email_sent
        val title = localization.getLanguage("email_invitation_title_validating")
        val field1 = localization.getLanguage("email_invitation_main_text_validating").replace("\${EMAIL}", email)
        val field2 = localization.getLanguage("email_invitation_verify_button_text_validating")
        return Maybe.just(EmailInvitationViewState(image, title, field1, email, false, true, field2, loading))
    }

    private fun noState(): Maybe<EmailInvitationViewState> = Maybe.empty()

    /**
     * Falls back to an empty string when there is no Google account or the permission is missing.
     */
    private fun suggestedEmailAddress() = googleEmailAddresses().firstOrNull() ?: ""

    private fun googleEmailAddresses(): List<String> {
        // Account names are read only when contacts permission is granted; without it no
        // suggestion is made.
        if (permissionsCheck.isContactsPermissionGranted) {
            return accountManager.getAccountsByType("com.google").map { it.name }
        }
        return emptyList()
    }

    /**
     * NoState differs from a RealState with an empty list. The empty RealState renders the
     * no-email card, while NoState renders nothing.
     */
    internal sealed class EmailInvitationState {
        object NoState : EmailInvitationState()
        data class RealState(
            val emails: List<Email>,
            val loading: Boolean = false,
            val errorCode: String? = null
        ) : EmailInvitationState() {

            companion object {
                fun default() = RealState(emptyList(), false, null)
            }

            // Replaces the email with the same address, or else swaps the pending not-valid email for the new one
            fun put(email: Email): EmailInvitationState.RealState {
                // Example: with [a NOT_YET_VALIDATED], putting b gives [b], and putting a as
                // VALIDATING gives [a VALIDATING] in the same position. Only the first pending
                // e-mail is removed, and a new address is appended at the end.
                val e = emails.firstOrNull { it.address == email.address }
                return when (e) {
                    null -> {
                        val mutEmails = emails.toMutableList()
                        val notValidEmail = mutEmails.findNotValidEmail()
                        if (notValidEmail != null) {
                            mutEmails.remove(notValidEmail)
                        }
                        mutEmails.add(email)
                        copy(emails = mutEmails.toList())
                    }
                    else -> {
                        val updatedEmails = emails.map { if (it.address == email.address) email else it }
                        copy(emails = updatedEmails.toList())
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Localization context used for every error message lookup.
         */
        private const val emailValidationContext = "emailvalidation"
    }
}
