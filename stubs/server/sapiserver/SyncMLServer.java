/*
 * Stand-in for the cloud server's SyncML (DS 1.2, XML) contacts service at the sync URL ("/sync"): it keeps each
 * account's contacts (vCards under the server's ids) in memory, and per device the map of its local keys to them and
 * the anchor and change count of its last completed sync. A session is three messages: the alert (the server agrees
 * to the device's mode, or asks a slow sync (508) when the device's last anchor is not the one it kept; a Get of
 * ./devinf12 is answered with the server's device information), the device's changes (Replace and Delete by local
 * key; a slow sync matches equal vCards instead of doubling them, a refresh from the device replaces all) answered
 * with the server's changes for the device (Add by server id, Replace and Delete by local key), and the map of the
 * server's additions, which ends the session and keeps the anchor. Credentials are the account's, as HTTP Basic in
 * the header's Cred; a refused one is status 401 for the SyncHdr.
 */
package sapiserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import javax.xml.parsers.DocumentBuilderFactory;

public class SyncMLServer {

    private static class Contact {
        String vcard;
        long change;
        String device;      // the device that made the last change
    }

    private static class Device {
        final Map<String, String> map = new HashMap<>();   // local key -> server id
        long anchor;
        long change;                                       // the store's change count at the last sync
    }

    private static class Store {
        final Map<String, Contact> contacts = new LinkedHashMap<>();   // server id -> contact
        final Map<String, Device> devices = new HashMap<>();
        long change;
        long nextId = 1;
    }

    private static class Session {
        int mode;
        long next;
        final Map<String, String> matched = new HashMap<>();   // server ids the device sent in a slow sync
    }

    private final BiPredicate<String, String> credentials;
    private final Map<String, Store> stores = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();

    SyncMLServer(BiPredicate<String, String> credentials) {
        this.credentials = credentials;
    }

    /** The vCards the server keeps for an account. */
    public synchronized List<String> getContacts(String user) {
        List<String> vcards = new ArrayList<>();
        Store store = stores.get(user);
        if (store != null) {
            store.contacts.values().forEach(contact -> vcards.add(contact.vcard));
        }
        return vcards;
    }

