package com.gallavio.http;

import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.io.IOException;

/**
 * Opens HttpConnectionAdapter instances through the factory given to setHttpConnectionFactory.
 */
public class ConnectionManager {

    private static final String TAG_LOG = ConnectionManager.class.getSimpleName();

    // Singleton design pattern
    private static ConnectionManager instance = null;

    // Protected to avoid external instantiation
    protected ConnectionManager() {}

    private HttpConnectionFactoryI httpConnectionFactory = null;

    /**
     * The single instance of the ConnectionManager
     */
    public static ConnectionManager getInstance() {
        if (instance == null) {
            Log.debug(TAG_LOG, () -> "Creating new connection manager");
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * This sets the factory that will be used to create the connections
     */
    public void setHttpConnectionFactory(HttpConnectionFactoryI connectionFactory) {
        // Until this is called, every open method returns null instead of a connection.
        this.httpConnectionFactory = connectionFactory;
    }

    /**
     * This method returns a new HttpConnectionAdapter to a given URL.
     *
     * @param url the URL for the HttpConnectionAdapter to be opened. It can either be http: or
     * https: for SSL connections.
     * @return a new HttpConnectionAdapter.
     * @throws IOException
     */
    public HttpConnectionAdapter openHttpConnectionForSapi(String url) throws IOException {
        // The URL is logged only through hideSensitiveDataInUrl; keep that for any new log line.
        Log.debug(TAG_LOG, () -> "url=" + StringUtil.hideSensitiveDataInUrl(url));

        if (httpConnectionFactory != null) {
            HttpConnectionAdapter connection = httpConnectionFactory.createHttpConnectionForSapi();
            // If open throws, the exception propagates and no connection is returned.
            connection.open(url);
            return connection;
        }
        // Null when no factory has been set, so callers must check for it.
        return null;
    }


    /**
     * Same as openHttpConnectionForSapi, but with the SyncML connection from the factory.
     */
    public HttpConnectionAdapter openHttpConnectionForSyncML(String url) throws IOException {
        Log.debug(TAG_LOG, () -> "url=" + StringUtil.hideSensitiveDataInUrl(url));

        if (httpConnectionFactory != null) {
            HttpConnectionAdapter connection = httpConnectionFactory.createHttpConnectionForSyncML();
            connection.open(url);
            return connection;
        }
        return null;
    }


    /**
     * Same as openHttpConnectionForSapi, but with the factory's normal connection.
     */
    public HttpConnectionAdapter openHttpConnection(String url) throws IOException {
        Log.debug(TAG_LOG, () -> "url=" + StringUtil.hideSensitiveDataInUrl(url));

        if (httpConnectionFactory != null) {
            HttpConnectionAdapter connection = httpConnectionFactory.createNormalHttpConnection();
            connection.open(url);
            return connection;
        }
        return null;
    }
}
