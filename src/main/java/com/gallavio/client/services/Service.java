package com.gallavio.client.services;

import com.gallavio.client.controller.Controller;
import com.gallavio.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class holds the basic description of an external service (dropbox, 
 * facebook ecc). It basically contains the id/name, the authentication url and
 * other needed information.
 */
public class Service implements ExternalService {

    /**
     * A plain holder with no synchronization. Fields start as null or false, apart from
     * importedSources, which starts as an empty vector.
     */
    private String serviceName = null;
    private String displayName = null;
    private String accountName = null;
    private String authUrl = null;
    private String authType = null;
    private String importStatus;

    private boolean hasAlbums;
    private boolean hasPrivacy;
    private boolean supportsRecipients;
    private boolean exportMultiple;
    private boolean authorized;
    private boolean connectionError;
    /**
     * This defaults to false, so a freshly built Service counts as unavailable in ServicesUtils
     * until setAvailable(true) is called.
     */
    private boolean available;

    private Vector<String> itemAttributes;
    private Vector<String> itemPrivacyTypes;
    private String lastUsedItemPrivacyType = null;
    private Vector<String> supportedSources;
    private Vector<String> importedSources = new Vector<String>();
    private Vector<String> albumAttributes;
    private Vector<String> albumPrivacy;

    private String apikey;

    /**
     * Stays 0 until it is set.
     */
    private long lastImportDate = 0;

    public Service() {
    }

    /**
     * @param r the name of this service
     */
    public void setServiceName(String r) {
        this.serviceName = r;
    }

    public String getServiceName() {
        return serviceName;
    }

    @Override
    public String getName() {
        return serviceName;
    }

    /**
     * @param r the display name
     */
    public void setDisplayName(String r) {
        this.displayName = r;
    }

    /**
     * @return the display name for this service, if there is an entry for the
     * string service_display_name__[servicename] used that one, otherwise use
     * the display name. If Controller instance is null, only display name is used.
     */
    public String getDisplayName() {
        // Without a Controller instance, only the stored display name can be returned.
        Controller controller = Controller.getInstance();
        if (controller != null) {
            String localizedServiceName = controller.getLocalization().getLanguageWithService("service_display_name", serviceName);

            // A lookup that comes back as its own key counts as missing. For the name "dropbox", a
            // result of "service_display_name__dropbox" or "service_display_name" falls back to
            // displayName.
            if (StringUtil.isNotNullNorEmpty(localizedServiceName) &&
                    !localizedServiceName.equals("service_display_name__" + serviceName) &&
                    !localizedServiceName.equals("service_display_name")) {
                return localizedServiceName;
            }
        }
        return displayName;
    }

