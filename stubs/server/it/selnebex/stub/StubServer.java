// Stand-in for the game server's HTTP API, used by runs and tests: see the class comment below.
package it.selnebex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game server's HTTP API: every endpoint of services/FAPI.java, for runs and
 * tests where the real server cannot be reached. It is no rebuild of that server. The state lives
 * in memory, loaded at start from one seed file (system property stub.seed, by default
 * stubs/server/seed.json relative to the working directory), and every answer is computed from
 * that state and from what the app sends; nothing is stored on disk.
 *
 * It binds to 127.0.0.1 only. Tests start it with StubServer.start(port) (0 picks a free port);
 * stand-alone it runs with
 * mvn -q -o test-compile exec:java -Dexec.mainClass=it.selnebex.stub.StubServer -Dexec.classpathScope=test
 * (port from the first argument, else system property stub.port, else 8080).
 *
 * Documented login: demo@selnebex.test / demo1234. The other seeded users log in with their
 * seed e-mail and the password "test1234".
 *
 * Shapes: JSON keys are the Gson field names of the app's data classes, lists are
 * {"data":[...]} pages of PAGE_SIZE (page 0 and 1 are both the first page), dates are
 * "yyyy-MM-dd H:mm:ss" or "yyyy-MM-dd". Error bodies follow ErrorManager's error classes.
 * Week dates are relative to the start time: the active week's formation window is open now.
 */
public class StubServer {

    static final int PAGE_SIZE = 10;
    static final int BUDGET = 150;
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    /** The placeholder served for every image path: a plain 32x32 grey PNG. */
    static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAAAK0lEQVR42mM4ceYSTRHDqAWjFoxaMGrBqAWjFoxaMGrBqAWjFoxaMFQsAADMtJiIbouH6wAAAABJRU5ErkJggg==");

    private static final Pattern IMAGE_PATH = Pattern.compile(
            "images/.+|api/teams/\\d+/(logo|jersey)|api/(users|leagues)/(\\d+)/image(/\\d+)?");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Object lock = new Object();
    private final List<Route> routes = new ArrayList<>();
    /** Method and target of every request, in arrival order ("GET /api/me"), for tests. */
    public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
    /** Path (e.g. "api/leaderboard/prizes") -> status it answers with instead, for tests. */
    public final Map<String, Integer> failures = new java.util.concurrent.ConcurrentHashMap<>();
    /** Titles of the score board fields field_1..field_4; a test may set its own. */
    public final String[] fieldTitles = {"Punti stagione:", "Ultima giornata:", "Posizione:", "Monete vinte:"};

    private HttpServer server;
    private ExecutorService executor;

    // ----- state -----
    private JsonObject db;
    private final Map<Integer, JsonObject> players = new HashMap<>();
    /** week_id -> player id -> that player's entry in the week's fixture (participation, evaluation, events). */
    private final Map<Integer, Map<Integer, JsonObject>> weekPlayers = new HashMap<>();
    /** week_id -> team id -> the team's fixture that week. */
    private final Map<Integer, Map<Integer, JsonObject>> weekTeamFixture = new HashMap<>();
    private final Map<String, JsonObject> resultCache = new HashMap<>();
    private final Map<String, Integer> accessTokens = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    /** refresh token -> the access token issued with it, so a refresh retires both. */
    private final Map<String, String> tokenPairs = new HashMap<>();
    /** "users/3" or "leagues/1" -> uploaded image bytes. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** Formation start of the active week; every week date is computed from it. */
    private long activeStart;

    private StubServer() {
        routes();
    }

    // ===================================================================== lifecycle

