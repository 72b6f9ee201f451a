/*
 * Stands in for the backend server the clients call, which this machine can't reach: the MobileAPI
 * client's /api/... routes (eu.aldedor.mobileapi.shared.network._*Module_) and, through
 * SdkUploads, the mobility SDK's {tripUploadURLPrefix}backend.example/api/... uploads
 * (network/ApiClient). A JDK HttpServer on 127.0.0.1 with an in-memory store of collections
 * (JSON arrays) and documents (JSON objects or text) by path, seeded from a JSON file; every
 * answer comes from what it stored.
 *
 * Seed: {"<path>": [records] | {"results": [records]} | {document} | "text", ...}. A "results"
 * collection answers in DRF pages {count, next, previous, results} (so does any request with
 * page, page_size or cursor); others as plain lists. Records keep the keys the seed gives them:
 * updates change only keys a record has, new records take the keys of the collection's first one.
 * Users live in /api/mobile/user/ (their "driver_token" is the token, sent as "Authorization:
 * Token <t>"); passwords in /api/mobile/login/ as {"email", "password", "is_active"?, "code"?};
 * the other login routes keep their credentials (with the user's "email") at their own path.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import copilot.storage.Events;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStandIn {
    public static final String USERS = "/api/mobile/user/", ACCOUNTS = "/api/mobile/login/";
    private static final Set<String> LOGINS = Set.of(ACCOUNTS, "/api/mobile/facebook/", "/api/mobile/apple-id/", "/api/carlog/login/");
    private static final Set<String> OPEN = Set.of("/accounts/api/register/", "/api/mobile/new_password_reset/",
            "/api/mobile/set_password/", "/api/accounts/activation/is_active/", "/api/accounts/activation/activate/");
    private static final Set<String> NOT_FILTERS = Set.of("page", "page_size", "cursor", "limit", "ordering", "search");
    private static final Pattern SPECIAL = Pattern.compile("/api/(accounts|drivers/nicknames|photos/sign_s3|segments)/([^/]+)/(user/)?");

    /** A request as received. */
    public record Request(String method, String uri, Headers headers, byte[] body) {
        public String header(String name) {
            return headers.getFirst(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** A trip the SDK uploaded: its form fields and its decoded track. */
    public record UploadedTrip(long id, Map<String, String> fields, Events.Collection track) {
        public List<Events.Event.GPS> gpsPoints() {
            return track.getEventsList().stream().filter(Events.Event::hasGps).map(Events.Event::getGps).toList();
        }
    }

    record Reply(int status, JsonElement body) {
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, JsonElement> store = new HashMap<>();
    private final Set<String> paged = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    final List<UploadedTrip> trips = new ArrayList<>();
    String sharedSecret;
    int maxTripBytes = 10 << 20;

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts on 127.0.0.1:port (0 = a free port), seeded from the JSON file if one is given. */
    public static BackendStandIn start(int port, String seedFile) throws IOException {
        BackendStandIn backend = new BackendStandIn(port);
        if (seedFile != null) backend.seed(Files.readString(Path.of(seedFile)));
        backend.server.start();
        return backend;
    }

    /** Arguments: [port [seed.json]]; runs until killed. */
    public static void main(String[] args) throws Exception {
        BackendStandIn backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
        System.out.println("Backend stand-in at " + backend.baseUrl() + " (SDK prefix " + backend.baseUrl() + "/)");
        Thread.currentThread().join();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Puts each path of the JSON object into the store, replacing what was there. */
    public synchronized void seed(String json) {
        for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            String path = norm(entry.getKey());
            boolean page = entry.getValue().isJsonObject() && entry.getValue().getAsJsonObject().has("results");
            store.put(path, page ? entry.getValue().getAsJsonObject().get("results") : entry.getValue());
            if (page) paged.add(path); else paged.remove(path);
        }
    }

    /** Adds a user with the token the SDK sends and the id its uploads carry. */
    public synchronized void addDriver(String token, long driverId) {
        JsonObject user = new JsonObject();
        user.addProperty("driver_id", driverId);
        user.addProperty("driver_token", token);
        list(USERS).add(user);
    }

    /** Once set, trip uploads must carry hash_key = SHA-256(start_time + token + secret), else 403. */
    public synchronized void setSharedSecret(String secret) {
        sharedSecret = secret;
    }

    /** Larger trip uploads get 413. */
    public synchronized void setMaxTripBytes(int bytes) {
        maxTripBytes = bytes;
    }

    /** A copy of what is stored at the path (collection, document or text), or null. */
    public synchronized JsonElement stored(String path) {
        JsonElement element = store.get(norm(path));
        return element == null ? null : element.deepCopy();
    }

    public synchronized List<UploadedTrip> trips() {
        return new ArrayList<>(trips);
    }

    /** Uploaded bytes: "/s3/..." for a signed photo PUT, "<path><part name>" for a multipart file part. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Headers headers = new Headers();
            headers.putAll(exchange.getRequestHeaders());
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(), headers, exchange.getRequestBody().readAllBytes());
            Reply reply;
            synchronized (this) {
                requests.add(request);
                try {
                    reply = route(request, exchange.getRequestURI().getPath(), form(exchange.getRequestURI().getRawQuery()));
                } catch (JsonParseException e) {
                    reply = new Reply(400, detail("JSON parse error - " + e.getMessage()));
                } catch (IllegalArgumentException | IllegalStateException | UnsupportedOperationException | NullPointerException e) {
                    reply = invalid("non_field_errors", String.valueOf(e.getMessage()));
                } catch (RuntimeException e) {
                    reply = new Reply(500, detail(e.toString()));
                }
            }
            JsonElement out = reply.body();
            byte[] bytes = out == null ? new byte[0] : (out.isJsonPrimitive() ? out.getAsString() : out.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", out != null && out.isJsonPrimitive() ? "text/plain; charset=utf-8" : "application/json");
            exchange.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        }
    }

    private Reply route(Request request, String path, Map<String, List<String>> query) {
        String method = request.method();
        if (path.startsWith("/s3/")) {
            // the storage the photo tool's signed upload URL points at
            if (!method.equals("PUT") || !Objects.equals(query.get("signature"), List.of(str(store.get(path))))) return new Reply(403, detail("Signature does not match."));
            files.put(path, request.body());
            return new Reply(200, null);
        }
        JsonObject user = userOf(request.header("Authorization"));
        if (path.startsWith(SdkUploads.PREFIX)) return user == null ? unauthorized() : SdkUploads.route(this, request, norm(path), user);
        if (!path.startsWith("/api/") && !path.startsWith("/accounts/api/")) return notFound();
        String p = norm(path);
        JsonElement in = body(request.header("Content-Type"), request.body(), p);
        JsonObject o = in != null && in.isJsonObject() ? in.getAsJsonObject() : new JsonObject();
        if (LOGINS.contains(p) && method.equals("POST")) return login(p, o);
        if (OPEN.contains(p) && method.equals("POST")) return account(p, o);
        if (user == null) return unauthorized();
        Matcher m = SPECIAL.matcher(p);
        String what = m.matches() ? m.group(1) + (m.group(3) == null ? "" : "/user") : "";
        if (p.equals(USERS) && method.equals("GET")) return ok(user);
        if (p.equals("/api/mobile/logout/")) {
            user.addProperty("driver_token", "");
            return ok(new JsonObject());
        }
        if (p.equals("/api/mobile/password_change/")) {
            JsonObject account = find(list(ACCOUNTS), "email", user.get("email"));
            if (account == null || !Objects.equals(o.get("old_password"), account.get("password"))) return invalid("old_password", "Wrong password.");
            account.add("password", o.get("new_password"));
            return ok(new JsonObject());
        }
        if (what.equals("accounts") && method.equals("DELETE")) {
            if (!m.group(2).equals(str(user.get("id"))) && !m.group(2).equals(str(user.get("driver_id")))) return new Reply(403, detail("You do not have permission to perform this action."));
            list(USERS).remove(user);
            list(ACCOUNTS).remove(find(list(ACCOUNTS), "email", user.get("email")));
            return new Reply(204, null);
        }
        if (what.equals("drivers/nicknames")) return find(list(USERS), "nickname", new JsonPrimitive(m.group(2))) != null ? ok(new JsonObject()) : notFound();
        if (what.equals("photos/sign_s3")) {
            create(p, in);
            String key = "/s3/" + m.group(2) + "/" + list(p).size();
            store.put(key, new JsonPrimitive(Long.toHexString(random.nextLong())));
            JsonObject url = new JsonObject();
            url.addProperty("url", baseUrl() + key + "?signature=" + str(store.get(key)));
            return ok(url);
        }
        if (what.equals("segments/user") && method.equals("POST")) {
            // joins (or with action "remove" leaves) the segment; answers the user's segment ids
            JsonObject segment = record(parentOf(p));
            if (segment == null) return notFound();
            JsonArray mine = list("/api/segments/user/"), ids = new JsonArray();
            paged.add("/api/segments/user/");
            mine.remove(find(mine, null, new JsonPrimitive(m.group(2))));
            if (!"remove".equals(str(o.get("action")))) mine.add(segment.deepCopy());
            mine.forEach(s -> ids.add(s.getAsJsonObject().get(idKey(s.getAsJsonObject()))));
            JsonObject out = new JsonObject();
            out.add("user", user.has("id") ? user.get("id") : user.get("driver_id"));
            out.add("segments", ids);
            return ok(out);
        }
        if (p.equals("/api/trips/user_tag/")) return userTags(method, o);
        if (p.equals("/api/ranking/user/get_adjacent/")) return page(p, list(p), query);
        if (p.equals("/api/mobile/notification_token/") && method.equals("PUT") && o.has("delete")) {
            store.remove(p);
            return ok(new JsonObject());
        }
        if (method.equals("PATCH") && record(p) != null && new JsonPrimitive(false).equals(o.get("visible_to_user"))) {
            // a hidden trip leaves the user's list; the answer is empty (HideTripResponse's visible_to_user stays null)
            list(parentOf(p)).remove(record(p));
            return ok(new JsonObject());
        }
        if (method.equals("PATCH") && p.startsWith("/api/drivers/vehicles/")) {
            Reply reply = rest(method, p, query, in);
            return reply.status() < 300 ? ok(detail("Vehicle " + last(p) + " updated.")) : reply;
        }
        if (p.startsWith("/api/photos/") && o.has("photo_url") && !o.has("photo")) o.add("photo", o.get("photo_url"));
        return rest(method, p, query, in);
    }

    /** Generic REST over the store: collections, their records by id, documents, and actions on records. */
    private Reply rest(String method, String p, Map<String, List<String>> query, JsonElement in) {
        JsonElement at = store.get(p);
        JsonObject rec = at == null ? record(p) : null;
        JsonObject owner = rec == null && (at == null || at.isJsonArray()) ? record(parentOf(p)) : null;
        if (at == null && rec == null && owner == null && (missing(p) || missing(parentOf(p)))) return notFound();
        switch (method) {
            case "GET":
                if (at != null && at.isJsonArray()) return page(p, at.getAsJsonArray(), query);
                return at != null ? ok(at) : rec != null ? ok(rec) : notFound();
            case "DELETE":
                if (rec == null && at == null) return notFound();
                if (rec != null) list(parentOf(p)).remove(rec); else store.remove(p);
                return new Reply(204, null);
            case "PUT":
            case "PATCH":
                JsonObject target = rec != null ? rec : at != null && at.isJsonObject() ? at.getAsJsonObject() : owner;
                if (target == null) {
                    store.put(p, in == null ? new JsonObject() : in.getAsJsonObject());
                    return ok(store.get(p));
                }
                if (target == owner) merge(owner, typed(query));
                merge(target, in);
                return ok(target);
            case "POST":
                if (at != null && at.isJsonObject()) {
                    merge(at.getAsJsonObject(), in);
                    return ok(at);
                }
                if (owner == null) return create(p, in);
                // an action on a record (e.g. .../{id}/read/): kept at its path; values sent for the record's own keys update it
                merge(owner, typed(query));
                merge(owner, in);
                create(p, in);
                return ok(owner);
            default:
                return new Reply(405, detail("Method \"" + method + "\" not allowed."));
        }
    }

    private Reply create(String p, JsonElement in) {
        if (in == null || in.isJsonObject()) return new Reply(201, upsert(list(p), in == null ? new JsonObject() : in.getAsJsonObject()));
        JsonArray out = new JsonArray();
        in.getAsJsonArray().forEach(element -> out.add(upsert(list(p), element.getAsJsonObject())));
        return new Reply(201, out);
    }

    /** Updates the record with the body's id, or adds one shaped like the collection's first record. */
    private JsonObject upsert(JsonArray collection, JsonObject body) {
        JsonObject first = collection.isEmpty() ? null : collection.get(0).getAsJsonObject();
        String key = idKey(first != null ? first : body);
        JsonElement id = key == null ? null : body.get(key);
        JsonObject record = id == null || id.isJsonNull() ? null : find(collection, key, id);
        if (record != null) {
            merge(record, body);
            return record;
        }
        record = first == null ? body.deepCopy() : new JsonObject();
        if (first != null) for (String k : first.keySet()) record.add(k, body.has(k) ? body.get(k) : JsonNull.INSTANCE);
        if ("id".equals(key) && (id == null || id.isJsonNull() || number(id) && id.getAsLong() == 0)) record.addProperty("id", nextId(collection, "id"));
        collection.add(record);
        return record;
    }

    private Reply page(String p, JsonArray all, Map<String, List<String>> query) {
        List<JsonElement> items = new ArrayList<>();
        all.forEach(element -> { if (matches(element, query)) items.add(element); });
        String ordering = first(query, "ordering", "");
        if (!ordering.isEmpty()) {
            String key = ordering.replaceFirst("^-", "");
            Comparator<JsonElement> order = (a, b) -> {
                JsonElement x = a.getAsJsonObject().get(key), y = b.getAsJsonObject().get(key);
                return number(x) && number(y) ? Double.compare(x.getAsDouble(), y.getAsDouble()) : str(x).compareTo(str(y));
            };
            items.sort(ordering.startsWith("-") ? order.reversed() : order);
        }
        boolean cursor = query.containsKey("cursor");
        if (!paged.contains(p) && !cursor && !query.containsKey("page") && !query.containsKey("page_size")) {
            JsonArray out = new JsonArray();
            items.forEach(out::add);
            return ok(out);
        }
        int size = Integer.parseInt(first(query, "page_size", first(query, "limit", "10"))), number = Integer.parseInt(first(query, "page", "1"));
        int from = cursor ? Integer.parseInt(first(query, "cursor", "0")) : (number - 1) * size;
        if (size < 1 || from < 0 || from > 0 && from >= items.size()) return new Reply(404, detail("Invalid page."));
        JsonObject out = new JsonObject();
        JsonArray results = new JsonArray();
        items.subList(from, Math.min(items.size(), from + size)).forEach(results::add);
        out.addProperty("count", items.size());
        out.add("next", from + size >= items.size() ? JsonNull.INSTANCE : link(p, query, cursor ? "cursor" : "page", cursor ? from + size : number + 1));
        out.add("previous", from == 0 ? JsonNull.INSTANCE : link(p, query, cursor ? "cursor" : "page", cursor ? Math.max(0, from - size) : number - 1));
        out.add("results", results);
        return ok(out);
    }

    /** Query values filter on the keys records have; "search" looks in their text values. */
    private static boolean matches(JsonElement element, Map<String, List<String>> query) {
        if (!element.isJsonObject()) return true;
        JsonObject record = element.getAsJsonObject();
        for (Map.Entry<String, List<String>> filter : query.entrySet()) {
            String key = filter.getKey(), search = filter.getValue().get(0).toLowerCase();
            if (key.equals("search") && record.entrySet().stream().noneMatch(e -> e.getValue().isJsonPrimitive() && str(e.getValue()).toLowerCase().contains(search))) return false;
            if (!NOT_FILTERS.contains(key) && record.has(key) && filter.getValue().stream().noneMatch(v -> v.equalsIgnoreCase(str(record.get(key))))) return false;
        }
        return true;
    }

    private JsonPrimitive link(String p, Map<String, List<String>> query, String key, int value) {
        Map<String, List<String>> params = new LinkedHashMap<>(query);
        params.put(key, List.of(String.valueOf(value)));
        List<String> pairs = new ArrayList<>();
        params.forEach((k, values) -> values.forEach(v -> pairs.add(URLEncoder.encode(k, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(v, StandardCharsets.UTF_8))));
        return new JsonPrimitive(baseUrl() + p + "?" + String.join("&", pairs));
    }

    /** Finds the credentials that match all values sent (but language_code); answers their user with a token. */
    private Reply login(String p, JsonObject body) {
        for (JsonElement element : list(p)) {
            JsonObject credentials = element.getAsJsonObject();
            boolean same = body.keySet().stream().anyMatch(k -> !k.equals("language_code"))
                    && body.keySet().stream().allMatch(k -> k.equals("language_code") || body.get(k).equals(credentials.get(k)));
            JsonObject user = same ? find(list(USERS), "email", credentials.get("email")) : null;
            if (user == null) continue;
            JsonObject account = find(list(ACCOUNTS), "email", credentials.get("email"));
            if (account != null && new JsonPrimitive(false).equals(account.get("is_active"))) return new Reply(401, detail("Account is not active."));
            if (str(user.get("driver_token")).isEmpty()) user.addProperty("driver_token", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
            return ok(user);
        }
        return new Reply(401, detail("Invalid credentials."));
    }

    /** Registration, activation and password reset, which go without a token. */
    private Reply account(String p, JsonObject body) {
        JsonObject account = find(list(ACCOUNTS), "email", body.has("username") ? body.get("username") : body.get("email")), out = new JsonObject();
        if (p.equals("/accounts/api/register/")) {
            if (!body.has("email")) return invalid("email", "This field is required.");
            if (account != null) return invalid("email", "A user with that email already exists.");
            account = new JsonObject();
            account.add("email", body.get("email"));
            account.add("password", body.has("password") ? body.get("password") : JsonNull.INSTANCE);
            account.addProperty("is_active", false);
            list(ACCOUNTS).add(account);
            // the new user has the keys of the first one
            JsonArray users = list(USERS);
            if (!users.isEmpty()) users.get(0).getAsJsonObject().keySet().forEach(k -> out.add(k, JsonNull.INSTANCE));
            out.add("email", body.get("email"));
            for (String k : List.of("id", "driver_id")) if (out.has(k)) out.addProperty(k, nextId(users, k));
            users.add(out);
            return new Reply(201, detail("Registration of " + str(body.get("email")) + " received."));
        }
        if (account == null) return notFound();
        switch (p) {
            case "/api/accounts/activation/is_active/":
                out.add("is_active", account.has("is_active") ? account.get("is_active") : new JsonPrimitive(true));
                out.add("deletion_requested_at", account.has("deletion_requested_at") ? account.get("deletion_requested_at") : JsonNull.INSTANCE);
                return ok(out);
            case "/api/accounts/activation/activate/":
                if (account.has("code") && !Objects.equals(account.get("code"), body.get("code"))) return invalid("code", "Invalid code.");
                account.addProperty("is_active", true);
                return ok(out);
            case "/api/mobile/new_password_reset/":
                account.addProperty("reset_code", String.format("%06d", random.nextInt(1_000_000)));
                return ok(out);
            default:
                if (!account.has("reset_code") || !Objects.equals(account.get("reset_code"), body.get("code"))) return invalid("code", "Invalid code.");
                if (!body.has("password") || !body.get("password").equals(body.get("repeated_password"))) return invalid("repeated_password", "The two passwords differ.");
                account.add("password", body.get("password"));
                account.remove("reset_code");
                account.addProperty("is_active", true);
                return ok(out);
        }
    }

    /** Tags per trip id: POST adds, PUT sets, DELETE removes; a trip's "user_tags" follows. */
    private Reply userTags(String method, JsonObject body) {
        JsonObject tags = store.computeIfAbsent("/api/trips/user_tag/", k -> new JsonObject()).getAsJsonObject();
        JsonArray out = new JsonArray(), none = new JsonArray();
        JsonArray excluded = body.has("excluded_trip_ids") && body.get("excluded_trip_ids").isJsonArray() ? body.getAsJsonArray("excluded_trip_ids") : none;
        for (JsonElement id : body.has("trip_ids") && body.get("trip_ids").isJsonArray() ? body.getAsJsonArray("trip_ids") : none) {
            if (excluded.contains(id)) continue;
            JsonArray now = method.equals("PUT") || !tags.has(str(id)) ? new JsonArray() : tags.getAsJsonArray(str(id));
            for (JsonElement tag : body.has("tags") && body.get("tags").isJsonArray() ? body.getAsJsonArray("tags") : none) {
                now.remove(tag);
                if (!method.equals("DELETE")) now.add(tag);
            }
            tags.add(str(id), now);
            JsonObject trip = record("/api/mobile/trips/" + str(id) + "/"), entry = new JsonObject();
            if (trip != null && trip.has("user_tags")) trip.add("user_tags", now.deepCopy());
            entry.add(str(id), now.deepCopy());
            out.add(entry);
        }
        return ok(out);
    }

    /** JSON, form or multipart (file parts go to files) as JSON; JSON that is not an object or list is refused. */
    private JsonElement body(String type, byte[] bytes, String p) {
        String t = String.valueOf(type).toLowerCase();
        if (bytes.length == 0) return null;
        if (t.startsWith("application/x-www-form-urlencoded")) return typed(form(new String(bytes, StandardCharsets.UTF_8)));
        if (t.startsWith("multipart/")) {
            JsonObject out = new JsonObject();
            for (SdkUploads.Part part : SdkUploads.multipart(type, bytes)) {
                out.add(part.name(), part.filename() == null ? typed(part.text()) : new JsonPrimitive(part.filename()));
                if (part.filename() != null) files.put(p + part.name(), part.data());
            }
            return out;
        }
        JsonElement json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
        if (!json.isJsonObject() && !json.isJsonArray()) throw new IllegalArgumentException("Invalid data. Expected a dictionary, but got " + (json.isJsonNull() ? "null" : "str") + ".");
        return json;
    }

    private JsonObject userOf(String authorization) {
        String token = authorization == null || !authorization.startsWith("Token ") ? "" : authorization.substring(6).trim();
        return token.isEmpty() ? null : find(list(USERS), "driver_token", new JsonPrimitive(token));
    }

    JsonArray list(String p) {
        return store.computeIfAbsent(p, k -> new JsonArray()).getAsJsonArray();
    }

    /** The record at collection/{id}/, or null. */
    private JsonObject record(String p) {
        JsonElement collection = p == null || parentOf(p) == null ? null : store.get(parentOf(p));
        return collection != null && collection.isJsonArray() ? find(collection.getAsJsonArray(), null, new JsonPrimitive(last(p))) : null;
    }

    /** A numeric id under a collection that has no such record, and nothing stored at the path itself. */
    private boolean missing(String p) {
        JsonElement collection = p == null || parentOf(p) == null ? null : store.get(parentOf(p));
        return collection != null && collection.isJsonArray() && last(p).matches("\\d+") && record(p) == null && !store.containsKey(p);
    }

    /** The record whose key (its id key when null) has the value, compared as text. */
    private static JsonObject find(JsonArray collection, String key, JsonElement value) {
        for (JsonElement element : collection) {
            String k = key != null ? key : idKey(element.getAsJsonObject());
            if (value != null && k != null && element.getAsJsonObject().has(k) && str(element.getAsJsonObject().get(k)).equals(str(value))) return element.getAsJsonObject();
        }
        return null;
    }

    /** "id", else the first key ending in "_id". */
    private static String idKey(JsonObject record) {
        return record.has("id") ? "id" : record.keySet().stream().filter(k -> k.endsWith("_id")).findFirst().orElse(null);
    }

    private static long nextId(JsonArray collection, String key) {
        long max = 0;
        for (JsonElement element : collection) {
            JsonElement id = element.getAsJsonObject().get(key);
            if (number(id)) max = Math.max(max, id.getAsLong());
        }
        return max + 1;
    }

    /** Copies the values of the keys the target already has (nested objects key by key). */
    private static void merge(JsonObject target, JsonElement in) {
        if (in == null || !in.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> entry : in.getAsJsonObject().entrySet()) {
            JsonElement old = target.get(entry.getKey());
            if (old != null && old.isJsonObject() && entry.getValue().isJsonObject()) merge(old.getAsJsonObject(), entry.getValue());
            else if (old != null) target.add(entry.getKey(), entry.getValue());
        }
    }

    static Map<String, List<String>> form(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            out.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>()).add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }

    static JsonObject typed(Map<String, List<String>> values) {
        JsonObject out = new JsonObject();
        values.forEach((k, v) -> out.add(k, typed(v.get(0))));
        return out;
    }

    /** Form text as JSON: true/false, plain decimal numbers, else the string. */
    static JsonPrimitive typed(String value) {
        if (value.equals("true") || value.equals("false")) return new JsonPrimitive(Boolean.parseBoolean(value));
        return value.matches("-?(0|[1-9]\\d*)(\\.\\d+)?") ? new JsonPrimitive(new BigDecimal(value)) : new JsonPrimitive(value);
    }

    static String str(JsonElement element) {
        if (element == null || element.isJsonNull()) return "";
        if (element.isJsonObject() && element.getAsJsonObject().has("id")) return str(element.getAsJsonObject().get("id"));
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static boolean number(JsonElement element) {
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber();
    }

    private static String first(Map<String, List<String>> query, String key, String fallback) {
        List<String> values = query.get(key);
        return values == null || values.get(0).isEmpty() ? fallback : values.get(0);
    }

    static String norm(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    private static String parentOf(String p) {
        int cut = p.lastIndexOf('/', p.length() - 2);
        return cut < 0 ? null : p.substring(0, cut + 1);
    }

    private static String last(String p) {
        return p.substring(p.lastIndexOf('/', p.length() - 2) + 1, p.length() - 1);
    }

    static JsonObject detail(String text) {
        JsonObject out = new JsonObject();
        out.addProperty("detail", text);
        return out;
    }

    static JsonArray messages(String message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        return messages;
    }

    static Reply invalid(String field, String message) {
        JsonObject out = new JsonObject();
        out.add(field, messages(message));
        return new Reply(400, out);
    }

    static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    static Reply notFound() {
        return new Reply(404, detail("Not found."));
    }

    static Reply unauthorized() {
        return new Reply(401, detail("Invalid token."));
    }
}