    /**
     * @param accountName the account name
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountName() {
        return accountName;
    }

    /**
     * @param r the authentication url this service
     */
    public void setAuthUrl(String r) {
        this.authUrl = r;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    /**
     * @param r the authentication type used to communicate with 
     * this service
     */
    public void setAuthType(String r) {
        this.authType = r;
    }

    public String getAuthType() {
        return authType;
    }

    /**
     * @param b the has albums flag for this service
     */
    public void setHasAlbums(boolean b) {
        this.hasAlbums = b;
    }

    public boolean getHasAlbums() {
        return hasAlbums;
    }

    /**
     * @param b the has privacy flag for this service
     */
    public void setHasPrivacy(boolean b) {
        this.hasPrivacy = b;
    }

    public boolean getHasPrivacy() {
        return hasPrivacy;
    }

    /**
     * @param b the supports recipients flag for this service
     */
    public void setSupportsRecipients(boolean b) {
        this.supportsRecipients = b;
    }

    public boolean getSupportsRecipients() {
        return supportsRecipients;
    }

    /*
     * @param r the authorized flag for this service
     */
    public void setIsAuthorized(boolean r) {
        authorized = r;
    }

    public boolean getIsAuthorized() {
        return authorized;
    }

    /*
     * @param r the connection error for this service
     */
    public void setHasConnectionError(boolean r) {
        connectionError = r;
    }

    public boolean getHasConnectionError() {
        return connectionError;
    }

    /*
     * @param r the import status for this service
     */
    public void setImportStatus(String r) {
        importStatus = r;
    }

    public String getImportStatus() {
        return importStatus;
    }

    public boolean isImporting() {
        // Null-safe, and true only for the importing status; deleting and updating return false.
        return importStatus != null && importStatus.equals(ExternalServices.SERVICE_IMPORT_STATUS_IMPORTING);
    }

    /**
     * @param r is the vector containing the supported attributes for items
     * in this service
     */
    public void setSupportedItemAttributes(Vector<String> r) {
        itemAttributes = r;
    }

    /**
     * Add an attribute to the supported ones
     *
     * @param attr the new attribute
     */
    public void addSupportedItemAttribute(String attr) {
        // The add methods create the vector on first use and skip values that are already present,
        // so the vectors they build hold no duplicates.
        if (itemAttributes == null) {
            itemAttributes = new Vector<String>();
        }
        if (!itemAttributes.contains(attr)) {
            itemAttributes.add(attr);
        }
    }

    /**
     * May return null when no attribute was ever set or added. The same holds for
     * getSupportedSources and getItemPrivacyTypes.
     */
    public Vector<String> getSupportedItemAttributes() {
        return itemAttributes;
    }

    /**
     * @param r is the vector containing the sources supported through this
     * service
     */
    public void setSupportedSources(Vector<String> r) {
        supportedSources = r;
    }

    /**
     * Add a source to the supported ones
     *
     * @param source the new source
     */
    public void addSupportedSource(String source) {
        if (supportedSources == null) {
            supportedSources = new Vector<String>();
        }
        if (!supportedSources.contains(source)) {
            supportedSources.add(source);
        }
    }

    /**
     * @return if the source is supported
     *
     * @param source the source to check
     */
    public boolean supportSource(String source) {
        // A service with no supported sources vector supports nothing.
        return supportedSources != null && supportedSources.contains(source);
    }

    public Vector<String> getSupportedSources() {
        return supportedSources;
    }

    /**
     * @param r is the vector containing the sources imported through this
     * service
     */
    public void setImportedSources(Vector<String> r) {
        // A null argument is accepted here; the next add or get creates a new empty vector.
        importedSources = r;
    }

    /**
     * Add an imported source
     *
     * @param importedSource the source which is imported
     */
    public void addImportedSource(String importedSource) {
        if (importedSources == null) {
            importedSources = new Vector<String>();
        }

        if (!importedSources.contains(importedSource)) {
            importedSources.add(importedSource);
        }
    }

    /**
     * Add a vector of imported sources
     *
     * @param v the vector imported sources
     */
    public void addImportedSources(Vector<String> v) {
        // Throws if v is null. Elements already present are skipped one by one.
        Enumeration<String> e = v.elements();
        while(e.hasMoreElements()) {
            addImportedSource(e.nextElement());
        }
    }

    /**
     * Remove imported source
     *
     * @param importedSource the source to remove
     */
    public void removeImportedSource(String importedSource) {
        if (importedSources != null) {
            // Vector.remove drops only the first equal element. A vector passed to
            // setImportedSources that contains duplicates keeps the rest.
            importedSources.remove(importedSource);
        }
    }

    /**
     * Get if the source is imported or not for this service
     *
     * @param s the source name
     */
    public boolean getIsSourceImported(String s) {
        return importedSources != null && importedSources.contains(s);
    }

    /**
     * Get if any of the sources in input are imported for this service
     *
     * @param importedSources the source names to check
     * @return true if any of the sources are imported ones
     */
    public boolean getIsAnySourceImported(Vector<String> importedSources) {
        // The parameter hides the field of the same name. An empty input returns false, and a null
        // input throws.
        Enumeration<String> e = importedSources.elements();
        while (e.hasMoreElements()) {
            String sourceToCheck = e.nextElement();
            if(this.getIsSourceImported(sourceToCheck)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the imported sources for this service
     */
    public Vector<String> getImportedSources() {
        // Never returns null. This is the live vector, so changes a caller makes to it change this
        // service.
        if (importedSources == null) {
            importedSources = new Vector<String>();
        }
        return importedSources;
    }

    /**
     * @param r is the vector containing the album attributes
     * for this service
     */
    public void setAlbumAttributes(Vector<String> r) {
        albumAttributes = r;
    }

    /**
     * Add an album attribute to the supported ones
     *
     * @param attr the new attribute
     */
    public void addAlbumAttributes(String attr) {
        if (albumAttributes == null) {
            albumAttributes = new Vector<String>();
        }
        if (!albumAttributes.contains(attr)) {
            albumAttributes.add(attr);
        }
    }

    /**
     * Both album getters create an empty vector on demand and never return null, unlike the item
     * attribute getter.
     */
    public Vector<String> getAlbumAttributes() {
        if (albumAttributes == null) {
            albumAttributes = new Vector<String>();
        }
        return albumAttributes;
    }

    /**
     * @param r is the vector containing the album privacy values
     * for this service
     */
    public void setAlbumPrivacy(Vector<String> r) {
        albumPrivacy = r;
    }

    /**
     * Add an album privacy value to the supported ones
     *
     * @param privacy is the new privacy value
     */
    public void addAlbumPrivacy(String privacy) {
        if (albumPrivacy == null) {
            albumPrivacy = new Vector<String>();
        }
        if (!albumPrivacy.contains(privacy)) {
            albumPrivacy.add(privacy);
        }
    }

    public Vector<String> getAlbumPrivacy() {
        if (albumPrivacy == null) {
            albumPrivacy = new Vector<String>();
        }
        return albumPrivacy;
    }

    /**
     * @param r is the vector containing the item privacy values
     * for this service
     */
    public void setItemPrivacyTypes(Vector<String> r) {
        itemPrivacyTypes = r;
    }

    /**
     * Add an item privacy value to the supported ones
     *
     * @param privacy is the new privacy value
     */
    public void addItemPrivacyType(String privacy) {
        if (itemPrivacyTypes == null) {
            itemPrivacyTypes = new Vector<String>();
        }
        if (!itemPrivacyTypes.contains(privacy)) {
            itemPrivacyTypes.add(privacy);
        }
    }

    public Vector<String> getItemPrivacyTypes() {
        return itemPrivacyTypes;
    }

    /**
     * @param r last used item privacy type for this service
     */
    public void setLastUsedItemPrivacyType(String r) {
        lastUsedItemPrivacyType = r;
    }

    public String getLastUsedItemPrivacyType() {
        return lastUsedItemPrivacyType;
    }

    /*
     * @param r the export multiple flag for this service
     */
    public void setSupportExportMultiple(boolean r) {
        exportMultiple = r;
    }

    public boolean getSupportExportMultiple() {
        return exportMultiple;
    }

    /*
     * @param r the api key for this service
     */
    public void setApikey(String r) {
        apikey = r;
    }

    public String getApikey() {
        return apikey;
    }

    /**
     * Get the last importing timestamp for this service
     *
     * @return the timestamp
     */
    public long getLastImportDate() {
        return lastImportDate;
    }

    /**
     * Set the last import date
     *
     * @param lastImportDate the timestamp
     */
    public void setLastImportDate(long lastImportDate) {
        this.lastImportDate = lastImportDate;
    }

    /*
     * @return if the service is available
     */
    public boolean isAvailable() {
        return available;
    }

    /*
     * @param available if the service is available
     */
    public void setAvailable(boolean available) {
        this.available = available;
    }

}
