/*
 * Maps a Service to and from one row of the external services table, column by column, so each
 * field of the service has a matching read in createServiceFromTuple and a matching write in
 * populateTupleFromService. Strings are copied as they are, flags go through 0/1 longs, lists go
 * through one comma-joined string, and the last import date is a plain long. The class holds no
 * state; every method works only on the row it is given.
 */
package com.gallavio.client.services;

import com.gallavio.storage.Tuple;
import com.gallavio.util.StringUtil;

import java.util.Vector;

/**
 * Copies a Service to and from a row of the external services table (see ExternalServices for
 * the columns). Lists are kept as comma separated text; flags as 0/1.
 */
public class ExternalServiceUtils {

    private static final String SEPARATOR = ",";

    private ExternalServiceUtils() {
    }

    /**
     * Builds a new Service from every column of the row. A column left undefined reads as null for
     * text, false for a flag, 0 for the date and an empty list for a list, so the result never
     * carries a null list. Any column added here needs its write in populateTupleFromService, or
     * it will not survive a save.
     */
    public static Service createServiceFromTuple(Tuple tuple) {
        Service service = new Service();
        service.setServiceName(getString(tuple, ExternalServices.SERVICE_NAME));
        service.setDisplayName(getString(tuple, ExternalServices.SERVICE_DISPLAY_NAME));
        service.setAccountName(getString(tuple, ExternalServices.SERVICE_ACCOUNT_NAME));
        service.setAuthUrl(getString(tuple, ExternalServices.SERVICE_AUTH_URL));
        service.setAuthType(getString(tuple, ExternalServices.SERVICE_AUTH_TYPE));
        service.setHasAlbums(getBoolean(tuple, ExternalServices.SERVICE_HAS_ALBUMS));
        service.setHasPrivacy(getBoolean(tuple, ExternalServices.SERVICE_HAS_PRIVACY));
        service.setSupportsRecipients(getBoolean(tuple, ExternalServices.SERVICE_SUPPORTS_RECIPIENTS));
        service.setSupportExportMultiple(getBoolean(tuple, ExternalServices.SERVICE_SUPPORTS_EXPORT_MULTIPLE));
        service.setIsAuthorized(getBoolean(tuple, ExternalServices.SERVICE_AUTHORIZED));
        service.setSupportedItemAttributes(getList(tuple, ExternalServices.SERVICE_ITEM_ATTRIBUTES));
        service.setItemPrivacyTypes(getList(tuple, ExternalServices.SERVICE_ITEM_PRIVACY_TYPES));
        service.setLastUsedItemPrivacyType(getString(tuple, ExternalServices.SERVICE_LAST_USED_ITEM_PRIVACY_TYPE));
        service.setSupportedSources(getList(tuple, ExternalServices.SERVICE_SOURCES));
        service.setApikey(getString(tuple, ExternalServices.SERVICE_API_KEY));
        service.setHasConnectionError(getBoolean(tuple, ExternalServices.SERVICE_CONNECTION_ERROR));
        service.setImportedSources(getList(tuple, ExternalServices.SERVICE_IMPORTED_SOURCES));
        service.setImportStatus(getString(tuple, ExternalServices.SERVICE_IMPORT_STATUS));
        service.setAlbumPrivacy(getList(tuple, ExternalServices.SERVICE_ALBUM_PRIVACY));
        service.setAlbumAttributes(getList(tuple, ExternalServices.SERVICE_ALBUM_ATTRIBUTES));
        service.setLastImportDate(getLong(tuple, ExternalServices.SERVICE_LAST_IMPORT_DATE));
        service.setAvailable(getBoolean(tuple, ExternalServices.SERVICE_AVAILABLE));
        return service;
    }

