package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.SystemInformationModel;
import com.gallavio.util.Version;

import io.reactivex.functions.Predicate;

/**
 * What the server supports, from the system information it last answered: its SAPI version and
 * the features it lists.
 */
public class ServerCaps {

    /**
     * The features the app can offer. A feature that lives on the server is supported when the
     * server lists it; the others (made on the device or on a web page) need nothing from it.
     * Which ones the app offers at all is the branding's choice (Customization.isFeatureEnabled).
     */
    public enum Feature {
        BLOGPOST(true),
        EMAIL_VALIDATION(true),
        FOLDERS_SHARE(true),
        FOLDER_PERMISSIONS(true),
        LOCAL_POTD(false),
        PIC_OF_THE_DAY(true),
        PURCHASE_UPON_SIGNUP(true),
        SHARED_LINKS(true),
        TERMS_ON_API(true),
        UPLOADED_FIELD_ON_SERVER(true),
        WEB_INVITATION_TO_RATE(false),
        WEB_PRIVACY_PAGE(false),
        WHATSAPP_BACKUP_RESTORE(true);

        private final boolean onServer;

        Feature(boolean onServer) {
            this.onServer = onServer;
        }
    }

    private final SystemInformationModel systemInformation;

    private ServerCaps(SystemInformationModel systemInformation) {
        this.systemInformation = systemInformation;
    }

    public static ServerCaps from(SystemInformationModel systemInformation) {
        return new ServerCaps(systemInformation);
    }

    public static ServerCaps from(Configuration configuration) {
        return from(configuration.getSystemInformationModel());
    }

    public static ServerCaps from(Controller controller) {
        return from(controller.getConfiguration());
    }

    /**
     * @throws UnknownSapiVersionException when the server's system information has not been read
     */
    public Version getSapiVersion() throws UnknownSapiVersionException {
        return versionOf(systemInformation);
    }

    /**
     * @throws UnknownSapiVersionException when the server's system information has not been read
     */
    public boolean isSupported(Feature feature) throws UnknownSapiVersionException {
        getSapiVersion();
        return !feature.onServer || systemInformation.getFeatures().contains(feature.name());
    }

    /** True when the server lists the feature with that name. */
    public static Predicate<SystemInformationModel> featureFromServer(String name) {
        return model -> model.getFeatures().contains(name);
    }

    /** True when the server's SAPI version is version or later. */
    public static Predicate<SystemInformationModel> atLeast(Version version) {
        return model -> versionOf(model).compareTo(version) >= 0;
    }

    /** True when the server's SAPI version is before version. */
    public static Predicate<SystemInformationModel> lessThan(Version version) {
        return model -> versionOf(model).compareTo(version) < 0;
    }

    private static Version versionOf(SystemInformationModel model) throws UnknownSapiVersionException {
        String version = model.getSapiVersion();
        if (SystemInformationModel.SAPI_VERSION_UNKNOWN.equals(version)) {
            throw new UnknownSapiVersionException();
        }
        return Version.fromString(version);
    }
}
