/*
 * Drives the montage button and its tooltip from a feature-support stream. The constructor
 * subscribes at once: each distinct support value sets the view's visibility on the main thread.
 * When the stream completes with support on, the tooltip is shown if isShowMontagesTooltip allows
 * it, and the show time is stored in the shared controller cache. dispose drops the subscription
 * and the view reference.
 */
package com.gallavio.client.controller;

import com.gallavio.dal.MontagesFeatureCompat;
import com.gallavio.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class MontageController {

    private static final String TAG_LOG = MontageController.class.getSimpleName();
    protected static final String LAST_POPUP_SHOWN_CACHE_ENTRY_KEY = "LAST_POPUP_SHOWN_CACHE_ENTRY_KEY";

    private static final long PLAY_MONTAGE_TOOLTIP_TIME_DISTANCE = 24 * 60 * 60 * 1000L; // one day

    private MontageView montageContainer;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public MontageController(MontageView montageContainer) {
        this.montageContainer = montageContainer;

        setupMontageButton();
    }

    private void setupMontageButton() {
        // startWith(false) keeps the button hidden until support is reported, and
        // distinctUntilChanged skips repeated values. last(false) holds the tooltip decision until
        // the source completes, then passes on only the final status, so a source that never
        // completes never shows the tip.
        compositeDisposable.add(
                new MontagesFeatureCompat().isMontageFeatureSupported()
                        .startWith(false)
                        .distinctUntilChanged()
                        .doOnNext(status -> Log.debug(TAG_LOG, "received montage feature status change: " + status))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(montageContainer::setMontageVisible)
                        .last(false)
                        .subscribe(status -> {
                            if (status && isShowMontagesTooltip()) {
                                montageContainer.showMontageTip(true);
                                // Storing the show time here is what limits the tooltip to once
                                // per day in isShowMontagesTooltip.
                                Controller.getInstance().getCache().put(LAST_POPUP_SHOWN_CACHE_ENTRY_KEY, System.currentTimeMillis());
                            }
                        })
        );
    }

    public boolean isShowMontagesTooltip() {
        Controller controller = Controller.getInstance();
        boolean alreadyPlayed = controller.getConfiguration().getMontagePlayed();
        Long lastPopupShowTime = (Long) controller.getCache().get(LAST_POPUP_SHOWN_CACHE_ENTRY_KEY);
        if (lastPopupShowTime == null) {
            lastPopupShowTime = 0L;
        }
        long currentTime = System.currentTimeMillis();
        long distanceFromLastPopup = currentTime - lastPopupShowTime;
        // A missing cache entry counts as time 0, which makes the gap huge, so only the played
        // flag decides. The comparison is strict: a tip stored at time T blocks until the clock
        // passes T+86,400,000 ms.
        return !alreadyPlayed && distanceFromLastPopup > PLAY_MONTAGE_TOOLTIP_TIME_DISTANCE;
    }

    public void dispose() {
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        montageContainer = null;
    }
}