    /**
     * Loads the seed fresh, binds 127.0.0.1:port (0 = a free port), starts and returns the server.
     */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.load(System.getProperty("stub.seed", "stubs/server/seed.json"));
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException ignore) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Makes every issued access token invalid; refresh tokens stay valid, so the app refreshes
     * once and retries.
     */
    public void expireAccessTokens() {
        synchronized (lock) {
            accessTokens.clear();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(System.getProperty("stub.port", "8080"));
        StubServer s = start(port);
        System.out.println("Stand-in API server on http://127.0.0.1:" + s.port() + "/");
        System.out.println("Login: demo@selnebex.test / demo1234 (other seeded users: their seed e-mail / test1234)");
        Thread.currentThread().join();
    }

    private void load(String path) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonObject p : list("players")) players.put(i(p, "id"), p);
        for (JsonObject f : list("fixtures")) {
            Map<Integer, JsonObject> wp = weekPlayers.computeIfAbsent(i(f, "week_id"), k -> new HashMap<>());
            for (JsonObject e : objs(f.getAsJsonArray("players"))) wp.put(i(e, "id"), e);
            Map<Integer, JsonObject> wt = weekTeamFixture.computeIfAbsent(i(f, "week_id"), k -> new HashMap<>());
            wt.put(i(f, "team_h_id"), f);
            wt.put(i(f, "team_a_id"), f);
        }
        long now = System.currentTimeMillis();
        activeStart = now - now % 60_000 - DAY;
    }

    // ===================================================================== routing table

    private void routes() {
        // auth
        route("POST", "oauth/token", false, this::token);
        route("POST", "api/login-social", false, this::loginSocial);
        route("POST", "api/register", false, this::register);
        // me
        route("GET", "api/me", true, r -> userJson(r, r.me));
        route("PUT", "api/me", true, this::putMe);
        route("POST", "api/me/image", true, this::meImage);
        route("POST", "api/me/push-token", true, this::pushToken);
        route("GET", "api/me/last-week", true, r -> recapJson(r, i(r.me, "id")));
        route("GET", "api/me/followers", true, r -> page(r, users(r, followersOf(i(r.me, "id")))));
        route("GET", "api/me/followed", true, r -> page(r, users(r, followedBy(i(r.me, "id")))));
        route("POST", "api/me/followers/{id}/block", true, r -> block(r, 1));
        route("POST", "api/me/followers/{id}/unblock", true, r -> block(r, 0));
        // users
        route("GET", "api/users", true, this::searchUsers);
        route("GET", "api/users/{id}", true, r -> userJson(r, user(r.id(0))));
        route("GET", "api/users/{id}/last-week", true, r -> recapJson(r, i(user(r.id(0)), "id")));
        route("GET", "api/users/{id}/followers", true, r -> page(r, users(r, followersOf(i(user(r.id(0)), "id")))));
        route("GET", "api/users/{id}/followed", true, r -> page(r, users(r, followedBy(i(user(r.id(0)), "id")))));
        route("POST", "api/users/{id}/follow", true, this::follow);
        route("POST", "api/users/{id}/unfollow", true, this::unfollow);
        // weeks, fixtures, players, formations
        route("GET", "api/weeks/listall", true, r -> page(r, map(playedWeeks(), w -> weekJson(w, i(r.me, "id")))));
        route("GET", "api/weeks/active", true, r -> weekJson(activeWeek(), i(r.me, "id")));
        route("GET", "api/weeks/future", true, r -> array(map(filter(weeks(), w -> num(w) > num(activeWeek())), w -> weekJson(w, i(r.me, "id")))));
        route("GET", "api/weeks/datetime-info", true, this::datetimeInfo);
        route("GET", "api/fixtures", true, r -> array(map(fixturesOf(i(activeWeek(), "week_id")), this::fixtureJson)));
        route("GET", "api/fixtures/{id}/played", true, this::playedFixtures);
        route("GET", "api/fixtures/{id}/formations", true, r -> fixtureFormation(r, false));
        route("GET", "api/fixtures/{id}/played-formation", true, r -> fixtureFormation(r, true));
        route("GET", "api/players", true, this::searchPlayers);
        route("GET", "api/teams/available", true, r -> array(map(list("teams"), t -> t.deepCopy())));
        route("GET", "api/formations", true, r -> array(map(list("formations"), f -> f.deepCopy())));
        route("GET", "api/formations/userformation", true, r -> formationPlayers(r, i(activeWeek(), "week_id")));
        route("GET", "api/formations/userformation-lastweek", true, r -> formationPlayers(r, lastPlayedWeekId()));
        route("POST", "api/formations/store", true, this::storeFormation);
        // leaderboards, prizes, news, ads
        route("GET", "api/leaderboard/last-week", true, r -> ranking(r, null, "last_week"));
        route("GET", "api/leaderboard/active-season", true, r -> ranking(r, null, "season"));
        route("GET", "api/leaderboard/last-week-coins", true, r -> ranking(r, null, "last_week_coins"));
        route("GET", "api/leaderboard/active-season-coins", true, r -> ranking(r, null, "season_coins"));
        route("GET", "api/leaderboard/leagues/{id}/last-week", true, r -> ranking(r, league(r.id(0)), "last_week"));
        route("GET", "api/leaderboard/leagues/{id}/active-season", true, r -> ranking(r, league(r.id(0)), "season"));
        route("GET", "api/leaderboard/prizes", true, r -> array(map(list("prizes"), this::prizeJson)));
        route("GET", "api/news", true, r -> page(r, map(list("news"), n -> n.deepCopy())));
        route("GET", "api/advertisements", true, this::ads);
        route("POST", "api/in-app-purchase/validate", true,
                r -> { throw err(422, "purchase_not_verified", "L'acquisto non è stato verificato."); });
        // leagues
        route("GET", "api/leagues", true, this::searchLeagues);
        route("POST", "api/leagues", true, this::createLeague);
        route("GET", "api/leagues/kinds", true, r -> array(map(list("league_kinds"), k -> k.deepCopy())));
        route("GET", "api/leagues/{id}", true, r -> leagueJson(r, league(r.id(0))));
        route("PUT", "api/leagues/{id}", true, this::updateLeague);
        route("POST", "api/leagues/{id}/saveImage", true, this::leagueImage);
        route("GET", "api/me/leagues", true, this::myLeagues);
        route("POST", "api/me/leagues/{id}/leave", true, this::leaveLeague);
        route("POST", "api/leagues/{id}/join", true, this::joinLeague);
        route("POST", "api/leagues/{id}/join-request", true, this::joinRequest);
        route("GET", "api/leagues/{id}/users", true, r -> page(r, users(r, members(league(r.id(0))))));
        route("GET", "api/leagues/{id}/users/available", true, this::invitableUsers);
        route("DELETE", "api/leagues/{id}/users/{id}", true, this::removeLeagueUser);
        route("POST", "api/leagues/{id}/users/{id}/invite", true, r -> invite(r, List.of(r.id(1))));
        route("POST", "api/leagues/{id}/requests/invite-users", true, r -> invite(r, r.ints("invitee_ids[]")));
        route("POST", "api/leagues/{id}/requests/{id}/accept", true, this::adminAccept);
        route("DELETE", "api/leagues/{id}/requests/{id}", true, this::adminDelete);
        route("GET", "api/me/requests", true, r -> page(r, map(filter(list("league_requests"), q -> i(q, "user_id") == i(r.me, "id")), q -> requestJson(r, q))));
        route("GET", "api/me/invites", true, r -> page(r, map(adminRequests(i(r.me, "id")), q -> requestJson(r, q))));
        route("POST", "api/me/requests/{id}/accept", true, this::acceptInvite);
        route("DELETE", "api/me/requests/{id}", true, this::deleteMyRequest);
        // challenges
        route("GET", "api/challenge-configurations", true, this::challengeConfigs);
        route("GET", "api/challenges", true, this::myRooms);
        route("GET", "api/challenges/recap", true, this::challengesRecap);
        route("GET", "api/challenges/find-rooms", true, this::findRooms);
        route("POST", "api/challenges/enter", true, this::enterChallenge);
        route("POST", "api/challenges/create-private", true, this::createPrivate);
        route("POST", "api/challenges/enter/{id}", true, this::enterPrivate);
        route("GET", "api/challenges/{id}", true, this::roomDetails);
        route("GET", "api/challenges/{id}/users", true, this::roomMembers);
    }

    private void route(String method, String path, boolean auth, Handler h) {
        routes.add(new Route(method, Pattern.compile(path.replace("{id}", "(\\d+)")), auth, h));
    }

    interface Handler {
        JsonElement handle(Req r) throws IOException;
    }

    static class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final Handler handler;

        Route(String method, Pattern path, boolean auth, Handler handler) {
            this.method = method;
            this.path = path;
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** One request: path ids, query and form values (multipart parts too), uploaded files, user. */
    static class Req {
        String host;
        List<Integer> ids = new ArrayList<>();
        Map<String, List<String>> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        JsonObject me;

        int id(int n) {
            return ids.get(n);
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        String str(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        Integer integer(String name) {
            String v = str(name);
            if (v == null || v.trim().isEmpty()) return null;
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        List<Integer> ints(String name) {
            List<Integer> out = new ArrayList<>();
            for (String v : params.getOrDefault(name, new ArrayList<>())) {
                try {
                    out.add(Integer.parseInt(v.trim()));
                } catch (NumberFormatException ignore) {
                }
            }
            return out;
        }
    }

    /** An error answer: status and JSON body. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body;

        ApiError(int status, JsonObject body) {
            super(body.toString(), null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    /** The generic error shape: {"error":..., "message":...}. */
    static ApiError err(int status, String error, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("message", message);
        return new ApiError(status, o);
    }

    /** A validation error: {"field":["message"]} (RegisterJsonError, LeaguesJsonError, ChallengeJsonError...). */
    static ApiError fieldErr(String field, String message) {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(message);
        o.add(field, a);
        return new ApiError(422, o);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The raw request target: a path that starts with "//" would parse as an authority.
            String target = ex.getRequestURI().toString().replaceFirst("^[a-z]+://[^/]*", "");
            String path = target.replaceFirst("[?#].*", "").replaceAll("/+", "/").replaceAll("^/|/$", "");
            String query = target.contains("?") ? target.substring(target.indexOf('?') + 1).replaceFirst("#.*", "") : null;
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();
            requests.add(method + " " + target);
            if (method.equals("GET") && IMAGE_PATH.matcher(path).matches()) {
                byte[] img;
                synchronized (lock) {
                    Matcher m = IMAGE_PATH.matcher(path);
                    m.matches();
                    img = m.group(2) != null ? uploads.getOrDefault(m.group(2) + "/" + m.group(3), PLACEHOLDER_PNG) : PLACEHOLDER_PNG;
                }
                send(ex, 200, "image/png", img);
                return;
            }
            int status = 200;
            JsonElement out;
            synchronized (lock) {
                try {
                    out = dispatch(ex, method, path, query, body);
                } catch (ApiError e) {
                    status = e.status;
                    out = e.body;
                }
            }
            send(ex, status, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    gson.toJson(err(500, "server_error", String.valueOf(e)).body).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonElement dispatch(HttpExchange ex, String method, String path, String query, byte[] body) throws IOException {
        if (failures.containsKey(path)) throw err(failures.get(path), "test_failure", "Errore di prova.");
        Route route = null;
        Matcher m = null;
        boolean pathKnown = false;
        for (Route rt : routes) {
            Matcher mm = rt.path.matcher(path);
            if (mm.matches()) {
                pathKnown = true;
                if (rt.method.equals(method)) {
                    route = rt;
                    m = mm;
                    break;
                }
            }
        }
        if (route == null) {
            if (pathKnown) throw err(405, "method_not_allowed", "Metodo non consentito.");
            throw err(404, "not_found", "Risorsa non trovata.");
        }
        Req r = new Req();
        r.host = ex.getRequestHeaders().getFirst("Host");
        if (r.host == null) r.host = "127.0.0.1:" + port();
        for (int g = 1; g <= m.groupCount(); g++) r.ids.add(Integer.parseInt(m.group(g)));
        parseForm(query, r.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), r.params);
        } else if (type != null && type.startsWith("multipart/")) {
            parseMultipart(type, body, r);
        }
        if (route.auth) {
            String a = ex.getRequestHeaders().getFirst("Authorization");
            Integer uid = a != null && a.startsWith("Bearer ") ? accessTokens.get(a.substring(7).trim()) : null;
            if (uid == null) throw err(401, "Unauthenticated", "Unauthenticated.");
            r.me = user(uid);
        }
        return route.handler.handle(r);
    }

    private static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.computeIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), x -> new ArrayList<>())
                    .add(URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body into text values (params) and file parts (files, by part name). */
    private static void parseMultipart(String type, byte[] body, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return;
        String delim = "\r\n--" + bm.group(1);
        String all = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf(delim, start);
            if (next < 0) break;
            String part = all.substring(start + 2, next);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String headers = part.substring(0, split);
                byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
                Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (nm.find()) {
                    String name = nm.group(1);
                    if (headers.contains("filename=")) r.files.put(name, content);
                    else r.params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ===================================================================== auth

    private JsonElement token(Req r) {
        String grant = r.str("grant_type");
        if ("password".equals(grant)) {
            JsonObject u = findUser(x -> r.str("username") != null && r.str("username").trim().equalsIgnoreCase(s(x, "email")));
            if (u == null || !s(u, "password").equals(r.str("password")))
                throw err(401, "invalid_credentials", "The user credentials were incorrect.");
            return issueTokens(u, false);
        }
        if ("refresh_token".equals(grant)) {
            Integer uid = r.str("refresh_token") == null ? null : refreshTokens.remove(r.str("refresh_token"));
            if (uid == null) throw err(401, "invalid_request", "The refresh token is invalid.");
            accessTokens.remove(tokenPairs.remove(r.str("refresh_token")));
            return issueTokens(user(uid), false);
        }
        throw err(400, "unsupported_grant_type", "The authorization grant type is not supported.");
    }

    private JsonObject issueTokens(JsonObject u, boolean newUser) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, i(u, "id"));
        refreshTokens.put(refresh, i(u, "id"));
        tokenPairs.put(refresh, access);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", 3600);
        o.addProperty("refresh_token", refresh);
        o.addProperty("new_user", newUser);
        return o;
    }

    /** Social login knows only the tokens listed in a seeded user's social_tokens. */
    private JsonElement loginSocial(Req r) {
        String token = r.str("token"), type = r.str("type");
        JsonObject u = findUser(x -> token != null && type != null && x.getAsJsonObject("social_tokens").has(type)
                && token.equals(x.getAsJsonObject("social_tokens").get(type).getAsString()));
        if (u == null) throw err(422, "invalid_social_token", "Accesso social non riuscito.");
        return issueTokens(u, false);
    }

    private JsonElement register(Req r) {
        JsonObject errors = new JsonObject();
        String first = trim(r.str("firstname")), last = trim(r.str("lastname")), nick = trim(r.str("nickname"));
        String email = trim(r.str("email")), pw = r.str("password"), born = trim(r.str("born_date"));
        if (first.isEmpty()) addErr(errors, "firstname", "Il nome è obbligatorio.");
        if (last.isEmpty()) addErr(errors, "lastname", "Il cognome è obbligatorio.");
        checkNickname(errors, nick, 0);
        if (email.isEmpty()) addErr(errors, "email", "L'email è obbligatoria.");
        else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) addErr(errors, "email", "L'email non è valida.");
        else if (findUser(x -> email.equalsIgnoreCase(s(x, "email"))) != null) addErr(errors, "email", "L'email è già in uso.");
        checkPassword(errors, pw, r.str("password_confirmation"), true);
        if (born.isEmpty()) addErr(errors, "born_date", "La data di nascita è obbligatoria.");
        else if (parseDay(born) == null) addErr(errors, "born_date", "La data di nascita non è valida.");
        String[] agreeMsg = {"Devi accettare i termini e condizioni.", "Devi accettare l'informativa sulla privacy.",
                "Devi accettare il regolamento di gioco."};
        for (int k = 1; k <= 3; k++) {
            if (!"1".equals(trim(r.str("agree_" + k)))) addErr(errors, "agree_" + k, agreeMsg[k - 1]);
        }
        if (errors.size() > 0) throw new ApiError(422, errors);
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId("users"));
        u.addProperty("firstname", first);
        u.addProperty("lastname", last);
        u.addProperty("nickname", nick);
        u.addProperty("email", email);
        u.addProperty("password", pw);
        u.addProperty("born_date", born);
        int pub = "0".equals(trim(r.str("public_data"))) ? 0 : 1;
        u.addProperty("public_data", pub);
        u.addProperty("private_data", 1 - pub);
        for (int k = 1; k <= 4; k++) u.addProperty("agree_" + k, "1".equals(trim(r.str("agree_" + k))) ? 1 : 0);
        u.addProperty("coin_wallet", 0);
        u.addProperty("image_version", 1);
        u.add("push_token", JsonNull.INSTANCE);
        u.add("social_tokens", new JsonObject());
        arr("users").add(u);
        if (r.files.containsKey("image")) saveImage("users/" + i(u, "id"), u, r.files.get("image"));
        return issueTokens(u, true);
    }

    // ===================================================================== me

    private JsonElement putMe(Req r) {
        JsonObject me = r.me;
        JsonObject errors = new JsonObject();
        if (r.has("firstname") && trim(r.str("firstname")).isEmpty()) addErr(errors, "firstname", "Il nome è obbligatorio.");
        if (r.has("lastname") && trim(r.str("lastname")).isEmpty()) addErr(errors, "lastname", "Il cognome è obbligatorio.");
        if (r.has("nickname")) checkNickname(errors, trim(r.str("nickname")), i(me, "id"));
        if (r.str("password") != null && !r.str("password").isEmpty())
            checkPassword(errors, r.str("password"), r.str("password_confirmation"), false);
        if (r.has("born_date") && parseDay(trim(r.str("born_date"))) == null)
            addErr(errors, "born_date", "La data di nascita non è valida.");
        if (errors.size() > 0) {
            String msg = errors.entrySet().iterator().next().getValue().getAsJsonArray().get(0).getAsString();
            errors.addProperty("error", "validation_failed");
            errors.addProperty("message", msg);
            throw new ApiError(422, errors);
        }
        for (String k : new String[]{"firstname", "lastname", "nickname", "born_date"}) {
            if (r.has(k)) me.addProperty(k, trim(r.str(k)));
        }
        if (r.str("password") != null && !r.str("password").isEmpty()) me.addProperty("password", r.str("password"));
        if (r.integer("public_data") != null) {
            int pub = r.integer("public_data") == 1 ? 1 : 0;
            me.addProperty("public_data", pub);
            me.addProperty("private_data", 1 - pub);
        }
        for (int k = 1; k <= 4; k++) {
            if (r.integer("agree_" + k) != null) me.addProperty("agree_" + k, r.integer("agree_" + k) == 1 ? 1 : 0);
        }
        return userJson(r, me);
    }

    private JsonElement meImage(Req r) {
        byte[] img = r.files.get("image");
        if (img == null || img.length == 0) throw fieldErr("image", "L'immagine è obbligatoria.");
        saveImage("users/" + i(r.me, "id"), r.me, img);
        return userJson(r, r.me);
    }

    private JsonElement pushToken(Req r) {
        r.me.addProperty("push_token", r.str("token"));
        r.me.addProperty("push_type", r.str("type"));
        r.me.addProperty("push_environment", r.str("environment"));
        return message("Token salvato.");
    }

    private void saveImage(String key, JsonObject owner, byte[] bytes) {
        uploads.put(key, bytes);
        owner.addProperty("image_version", i(owner, "image_version") + 1);
    }

    // ===================================================================== users and follows

    private JsonElement searchUsers(Req r) {
        String q = trim(r.str("user_name")).toLowerCase(Locale.ROOT);
        List<JsonObject> found = filter(list("users"), u -> i(u, "id") != i(r.me, "id")
                && (q.isEmpty() || (s(u, "nickname") + " " + s(u, "firstname") + " " + s(u, "lastname")).toLowerCase(Locale.ROOT).contains(q)));
        found.sort(Comparator.comparing(u -> s(u, "nickname").toLowerCase(Locale.ROOT)));
        return page(r, users(r, found));
    }

    private JsonElement follow(Req r) {
        JsonObject target = user(r.id(0));
        int me = i(r.me, "id"), id = i(target, "id");
        if (me == id) throw err(422, "invalid_user", "Non puoi seguire te stesso.");
        JsonArray edge = edge(me, id);
        if (edge != null && edge.get(2).getAsInt() == 1) throw err(403, "blocked", "Questo utente ti ha bloccato.");
        if (edge == null) {
            JsonArray e = new JsonArray();
            e.add(me);
            e.add(id);
            e.add(0);
            arr("follows").add(e);
        }
        return message("Ora segui " + s(target, "nickname") + ".");
    }

    private JsonElement unfollow(Req r) {
        JsonObject target = user(r.id(0));
        JsonArray edge = edge(i(r.me, "id"), i(target, "id"));
        if (edge == null) throw err(422, "not_following", "Non segui questo utente.");
        arr("follows").remove(edge);
        return message("Non segui più " + s(target, "nickname") + ".");
    }

    /** Blocks (1) or unblocks (0) one of my followers. */
    private JsonElement block(Req r, int blocked) {
        JsonObject follower = user(r.id(0));
        JsonArray edge = edge(i(follower, "id"), i(r.me, "id"));
        if (edge == null) throw err(404, "not_follower", "Questo utente non ti segue.");
        edge.set(2, new JsonPrimitive(blocked));
        return message(blocked == 1 ? "Utente bloccato." : "Utente sbloccato.");
    }

    private JsonArray edge(int follower, int followed) {
        for (JsonElement e : arr("follows")) {
            JsonArray a = e.getAsJsonArray();
            if (a.get(0).getAsInt() == follower && a.get(1).getAsInt() == followed) return a;
        }
        return null;
    }

    private List<JsonObject> followersOf(int id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("follows")) {
            if (e.getAsJsonArray().get(1).getAsInt() == id) out.add(user(e.getAsJsonArray().get(0).getAsInt()));
        }
        return out;
    }

    private List<JsonObject> followedBy(int id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr("follows")) {
            if (e.getAsJsonArray().get(0).getAsInt() == id) out.add(user(e.getAsJsonArray().get(1).getAsInt()));
        }
        return out;
    }

    private List<JsonElement> users(Req r, List<JsonObject> us) {
        return map(us, u -> userJson(r, u));
    }

    /** User as data/User.java reads it, with the relative fields computed for the token's user. */
    private JsonObject userJson(Req r, JsonObject u) {
        int me = i(r.me, "id"), id = i(u, "id");
        boolean self = me == id;
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("firstname", s(u, "firstname"));
        o.addProperty("lastname", s(u, "lastname"));
        o.addProperty("nickname", s(u, "nickname"));
        o.addProperty("email", self ? s(u, "email") : null);
        addRelation(o, me, id);
        JsonObject season = seasonStats(id, null);
        o.add("active_season", seasonJson(id, season));
        o.add("last_week", lastWeekJson(id));
        int followers = followersOf(id).size(), followed = followedBy(id).size();
        o.addProperty("followers_count", followers);
        o.addProperty("followed_count", followed);
        int usersCount = arr("users").size();
        int followersPos = 1, followedPos = 1;
        for (JsonObject x : list("users")) {
            if (followersOf(i(x, "id")).size() > followers) followersPos++;
            if (followedBy(i(x, "id")).size() > followed) followedPos++;
        }
        o.addProperty("followers_pos", followersPos);
        o.addProperty("followed_pos", followedPos);
        o.addProperty("followers_pos_count", followersPos + "/" + usersCount);
        o.addProperty("followed_pos_count", followedPos + "/" + usersCount);
        o.add("born_date", u.get("born_date"));
        o.addProperty("private_data", i(u, "private_data"));
        o.addProperty("public_data", i(u, "public_data"));
        for (int k = 1; k <= 4; k++) o.addProperty("agree_" + k, i(u, "agree_" + k));
        o.addProperty("profile_complete", !s(u, "firstname").isEmpty() && !s(u, "lastname").isEmpty()
                && !s(u, "nickname").isEmpty() && !s(u, "born_date").isEmpty()
                && i(u, "agree_1") == 1 && i(u, "agree_2") == 1 && i(u, "agree_3") == 1);
        addFields(o, id, season);
        addImages(r, o, "api/users/" + id, u);
        o.addProperty("unread_requests_count", self ? filter(adminRequests(id), q -> s(q, "type").equals("request")).size() : 0);
        o.addProperty("unread_invites_count", self ? filter(list("league_requests"),
                q -> i(q, "user_id") == id && s(q, "type").equals("invite")).size() : 0);
        o.addProperty("coin_wallet", self ? i(u, "coin_wallet") : 0);
        o.addProperty("coin_won", 0);
        o.addProperty("auto_filled", 0);
        return o;
    }

    /** following / is_follower / follow_blocked / follower_blocked of user id as seen by me. */
    private void addRelation(JsonObject o, int me, int id) {
        JsonArray out = edge(me, id), in = edge(id, me);
        o.addProperty("following", out != null);
        o.addProperty("is_follower", in != null);
        o.addProperty("follow_blocked", out != null && out.get(2).getAsInt() == 1 ? 1 : 0);
        o.addProperty("follower_blocked", in != null && in.get(2).getAsInt() == 1 ? 1 : 0);
    }

    /** field_1..field_4: the custom score board fields shown under a user's name. */
    private void addFields(JsonObject o, int id, JsonObject season) {
        JsonObject last = result(id, lastPlayedWeekId());
        int pos = 0;
        List<JsonObject> ranked = seasonRanking(null);
        for (int k = 0; k < ranked.size(); k++) {
            if (i(ranked.get(k), "user_id") == id) pos = k + 1;
        }
        o.add("field_1", field(fieldTitles[0], fmt(f(season, "score")), "bold"));
        o.add("field_2", field(fieldTitles[1], last == null ? "-" : fmt(f(last, "score")), null));
        o.add("field_3", field(fieldTitles[2], pos == 0 ? "-" : Integer.toString(pos), "underline"));
        o.add("field_4", field(fieldTitles[3], Integer.toString(i(season, "coins")), "italic"));
    }

    private static JsonObject field(String title, String value, String style) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("value", value);
        o.addProperty("text_style", style);
        return o;
    }

    /** image_url and image_res (small, medium) under base, e.g. api/users/3/image/240. */
    private void addImages(Req r, JsonObject o, String base, JsonObject owner) {
        String v = "?v=" + i(owner, "image_version");
        o.addProperty("image_url", url(r, base + "/image/240" + v));
        o.add("image_res", imageRes(r, base + "/image/120" + v, base + "/image/240" + v));
    }

    private JsonObject imageRes(Req r, String small, String medium) {
        JsonObject o = new JsonObject();
        o.addProperty("small", url(r, small));
        o.addProperty("medium", url(r, medium));
        return o;
    }

    private static String url(Req r, String path) {
        return "http://" + r.host + "/" + path;
    }

    // ===================================================================== weeks and scores

    private List<JsonObject> weeks() {
        List<JsonObject> ws = list("weeks");
        ws.sort(Comparator.comparingInt(this::num));
        return ws;
    }

    private int num(JsonObject w) {
        return i(w, "number");
    }

    private JsonObject activeWeek() {
        for (JsonObject w : list("weeks")) {
            if (i(w, "active") == 1) return w;
        }
        throw err(404, "no_active_week", "Nessuna giornata attiva.");
    }

    private JsonObject week(int id) {
        for (JsonObject w : list("weeks")) {
            if (i(w, "week_id") == id) return w;
        }
        return null;
    }

    /** Weeks before the active one: played, with scores. */
    private List<JsonObject> playedWeeks() {
        int active = num(activeWeek());
        return filter(weeks(), w -> num(w) < active);
    }

    private int lastPlayedWeekId() {
        List<JsonObject> ws = playedWeeks();
        return ws.isEmpty() ? 0 : i(ws.get(ws.size() - 1), "week_id");
    }

    private long weekStart(JsonObject w) {
        return activeStart + (num(w) - num(activeWeek())) * 7 * DAY;
    }

    private long weekEnd(JsonObject w) {
        return weekStart(w) + 3 * DAY;
    }

    /** Week as data/Week.java reads it; user_id, score, prize_id and formation fields are userId's. */
    private JsonObject weekJson(JsonObject w, int userId) {
        JsonObject o = new JsonObject();
        int wid = i(w, "week_id");
        o.addProperty("week_id", wid);
        o.addProperty("number", num(w));
        o.addProperty("active", i(w, "active"));
        o.addProperty("season_id", i(w, "season_id"));
        o.addProperty("formation_start", date(weekStart(w)));
        o.addProperty("formation_end", date(weekEnd(w)));
        o.addProperty("user_id", userId);
        JsonObject res = result(userId, wid);
        o.addProperty("score", res == null ? 0 : f(res, "score"));
        o.addProperty("prize_id", res == null ? 0 : i(res, "prize_id"));
        JsonObject uf = userFormation(userId, wid);
        o.addProperty("formation_submitted_at", uf == null ? null
                : date(weekStart(w) + (long) (uf.get("submitted_hours").getAsDouble() * HOUR)));
        o.addProperty("formation_id", uf == null ? 0 : i(uf, "module"));
        return o;
    }

    private JsonElement lastWeekJson(int userId) {
        JsonObject w = week(lastPlayedWeekId());
        return w == null ? JsonNull.INSTANCE : weekJson(w, userId);
    }

    private JsonElement datetimeInfo(Req r) {
        JsonObject w = activeWeek();
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.add("week", weekJson(w, i(r.me, "id")));
        o.addProperty("can_submit_formation", now >= weekStart(w) && now <= weekEnd(w));
        o.addProperty("display_start_formation", now < weekStart(w));
        o.addProperty("display_end_formation", now <= weekEnd(w));
        return o;
    }

    private JsonObject userFormation(int userId, int weekId) {
        for (JsonObject f : list("user_formations")) {
            if (i(f, "user_id") == userId && i(f, "week_id") == weekId) return f;
        }
        return null;
    }

    /**
     * A user's result in a played week, or null: score, prize_id, coins and the formation as
     * DashboardPlayer rows. A main player who did not play is replaced by the first bench player
     * of the same role who played.
     */
    private JsonObject result(int userId, int weekId) {
        JsonObject w = week(weekId);
        if (w == null || num(w) >= num(activeWeek())) return null;
        String key = userId + "/" + weekId;
        if (resultCache.containsKey(key)) return resultCache.get(key);
        JsonObject uf = userFormation(userId, weekId);
        JsonObject res = null;
        if (uf != null) {
            Map<Integer, JsonObject> perf = weekPlayers.getOrDefault(weekId, new HashMap<>());
            List<JsonObject> entries = objs(uf.getAsJsonArray("players"));
            entries.sort(Comparator.comparingInt(e -> i(e, "ordering")));
            Map<Integer, JsonObject> rows = new LinkedHashMap<>();
            for (JsonObject e : entries) {
                JsonObject p = players.get(i(e, "id"));
                JsonObject pf = perf.get(i(e, "id"));
                JsonObject d = new JsonObject();
                d.addProperty("id", i(p, "id"));
                d.addProperty("first_name", s(p, "first_name"));
                d.addProperty("last_name", s(p, "last_name"));
                d.addProperty("alias", s(p, "player_name"));
                d.addProperty("score", pf != null && pf.has("score") ? f(pf, "score") : 0);
                d.addProperty("evaluation", pf != null && pf.has("evaluation") ? f(pf, "evaluation") : 0);
                for (String ev : EVENTS) d.addProperty(ev, pf == null ? 0 : i(pf, ev));
                d.addProperty("benched", i(e, "benched"));
                d.addProperty("ordering", i(e, "ordering"));
                d.addProperty("team_id", i(p, "team_id"));
                d.addProperty("position_id", i(p, "position_id"));
                d.addProperty("played", pf != null && pf.has("evaluation") ? 1 : 0);
                d.addProperty("player_out_of_position", 0);
                d.addProperty("player_substituted", 0);
                d.addProperty("player_substitute", 0);
                d.addProperty("display_full_role_icon", false);
                rows.put(i(p, "id"), d);
            }
            float score = 0;
            for (JsonObject d : rows.values()) {
                if (i(d, "benched") != 0) continue;
                JsonObject counted = d;
                if (i(d, "played") == 0) {
                    counted = null;
                    for (JsonObject b : rows.values()) {
                        if (i(b, "benched") == 1 && i(b, "played") == 1 && i(b, "player_substitute") == 0
                                && i(b, "position_id") == i(d, "position_id")) {
                            counted = b;
                            d.addProperty("player_substituted", 1);
                            b.addProperty("player_substitute", 1);
                            break;
                        }
                    }
                }
                if (counted != null) {
                    counted.addProperty("display_full_role_icon", true);
                    score += f(counted, "score");
                }
            }
            res = new JsonObject();
            res.addProperty("score", score);
            int prizeId = 0, coins = 0;
            List<JsonObject> prizes = list("prizes");
            prizes.sort(Comparator.comparingDouble(p -> -f(p, "min_score")));
            for (JsonObject p : prizes) {
                if (score >= f(p, "min_score")) {
                    prizeId = i(p, "prize_id");
                    coins = i(p, "coin_won");
                    break;
                }
            }
            res.addProperty("prize_id", prizeId);
            res.addProperty("coins", coins);
            res.addProperty("module", i(uf, "module"));
            JsonArray fa = new JsonArray();
            rows.values().forEach(fa::add);
            res.add("formation", fa);
        }
        resultCache.put(key, res);
        return res;
    }

    static final String[] EVENTS = {"count_goal_scored", "count_goal_conceded", "count_red_card", "count_yellow_card",
            "count_penalty_missed", "count_penalty_saved", "count_assist", "count_own_goal", "count_unbeaten_goalkeeper",
            "count_player_substituted", "count_player_substitute"};

    /** Coins won in challenge rooms in one week. */
    private int roomCoins(int userId, int weekId) {
        int sum = 0;
        for (JsonObject room : list("challenge_rooms")) {
            if (i(room, "week_id") != weekId) continue;
            for (JsonObject m : objs(room.getAsJsonArray("members"))) {
                if (i(m, "user_id") == userId) sum += i(m, "coin_won");
            }
        }
        return sum;
    }

    /** Season totals of a user (from a league's start week when league is given): score, coins, prize counts. */
    private JsonObject seasonStats(int userId, JsonObject league) {
        int from = league == null ? 0 : num(week(i(league, "start_week_id")));
        JsonObject o = new JsonObject();
        float score = 0;
        int coins = 0, weeksPlayed = 0;
        int[] prizes = new int[11];
        for (JsonObject w : playedWeeks()) {
            if (num(w) < from) continue;
            JsonObject res = result(userId, i(w, "week_id"));
            coins += roomCoins(userId, i(w, "week_id"));
            if (res == null) continue;
            weeksPlayed++;
            score += f(res, "score");
            coins += i(res, "coins");
            if (i(res, "prize_id") > 0) prizes[i(res, "prize_id")]++;
        }
        o.addProperty("score", score);
        o.addProperty("coins", coins);
        o.addProperty("weeks", weeksPlayed);
        for (int k = 1; k <= 10; k++) o.addProperty("prize_" + k, prizes[k]);
        return o;
    }

    private JsonObject seasonJson(int userId, JsonObject stats) {
        JsonObject s = db.getAsJsonObject("season");
        JsonObject o = new JsonObject();
        o.addProperty("season_id", i(s, "season_id"));
        o.addProperty("active", i(s, "active"));
        // The season's years follow the computed week dates.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(weekStart(weeks().get(0)));
        o.addProperty("year_start", c.get(Calendar.YEAR));
        o.addProperty("year_end", c.get(Calendar.YEAR) + 1);
        o.addProperty("user_id", userId);
        o.addProperty("score", f(stats, "score"));
        for (int k = 1; k <= 10; k++) o.addProperty("prize_" + k, i(stats, "prize_" + k));
        return o;
    }

    /** DashboardRecap of a user's last played week. */
    private JsonElement recapJson(Req r, int userId) {
        int wid = lastPlayedWeekId();
        JsonObject res = result(userId, wid);
        JsonObject o = new JsonObject();
        JsonArray formation = new JsonArray();
        if (res != null) {
            for (JsonElement d : res.getAsJsonArray("formation")) formation.add(d.deepCopy());
        }
        o.add("formation", formation);
        o.add("formation_module", res == null ? JsonNull.INSTANCE : formationModule(i(res, "module")));
        float sum = 0;
        int n = 0;
        for (JsonObject u : list("users")) {
            JsonObject x = result(i(u, "id"), wid);
            if (x != null) {
                sum += f(x, "score");
                n++;
            }
        }
        o.addProperty("total_score_avg", n == 0 ? 0 : Math.round(sum / n * 10) / 10f);
        if (res == null) o.add("total_players_score", JsonNull.INSTANCE);
        else o.addProperty("total_players_score", f(res, "score"));
        return o;
    }

    private JsonElement formationModule(int id) {
        for (JsonObject f : list("formations")) {
            if (i(f, "id") == id) return f.deepCopy();
        }
        return JsonNull.INSTANCE;
    }

    private List<JsonObject> seasonRanking(JsonObject league) {
        return rankingRows(league, "season");
    }

    /** Users (or a league's members) with their ranking value, best first. */
    private List<JsonObject> rankingRows(JsonObject league, String kind) {
        List<JsonObject> rows = new ArrayList<>();
        int wid = lastPlayedWeekId();
        for (JsonObject u : league == null ? list("users") : members(league)) {
            int id = i(u, "id");
            JsonObject season = seasonStats(id, league);
            JsonObject last = result(id, wid);
            if (league != null && wid > 0 && num(week(wid)) < num(week(i(league, "start_week_id")))) last = null;
            float value;
            if (kind.equals("last_week")) {
                if (last == null && league == null) continue;
                value = last == null ? 0 : f(last, "score");
            } else if (kind.equals("season")) {
                if (i(season, "weeks") == 0 && league == null) continue;
                value = f(season, "score");
            } else if (kind.equals("last_week_coins")) {
                int coins = (last == null ? 0 : i(last, "coins")) + roomCoins(id, wid);
                if (last == null && coins == 0) continue;
                value = coins;
            } else {
                if (i(season, "weeks") == 0 && i(season, "coins") == 0) continue;
                value = i(season, "coins");
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_id", id);
            row.addProperty("value", value);
            row.add("season", season);
            row.addProperty("last_week_score", last == null ? 0 : f(last, "score"));
            rows.add(row);
        }
        rows.sort(Comparator.comparingDouble((JsonObject x) -> -f(x, "value")).thenComparingInt(x -> i(x, "user_id")));
        return rows;
    }

    private JsonElement ranking(Req r, JsonObject league, String kind) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject row : rankingRows(league, kind)) {
            JsonObject u = user(i(row, "user_id"));
            JsonObject season = row.getAsJsonObject("season");
            JsonObject o = new JsonObject();
            o.addProperty("id", i(u, "id"));
            o.addProperty("firstname", s(u, "firstname"));
            o.addProperty("lastname", s(u, "lastname"));
            o.addProperty("nickname", s(u, "nickname"));
            o.addProperty("last_week_score", f(row, "last_week_score"));
            for (int k = 1; k <= 10; k++) o.addProperty("prize_" + k, i(season, "prize_" + k));
            addRelation(o, i(r.me, "id"), i(u, "id"));
            o.addProperty("score", kind.startsWith("last_week") ? f(row, "last_week_score") : f(season, "score"));
            o.add("last_week", lastWeekJson(i(u, "id")));
            addFields(o, i(u, "id"), seasonStats(i(u, "id"), null));
            o.add("field_1", field(kind.endsWith("coins") ? "Monete:" : "Punti:",
                    kind.endsWith("coins") ? Integer.toString((int) f(row, "value")) : fmt(f(row, "value")), "bold"));
            o.addProperty("private_data", i(u, "private_data"));
            o.addProperty("public_data", i(u, "public_data"));
            addImages(r, o, "api/users/" + i(u, "id"), u);
            out.add(o);
        }
        return page(r, out);
    }

    private JsonObject prizeJson(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("prize_id", i(p, "prize_id"));
        o.addProperty("score_range", s(p, "score_range"));
        o.addProperty("coin_won", i(p, "coin_won"));
        return o;
    }

    // ===================================================================== fixtures, players, formations

    private List<JsonObject> fixturesOf(int weekId) {
        List<JsonObject> out = filter(list("fixtures"), f -> i(f, "week_id") == weekId);
        out.sort(Comparator.comparingInt(f -> i(f, "slot")));
        return out;
    }

    private JsonObject fixture(int id) {
        for (JsonObject f : list("fixtures")) {
            if (i(f, "id") == id) return f;
        }
        throw err(404, "not_found", "Partita non trovata.");
    }

    private JsonObject team(int id) {
        for (JsonObject t : list("teams")) {
            if (i(t, "team_id") == id) return t;
        }
        return null;
    }

    private JsonObject fixtureJson(JsonObject f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(f, "id"));
        o.addProperty("week_id", i(f, "week_id"));
        o.addProperty("team_h_id", i(f, "team_h_id"));
        o.addProperty("team_a_id", i(f, "team_a_id"));
        o.addProperty("date_time", date(weekEnd(week(i(f, "week_id"))) + DAY + i(f, "slot") * 3 * HOUR));
        o.addProperty("team_h_score", i(f, "team_h_score"));
        o.addProperty("team_a_score", i(f, "team_a_score"));
        o.addProperty("canceled", i(f, "canceled"));
        o.add("canceled_reason", f.get("canceled_reason"));
        o.add("home_team", team(i(f, "team_h_id")).deepCopy());
        o.add("away_team", team(i(f, "team_a_id")).deepCopy());
        return o;
    }

    private JsonElement playedFixtures(Req r) {
        JsonObject w = week(r.id(0));
        List<JsonElement> out = new ArrayList<>();
        if (w != null && num(w) < num(activeWeek())) {
            for (JsonObject f : fixturesOf(i(w, "week_id"))) {
                if (i(f, "canceled") == 0) out.add(fixtureJson(f));
            }
        }
        return page(r, out);
    }

    private JsonObject participation(int id) {
        for (JsonObject p : list("participations")) {
            if (i(p, "participation_id") == id) return p;
        }
        return null;
    }

    /** Player as data/Player.java reads it; participation and match come from the week's fixture. */
    private JsonObject playerJson(Req r, JsonObject p, int weekId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(p, "id"));
        o.addProperty("player_name", s(p, "player_name"));
        o.addProperty("first_name", s(p, "first_name"));
        o.addProperty("last_name", s(p, "last_name"));
        JsonObject t = team(i(p, "team_id"));
        o.addProperty("team_name", s(t, "name"));
        o.addProperty("team_id", i(p, "team_id"));
        int pos = i(p, "position_id");
        o.addProperty("position_name", new String[]{"", "Portiere", "Difensore", "Centrocampista", "Attaccante"}[pos]);
        o.addProperty("position_id", pos);
        o.addProperty("value", i(p, "value"));
        o.addProperty("status", 0);
        o.addProperty("ordering", 0);
        o.addProperty("benched", 0);
        o.addProperty("formation_id", 0);
        JsonObject w = week(weekId);
        o.addProperty("formation_end", w == null ? null : date(weekEnd(w)));
        JsonObject entry = weekPlayers.getOrDefault(weekId, new HashMap<>()).get(i(p, "id"));
        JsonObject part = entry == null ? null : participation(i(entry, "participation_id"));
        o.add("participation", part == null ? JsonNull.INSTANCE : part.deepCopy());
        o.addProperty("participation_name", part == null ? null : s(part, "name"));
        o.addProperty("evaluation", entry != null && entry.has("evaluation") ? f(entry, "evaluation") : 0);
        o.addProperty("score", entry != null && entry.has("score") ? f(entry, "score") : 0);
        for (String ev : EVENTS) {
            if (!ev.startsWith("count_player")) o.addProperty(ev, entry == null ? 0 : i(entry, ev));
        }
        o.addProperty("image_url", url(r, "api/teams/" + i(p, "team_id") + "/jersey"));
        o.add("image_res", imageRes(r, "api/teams/" + i(p, "team_id") + "/jersey", "api/teams/" + i(p, "team_id") + "/jersey"));
        JsonObject fx = weekTeamFixture.getOrDefault(weekId, new HashMap<>()).get(i(p, "team_id"));
        o.addProperty("team_h_name", fx == null ? null : s(team(i(fx, "team_h_id")), "name"));
        o.addProperty("team_a_name", fx == null ? null : s(team(i(fx, "team_a_id")), "name"));
        return o;
    }

    private JsonElement fixtureFormation(Req r, boolean played) {
        JsonObject f = fixture(r.id(0));
        JsonObject o = new JsonObject();
        o.add("homeFormation", sideFormation(r, f, i(f, "team_h_id"), played));
        o.add("awayFormation", sideFormation(r, f, i(f, "team_a_id"), played));
        JsonArray parts = new JsonArray();
        for (JsonObject p : list("participations")) parts.add(p.deepCopy());
        o.add("participations", parts);
        return o;
    }

    /** FixtureFormation.FormationPlayers of one team: its players by participation (played ones first when played). */
    private JsonObject sideFormation(Req r, JsonObject f, int teamId, boolean played) {
        String[] keys = {"mainPlayers", "benchPlayers", "tempPlayers", "injuredPlayers", "disqualifiedPlayers"};
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, new JsonArray());
        boolean isPlayed = num(week(i(f, "week_id"))) < num(activeWeek());
        if (played && !isPlayed) return o;
        List<JsonObject> entries = objs(f.getAsJsonArray("players"));
        entries.sort(Comparator.comparingInt((JsonObject e) -> i(players.get(i(e, "id")), "position_id")).thenComparingInt(e -> i(e, "id")));
        for (JsonObject e : entries) {
            JsonObject p = players.get(i(e, "id"));
            if (i(p, "team_id") != teamId) continue;
            int part = i(e, "participation_id");
            if (played) part = e.has("evaluation") ? 1 : (part == 1 ? 2 : part);
            o.getAsJsonArray(keys[part - 1]).add(playerJson(r, p, i(f, "week_id")));
        }
        return o;
    }

    private JsonElement searchPlayers(Req r) {
        String name = trim(r.str("name")).toLowerCase(Locale.ROOT);
        Integer pos = r.integer("position_id"), team = r.integer("team_id");
        Integer min = r.integer("price_min"), max = r.integer("price_max");
        List<JsonObject> found = filter(list("players"), p -> (pos == null || pos == 0 || i(p, "position_id") == pos)
                && (team == null || team == 0 || i(p, "team_id") == team)
                && (min == null || i(p, "value") >= min) && (max == null || i(p, "value") <= max)
                && (name.isEmpty() || (s(p, "player_name") + " " + s(p, "first_name") + " " + s(p, "last_name")).toLowerCase(Locale.ROOT).contains(name)));
        String sort = r.str("sort");
        Comparator<JsonObject> c = "player_name".equals(sort) ? Comparator.comparing((JsonObject p) -> s(p, "last_name") + " " + s(p, "first_name"))
                : "value".equals(sort) ? Comparator.comparingInt((JsonObject p) -> i(p, "value")) : Comparator.comparingInt((JsonObject p) -> i(p, "id"));
        if ("desc".equalsIgnoreCase(r.str("order"))) c = c.reversed();
        found.sort(c.thenComparingInt(p -> i(p, "id")));
        List<Integer> selected = r.ints("selected_players[]"), benched = r.ints("benched_players[]");
        int weekId = i(activeWeek(), "week_id");
        return page(r, map(found, p -> {
            JsonObject o = playerJson(r, p, weekId);
            o.addProperty("status", selected.contains(i(p, "id")) ? 1 : benched.contains(i(p, "id")) ? 2 : 0);
            return o;
        }));
    }

    /** A user's formation of one week as Player rows (benched, ordering, formation_id = module). */
    private JsonElement formationPlayers(Req r, int weekId) {
        JsonArray out = new JsonArray();
        JsonObject uf = userFormation(i(r.me, "id"), weekId);
        if (uf == null) return out;
        List<JsonObject> entries = objs(uf.getAsJsonArray("players"));
        entries.sort(Comparator.comparingInt(e -> i(e, "ordering")));
        int active = i(activeWeek(), "week_id");
        for (JsonObject e : entries) {
            JsonObject o = playerJson(r, players.get(i(e, "id")), active);
            o.addProperty("benched", i(e, "benched"));
            o.addProperty("ordering", i(e, "ordering"));
            o.addProperty("status", i(e, "benched") == 0 ? 1 : 2);
            o.addProperty("formation_id", i(uf, "module"));
            out.add(o);
        }
        return out;
    }

    private JsonElement storeFormation(Req r) {
        JsonObject w = activeWeek();
        long now = System.currentTimeMillis();
        if (now < weekStart(w) || now > weekEnd(w))
            throw err(422, "formation_closed", "Il tempo per inviare la formazione è scaduto.");
        Integer moduleId = r.integer("module");
        JsonElement module = moduleId == null ? JsonNull.INSTANCE : formationModule(moduleId);
        if (module.isJsonNull()) throw err(422, "invalid_module", "Modulo non valido.");
        JsonArray sent;
        try {
            sent = JsonParser.parseString(r.str("players") == null ? "" : r.str("players")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw err(422, "invalid_players", "Elenco dei giocatori non valido.");
        }
        JsonObject m = module.getAsJsonObject();
        String[] roles = {"goalkeepers", "defenders", "midfielders", "strikers"};
        int[][] counts = new int[2][5];
        int budget = 0;
        List<Integer> ids = new ArrayList<>();
        JsonArray stored = new JsonArray();
        for (JsonElement el : sent) {
            JsonObject sp = el.getAsJsonObject();
            JsonObject p = players.get(i(sp, "id"));
            if (p == null || ids.contains(i(p, "id"))) throw err(422, "invalid_players", "Elenco dei giocatori non valido.");
            ids.add(i(p, "id"));
            int benched = i(sp, "benched") == 0 ? 0 : 1;
            counts[benched][i(p, "position_id")]++;
            budget += i(p, "value");
            JsonObject e = new JsonObject();
            e.addProperty("id", i(p, "id"));
            e.addProperty("benched", benched);
            e.addProperty("ordering", i(sp, "ordering"));
            stored.add(e);
        }
        for (int k = 0; k < 4; k++) {
            if (counts[0][k + 1] != i(m, roles[k]) || counts[1][k + 1] != i(m, "bench_" + roles[k]))
                throw err(422, "invalid_formation", "La formazione non rispetta il modulo scelto.");
        }
        if (budget > BUDGET) throw err(422, "budget_overflow", "Hai superato il budget di " + BUDGET + ".");
        JsonObject uf = userFormation(i(r.me, "id"), i(w, "week_id"));
        if (uf == null) {
            uf = new JsonObject();
            uf.addProperty("user_id", i(r.me, "id"));
            uf.addProperty("week_id", i(w, "week_id"));
            arr("user_formations").add(uf);
        }
        uf.addProperty("module", moduleId);
        uf.add("players", stored);
        uf.addProperty("submitted_hours", (now - weekStart(w)) / (double) HOUR);
        return message("Formazione salvata.");
    }

    private JsonElement ads(Req r) {
        Integer kind = r.integer("formation_ad");
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject a : list("ads")) {
            if (i(a, "formation_ad") != (kind == null ? 0 : kind)) continue;
            JsonObject o = new JsonObject();
            o.add("image_res", imageRes(r, "images/ads/" + i(a, "id") + "_small.png", "images/ads/" + i(a, "id") + ".png"));
            o.addProperty("url", s(a, "url"));
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("data", array(out));
        return o;
    }

    // ===================================================================== leagues

    private JsonObject league(int id) {
        for (JsonObject l : list("leagues")) {
            if (i(l, "id") == id) return l;
        }
        throw err(404, "not_found", "Lega non trovata.");
    }

    private List<JsonObject> members(JsonObject l) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : l.getAsJsonArray("members")) out.add(user(e.getAsInt()));
        return out;
    }

    private static boolean contains(JsonArray a, int id) {
        for (JsonElement e : a) {
            if (e.getAsInt() == id) return true;
        }
        return false;
    }

    private static void removeInt(JsonArray a, int id) {
        for (int k = a.size() - 1; k >= 0; k--) {
            if (a.get(k).getAsInt() == id) a.remove(k);
        }
    }

    private boolean isAdmin(JsonObject l, int userId) {
        return contains(l.getAsJsonArray("admin_ids"), userId);
    }

    private JsonObject pending(int leagueId, int userId, String type) {
        for (JsonObject q : list("league_requests")) {
            if (i(q, "league_id") == leagueId && i(q, "user_id") == userId && (type == null || type.equals(s(q, "type")))) return q;
        }
        return null;
    }

    /** Requests and invites of the leagues userId administers, other than userId's own. */
    private List<JsonObject> adminRequests(int userId) {
        return filter(list("league_requests"), q -> i(q, "user_id") != userId && isAdmin(league(i(q, "league_id")), userId));
    }

    /** League as data/League.java reads it, with entered_league, request_sent and invite_received for the token's user. */
    private JsonObject leagueJson(Req r, JsonObject l) {
        int me = i(r.me, "id"), id = i(l, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", s(l, "name"));
        o.addProperty("league_kind_id", i(l, "league_kind_id"));
        o.addProperty("entered_league", contains(l.getAsJsonArray("members"), me));
        o.addProperty("request_sent", pending(id, me, "request") != null);
        o.addProperty("invite_received", pending(id, me, "invite") != null);
        o.add("admin_ids", l.get("admin_ids").deepCopy());
        String v = "?v=" + i(l, "image_version");
        o.addProperty("image_url", url(r, "api/leagues/" + id + "/image/240" + v));
        o.addProperty("show_seasonal_leaderboard", l.get("show_seasonal_leaderboard").getAsBoolean());
        JsonObject start = week(i(l, "start_week_id"));
        o.addProperty("league_started", num(start) <= num(activeWeek()));
        o.addProperty("start_week_id", i(l, "start_week_id"));
        o.addProperty("start_week_name", "Giornata " + num(start));
        o.addProperty("large_image_url", url(r, "api/leagues/" + id + "/image/640" + v));
        o.add("image_res", imageRes(r, "api/leagues/" + id + "/image/120" + v, "api/leagues/" + id + "/image/240" + v));
        String kind = "";
        for (JsonObject k : list("league_kinds")) {
            if (i(k, "id") == i(l, "league_kind_id")) kind = s(k, "name");
        }
        int pos = 0;
        List<JsonObject> ranked = seasonRanking(l);
        for (int k = 0; k < ranked.size(); k++) {
            if (i(ranked.get(k), "user_id") == me) pos = k + 1;
        }
        String[][] labels = {{"Tipo:", kind}, {"Membri:", Integer.toString(l.getAsJsonArray("members").size())},
                {"Inizio:", "Giornata " + num(start)}, {"Posizione:", pos == 0 ? "-" : pos + "/" + ranked.size()}};
        for (int k = 0; k < 4; k++) {
            o.addProperty("label_" + (k + 1), labels[k][0]);
            o.addProperty("value_" + (k + 1), labels[k][1]);
        }
        return o;
    }

    private JsonElement searchLeagues(Req r) {
        String q = trim(r.str("name")).toLowerCase(Locale.ROOT);
        return page(r, map(filter(list("leagues"), l -> s(l, "name").toLowerCase(Locale.ROOT).contains(q)), l -> leagueJson(r, l)));
    }

    /** Leagues I am in, and those where I sent a request or received an invite. */
    private JsonElement myLeagues(Req r) {
        int me = i(r.me, "id");
        return page(r, map(filter(list("leagues"), l -> contains(l.getAsJsonArray("members"), me) || pending(i(l, "id"), me, null) != null),
                l -> leagueJson(r, l)));
    }

    /** Checks and applies name, league_kind_id, show_seasonal_leaderboard and start_week_id. */
    private void applyLeagueForm(Req r, JsonObject l, boolean create) {
        JsonObject errors = new JsonObject();
        String name = r.has("name") ? trim(r.str("name")) : null;
        if (create || name != null) {
            if (name == null || name.isEmpty()) addErr(errors, "name", "Il nome della lega è obbligatorio.");
            else if (name.length() > 50) addErr(errors, "name", "Il nome della lega è troppo lungo.");
            else if (!filter(list("leagues"), x -> x != l && s(x, "name").equalsIgnoreCase(name)).isEmpty())
                addErr(errors, "name", "Esiste già una lega con questo nome.");
        }
        Integer start = r.integer("start_week_id");
        if (create || start != null) {
            JsonObject w = start == null ? null : week(start);
            boolean unchanged = !create && start != null && start == i(l, "start_week_id");
            if (w == null || (!unchanged && num(w) <= num(activeWeek())))
                addErr(errors, "start_week_id", "Scegli una giornata futura per l'inizio della lega.");
        }
        Integer kind = r.integer("league_kind_id");
        if ((create || kind != null) && (kind == null || kind < 1 || kind > 3)) errors.addProperty("message", "Tipo di lega non valido.");
        if (errors.size() > 0) throw new ApiError(422, errors);
        if (name != null) l.addProperty("name", name);
        if (start != null) l.addProperty("start_week_id", start);
        if (kind != null) l.addProperty("league_kind_id", kind);
        if (r.integer("show_seasonal_leaderboard") != null) l.addProperty("show_seasonal_leaderboard", r.integer("show_seasonal_leaderboard") == 1);
    }

    private JsonElement createLeague(Req r) {
        JsonObject l = new JsonObject();
        l.addProperty("show_seasonal_leaderboard", true);
        applyLeagueForm(r, l, true);
        l.addProperty("id", nextId("leagues"));
        JsonArray ids = new JsonArray();
        ids.add(i(r.me, "id"));
        l.add("admin_ids", ids);
        l.add("members", ids.deepCopy());
        l.addProperty("image_version", 1);
        arr("leagues").add(l);
        return leagueJson(r, l);
    }

    private JsonObject adminLeague(Req r) {
        JsonObject l = league(r.id(0));
        if (!isAdmin(l, i(r.me, "id"))) throw err(403, "not_admin", "Solo un amministratore della lega può farlo.");
        return l;
    }

    private JsonElement updateLeague(Req r) {
        JsonObject l = adminLeague(r);
        applyLeagueForm(r, l, false);
        return leagueJson(r, l);
    }

    private JsonElement leagueImage(Req r) {
        JsonObject l = adminLeague(r);
        byte[] img = r.files.get("image");
        if (img == null || img.length == 0) throw fieldErr("image", "L'immagine è obbligatoria.");
        saveImage("leagues/" + i(l, "id"), l, img);
        return leagueJson(r, l);
    }

    private JsonElement leaveLeague(Req r) {
        JsonObject l = league(r.id(0));
        int me = i(r.me, "id");
        if (!contains(l.getAsJsonArray("members"), me)) throw err(422, "not_member", "Non fai parte di questa lega.");
        removeInt(l.getAsJsonArray("members"), me);
        removeInt(l.getAsJsonArray("admin_ids"), me);
        return message("Hai lasciato la lega " + s(l, "name") + ".");
    }

    private JsonElement joinLeague(Req r) {
        JsonObject l = league(r.id(0));
        int me = i(r.me, "id");
        if (contains(l.getAsJsonArray("members"), me)) throw err(422, "already_member", "Fai già parte di questa lega.");
        if (i(l, "league_kind_id") != 1) throw err(403, "not_open", "Questa lega non è aperta: serve una richiesta o un invito.");
        l.getAsJsonArray("members").add(me);
        return userJson(r, r.me);
    }

    private JsonElement joinRequest(Req r) {
        JsonObject l = league(r.id(0));
        int me = i(r.me, "id");
        if (contains(l.getAsJsonArray("members"), me)) throw err(422, "already_member", "Fai già parte di questa lega.");
        if (i(l, "league_kind_id") != 2) throw err(422, "not_closed", "Per questa lega non si invia una richiesta.");
        if (pending(i(l, "id"), me, null) != null) throw err(422, "already_pending", "Hai già una richiesta o un invito per questa lega.");
        addRequest(i(l, "id"), "request", me, me);
        return message("Richiesta inviata.");
    }

    private void addRequest(int leagueId, String type, int userId, int createdBy) {
        JsonObject q = new JsonObject();
        q.addProperty("id", nextId("league_requests"));
        q.addProperty("league_id", leagueId);
        q.addProperty("type", type);
        q.addProperty("user_id", userId);
        q.addProperty("created_by", createdBy);
        arr("league_requests").add(q);
    }

    private JsonElement removeLeagueUser(Req r) {
        JsonObject l = adminLeague(r);
        int uid = r.id(1);
        if (uid == i(r.me, "id")) throw err(422, "invalid_user", "Non puoi rimuovere te stesso.");
        if (!contains(l.getAsJsonArray("members"), uid)) throw err(404, "not_member", "L'utente non fa parte della lega.");
        removeInt(l.getAsJsonArray("members"), uid);
        removeInt(l.getAsJsonArray("admin_ids"), uid);
        return message("Utente rimosso dalla lega.");
    }

    private JsonElement invite(Req r, List<Integer> userIds) {
        JsonObject l = adminLeague(r);
        int sent = 0;
        for (int uid : userIds) {
            JsonObject u = findUser(x -> i(x, "id") == uid);
            if (u == null || contains(l.getAsJsonArray("members"), uid) || pending(i(l, "id"), uid, null) != null) continue;
            addRequest(i(l, "id"), "invite", uid, i(r.me, "id"));
            sent++;
        }
        if (sent == 0) throw err(422, "nothing_to_invite", "Nessun utente da invitare.");
        return message(sent == 1 ? "Invito inviato." : "Inviti inviati.");
    }

    private JsonElement invitableUsers(Req r) {
        JsonObject l = league(r.id(0));
        String q = trim(r.str("user_name")).toLowerCase(Locale.ROOT);
        List<JsonObject> found = filter(list("users"), u -> i(u, "id") != i(r.me, "id")
                && !contains(l.getAsJsonArray("members"), i(u, "id")) && pending(i(l, "id"), i(u, "id"), null) == null
                && (q.isEmpty() || (s(u, "nickname") + " " + s(u, "firstname") + " " + s(u, "lastname")).toLowerCase(Locale.ROOT).contains(q)));
        found.sort(Comparator.comparing(u -> s(u, "nickname").toLowerCase(Locale.ROOT)));
        return page(r, users(r, found));
    }

    private JsonObject request(int id) {
        for (JsonObject q : list("league_requests")) {
            if (i(q, "id") == id) return q;
        }
        return null;
    }

    private JsonObject requestJson(Req r, JsonObject q) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(q, "id"));
        o.add("league", leagueJson(r, league(i(q, "league_id"))));
        o.addProperty("type", s(q, "type"));
        o.add("user", userJson(r, user(i(q, "user_id"))));
        o.add("created_by_user", userJson(r, user(i(q, "created_by"))));
        return o;
    }

    /** Accepting an invite addressed to me; failures carry "message" or "leagueId" (InvitesJsonError). */
    private JsonElement acceptInvite(Req r) {
        JsonObject q = request(r.id(0));
        int me = i(r.me, "id");
        if (q == null || i(q, "user_id") != me) throw err(404, "not_found", "Invito non trovato.");
        if (!"invite".equals(s(q, "type"))) throw err(422, "not_an_invite", "Solo un amministratore può accettare questa richiesta.");
        JsonObject l = league(i(q, "league_id"));
        arr("league_requests").remove(q);
        if (contains(l.getAsJsonArray("members"), me)) throw fieldErr("leagueId", "Fai già parte della lega " + s(l, "name") + ".");
        l.getAsJsonArray("members").add(me);
        return message("Ora fai parte della lega " + s(l, "name") + ".");
    }

    private JsonElement deleteMyRequest(Req r) {
        JsonObject q = request(r.id(0));
        if (q == null || i(q, "user_id") != i(r.me, "id")) throw err(404, "not_found", "Richiesta non trovata.");
        arr("league_requests").remove(q);
        return message("invite".equals(s(q, "type")) ? "Invito rifiutato." : "Richiesta annullata.");
    }

    private JsonObject adminRequest(Req r) {
        JsonObject l = adminLeague(r);
        JsonObject q = request(r.id(1));
        if (q == null || i(q, "league_id") != i(l, "id")) throw err(404, "not_found", "Richiesta non trovata.");
        return q;
    }

    private JsonElement adminAccept(Req r) {
        JsonObject q = adminRequest(r);
        if (!"request".equals(s(q, "type"))) throw err(422, "not_a_request", "Un invito può accettarlo solo l'utente invitato.");
        JsonObject l = league(i(q, "league_id"));
        arr("league_requests").remove(q);
        if (contains(l.getAsJsonArray("members"), i(q, "user_id")))
            throw fieldErr("leagueId", s(user(i(q, "user_id")), "nickname") + " fa già parte della lega.");
        l.getAsJsonArray("members").add(i(q, "user_id"));
        return message(s(user(i(q, "user_id")), "nickname") + " ora fa parte della lega.");
    }

    private JsonElement adminDelete(Req r) {
        JsonObject q = adminRequest(r);
        arr("league_requests").remove(q);
        return message("invite".equals(s(q, "type")) ? "Invito annullato." : "Richiesta rifiutata.");
    }

    // ===================================================================== challenges

    private JsonElement challengeConfigs(Req r) {
        JsonObject o = new JsonObject();
        o.add("sizes", db.get("challenge_sizes").deepCopy());
        o.add("configurations", db.get("challenge_configurations").deepCopy());
        return o;
    }

    private boolean configExists(int size, int fee) {
        JsonElement c = db.getAsJsonObject("challenge_configurations").get(Integer.toString(size));
        if (c == null) return false;
        for (JsonObject x : objs(c.getAsJsonArray())) {
            if (i(x, "entry_fee") == fee) return true;
        }
        return false;
    }

    private JsonObject room(int id) {
        for (JsonObject room : list("challenge_rooms")) {
            if (i(room, "id") == id) return room;
        }
        JsonObject o = new JsonObject();
        o.addProperty("message", "Stanza non trovata.");
        throw new ApiError(404, o);
    }

    private JsonObject membership(JsonObject room, int userId) {
        for (JsonObject m : objs(room.getAsJsonArray("members"))) {
            if (i(m, "user_id") == userId) return m;
        }
        return null;
    }

    /** ChallengeRoom as data/ChallengeRoom.java reads it; position and coin_won are the token's user's. */
    private JsonObject roomJson(Req r, JsonObject room) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(room, "id"));
        JsonObject cfg = new JsonObject();
        cfg.addProperty("room_size", i(room, "room_size"));
        cfg.addProperty("entry_fee", i(room, "entry_fee"));
        o.add("challenge_configuration", cfg);
        o.addProperty("name", s(room, "name"));
        o.addProperty("auto_filled", i(room, "auto_filled"));
        o.addProperty("week_number", num(week(i(room, "week_id"))));
        o.add("password", room.get("password"));
        o.addProperty("users_count", room.getAsJsonArray("members").size());
        JsonObject m = membership(room, i(r.me, "id"));
        o.addProperty("position", m == null ? 0 : i(m, "position"));
        o.addProperty("coin_won", m == null ? 0 : i(m, "coin_won"));
        return o;
    }

    private JsonElement myRooms(Req r) {
        List<JsonObject> mine = filter(list("challenge_rooms"), room -> membership(room, i(r.me, "id")) != null);
        mine.sort(Comparator.comparingInt((JsonObject x) -> -num(week(i(x, "week_id")))).thenComparingInt(x -> -i(x, "id")));
        return page(r, map(mine, room -> roomJson(r, room)));
    }

    private JsonElement challengesRecap(Req r) {
        int wid = lastPlayedWeekId();
        JsonObject o = new JsonObject();
        o.addProperty("week_id", wid);
        o.addProperty("total_week_winnings", roomCoins(i(r.me, "id"), wid));
        return o;
    }

    private JsonElement findRooms(Req r) {
        String q = trim(r.str("room_name")).toLowerCase(Locale.ROOT);
        int active = i(activeWeek(), "week_id");
        List<JsonObject> found = filter(list("challenge_rooms"), room -> i(room, "week_id") == active
                && !s(room, "password").isEmpty() && room.getAsJsonArray("members").size() < i(room, "room_size")
                && s(room, "name").toLowerCase(Locale.ROOT).contains(q));
        return page(r, map(found, room -> roomJson(r, room)));
    }

    /** Adds me to a room, taking the entry fee from my wallet. */
    private JsonElement join(Req r, JsonObject room) {
        JsonObject m = new JsonObject();
        m.addProperty("user_id", i(r.me, "id"));
        m.addProperty("position", 0);
        m.addProperty("coin_won", 0);
        m.addProperty("auto_filled", 0);
        room.getAsJsonArray("members").add(m);
        r.me.addProperty("coin_wallet", i(r.me, "coin_wallet") - i(room, "entry_fee"));
        return roomJson(r, room);
    }

    private void checkConfig(Integer size, Integer fee) {
        if (size == null) throw fieldErr("room_size", "La dimensione della stanza è obbligatoria.");
        if (fee == null) throw fieldErr("entry_fee", "La quota di ingresso è obbligatoria.");
        if (db.getAsJsonObject("challenge_configurations").get(Integer.toString(size)) == null)
            throw fieldErr("room_size", "Dimensione della stanza non valida.");
        if (!configExists(size, fee)) throw fieldErr("entry_fee", "Quota di ingresso non valida.");
    }

    private void checkCoins(Req r, int fee) {
        if (i(r.me, "coin_wallet") < fee) throw fieldErr("not_enough_coins", "Non hai abbastanza monete.");
    }

    private JsonObject newRoom(int size, int fee, String name, String password) {
        JsonObject room = new JsonObject();
        int id = nextId("challenge_rooms");
        room.addProperty("id", id);
        room.addProperty("room_size", size);
        room.addProperty("entry_fee", fee);
        room.addProperty("name", name == null ? "Sfida " + id : name);
        room.addProperty("password", password);
        room.addProperty("week_id", i(activeWeek(), "week_id"));
        room.addProperty("auto_filled", 0);
        room.add("members", new JsonArray());
        arr("challenge_rooms").add(room);
        return room;
    }

    /** Public entry: the first open public room of that size and fee this week, or a new one. */
    private JsonElement enterChallenge(Req r) {
        Integer size = r.integer("room_size"), fee = r.integer("entry_fee");
        checkConfig(size, fee);
        int active = i(activeWeek(), "week_id");
        List<JsonObject> open = filter(list("challenge_rooms"), room -> i(room, "week_id") == active && s(room, "password").isEmpty()
                && i(room, "room_size") == size && i(room, "entry_fee") == fee && room.getAsJsonArray("members").size() < size);
        for (JsonObject room : open) {
            if (membership(room, i(r.me, "id")) != null) throw fieldErr("already_in_room", "Sei già in una stanza con questa quota, in attesa di altri giocatori.");
        }
        checkCoins(r, fee);
        return join(r, open.isEmpty() ? newRoom(size, fee, null, null) : open.get(0));
    }

    private JsonElement createPrivate(Req r) {
        String name = trim(r.str("name")), password = r.str("password") == null ? "" : r.str("password");
        JsonObject errors = new JsonObject();
        int active = i(activeWeek(), "week_id");
        if (name.isEmpty()) addErr(errors, "name", "Il nome della stanza è obbligatorio.");
        else if (!filter(list("challenge_rooms"), x -> i(x, "week_id") == active && s(x, "name").equalsIgnoreCase(name)).isEmpty())
            addErr(errors, "name", "Esiste già una stanza con questo nome.");
        if (password.isEmpty()) addErr(errors, "password", "La password è obbligatoria.");
        if (errors.size() > 0) throw new ApiError(422, errors);
        Integer size = r.integer("room_size"), fee = r.integer("entry_fee");
        checkConfig(size, fee);
        checkCoins(r, fee);
        return join(r, newRoom(size, fee, name, password));
    }

    private JsonElement enterPrivate(Req r) {
        JsonObject room = room(r.id(0));
        if (!s(room, "password").isEmpty() && !s(room, "password").equals(r.str("password")))
            throw fieldErr("password", "Password errata.");
        if (i(room, "week_id") != i(activeWeek(), "week_id")) {
            JsonObject o = new JsonObject();
            o.addProperty("message", "Questa stanza è chiusa.");
            throw new ApiError(422, o);
        }
        if (membership(room, i(r.me, "id")) != null) throw fieldErr("already_in_room", "Sei già in questa stanza.");
        if (room.getAsJsonArray("members").size() >= i(room, "room_size")) throw fieldErr("room_size", "La stanza è al completo.");
        checkCoins(r, i(room, "entry_fee"));
        return join(r, room);
    }

    /** A private room's details need its password unless I am in it. */
    private void checkRoomAccess(Req r, JsonObject room) {
        if (!s(room, "password").isEmpty() && membership(room, i(r.me, "id")) == null && !s(room, "password").equals(r.str("password"))) {
            JsonObject o = new JsonObject();
            JsonArray a = new JsonArray();
            a.add("Password errata.");
            o.add("password", a);
            throw new ApiError(403, o);
        }
    }

    private JsonElement roomDetails(Req r) {
        JsonObject room = room(r.id(0));
        checkRoomAccess(r, room);
        return roomJson(r, room);
    }

    private JsonElement roomMembers(Req r) {
        JsonObject room = room(r.id(0));
        List<JsonObject> ms = objs(room.getAsJsonArray("members"));
        ms.sort(Comparator.comparingInt(m -> i(m, "position") == 0 ? Integer.MAX_VALUE : i(m, "position")));
        return page(r, map(ms, m -> {
            JsonObject o = userJson(r, user(i(m, "user_id")));
            o.addProperty("coin_won", i(m, "coin_won"));
            o.addProperty("auto_filled", i(m, "auto_filled"));
            return o;
        }));
    }

    // ===================================================================== small helpers

    private JsonArray arr(String key) {
        return db.getAsJsonArray(key);
    }

    private List<JsonObject> list(String key) {
        return objs(arr(key));
    }

    private static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    private static <T> List<T> filter(List<T> in, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : in) {
            if (p.test(t)) out.add(t);
        }
        return out;
    }

    private static <T> List<JsonElement> map(List<T> in, java.util.function.Function<T, JsonElement> f) {
        List<JsonElement> out = new ArrayList<>();
        for (T t : in) out.add(f.apply(t));
        return out;
    }

    private static JsonArray array(List<JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /**
     * {"data":[...]}: page 0 and 1 are both the first PAGE_SIZE items (system property
     * stub.page_size, if set, for tests of paging), page n starts at (n-1)*PAGE_SIZE.
     */
    private static JsonObject page(Req r, List<JsonElement> items) {
        Integer p = r.integer("page");
        int size = Integer.getInteger("stub.page_size", PAGE_SIZE);
        int from = Math.max(0, (p == null ? 1 : p) - 1) * size;
        JsonObject o = new JsonObject();
        o.add("data", array(items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()))));
        return o;
    }

    private JsonObject user(int id) {
        JsonObject u = findUser(x -> i(x, "id") == id);
        if (u == null) throw err(404, "not_found", "Utente non trovato.");
        return u;
    }

    private JsonObject findUser(Predicate<JsonObject> p) {
        for (JsonObject u : list("users")) {
            if (p.test(u)) return u;
        }
        return null;
    }

    private int nextId(String key) {
        int max = 0;
        for (JsonObject o : list(key)) max = Math.max(max, i(o, "id"));
        return max + 1;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static void addErr(JsonObject errors, String field, String message) {
        if (!errors.has(field)) errors.add(field, new JsonArray());
        errors.getAsJsonArray(field).add(message);
    }

    private void checkNickname(JsonObject errors, String nick, int selfId) {
        if (nick.isEmpty()) addErr(errors, "nickname", "Il nickname è obbligatorio.");
        else if (findUser(x -> i(x, "id") != selfId && nick.equalsIgnoreCase(s(x, "nickname"))) != null)
            addErr(errors, "nickname", "Il nickname è già in uso.");
    }

    private static void checkPassword(JsonObject errors, String pw, String confirm, boolean required) {
        if (pw == null || pw.isEmpty()) {
            if (required) addErr(errors, "password", "La password è obbligatoria.");
        } else if (pw.length() < 6) addErr(errors, "password", "La password deve avere almeno 6 caratteri.");
        else if (!pw.equals(confirm)) addErr(errors, "password", "Le password non coincidono.");
    }

    private static int i(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static float f(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsFloat();
    }

    /** String member, "" when missing or null. */
    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String trim(String v) {
        return v == null ? "" : v.trim();
    }

    private static String fmt(float v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd H:mm:ss", Locale.ROOT).format(new Date(millis));
    }

    private static Date parseDay(String v) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        f.setLenient(false);
        try {
            return v == null || !v.matches("\\d{4}-\\d{2}-\\d{2}") ? null : f.parse(v);
        } catch (ParseException e) {
            return null;
        }
    }
}
