/*
 * Keeps a set of NotificationTriggerFactory.Type values under one store key, and each change reads
 * the whole set, edits it and writes it back. Every public instance method is synchronized on the
 * repository, so two of these read, edit and write calls on the shared instance cannot interleave
 * and lose a change.
 */
package com.gallavio.dal;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.NotificationTriggerFactory;
import com.gallavio.preferences.Store;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

/**
 * The feature hints the user swiped away, kept in the store so they stay discarded across
 * restarts until a new login clears them.
 */
public class DiscardedFeatureRepository {

    static final String DISCARDED_FEATURES_KEY = "discarded_features_repository";

    /**
     * The full generic HashSet type is captured by an anonymous TypeToken subclass, so store.get
     * is told the element type of the set it reads back.
     */
    private static final Type TYPES_SET = new TypeToken<HashSet<NotificationTriggerFactory.Type>>() {
    }.getType();

    private static DiscardedFeatureRepository instance;

    private final Store store;

    public static synchronized DiscardedFeatureRepository getInstance() {
        if (instance == null) {
            instance = new DiscardedFeatureRepository(Controller.getInstance().getStore());
        }
        return instance;
    }

    protected DiscardedFeatureRepository(Store store) {
        this.store = store;
    }

    public synchronized Set<NotificationTriggerFactory.Type> getDiscardedFeatures() {
        return store.get(DISCARDED_FEATURES_KEY, TYPES_SET, new HashSet<NotificationTriggerFactory.Type>());
    }

    public synchronized boolean isFeatureDiscarded(NotificationTriggerFactory.Type type) {
        return getDiscardedFeatures().contains(type);
    }

    public synchronized void discardFeature(NotificationTriggerFactory.Type type) {
        Set<NotificationTriggerFactory.Type> discarded = getDiscardedFeatures();
        discarded.add(type);
        store.put(DISCARDED_FEATURES_KEY, discarded);
    }

    public synchronized void undoDiscard(NotificationTriggerFactory.Type type) {
        Set<NotificationTriggerFactory.Type> discarded = getDiscardedFeatures();
        // remove reports whether the type was in the set, so undoing a hint that was never
        // discarded writes nothing.
        if (discarded.remove(type)) {
            store.put(DISCARDED_FEATURES_KEY, discarded);
        }
    }

    /**
     * Every hint can show again.
     */
    public synchronized void clear() {
        // Writes an empty set rather than dropping the key, so later reads get an empty set just
        // as when nothing was stored.
        store.put(DISCARDED_FEATURES_KEY, new HashSet<NotificationTriggerFactory.Type>());
    }
}
