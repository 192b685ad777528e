/*
 * Finds the id of the gallery item nearest to the picture of the day off the main thread and
 * delivers it on the main thread. The blocking lookup in PicOfTheDayManager runs on the io
 * scheduler inside a Maybe. A success goes to onDateFound, and any failure goes to onDateNotFound
 * with a null argument.
 */
package com.gallavio.android.controller.picoftheday;

import com.gallavio.client.controller.picoftheday.PicOfTheDayManager;
import com.gallavio.functional.Consumer;
import com.gallavio.util.Log;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PicOfTheDayGoToDateController {

    private static final String TAG_LOG = "PicOfTheDayGoToDateController";

    private final PicOfTheDayManager picOfTheDayManager;

    private PicOfTheDayGoToDateController(PicOfTheDayManager picOfTheDayManager) {
        this.picOfTheDayManager = picOfTheDayManager;
    }

    public static PicOfTheDayGoToDateController getNewInstance() {
        return new PicOfTheDayGoToDateController(PicOfTheDayManager.getNewInstance());
    }

    public void handleGoToDate(
            Consumer<Long> onDateFound,
            Consumer onDateNotFound
    ) {
        try {
            // This catch sees only exceptions thrown while building or subscribing the chain;
            // failures during the lookup arrive through the error consumer instead.
            internalHandleGoToDate(onDateFound, onDateNotFound);
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Error in go to date logic");
        }
    }

    private void internalHandleGoToDate(
            Consumer<Long> onDateFound,
            Consumer onDateNotFound
    ) {
        getIdOfItemNearPicOfTheDay()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        itemId -> {
                            // onDateFound may be null and is then skipped. onDateNotFound is
                            // called without a check, so it must be non-null whenever the lookup
                            // can fail.
                            if (onDateFound != null) { onDateFound.accept(itemId); }
                        },
                        e -> {
                            Log.error(
                                    TAG_LOG,
                                    () -> "Error handling 'go to date' for pic of the day"
                            );
                            onDateNotFound.accept(null);
                        }
                );
    }

    private Maybe<Long> getIdOfItemNearPicOfTheDay() {
        // subscribeOn(Schedulers.io()) moves the blocking call off the caller's thread. In RxJava
        // 2, passing a null id to onSuccess is turned into a NullPointerException error, which
        // ends up in onDateNotFound.
        return Maybe.<Long>create(emitter -> {
            try {
                emitter.onSuccess(picOfTheDayManager.getIdOfItemNearPicOfTheDay());
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io());
    }
}
