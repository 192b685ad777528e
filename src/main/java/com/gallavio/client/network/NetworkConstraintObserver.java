/*
 * Publishes the network constraint derived from the bandwidth saver setting as an RxJava stream. A
 * lazily created singleton reads the shared configuration; init registers it on the bus,
 * receiveMessage pushes a freshly computed status into a subject on type 6 changes, and
 * asObservable prepends the current status and drops repeats. Changes reach subscribers only after
 * init; dispose unregisters from the bus and completes the subject, ending every subscriber's
 * stream.
 */
package com.gallavio.client.network;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.network.NetworkConstraint;
import com.gallavio.network.NetworkConstraintObserverI;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;
import com.gallavio.util.bus.BusService;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class NetworkConstraintObserver implements NetworkConstraintObserverI, BusMessageHandler, Disposable {

    private static NetworkConstraintObserver instance;

    private final Configuration configuration;

    private final Subject<NetworkConstraint> networkConstraintSubject;

    /**
     * Synchronized so concurrent first calls build a single instance; the configuration is taken
     * from the controller on that first call.
     */
    public synchronized static NetworkConstraintObserver getInstance() {
        if (instance == null) {
            Configuration configuration = Controller.getInstance().getConfiguration();
            instance = new NetworkConstraintObserver(configuration);
        }
        return instance;
    }

    protected NetworkConstraintObserver(Configuration configuration) {
        this.configuration = configuration;
        // A PublishSubject replays nothing to late subscribers, which is why asObservable supplies
        // the current value itself.
        networkConstraintSubject = PublishSubject.create();
    }

    /**
     * Returns itself so the caller holds a Disposable that undoes the registration.
     */
    public Disposable init() {
        BusService.registerMessageHandler(Configuration.ConfigurationChangeMessage.class, this);
        return this;
    }

    @Override
    public void dispose() {
        BusService.unregisterMessageHandler(Configuration.ConfigurationChangeMessage.class, this);
        networkConstraintSubject.onComplete();
    }

    @Override
    public boolean isDisposed() {
        return false;
    }

    @Override
    public boolean runOnSeparateThread() {
        return false;
    }

    public Observable<NetworkConstraint> asObservable() {
        // fromCallable defers getStatus until subscription, so each subscriber first sees the
        // status at subscribe time; distinctUntilChanged drops a change message that maps to the
        // same constraint as before.
        return networkConstraintSubject
                .startWith(Observable.fromCallable(this::getStatus))
                .distinctUntilChanged();
    }

    @Override
    public void receiveMessage(BusMessage message) {
        // Type 6: bandwidth saver status changed
        if (message instanceof Configuration.ConfigurationChangeMessage
                && ((Configuration.ConfigurationChangeMessage) message).getType() == 6) {
            // The status is recomputed from the configuration rather than read from the message.
            networkConstraintSubject.onNext(getStatus());
        }
    }

    @Override
    public NetworkConstraint getStatus() {
        // Status 1 maps to WIFI_ONLY, 2 to WIFI_ONLY_LARGE_ITEMS, and any other value to ANY.
        if (configuration.getBandwidthSaverStatus() == 1) {
            return NetworkConstraint.WIFI_ONLY;
        } else if (configuration.getBandwidthSaverStatus() == 2) {
            return NetworkConstraint.WIFI_ONLY_LARGE_ITEMS;
        }
        return NetworkConstraint.ANY;
    }
}
