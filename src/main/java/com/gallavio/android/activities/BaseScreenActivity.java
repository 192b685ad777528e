package com.gallavio.android.activities;

import android.app.Activity;

import com.gallavio.client.ui.Screen;
import com.gallavio.ui.common.BasicFragmentActivity;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the screens shown by the display manager: the screen is its own activity. Subscriptions
 * added to {@link #disposables} last until the screen is destroyed.
 */
public abstract class BaseScreenActivity extends BasicFragmentActivity implements Screen {

    protected final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public Activity getUiScreen() {
        return this;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        onScreenReady();
    }

    /**
     * Called after each resume, once the screen's state is restored and dialogs can be shown.
     */
    protected void onScreenReady() {
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
