/*
 * Keeps a local table of external service descriptions fetched from the server, and turns its rows
 * into Service objects. Refreshes fetch descriptions through an ExternalServiceHandler and write
 * them through saveToTable. A full refresh empties the table and inserts every service; a
 * single-service refresh updates or inserts the one row that matches by name. Each method that
 * touches rows opens servicesTable, does its work and closes it in a finally block, logging I/O
 * errors instead of throwing them. Refresh writes hold the static lock, which all instances share.
 */
package com.gallavio.client.services;

import com.gallavio.client.controller.Controller;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.SQLTable;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import io.reactivex.Completable;

import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is responsible to get and cache the list of external services
 * supported by the client.
 */
public class ExternalServices {

    private static final String TAG_LOG = "ExternalServices";

    public final static String SERVICE_ID = "_id";
    public final static String SERVICE_NAME = "name";
    public final static String SERVICE_DISPLAY_NAME = "display_name";
    public final static String SERVICE_ACCOUNT_NAME = "account_name";
    public final static String SERVICE_AUTH_URL = "authUrl";
    public final static String SERVICE_AUTH_TYPE = "authType";
    public final static String SERVICE_HAS_ALBUMS = "has_albums";
    public final static String SERVICE_HAS_PRIVACY = "has_privacy";
    public final static String SERVICE_SUPPORTS_RECIPIENTS = "supports_recipients";
    public final static String SERVICE_SUPPORTS_EXPORT_MULTIPLE = "supports_export_multiple";
    public final static String SERVICE_AUTHORIZED = "authorized";
    public final static String SERVICE_ITEM_ATTRIBUTES = "item_attributes";
    public final static String SERVICE_ITEM_PRIVACY_TYPES = "item_privacy_types";
    public final static String SERVICE_LAST_USED_ITEM_PRIVACY_TYPE = "last_used_item_privacy_type";
    public final static String SERVICE_SOURCES = "item_sources";
    public final static String SERVICE_API_KEY = "api_key";
    public final static String SERVICE_CONNECTION_ERROR = "connection_error";
    public final static String SERVICE_IMPORTED_SOURCES = "import_sources";
    public final static String SERVICE_IMPORT_STATUS = "import_status";
    /**
     * Values stored in the import_status column; Service.isImporting compares the stored status
     * against the importing value.
     */
    public final static String SERVICE_IMPORT_STATUS_DELETING = "deleting";
    public final static String SERVICE_IMPORT_STATUS_IMPORTING = "importing";
    public final static String SERVICE_IMPORT_STATUS_UPDATING = "updating";
    public final static String SERVICE_AVAILABLE = "available";

    /**
     * Deprecated columns are still listed in SERVICE_COL_NAMES, so the table keeps creating them
     * even though they are marked for removal.
     */
    @Deprecated
    public final static String SERVICE_LAST_USED_ALBUM_PRIVACY = "last_used_album_privacy";
    public final static String SERVICE_ALBUM_PRIVACY = "album_privacy";
    @Deprecated
    public final static String SERVICE_LAST_USED_ALBUM_NAME = "last_used_album_name";
    @Deprecated
    public final static String SERVICE_LAST_USED_ALBUM_ID = "last_used_album_id";
    public final static String SERVICE_ALBUM_ATTRIBUTES = "album_attributes";

    public final static String SERVICE_LAST_IMPORT_DATE = "last_import_date";

    /**
     * Service names matched against the name column; ServicesUtils looks up the facebook and
     * dropbox entries by these values.
     */
    public final static String SERVICE_NAME_FACEBOOK = "facebook";
    public final static String SERVICE_NAME_DROPBOX = "dropbox";
    public final static String SERVICE_NAME_INSTAGRAM = "instagram";

    /**
     * Created once in the constructor and kept closed between calls; each method opens it for its
     * own work.
     */
    protected Table servicesTable;

    private Controller controller;

    /**
     * A copy-on-write list, so a listener can be added while saveService is iterating; that loop
     * keeps walking the snapshot it started with.
     */
    private final List<SaveExternalServiceListener> saveListeners = new CopyOnWriteArrayList<>();

    /**
     * Static, so all ExternalServices instances share it. Both full refreshes and single-service
     * refreshes write to the table only while holding it.
     */
    private static final Object lock = new Object();

