/*
 * Singleton that merges three reactive inputs into one stream of troubleshooting statuses: the
 * battery saver state, a sticky auto-import trouble flag, and statuses the user has closed.
 * combineLatest recomputes the status whenever any input emits. The result then passes three
 * configuration checks on each emission: the login check, auto import being enabled, and the
 * status not being stored as closed. closeTrouble both persists the closed status and pushes it
 * into the stream, so the current emission turns into ALL_RIGHT and later emissions of that status
 * are filtered out.
 */
package com.gallavio.android.work.media.autoimport.troubleshooting;

import com.gallavio.battery.BatteryLevelControllerI;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.ui.CompositionRoot;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class AutoImportTroubleshootingModel {

    private static final String CONF_KEY_TROUBLE_CLOSED_FORMAT = "CONF_KEY_TROUBLE_CLOSED_%s";

    private static AutoImportTroubleshootingModel instance;
    /**
     * BehaviorSubject with default false, so combineLatest gets a value at once. Only
     * newAutoImportTrouble writes to it, and only true, so once raised it stays raised for this
     * instance's lifetime.
     */
    private final Subject<Boolean> autoImportTrouble = BehaviorSubject.createDefault(false);
    /**
     * PublishSubject carrying statuses just closed by the user; they are fed into troubleshooting
     * as closedStatus.
     */
    private final Subject<TroubleShootingStatus> troublesClosed = PublishSubject.create();

    private AutoImportTroubleshootingModel() {
    }

    public synchronized static AutoImportTroubleshootingModel getInstance() {
        if (instance == null) {
            instance = new AutoImportTroubleshootingModel();
        }

        return instance;
    }

    public Observable<TroubleShootingStatus> getTroubleShootingStatus() {
        // combineLatest emits only after every source has emitted once, which is why the closed
        // stream is started with ALL_RIGHT.
        return Observable.combineLatest(
                batterySaverStatusIntents(),
                autoImportTroubleIntents(),
                troublesClosedIntents(),
                this::troubleshooting
        )
                .filter(this::isUserLoggedIn)
                .filter(this::isAutoImportEnabled)
                .filter(this::isTroubleOpen);
    }

    public void newAutoImportTrouble() {
        autoImportTrouble.onNext(true);
    }

    private Observable<TroubleShootingStatus> troublesClosedIntents() {
        return troublesClosed.startWith(TroubleShootingStatus.ALL_RIGHT);
    }

    private Observable<Boolean> autoImportTroubleIntents() {
        return autoImportTrouble;
    }

    private Observable<BatteryLevelControllerI.BatterySaverStatus> batterySaverStatusIntents() {
        return CompositionRoot.getBatteryLevelController().getBatterySaverStatusObserver();
    }

    /**
     * The configuration write blocks this status in isTroubleOpen from then on. The subject push
     * makes troubleshooting map the current status to ALL_RIGHT right away.
     */
    public void closeTrouble(TroubleShootingStatus status) {
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.saveBooleanKey(String.format(CONF_KEY_TROUBLE_CLOSED_FORMAT, status.toString()), true);
        configuration.save();
        troubleClosed(status);
    }

    private void troubleClosed(TroubleShootingStatus status) {
        troublesClosed.onNext(status);
    }

    /**
     * Battery saver ON outranks the auto-import flag: with saver ON and the flag true the result
     * is BATTERY_SAVER_TROUBLE. Any status other than ON or OFF yields ALL_RIGHT.
     */
    private TroubleShootingStatus troubleshooting(BatteryLevelControllerI.BatterySaverStatus batterySaverStatus, Boolean autoImportTrouble, TroubleShootingStatus closedStatus) {
        TroubleShootingStatus status;
        switch (batterySaverStatus) {
            case ON:
                status = TroubleShootingStatus.BATTERY_SAVER_TROUBLE;
                break;
            case OFF:
                if (autoImportTrouble) {
                    status = TroubleShootingStatus.AUTO_IMPORT_TROUBLE;
                } else {
                    status = TroubleShootingStatus.ALL_RIGHT;
                }
                break;
            default:
                status = TroubleShootingStatus.ALL_RIGHT;
                break;
        }
        if (status.equals(TroubleShootingStatus.ALL_RIGHT)) {
            return status;
        }

        // Only the most recently closed status is compared. For example, closing
        // BATTERY_SAVER_TROUBLE hides it here, but a later AUTO_IMPORT_TROUBLE still passes.
        if (closedStatus.equals(status)) {
            return TroubleShootingStatus.ALL_RIGHT;
        } else {
            return status;
        }
    }

    private boolean isUserLoggedIn(TroubleShootingStatus status) {
        // The argument is ignored; the check reads configuration on every emission.
        return !Controller.getInstance().getConfiguration().isCredentialsCheckPending();
    }

    private boolean isAutoImportEnabled(TroubleShootingStatus status) {
        return Controller.getInstance().getConfiguration().isAutomaticImportItemsIntoDigitalLife();
    }

    /**
     * ALL_RIGHT passes unless a closed key was stored for it, which closeTrouble does only for the
     * status it is given.
     */
    private boolean isTroubleOpen(TroubleShootingStatus status) {
        return !isTroubleClosed(status);
    }

    private boolean isTroubleClosed(TroubleShootingStatus status) {
        Configuration configuration = Controller.getInstance().getConfiguration();
        return configuration.loadBooleanKey(String.format(CONF_KEY_TROUBLE_CLOSED_FORMAT, status.toString()), false);
    }
}