    /**
     * Writes every field of the service into the given row, overwriting what it held; the row is
     * not stored here. A null list becomes an empty string, which reads back as an empty list
     * rather than null.
     */
    public static void populateTupleFromService(Tuple tuple, Service service) {
        setString(tuple, ExternalServices.SERVICE_NAME, service.getServiceName());
        setString(tuple, ExternalServices.SERVICE_DISPLAY_NAME, service.getDisplayName());
        setString(tuple, ExternalServices.SERVICE_ACCOUNT_NAME, service.getAccountName());
        setString(tuple, ExternalServices.SERVICE_AUTH_URL, service.getAuthUrl());
        setString(tuple, ExternalServices.SERVICE_AUTH_TYPE, service.getAuthType());
        setBoolean(tuple, ExternalServices.SERVICE_HAS_ALBUMS, service.getHasAlbums());
        setBoolean(tuple, ExternalServices.SERVICE_HAS_PRIVACY, service.getHasPrivacy());
        setBoolean(tuple, ExternalServices.SERVICE_SUPPORTS_RECIPIENTS, service.getSupportsRecipients());
        setBoolean(tuple, ExternalServices.SERVICE_SUPPORTS_EXPORT_MULTIPLE, service.getSupportExportMultiple());
        setBoolean(tuple, ExternalServices.SERVICE_AUTHORIZED, service.getIsAuthorized());
        setList(tuple, ExternalServices.SERVICE_ITEM_ATTRIBUTES, service.getSupportedItemAttributes());
        setList(tuple, ExternalServices.SERVICE_ITEM_PRIVACY_TYPES, service.getItemPrivacyTypes());
        setString(tuple, ExternalServices.SERVICE_LAST_USED_ITEM_PRIVACY_TYPE, service.getLastUsedItemPrivacyType());
        setList(tuple, ExternalServices.SERVICE_SOURCES, service.getSupportedSources());
        setString(tuple, ExternalServices.SERVICE_API_KEY, service.getApikey());
        setBoolean(tuple, ExternalServices.SERVICE_CONNECTION_ERROR, service.getHasConnectionError());
        setList(tuple, ExternalServices.SERVICE_IMPORTED_SOURCES, service.getImportedSources());
        setString(tuple, ExternalServices.SERVICE_IMPORT_STATUS, service.getImportStatus());
        setList(tuple, ExternalServices.SERVICE_ALBUM_PRIVACY, service.getAlbumPrivacy());
        setList(tuple, ExternalServices.SERVICE_ALBUM_ATTRIBUTES, service.getAlbumAttributes());
        // The date is stored as its raw long rather than through a helper, and reads back through
        // getLong, so a row with no date gives 0.
        tuple.setField(tuple.getColIndexOrThrow(ExternalServices.SERVICE_LAST_IMPORT_DATE), service.getLastImportDate());
        setBoolean(tuple, ExternalServices.SERVICE_AVAILABLE, service.isAvailable());
    }

    private static String getString(Tuple tuple, String column) {
        int index = tuple.getColIndexOrThrow(column);
        return tuple.getStringFieldOrNullIfUndefined(index);
    }

    /**
     * Any nonzero value counts as true, so the stored 1 that setBoolean writes reads as true, and
     * an undefined field reads as false.
     */
    private static boolean getBoolean(Tuple tuple, String column) {
        return getLong(tuple, column) != 0;
    }

    private static long getLong(Tuple tuple, String column) {
        return tuple.getLongFieldOrDefault(tuple.getColIndexOrThrow(column), 0);
    }

    /**
     * Splits the stored text on the comma: "photos,videos" gives the two items photos and videos,
     * while null or an empty string gives an empty list. An item that holds a comma itself would
     * come back split.
     */
    private static Vector<String> getList(Tuple tuple, String column) {
        Vector<String> list = new Vector<String>();
        String value = getString(tuple, column);
        if (StringUtil.isNotNullNorEmpty(value)) {
            for (String item : StringUtil.split(value, SEPARATOR)) {
                list.add(item);
            }
        }
        return list;
    }

    private static void setString(Tuple tuple, String column, String value) {
        tuple.setField(tuple.getColIndexOrThrow(column), value);
    }

    private static void setBoolean(Tuple tuple, String column, boolean value) {
        tuple.setField(tuple.getColIndexOrThrow(column), value ? 1L : 0L);
    }

    /**
     * Joins the items with a comma, the reverse of getList; a null list is written as an empty
     * string.
     */
    private static void setList(Tuple tuple, String column, Vector<String> values) {
        tuple.setField(tuple.getColIndexOrThrow(column), values == null ? "" : StringUtil.join(values, SEPARATOR));
    }
}
