/*
 * Publishes the roaming constraint derived from the roaming saver setting as an RxJava stream. A
 * lazily created singleton reads the shared configuration; init registers it on the bus,
 * receiveMessage pushes a recomputed status into a subject on type 5 changes, and asObservable
 * prepends the current status and drops repeats. Changes flow only after init; dispose unregisters
 * and completes the subject, which ends every subscriber's stream.
 */
package com.gallavio.client.network;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.network.RoamingConstraint;
import com.gallavio.network.RoamingConstraintObserverI;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;
import com.gallavio.util.bus.BusService;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RoamingConstraintObserver implements RoamingConstraintObserverI, BusMessageHandler, Disposable {

    private static RoamingConstraintObserver instance;

    private final Configuration configuration;

    private final Subject<RoamingConstraint> roamingConstraintSubject;

    /**
     * Synchronized so concurrent first calls create one instance using the controller's
     * configuration.
     */
    public synchronized static RoamingConstraintObserver getInstance() {
        if (instance == null) {
            Configuration configuration = Controller.getInstance().getConfiguration();
            instance = new RoamingConstraintObserver(configuration);
        }
        return instance;
    }

    protected RoamingConstraintObserver(Configuration configuration) {
        this.configuration = configuration;
        // A PublishSubject keeps no last value, so asObservable supplies the current one.
        roamingConstraintSubject = PublishSubject.create();
    }

    /**
     * Returns itself so the caller can later dispose the bus registration.
     */
    public Disposable init() {
        BusService.registerMessageHandler(Configuration.ConfigurationChangeMessage.class, this);
        return this;
    }

    @Override
    public void dispose() {
        BusService.unregisterMessageHandler(Configuration.ConfigurationChangeMessage.class, this);
        roamingConstraintSubject.onComplete();
    }

    @Override
    public boolean isDisposed() {
        return false;
    }

    @Override
    public boolean runOnSeparateThread() {
        return false;
    }

    public Observable<RoamingConstraint> asObservable() {
        // fromCallable runs getStatus at subscription time; distinctUntilChanged suppresses a
        // change message that leaves the constraint as it was.
        return roamingConstraintSubject
                .startWith(Observable.fromCallable(this::getStatus))
                .distinctUntilChanged();
    }

    @Override
    public void receiveMessage(BusMessage message) {
        // Type 5: roaming saver status changed
        if (message instanceof Configuration.ConfigurationChangeMessage
                && ((Configuration.ConfigurationChangeMessage) message).getType() == 5) {
            // Recomputed from the configuration, not taken from the message.
            roamingConstraintSubject.onNext(getStatus());
        }
    }

    @Override
    public RoamingConstraint getStatus() {
        // Only status 1 means ON; every other value, including unset ones, gives OFF.
        if (configuration.getRoamingSaverStatus() == 1) {
            return RoamingConstraint.ON;
        }
        return RoamingConstraint.OFF;
    }

}
