package com.gallavio.client.services;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.SourcePlugin;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Enumeration;
import java.util.Vector;

public class ServicesUtils {

    /**
     * All three checks return false for a null service, whatever its flags.
     */
    public static boolean getServiceHasConnectionErrorAndImportEnabled(Service service) {
        return service != null && service.getHasConnectionError() && importEnabled(service);
    }

    public static boolean getServiceNotAvailableAndImportEnabled(Service service) {
        return service != null && !service.isAvailable() && importEnabled(service);
    }

    public static boolean getServiceNotAvailableAndImportDisabled(Service service) {
        return service != null && !service.isAvailable() && !importEnabled(service);
    }

    /**
     * True when at least one source is imported. The service must not be null.
     */
    public static boolean importEnabled(Service service) {
        Vector<String> importedSources = service.getImportedSources();
        return importedSources != null && !importedSources.isEmpty();
    }

    public static Service getFacebookService(Controller controller) {
        return getService(ExternalServices.SERVICE_NAME_FACEBOOK, controller);
    }

    public static Service getDropboxService(Controller controller) {
        return getService(ExternalServices.SERVICE_NAME_DROPBOX, controller);
    }

    /**
     * Returns null when no ExternalServices exists, or when no cached row has this name.
     */
    public static Service getService(String serviceName, Controller controller) {
        ExternalServices externalServices = controller.getExternalServices();
        if (externalServices != null) {
            return externalServices.getService(serviceName);
        }
        return null;
    }

    /**
     * The read runs on the io scheduler. It emits an empty vector, never null, when nothing
     * matches.
     */
    public static Single<Vector<Service>> getCloudServicesAsync(Controller controller) {
        return Single
                .fromCallable(() -> getCloudServices(controller))
                .subscribeOn(Schedulers.io());
    }

    public static Vector<Service> getCloudServices(Controller controller) {
        ExternalServices externalServices = controller.getExternalServices();
        Vector<Service> services = externalServices != null ? externalServices.getAllServices() : null;
        Vector<Service> cloudServices = new Vector<Service>();
        if(services != null) {
            for (Service service : services) {
                if (isServiceSupportedBySources(service, controller)) {
                    cloudServices.add(service);
                }
            }
        }
        return cloudServices;
    }

    /**
     * A service counts as a cloud service when its name appears in the supported origins of any
     * enabled and working source. The plugin list is enumerated again for every service.
     */
    private static boolean isServiceSupportedBySources(final Service service, final Controller controller) {
        for (Enumeration<SourcePlugin> e = controller.getRefreshablePluginManager().getEnabledAndWorkingSources(); e.hasMoreElements();) {
            SourcePlugin sourcePlugin = e.nextElement();
            Vector<String> supportedOrigins = sourcePlugin.getSupportedOrigins();
            if (supportedOrigins.contains(service.getServiceName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method checks whether every cloud service has at least one
     * imported source.
     *
     * @param controller the controller
     * @return true - if all the cloud services have imported sources (or there are no cloud services)
     * @return false - if at least one cloud service has no imported sources
     */
    public static boolean checkServiceWithImportedSource(Controller controller) {
        for (Service service : getCloudServices(controller)) {
            Vector<String> importedSources = service.getImportedSources();
            boolean hasImportedSources = importedSources != null && !importedSources.isEmpty();
            if (!hasImportedSources) {
                return false;
            }
        }
        return true;
    }

    /**
     * This method is used to check if dropbox and facebook services are connected.
     *
     * It retrieves the Dropbox and Facebook service and retrieve if they are authorized. Only if the Facebook and
     * Dropbox services are connected with your account it will return true.
     *
     * For example:
     * If dropbox is authorized and facebook is not authorized
     * - the method returns false
     *
     * @param controller the controller
     * @return true - if the Dropbox and Facebook are authorized
     * @return false - if one of the Dropbox or Facebook are not authorized
     */
    public static boolean checkAllxCloudServicesConnected(Controller controller) {
        // The null checks come first, so a service with no cached row yields false instead of an
        // exception. Each getter reads the table again, which means up to four lookups.
        return getDropboxService(controller) != null
                && getFacebookService(controller) != null
                && getDropboxService(controller).getIsAuthorized()
                && getFacebookService(controller).getIsAuthorized();
    }
}
