package com.gallavio.configuration

/**
 * The remote configuration values the app reads, each under its key.
 */
enum class RemoteConfigKey(val key: String) {
    /** The string resource name of the onboarding counter dialog's text. */
    OnboardingWelcomeMessage("onboarding_welcome_message"),

    /** The string resource name of the onboarding sign-in dialog's text. */
    OnboardingTermsAndConditionsMessage("onboarding_terms_and_conditions_message")
}
