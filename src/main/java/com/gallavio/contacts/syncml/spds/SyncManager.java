/*
 * Runs a SyncML 1.2 session as three HTTP POSTs of XML built by string concatenation, each
 * carrying basic credentials in its header. sync first sets the next anchor to the current time
 * and uses that number as the session ID. It sends the alert, then takes the mode from the
 * server's Alert. It sends items according to that mode and applies the server's Add, Replace and
 * Delete commands to the source. Finally it sends the map of added keys. Only after that last
 * exchange succeeds do the last anchor and endSync move on. exchange turns any HTTP, parse or
 * status failure into a SyncException. msgId restarts with each sync, but cmdId keeps counting
 * across syncs on the same instance.
 */
package com.gallavio.contacts.syncml.spds;

import android.content.Context;
import android.util.Base64;

import com.gallavio.contacts.sync.SourceConfig;
import com.gallavio.contacts.sync.SyncConfig;
import com.gallavio.contacts.sync.SyncException;
import com.gallavio.contacts.sync.SyncItem;
import com.gallavio.contacts.sync.SyncManagerI;
import com.gallavio.contacts.sync.SyncSource;
import com.gallavio.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The SyncML (DS 1.2, XML) session of one source with the server at the sync URL, in three
 * messages: the alert with the sync mode and the anchors (and the request of the server's device
 * information), the source's changes out and the server's back, then the map of the items the
 * server added to their local keys. The anchor moves on only when the session ends well.
 */
public class SyncManager implements SyncManagerI {

    private static final String TAG_LOG = SyncManager.class.getSimpleName();

    /** SyncML status: the operation was cancelled by the user. */
    private static final int CANCELLED = 5;
    /** SyncML status: the optional feature is not supported. */
    private static final int NOT_SUPPORTED = 406;
    /** SyncML status: the request could not be carried out. */
    private static final int BAD_REQUEST = 400;
    /**
     * Any mode other than TWO_WAY makes the source send all its items, and REFRESH_FROM_SERVER
     * sends none and empties the source.
     */
    private static final int TWO_WAY = 200;
    private static final int SLOW = 201;
    private static final int REFRESH_FROM_CLIENT = 203;
    private static final int REFRESH_FROM_SERVER = 205;

    private final SyncConfig config;
    private final DeviceConfig deviceConfig;
    private final Context context;
    /**
     * Volatile so a cancel from another thread is seen, and never cleared, so after one cancel
     * every later sync on this instance fails at its first check.
     */
    private volatile boolean cancelled;

    /**
     * Per-session header values; cmdId is not reset by sync.
     */
    private String sessionId;
    private int msgId;
    private int cmdId;

    public SyncManager(SyncConfig config, DeviceConfig deviceConfig, Context context) {
        this.config = config;
        this.deviceConfig = deviceConfig;
        this.context = context;
    }

