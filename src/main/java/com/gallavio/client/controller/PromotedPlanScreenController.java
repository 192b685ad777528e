/*
 * Builds the stream of states for the promoted plan screen. Offline, the stream is a single
 * no-connection update. Otherwise it emits loading, then one update built from the promoted plan,
 * with any error replaced by an error update and the work subscribed on the io scheduler. Each
 * update carries the plan, a feature list led by a storage entry, and a flag for whether other
 * plans exist. Features come either from the plan's packages, grouped per package, or from the
 * user's whole feature list. Only features with a localized subtitle key are kept. Repositories
 * are created lazily unless they are supplied through the with methods.
 */
package com.gallavio.client.controller;

import androidx.annotation.NonNull;

import com.gallavio.client.localization.Localization;
import com.gallavio.dal.PromotedPlanRepository;
import com.gallavio.dal.userfeature.IUserFeatureRepository;
import com.gallavio.dal.userfeature.UserFeatureRepository;
import com.gallavio.features.model.Feature;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.subscription.model.Plan;
import com.gallavio.util.Log;
import com.gallavio.util.MetadataItemUtils;
import com.gallavio.util.StringUtil;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class PromotedPlanScreenController {

    private static final String TAG_LOG = PromotedPlanScreenController.class.getSimpleName();

    private IUserFeatureRepository userFeatureRepository;

    /**
     * Plan repository, created on first use by getPromotedPlanRepository unless set through
     * withPromotedPlanRepository.
     */
    private PromotedPlanRepository subscriptionHanlder;

    /**
     * Suffixes for the storage feature's localized title and subtitle; for LIMITED, the title's
     * ${QUOTA} is also replaced with the readable quota.
     */
    public static final String UNLIMITED = "unlimited_quota";
    private static final String LIMITED = "limited_quota";

    /**
     * Status-only updates reused across streams; they carry no plan or features.
     */
    PromotedPlanScreenUpdate noConnection = new PromotedPlanScreenUpdate() {
        @Override
        public Status getStatus() {
            return Status.NO_CONNECTION;
        }
    };

    PromotedPlanScreenUpdate loading = new PromotedPlanScreenUpdate() {
        @Override
        public Status getStatus() {
            return Status.LOADING;
        }
    };

    private PromotedPlanScreenUpdate error = new PromotedPlanScreenUpdate() {
        @Override
        public Status getStatus() {
            return Status.ERROR;
        }
    };

    /**
     * Connectivity is checked once, when this method is called and not on subscription, so a
     * stream obtained while offline stays a single no-connection update.
     */
    public Observable<PromotedPlanScreenUpdate> getPromotedPlanUpdates() {
        if (!PlatformFactory.createNetworkStatus().isConnected()) {
            Log.debug(TAG_LOG, "no network, returning no connection promoted plan screen status");
            return Observable.just(noConnection);
        }

        // concat emits loading first and then the built update; if the plan Maybe completes empty,
        // only loading is emitted. onErrorReturnItem turns any failure into the error update and
        // completes.
        Observable<PromotedPlanScreenUpdate> result = Observable.concat(
                Observable.just(loading),
                getPromotedPlanScreenUpdate().toObservable())
            .onErrorReturnItem(error)
            .subscribeOn(Schedulers.io());
        return result;
    }

    /**
     * Only the first emitted plan is used. Building the feature list and the other-plans flag
     * blocks inside map, and the callers place that work on the io scheduler.
     */
    private Maybe<PromotedPlanScreenUpdate> getPromotedPlanScreenUpdate() {
        return getPromotedPlanRepository().getPromotedPlanImmediate()
                .toObservable()
                .map(currentPlan -> {
                    List<PromotedPlanScreenUpdate.VisibleFeature> visibleFeatures =
                            this.getVisibleFeatures(currentPlan);
                    boolean hasOtherPlans = getHasOtherPlans(currentPlan);
                    return new PromotedPlanScreenUpdate(currentPlan, visibleFeatures, hasOtherPlans);
                })
                .firstElement();
    }

    /**
     * Same loading, update and error shape as getPromotedPlanUpdates, but the features come from
     * the user's whole feature list instead of the plan's packages.
     */
    public Observable<PromotedPlanScreenUpdate> getPromotedPlanUpdatesNotSeparatedByPlan() {
        if (!PlatformFactory.createNetworkStatus().isConnected()) {
            Log.debug(TAG_LOG, "no network, returning no connection promoted plan screen status");
            return Observable.just(noConnection);
        }

        Observable<PromotedPlanScreenUpdate> result = Observable.concat(
                Observable.just(loading),
                getPromotedPlanScreenUpdateNotSeparatedByPlan().toObservable())
                .onErrorReturnItem(error)
                .subscribeOn(Schedulers.io());
        return result;
    }

    private Maybe<PromotedPlanScreenUpdate> getPromotedPlanScreenUpdateNotSeparatedByPlan() {
        // An empty plan Maybe yields no update; otherwise the feature Single is combined with the
        // other-plans flag into one update.
        return getPromotedPlanRepository().getPromotedPlanImmediate()
                .flatMap(currentPlan -> getVisibleFeaturesNotSeparatedByPlan(currentPlan)
                        .flatMapMaybe(visibleFeatures-> {
                            boolean hasOtherPlans = getHasOtherPlans(currentPlan);
                            return Maybe.just(new PromotedPlanScreenUpdate(currentPlan, visibleFeatures, hasOtherPlans));
                        })
                );
    }

    /**
     * Returns false outright when an upgrade link is available. Otherwise it returns true only if
     * some listed plan has a name different from the current plan's, so a list that only repeats
     * the current plan counts as no other plans. It blocks on the repository.
     */
    private boolean getHasOtherPlans(Plan currentPlan) {
        SubscriptionHelper subscriptionHelper = new SubscriptionHelper();

        if (subscriptionHelper.isUpgradeLinkAvailable()) {
            return false;
        }

        List<Plan> plans = getPromotedPlanRepository().getAllPlansExceptCurrentImmediate().blockingGet();
        for (Plan plan : plans) {
            if (!currentPlan.getName().equals(plan.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Looks up the feature title key with a suffix such as a feature name, UNLIMITED or LIMITED.
     */
    private static String getFeatureTitle(String suffix) {
        return Controller.getInstance().getLocalization().getLanguageWithSuffixes(
                "promoted_plan_feature_description_title", suffix);
    }

    /**
     * Returns the storage entry first, then package features in package order, and blocks until
     * the list is complete.
     */
    public List<PromotedPlanScreenUpdate.VisibleFeature> getVisibleFeatures(Plan currentPlan) {
        return extractFeaturesFromPackages(currentPlan)
                .startWith(getStorageVisibleFeature(currentPlan).toObservable())
                .toList()
                .blockingGet();
    }

    public Single<List<PromotedPlanScreenUpdate.VisibleFeature>> getVisibleFeaturesNotSeparatedByPlan(Plan currentPlan) {
        // Non-blocking variant: a Single of the storage entry followed by every described feature
        // from the user's first feature snapshot.
        return extractFeatures()
                .startWith(getStorageVisibleFeature(currentPlan).toObservable())
                .toList();
    }

    private Observable<PromotedPlanScreenUpdate.VisibleFeature> extractFeatures() {
        // Takes only the first feature snapshot and passes it through removePdfIfOfficeIsThere;
        // getVisibleFeatureMaybe then drops names without a description.
        return getUserFeatureRepository().getFeaturesObservable().firstElement()
                .map(PromotedPlanScreenControllerHelperKt::removePdfIfOfficeIsThere)
                .flatMapObservable(Observable::fromIterable)
                .map(Feature::getName)
                .flatMapMaybe(this::getVisibleFeatureMaybe);
    }

    private Observable<PromotedPlanScreenUpdate.VisibleFeature> extractFeaturesFromPackages(Plan currentPlan) {
        // A null plan, or null or empty packages, gives no features. Otherwise one stream per
        // package is built eagerly with blockingGet and then concatenated, so packages keep their
        // order. A feature found in two packages appears in both groups.
        if (currentPlan != null && currentPlan.getPackages() != null && currentPlan.getPackages().size() != 0) {
            return Observable.concat(
                    (Iterable<? extends ObservableSource<? extends PromotedPlanScreenUpdate.VisibleFeature>>)
                            Observable.fromIterable(currentPlan.getPackages())
                                    .map(this::extractFeaturesFromSinglePackage)
                                    .toList().blockingGet());
        } else {
            return Observable.empty();
        }
    }

    private Observable<PromotedPlanScreenUpdate.VisibleFeature> extractFeaturesFromSinglePackage(String packageName) {
        // Names the features of one package, removes duplicates through a HashSet, then sorts
        // case-insensitively; for example Versioning, antivirus, Tagging becomes antivirus,
        // Tagging, Versioning.
        return getUserFeatureRepository().getFeaturesObservable().firstElement()
                .flatMapObservable(Observable::fromIterable)
                .filter(feature -> feature.getPackages().contains(packageName))
                .map(Feature::getName)
                .toList()
                .map(l -> new HashSet<String>(l))
                .map(s -> {
                    ArrayList<String> listFromSet = new ArrayList<>(s);
                    Collections.sort(listFromSet, (s1, s2) -> s1.toLowerCase().compareTo(s2.toLowerCase()));
                    return listFromSet;
                })
                .flatMapObservable(Observable::fromIterable)
                .flatMap(s -> getVisibleFeatureMaybe(s).toObservable());
    }

    private Maybe<PromotedPlanScreenUpdate.VisibleFeature> getVisibleFeatureMaybe(String featureName) {
        // Without the subtitle key in localization, the feature is dropped from every list.
        if (!isFeatureDescriptionAvailable(featureName)) {
            return Maybe.empty();
        }
        String featureTitle = getFeatureTitle(featureName);
        String featureSubtitle = getFeatureSubtitle(featureName);
        PromotedPlanScreenUpdate.VisibleFeature.Icon icon = getFeatureIcon(featureName);
        List<String> packages = getFeaturePackages(featureName);
       return Maybe.just(new PromotedPlanScreenUpdate.VisibleFeature(featureTitle, featureSubtitle, icon, packages));
    }

    private PromotedPlanScreenUpdate.VisibleFeature.Icon getFeatureIcon(String name) {
        // Unknown names map to UNDEFINED; pdfviewer and msoffice share the VIEWANDEDIT icon.
        switch(name) {
            case "phonebackup":
                return PromotedPlanScreenUpdate.VisibleFeature.Icon.BACKUP;
            case "editpicture":
                return PromotedPlanScreenUpdate.VisibleFeature.Icon.EDIT_PICTURES;
            case "versioning":
                return PromotedPlanScreenUpdate.VisibleFeature.Icon.VERSIONING;
            case "facerecognition":
                return PromotedPlanScreenUpdate.VisibleFeature.Icon.FACES;
            case "desktop":
                return PromotedPlanScreenUpdate.VisibleFeature.Icon.DESKTOP;
            case "transcoding":
                return PromotedPlanScreenUpdate.VisibleFeature.Icon.TRANSCODING;
            case "pdfviewer":
                return PromotedPlanScreenUpdate.VisibleFeature.Icon.VIEWANDEDIT;
            case "msoffice":
                return PromotedPlanScreenUpdate.VisibleFeature.Icon.VIEWANDEDIT;
            case "securelinks":
                return PromotedPlanScreenUpdate.VisibleFeature.Icon.SECURELINK;
            case "montages":
                return PromotedPlanScreenUpdate.VisibleFeature.Icon.MONTAGES;
            case "antivirus":
                return PromotedPlanScreenUpdate.VisibleFeature.Icon.ANTIVIRUS;
            case "tagging":
                return PromotedPlanScreenUpdate.VisibleFeature.Icon.TAGGING;
            default:
                return PromotedPlanScreenUpdate.VisibleFeature.Icon.UNDEFINED;
        }
    }

    private boolean isFeatureDescriptionAvailable(String featureName) {
        // The key is built as promoted_plan_feature_description_subtitle__ followed by the name,
        // for example ...subtitle__tagging.
        String key = "promoted_plan_feature_description_" + "subtitle" + "__" +  featureName;
        return Controller.getInstance().getLocalization().isKeyPresent(key);
    }

    private IUserFeatureRepository getUserFeatureRepository() {
        if (userFeatureRepository == null) {
            userFeatureRepository = UserFeatureRepository.getNewInstance();
        }
        return userFeatureRepository;
    }

    /**
     * A nolimit plan gets the unlimited title, subtitle and icon. Otherwise the quota string is
     * parsed as a long and shown in readable form in ${QUOTA}. If that throws, for example on a
     * null or non-numeric quota, the storage entry is left out by returning empty. The entry
     * always has an empty package list.
     */
    private Maybe<PromotedPlanScreenUpdate.VisibleFeature> getStorageVisibleFeature(Plan currentPlan) {
        String title;
        String subtitle;
        PromotedPlanScreenUpdate.VisibleFeature.Icon icon;

        if(currentPlan.getNolimit()) {
            title =  getFeatureTitle(UNLIMITED);
            subtitle = getFeatureSubtitle(UNLIMITED);
            icon = PromotedPlanScreenUpdate.VisibleFeature.Icon.UNLIMITED_STORAGE;
        } else {
            try {
                title = getFeatureTitle(LIMITED)
                        .replace("${QUOTA}",
                                MetadataItemUtils.getFileSizeAsHuman(
                                        Long.valueOf(Long.parseLong(currentPlan.getQuota()))));
            } catch (Exception exc) {
                return Maybe.empty();
            }

            subtitle = getFeatureSubtitle(LIMITED);
            icon = PromotedPlanScreenUpdate.VisibleFeature.Icon.LIMITED_STORAGE;
        }
        return Maybe.just(new PromotedPlanScreenUpdate.VisibleFeature(title,
                subtitle, icon, Arrays.asList()));
    }

    private String getFeatureSubtitle(String suffix) {
        Localization localization = Controller.getInstance().getLocalization();
        // The subtitle's ${APP_NAME} placeholder is replaced with the localized app name.
        String subtitle = localization.getLanguageWithSuffixes(
                "promoted_plan_feature_description_subtitle", suffix);
        subtitle = StringUtil.replaceAll(subtitle, "${APP_NAME}",
                localization.getLanguage("app_name"));
        return subtitle;
    }

    private List<String> getFeaturePackages(String featureName) {
        // A non-null lookup is unwrapped with get() to read its packages; a null lookup gives an
        // empty list.
        if (getUserFeatureRepository().getFeatureImmediateByName(featureName) != null) {
            return getUserFeatureRepository().getFeatureImmediateByName(featureName).get().getPackages();
        } else {
            return Arrays.asList();
        }
    }

    @NonNull
    private PromotedPlanRepository getPromotedPlanRepository() {
        if(subscriptionHanlder == null) {
            subscriptionHanlder = new PromotedPlanRepository();
        }
        return subscriptionHanlder;
    }

    /**
     * Replaces the repository that would otherwise be created lazily and returns this, so calls
     * can be chained before the first stream is requested.
     */
    public PromotedPlanScreenController withPromotedPlanRepository(PromotedPlanRepository subscriptionHanlder) {
        this.subscriptionHanlder = subscriptionHanlder;
        return this;
    }

    /**
     * Same chaining setter for the feature repository, used by every feature lookup in place of a
     * lazily created one.
     */
    public PromotedPlanScreenController withUserFeatureRepository(UserFeatureRepository userFeatureRepository) {
        this.userFeatureRepository = userFeatureRepository;
        return this;
    }
}
