package com.gallavio.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.URL;
import java.util.List;

/**
 * Generic interface to support http access. Including standard request handling (e.g. setting
 * header info, doing a post) as well as specific functions for downloading and uploading content.
 *
 */
public interface HttpConnectionAdapter {

    /**
     * HTTP standard response codes (like the ones defined in {@link
     * javax.microedition.io.HttpConnection})
     */
    int HTTP_OK = 200;
    /**
     * Standard HTTP status codes, compared directly with the value from getResponseCode().
     */
    int HTTP_PAYMENT_REQUIRED = 402;
    /**
     * 401 means the request lacked valid credentials.
     */
    int HTTP_UNAUTHORIZED = 401;
    int HTTP_FORBIDDEN = 403;
    int HTTP_NOT_FOUND = 404;
    /**
     * 400 means the server rejected the request as malformed.
     */
    int HTTP_BAD_REQUEST = 400;
    /**
     * 5xx codes report a failure on the server side.
     */
    int HTTP_INTERNAL_ERROR = 500;
    int HTTP_NOT_IMPLEMENTED = 501;
    /**
     * 206 Partial Content means only the requested byte range of the body was returned.
     */
    int HTTP_PARTIAL = 206;

    /**
     * HTTP methods (like the one defined in {@link javax.microedition.io.HttpConnection})
     */
    String GET = "GET";
    /**
     * HTTP method names are case-sensitive and sent as written, so keep them uppercase.
     */
    String POST = "POST";
    /**
     * HEAD asks for headers only; no response body is expected.
     */
    String HEAD = "HEAD";

    /**
     * Opens a connection to the given url
     *
     * @param url the url of the resource to connect to
     */
    void open(String url) throws IOException;

    /**
     * Sets a general request property specified by a key-value pair.
     *
     * @param key special http header
     * @param value header value
     */
    void setRequestHeader(String key, String value) throws IOException;


    /**
     * Sets a method for the URL request
     *
     * @param requestString the HTTP method type
     */
    void setRequestMethod(String requestString) throws IOException;


    /**
     * The method obtains a needed response code.
     *
     * @return The response code of the HTTP request. Response code for 200 will be 200.
     */
    int getResponseCode() throws IOException;

    /**
     * This method obtains the message the server sent
     *
     * @return The response of the HTTP request
     */
    String getResponseMessage() throws IOException;

    /**
     * This method obtains the value of response's header.
     *
     * @param key the header of the response
     * @return the required data
     */
    String getResponseHeader(String key) throws IOException;

    /**
     * This method opens an InputStream in such way that it could be suitable for reading the
     * response data from the http result.
     *
     * @return An InputStream to read the data
     */
    InputStream openInputStream() throws IOException;

    /**
     * Empties the recorded cookies for this connection.
     */
    void resetCookies();

    /**
     * Closes the connection.
     */
    void close() throws IOException;

    /**
     * Stops the connection.
     */
    void cancelOperation();

    /**
     * Performs the http call
     */
    void execute() throws IOException;


    /**
     * Executes the http call. This method can be used to specify the execution method to be used.
     *
     * @param body the http body to be passed as input
     * @param contentLength the length of the content if the value is known. Otherwise -1
     * @param bodyContentType the content type of the data
     * @param chunkingMethod The chunking method to be used. Null for default algorithm.
     */
    void execute(File body, long contentLength, String bodyContentType, String chunkingMethod)
        throws IOException;


    /**
     * Executes the http call.
     *
     * @param source the input stream to be used in the upload request
     * @param contentLength the length of the content if the value is known. Otherwise -1
     */
    void execute(InputStream source, long contentLength) throws IOException;


    /**
     * Provides the length of the entity body of the response.
     *
     * @return The response size in bytes
     */
    long getResponseLength() throws IOException;

    /**
     * Get the cookies associated with the specified URL in this store.
     *
     * @param uri the URL for which the cookies are requested.
     * @return an immutable java.util.List containing HttpCookie objects, which represent the
     * cookies associated with the requested URL. It could be empty if no cookie is found.
     */
    List<HttpCookie> getCookies(URL uri);
}
