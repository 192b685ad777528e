/*
 * Builds the e-mail invitation card in the highlights from a layout and links it to an
 * EmailInvitationViewModel. Button taps push intents into a relay, and bind hands that relay to a
 * new view model. The view model's view states come back to render and its events come back to
 * onEvent, both on the main thread. The card keeps no state of its own besides the text typed in
 * the address field.
 */
package com.gallavio.ui.emailinvitation

import android.accounts.AccountManager
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.gallavio.android.runtime.permissions.Permissions
import com.gallavio.androidsync.R
import com.gallavio.emailinvitation.ui.EmailInvitationIntent
import com.gallavio.emailinvitation.ui.EmailInvitationViewModel
import com.gallavio.emailinvitation.ui.EmailInvitationViewState
import com.gallavio.emailvalidation.EmailProfileActionProcessor
import com.gallavio.emailvalidation.EmailValidationEvent
import com.gallavio.ui.CompositionRoot
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The e-mail invitation card of the highlights: with no address it asks for one (save), with an
 * address not yet validated it offers to send the validation mail again.
 */
class EmailInvitationView(private val activity: Activity) : FrameLayout(activity) {

    /**
     * Carries every user action from this view to the view model. A relay never terminates, so it
     * cannot end on an error.
     */
    private val intents = PublishRelay.create<EmailInvitationIntent>()
    private val icon: ImageView
    private val title: TextView
    private val mainText: TextView
    private val saveLayout: View
    private val address: EditText
    private val verifyLayout: View
    private val verifyButton: Button
    private val progress: ProgressBar

    init {
        LayoutInflater.from(activity).inflate(R.layout.vw_email_invitation, this, true)
        // The !! makes construction fail at once if the layout lacks one of these ids.
        icon = findViewById(R.id.email_invitation_icon)!!
        title = findViewById(R.id.email_invitation_title)!!
        mainText = findViewById(R.id.email_invitation_text)!!
        saveLayout = findViewById(R.id.email_invitation_save_layout)!!
        address = findViewById(R.id.email_invitation_address)!!
        verifyLayout = findViewById(R.id.email_invitation_verify_layout)!!
        verifyButton = findViewById(R.id.email_invitation_verify_button)!!
        progress = findViewById(R.id.email_invitation_progress)!!
        findViewById<Button>(R.id.email_invitation_save_button)!!.setOnClickListener {
            // The address is trimmed before it leaves the view, so surrounding spaces never reach
            // the view model.
            intents.accept(EmailInvitationIntent.SaveEmail(address.text.toString().trim()))
        }
        verifyButton.setOnClickListener { intents.accept(EmailInvitationIntent.SendValidationEmail) }
    }

    /**
     * Starts the card's view model; the returned disposable stops it.
     */
    fun bind(): Disposable {
        // Each call builds a fresh view model with its own dependencies taken from the activity.
        val userEmailRepository = CompositionRoot.getUserEmailRepository(activity)
        val viewModel = EmailInvitationViewModel(userEmailRepository, CompositionRoot.getLocalization(),
                EmailProfileActionProcessor(userEmailRepository), AccountManager.get(activity),
                Permissions.Check.from(activity))
        val disposables = CompositeDisposable()
        // States and events are moved to the main thread because render and onEvent change views
        // and show toasts.
        disposables.add(viewModel.viewStates.observeOn(AndroidSchedulers.mainThread()).subscribe { render(it) })
        disposables.add(viewModel.events.observeOn(AndroidSchedulers.mainThread()).subscribe { onEvent(it) })
        // The callback given to processIntents pushes RefreshView into the same relay, so a
        // refresh goes through the same path as a tap.
        viewModel.processIntents(intents) { intents.accept(EmailInvitationIntent.RefreshView) }
        return disposables
    }

    private fun render(state: EmailInvitationViewState) {
        // A null icon leaves whatever image was set before.
        state.icon?.let { icon.setImageResource(it) }
        title.text = state.title
        mainText.text = state.mainText
        // The state's address fills the field only while it is empty, so later states do not
        // overwrite what the user is typing.
        if (address.text.isEmpty()) {
            address.setText(state.emailAddress)
        }
        saveLayout.visibility = if (state.saveLayoutVisible) View.VISIBLE else View.GONE
        verifyLayout.visibility = if (state.verifyLayoutVisible) View.VISIBLE else View.GONE
        verifyButton.text = state.verifyButtonText
        progress.visibility = if (state.loading) View.VISIBLE else View.GONE
    }

    private fun onEvent(event: EmailValidationEvent) {
        // Used as an expression, this when must cover every event kind, so a new kind has to be
        // added here before the code compiles.
        val message = when (event) {
            is EmailValidationEvent.Error -> event.message
            is EmailValidationEvent.ValidationEmailSent -> event.message
            is EmailValidationEvent.EmailUpdated -> event.message
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
}
