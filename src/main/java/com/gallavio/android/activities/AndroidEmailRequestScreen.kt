package com.gallavio.android.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.gallavio.androidsync.R
import com.gallavio.client.controller.Controller
import com.gallavio.client.localization.Localization
import com.gallavio.emailvalidation.EmailProfileActionProcessor
import com.gallavio.emailvalidation.EmailValidationEvent
import com.gallavio.emailvalidation.ui.EmailValidationIntent
import com.gallavio.emailvalidation.ui.EmailValidationViewModel
import com.gallavio.emailvalidation.ui.EmailValidationViewState
import com.gallavio.ui.CompositionRoot
import com.gallavio.util.viewmodel.BaseViewModelProvider
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The startup flow's e-mail request: the user gives the account an e-mail address (or has the
 * confirmation link sent again to the one it has) before going on. What shows comes from
 * [EmailValidationViewModel]; once the address is saved or its confirmation link sent, the request
 * is no longer pending and the next screen of the flow opens.
 */
class AndroidEmailRequestScreen : BaseScreenActivity() {

    private val intents = PublishRelay.create<EmailValidationIntent>()
    private val localization: Localization = Controller.getInstance().localization

    private lateinit var viewModel: EmailValidationViewModel
    private lateinit var messageView: TextView
    private lateinit var addressView: EditText
    private lateinit var errorView: TextView
    private lateinit var progressView: View
    private lateinit var saveButton: Button
    private lateinit var sendButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_email_request_screen)
        findViewById<TextView>(R.id.email_request_screen_title)!!.text =
            localization.getLanguage("email_invitation_title_no_emails")
        messageView = findViewById(R.id.email_request_screen_message)!!
        addressView = findViewById(R.id.email_request_screen_address)!!
        errorView = findViewById(R.id.email_request_screen_error)!!
        progressView = findViewById(R.id.email_request_screen_progress)!!
        saveButton = findViewById(R.id.email_request_screen_save_button)!!
        sendButton = findViewById(R.id.email_request_screen_send_button)!!
        saveButton.text = localization.getLanguage("dialog_continue")
        saveButton.setOnClickListener {
            errorView.visibility = View.GONE
            intents.accept(EmailValidationIntent.SaveEmail(addressView.text.toString().trim()))
        }
        sendButton.setOnClickListener {
            errorView.visibility = View.GONE
            intents.accept(EmailValidationIntent.SendValidationEmail)
        }

        viewModel = BaseViewModelProvider.from(this) {
            val userEmailRepository = CompositionRoot.getUserEmailRepository(applicationContext)
            EmailValidationViewModel(userEmailRepository, localization, EmailProfileActionProcessor(userEmailRepository))
        }
        disposables.add(viewModel.viewStates.observeOn(AndroidSchedulers.mainThread()).subscribe { render(it) })
        disposables.add(viewModel.events.observeOn(AndroidSchedulers.mainThread()).subscribe { onEvent(it) })
        viewModel.processIntents(intents) { intents.accept(EmailValidationIntent.RefreshView) }
    }

    private fun render(state: EmailValidationViewState) {
        messageView.text = if (state.message.isEmpty()) {
            localization.getLanguage("email_invitation_main_text_no_emails")
        } else {
            state.message
        }
        // The address the account has already is offered, unless the user has typed one.
        if (addressView.text.isEmpty() && state.mainEmailText.isNotEmpty()) {
            addressView.setText(state.mainEmailText)
        }
        sendButton.text = state.sendEmailButtonText
        sendButton.visibility = if (state.sendEmailButtonVisible) View.VISIBLE else View.GONE
        progressView.visibility = if (state.loading) View.VISIBLE else View.GONE
        saveButton.isEnabled = !state.loading
        sendButton.isEnabled = !state.loading
    }

    private fun onEvent(event: EmailValidationEvent) {
        when (event) {
            is EmailValidationEvent.Error -> {
                errorView.text = event.message
                errorView.visibility = View.VISIBLE
            }
            is EmailValidationEvent.EmailUpdated -> {
                Toast.makeText(this, event.message, Toast.LENGTH_LONG).show()
                goToNextScreen()
            }
            is EmailValidationEvent.ValidationEmailSent -> {
                Toast.makeText(this, event.message, Toast.LENGTH_LONG).show()
                goToNextScreen()
            }
        }
    }

    /**
     * The request is no longer pending: the startup flow goes on past it.
     */
    private fun goToNextScreen() {
        val configuration = Controller.getInstance().configuration
        configuration.isEmailRequestPending = false
        configuration.save()
        goToNextScreenInFlow()
    }

    override fun getScreenId(): Controller.ScreenID = Controller.ScreenID.EMAIL_REQUEST_SCREEN_ID
}
