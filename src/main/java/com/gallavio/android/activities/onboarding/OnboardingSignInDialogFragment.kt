/*
 * Shows an onboarding prompt that invites the user to sign up, with a message sized to the total
 * from its arguments. The lazy fields read the fragment arguments and the app-wide customization
 * on first use, so arguments must be attached before the view is created. When the customization's
 * default auth type is 0, a terms checkbox with terms and privacy-policy links is shown. A sign-up
 * click is then blocked with a toast until the box is checked. Otherwise the click hands off to
 * OnboardingSignInHandler to start sign-up.
 */
package com.gallavio.android.activities.onboarding

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.gallavio.androidsync.R
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.ToastUtils
import com.gallavio.client.customization.Customization
import com.gallavio.onboarding.OnboardingSignInHandler
import com.gallavio.ui.TextViewUtils
import com.gallavio.util.MetadataItemUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textview.MaterialTextView
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.functions.Consumer

class OnboardingSignInDialogFragment : Fragment() {
    /**
     * A missing argument yields 0, which selects the no-photos message below.
     */
    private val totalSize by lazy { arguments?.getLong(EXTRA_TOTAL_SIZE, 0L) ?: 0L }
    /**
     * Holds the name of a string resource, resolved at runtime by the private getString overload
     * rather than by resource ID.
     */
    private val messageKey by lazy { arguments?.getString(EXTRA_MESSAGE_KEY, "") ?: "" }
    private val customization: Customization by lazy { Controller.getInstance().customization }

    /**
     * This one flag drives both the checkbox row's visibility and the gate on the sign-up click.
     */
    private val requiresTermsAndConditionsAcceptance: Boolean by lazy {
        customization.authTypeDefault == 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_onboarding_signin_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A positive size uses the resource named by messageKey, falling back to the standard
        // dialog text; for example, 0 or a negative size takes the no-photos text. The ${SIZE}
        // placeholder is replaced in both branches.
        val text: String = if (totalSize > 0L) {
            getString(messageKey, getString(R.string.onboarding_sign_in_dialog_text))
                .replace("\${SIZE}", MetadataItemUtils.getFileSizeAsHuman(totalSize))
        } else {
            getString(R.string.onboarding_sign_in_dialog_text_no_photos)
                .replace("\${SIZE}", MetadataItemUtils.getFileSizeAsHuman(totalSize))
        }

        view.findViewById<MaterialTextView>(R.id.onboarding_signin_dialog_text)!!.text = text

        view.findViewById<LinearLayout>(R.id.onboarding_signin_dialog_terms_and_conditions)!!.visibility =
            if (requiresTermsAndConditionsAcceptance) View.VISIBLE else View.GONE

        val tcCheckboxText = getString(R.string.onboarding_sign_in_dialog_terms_and_conditions_checkbox)
        val tcText = getString(R.string.onboarding_sign_in_dialog_terms_and_conditions_text)
        val ppText = getString(R.string.onboarding_sign_in_dialog_privacy_policy_text)
        // The ${TC} and ${PP} placeholders are filled with the same strings that applyLink later
        // searches for, so each link lands on its own label.
        val text2 = tcCheckboxText.replace("\${TC}", tcText).replace("\${PP}", ppText)
        // The inner call links the terms label; its result is then passed to the outer call along
        // with the plain text2 to add the privacy-policy link.
        val links = TextViewUtils.applyLink(
            TextViewUtils.applyLink(text2, tcText, Runnable { launchBrowser(customization.termsAndConditionsUrl) }),
            text2,
            ppText,
            Runnable { launchBrowser(customization.privacyPolicyUrl) }
        )

        TextViewUtils.displayLinks(view.findViewById<MaterialTextView>(R.id.onboarding_signin_dialog_terms_and_conditions_text), links)

        val signupButton = view.findViewById<MaterialButton>(R.id.onboarding_signin_dialog_signup_button)
        // The click stream is only subscribed when the layout contains the sign-up button.
        if (signupButton != null) {
            RxView.clicks(signupButton)
                .subscribe(Consumer {
                    if (requiresTermsAndConditionsAcceptance && !termsAndConditionsAccepted()) {
                        val signUpMessage =
                            getString(R.string.onboarding_sign_in_dialog_signup_check_to_continue).replace("\${TC}", tcText)
                        ToastUtils.showToastMessage(signUpMessage)
                    } else {
                        OnboardingSignInHandler(requireActivity()).triggerSignUp()
                    }
                })
        }
    }

    private fun termsAndConditionsAccepted(): Boolean {
        // The checkbox is read at click time, so the result reflects its current state rather than
        // its state when the view was built.
        val cb: MaterialCheckBox = view?.findViewById<MaterialCheckBox>(R.id.onboarding_signin_dialog_terms_and_conditions_checkbox)!!
        return cb.isChecked
    }

    private fun launchBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    /**
     * getIdentifier returns 0 when no string resource has that name; for example, an undefined key
     * makes this return defaultValue.
     */
    private fun getString(key: String, defaultValue: String): String {
        val resourceId = requireContext().resources
            .getIdentifier(key, "string", requireContext().packageName)
        return if (resourceId != 0) {
            requireContext().resources.getString(resourceId)
        } else {
            defaultValue
        }
    }

    /**
     * Callers put these keys in the fragment's arguments bundle to supply the size and message
     * key.
     */
    companion object {
        const val EXTRA_TOTAL_SIZE = "EXTRA_TOTAL_SIZE"
        const val EXTRA_MESSAGE_KEY = "EXTRA_MESSAGE_KEY"
    }
}