    /**
     * Defines the table's columns in order, with _id first. Each entry pairs by position with
     * SERVICE_COL_TYPES, so a new column must be added to both arrays at the same index.
     */
    private static final String[] SERVICE_COL_NAMES = {
        SERVICE_ID,
        SERVICE_NAME,
        SERVICE_DISPLAY_NAME,
        SERVICE_ACCOUNT_NAME,
        SERVICE_AUTH_URL,
        SERVICE_AUTH_TYPE,
        SERVICE_LAST_USED_ALBUM_ID,
        SERVICE_LAST_USED_ALBUM_NAME,
        SERVICE_LAST_USED_ALBUM_PRIVACY,
        SERVICE_HAS_ALBUMS,
        SERVICE_HAS_PRIVACY,
        SERVICE_SUPPORTS_RECIPIENTS,
        SERVICE_SUPPORTS_EXPORT_MULTIPLE,
        SERVICE_AUTHORIZED,
        SERVICE_ITEM_ATTRIBUTES,
        SERVICE_ITEM_PRIVACY_TYPES,
        SERVICE_LAST_USED_ITEM_PRIVACY_TYPE,
        SERVICE_SOURCES,
        SERVICE_API_KEY,
        SERVICE_CONNECTION_ERROR,
        SERVICE_IMPORTED_SOURCES,
        SERVICE_IMPORT_STATUS,
        SERVICE_ALBUM_PRIVACY,
        SERVICE_ALBUM_ATTRIBUTES,
        SERVICE_LAST_IMPORT_DATE,
        SERVICE_AVAILABLE
    };

    /**
     * One type code per column name, at the same position: 26 entries, matching the 26 names. For
     * example _id, has_albums and available share one code, while name and display_name share the
     * other.
     */
    private static final int[] SERVICE_COL_TYPES = {
        1,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        1,
        1,
        1,
        1,
        1,
        0,
        0,
        0,
        0,
        0,
        1,
        0,
        0,
        0,
        0,
        1,
        1
    };


    /**
     * Callbacks run on the worker thread that performs the refresh. onRefreshStarted comes before
     * the server call; onRefreshCompleted gets true after the table writes finish, or false when
     * an IOException was caught.
     */
    public interface RefreshListener {

        void onRefreshStarted();

        void onRefreshCompleted(boolean success);

    }

    /**
     * Only creates the table handle; nothing is read or fetched until a query or refresh method is
     * called.
     */
    public ExternalServices(Controller controller) {
        this.controller = controller;

        servicesTable = PlatformFactory.createTable("external_services4", SERVICE_COL_NAMES,
                SERVICE_COL_TYPES, 0, true);
    }

    /**
     * Protected factory called once per refresh or remote lookup, so each request gets a fresh
     * handler built from the controller's network executor.
     */
    protected ExternalServiceHandler createExternalServiceHandler() {
        return new ExternalServiceHandler(controller, controller.getNetworkTaskExecutor(), -1, -1);
    }

    /**
     * Reads every cached row into a new Vector of Service. If opening or querying fails, the error
     * is logged and the services collected so far are returned, so callers get an empty vector
     * rather than null.
     */
    public Vector<Service> getAllServices() {
        Vector<Service> currentServices = new Vector<Service>();

        QueryResult result = null;
        try {
            servicesTable.open();

            int colIndex = servicesTable.getColIndexOrThrow(SERVICE_DISPLAY_NAME);
            // Passes no filter and the display-name column index, together with the true flag.
            result = servicesTable.query(null, colIndex, true);
            if (result != null) {
                while (result.hasMoreElements()) {
                    Tuple tuple = result.nextElement();
                    Service service = ExternalServiceUtils.createServiceFromTuple(tuple);
                    currentServices.add(service);
                }
            }
        } catch (IOException ioe) {
            Log.error(TAG_LOG, "Failed to load services", ioe);
        } finally {
            // Close failures are swallowed so they cannot replace the vector being returned or an
            // exception already in flight.
            try {
                servicesTable.close();
            } catch (Exception e) {
                // Do nothing
            }
            if (result != null) try {result.close();} catch (Exception e) {}
        }
        return currentServices;
    }

