/*
 * Sealed set of onboarding events, each a stateless singleton object.
 */
package com.gallavio.onboarding

sealed class OnboardingIntent {
    object Initialize : OnboardingIntent()
    object StoragePermissionGranted : OnboardingIntent()
    object ShowCounterButtonPressed : OnboardingIntent()
}
