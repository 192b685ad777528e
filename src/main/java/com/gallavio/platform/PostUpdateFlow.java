package com.gallavio.platform;

import com.gallavio.client.controller.CloseRequestListener;
import com.gallavio.dal.userfeature.UserFeatureRepository;
import com.gallavio.util.RXUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * What follows a plan change when the configuration enables it: the user's features, which the
 * plan decides, are read again from the server, then the screen is asked to close.
 */
public class PostUpdateFlow {

    private final CloseRequestListener closeRequestListener;

    PostUpdateFlow(CloseRequestListener closeRequestListener) {
        this.closeRequestListener = closeRequestListener;
    }

    public void start() {
        Completable.fromAction(() -> UserFeatureRepository.getNewInstance().refreshLocalData())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(closeRequestListener::onCloseRequested, RXUtils.LOG_ERROR);
    }
}