    /**
     * Unlike getAllServices, hands the raw QueryResult to the caller, who must iterate and close
     * it. The table is closed in the finally block before the caller sees the result. Returns null
     * when the query throws an IOException.
     */
    public QueryResult getAllServicesQueryResult() {
        try {
            servicesTable.open();
            return servicesTable.query();
        } catch (IOException ioe) {
            Log.error(TAG_LOG, "Failed to load services", ioe);
            return null;
        } finally {
            try {
                servicesTable.close();
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Returns null both when no row has this name and when the lookup failed, because
     * getServiceTuple reports either case as null.
     */
    public Service getService(String serviceName) {
        Tuple t = getServiceTuple(serviceName);
        if (t != null) {
            return ExternalServiceUtils.createServiceFromTuple(t);
        } else {
            return null;
        }
    }

    /**
     * Empties the local cache. A failure is only logged, so a refresh that calls this goes on to
     * insert its rows anyway.
     */
    public void reset() {
        try {
            servicesTable.open();
            servicesTable.reset();
        } catch (IOException ioe) {
            Log.error(TAG_LOG, "Failed to load services cache", ioe);
        } finally {
            try {
                servicesTable.close();
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Finds the row whose name column equals serviceName and returns the first match; a duplicate
     * name would leave later rows unseen. Returns null when nothing matches or on IOException.
     */
    private Tuple getServiceTuple(String serviceName) {
        QueryResult result = null;
        try {
            servicesTable.open();

            // set the filter
            QueryFilter filter = servicesTable.createQueryFilter();
            // Filters on the name column only, with the true flag, 0 and the requested name as the
            // value.
            filter.addValueFilter(servicesTable.getColIndexOrThrow(SERVICE_NAME), true,
                    0, serviceName);

            result = servicesTable.query(filter);
            if (result != null && result.hasMoreElements()) {
                return result.nextElement();
            }
        } catch (IOException ioe) {
            Log.error(TAG_LOG, "Failed to load service", ioe);
        } finally {
            try {
                servicesTable.close();
            } catch (Exception e) {
                // Do nothing
            }

            // The result is closed after the table; both closes ignore their own failures, so the
            // tuple or null chosen above is what the caller gets.
            if (result != null) try {result.close();} catch (Exception e) {}
        }

        return null;
    }

    /**
     * Refresh in a new worker thread the cache of the services stored locally
     * by asking the server.
     *
     * @return a Completable that completes when the refresh succeeds
     */
    public Completable refreshAllServicesCompletable() {
        // Each subscription starts its own refresh thread through refreshAllServices. It completes
        // on success and fails with a RuntimeException when the refresh reports failure; the start
        // callback is ignored.
        return Completable.create(
                emitter -> refreshAllServices(
                        new RefreshListener() {
                            @Override
                            public void onRefreshStarted() {
                                // Stub method, nothing to do here
                            }

                            @Override
                            public void onRefreshCompleted(final boolean success) {
                                if (success) {
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(new RuntimeException("Unable to refresh all services"));
                                }
                            }
                        }
                )
        );
    }

    /**
     * Refresh in a new worker thread the cache of the services stored locally
     * by asking the server.
     *
     * @param listener the callback listener
     */
    public void refreshAllServices(final RefreshListener listener) {
        // Runs on a new thread, so the method returns at once and the outcome arrives only through
        // the listener.
        Thread t = new Thread() {
            public void run() {
                 try {
                     if (listener != null) {
                         listener.onRefreshStarted();
                     }
                     // Enter a synchronized block to avoid different thread
                     // refresh simultaneously the services table
                     synchronized (lock) {
                         // Get the service list
                         ExternalServiceHandler handler = createExternalServiceHandler();
                         // The server fetch happens inside the lock, so a second full refresh
                         // waits for this whole fetch, reset and rewrite cycle.
                         Vector<Service> services = handler.getAllServices();

                         // erase the caches and repopulate the table
                         ExternalServices.this.reset();
                         // Passes a null tuple, so every service is inserted as a new row; that
                         // relies on the reset just above having emptied the table.
                         for (Service service : services) {
                             ExternalServices.this.saveToTable(service, null, true);
                         }
                     }
                     if (listener != null) {
                         listener.onRefreshCompleted(true);
                     }
                 } catch (IOException ioe) {
                     // Only an IOException from the fetch is turned into
                     // onRefreshCompleted(false); table write errors are logged inside reset and
                     // saveToTable and still end in success.
                     Log.error(TAG_LOG, "Failed to refresh external service from server", ioe);
                     if (listener != null) {
                         listener.onRefreshCompleted(false);
                     }
                 }
            }};
        t.start();
    }

    /**
     * Refresh in a new worker thread the cache of the service stored locally
     * by asking the server.
     *
     * @param serviceName the service name to refresh
     * @param listener the callback listener
     */
    public void refreshService(String serviceName, final RefreshListener listener) {
        // A single-service refresh takes the lock while it writes, so it cannot interleave with
        // the reset and re-inserts of a running full refresh.
        Thread t = new Thread(getRefreshServiceRunnable(serviceName, listener));
        t.start();
    }

    /**
     * Refresh in the calling thread the cache of the service stored locally
     * by asking the server.
     *
     * @param serviceName the service name to refresh
     */
    public void refreshServiceSync(String serviceName) {
        Thread t = new Thread(getRefreshServiceRunnable(serviceName, null));
        // Calls run instead of start, so the Thread object only wraps the runnable and the refresh
        // executes on the calling thread. With a null listener the caller learns of a failure only
        // through the log.
        t.run();
    }

    /**
     * Builds the shared body for the async and sync single-service refreshes, so both fetch, lock
     * and write in the same order.
     */
    private Runnable getRefreshServiceRunnable(final String serviceName, final RefreshListener listener) {
        return new Runnable() {
            public void run() {
                try {
                    if (listener != null) {
                        listener.onRefreshStarted();
                    }

                    // Get the service from the server
                    ExternalServiceHandler handler = createExternalServiceHandler();
                    // The network call happens outside the lock, so a slow server does not block
                    // other writers; only the table update below is serialized.
                    Service service = handler.getService(serviceName);
                    synchronized (lock) {
                        updateService(service);
                    }

                    if (listener != null) {
                        listener.onRefreshCompleted(true);
                    }
                } catch (IOException ioe) {
                    Log.error(TAG_LOG, "Failed to refresh external service from server", ioe);
                    if (listener != null) {
                        listener.onRefreshCompleted(false);
                    }
                }
            }};
    }

    /**
     * Get only a remote service description without caching it
     */
    public Service getRemoteService(String serviceName) {
        // Fetches one description from the server and returns it without touching the table.
        // Returns null when the handler throws an IOException.
        try {
            // Get the service from the server
            ExternalServiceHandler handler = createExternalServiceHandler();
            Service service = handler.getService(serviceName);

            return service;
        } catch (IOException ioe) {
            Log.error(TAG_LOG, "Failed to refresh external service from server", ioe);
            return null;
        }
    }

    /**
     * This method updates the service entry in the database, creating it
     * if it does not exist yet
     *
     * @param service the service to be updated
     */
    public void updateService(Service service) {
        // Looks up the row by service name first, so an existing row is overwritten under its own
        // key and a new name gets an inserted row. Save listeners are not informed, unlike with
        // saveService.
        saveToTable(service, getServiceTuple(service.getServiceName()), true);
    }

    /**
     * This method saves the content of this service in the database
     *
     * @param service the service to be saved
     */
    public void saveService(Service service) {
        saveService(service, true);
    }

    /**
     * This method saves the content of this service in the database
     *
     * @param service the service to be saved
     * @param notify whether the save listeners are told of the change
     */
    public void saveService(Service service, boolean notify) {
        // Reads the old row before writing, because saveToTable overwrites it and listeners need
        // the previous values.
        Tuple oldTuple = getServiceTuple(service.getServiceName());
        saveToTable(service, oldTuple, notify);
        // Listeners fire only when notify is true and a row already existed; saving a service with
        // a new name inserts a row silently.
        if (notify && oldTuple != null) {
            Service oldService = ExternalServiceUtils.createServiceFromTuple(oldTuple);
            // Each listener gets the service rebuilt from the previous row and the new service
            // object that was just written.
            for (SaveExternalServiceListener listener : saveListeners) {
                listener.serviceSaved(oldService, service);
            }
        }
    }

    public void addSaveExternalServiceListener(SaveExternalServiceListener listener) {
        saveListeners.add(listener);
    }

    /**
     * With a tuple, builds a row carrying that tuple's key and updates it in place; with null,
     * builds a row with a fresh key and inserts it. Any exception is logged and swallowed, so
     * callers cannot tell whether the write happened.
     */
    private void saveToTable(Service service, Tuple t, boolean notify) {
        try {
            servicesTable.open();
            if (t != null) {
                Tuple nt = servicesTable.createNewRow(t.getKey());
                ExternalServiceUtils.populateTupleFromService(nt, service);
                servicesTable.update(nt);
            } else {
                Tuple nt =  servicesTable.createNewRow();
                ExternalServiceUtils.populateTupleFromService(nt, service);
                servicesTable.insert(nt);
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Failed to update service data", e);
        } finally {
            try {
                servicesTable.close();
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Returns the shared table instance itself; callers that use it must open and close it
     * themselves, as addAvailableColumn does.
     */
    public Table getTable() {
        return servicesTable;
    }

    /*
     * Add available column to the external services table
     */
    public boolean addAvailableColumn() {
        // The cast runs before the try block, so a table that is not an SQLTable throws
        // ClassCastException to the caller instead of returning false.
        SQLTable table = (SQLTable) getTable();
        try {
            table.open();
            table.beginTransaction();
            // Adds the available column in a transaction, passing the "long" type string and "1"
            // to addColumn.
            table.addColumn(ExternalServices.SERVICE_AVAILABLE, "long", "1");
            table.setTransactionSuccessful();
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Error adding '" + ExternalServices.SERVICE_AVAILABLE + "' column to external services table.", e);
            // This return value still passes through the finally block, so the transaction is
            // ended and the table closed on failure too.
            return false;
        } finally {
            try {
                // Always ends the transaction, whether or not setTransactionSuccessful was
                // reached, before closing the table.
                table.endTransaction();
            } catch (IOException e) {
                // Nothing to do
            }
            try {
                table.close();
            } catch (Exception e) {
                // Do nothing
            }
        }
        // True only when opening, adding the column and marking the transaction successful all
        // completed without an exception.
        return true;
    }

}
