/*
 * Shows an onboarding message with two buttons. The message text is looked up by a resource name
 * taken from the fragment arguments, with the built-in counter dialog text as the fallback. Clicks
 * on the show button are pushed into showButtonClicks for whatever observes it. The login button
 * starts sign-in through OnboardingSignInHandler on the hosting activity.
 */
package com.gallavio.android.activities.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.gallavio.androidsync.R
import com.gallavio.client.controller.Controller
import com.gallavio.client.ui.DisplayManager
import com.gallavio.onboarding.OnboardingSignInHandler
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxrelay2.PublishRelay

class OnboardingCounterDialogFragment : Fragment() {

    companion object {

        const val EXTRA_MESSAGE_KEY = "EXTRA_MESSAGE_KEY"
    }

    /**
     * Resource name of the message string; a missing argument or Bundle yields an empty name.
     */
    private val messageKey: String by lazy {
        arguments?.getString(EXTRA_MESSAGE_KEY, "") ?: ""
    }

    private val displayManager: DisplayManager by lazy {
        Controller.getInstance().displayManager
    }

    /**
     * Emits one item per show-button click, because onViewCreated subscribes the button's click
     * stream straight into it.
     */
    internal val showButtonClicks = PublishRelay.create<Any>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.fragment_onboarding_counter_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<MaterialTextView>(R.id.onboarding_counter_dialog_text)?.let {
            it.text = getString(messageKey, getString(R.string.onboarding_counter_dialog_text))
        }

        this.view!!.findViewById<MaterialButton>(R.id.onboarding_counter_dialog_show_button)?.let {

            RxView.clicks(it).subscribe(showButtonClicks)
        }

        this.view!!.findViewById<MaterialButton>(R.id.onboarding_counter_dialog_login_button)?.let {

            RxView.clicks(it).subscribe {
                // A fresh handler is built for each click, and requireActivity throws if the
                // fragment is no longer attached.
                OnboardingSignInHandler(requireActivity()).triggerLogin()
            }
        }
    }

    /**
     * Looks up the string resource named [key]; falls back to [s] when no such resource exists.
     */
    private fun getString(key: String, s: String): String {
        val resources = requireContext().resources
        // getIdentifier returns 0 when the app package has no string resource with this name, and
        // that selects the fallback text.
        val identifier = resources.getIdentifier(key, "string", requireContext().packageName)
        return if (identifier != 0) {
            requireContext().resources.getString(identifier)
        } else {
            s
        }
    }
}