    /** Answers one SyncML message. */
    public synchronized String answer(String message) {
        Element root;
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8)));
            root = document.getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("not a SyncML message: " + e.getMessage());
        }
        Element header = child(root, "SyncHdr");
        Element body = child(root, "SyncBody");
        String sessionId = text(header, "SessionID");
        String device = text(child(header, "Source"), "LocURI");
        String[] userPassword = new String(Base64.getDecoder().decode(text(child(header, "Cred"), "Data")),
                StandardCharsets.UTF_8).split(":", 2);
        StringBuilder out = new StringBuilder();
        if (userPassword.length < 2 || !credentials.test(userPassword[0], userPassword[1])) {
            status(out, "SyncHdr", 401);
            return reply(header, out);
        }
        status(out, "SyncHdr", 212);
        Store store = stores.computeIfAbsent(userPassword[0], user -> new Store());
        Device state = store.devices.computeIfAbsent(device, key -> new Device());
        String key = userPassword[0] + "/" + sessionId;

        for (Element command : elements(body)) {
            switch (command.getTagName()) {
                case "Get":
                    status(out, "Get", 200);
                    out.append("<Results><Item><Source><LocURI>./devinf12</LocURI></Source><Data><DevInf>")
                            .append("<Man>Stand-in</Man><Mod>SyncML server</Mod><SwV>1.0</SwV></DevInf></Data>")
                            .append("</Item></Results>");
                    break;
                case "Alert": {
                    Session session = new Session();
                    session.mode = Integer.parseInt(text(command, "Data"));
                    session.next = Long.parseLong(text(command, "Next"));
                    boolean known = state.anchor != 0 && state.anchor == Long.parseLong(text(command, "Last"));
                    int status = 200;
                    if (session.mode == 200 && !known) {
                        session.mode = 201;
                        status = 508;
                    }
                    if (session.mode == 201 || session.mode == 205 || session.mode == 203) {
                        state.map.clear();
                    }
                    if (session.mode == 203) {
                        store.contacts.clear();
                        store.change++;
                    }
                    sessions.put(key, session);
                    status(out, "Alert", status);
                    out.append("<Alert><Data>").append(session.mode).append("</Data></Alert>");
                    break;
                }
                case "Sync":
                    sync(store, state, device, sessions.get(key), command, out);
                    break;
                case "Map": {
                    for (Element item : elements(command)) {
                        if (item.getTagName().equals("MapItem")) {
                            state.map.put(text(child(item, "Source"), "LocURI"), text(child(item, "Target"), "LocURI"));
                        }
                    }
                    Session session = sessions.remove(key);
                    if (session != null) {
                        state.anchor = session.next;
                        state.change = store.change;
                    }
                    status(out, "Map", 200);
                    break;
                }
                default:
                    break;
            }
        }
        return reply(header, out);
    }

    private void sync(Store store, Device state, String device, Session session, Element sync, StringBuilder out) {
        if (session == null) {
            status(out, "Sync", 400);
            return;
        }
        status(out, "Sync", 200);
        for (Element command : elements(sync)) {
            String tag = command.getTagName();
            if (!tag.equals("Replace") && !tag.equals("Add") && !tag.equals("Delete")) {
                continue;
            }
            String localKey = text(child(command, "Item"), "LocURI");
            String id = state.map.get(localKey);
            if (tag.equals("Delete")) {
                if (id != null) {
                    store.contacts.remove(id);
                    state.map.remove(localKey);
                    store.change++;
                }
                status(out, tag, 200);
                continue;
            }
            String vcard = text(command, "Data");
            if (id == null && session.mode == 201) {
                for (Map.Entry<String, Contact> entry : store.contacts.entrySet()) {
                    if (entry.getValue().vcard.equals(vcard) && !session.matched.containsKey(entry.getKey())) {
                        id = entry.getKey();
                        break;
                    }
                }
            }
            Contact contact = id != null ? store.contacts.get(id) : null;
            if (contact == null) {
                id = String.valueOf(store.nextId++);
                contact = new Contact();
                store.contacts.put(id, contact);
            }
            session.matched.put(id, localKey);
            state.map.put(localKey, id);
            if (!vcard.equals(contact.vcard)) {
                contact.vcard = vcard;
                contact.change = ++store.change;
                contact.device = device;
            }
            status(out, tag, 200);
        }

        // the server's changes for the device
        out.append("<Sync><Target><LocURI>").append(text(child(sync, "Source"), "LocURI"))
                .append("</LocURI></Target><Source><LocURI>").append(text(child(sync, "Target"), "LocURI"))
                .append("</LocURI></Source>");
        if (session.mode != 203) {
            Map<String, String> localKeys = new HashMap<>();
            state.map.forEach((localKey, id) -> localKeys.put(id, localKey));
            boolean all = session.mode == 201 || session.mode == 205;
            for (Map.Entry<String, Contact> entry : store.contacts.entrySet()) {
                Contact contact = entry.getValue();
                String localKey = localKeys.get(entry.getKey());
                if (localKey == null && (all || contact.change > state.change)) {
                    out.append("<Add><Item><Source><LocURI>").append(entry.getKey())
                            .append("</LocURI></Source><Data>").append(escape(contact.vcard)).append("</Data></Item></Add>");
                } else if (localKey != null && !all && contact.change > state.change && !device.equals(contact.device)) {
                    out.append("<Replace><Item><Target><LocURI>").append(localKey)
                            .append("</LocURI></Target><Data>").append(escape(contact.vcard)).append("</Data></Item></Replace>");
                }
            }
        }
        out.append("</Sync>");
    }

    private static void status(StringBuilder out, String command, int code) {
        out.append("<Status><Cmd>").append(command).append("</Cmd><Data>").append(code).append("</Data></Status>");
    }

    private static String reply(Element header, StringBuilder commands) {
        return "<SyncML><SyncHdr><VerDTD>1.2</VerDTD><VerProto>SyncML/1.2</VerProto><SessionID>"
                + text(header, "SessionID") + "</SessionID><MsgID>" + text(header, "MsgID") + "</MsgID></SyncHdr>"
                + "<SyncBody>" + commands + "<Final/></SyncBody></SyncML>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
    }

    private static List<Element> elements(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                list.add((Element) node);
            }
        }
        return list;
    }

    private static Element child(Element parent, String tag) {
        for (Element element : elements(parent)) {
            if (element.getTagName().equals(tag)) {
                return element;
            }
        }
        throw new IllegalArgumentException("no " + tag + " in " + parent.getTagName());
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
