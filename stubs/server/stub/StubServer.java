/*
 * Stands in for three outside services the app talks to and that cannot be reached here: the
 * cleaning service's API (under /v1/), Google's Places web service (under /maps/api/place/) and a
 * Parse server (under /parse/, for the installation save). Written from the app's callers
 * (ApiRequests, LoginTask, MainDataTask, HttpClient, PlaceDetailsTask, JsonCodec, the models and
 * the callbacks); it keeps a real in-memory store seeded from stubs/server/seed.json.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stub server: HTTPS on 127.0.0.1 only, port 8443 unless given, key from the PKCS12 keystore named
 * by the system property stub.keystore (default target/stub-keystore.p12, password changeit), seed
 * from the property stub.seed (default stubs/server/seed.json).
 * Start: {@code java -cp <test-classes>:<gson-2.8.5.jar> stub.StubServer [port]}, or
 * {@code StubServer.start()} in a test (once per JVM: later calls return the running server).
 *
 * <p>Service API under /v1/. Bodies are JSON, dates "yyyy-MM-dd'T'HH:mm:ss+hhmm" (Europe/Paris),
 * errors {"code":N,"message":"…"}. "auth" = header "Authorization: Bearer &lt;token&gt;" from
 * login_check, else 401.
 * <pre>
 * POST   login_check                     form _username, _password: {"token"}; 401 bad credentials
 * PUT    client                          register (RegisterUser): 201 user + addresses + credit_cards;
 *                                        400 missing field or unknown address, 402 card refused,
 *                                        409 email taken
 * GET    client                          auth: user, missions {in_progress, completed}, saved
 *                                        addresses, credit_cards
 * POST   client                          auth: update firstname, lastname, email, phone, title; 409
 * PUT    client/reset_password           {"email"}: 200; 404 unknown email
 * PUT    client/change_password          auth {"current_password","new_password"}: 400 wrong current
 * POST   client/avatar                   auth, multipart part "avatar": user with its "avatar" URL
 * GET    avatars/{file}                  the uploaded bytes
 * PUT    client/addresses/check          token optional: SmallAddress in, address with id and
 *                                        in_covered_area out (unsaved; register or orders use its id)
 * PUT    client/addresses/saved          auth: new saved address (kept unsaved when not covered)
 * POST   client/addresses/saved/{id}     auth: update; a move out of the area is not applied
 * DELETE client/addresses/saved/{id}     auth: 204
 * PUT    client/creditcards              auth: 201 card; 402 refused
 * POST   client/creditcards/{id}         auth {"name","main"}: card
 * DELETE client/creditcards/{id}         auth: 204
 * GET    client/missions?page=&limit=&status=   auth: one page (page from 1, limit 1 to 100,
 *                                        default 1 and 10), status in_progress, completed or one
 *                                        mission status
 * GET    client/missions/{id}            auth; 404 when not the caller's
 * PUT    missions/clean/estimate         auth {address, intervention_date, cleaning_hours_count,
 *                                        ironing_hours_count, recurrences}: {"price"}
 * PUT    missions/clean                  auth, same + credit_card (+ first_appointment_at when
 *                                        recurrent): 201 mission "new" (a parent holds recurrences)
 * PUT    missions/sos/estimate           auth {address, intervention_date}: {"price"}
 * PUT    missions/sos                    auth, same + credit_card: 201 mission "new", type "sos"
 * PUT    missions/{id}/cancel            auth: new or assigned become canceled, else 409
 * PUT    missions/{id}/rate/{1..5}       auth: closed missions only, else 409
 * PUT    missions/{id}/timer/end         auth: an SOS still new becomes no_answer, else 409
 * </pre>
 * Places under /maps/api/place/: GET autocomplete/json?input= (predictions: seeded places whose
 * name, address, postal code and city hold every word typed, case and accents ignored; 5 at most)
 * and GET details/json?placeid= (Google's place-details shape; NOT_FOUND for an unknown id).
 * Parse under /parse/ (X-Parse-Application-Id and any X-Parse-Client-Key must match the seed, else
 * 403): POST classes/{class} and PUT classes/{class}/{objectId} (an _Installation POST whose
 * installationId is known updates that one) and POST events/{name}.
 *
 * <p>Rules (numbers in the seed):
 * in_covered_area: within radius_km of one of the seed's service_centres (great-circle distance).
 * Clean price = clean_hourly_rate x (cleaning + ironing hours), to the cent; SOS price = sos_price.
 * A card is refused (402) unless its number has 13 to 19 digits, passes the Luhn check and starts
 * with 4 (brand visa) or 5 (brand mastercard), its month/year is not past and its CVC has 3 digits;
 * last4 is the number's last four digits.
 * Lists: in_progress = new, assigned, working (soonest intervention first); completed = closed,
 * canceled, no_answer (latest first). eta = seconds left to expected_arrival_at while assigned;
 * avg_rate = mean of the artisan's rated missions. A mission's "artisan" is null while none is
 * assigned.
 */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter OUT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx").withZone(ZoneId.of("Europe/Paris"));
    private static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX]");
    private static final DateTimeFormatter PARSE_DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final List<String> DAYS =
            Arrays.asList("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday");
    private static final List<String> IN_PROGRESS = Arrays.asList("new", "assigned", "working");
    private static final List<String> COMPLETED = Arrays.asList("closed", "canceled", "no_answer");
    private static final String[] DATES = {"created_at", "updated_at", "intervention_date", "assigned_at",
            "expected_arrival_at", "started_at", "ended_at", "canceled_at"};
    private static StubServer running;
    private static boolean verbose;

    final int port;
    final HttpsServer server;
    final JsonObject seed;
    final long startedAt = System.currentTimeMillis();
    final Map<String, Map<Integer, JsonObject>> db = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, byte[]> avatars = new HashMap<>();
    final Map<String, Map<String, JsonObject>> parseClasses = new HashMap<>();
    final List<JsonObject> parseEvents = new ArrayList<>();
    final SecureRandom random = new SecureRandom();

    public static void main(String[] args) {
        verbose = true;
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Stub server listening on https://localhost:" + s.port + "/");
    }

    public static synchronized StubServer start() {
        return start(8443);
    }

    /** Starts the server once per JVM; later calls return the one already running. */
    public static synchronized StubServer start(int port) {
        if (running == null) {
            try {
                running = new StubServer(port);
            } catch (IOException | java.security.GeneralSecurityException e) {
                throw new IllegalStateException("stub server could not start on port " + port, e);
            }
        }
        return running;
    }

    private StubServer(int port) throws IOException, java.security.GeneralSecurityException {
        this.port = port;
        seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(
                System.getProperty("stub.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        reset();
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Puts the store back as the seed gives it (tests call it so that each starts alike). */
    public synchronized void reset() {
        for (String table : new String[]{"customers", "addresses", "credit_cards", "artisans", "parents", "missions"}) {
            Map<Integer, JsonObject> rows = new TreeMap<>();
            for (JsonElement e : seed.getAsJsonArray(table)) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                for (String k : DATES) if (row.has(k)) row.add(k, offset(row.get(k)));
                if (!row.has("updated_at") && row.has("created_at")) row.add("updated_at", row.get("created_at"));
                rows.put(row.get("id").getAsInt(), row);
            }
            db.put(table, rows);
        }
        for (JsonObject k : db.get("credit_cards").values()) {
            k.addProperty("brand", brand(s(k, "number")));
            k.addProperty("last4", last4(s(k, "number")));
        }
        for (JsonObject m : db.get("missions").values()) m.addProperty("price", price(m));
        tokens.clear();
        avatars.clear();
        parseClasses.clear();
        parseEvents.clear();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** An answer that stops the request: code and message go out as the error JSON. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final JsonObject body;

        Fail(int code, String message) {
            this(code, error(code, message));
        }

        Fail(int code, JsonObject body) {
            super(body.toString(), null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    static final class Reply {
        final int code;
        final byte[] body;
        final String type;

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    static final class Req {
        String method, path;
        Map<String, String> query = new HashMap<>();
        HttpExchange ex;
        byte[] body;

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // answered below
            }
            throw new Fail(400, "Body must be a JSON object");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Req q = new Req();
            q.ex = ex;
            q.method = ex.getRequestMethod();
            q.path = ex.getRequestURI().getPath();
            q.body = readAll(ex.getRequestBody());
            q.query = form(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                if (q.path.startsWith("/v1/")) r = api(q);
                else if (q.path.startsWith("/maps/api/place/")) r = places(q);
                else if (q.path.startsWith("/parse/")) r = parse(q);
                else throw new Fail(404, "No route found for \"" + q.method + " " + q.path + "\"");
            }
        } catch (Fail f) {
            r = json(f.code, f.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = json(500, error(500, e.toString()));
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.code);
        if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.body == null) {
            ex.sendResponseHeaders(r.code, -1);
        } else {
            ex.sendResponseHeaders(r.code, r.body.length);
            ex.getResponseBody().write(r.body);
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    static Reply json(int code, JsonElement body) {
        return new Reply(code, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static Reply ok(JsonElement body) {
        return json(200, body);
    }

    static final Reply NO_CONTENT = new Reply(204, null, null);

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** Parses a query string or a form body; a value that is not valid URL encoding is kept as sent. */
    static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            map.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- small JSON helpers

    static String s(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static boolean has(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull();
    }

    static int i(JsonObject o, String k, int dflt) {
        try {
            return has(o, k) ? o.get(k).getAsInt() : dflt;
        } catch (RuntimeException e) {
            throw new Fail(400, "\"" + k + "\" must be a number");
        }
    }

    static double d(JsonObject o, String k) {
        try {
            return has(o, k) ? o.get(k).getAsDouble() : 0;
        } catch (RuntimeException e) {
            throw new Fail(400, "\"" + k + "\" must be a number");
        }
    }

    static boolean b(JsonObject o, String k) {
        return has(o, k) && o.get(k).getAsBoolean();
    }

    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, src != null && src.has(k) ? src.get(k) : JsonNull.INSTANCE);
        return o;
    }

    /** Seed dates are offsets from the start: "+26h", "-10m", "-3d". */
    private JsonElement offset(JsonElement v) {
        if (v.isJsonNull()) return v;
        Matcher m = Pattern.compile("([+-])(\\d+)([mhd])").matcher(v.getAsString());
        if (!m.matches()) throw new IllegalArgumentException("seed date must look like +26h, -10m or -3d: " + v);
        long unit = m.group(3).equals("m") ? 60_000L : m.group(3).equals("h") ? 3_600_000L : 86_400_000L;
        return new JsonPrimitive(startedAt + (m.group(1).equals("-") ? -1 : 1) * Long.parseLong(m.group(2)) * unit);
    }

    static JsonElement date(JsonObject row, String k) {
        return has(row, k) ? new JsonPrimitive(OUT.format(Instant.ofEpochMilli(row.get(k).getAsLong()))) : JsonNull.INSTANCE;
    }

    static long parseDate(JsonObject b, String k) {
        String v = s(b, k);
        if (v == null) throw new Fail(400, "\"" + k + "\" is required");
        try {
            return OffsetDateTime.parse(v, IN).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw new Fail(400, "\"" + k + "\" must look like 2024-05-01T10:00:00+0200");
        }
    }

    Map<Integer, JsonObject> t(String table) {
        return db.get(table);
    }

    int newId(String table) {
        return t(table).isEmpty() ? 1 : ((TreeMap<Integer, JsonObject>) t(table)).lastKey() + 1;
    }

    // ---------------------------------------------------------------- service API

    private Reply api(Req q) {
        String p = q.path.substring("/v1/".length());
        if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        List<Integer> ids = new ArrayList<>();
        StringBuilder shape = new StringBuilder(q.method).append(' ');
        for (String seg : p.split("/")) {
            if (seg.matches("\\d{1,9}")) {
                ids.add(Integer.parseInt(seg));
                seg = "{}";
            }
            shape.append(seg).append('/');
        }
        String route = shape.substring(0, shape.length() - 1);
        if (route.equals("POST login_check")) return login(q);
        if (route.equals("PUT client")) return register(q.json());
        if (route.equals("PUT client/reset_password")) return resetPassword(q.json());
        if (route.equals("PUT client/addresses/check")) {
            return ok(addressView(newAddress(q.header("Authorization") == null ? null : me(q), q.json(), false)));
        }
        if (route.startsWith("GET avatars/") && p.split("/").length == 2) return avatar(p.split("/")[1]);
        switch (route) {
            case "GET client": return ok(mainData(me(q)));
            case "POST client": return ok(updateUser(me(q), q.json()));
            case "PUT client/change_password": return changePassword(me(q), q.json());
            case "POST client/avatar": return uploadAvatar(me(q), q);
            case "PUT client/addresses/saved": return json(201, addressView(newAddress(me(q), q.json(), true)));
            case "POST client/addresses/saved/{}": return ok(updateAddress(me(q), ids.get(0), q.json()));
            case "DELETE client/addresses/saved/{}": return deleteAddress(me(q), ids.get(0));
            case "PUT client/creditcards": return json(201, cardView(newCard(me(q), q.json())));
            case "POST client/creditcards/{}": return ok(updateCard(me(q), ids.get(0), q.json()));
            case "DELETE client/creditcards/{}": return deleteCard(me(q), ids.get(0));
            case "GET client/missions": return ok(missionList(me(q), q.query));
            case "GET client/missions/{}": return ok(missionView(mission(me(q), ids.get(0))));
            case "PUT missions/clean/estimate": return ok(estimate(order(me(q), q.json(), "clean", false)));
            case "PUT missions/clean": return json(201, missionView(createMission(order(me(q), q.json(), "clean", true))));
            case "PUT missions/sos/estimate": return ok(estimate(order(me(q), q.json(), "sos", false)));
            case "PUT missions/sos": return json(201, missionView(createMission(order(me(q), q.json(), "sos", true))));
            case "PUT missions/{}/cancel": return ok(missionView(cancel(me(q), ids.get(0))));
            case "PUT missions/{}/rate/{}": return ok(missionView(rate(me(q), ids.get(0), ids.get(1))));
            case "PUT missions/{}/timer/end": return ok(missionView(timerEnd(me(q), ids.get(0))));
            default: throw new Fail(404, "No route found for \"" + q.method + " /v1/" + p + "\"");
        }
    }

    /** The customer whose token the request carries ("Bearer <token>"). */
    private JsonObject me(Req q) {
        String auth = q.header("Authorization");
        Integer id = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        if (id == null) throw new Fail(401, "Invalid or missing token");
        return t("customers").get(id);
    }

    private JsonObject byEmail(String email) {
        for (JsonObject c : t("customers").values()) if (email != null && email.equalsIgnoreCase(s(c, "email"))) return c;
        return null;
    }

    private Reply login(Req q) {
        Map<String, String> f = form(new String(q.body, StandardCharsets.UTF_8));
        JsonObject c = byEmail(f.get("_username"));
        if (c == null || !s(c, "password").equals(f.get("_password"))) throw new Fail(401, "Bad credentials");
        byte[] raw = new byte[24];
        random.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte x : raw) token.append(String.format("%02x", x));
        tokens.put(token.toString(), c.get("id").getAsInt());
        JsonObject o = new JsonObject();
        o.addProperty("token", token.toString());
        return ok(o);
    }

    static JsonObject userView(JsonObject c) {
        return pick(c, "id", "firstname", "lastname", "email", "phone", "title", "avatar");
    }

    private Reply register(JsonObject b) {
        for (String k : new String[]{"email", "plain_password", "firstname", "lastname"}) {
            if (s(b, k) == null || s(b, k).trim().isEmpty()) throw new Fail(400, "\"" + k + "\" is required");
        }
        if (byEmail(s(b, "email")) != null) throw new Fail(409, "Email already registered");
        List<JsonObject> addresses = new ArrayList<>();
        for (JsonElement e : has(b, "addresses") ? b.getAsJsonArray("addresses") : new JsonArray()) {
            JsonObject a = t("addresses").get(e.getAsInt());
            if (a == null || has(a, "customer_id")) throw new Fail(400, "Unknown address " + e);
            if (!covered(a)) throw new Fail(400, "Address " + e + " is outside the covered area");
            addresses.add(a);
        }
        JsonArray cards = has(b, "credit_cards") ? b.getAsJsonArray("credit_cards") : new JsonArray();
        for (JsonElement e : cards) refuse(e.getAsJsonObject());
        JsonObject c = pick(b, "email", "firstname", "lastname", "phone");
        int id = newId("customers");
        c.addProperty("id", id);
        c.addProperty("title", i(b, "title", 1));
        c.addProperty("password", s(b, "plain_password"));
        c.add("avatar", JsonNull.INSTANCE);
        t("customers").put(id, c);
        JsonObject o = userView(c);
        JsonArray views = new JsonArray();
        for (JsonObject a : addresses) {
            a.addProperty("customer_id", id);
            a.addProperty("saved", true);
            a.addProperty("main", views.size() == 0);
            if (!has(a, "type")) a.addProperty("type", "home");
            views.add(addressView(a));
        }
        o.add("addresses", views);
        JsonArray cardViews = new JsonArray();
        for (JsonElement e : cards) cardViews.add(cardView(newCard(c, e.getAsJsonObject())));
        o.add("credit_cards", cardViews);
        return json(201, o);
    }

    private JsonObject mainData(JsonObject c) {
        JsonObject o = userView(c);
        JsonObject missions = new JsonObject();
        missions.add("in_progress", missions(c, IN_PROGRESS, 1, Integer.MAX_VALUE));
        missions.add("completed", missions(c, COMPLETED, 1, Integer.MAX_VALUE));
        o.add("missions", missions);
        JsonArray addresses = new JsonArray();
        for (JsonObject a : t("addresses").values()) if (mine(c, a) && b(a, "saved")) addresses.add(addressView(a));
        o.add("addresses", addresses);
        JsonArray cards = new JsonArray();
        for (JsonObject k : t("credit_cards").values()) if (mine(c, k) && !b(k, "deleted")) cards.add(cardView(k));
        o.add("credit_cards", cards);
        return o;
    }

    static boolean mine(JsonObject c, JsonObject row) {
        return row != null && has(row, "customer_id") && row.get("customer_id").getAsInt() == c.get("id").getAsInt();
    }

    private JsonObject updateUser(JsonObject c, JsonObject b) {
        String email = s(b, "email");
        if (b.has("email") && (email == null || email.trim().isEmpty())) throw new Fail(400, "\"email\" is required");
        JsonObject other = byEmail(email);
        if (other != null && other != c) throw new Fail(409, "Email already registered");
        for (String k : new String[]{"firstname", "lastname", "email", "phone"}) if (b.has(k)) c.add(k, b.get(k));
        if (has(b, "title")) c.addProperty("title", i(b, "title", 1));
        return userView(c);
    }

    private Reply resetPassword(JsonObject b) {
        JsonObject c = byEmail(s(b, "email"));
        if (c == null) throw new Fail(404, "Unknown email");
        c.addProperty("password_reset_requested_at", System.currentTimeMillis());
        return ok(error(200, "A password reset link was sent to " + s(c, "email")));
    }

    private Reply changePassword(JsonObject c, JsonObject b) {
        if (!s(c, "password").equals(s(b, "current_password"))) throw new Fail(400, "Current password is wrong");
        String next = s(b, "new_password");
        if (next == null || next.isEmpty()) throw new Fail(400, "\"new_password\" is required");
        c.addProperty("password", next);
        return ok(error(200, "Password changed"));
    }

    /** Takes the part named "avatar" of a multipart/form-data body and serves it under /v1/avatars/. */
    private Reply uploadAvatar(JsonObject c, Req q) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(q.header("Content-Type")));
        if (!bm.find()) throw new Fail(400, "multipart/form-data with a boundary expected");
        String text = new String(q.body, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1);
        for (int at = text.indexOf(delim); at >= 0; ) {
            int head = text.indexOf("\r\n\r\n", at), end = head < 0 ? -1 : text.indexOf("\r\n" + delim, head + 4);
            if (end < 0) break;
            String headers = text.substring(at + delim.length(), head);
            if (headers.contains("name=\"avatar\"")) {
                byte[] data = Arrays.copyOfRange(q.body, head + 4, end);
                if (data.length == 0) throw new Fail(400, "Empty avatar");
                Matcher fm = Pattern.compile("filename=\"[^\"]*\\.(\\w+)\"").matcher(headers);
                String ext = (data[0] & 0xff) == 0x89 ? "png" : (data[0] & 0xff) == 0xff ? "jpg" : data[0] == 'G' ? "gif"
                        : fm.find() ? fm.group(1).toLowerCase(Locale.ROOT) : "bin";
                String name = c.get("id").getAsInt() + "-" + (avatars.size() + 1) + "." + ext;
                avatars.put(name, data);
                c.addProperty("avatar", "https://localhost:" + port + "/v1/avatars/" + name);
                return ok(userView(c));
            }
            at = end + 2;
        }
        throw new Fail(400, "No \"avatar\" part in the body");
    }

    private Reply avatar(String name) {
        byte[] data = avatars.get(name);
        if (data == null) throw new Fail(404, "No such avatar");
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("gif") ? "image/gif" : ext.equals("webp") ? "image/webp" : "application/octet-stream";
        return new Reply(200, data, type);
    }

    // ---------------------------------------------------------------- addresses

    /** Great-circle distance to the nearest service centre within its radius. */
    boolean covered(JsonObject a) {
        if (!has(a, "latitude") || !has(a, "longitude")) return false;
        for (JsonElement e : seed.getAsJsonArray("service_centres")) {
            JsonObject c = e.getAsJsonObject();
            double la1 = Math.toRadians(d(a, "latitude")), la2 = Math.toRadians(d(c, "latitude"));
            double dla = la2 - la1, dlo = Math.toRadians(d(c, "longitude") - d(a, "longitude"));
            double h = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
            if (2 * 6371.0 * Math.asin(Math.sqrt(h)) <= d(c, "radius_km")) return true;
        }
        return false;
    }

    JsonObject addressView(JsonObject a) {
        JsonObject o = pick(a, "id", "name", "type", "note", "street", "postal_code", "city", "latitude", "longitude");
        o.addProperty("main", b(a, "main"));
        o.addProperty("saved", b(a, "saved"));
        o.addProperty("in_covered_area", covered(a));
        return o;
    }

    /** A checked address (saved false) or, when save is set, a saved one if it is in the covered area. */
    private JsonObject newAddress(JsonObject c, JsonObject b, boolean save) {
        if (!has(b, "latitude") || !has(b, "longitude")) throw new Fail(400, "\"latitude\" and \"longitude\" are required");
        JsonObject a = pick(b, "name", "type", "note", "street", "postal_code", "city", "latitude", "longitude");
        int id = newId("addresses");
        a.addProperty("id", id);
        a.add("customer_id", c == null ? JsonNull.INSTANCE : c.get("id"));
        a.addProperty("saved", save && covered(a));
        a.addProperty("main", save && covered(a) && b(b, "main"));
        if (b(a, "main")) for (JsonObject other : t("addresses").values()) if (mine(c, other)) other.addProperty("main", false);
        t("addresses").put(id, a);
        return a;
    }

    private JsonObject savedAddress(JsonObject c, int id) {
        JsonObject a = t("addresses").get(id);
        if (!mine(c, a) || !b(a, "saved")) throw new Fail(404, "Unknown address " + id);
        return a;
    }

    private JsonObject updateAddress(JsonObject c, int id, JsonObject b) {
        JsonObject a = savedAddress(c, id), next = a.deepCopy();
        for (String k : new String[]{"name", "type", "note", "street", "postal_code", "city", "latitude", "longitude", "main"}) {
            if (b.has(k)) next.add(k, b.get(k));
        }
        if (!covered(next)) return addressView(next);
        if (b(next, "main")) for (JsonObject other : t("addresses").values()) if (mine(c, other)) other.addProperty("main", false);
        t("addresses").put(id, next);
        return addressView(next);
    }

    private Reply deleteAddress(JsonObject c, int id) {
        JsonObject a = savedAddress(c, id);
        a.addProperty("saved", false);
        a.addProperty("main", false);
        return NO_CONTENT;
    }

    // ---------------------------------------------------------------- cards

    static String brand(String number) {
        return number.startsWith("4") ? "visa" : "mastercard";
    }

    static String last4(String number) {
        return number.substring(number.length() - 4);
    }

    /** Throws 402 unless the card follows the rule stated at the top. */
    static void refuse(JsonObject k) {
        String n = s(k, "number"), cvc = s(k, "cvc");
        int sum = 0;
        for (int j = 0; n != null && j < n.length() && Character.isDigit(n.charAt(j)); j++) {
            int digit = n.charAt(n.length() - 1 - j) - '0';
            sum += j % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        if (n == null || !n.matches("\\d{13,19}") || sum % 10 != 0) throw new Fail(402, "Card refused: invalid number");
        if (n.charAt(0) != '4' && n.charAt(0) != '5') throw new Fail(402, "Card refused: only Visa and Mastercard");
        try {
            int year = Integer.parseInt(s(k, "expiration_year")), month = Integer.parseInt(s(k, "expiration_month"));
            if (YearMonth.of(year < 100 ? 2000 + year : year, month).isBefore(YearMonth.now())) {
                throw new Fail(402, "Card refused: expired");
            }
        } catch (RuntimeException e) {
            if (e instanceof Fail) throw e;
            throw new Fail(402, "Card refused: invalid expiry date");
        }
        if (cvc == null || !cvc.matches("\\d{3}")) throw new Fail(402, "Card refused: invalid CVC");
    }

    static JsonObject cardView(JsonObject k) {
        JsonObject o = pick(k, "id", "name", "brand", "last4", "expiration_month", "expiration_year");
        o.addProperty("main", b(k, "main"));
        return o;
    }

    private JsonObject newCard(JsonObject c, JsonObject b) {
        refuse(b);
        String n = s(b, "number");
        int year = Integer.parseInt(s(b, "expiration_year")), id = newId("credit_cards");
        JsonObject k = pick(b, "name", "number");
        k.addProperty("id", id);
        k.add("customer_id", c.get("id"));
        k.addProperty("brand", brand(n));
        k.addProperty("last4", last4(n));
        k.addProperty("expiration_month", String.format("%02d", Integer.parseInt(s(b, "expiration_month"))));
        k.addProperty("expiration_year", String.valueOf(year < 100 ? 2000 + year : year));
        boolean first = true;
        for (JsonObject other : t("credit_cards").values()) if (mine(c, other) && !b(other, "deleted")) first = false;
        t("credit_cards").put(id, k);
        k.addProperty("main", b(b, "main") || first);
        if (b(k, "main")) setMainCard(c, k);
        return k;
    }

    private void setMainCard(JsonObject c, JsonObject k) {
        for (JsonObject other : t("credit_cards").values()) if (mine(c, other)) other.addProperty("main", other == k);
    }

    private JsonObject card(JsonObject c, int id) {
        JsonObject k = t("credit_cards").get(id);
        if (!mine(c, k) || b(k, "deleted")) throw new Fail(404, "Unknown credit card " + id);
        return k;
    }

    private JsonObject updateCard(JsonObject c, int id, JsonObject b) {
        JsonObject k = card(c, id);
        if (b.has("name")) k.add("name", b.get("name"));
        if (has(b, "main")) k.addProperty("main", b(b, "main"));
        if (b(k, "main")) setMainCard(c, k);
        return cardView(k);
    }

    /** The card leaves the customer's list; missions paid with it still show it. */
    private Reply deleteCard(JsonObject c, int id) {
        JsonObject k = card(c, id);
        k.addProperty("deleted", true);
        k.addProperty("main", false);
        return NO_CONTENT;
    }

    // ---------------------------------------------------------------- missions

    private double price(JsonObject m) {
        JsonObject p = seed.getAsJsonObject("pricing");
        double v = "sos".equals(s(m, "type")) ? d(p, "sos_price")
                : d(p, "clean_hourly_rate") * (d(m, "cleaning_hours_count") + d(m, "ironing_hours_count"));
        return Math.round(v * 100) / 100.0;
    }

    private static JsonObject estimate(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("price", d(m, "price"));
        return o;
    }

    /** Reads and checks an order body into an unsaved mission row (card and parent when create is set). */
    private JsonObject order(JsonObject c, JsonObject b, String type, boolean create) {
        JsonObject a = t("addresses").get(i(b, "address", -1));
        if (!mine(c, a)) throw new Fail(404, "Unknown address " + b.get("address"));
        if (!covered(a)) throw new Fail(400, "Address outside the covered area");
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.add("customer_id", c.get("id"));
        m.add("address_id", a.get("id"));
        JsonArray recurrences = new JsonArray();
        if (type.equals("clean")) {
            double ch = d(b, "cleaning_hours_count"), ih = d(b, "ironing_hours_count");
            if (ch < 0 || ih < 0 || ch + ih <= 0) throw new Fail(400, "Cleaning and ironing hours must add up to more than 0");
            m.addProperty("cleaning_hours_count", ch);
            m.addProperty("ironing_hours_count", ih);
            for (JsonElement e : has(b, "recurrences") ? b.getAsJsonArray("recurrences") : new JsonArray()) {
                JsonObject r = e.getAsJsonObject();
                String day = s(r, "day"), at = s(r, "start_at");
                if (!DAYS.contains(day) || at == null || !at.matches("\\d{1,2}:\\d{1,2}(:\\d{1,2})?")) {
                    throw new Fail(400, "A recurrence needs a day (monday to sunday) and a start_at (HH:mm)");
                }
                int h = Integer.parseInt(at.split(":")[0]), min = Integer.parseInt(at.split(":")[1]);
                if (h > 23 || min > 59) throw new Fail(400, "Bad start_at " + at);
                JsonObject n = new JsonObject();
                n.addProperty("day", day);
                n.addProperty("start_at", String.format("%02d:%02d:00", h, min));
                recurrences.add(n);
            }
        }
        m.addProperty("intervention_date", parseDate(b, has(b, "first_appointment_at") ? "first_appointment_at" : "intervention_date"));
        m.addProperty("price", price(m));
        if (!create) return m;
        m.add("card_id", card(c, i(b, "credit_card", -1)).get("id"));
        if (recurrences.size() > 0) {
            JsonObject parent = new JsonObject();
            int pid = newId("parents");
            long now = System.currentTimeMillis();
            parent.addProperty("id", pid);
            parent.add("customer_id", c.get("id"));
            parent.addProperty("status", "active");
            parent.addProperty("recurrent", true);
            parent.add("recurrences", recurrences);
            parent.addProperty("created_at", now);
            parent.addProperty("updated_at", now);
            t("parents").put(pid, parent);
            m.addProperty("parent_id", pid);
            m.addProperty("recurrent", true);
            m.addProperty("first_appointment", true);
        }
        return m;
    }

    private JsonObject createMission(JsonObject m) {
        int id = newId("missions");
        long now = System.currentTimeMillis();
        m.addProperty("id", id);
        m.addProperty("status", "new");
        m.addProperty("created_at", now);
        m.addProperty("updated_at", now);
        t("missions").put(id, m);
        return m;
    }

    private JsonObject mission(JsonObject c, int id) {
        JsonObject m = t("missions").get(id);
        if (!mine(c, m)) throw new Fail(404, "Unknown mission " + id);
        return m;
    }

    private void set(JsonObject m, String status) {
        m.addProperty("status", status);
        m.addProperty("updated_at", System.currentTimeMillis());
    }

    private JsonObject cancel(JsonObject c, int id) {
        JsonObject m = mission(c, id);
        if (!s(m, "status").equals("new") && !s(m, "status").equals("assigned")) {
            throw new Fail(409, "A " + s(m, "status") + " mission cannot be canceled");
        }
        set(m, "canceled");
        m.add("canceled_at", m.get("updated_at"));
        m.add("canceled_by", c.get("id"));
        return m;
    }

    private JsonObject rate(JsonObject c, int id, int rate) {
        JsonObject m = mission(c, id);
        if (rate < 1 || rate > 5) throw new Fail(400, "The rate goes from 1 to 5");
        if (!s(m, "status").equals("closed")) throw new Fail(409, "Only a closed mission can be rated");
        m.addProperty("rate", rate);
        m.addProperty("updated_at", System.currentTimeMillis());
        return m;
    }

    private JsonObject timerEnd(JsonObject c, int id) {
        JsonObject m = mission(c, id);
        if (!s(m, "type").equals("sos") || !s(m, "status").equals("new")) {
            throw new Fail(409, "Only an SOS mission still waiting for an artisan can time out");
        }
        set(m, "no_answer");
        return m;
    }

    private JsonArray missions(JsonObject c, List<String> statuses, int page, int limit) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : t("missions").values()) if (mine(c, m) && statuses.contains(s(m, "status"))) list.add(m);
        Comparator<JsonObject> byDate = Comparator.comparingLong(m -> m.get("intervention_date").getAsLong());
        list.sort(statuses == IN_PROGRESS ? byDate : byDate.reversed());
        JsonArray out = new JsonArray();
        for (long j = (long) (page - 1) * limit; j < list.size() && j < (long) page * limit; j++) out.add(missionView(list.get((int) j)));
        return out;
    }

    private JsonArray missionList(JsonObject c, Map<String, String> query) {
        int page, limit;
        try {
            page = Integer.parseInt(query.getOrDefault("page", "1"));
            limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        } catch (NumberFormatException e) {
            throw new Fail(400, "page and limit must be numbers");
        }
        if (page < 1 || limit < 1 || limit > 100) throw new Fail(400, "page starts at 1, limit goes from 1 to 100");
        String status = query.getOrDefault("status", "in_progress");
        List<String> statuses = status.equals("in_progress") ? IN_PROGRESS : status.equals("completed") ? COMPLETED
                : Arrays.asList(status);
        return missions(c, statuses, page, limit);
    }

    JsonObject missionView(JsonObject m) {
        JsonObject o = pick(m, "id", "type", "status", "price", "area", "canceled_by", "rate");
        o.addProperty("cleaning_hours_count", d(m, "cleaning_hours_count"));
        o.addProperty("ironing_hours_count", d(m, "ironing_hours_count"));
        for (String k : DATES) o.add(k, date(m, k));
        o.add("eta", "assigned".equals(s(m, "status")) && has(m, "expected_arrival_at")
                ? new JsonPrimitive(Math.max(0, (m.get("expected_arrival_at").getAsLong() - System.currentTimeMillis()) / 1000))
                : JsonNull.INSTANCE);
        o.addProperty("first_appointment", b(m, "first_appointment"));
        o.add("first_appointment_at", b(m, "first_appointment") ? date(m, "intervention_date") : JsonNull.INSTANCE);
        o.addProperty("recurrent", b(m, "recurrent"));
        o.add("address", addressView(t("addresses").get(m.get("address_id").getAsInt())));
        o.add("credit_card", has(m, "card_id") ? cardView(t("credit_cards").get(m.get("card_id").getAsInt())) : JsonNull.INSTANCE);
        JsonObject artisan = has(m, "artisan_id") ? t("artisans").get(m.get("artisan_id").getAsInt()) : null;
        if (artisan == null) {
            o.add("artisan", JsonNull.INSTANCE);
        } else {
            JsonObject a = pick(artisan, "id", "firstname", "lastname", "phone", "avatar");
            double sum = 0;
            int n = 0;
            for (JsonObject other : t("missions").values()) {
                if (has(other, "rate") && artisan.get("id").equals(other.get("artisan_id"))) {
                    sum += other.get("rate").getAsInt();
                    n++;
                }
            }
            a.add("avg_rate", n == 0 ? JsonNull.INSTANCE : new JsonPrimitive(Math.round(sum / n * 10) / 10.0));
            o.add("artisan", a);
        }
        JsonObject parent = has(m, "parent_id") ? t("parents").get(m.get("parent_id").getAsInt()) : null;
        if (parent == null) {
            o.add("parent", JsonNull.INSTANCE);
        } else {
            JsonObject p = pick(parent, "id", "status", "canceled_by", "recurrences");
            p.addProperty("recurrent", b(parent, "recurrent"));
            for (String k : new String[]{"created_at", "updated_at", "canceled_at"}) p.add(k, date(parent, k));
            o.add("parent", p);
        }
        return o;
    }

    // ---------------------------------------------------------------- Google Places web service

    static String fold(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private Reply places(Req q) {
        String p = q.path.substring("/maps/api/place/".length());
        JsonObject o = new JsonObject();
        if (p.equals("autocomplete/json")) {
            // No key parameter is read, while the real Places web service answers REQUEST_DENIED
            // without a valid key.
            String input = fold(q.query.get("input")).trim();
            JsonArray predictions = new JsonArray();
            for (JsonElement e : input.isEmpty() ? new JsonArray() : seed.getAsJsonArray("places")) {
                JsonObject pl = e.getAsJsonObject();
                String street = (has(pl, "street_number") ? s(pl, "street_number") + " " : "") + s(pl, "route");
                String hay = fold(s(pl, "name") + " " + street + " " + s(pl, "postal_code") + " " + s(pl, "city"));
                boolean all = true;
                for (String word : input.split("[^a-z0-9]+")) all &= hay.contains(word);
                if (!all || predictions.size() == 5) continue;
                String secondary = (street.equals(s(pl, "name")) ? "" : street + ", ") + s(pl, "city") + ", France";
                // A prediction carries only place_id, description and structured_formatting; the
                // real service also sends terms, types and matched_substrings.
                JsonObject pr = new JsonObject(), f = new JsonObject();
                pr.add("place_id", pl.get("place_id"));
                pr.addProperty("description", s(pl, "name") + ", " + secondary);
                f.add("main_text", pl.get("name"));
                f.addProperty("secondary_text", secondary);
                pr.add("structured_formatting", f);
                predictions.add(pr);
            }
            o.addProperty("status", input.isEmpty() ? "INVALID_REQUEST" : predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
            o.add("predictions", predictions);
            return ok(o);
        }
        if (p.equals("details/json")) {
            String id = q.query.get("placeid") != null ? q.query.get("placeid") : q.query.get("place_id");
            o.addProperty("status", id == null ? "INVALID_REQUEST" : "NOT_FOUND");
            for (JsonElement e : seed.getAsJsonArray("places")) {
                JsonObject pl = e.getAsJsonObject();
                if (!pl.get("place_id").getAsString().equals(id)) continue;
                JsonArray components = new JsonArray();
                // Only these five components are built, while real details results also list
                // administrative areas and add fields such as types and url.
                String[][] parts = {{"street_number", s(pl, "street_number")}, {"route", s(pl, "route")},
                        {"locality", s(pl, "city")}, {"country", "France"}, {"postal_code", s(pl, "postal_code")}};
                for (String[] part : parts) {
                    if (part[1] == null) continue;
                    JsonObject comp = new JsonObject();
                    JsonArray types = new JsonArray();
                    types.add(part[0]);
                    if (!part[0].equals("street_number") && !part[0].equals("route") && !part[0].equals("postal_code")) types.add("political");
                    comp.addProperty("long_name", part[1]);
                    comp.addProperty("short_name", part[0].equals("country") ? "FR" : part[1]);
                    comp.add("types", types);
                    components.add(comp);
                }
                JsonObject location = new JsonObject(), geometry = new JsonObject(), result = new JsonObject();
                location.add("lat", pl.get("lat"));
                location.add("lng", pl.get("lng"));
                geometry.add("location", location);
                String street = (has(pl, "street_number") ? s(pl, "street_number") + " " : "") + s(pl, "route");
                result.add("place_id", pl.get("place_id"));
                result.add("name", pl.get("name"));
                result.addProperty("formatted_address", street + ", " + s(pl, "postal_code") + " " + s(pl, "city") + ", France");
                result.add("address_components", components);
                result.add("geometry", geometry);
                o.add("result", result);
                o.addProperty("status", "OK");
            }
            return ok(o);
        }
        throw new Fail(404, "No route found for \"" + q.method + " " + q.path + "\"");
    }

    // ---------------------------------------------------------------- Parse server

    private static Fail parseError(int status, int code, String message) {
        JsonObject o = new JsonObject();
        if (code != 0) o.addProperty("code", code);
        o.addProperty("error", message);
        return new Fail(status, o);
    }

    private Reply parse(Req q) {
        JsonObject keys = seed.getAsJsonObject("parse");
        String key = q.header("X-Parse-Client-Key");
        // Only X-Parse-Client-Key is compared, while Parse Server also takes keys in
        // X-Parse-REST-API-Key, X-Parse-Javascript-Key and X-Parse-Master-Key.
        if (!s(keys, "application_id").equals(q.header("X-Parse-Application-Id"))
                || key != null && !key.equals(s(keys, "client_key"))) {
            throw parseError(403, 0, "unauthorized");
        }
        String[] s = q.path.substring("/parse/".length()).split("/");
        JsonObject body = q.body.length > 0 ? q.json() : new JsonObject();
        String now = PARSE_DATE.format(Instant.now());
        JsonObject o = new JsonObject();
        if (s.length == 2 && s[0].equals("events") && q.method.equals("POST")) {
            body.addProperty("event", s[1]);
            parseEvents.add(body);
            return ok(o);
        }
        if (!s[0].equals("classes") || s.length < 2 || s.length > 3) throw parseError(404, 0, "Cannot " + q.method + " " + q.path);
        Map<String, JsonObject> objects = parseClasses.computeIfAbsent(s[1], k -> new LinkedHashMap<>());
        JsonObject obj = s.length == 3 ? objects.get(s[2]) : null;
        if (s.length == 3 && obj == null) throw parseError(404, 101, "Object not found.");
        if (q.method.equals("POST") && s.length == 2) {
            if (s[1].equals("_Installation") && has(body, "installationId")) obj = installation(s(body, "installationId"));
            boolean created = obj == null;
            if (created) {
                String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
                StringBuilder id = new StringBuilder();
                while (id.length() < 10 || objects.containsKey(id.toString())) {
                    if (id.length() == 10) id.setLength(0);
                    id.append(chars.charAt(random.nextInt(chars.length())));
                }
                obj = new JsonObject();
                obj.addProperty("objectId", id.toString());
                obj.addProperty("createdAt", now);
                objects.put(id.toString(), obj);
            }
            applyParse(obj, body, now);
            o.add("objectId", obj.get("objectId"));
            o.add(created ? "createdAt" : "updatedAt", obj.get(created ? "createdAt" : "updatedAt"));
            if (created) q.ex.getResponseHeaders().set("Location", "https://localhost:" + port + q.path + "/" + s(obj, "objectId"));
            return json(created ? 201 : 200, o);
        }
        if (q.method.equals("PUT") && obj != null) {
            applyParse(obj, body, now);
            o.add("updatedAt", obj.get("updatedAt"));
            return ok(o);
        }
        // Reading, querying and deleting objects end here with 404, while Parse Server serves GET
        // on classes and objects and DELETE on objects.
        throw parseError(404, 0, "Cannot " + q.method + " " + q.path);
    }

    /** Sets the body's values, Parse's own keys aside. */
    private static void applyParse(JsonObject obj, JsonObject body, String now) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String k = e.getKey();
            // Values are stored as sent, so an operation such as {"__op":"Increment"} becomes a
            // plain value instead of being applied as Parse Server applies it.
            if (!k.equals("objectId") && !k.equals("createdAt") && !k.equals("updatedAt")) obj.add(k, e.getValue());
        }
        obj.addProperty("updatedAt", now);
    }

    /** The stored _Installation with this installationId, or null. */
    public synchronized JsonObject installation(String installationId) {
        for (JsonObject x : parseClasses.getOrDefault("_Installation", new HashMap<>()).values()) {
            if (installationId.equals(s(x, "installationId"))) return x;
        }
        return null;
    }
}
