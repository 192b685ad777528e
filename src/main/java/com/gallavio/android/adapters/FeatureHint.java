/*
 * Holds one feature hint card as an immutable value: its feature type, image resource, the texts
 * as Observables, and the button's action. The texts are Observables so a card can change its text
 * while it is shown; the String constructor wraps fixed texts so both kinds are read the same way.
 */
package com.gallavio.android.adapters;

import com.gallavio.client.controller.NotificationTriggerFactory;

import io.reactivex.Observable;

/**
 * A feature hint card of the highlights: its feature, image, texts and the action of its button.
 */
public class FeatureHint {

    /**
     * Tells which feature the hint is for.
     */
    private final NotificationTriggerFactory.Type featureId;
    /**
     * Drawable resource id of the card's image.
     */
    private final int imageID;
    private final Observable<String> title;
    private final Observable<String> description;
    private final Observable<String> buttonText;
    /**
     * Runs when the card's button is tapped.
     */
    private final Runnable action;

    public FeatureHint(NotificationTriggerFactory.Type featureId, int imageID, Observable<String> title,
                       Observable<String> description, Observable<String> buttonText, Runnable action) {
        this.featureId = featureId;
        this.imageID = imageID;
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.action = action;
    }

    public FeatureHint(NotificationTriggerFactory.Type featureId, int imageID, String title,
                       String description, String buttonText, Runnable action) {
        // Observable.just emits the string once and completes; for example, a fixed title reaches
        // subscribers as a single value.
        this(featureId, imageID, Observable.just(title), Observable.just(description),
                Observable.just(buttonText), action);
    }

    public NotificationTriggerFactory.Type getFeatureId() {
        return featureId;
    }

    public int getImageID() {
        return imageID;
    }

    public Observable<String> getTitle() {
        return title;
    }

    public Observable<String> getDescription() {
        return description;
    }

    public Observable<String> getButtonText() {
        return buttonText;
    }

    public Runnable getAction() {
        return action;
    }
}
