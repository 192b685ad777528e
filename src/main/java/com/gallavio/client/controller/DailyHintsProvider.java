package com.gallavio.client.controller;

import com.gallavio.dal.DiscardedFeatureRepository;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

/**
 * Chooses which hint to show. A null result completes the Maybe empty, which means no hint.
 */
public class DailyHintsProvider implements HintsProvider {

    private static final NotificationTriggerFactory.Type defaultHint = NotificationTriggerFactory.Type.EXPAND_PHONE;

    @Override
    public Maybe<NotificationTriggerFactory.Type> getHint() {
        // Runs on the io scheduler because it reads the configuration and the discarded-feature
        // repository.
        return Maybe.fromCallable(this::getHintInternal).subscribeOn(Schedulers.io());
    }

    private NotificationTriggerFactory.Type getHintInternal(){
        NotificationTriggerFactory.Type lastUserAlertType = Controller.getInstance().getConfiguration().getLastNativeNotificationUserAlertType();
        //We first check if feature is enabled. If its not compliant we return the default hint
        if(!isEnabled(lastUserAlertType)){
            return getDefaultHint();
        }

        //We've found an Enabled feature previously shown. Can be shown again only if has not been discarded
        return isDiscarded(lastUserAlertType) ? null : lastUserAlertType;
    }

    private boolean isDiscarded(NotificationTriggerFactory.Type type){
        return DiscardedFeatureRepository.getInstance().isFeatureDiscarded(type);
    }

    protected boolean isEnabled(NotificationTriggerFactory.Type type){
        if(type == null){
            return false;
        }

        Controller controller = Controller.getInstance();
        // A type with no registered trigger counts as disabled.
        NotificationTrigger trigger = (NotificationTrigger) NotificationTriggerFactory.getNotificationsProvidersMap(controller).get(type);
        return trigger != null && trigger.isEnabled();
    }

    private NotificationTriggerFactory.Type getDefaultHint(){
        return isDiscarded(defaultHint) ? null : defaultHint;
    }
}
