package com.gallavio.android.activities;

import android.app.Activity;

import com.gallavio.client.ui.Screen;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.ui.common.BasicFragmentActivity;
import com.gallavio.util.RXUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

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

    /**
     * Starts the startup flow's screen after this one and closes this one. The flow waits for the
     * server's checks, so it is asked off the main thread.
     */
    protected void goToNextScreenInFlow() {
        disposables.add(Single.fromCallable(() -> CompositionRoot.getStartupFlowIntentSupplier(true, getApplicationContext())
                        .getIntentForNextScreen(getScreenId(), this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(intent -> {
                    startActivity(intent);
                    finish();
                }, RXUtils.LOG_ERROR));
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