    @Override
    public void sync(SyncSource source, int syncMode, boolean askServerDevInf) throws SyncException {
        checkCancelled();
        // WBXML is refused with 406 before anything is sent or the anchor is touched.
        if (deviceConfig.isWBXML()) {
            throw new SyncException(NOT_SUPPORTED, "WBXML encoding not available");
        }
        SourceConfig sourceConfig = source.getConfig();
        SyncMLAnchor anchor = (SyncMLAnchor) source.getSyncAnchor();
        // The session ID is the next anchor as text, for example "1700000000000" for that
        // millisecond time.
        anchor.setNext(System.currentTimeMillis());
        sessionId = String.valueOf(anchor.getNext());
        msgId = 0;
        Log.info(TAG_LOG, "Sync of " + sourceConfig.getName() + " with mode " + syncMode + " at " + config.syncUrl);

        // 1: alert
        StringBuilder body = new StringBuilder();
        if (askServerDevInf) {
            // The device-information Get comes before the Alert in the same message.
            body.append("<Get>").append(cmd()).append("<Item><Target><LocURI>./devinf12</LocURI></Target></Item></Get>");
        }
        // After a reset with mode 200, the alert carries Last 0 and Next set to the current time.
        body.append("<Alert>").append(cmd()).append("<Data>").append(syncMode).append("</Data><Item>")
                .append(targetSource(sourceConfig)).append("<Meta><Anchor><Last>").append(anchor.getLast())
                .append("</Last><Next>").append(anchor.getNext()).append("</Next></Anchor></Meta></Item></Alert>");
        Element reply = exchange(body);
        int mode = syncMode;
        // The server's Alert replaces the requested mode; if there are several, the last wins, and
        // with none the requested mode stands.
        for (Element alert : children(reply, "Alert")) {
            mode = Integer.parseInt(text(alert, "Data"));
        }
        // The server's device information is only logged.
        for (Element results : children(reply, "Results")) {
            Log.info(TAG_LOG, "Server: " + text(results, "Man") + " " + text(results, "Mod") + " " + text(results, "SwV"));
        }
        checkCancelled();

        // 2: the source's changes out, the server's back
        body = new StringBuilder("<Sync>").append(cmd()).append(targetSource(sourceConfig));
        if (mode != REFRESH_FROM_SERVER) {
            // For example, if the server answers with 201, every contact goes out as a Replace,
            // not just the dirty ones.
            for (SyncItem item : source.getItems(mode != TWO_WAY)) {
                boolean deleted = item.getState() == SyncItem.STATE_DELETED;
                String command = deleted ? "Delete" : "Replace";
                // The local key goes in Source LocURI; a Replace carries escaped vCard Data, while
                // a Delete has none.
                body.append('<').append(command).append('>').append(cmd()).append("<Item><Source><LocURI>")
                        .append(item.getKey()).append("</LocURI></Source>");
                if (!deleted) {
                    body.append("<Data>").append(escape(item.getContent())).append("</Data>");
                }
                body.append("</Item></").append(command).append('>');
            }
        } else {
            // A refresh from the server sends an empty Sync and clears the local items first.
            source.deleteAllItems();
        }
        reply = exchange(body.append("</Sync>"));
        checkCancelled();

        StringBuilder map = new StringBuilder();
        // Only the direct element children of each Sync are read as commands.
        for (Element sync : children(reply, "Sync")) {
            for (Node node = sync.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (!(node instanceof Element)) {
                    continue;
                }
                Element command = (Element) node;
                // text searches all descendants, so Data is the first Data anywhere inside the
                // command.
                String data = text(command, "Data");
                switch (command.getTagName()) {
                    case "Add":
                        // The server's Source LocURI is paired with the new local key returned by
                        // addItem, and these pairs make up the Map message.
                        map.append("<MapItem><Target><LocURI>").append(text(command, "Source"))
                                .append("</LocURI></Target><Source><LocURI>").append(source.addItem(data))
                                .append("</LocURI></Source></MapItem>");
                        break;
                    case "Replace":
                        // Replace and Delete name the local key in Target.
                        source.updateItem(text(command, "Target"), data);
                        break;
                    case "Delete":
                        source.deleteItem(text(command, "Target"));
                        break;
                    // Any other command is ignored.
                    default:
                        break;
                }
            }
        }

        // 3: the map of the server's additions; the server keeps the anchor when it takes it
        exchange(new StringBuilder("<Map>").append(cmd()).append(targetSource(sourceConfig)).append(map).append("</Map>"));
        // This is reached only if all three exchanges succeeded; a failure earlier leaves last as
        // it was, so the next alert repeats it.
        anchor.setLast(anchor.getNext());
        // Runs after last has moved, so the source persists the new anchor.
        source.endSync();
        Log.info(TAG_LOG, "Sync of " + sourceConfig.getName() + " ended with mode " + mode);
    }

    @Override
    public void cancel() {
        // Takes effect at the next checkCancelled; an exchange already under way runs to its end.
        cancelled = true;
    }

    private void checkCancelled() throws SyncException {
        if (cancelled) {
            throw new SyncException(CANCELLED, "Sync cancelled");
        }
    }

