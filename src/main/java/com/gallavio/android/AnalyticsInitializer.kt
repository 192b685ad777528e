/*
 * Sets up the analytics system once from an application context. It builds the provider list from
 * boolean resource flags, then hands it to Analytics.init along with the context, a
 * UserPreferences instance and an integer default read from resources. After init returns, it
 * configures Analytics.activityResolver in two passes. The first pass lists activity classes to
 * ignore. The second maps other classes to fixed ActivityName entries. The resolver passes read
 * Analytics.activityResolver, so they run only after Analytics.init has been called.
 */
package com.gallavio.android

import android.content.Context
import android.content.res.Resources

import com.gallavio.analytics.Analytics
import com.gallavio.analytics.AnalyticsProvider
import com.gallavio.analytics.constants.ActivityName
import com.gallavio.analytics.util.ActivityResolver
import com.gallavio.android.activities.AndroidAlbumView
import com.gallavio.android.activities.AndroidDebugToolScreen
import com.gallavio.android.activities.AndroidEditableLabelView
import com.gallavio.android.activities.AndroidHomeScreen
import com.gallavio.android.activities.AndroidMainScreen
import com.gallavio.android.activities.AndroidOpenCollectionScreen
import com.gallavio.android.activities.AndroidOpenTrackScreen
import com.gallavio.android.activities.AndroidPickItemsFromSource
import com.gallavio.android.activities.AndroidReceiveShare
import com.gallavio.android.activities.AndroidSaveToScreen
import com.gallavio.android.activities.AndroidSecureStuffScreen
import com.gallavio.android.activities.AndroidSignupScreen
import com.gallavio.android.activities.AndroidSourceFilteredView
import com.gallavio.android.activities.AndroidSplashScreen
import com.gallavio.android.activities.ExpandPhoneActivity
import com.gallavio.android.activities.IntroduceYourselfEditProfileActivity
import com.gallavio.android.activities.ResetActivity
import com.gallavio.android.activities.SharedLabelScreen
import com.gallavio.android.activities.SimpleEditProfileActivity
import com.gallavio.android.activities.TrackPlaybackQuestion
import com.gallavio.androidsync.R
import com.gallavio.firsthighlight.ui.POTDPreviewActivity
import com.gallavio.preferences.UserPreferences

class AnalyticsInitializer {
    companion object {
        /**
         * Initialize Analytics services.
         * It will init the list of providers and ignores or translates screens/activities in the ActivityResolver
         */
        fun init(appContext: Context) {
            val resources = appContext.resources
            // Init is called before the resolver setup below, because both setup steps take
            // Analytics.activityResolver as it stands after this call.
            Analytics.init(
                    context = appContext,
                    analyticsProviders = getAnalyticsProviders(resources),
                    userPreferences = UserPreferences(appContext),
                    saverStatuDefaultValue = appContext.resources.getInteger(R.integer.analytics_saver_status_default)
            )

            // Ignored activities are registered first, then translated ones, and the two lists
            // share no class, so neither pass undoes the other.
            initIgnoredActivities(Analytics.activityResolver)
            initTranslatedActivities(Analytics.activityResolver)
        }

        private fun initIgnoredActivities(activityResolver: ActivityResolver) {
            // Each activity class listed here is passed to ignore on the resolver.
            activityResolver.apply {
                ignore(AndroidOpenTrackScreen::class.java)
                ignore(AndroidMainScreen::class.java)
                ignore(AndroidDebugToolScreen::class.java) // debug tool screen
                ignore(AndroidSplashScreen::class.java) // ignore splash screen

                ignore(AndroidHomeScreen::class.java)
                ignore(SimpleEditProfileActivity::class.java)
                ignore(TrackPlaybackQuestion::class.java)
            }
        }

        private fun initTranslatedActivities(activityResolver: ActivityResolver) {
            activityResolver.apply {
                // Each call pairs an activity class with the ActivityName to report in its place.
                translate(AndroidSignupScreen::class.java, ActivityName.SignUpScreen)
                translate(ResetActivity::class.java, ActivityName.ResetActivity)
                translate(AndroidSaveToScreen::class.java, ActivityName.SaveToScreen)
                translate(IntroduceYourselfEditProfileActivity::class.java, ActivityName.IntroduceYourselfEditProfileActivity)
                // Receive Share Activity
                translate(AndroidReceiveShare::class.java, ActivityName.ReceiveShare)
                translate(ExpandPhoneActivity::class.java, ActivityName.ExpandPhoneActivity)
                translate(AndroidSecureStuffScreen::class.java, ActivityName.ThisDeviceScreen)
                translate(AndroidAlbumView::class.java, ActivityName.AlbumScreen)
                // AndroidAlbumView and AndroidEditableLabelView both translate to AlbumScreen, so
                // analytics cannot tell these two screens apart.
                translate(AndroidEditableLabelView::class.java, ActivityName.AlbumScreen)
                translate(AndroidSourceFilteredView::class.java, ActivityName.GalleryScreen)
                translate(AndroidOpenCollectionScreen::class.java, ActivityName.OpenCollectionScreen)
                translate(SharedLabelScreen::class.java, ActivityName.SharedScreen)
                translate(AndroidPickItemsFromSource::class.java, ActivityName.PickItemsFromSource)
                translate(POTDPreviewActivity::class.java, ActivityName.POTDPreviewScreen)
            }
        }

        /**
         * The master monitor_enabled flag gates both providers. If it is false the list is empty,
         * even when the Firebase or Swrve flag is true. With all three flags true the list is
         * [Firebase, Swrve] in that order, and with only the master and Swrve flags true it is
         * [Swrve].
         */
        private fun getAnalyticsProviders(resources: Resources): List<AnalyticsProvider> =
            mutableListOf<AnalyticsProvider>().apply {
                if (resources.getBoolean(R.bool.monitor_enabled)) {
                    if (resources.getBoolean(R.bool.monitor_firebase_enabled)) {
                        add(AnalyticsProvider.Firebase)
                    }
                    if (resources.getBoolean(R.bool.monitor_swrve_enabled)) {
                        add(AnalyticsProvider.Swrve)
                    }
                }
            }
    }
}
