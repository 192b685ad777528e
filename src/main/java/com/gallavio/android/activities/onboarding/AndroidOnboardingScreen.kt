package com.gallavio.android.activities.onboarding

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.gallavio.android.activities.BaseScreenActivity
import com.gallavio.android.runtime.permissions.Permissions
import com.gallavio.androidsync.R
import com.gallavio.client.controller.Controller
import com.gallavio.onboarding.OnboardingIntent
import com.gallavio.onboarding.OnboardingViewModel
import com.gallavio.onboarding.OnboardingViewState
import com.gallavio.ui.CompositionRoot
import com.gallavio.util.Log
import com.gallavio.util.viewmodel.BaseViewModelProvider
import com.jakewharton.rxrelay2.PublishRelay
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The onboarding: a welcome dialog, then, once the user lets the app read the photos, a counter of
 * the photos and videos on the phone over a changing background of them, and the sign-in dialog.
 * What shows comes from [OnboardingViewModel]; the dialogs' buttons lead to the login or sign-up
 * screen through OnboardingSignInHandler.
 */
class AndroidOnboardingScreen : BaseScreenActivity() {

    companion object {
        private val TAG_LOG = AndroidOnboardingScreen::class.java.simpleName
    }

    private val intents = PublishRelay.create<OnboardingIntent>()

    private lateinit var viewModel: OnboardingViewModel
    private lateinit var background: ImageView
    private lateinit var title: View
    private lateinit var counterLabel: View
    private var backgroundPhoto: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_onboarding_screen)
        background = findViewById(R.id.onboarding_background)!!
        title = findViewById(R.id.onboarding_title)!!
        counterLabel = findViewById(R.id.onboarding_counter_label)!!

        viewModel = BaseViewModelProvider.from(this) { CompositionRoot.createOnboardingViewModel() }
        disposables.add(viewModel.viewStates.observeOn(AndroidSchedulers.mainThread()).subscribe { render(it) })
        disposables.add(viewModel.events.observeOn(AndroidSchedulers.mainThread()).subscribe { onEvent(it) })
        viewModel.processIntents(intents) { intents.accept(OnboardingIntent.Initialize) }
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is OnboardingCounterDialogFragment) {
            disposables.add(fragment.showButtonClicks.subscribe { intents.accept(OnboardingIntent.ShowCounterButtonPressed) })
        }
    }

    private fun render(state: OnboardingViewState) {
        title.visibility = if (state.showTitle) View.VISIBLE else View.INVISIBLE
        counterLabel.visibility = if (state.showCounterLabel) View.VISIBLE else View.INVISIBLE
        if (state.backgroundPhoto != null && state.backgroundPhoto != backgroundPhoto) {
            backgroundPhoto = state.backgroundPhoto
            Picasso.get().load(state.backgroundPhoto).fit().centerCrop().into(background)
        }

        showFragment(R.id.onboarding_counter, state.counter?.let { (start, end) ->
            "counter_${start}_$end" to {
                OnboardingCounterFragment().apply {
                    arguments = Bundle().apply {
                        putInt(OnboardingCounterFragment.EXTRA_START_COUNT, start)
                        putInt(OnboardingCounterFragment.EXTRA_END_COUNT, end)
                    }
                }
            }
        })

        showFragment(R.id.onboarding_dialog, when {
            state.showSignInDialog -> "signin_${state.signInMessageKey}_${state.totalSize}" to {
                OnboardingSignInDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString(OnboardingSignInDialogFragment.EXTRA_MESSAGE_KEY, state.signInMessageKey)
                        putLong(OnboardingSignInDialogFragment.EXTRA_TOTAL_SIZE, state.totalSize ?: 0L)
                    }
                }
            }
            state.showCounterDialog -> "counter_dialog_${state.counterMessageKey}" to {
                OnboardingCounterDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString(OnboardingCounterDialogFragment.EXTRA_MESSAGE_KEY, state.counterMessageKey)
                    }
                }
            }
            else -> null
        })
    }

    /**
     * Puts the fragment (its tag and how to make it) into the container, unless the one there has
     * that tag already; null empties the container. The view model holds the state, so a change
     * made after the activity saved its own is not lost: it is rendered again on return.
     */
    private fun showFragment(containerId: Int, fragment: Pair<String, () -> Fragment>?) {
        val current = supportFragmentManager.findFragmentById(containerId)
        if (current?.tag == fragment?.first) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        if (fragment == null) {
            transaction.remove(current!!)
        } else {
            transaction.replace(containerId, fragment.second(), fragment.first)
        }
        transaction.commitNowAllowingStateLoss()
    }

    private fun onEvent(event: OnboardingViewModel.Event) {
        when (event) {
            is OnboardingViewModel.Event.ShowStoragePermission ->
                Permissions.Request.from(this)
                    .ifAlreadyGrantedCall { intents.accept(OnboardingIntent.StoragePermissionGranted) }
                    .requestStoragePermission()
            is OnboardingViewModel.Event.GenericError ->
                Log.error(TAG_LOG, "Onboarding step failed", event.throwable)
        }
    }

    /**
     * Without access to the photos there is nothing to count: the welcome dialog shows again, from
     * which the user may ask again or log in.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            intents.accept(OnboardingIntent.StoragePermissionGranted)
        } else {
            intents.accept(OnboardingIntent.Initialize)
        }
    }

    override fun getScreenId(): Controller.ScreenID = Controller.ScreenID.ONBOARDING_SCREEN_ID
}
