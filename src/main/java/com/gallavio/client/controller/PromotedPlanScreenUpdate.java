package com.gallavio.client.controller;

import com.gallavio.subscription.model.Plan;

import java.util.List;

/**
 * A state of the promoted-plan screen: no connection, loading, error, or the promoted plan with
 * its rows (storage first, then features) and whether other plans can be offered.
 */
public class PromotedPlanScreenUpdate {

    public enum Status {
        NO_CONNECTION,
        LOADING,
        ERROR,
        PLAN
    }

    private final Plan plan;
    private final List<VisibleFeature> visibleFeatures;
    private final boolean hasOtherPlans;

    /**
     * A state without plan; subclasses say which.
     */
    protected PromotedPlanScreenUpdate() {
        this(null, null, false);
    }

    public PromotedPlanScreenUpdate(Plan plan, List<VisibleFeature> visibleFeatures, boolean hasOtherPlans) {
        this.plan = plan;
        this.visibleFeatures = visibleFeatures;
        this.hasOtherPlans = hasOtherPlans;
    }

    public Status getStatus() {
        return Status.PLAN;
    }

    public Plan getPlan() {
        return plan;
    }

    public List<VisibleFeature> getVisibleFeatures() {
        return visibleFeatures;
    }

    public boolean getHasOtherPlans() {
        return hasOtherPlans;
    }

    /**
     * A row of the plan: title, subtitle, icon and the feature packages it belongs to.
     */
    public static class VisibleFeature {

        public enum Icon {
            UNLIMITED_STORAGE,
            LIMITED_STORAGE,
            BACKUP,
            EDIT_PICTURES,
            VERSIONING,
            FACES,
            DESKTOP,
            TRANSCODING,
            VIEWANDEDIT,
            SECURELINK,
            MONTAGES,
            ANTIVIRUS,
            TAGGING,
            UNDEFINED
        }

        private final String title;
        private final String subtitle;
        private final Icon icon;
        private final List<String> packages;

        public VisibleFeature(String title, String subtitle, Icon icon, List<String> packages) {
            this.title = title;
            this.subtitle = subtitle;
            this.icon = icon;
            this.packages = packages;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public Icon getIcon() {
            return icon;
        }

        public List<String> getPackages() {
            return packages;
        }
    }
}
