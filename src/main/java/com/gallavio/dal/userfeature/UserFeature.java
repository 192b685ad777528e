package com.gallavio.dal.userfeature;

/**
 * The user features the app asks about, each with the name the server gives it.
 */
public enum UserFeature {
    MONTAGES("montages"),
    PDFVIEWER("pdfviewer"),
    PHONEBACKUP("phonebackup"),
    SCENES("tagging"),
    SECURELINKS("securelinks"),
    VIEWANDEDIT("msoffice");

    private final String featureName;

    UserFeature(String featureName) {
        this.featureName = featureName;
    }

    public String getFeatureName() {
        return featureName;
    }
}
