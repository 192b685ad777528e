/*
 * Stand-in for the app's cloud server (the "SAPI" server and its OAuth2 authorization server).
 * The real service cannot be had; this one runs in the test JVM on 127.0.0.1 at a free port and
 * keeps its state in memory: accounts with passwords, sessions (validation keys), OAuth2 and
 * Mobile Connect codes, OAuth2 tokens, profiles (with their name/value properties and a
 * short-lived single sign-on id), e-mail addresses, terms and conditions, user features,
 * subscriptions, family
 * hubs (members, invites, posted items), each account's folder tree (folders, the items filed in
 * them, folder links; addItem files an item in the root folder; each item's creation date, content
 * validation status, favourite flag and content, which the media calls read: validation status,
 * pictures, favourite pictures, the timeline) and its blog (name, tagline, cover,
 * public flag, posts with their items). Every
 * answer is computed from that state, in the JSON shapes the app's clients parse:
 * {"data": ..., "error": {"code", "message", "data"}, "success": ...}.
 *
 * Start it with SapiServer.start() (the base URL is getBaseUrl(), e.g. "http://127.0.0.1:40123",
 * the value the app's server address setting takes); add accounts with addAccount(user, password).
 * A subscription is never paid unless a test calls setPaid(user, true). An account that must pay
 * first (setPaymentRequired) signs in with 402 Payment Required: its session (the JSESSIONID
 * cookie of the answer) reaches only the subscription calls and the quota (which the plan choice
 * shows) until it is paid.
 */
package sapiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class SapiServer {

    /** Error codes the app reads. */
    public static final String CODE_ACCOUNT_DELETED = "PAPI-0001";
    public static final String DATA_ACCOUNT_DELETED = "CBK-0001";
    public static final String CODE_NO_SUBSCRIPTION = "SUB-1002";

    /** The external services each account can connect. */
    public final ExternalServicesApi externalServices = new ExternalServicesApi(this);

    /** Seconds an OAuth2 access token lives. */
    private static final long ACCESS_TOKEN_LIFETIME = 3600;

    public static class Account {
        final String userid;
        volatile String password;
        volatile String firstname = "";
        volatile String lastname = "";
        final String creationdate = String.valueOf(System.currentTimeMillis());
        volatile boolean disabled;
        volatile boolean deleted;
        volatile boolean paid;
        volatile boolean paymentRequired;
        volatile String paymentType = "store"; // how its paid plans are paid: "aoc" on the payment page
        volatile String subscriptionStatus = "active";
        volatile String deleteDate;         // set when the service is terminated
        volatile boolean termsAccepted;
        volatile boolean mandatoryEmail;
        final List<JsonObject> emails = new ArrayList<>();
        final Map<String, String> emailTokens = new ConcurrentHashMap<>(); // token -> address
        final Set<String> activeFeatures = new LinkedHashSet<>();
        final Map<String, String> properties = new ConcurrentHashMap<>();
        final Folders folders = new Folders();
        Blog blog;                                                       // guarded by the account

        Account(String userid, String password) {
            this.userid = userid;
            this.password = password;
            activeFeatures.add("securelinks"); // folder links with a password and an expiry
            activeFeatures.add("phonebackup"); // backups of the phone's messages and WhatsApp chats
        }
    }

    /** An account's folder tree: folder 1 is the root; an item sits in one folder or in none. */
    static class Folders {
        final Map<Long, JsonObject> folders = new LinkedHashMap<>();   // id -> {id, name, parentid, shared}
        final Map<Long, JsonObject> items = new LinkedHashMap<>();     // id -> {id, name, mediatype, etag, folderid}
        final Map<Long, JsonObject> links = new LinkedHashMap<>();     // folder id -> link
        final Map<Long, JsonObject> trash = new LinkedHashMap<>();     // id -> deleted item, until the trash is emptied
        final Map<Long, String> validation = new LinkedHashMap<>();    // item id -> content validation status code
        final Set<Long> favorites = new LinkedHashSet<>();             // ids of the favourite pictures
        final Map<Long, byte[]> contents = new LinkedHashMap<>();      // item id -> bytes served at mediaserver/<user>/<id>
        final List<JsonObject> mediaLinks = new ArrayList<>();         // media sets of items, newest first (MediaLinksApi)
        long nextId = 1;

        Folders() {
            JsonObject root = new JsonObject();
            root.addProperty("id", nextId++);
            root.addProperty("name", "My folders");
            root.addProperty("shared", false);
            folders.put(1L, root);
        }

        List<Long> children(long parent) {
            List<Long> ids = new ArrayList<>();
            for (JsonObject folder : folders.values()) {
                if (folder.has("parentid") && folder.get("parentid").getAsLong() == parent) {
                    ids.add(folder.get("id").getAsLong());
                }
            }
            return ids;
        }
    }

    /** A family hub: its owner, its members (owner first), invited addresses and posted item ids. */
    private static class Family {
        final long id;
        final List<String> members = new ArrayList<>();
        final List<String> invites = new ArrayList<>();
        final List<String> items = new ArrayList<>();

        Family(long id, String owner) {
            this.id = id;
            members.add(owner);
        }

        String owner() {
            return members.get(0);
        }
    }

    /** A blog: its name (which makes its address), tagline, cover item, visibility and posts, newest first. */
    private static class Blog {
        final long id;
        String name;
        String tagline;
        Long coverid;
        boolean isPublic;
        final List<BlogPost> posts = new ArrayList<>();

        Blog(long id) {
            this.id = id;
        }
    }

    private static class BlogPost {
        final long id;
        String description;
        long creationdate;
        List<Long> items = new ArrayList<>();

        BlogPost(long id) {
            this.id = id;
        }
    }

    /** Posts in one page of the blog's post list. */
    private static final int BLOG_POSTS_PAGE = 20;

    private static class OAuthToken {
        final String user;
        final long expiresAt;

        OAuthToken(String user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final SyncMLServer syncML = new SyncMLServer((user, password) ->
            accounts.containsKey(user) && password.equals(accounts.get(user).password));
    private final Map<String, String> sessions = new ConcurrentHashMap<>();        // validation key -> user
    private final Map<String, String> authorizationCodes = new ConcurrentHashMap<>(); // code -> user
    private final Map<String, String[]> mobileConnectCodes = new ConcurrentHashMap<>(); // code -> {user, state}
    private final Map<String, OAuthToken> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();    // refresh token -> user
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();      // path?action -> count
    private final List<Family> families = new ArrayList<>();                          // guarded by itself
    private final AtomicInteger familyIds = new AtomicInteger();
    private final AtomicInteger blogIds = new AtomicInteger();
    private final AtomicInteger blogPostIds = new AtomicInteger();
    private final Gson gson = new Gson();
    private final LabelsApi labelsApi = new LabelsApi();
    private final PaymentPageApi payments = new PaymentPageApi(this);
    public final UploadApi uploads = new UploadApi(this);

    private volatile String sapiVersion = "20.0.0";
    private volatile List<String> features = new ArrayList<>(Arrays.asList(
            "EMAIL_VALIDATION", "TERMS_ON_API", "BLOGPOST", "PIC_OF_THE_DAY", "FOLDERS_SHARE", "SHARED_LINKS", "FOLDER_PERMISSIONS",
            "WHATSAPP_BACKUP_RESTORE"));
    private static final String TERMS_PROPERTY = "acceptedtermsandconditions";
    private volatile String termsUrl = "/legal/terms.html";
    private volatile String termsText = "Terms and conditions of the cloud service.";

    private HttpServer httpServer;

    /** Starts a new server on 127.0.0.1 at a free port. */
    public static SapiServer start() throws IOException {
        SapiServer server = new SapiServer();
        server.httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.httpServer.createContext("/", server::handle);
        server.httpServer.setExecutor(Executors.newCachedThreadPool());
        server.httpServer.start();
        return server;
    }

    public void stop() {
        httpServer.stop(0);
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    /** The server address without a trailing slash: the app appends "/sapi/...". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---- state set by tests and the runner ----

    public Account addAccount(String user, String password) {
        Account account = new Account(user, password);
        accounts.put(user, account);
        return account;
    }

    public void setDisabled(String user, boolean disabled) {
        account(user).disabled = disabled;
    }

    public void setDeleted(String user, boolean deleted) {
        account(user).deleted = deleted;
    }

    public void setPaid(String user, boolean paid) {
        account(user).paid = paid;
    }

    /** How the account's paid plans are paid: "store" (the default) or "aoc" (the payment page, PaymentPageApi). */
    public void setPaymentType(String user, String paymentType) {
        account(user).paymentType = paymentType;
    }

    public void setPaymentRequired(String user, boolean required) {
        account(user).paymentRequired = required;
    }

    public void setMandatoryEmail(String user, boolean mandatory) {
        account(user).mandatoryEmail = mandatory;
    }

    public boolean isTermsAccepted(String user) {
        return account(user).termsAccepted;
    }

    public void setTermsAccepted(String user, boolean accepted) {
        account(user).termsAccepted = accepted;
    }

    public void setSapiVersion(String version) {
        this.sapiVersion = version;
    }

    public void setFeatures(String... names) {
        this.features = new ArrayList<>(Arrays.asList(names));
    }

    /** The token the validation mail sent to address carries, or null: what the user would click. */
    /** Files a new item of the given media type ("picture", "video", "audio", "file") in the root folder; returns its id. */
    public long addItem(String user, String name, String mediatype) {
        Folders tree = account(user).folders;
        synchronized (tree) {
            long id = tree.nextId++;
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("name", name);
            item.addProperty("mediatype", mediatype);
            item.addProperty("etag", UUID.randomUUID().toString());
            item.addProperty("folderid", 1L);
            item.addProperty("size", 0L);
            item.addProperty("creationdate", System.currentTimeMillis());
            item.addProperty("modificationdate", System.currentTimeMillis());
            tree.items.put(id, item);
            return id;
        }
    }

    /** Files a label of the account's items: an album, or with origin "event" or "flashback" a highlight; returns its id. */
    public long addLabel(String user, String name, String origin, long... itemIds) {
        Account account = account(user);
        synchronized (account.folders) {
            return labelsApi.add(account, name, origin, itemIds);
        }
    }

    /** A link of the items, as sharing them elsewhere (the web) makes it: a media set; returns its id. */
    public long addMediaLink(String user, long... itemIds) {
        Folders tree = account(user).folders;
        synchronized (tree) {
            JsonObject set = new JsonObject();
            set.add("items", new Gson().toJsonTree(itemIds));
            long id = tree.nextId++;
            MediaLinksApi.saveSet(tree.mediaLinks, set, id, getBaseUrl() + "/set/" + UUID.randomUUID());
            return id;
        }
    }

    /** Sets an item's creation date (ms), which orders the timeline. */
    public void setItemCreationDate(String user, long itemId, long creationDate) {
        Folders tree = account(user).folders;
        synchronized (tree) {
            tree.items.get(itemId).addProperty("creationdate", creationDate);
        }
    }

    /** Sets an item's content validation status ("U", "V", "A", "C", "I", "X", "F"; null when valid). */
    public void setItemValidationStatus(String user, long itemId, String status) {
        Folders tree = account(user).folders;
        synchronized (tree) {
            tree.validation.put(itemId, status);
        }
    }

    /** Sets a video's transcoding status, its "status" field ("P" while its transcoded version is being made). */
    public void setItemTranscodingStatus(String user, long itemId, String status) {
        Folders tree = account(user).folders;
        synchronized (tree) {
            tree.items.get(itemId).addProperty("status", status);
        }
    }

    /** Marks a picture as one of the user's favourites. */
    public void setFavorite(String user, long itemId, boolean favorite) {
        Folders tree = account(user).folders;
        synchronized (tree) {
            if (favorite) {
                tree.favorites.add(itemId);
            } else {
                tree.favorites.remove(itemId);
            }
        }
    }

    /** Gives an item its content (its size follows), served at the item's url; a picture is its own thumbnail. */
    public void setItemContent(String user, long itemId, byte[] content) {
        Folders tree = account(user).folders;
        synchronized (tree) {
            tree.contents.put(itemId, content);
            JsonObject item = tree.items.get(itemId);
            item.addProperty("size", (long) content.length);
            item.addProperty("url", getBaseUrl() + "/mediaserver/" + encode(account(user).userid) + "/" + itemId);
            if ("picture".equals(string(item, "mediatype"))) {
                item.add("thumbnails", thumbnails(account(user).userid, itemId));
            }
        }
    }

    /** An item's content as the server holds it, or null. */
    public byte[] getItemContent(String user, long itemId) {
        Folders tree = account(user).folders;
        synchronized (tree) {
            return tree.contents.get(itemId);
        }
    }

    public String getEmailValidationToken(String user, String address) {
        for (Map.Entry<String, String> e : account(user).emailTokens.entrySet()) {
            if (e.getValue().equals(address)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** user joins the family of member, as following an invitation would; a pending invite of user goes. */
    public void joinFamily(String user, String member) {
        synchronized (families) {
            Family family = familyOf(member);
            family.members.add(user);
            family.invites.remove(user);
        }
    }

    /** The ids of the items posted to the family of member, oldest first. */
    public List<String> getFamilyItems(String member) {
        synchronized (families) {
            return new ArrayList<>(familyOf(member).items);
        }
    }

    /** Whether user's blog exists and is public (null when there is no blog). */
    public Boolean isBlogPublic(String user) {
        Account account = account(user);
        synchronized (account) {
            return account.blog == null ? null : account.blog.isPublic;
        }
    }

    /** Ends every session and OAuth2 token, as a server-side expiry would. */
    public void expireSessions() {
        sessions.clear();
        accessTokens.clear();
    }

    /** How many times path (e.g. "/sapi/login") was called with action. */
    public int getCallCount(String path, String action) {
        AtomicInteger count = calls.get(path + "?" + action);
        return count == null ? 0 : count.get();
    }

    public SyncMLServer getSyncML() {
        return syncML;
    }

    private Account account(String user) {
        Account account = accounts.get(user);
        if (account == null) {
            throw new IllegalArgumentException("no account " + user);
        }
        return account;
    }

    // ---- HTTP ----

    static class Answer {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    static class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> query;
        final String body;
        final byte[] raw;
        Map<String, String> form;

        Call(HttpExchange exchange, byte[] raw) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            // the SAPI answers under the sync address too (the picture client calls it there)
            this.path = exchange.getRequestURI().getPath().replaceFirst("^/sync/sapi/", "/sapi/");
            this.query = parseParameters(exchange.getRequestURI().getRawQuery());
            this.raw = raw;
            this.body = new String(raw, StandardCharsets.UTF_8);
        }

        String action() {
            return query.get("action");
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** A parameter of the query or of a form body. */
        String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            if (form == null) {
                String type = header("Content-Type");
                form = type != null && type.startsWith("application/x-www-form-urlencoded")
                        ? parseParameters(body) : new LinkedHashMap<>();
            }
            return form.get(name);
        }

        JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(body);
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange, readBody(exchange.getRequestBody()));
            calls.computeIfAbsent(call.path + "?" + call.action(), k -> new AtomicInteger()).incrementAndGet();
            Answer answer = route(call);
            for (Map.Entry<String, String> h : answer.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            if (answer.body.length > 0) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(answer.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Answer route(Call call) {
        String path = call.path;
        switch (path) {
            case "/oauth2/authorize":
                return "POST".equals(call.method) ? authorize(call) : authorizePage(call, path, null);
            case "/externalservice/authorize":
                return externalServices.authorize(call);
            case "/mobileconnect/authorize":
                return "POST".equals(call.method) ? mobileConnectAuthorize(call) : authorizePage(call, path, null);
            case "/sapi/login/mobileconnect":
                if ("validate".equals(call.action())) {
                    return mobileConnectValidate(call);
                }
                break;
            case "/oauth2/token":
                return token(call);
            case "/oauth2/revoke":
                return revoke(call);
            case "/sapi/login":
                if ("login".equals(call.action())) {
                    return login(call);
                }
                break;
            case "/sapi/logout":
                return logout(call);
            case PaymentPageApi.PAGE:
            case PaymentPageApi.RETURN_PAGE:
                return payments.page(call);
            case RatingPage.PATH:
                return new Answer(200, "text/html; charset=utf-8", RatingPage.HTML);
            case "/privacy": // the branding's privacy_page_url
                return new Answer(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>Privacy</title>"
                        + "</head><body><p>What the cloud service keeps of your data, and why.</p></body></html>");
            case "/sapi/system/information":
                if ("get".equals(call.action())) {
                    return json(200, systemInformation(call));
                }
                break;
            case "/sapi/system/captcha":
                JsonObject captcha = new JsonObject();
                captcha.addProperty("active", false);
                JsonObject captchaData = new JsonObject();
                captchaData.add("captchaurl", captcha);
                return data(captchaData);
            default:
                break;
        }
        if (path.equals("/sync")) {
            return new Answer(200, "application/vnd.syncml+xml", syncML.answer(call.body));
        }
        if (path.startsWith("/mediaserver/")) {
            return mediaContent(path.substring("/mediaserver/".length()), call.header("Range"));
        }
        if (path.startsWith("/sapi/")) {
            Session session = session(call);
            if (session.failure != null) {
                return session.failure;
            }
            return sapi(call, session.account, session.headers);
        }
        return json(404, error("SAPI-404", "Not found: " + path, null));
    }

    // ---- authentication ----

    private static class Session {
        Account account;
        Answer failure;
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    /**
     * The account of a call: by validation key, or by an OAuth2 header ("oauth " + Base64 of
     * {"data": {"accesstoken", "refreshtoken", ...}}); an expired access token with a good refresh
     * token is renewed and the new tokens go back in the answer's Authorization header.
     */
    private Session session(Call call) {
        Session session = new Session();
        String user = null;
        String key = call.query.get("validationkey");
        if (key == null) {
            key = cookie(call.header("Cookie"), "JSESSIONID");
        }
        if (key != null) {
            user = sessions.get(key);
        }
        if (user == null) {
            JsonObject oauth = oauthHeader(call.header("Authorization"));
            if (oauth != null) {
                String access = string(oauth, "accesstoken");
                OAuthToken token = access == null ? null : accessTokens.get(access);
                if (token != null && token.expiresAt > System.currentTimeMillis()) {
                    user = token.user;
                } else {
                    String refresh = string(oauth, "refreshtoken");
                    String owner = refresh == null ? null : refreshTokens.remove(refresh);
                    if (owner != null) {
                        user = owner;
                        JsonObject tokens = issueTokens(owner);
                        session.headers.put("Authorization", "oauth " + Base64.getEncoder()
                                .encodeToString(("{\"data\":" + legacyTokens(tokens) + "}").getBytes(StandardCharsets.UTF_8)));
                    }
                }
            }
        }
        Account account = user == null ? null : accounts.get(user);
        if (account == null) {
            session.failure = json(401, error("SEC-1000", "Not authenticated", null));
        } else if (account.disabled) {
            session.failure = json(403, error("SEC-1003", "User disabled", null));
        } else if (account.deleted) {
            session.failure = json(200, error(CODE_ACCOUNT_DELETED, "User deleted", DATA_ACCOUNT_DELETED));
        } else {
            session.account = account;
        }
        return session;
    }

    /** The SAPI login: Basic credentials, user/password parameters, or an OAuth2 header. */
    private Answer login(Call call) {
        Account account = null;
        String authorization = call.header("Authorization");
        Map<String, String> responseHeaders = new LinkedHashMap<>();
        if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            account = checkPassword(colon < 0 ? pair : pair.substring(0, colon), colon < 0 ? "" : pair.substring(colon + 1));
        } else if (call.param("login") != null) {
            account = checkPassword(call.param("login"), call.param("password"));
        } else {
            Session session = session(call);
            if (session.failure != null && session.failure.status != 200) {
                return json(401, error("SEC-1002", "Invalid credentials", null));
            }
            account = session.account != null ? session.account : null;
            responseHeaders.putAll(session.headers);
            if (account == null) {
                return session.failure;
            }
        }
        if (account == null) {
            return json(401, error("SEC-1002", "Invalid credentials", null));
        }
        if (account.disabled) {
            return json(403, error("SEC-1003", "User disabled", null));
        }
        if (account.deleted) {
            return json(200, error(CODE_ACCOUNT_DELETED, "User deleted", DATA_ACCOUNT_DELETED));
        }
        // Letters and digits only, which a URL carries as they are.
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, account.userid);
        Answer answer;
        if (mustPay(account)) {
            answer = json(402, error("SEC-1004", "Payment required", null));
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("validationkey", key);
            data.addProperty("jsessionid", key);
            answer = data(data);
        }
        answer.headers.putAll(responseHeaders);
        answer.headers.put("Set-Cookie", "JSESSIONID=" + key + "; Path=/; HttpOnly");
        return answer;
    }

    private static boolean mustPay(Account account) {
        return account.paymentRequired && !account.paid;
    }

    private static String cookie(String header, String name) {
        if (header != null) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                    return pair.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    private Account checkPassword(String user, String password) {
        Account account = user == null ? null : accounts.get(user);
        return account != null && account.password.equals(password) ? account : null;
    }

    private Answer logout(Call call) {
        String key = call.query.get("validationkey");
        if (key != null) {
            sessions.remove(key);
        }
        return success("Logged out");
    }

    private static JsonObject oauthHeader(String authorization) {
        if (authorization == null) {
            return null;
        }
        int index = authorization.indexOf("oauth ");
        if (index < 0) {
            return null;
        }
        try {
            String decoded = new String(Base64.getMimeDecoder().decode(authorization.substring(index + 6).trim()), StandardCharsets.UTF_8);
            JsonObject json = JsonParser.parseString(decoded).getAsJsonObject();
            return json.has("data") ? json.getAsJsonObject("data") : json;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- OAuth2 authorization server ----

    private Answer authorizePage(Call call, String action, String message) {
        StringBuilder hidden = new StringBuilder();
        for (String name : new String[]{"client_id", "redirect_uri", "state", "response_type", "scope", "nonce"}) {
            String value = call.param(name);
            if (value != null) {
                hidden.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                        .append(html(value)).append("\"/>");
            }
        }
        String page = "<!DOCTYPE html><html><head><title>Sign in</title></head><body>"
                + (message != null ? "<p id=\"error\">" + html(message) + "</p>" : "")
                + "<form method=\"post\" action=\"" + action + "\">" + hidden
                + "<label>User <input type=\"text\" name=\"username\"/></label>"
                + "<label>Password <input type=\"password\" name=\"password\"/></label>"
                + "<input type=\"submit\" name=\"signin\" value=\"Sign in\"/>"
                + "<input type=\"submit\" name=\"deny\" value=\"Cancel\"/>"
                + "</form></body></html>";
        return new Answer(200, "text/html; charset=utf-8", page);
    }

    /** The form's answer: back to redirect_uri with a code, or with error=access_denied. */
    private Answer authorize(Call call) {
        String redirect = call.param("redirect_uri");
        String state = call.param("state");
        String target;
        if (call.param("deny") != null) {
            target = redirect + (redirect.contains("?") ? "&" : "?") + "error=access_denied"
                    + (state != null ? "&state=" + encode(state) : "");
        } else {
            Account account = checkPassword(call.param("username"), call.param("password"));
            if (account == null) {
                return authorizePage(call, call.path, "Wrong user name or password");
            }
            String code = UUID.randomUUID().toString();
            authorizationCodes.put(code, account.userid);
            target = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + encode(code)
                    + (state != null ? "&state=" + encode(state) : "");
        }
        Answer answer = new Answer(302, "text/plain", "");
        answer.headers.put("Location", target);
        return answer;
    }

    /**
     * The Mobile Connect login form's answer: back to redirect_uri with a code and a state this
     * server made, or with error=access_denied.
     */
    private Answer mobileConnectAuthorize(Call call) {
        String redirect = call.param("redirect_uri");
        String separator = redirect.contains("?") ? "&" : "?";
        String target;
        if (call.param("deny") != null) {
            target = redirect + separator + "error=access_denied";
        } else {
            Account account = checkPassword(call.param("username"), call.param("password"));
            if (account == null) {
                return authorizePage(call, call.path, "Wrong user name or password");
            }
            String code = UUID.randomUUID().toString();
            String state = UUID.randomUUID().toString();
            mobileConnectCodes.put(code, new String[]{account.userid, state});
            target = redirect + separator + "code=" + encode(code) + "&state=" + encode(state);
        }
        Answer answer = new Answer(302, "text/plain", "");
        answer.headers.put("Location", target);
        return answer;
    }

    /** Mobile Connect: the code and state of the login form's answer turn into OAuth2 tokens, once. */
    private Answer mobileConnectValidate(Call call) {
        JsonObject request = object(call.json(), "data");
        String code = request == null ? null : string(request, "code");
        String[] grant = code == null ? null : mobileConnectCodes.get(code);
        if (grant == null || !grant[1].equals(string(request, "state"))) {
            return json(401, error("SEC-1002", "Invalid credentials", null));
        }
        mobileConnectCodes.remove(code);
        return data(JsonParser.parseString(legacyTokens(issueTokens(grant[0]))).getAsJsonObject());
    }

    /** grant_type authorization_code or refresh_token; any client id and secret are accepted. */
    private Answer token(Call call) {
        String grant = call.param("grant_type");
        String user = null;
        if ("authorization_code".equals(grant)) {
            String code = call.param("code");
            user = code == null ? null : authorizationCodes.remove(code);
        } else if ("refresh_token".equals(grant)) {
            String refresh = call.param("refresh_token");
            user = refresh == null ? null : refreshTokens.remove(refresh);
        }
        if (user == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            return json(400, error);
        }
        return json(200, issueTokens(user));
    }

    private JsonObject issueTokens(String user) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new OAuthToken(user, System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME * 1000));
        refreshTokens.put(refresh, user);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", access);
        tokens.addProperty("refresh_token", refresh);
        tokens.addProperty("token_type", "bearer");
        tokens.addProperty("expires_in", String.valueOf(ACCESS_TOKEN_LIFETIME));
        return tokens;
    }

    /** The tokens under the names the SAPI OAuth2 header uses. */
    private static String legacyTokens(JsonObject tokens) {
        JsonObject data = new JsonObject();
        data.addProperty("accesstoken", tokens.get("access_token").getAsString());
        data.addProperty("refreshtoken", tokens.get("refresh_token").getAsString());
        data.addProperty("expiresin", tokens.get("expires_in").getAsString());
        data.addProperty("lastrefreshdate", System.currentTimeMillis());
        return data.toString();
    }

    private Answer revoke(Call call) {
        String token = call.param("token") != null ? call.param("token") : call.param("access_token");
        if (token != null) {
            OAuthToken access = accessTokens.remove(token);
            refreshTokens.remove(token);
            if (access != null) {
                refreshTokens.values().removeIf(access.user::equals);
            }
        }
        return new Answer(200, "text/plain", "");
    }

    // ---- SAPI calls of a signed-in account ----

    private Answer sapi(Call call, Account account, Map<String, String> headers) {
        Answer answer = sapiCall(call, account);
        answer.headers.putAll(headers);
        return answer;
    }

    private Answer sapiCall(Call call, Account account) {
        String path = call.path.substring("/sapi/".length());
        String action = call.action();
        if (mustPay(account) && !path.startsWith("subscription") && !path.equals("user/quota")) {
            return json(402, error("SEC-1004", "Payment required", null));
        }
        if (path.startsWith("features/")) {
            String name = path.substring("features/".length());
            synchronized (account.activeFeatures) {
                if ("activate".equals(action)) {
                    return account.activeFeatures.add(name) ? success("Activated") : json(304, new JsonObject());
                } else if ("deactivate".equals(action)) {
                    return account.activeFeatures.remove(name) ? success("Deactivated") : json(304, new JsonObject());
                }
            }
        }
        switch (path + "?" + action) {
            case "profile?get":
                return data(userProfile(account));
            case "profile?save":
                return saveProfile(call, account);
            case "profile/termsandconditions?get":
                return terms(account);
            case "profile/termsandconditions?accept":
                account.termsAccepted = true;
                return success("Terms and conditions accepted");
            case "profile/properties?get":
                return properties(call, account);
            case "profile/properties?set":
                return saveProperties(call, account);
            case "profile/ssoid?get": {
                JsonObject ssoid = new JsonObject();
                ssoid.addProperty("ssoid", UUID.randomUUID().toString());
                ssoid.addProperty("expirationtime", System.currentTimeMillis() + 10 * 60 * 1000L);
                return data(ssoid);
            }
            case "profile/email?save":
                return saveEmail(call, account);
            case "profile/email?send-validation":
                return sendValidation(account);
            case "profile/email?confirm":
                return confirmEmail(call, account);
            case "subscription?get":
                return subscription(account);
            case "subscription?save":
                return PlanChangeApi.save(this, call, account);
            case "subscription?cancel":
                return cancelSubscription(account);
            case "subscription/payment?get-url":
            case "subscription/payment?confirm":
                return payments.call(call, account.userid, action);
            case "subscription/plan?get":
                return plans(account);
            case "subscription/history?get":
                return subscriptionHistory(account);
            case "user/quota?get":
                synchronized (account.folders) {
                    return quota(account);
                }
            case "externalservice?get":
            case "externalservice?delete":
            case "externalservice?save":
                return externalServices.call(call, account.userid, path + "?" + action);
            case "user/features?get":
                return userFeatures(account);
            case "family?get":
            case "family?save":
            case "family?exit":
            case "family?delete":
            case "family/invite?save":
            case "family/invite?delete":
            case "family/invite?get-link":
            case "family/member?delete":
            case "family/media?add":
                synchronized (families) {
                    return family(call, account, path + "?" + action);
                }
            case "blog?get":
            case "blog?save":
            case "blog/post?get":
            case "blog/post?save":
            case "blog/post?delete":
            case "blog/post/media?get":
                synchronized (account) {
                    return blog(call, account, path + "?" + action);
                }
            case "label?get":
            case "label?save":
            case "label?rename":
            case "label?delete":
            case "label?merge":
            case "label?set-cover":
                synchronized (account.folders) {
                    return json(200, labelsApi.call(account, action, object(call.json(), "data")));
                }
            case "media?get-validation-status":
            case "media/picture?get":
            case "media/timeline?get":
            case "media/potd?get":
            case "media/potd?import":
                synchronized (account.folders) {
                    return media(call, account, path + "?" + action);
                }
            case "media?get":
            case "media/folder/root?get":
            case "media/folder?list":
            case "media/folder?get":
            case "media/folder?save":
            case "media/folder?rename":
            case "media/folder?delete":
            case "media/folder?add-items":
            case "media/folder?remove-items":
            case "link/folder?save":
            case "link/folder?create":
            case "link/folder?get":
            case "link/folder?delete":
            case "media?delete":
            case "media/trash?count":
            case "media/picture/trash?count":
            case "media/video/trash?count":
            case "media/file/trash?count":
            case "media/audio/trash?count":
            case "media/trash?empty":
            case "media/set?save":
            case "link/media?get":
            case "link/media?delete":
                synchronized (account.folders) {
                    return folders(call, account, path + "?" + action);
                }
            case "upload/picture?save-metadata":
            case "upload/video?save-metadata":
            case "upload/audio?save-metadata":
            case "upload/file?save-metadata":
            case "upload/picture?save":
            case "upload/video?save":
            case "upload/audio?save":
            case "upload/file?save":
            case "upload/picture?get-length":
            case "upload/video?get-length":
            case "upload/audio?get-length":
            case "upload/file?get-length":
                synchronized (account.folders) {
                    return uploads.upload(call, account, path, action);
                }
            default:
                return json(404, error("SAPI-404", "Not found: " + call.path + "?action=" + action, null));
        }
    }

    // ---- media: content validation, pictures, timeline, item content ----

    private Answer media(Call call, Account account, String pathAndAction) {
        Folders tree = account.folders;
        JsonObject request = object(call.json(), "data");
        switch (pathAndAction) {
            case "media?get-validation-status": {
                // Asked as {"ids": [{"id": N}, ...]}, answered in the same shape with each known
                // item's status (no status when the item is valid); unknown ids are left out.
                JsonArray statuses = new JsonArray();
                if (request != null && request.has("ids") && request.get("ids").isJsonArray()) {
                    for (JsonElement asked : request.getAsJsonArray("ids")) {
                        long id = asked.getAsJsonObject().get("id").getAsLong();
                        if (!tree.items.containsKey(id)) {
                            continue;
                        }
                        JsonObject status = new JsonObject();
                        status.addProperty("id", id);
                        if (tree.validation.get(id) != null) {
                            status.addProperty("status", tree.validation.get(id));
                        }
                        statuses.add(status);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("ids", statuses);
                return data(data);
            }
            case "media/potd?get":
            case "media/potd?import": {
                // The picture of the day is the account's newest picture, with its content as its
                // one thumbnail; importing it answers the same item as one of the user's own cloud
                // ("omh").
                JsonObject potd = null;
                for (JsonObject item : tree.items.values()) {
                    if ("picture".equals(string(item, "mediatype"))) {
                        potd = item;
                    }
                }
                JsonObject data = new JsonObject();
                if (potd != null) {
                    JsonObject media = potd.deepCopy();
                    media.addProperty("origin", "omh");
                    media.add("thumbnails", thumbnails(account.userid, potd.get("id").getAsLong()));
                    data.add("media", media);
                }
                return data(data);
            }
            case "media/picture?get": {
                boolean favoritesOnly = "true".equals(call.param("favorite"));
                int offset = call.param("offset") != null ? Integer.parseInt(call.param("offset")) : 0;
                int limit = call.param("limit") != null ? Integer.parseInt(call.param("limit")) : Integer.MAX_VALUE;
                String mediaServerUrl = getBaseUrl() + "/mediaserver";
                JsonArray pictures = new JsonArray();
                int index = 0;
                for (JsonObject item : tree.items.values()) {
                    long id = item.get("id").getAsLong();
                    if (!"picture".equals(string(item, "mediatype")) || (favoritesOnly && !tree.favorites.contains(id))) {
                        continue;
                    }
                    if (index++ < offset) {
                        continue;
                    }
                    if (pictures.size() == limit) {
                        break;
                    }
                    String viewUrl = "/" + encode(account.userid) + "/" + id;
                    JsonObject picture = new JsonObject();
                    picture.addProperty("id", id);
                    picture.add("name", item.get("name"));
                    picture.add("size", item.get("size"));
                    picture.add("creationdate", item.get("creationdate"));
                    picture.addProperty("url", mediaServerUrl + viewUrl);
                    picture.addProperty("viewurl", viewUrl);
                    pictures.add(picture);
                }
                JsonObject data = new JsonObject();
                data.addProperty("mediaserverurl", mediaServerUrl);
                data.add("pictures", pictures);
                return data(data);
            }
            case "media/timeline?get": {
                // Items of the asked media types grouped by their creation date's year, month or
                // day (granularity "yearly", "monthly", "daily"), newest period first.
                String granularity = request != null && string(request, "granularity") != null ? string(request, "granularity") : "monthly";
                String pattern = granularity.startsWith("year") ? "yyyy" : granularity.startsWith("da") ? "yyyy-MM-dd" : "yyyy-MM";
                Set<String> types = new LinkedHashSet<>();
                if (request != null && request.has("types") && request.get("types").isJsonArray()) {
                    for (JsonElement type : request.getAsJsonArray("types")) {
                        types.add(type.getAsString());
                    }
                }
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern, java.util.Locale.US);
                format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                java.util.TreeMap<String, JsonObject> periods = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
                for (JsonObject item : tree.items.values()) {
                    if (!types.isEmpty() && !types.contains(string(item, "mediatype"))) {
                        continue;
                    }
                    long date = item.get("creationdate").getAsLong();
                    JsonObject period = periods.computeIfAbsent(format.format(new java.util.Date(date)), name -> {
                        JsonObject p = new JsonObject();
                        p.addProperty("period", name);
                        p.addProperty("start", date);
                        p.addProperty("end", date);
                        p.addProperty("count", 0);
                        p.add("ids", new JsonArray());
                        return p;
                    });
                    period.addProperty("start", Math.min(period.get("start").getAsLong(), date));
                    period.addProperty("end", Math.max(period.get("end").getAsLong(), date));
                    period.addProperty("count", period.get("count").getAsInt() + 1);
                    period.getAsJsonArray("ids").add(item.get("id"));
                }
                JsonArray list = new JsonArray();
                periods.values().forEach(list::add);
                JsonObject data = new JsonObject();
                data.add("periods", list);
                return data(data);
            }
            default:
                return json(404, error("SAPI-404", "Not found: " + pathAndAction, null));
        }
    }

    /**
     * An item's content at mediaserver/<user>/<id>, from the byte a "Range: bytes=FROM-" asks (206); 404 when the
     * item or its content is unknown.
     */
    private Answer mediaContent(String userAndId, String range) {
        int slash = userAndId.lastIndexOf('/');
        Account account = slash < 0 ? null : accounts.get(decode(userAndId.substring(0, slash)));
        if (account != null) {
            synchronized (account.folders) {
                try {
                    byte[] content = account.folders.contents.get(Long.parseLong(userAndId.substring(slash + 1)));
                    if (content != null && range != null && range.startsWith("bytes=")) {
                        int from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
                        Answer partial = new Answer(206, "application/octet-stream",
                                java.util.Arrays.copyOfRange(content, Math.min(from, content.length), content.length));
                        partial.headers.put("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
                        return partial;
                    }
                    if (content != null) {
                        return new Answer(200, "application/octet-stream", content);
                    }
                } catch (NumberFormatException e) {
                    // not an item id
                }
            }
        }
        return json(404, error("SAPI-404", "Not found: /mediaserver/" + userAndId, null));
    }

    /** The item as media get lists it: an item with content has that content as its one thumbnail. */
    private JsonObject withThumbnail(Folders tree, JsonObject item) {
        long id = item.get("id").getAsLong();
        for (Account account : accounts.values()) {
            if (account.folders == tree && tree.contents.containsKey(id)) {
                JsonObject listed = item.deepCopy();
                listed.add("thumbnails", thumbnails(account.userid, id));
                return listed;
            }
        }
        return item;
    }

    /** An item's one thumbnail: its own content, at its mediaserver url. */
    private JsonArray thumbnails(String userid, long id) {
        JsonObject thumbnail = new JsonObject();
        thumbnail.addProperty("size", "1024");
        thumbnail.addProperty("url", getBaseUrl() + "/mediaserver/" + encode(userid) + "/" + id);
        JsonArray thumbnails = new JsonArray();
        thumbnails.add(thumbnail);
        return thumbnails;
    }

    // ---- folders ----

    private Answer folders(Call call, Account account, String pathAndAction) {
        Folders tree = account.folders;
        JsonObject request = object(call.json(), "data");
        switch (pathAndAction) {
            case "media?get": {
                Long folderId = call.param("folderid") != null ? Long.valueOf(call.param("folderid")) : null;
                Set<Long> ids = null;
                if (request != null && request.has("ids") && request.get("ids").isJsonArray()) {
                    ids = new LinkedHashSet<>();
                    for (JsonElement id : request.getAsJsonArray("ids")) {
                        ids.add(id.getAsLong());
                    }
                }
                int offset = call.param("offset") != null ? Integer.parseInt(call.param("offset")) : 0;
                int limit = call.param("limit") != null ? Integer.parseInt(call.param("limit")) : Integer.MAX_VALUE;
                JsonArray media = new JsonArray();
                int index = 0;
                boolean more = false;
                for (JsonObject item : tree.items.values()) {
                    if (folderId != null && (!item.has("folderid") || item.get("folderid").getAsLong() != folderId)) {
                        continue;
                    }
                    if (ids != null && !ids.contains(item.get("id").getAsLong())) {
                        continue;
                    }
                    if (index++ < offset) {
                        continue;
                    }
                    if (media.size() == limit) {
                        more = true;
                        break;
                    }
                    JsonObject answer = withThumbnail(tree, item).deepCopy();
                    answer.addProperty("url", getBaseUrl() + "/mediaserver/" + encode(account.userid) + "/" + item.get("id").getAsLong());
                    media.add(answer);
                }
                JsonObject data = new JsonObject();
                data.add("media", media);
                data.addProperty("more", more);
                return data(data);
            }
            case "media?delete": {
                // Deleted items go to the trash, out of their folder.
                for (long id : longs(request, "ids")) {
                    JsonObject item = tree.items.remove(id);
                    if (item != null) {
                        item.remove("folderid");
                        tree.trash.put(id, item);
                    }
                }
                return success("Items deleted");
            }
            case "media/trash?count": {
                JsonObject data = new JsonObject();
                data.addProperty("count", tree.trash.size());
                return data(data);
            }
            case "media/picture/trash?count":
            case "media/video/trash?count":
            case "media/file/trash?count":
            case "media/audio/trash?count": {
                String mediatype = pathAndAction.substring("media/".length(), pathAndAction.indexOf('/', "media/".length()));
                int count = 0;
                for (JsonObject item : tree.trash.values()) {
                    if (mediatype.equals(string(item, "mediatype"))) {
                        count++;
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("count", count);
                return data(data);
            }
            case "media/trash?empty":
                tree.trash.clear();
                return success("Trash emptied");
            case "media/set?save": {
                // A set (of a label or of some items) gets a landing page to share.
                JsonObject body = new JsonObject();
                body.addProperty("success", "Media set saved");
                body.addProperty("url", getBaseUrl() + "/set/" + UUID.randomUUID());
                body.addProperty("id", String.valueOf(tree.nextId++));
                MediaLinksApi.saveSet(tree.mediaLinks, object(request, "set"), body.get("id").getAsLong(), body.get("url").getAsString());
                return json(200, body);
            }
            case "link/media?get":
                return data(MediaLinksApi.get(tree.mediaLinks, tree.items, call.param("id"), call.param("limit"), call.param("cursor")));
            case "link/media?delete":
                MediaLinksApi.delete(tree.mediaLinks, request);
                return success("Links deleted");
            case "media/folder/root?get":
                return foldersData(tree, List.of(1L));
            case "media/folder?list": {
                long parent = Long.parseLong(call.param("parentid"));
                if (!tree.folders.containsKey(parent)) {
                    return folderNotFound(parent);
                }
                return foldersData(tree, tree.children(parent));
            }
            case "media/folder?get": {
                List<Long> ids = longs(request, "ids");
                return foldersData(tree, ids.isEmpty() ? new ArrayList<>(tree.folders.keySet()) : ids);
            }
            case "media/folder?save": {
                long parent = request.get("parentid").getAsLong();
                String name = string(request, "name");
                if (!tree.folders.containsKey(parent)) {
                    return folderNotFound(parent);
                }
                Answer invalid = checkFolderName(tree, parent, name, null);
                if (invalid != null) {
                    return invalid;
                }
                JsonObject folder = new JsonObject();
                folder.addProperty("id", tree.nextId++);
                folder.addProperty("name", name);
                folder.addProperty("parentid", parent);
                folder.addProperty("shared", false);
                tree.folders.put(folder.get("id").getAsLong(), folder);
                return data(folder);
            }
            case "media/folder?rename": {
                long id = request.get("id").getAsLong();
                JsonObject folder = tree.folders.get(id);
                if (folder == null || !folder.has("parentid")) {
                    return folder == null ? folderNotFound(id) : json(200, error("FOLDER-1003", "The root folder cannot be renamed", null));
                }
                Answer invalid = checkFolderName(tree, folder.get("parentid").getAsLong(), string(request, "name"), id);
                if (invalid != null) {
                    return invalid;
                }
                folder.addProperty("name", string(request, "name"));
                return data(folder);
            }
            case "media/folder?delete": {
                List<Long> ids = call.param("id") != null ? List.of(Long.valueOf(call.param("id"))) : longs(request, "ids");
                for (long id : ids) {
                    if (!tree.folders.containsKey(id)) {
                        return folderNotFound(id);
                    }
                    if (id == 1L) {
                        return json(200, error("FOLDER-1004", "The root folder cannot be deleted", null));
                    }
                }
                for (long id : ids) {
                    deleteFolder(tree, id);
                }
                JsonObject data = new JsonObject();
                data.add("ids", gson.toJsonTree(ids));
                return data(data);
            }
            case "media/folder?add-items":
            case "media/folder?remove-items": {
                long folderId = request.get("folderid").getAsLong();
                if (!tree.folders.containsKey(folderId)) {
                    return folderNotFound(folderId);
                }
                boolean add = pathAndAction.endsWith("add-items");
                for (long id : longs(request, "items")) {
                    JsonObject item = tree.items.get(id);
                    if (item == null) {
                        return json(200, error("MED-1001", "No item " + id, null));
                    }
                    if (add) {
                        item.addProperty("folderid", folderId);
                    } else if (item.has("folderid") && item.get("folderid").getAsLong() == folderId) {
                        item.remove("folderid");
                    }
                }
                return success(add ? "Items added" : "Items removed");
            }
            case "link/folder?save":
            case "link/folder?create": {
                long folderId = request.get("folderid").getAsLong();
                JsonObject folder = tree.folders.get(folderId);
                if (folder == null) {
                    return folderNotFound(folderId);
                }
                JsonObject link = tree.links.get(folderId);
                long now = System.currentTimeMillis();
                if (link == null) {
                    link = new JsonObject();
                    link.addProperty("id", tree.nextId++);
                    link.addProperty("folderid", folderId);
                    link.addProperty("url", getBaseUrl() + "/link/" + UUID.randomUUID());
                    link.addProperty("createddate", now);
                    link.addProperty("usages", 0);
                    link.addProperty("expires", 0L);
                    link.addProperty("maxusages", 0);
                    link.addProperty("allowchanges", false);
                    link.addProperty("notifyused", false);
                    link.addProperty("subfolderaccess", true);
                    link.addProperty("password", false);
                    tree.links.put(folderId, link);
                }
                link.addProperty("name", request.has("name") ? string(request, "name") : string(folder, "name"));
                link.addProperty("lastupdate", now);
                for (String option : List.of("allowchanges", "notifyused", "subfolderaccess")) {
                    if (request.has(option)) {
                        link.addProperty(option, request.get(option).getAsBoolean());
                    }
                }
                if (request.has("maxusages")) {
                    link.addProperty("maxusages", request.get("maxusages").getAsInt());
                }
                if (request.has("expires")) {
                    link.addProperty("expires", now + request.get("expires").getAsLong() * 60_000L);
                }
                if (request.has("password")) {
                    link.addProperty("password", !string(request, "password").isEmpty());
                }
                folder.addProperty("shared", true);
                JsonObject data = new JsonObject();
                data.add("id", link.get("id"));
                data.addProperty("success", "Link saved");
                data.add("url", link.get("url"));
                return data(data);
            }
            case "link/folder?get": {
                List<Long> folderIds = longs(request, "folderids");
                int limit = request.has("limit") ? request.get("limit").getAsInt() : 100;
                int offset = request.has("cursor") ? Integer.parseInt(string(request, "cursor")) : 0;
                List<JsonObject> matching = new ArrayList<>();
                for (JsonObject link : tree.links.values()) {
                    if (folderIds.isEmpty() || folderIds.contains(link.get("folderid").getAsLong())) {
                        matching.add(link);
                    }
                }
                JsonArray links = new JsonArray();
                for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) {
                    links.add(matching.get(i));
                }
                JsonObject data = new JsonObject();
                data.add("links", links);
                if (offset + limit < matching.size()) {
                    data.addProperty("cursor", String.valueOf(offset + limit));
                }
                return data(data);
            }
            default: { // link/folder?delete
                for (long folderId : longs(request, "folderids")) {
                    if (tree.links.remove(folderId) != null) {
                        tree.folders.get(folderId).addProperty("shared", false);
                    }
                }
                return success("Links deleted");
            }
        }
    }

    /** Deletes a folder with its subfolders, their links and the items filed in them. */
    private static void deleteFolder(Folders tree, long id) {
        for (long child : tree.children(id)) {
            deleteFolder(tree, child);
        }
        tree.folders.remove(id);
        tree.links.remove(id);
        tree.items.values().removeIf(item -> item.has("folderid") && item.get("folderid").getAsLong() == id);
    }

    /** A folder name must not be blank nor taken by another folder of the same parent. */
    private Answer checkFolderName(Folders tree, long parent, String name, Long self) {
        if (name == null || name.trim().isEmpty()) {
            return json(200, error("FOLDER-1001", "The folder name is empty", null));
        }
        for (long child : tree.children(parent)) {
            if (!Long.valueOf(child).equals(self) && name.equalsIgnoreCase(string(tree.folders.get(child), "name"))) {
                return json(200, error("FOLDER-1002", "A folder with this name already exists", null));
            }
        }
        return null;
    }

    private Answer foldersData(Folders tree, List<Long> ids) {
        JsonArray list = new JsonArray();
        for (long id : ids) {
            if (!tree.folders.containsKey(id)) {
                return folderNotFound(id);
            }
            list.add(tree.folders.get(id));
        }
        JsonObject data = new JsonObject();
        data.add("folders", list);
        return data(data);
    }

    private Answer folderNotFound(long id) {
        return json(200, error("FOLDER-1000", "No folder " + id, null));
    }

    private static List<Long> longs(JsonObject parent, String name) {
        List<Long> list = new ArrayList<>();
        for (String value : strings(parent, name)) {
            list.add(Long.valueOf(value));
        }
        return list;
    }

    private JsonObject systemInformation(Call call) {
        JsonObject info = new JsonObject();
        info.addProperty("sapiversion", sapiVersion);
        JsonArray list = new JsonArray();
        for (String feature : features) {
            list.add(feature);
        }
        info.add("features", list);
        JsonObject loginInfo = new JsonObject();
        JsonArray loginFields = new JsonArray();
        loginFields.add("username");
        loginFields.add("password");
        loginInfo.add("loginfields", loginFields);
        info.add("logininfo", loginInfo);
        info.addProperty("sapi.upload.max-size-in-mb", String.valueOf(uploads.maxItemSize >> 20));
        info.addProperty("trash.cleanup.items-expire-time-in-minutes", String.valueOf(30 * 24 * 60));
        // The setting is per account: the signed-in one, when the call carries its session.
        String user = call.query.get("validationkey") != null ? sessions.get(call.query.get("validationkey")) : null;
        Account account = user != null ? accounts.get(user) : null;
        info.addProperty("email-mandatory-for-sapi-and-syncml.enabled",
                String.valueOf(account != null && account.mandatoryEmail));
        return info;
    }

    private JsonObject userProfile(Account account) {
        JsonObject generic = new JsonObject();
        generic.addProperty("userid", account.userid);
        generic.addProperty("firstname", account.firstname);
        generic.addProperty("lastname", account.lastname);
        generic.addProperty("creationdate", account.creationdate);
        JsonArray emails = new JsonArray();
        synchronized (account.emails) {
            for (JsonObject email : account.emails) {
                emails.add(email.deepCopy());
                if (email.get("principal").getAsBoolean()) {
                    generic.addProperty("useremail", email.get("address").getAsString());
                }
            }
        }
        generic.add("emails", emails);
        generic.addProperty("acceptedtermsandconditions", account.termsAccepted);
        JsonObject user = new JsonObject();
        user.add("generic", generic);
        user.add("phones", new JsonArray());
        JsonObject data = new JsonObject();
        data.add("user", user);
        return data;
    }

    private Answer saveProfile(Call call, Account account) {
        JsonObject generic = object(object(object(call.json(), "data"), "user"), "generic");
        if (generic == null) {
            return json(200, error("PRO-1000", "Missing profile data", null));
        }
        if (generic.has("firstname")) {
            account.firstname = generic.get("firstname").getAsString();
        }
        if (generic.has("lastname")) {
            account.lastname = generic.get("lastname").getAsString();
        }
        return data(userProfile(account));
    }

    private Answer terms(Account account) {
        JsonObject terms = new JsonObject();
        terms.addProperty("url", getBaseUrl() + termsUrl);
        terms.addProperty("text", termsText);
        terms.addProperty("accepted", account.termsAccepted);
        JsonObject data = new JsonObject();
        data.add("termsandconditions", terms);
        return data(data);
    }

    /** The account's properties but those the request names; "acceptedtermsandconditions" is the terms flag. */
    private Answer properties(Call call, Account account) {
        Map<String, String> all = new LinkedHashMap<>(account.properties);
        all.put(TERMS_PROPERTY, String.valueOf(account.termsAccepted));
        JsonObject request = object(call.json(), "data");
        if (request != null && request.has("properties")) {
            for (JsonElement excluded : request.getAsJsonArray("properties")) {
                all.remove(excluded.getAsString());
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> property : all.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("name", property.getKey());
            item.addProperty("value", property.getValue());
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("properties", list);
        return data(data);
    }

    private Answer saveProperties(Call call, Account account) {
        JsonObject request = object(call.json(), "data");
        if (request == null || !request.has("properties")) {
            return json(200, error("PRO-1000", "Missing properties", null));
        }
        for (JsonElement element : request.getAsJsonArray("properties")) {
            JsonObject property = element.getAsJsonObject();
            String name = property.get("name").getAsString();
            String value = property.get("value").getAsString();
            if (TERMS_PROPERTY.equals(name)) {
                account.termsAccepted = Boolean.parseBoolean(value);
            } else {
                account.properties.put(name, value);
            }
        }
        return success("Properties saved");
    }

    /** Saves address as the principal address, not yet validated; the validation mail is sent. */
    private Answer saveEmail(Call call, Account account) {
        JsonObject request = object(object(call.json(), "data"), "email");
        String address = request != null && request.has("address") ? request.get("address").getAsString() : null;
        if (address == null || !address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return json(200, error("PRO-1101", "Invalid e-mail address", null));
        }
        JsonObject email = new JsonObject();
        email.addProperty("address", address);
        email.addProperty("status", "VALIDATING");
        email.addProperty("principal", true);
        synchronized (account.emails) {
            account.emails.removeIf(e -> e.get("address").getAsString().equals(address));
            for (JsonObject other : account.emails) {
                other.addProperty("principal", false);
            }
            account.emails.add(0, email);
        }
        account.emailTokens.values().removeIf(address::equals);
        account.emailTokens.put(UUID.randomUUID().toString(), address);
        return emailAnswer(email);
    }

    private Answer sendValidation(Account account) {
        synchronized (account.emails) {
            for (JsonObject email : account.emails) {
                String status = email.get("status").getAsString();
                if (email.get("principal").getAsBoolean() && !"VALID".equals(status)) {
                    String address = email.get("address").getAsString();
                    account.emailTokens.values().removeIf(address::equals);
                    account.emailTokens.put(UUID.randomUUID().toString(), address);
                    email.addProperty("status", "VALIDATING");
                    return emailAnswer(email);
                }
            }
        }
        return json(200, error("PRO-1102", "No e-mail address to validate", null));
    }

    private Answer confirmEmail(Call call, Account account) {
        String token = call.param("token");
        String address = token == null ? null : account.emailTokens.remove(token);
        if (address != null) {
            synchronized (account.emails) {
                for (JsonObject email : account.emails) {
                    if (email.get("address").getAsString().equals(address)) {
                        email.addProperty("status", "VALID");
                        return emailAnswer(email);
                    }
                }
            }
        }
        return json(200, error("PRO-1103", "Invalid or expired validation token", null));
    }

    private Answer emailAnswer(JsonObject email) {
        JsonObject data = new JsonObject();
        data.add("email", email.deepCopy());
        return data(data);
    }

    /**
     * Every account is unpaid unless a test set it paid: it is on the free plan, or has no plan
     * (SUB-1002) while it must pay first or the server sells its plans on sign-up.
     */
    private Answer subscription(Account account) {
        if (!account.paid && (mustPay(account) || features.contains("PURCHASE_UPON_SIGNUP"))) {
            return json(200, error(CODE_NO_SUBSCRIPTION, "No subscription", null));
        }
        JsonObject data = new JsonObject();
        data.addProperty("plan", account.paid ? "premium" : "free");
        data.addProperty("status", account.subscriptionStatus);
        if (account.deleteDate != null) {
            data.addProperty("deletedate", account.deleteDate);
        }
        return data(data);
    }

    /** The account's subscriptions: the current one when it is paid, none otherwise. */
    private Answer subscriptionHistory(Account account) {
        JsonArray subscriptions = new JsonArray();
        if (account.paid) {
            JsonObject subscription = new JsonObject();
            subscription.addProperty("plan", "premium");
            subscription.addProperty("status", account.subscriptionStatus);
            subscriptions.add(subscription);
        }
        JsonObject data = new JsonObject();
        data.add("subscriptions", subscriptions);
        return data(data);
    }

    /** The quota of the account's plan, the bytes its items use and the bytes in its trash. */
    private Answer quota(Account account) {
        long used = 0;
        for (JsonObject item : account.folders.items.values()) {
            used += item.has("size") ? item.get("size").getAsLong() : 0;
        }
        long softDeleted = 0;
        for (JsonObject item : account.folders.trash.values()) {
            softDeleted += item.has("size") ? item.get("size").getAsLong() : 0;
        }
        JsonObject data = new JsonObject();
        data.addProperty("quota", uploads.quotaOf(account));
        data.addProperty("used", used);
        data.addProperty("softdeleted", softDeleted);
        data.addProperty("unlimited", false);
        return data(data);
    }

    /** Terminates the service: the subscription (the free one too) is canceled and the account deleted in 30 days. */
    private Answer cancelSubscription(Account account) {
        if (!account.paid && (mustPay(account) || features.contains("PURCHASE_UPON_SIGNUP"))) {
            return json(200, error(CODE_NO_SUBSCRIPTION, "No subscription", null));
        }
        account.subscriptionStatus = "canceled";
        account.deleteDate = java.time.LocalDate.now().plusDays(30) + "T00:00:00";
        return success("Subscription canceled");
    }

    private Answer plans(Account account) {
        JsonArray plans = new JsonArray();
        plans.add(plan("free", "Free", "0", account.paid ? "NA-001" : "NA-000", 0, 5L << 30));
        JsonObject premium = plan("premium", "Premium", "2.99", account.paid ? "NA-000" : "NA-001", 10, 100L << 30);
        premium.addProperty("paymenttype", account.paymentType);
        plans.add(premium);
        JsonObject data = new JsonObject();
        data.add("plans", plans);
        return data(data);
    }

    private static JsonObject plan(String name, String displayName, String price, String messageCode, int businessValue, long quota) {
        JsonObject plan = new JsonObject();
        plan.addProperty("name", name);
        plan.addProperty("displayname", displayName);
        plan.addProperty("description", displayName + " plan");
        plan.addProperty("price", price);
        plan.addProperty("currency", "EUR");
        plan.addProperty("period", "0".equals(price) ? "forever" : "M");
        plan.addProperty("paymenttype", "store");
        plan.addProperty("activateable", !"NA-000".equals(messageCode));
        plan.addProperty("businessvalue", businessValue);
        plan.addProperty("messagecode", messageCode);
        plan.addProperty("quota", quota);
        plan.addProperty("nolimit", false);
        return plan;
    }

    private Answer userFeatures(Account account) {
        JsonArray list = new JsonArray();
        synchronized (account.activeFeatures) {
            for (String name : account.activeFeatures) {
                JsonObject feature = new JsonObject();
                feature.addProperty("name", name);
                feature.addProperty("status", "ACTIVE");
                list.add(feature);
            }
        }
        JsonObject data = new JsonObject();
        data.add("features", list);
        return data(data);
    }

    // ---- family hub ----

    private Family familyOf(String user) {
        for (Family family : families) {
            if (family.members.contains(user)) {
                return family;
            }
        }
        return null;
    }

    /** One user belongs to one family at most; only its owner deletes it and removes members. */
    private Answer family(Call call, Account account, String pathAndAction) {
        Family family = familyOf(account.userid);
        if ("family?get".equals(pathAndAction)) {
            JsonObject data = new JsonObject();
            if (family != null) {
                data.add("family", familyJson(family));
            }
            return data(data);
        }
        if ("family?save".equals(pathAndAction)) {
            if (family != null) {
                return json(200, error("FAM-1001", "Already in a family", null));
            }
            family = new Family(familyIds.incrementAndGet(), account.userid);
            families.add(family);
            JsonObject data = new JsonObject();
            data.add("family", familyJson(family));
            return data(data);
        }
        if (family == null) {
            return json(200, error("FAM-1002", "Not in a family", null));
        }
        boolean owner = family.owner().equals(account.userid);
        JsonObject request = object(call.json(), "data");
        switch (pathAndAction) {
            case "family?exit":
                if (owner) {
                    return json(200, error("FAM-1003", "The owner cannot leave the family", null));
                }
                family.members.remove(account.userid);
                return success("Left the family");
            case "family?delete":
                if (!owner) {
                    return json(200, error("FAM-1004", "Only the owner can do this", null));
                }
                families.remove(family);
                return success("Family deleted");
            case "family/invite?save":
                for (String email : strings(request, "emails")) {
                    if (!family.invites.contains(email)) {
                        family.invites.add(email);
                    }
                }
                return data(invitesJson(family));
            case "family/invite?delete":
                family.invites.removeAll(strings(request, "emails"));
                return data(invitesJson(family));
            case "family/invite?get-link": {
                JsonObject data = new JsonObject();
                data.addProperty("url", getBaseUrl() + "/family/join/" + family.id);
                return data(data);
            }
            case "family/member?delete": {
                String userid = request != null ? string(request, "userid") : null;
                if (!owner || account.userid.equals(userid)) {
                    return json(200, error("FAM-1004", "Only the owner can do this", null));
                }
                if (!family.members.remove(userid)) {
                    return json(200, error("FAM-1005", "Not a member of the family", null));
                }
                return success("Member removed");
            }
            default: // family/media?add
                family.items.addAll(strings(request, "ids"));
                return success("Items posted");
        }
    }

    private JsonObject familyJson(Family family) {
        JsonObject json = invitesJson(family);
        json.addProperty("id", family.id);
        JsonArray members = new JsonArray();
        for (String userid : family.members) {
            Account member = accounts.get(userid);
            JsonObject memberJson = new JsonObject();
            memberJson.addProperty("userid", userid);
            memberJson.addProperty("firstname", member != null ? member.firstname : "");
            memberJson.addProperty("lastname", member != null ? member.lastname : "");
            memberJson.addProperty("owner", userid.equals(family.owner()));
            members.add(memberJson);
        }
        json.add("members", members);
        return json;
    }

    private static JsonObject invitesJson(Family family) {
        JsonArray invites = new JsonArray();
        for (String email : family.invites) {
            invites.add(email);
        }
        JsonObject json = new JsonObject();
        json.add("invites", invites);
        return json;
    }

    private static List<String> strings(JsonObject parent, String name) {
        List<String> list = new ArrayList<>();
        if (parent != null && parent.has(name) && parent.get(name).isJsonArray()) {
            for (JsonElement element : parent.getAsJsonArray(name)) {
                list.add(element.getAsString());
            }
        }
        return list;
    }

    // ---- blog ----

    /**
     * One blog per account. A new blog is private and named after its owner unless it is given a
     * name; a name belongs to one blog only. Posts are listed newest first, a page at a time, the
     * envelope's "cursor" naming the next page.
     */
    private Answer blog(Call call, Account account, String pathAndAction) {
        Blog blog = account.blog;
        JsonObject request = object(call.json(), "data");
        if ("blog?save".equals(pathAndAction)) {
            JsonObject given = object(request, "blog");
            if (given == null) {
                return json(200, error("BLG-1000", "Missing blog data", null));
            }
            String name = given.has("blogName") ? string(given, "blogName") : null;
            if (name != null && name.trim().isEmpty()) {
                return json(200, error("BLG-1004", "The blog name must be specified", null));
            }
            if (blog == null && name == null) {
                name = account.userid;
            }
            if (name != null && blogNameTaken(name, account)) {
                return json(200, error("BLG-1002", "The blog name is already in use", null));
            }
            if (blog == null) {
                blog = new Blog(blogIds.incrementAndGet());
                account.blog = blog;
            }
            if (name != null) {
                blog.name = name;
            }
            if (given.has("description") && !given.get("description").isJsonNull()) {
                blog.tagline = given.get("description").getAsString();
            }
            if (given.has("coverid") && !given.get("coverid").isJsonNull()) {
                blog.coverid = given.get("coverid").getAsLong();
            }
            if (given.has("public") && !given.get("public").isJsonNull()) {
                blog.isPublic = given.get("public").getAsBoolean();
            }
            JsonObject data = new JsonObject();
            data.add("blog", blogJson(blog));
            return data(data);
        }
        if (blog == null) {
            return json(200, error("BLG-1001", "The blog does not exist", null));
        }
        switch (pathAndAction) {
            case "blog?get": {
                JsonObject profile = new JsonObject();
                profile.addProperty("firstName", account.firstname);
                profile.addProperty("lastName", account.lastname);
                JsonObject data = new JsonObject();
                data.add("blog", blogJson(blog));
                data.add("profile", profile);
                return data(data);
            }
            case "blog/post?get": {
                int from = 0;
                String cursor = call.param("cursor");
                if (cursor != null) {
                    try {
                        from = Integer.parseInt(cursor);
                    } catch (NumberFormatException e) {
                        return json(200, error("BLG-1005", "Invalid cursor", null));
                    }
                }
                JsonArray page = new JsonArray();
                int to = Math.min(blog.posts.size(), from + BLOG_POSTS_PAGE);
                for (int i = from; i < to; i++) {
                    page.add(blogPostJson(account, blog.posts.get(i)));
                }
                JsonObject data = new JsonObject();
                data.add("blogposts", page);
                JsonObject body = new JsonObject();
                body.add("data", data);
                if (to < blog.posts.size()) {
                    body.addProperty("cursor", String.valueOf(to));
                }
                return json(200, body);
            }
            case "blog/post?save": {
                JsonObject given = object(request, "blogpost");
                if (given == null) {
                    return json(200, error("BLG-1000", "Missing blog post data", null));
                }
                BlogPost post;
                if (given.has("id") && !given.get("id").isJsonNull()) {
                    post = blogPost(blog, given.get("id").getAsLong());
                    if (post == null) {
                        return json(200, error("BLG-1003", "The blog post does not exist", null));
                    }
                } else {
                    post = new BlogPost(blogPostIds.incrementAndGet());
                    post.creationdate = System.currentTimeMillis();
                }
                if (given.has("description") && !given.get("description").isJsonNull()) {
                    post.description = given.get("description").getAsString();
                }
                if (given.has("creationdate") && given.get("creationdate").getAsLong() > 0) {
                    post.creationdate = given.get("creationdate").getAsLong();
                }
                if (given.has("items") && given.get("items").isJsonArray()) {
                    post.items = new ArrayList<>();
                    for (JsonElement id : given.getAsJsonArray("items")) {
                        post.items.add(id.getAsLong());
                    }
                }
                blog.posts.remove(post);
                blog.posts.add(0, post);
                blog.posts.sort((a, b) -> Long.compare(b.creationdate, a.creationdate));
                JsonObject data = new JsonObject();
                data.add("blogpost", blogPostJson(account, post));
                return data(data);
            }
            case "blog/post?delete":
                for (String id : strings(request, "blogposts")) {
                    blog.posts.removeIf(post -> String.valueOf(post.id).equals(id));
                }
                return success("Blog posts deleted");
            default: { // blog/post/media?get
                String id = call.param("id");
                BlogPost post = null;
                try {
                    post = id == null ? null : blogPost(blog, Long.parseLong(id));
                } catch (NumberFormatException e) {
                    // no such post
                }
                if (post == null) {
                    return json(200, error("BLG-1003", "The blog post does not exist", null));
                }
                JsonArray media = new JsonArray();
                synchronized (account.folders) {
                    for (Long item : post.items) {
                        JsonObject known = account.folders.items.get(item);
                        if (known != null) {
                            media.add(known.deepCopy());
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.add("media", media);
                return data(data);
            }
        }
    }

    private boolean blogNameTaken(String name, Account owner) {
        for (Account other : accounts.values()) {
            if (other != owner) {
                synchronized (other) {
                    if (other.blog != null && name.equalsIgnoreCase(other.blog.name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static BlogPost blogPost(Blog blog, long id) {
        for (BlogPost post : blog.posts) {
            if (post.id == id) {
                return post;
            }
        }
        return null;
    }

    private JsonObject blogJson(Blog blog) {
        JsonObject json = new JsonObject();
        json.addProperty("blogId", blog.id);
        json.addProperty("blogName", blog.name);
        json.addProperty("description", blog.tagline);
        json.addProperty("coverid", blog.coverid);
        json.addProperty("public", blog.isPublic);
        json.addProperty("url", getBaseUrl() + "/blog/" + encode(blog.name));
        return json;
    }

    /** A post with its item ids and the media types of those items the account holds. */
    private static JsonObject blogPostJson(Account account, BlogPost post) {
        JsonObject json = new JsonObject();
        json.addProperty("id", post.id);
        json.addProperty("description", post.description);
        json.addProperty("creationdate", post.creationdate);
        JsonArray items = new JsonArray();
        JsonArray types = new JsonArray();
        synchronized (account.folders) {
            for (Long item : post.items) {
                items.add(item);
                JsonObject known = account.folders.items.get(item);
                if (known != null && !types.contains(known.get("mediatype"))) {
                    types.add(known.get("mediatype"));
                }
            }
        }
        json.add("items", items);
        json.add("types", types);
        return json;
    }

    // ---- JSON helpers ----

    Answer data(JsonObject data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return json(200, body);
    }

    Answer success(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("success", message);
        return json(200, body);
    }

    static JsonObject error(String code, String message, String data) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        if (data != null) {
            error.addProperty("data", data);
        }
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    Answer json(int status, JsonObject body) {
        return new Answer(status, "application/json; charset=utf-8", gson.toJson(body));
    }

    static JsonObject object(JsonObject parent, String name) {
        return parent != null && parent.has(name) && parent.get(name).isJsonObject() ? parent.getAsJsonObject(name) : null;
    }

    static String string(JsonObject parent, String name) {
        return parent.has(name) && !parent.get(name).isJsonNull() ? parent.get(name).getAsString() : null;
    }

    private static Map<String, String> parseParameters(String raw) {
        Map<String, String> parameters = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return parameters;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            parameters.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return parameters;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
