package com.gallavio.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gallavio.android.AppInitializer;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.Screen;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.ui.common.BasicFragmentActivity;
import com.gallavio.util.RXUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The launcher screen. Once AppInitializer is ready it asks the startup flow for the next screen,
 * starts it with the extras it was started with (a notification's widget, for one) and closes.
 */
public class AndroidSplashScreen extends BasicFragmentActivity implements Screen {

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash_screen);

        // The startup flow waits for the terms and purchase checks, so it runs off the main thread.
        disposables.add(Single.fromCallable(() -> {
                    AppInitializer.i();
                    return CompositionRoot.getStartupFlowIntentSupplier(true, getApplicationContext()).apply(this);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::goToNextScreen, RXUtils.LOG_ERROR));
    }

    private void goToNextScreen(Intent intent) {
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SPLASH_SCREEN_ID;
    }

    @Override
    public Activity getUiScreen() {
        return this;
    }
}