    private String cmd() {
        // Pre-increment, so the first command of a new instance is 1.
        return "<CmdID>" + (++cmdId) + "</CmdID>";
    }

    private static String targetSource(SourceConfig sourceConfig) {
        // For the contacts source this gives Target "card" and Source "contacts".
        return "<Target><LocURI>" + escape(sourceConfig.getRemoteUri()) + "</LocURI></Target><Source><LocURI>"
                + escape(sourceConfig.getName()) + "</LocURI></Source>";
    }

    private static String escape(String text) {
        // The '&' is replaced first, so the entities added later are not escaped again; CR becomes
        // &#13; because XML parsing would turn a literal CRLF into LF.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
    }

    /**
     * Sends one message and returns the SyncBody of the answer, once every status in it is a
     * success: a refused header is the server refusing the credentials.
     */
    private Element exchange(StringBuilder commands) throws SyncException {
        // A null password is sent as an empty one.
        String credentials = config.userName + ":" + (config.password != null ? config.password : "");
        // Each message repeats the header with the session ID, a MsgID one higher than before, and
        // the UTF-8 "user:password" in Base64.
        String message = "<SyncML><SyncHdr><VerDTD>1.2</VerDTD><VerProto>SyncML/1.2</VerProto><SessionID>"
                + sessionId + "</SessionID><MsgID>" + (++msgId) + "</MsgID><Target><LocURI>"
                + escape(config.syncUrl) + "</LocURI></Target><Source><LocURI>" + escape(deviceConfig.devID)
                + "</LocURI></Source><Cred><Meta><Type xmlns=\"syncml:metinf\">syncml:auth-basic</Type></Meta><Data>"
                + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)
                + "</Data></Cred></SyncHdr><SyncBody>" + commands + "<Final/></SyncBody></SyncML>";
        Element body;
        try {
            // Each message opens its own connection.
            HttpURLConnection connection = (HttpURLConnection) new URL(config.syncUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/vnd.syncml+xml");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(message.getBytes(StandardCharsets.UTF_8));
            }
            // Any HTTP status other than 200 becomes a 400 SyncException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new SyncException(BAD_REQUEST, "Server answered HTTP " + connection.getResponseCode());
            }
            byte[] answer;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the response until read returns no more bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                answer = bytes.toByteArray();
            }
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(answer));
            // A response without a SyncBody throws IndexOutOfBoundsException, which the
            // RuntimeException clause turns into 400.
            body = children(document.getDocumentElement(), "SyncBody").get(0);
        } catch (SyncException e) {
            // Passes the HTTP-status exception through unchanged, so the catch below does not wrap
            // it.
            throw e;
        } catch (IOException | RuntimeException | javax.xml.parsers.ParserConfigurationException
                 | org.xml.sax.SAXException e) {
            // Network, parser and runtime errors all become 400, with the exception's text in the
            // message.
            throw new SyncException(BAD_REQUEST, "SyncML exchange failed: " + e);
        }
        for (Element status : children(body, "Status")) {
            int code = Integer.parseInt(text(status, "Data"));
            // Any status from 300 up other than 508 fails the session; for example, 401 on SyncHdr
            // becomes "Invalid credentials" with code 401.
            if (code >= 300 && code != 508) {
                throw new SyncException(code, "SyncHdr".equals(text(status, "Cmd"))
                        ? "Invalid credentials" : "Server status " + code + " for " + text(status, "Cmd"));
            }
        }
        return body;
    }

    /**
     * Returns direct children with that tag, in document order, and never descendants further
     * down.
     */
    private static List<Element> children(Element parent, String tag) {
        List<Element> elements = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(tag)) {
                elements.add((Element) nodes.item(i));
            }
        }
        return elements;
    }

    /** The text of the first element named tag under parent, or null. */
    private static String text(Element parent, String tag) {
        // Searches all descendants in document order, so a nested element with the same name can
        // match first.
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
