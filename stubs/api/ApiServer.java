// Stand-in for the club's REST API: a small local server (JDK HTTP server + Gson) that works out
// its answers from the data in stubs/api/data.json and the request.
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data conventions (data.json): "~/x" becomes an absolute URL on this server, "@D", "@D HH:mm",
 * "@D +Mm" (optionally ending ":ss") a date D days (and M minutes) from now, "#collection/id" the
 * item with that id, and keys starting with "_" are internal (never sent).
 */
public class ApiServer {
    private static final Pattern OFFSET = Pattern.compile("@(-?\\d+)(?: (\\d\\d):(\\d\\d)| ([+-]\\d+)m)?(:ss)?");
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    private static final long TWO_HOURS = 2 * 60 * 60 * 1000L;

    private final HttpServer mServer;
    private final String mBaseUrl;
    private final JsonObject mData;
    private final byte[] mPlaceholder;
    private final long mLoadedAt = now();
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, Set<String>> mBookmarks = new HashMap<>();
    private final Map<String, Map<String, String>> mVotes = new HashMap<>();
    private final Map<String, byte[]> mPhotos = new HashMap<>();
    private final List<JsonObject> mOrders = new ArrayList<>();
    private final SecureRandom mRandom = new SecureRandom();
    /** User of the request being answered; the server answers one request at a time. */
    private String mUser;

    private ApiServer(int port) throws IOException {
        File file = new File(System.getProperty("api.data.file", "stubs/api/data.json")).getAbsoluteFile();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/v2/";
        mData = resolve(JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))).getAsJsonObject();
        mPlaceholder = Files.readAllBytes(new File(file.getParentFile(), "placeholder.png").toPath());
        for (Map.Entry<String, JsonElement> e : mData.getAsJsonObject("tokens").entrySet())
            mTokens.put(e.getKey(), e.getValue().getAsString());
        List<JsonObject> matches = list("matches");
        matches.sort((a, b) -> a.get("date").getAsString().compareTo(b.get("date").getAsString()));
        JsonArray sorted = new JsonArray();
        for (JsonObject m : matches) sorted.add(m);
        mData.add("matches", sorted);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts the server on localhost; port 0 picks a free port. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    /** @return the API base URL, "http://127.0.0.1:port/v2/". */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + server.getBaseUrl());
    }

    // ---- data -------------------------------------------------------------------------------

    private JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) x.setValue(resolve(x.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            Matcher m = OFFSET.matcher(s);
            if (s.startsWith("~/")) return new JsonPrimitive(mBaseUrl + s.substring(2));
            if (m.matches()) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
                if (m.group(2) != null) {
                    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
                    c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
                } else if (m.group(4) != null) {
                    c.add(Calendar.MINUTE, Integer.parseInt(m.group(4)));
                }
                String format = m.group(2) == null && m.group(4) == null ? "yyyy-MM-dd" : DATE_TIME_FORMAT;
                return new JsonPrimitive(new SimpleDateFormat(m.group(5) != null ? format + ":ss" : format).format(c.getTime()));
            }
        }
        return e;
    }

    private List<JsonObject> list(String collection) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : mData.getAsJsonArray(collection)) items.add(e.getAsJsonObject());
        return items;
    }

    private JsonObject find(String collection, String id) {
        if (!mData.has(collection) || !mData.get(collection).isJsonArray()) return null;
        for (JsonObject o : list(collection))
            if (id.equals(key(o))) return o;
        return null;
    }

    private JsonObject get(String collection, String id) {
        JsonObject o = find(collection, id);
        if (o == null) throw new ApiError(404, "404", "Not found", "The requested item does not exist.");
        return o;
    }

    private static JsonPrimitive ref(String collection, JsonObject o) {
        return new JsonPrimitive("#" + collection + "/" + key(o));
    }

    /** An item's id: "id", else "uuid" (polls), else "iso3" (countries). */
    private static String key(JsonObject o) {
        return o.has("id") ? str(o, "id") : o.has("uuid") ? str(o, "uuid") : str(o, "iso3");
    }

    private JsonElement deref(JsonElement e) {
        if (e != null && e.isJsonPrimitive() && e.getAsString().startsWith("#")) {
            String[] r = e.getAsString().substring(1).split("/", 2);
            JsonObject o = r.length == 2 ? find(r[0], r[1]) : null;
            if (o != null) return o;
        }
        return e;
    }

    /** Value at a dotted path, following references; null when absent. */
    private String at(JsonElement e, String path) {
        for (String key : path.split("\\.")) {
            e = deref(e);
            if (e == null || !e.isJsonObject()) return null;
            e = e.getAsJsonObject().get(key);
        }
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Deep copy for output: references replaced by their (decorated) items, internal keys dropped. */
    private JsonElement expand(JsonElement e, int depth) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet())
                if (!x.getKey().startsWith("_")) o.add(x.getKey(), expand(x.getValue(), depth));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(expand(x, depth));
            return a;
        }
        JsonElement target = deref(e);
        if (target == e || depth > 8) return e;
        JsonObject o = expand(target, depth + 1).getAsJsonObject();
        decorate(e.getAsString().substring(1).split("/")[0], target.getAsJsonObject(), o);
        return o;
    }

    /** Adds what is computed per request to an item of a collection. */
    private void decorate(String collection, JsonObject raw, JsonObject out) {
        if (collection.equals("polls")) {
            out.addProperty("status", pollStatus(raw));
            out.add("statistics", statistics(raw));
            Map<String, String> votes = mVotes.get(key(raw));
            if (mUser != null && votes != null && votes.containsKey(mUser))
                out.addProperty("submission", votes.get(mUser));
        } else if (collection.equals("players") && mUser != null) {
            out.addProperty("favorite", bookmarks().contains(key(raw)));
        } else if (collection.equals("albums")) {
            out.addProperty("items_count", raw.getAsJsonArray("media").size());
        }
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            mUser = null;
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if (!ex.getRequestMethod().equals("GET")) parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            if (Boolean.getBoolean("api.maintenance")) {
                JsonObject m = mData.getAsJsonObject("maintenance");
                throw new ApiError(503, "503", str(m, "title"), str(m, "message"));
            }
            String path = ex.getRequestURI().getPath();
            JsonObject out;
            if (path.equals("/v3/sports")) out = sports();
            else if (path.startsWith("/v2/")) out = route(ex, ex.getRequestMethod(), path.substring(4).split("/"), p);
            else throw new ApiError(404, "404", "Not found", "Unknown path.");
            if (out != null) send(ex, 200, "application/json; charset=utf-8", expand(out, 0).toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            ApiError error = e instanceof ApiError ? (ApiError) e : new ApiError(500, "500", "Server error", String.valueOf(e));
            if (error != e) e.printStackTrace();
            JsonObject o = obj("code", error.mCode);
            o.addProperty("title", error.mTitle);
            o.addProperty("message", error.getMessage());
            JsonObject body = new JsonObject();
            body.add("error", o);
            send(ex, error.mStatus, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject route(HttpExchange ex, String method, String[] s, Map<String, String> p) throws IOException {
        boolean get = method.equals("GET");
        if (get && is(s, "settings")) return data(mData.get("settings"));
        if (get && is(s, "status")) return data(obj("status", "online"));
        if (get && is(s, "sessions", "sso", "auth-url")) return data(obj("url", mBaseUrl + "sso/sign-in"));
        if (get && is(s, "sessions", "sso", "logout-url")) return data(obj("url", mBaseUrl + "sso/sign-out"));
        if (method.equals("DELETE") && is(s, "sessions", "sso")) {
            user(p, true);
            mTokens.remove(p.get("access_token"));
            return data(obj("url", mBaseUrl + "sso/sign-out"));
        }
        if (method.equals("POST") && is(s, "sessions", "sso")) {
            String id = p.get("code") == null ? null : mCodes.remove(p.get("code"));
            if (id == null) throw new ApiError(400, "30", "Sign-in failed", "The sign-in code is invalid or was already used.");
            String token = "tk-" + random();
            mTokens.put(token, id);
            JsonObject login = obj("access_token", token);
            login.add("user", ref("users", get("users", id)));
            return data(login);
        }
        if (is(s, "sso", "sign-in")) return signIn(ex, get, p);
        if (get && is(s, "sso", "sign-out")) return redirect(ex, "fcporto://sso/logout");
        if (get && is(s, "events", "days")) return eventDays(p.get("sport"));
        if (get && is(s, "events", "now")) return data(page(list("matches"), "matches", p, nextMatch(list("matches")), true));
        if (get && is(s, "events", "*")) {
            JsonArray day = new JsonArray();
            for (JsonObject m : list("matches"))
                if (str(m, "date").startsWith(s[1])) day.add(ref("matches", m));
            return data(day);
        }
        if (get && is(s, "matches", "*")) return data(ref("matches", get("matches", s[1])));
        if (get && is(s, "matches", "*", "album")) {
            for (JsonObject a : list("albums"))
                if (s[1].equals(str(a, "_match"))) return data(ref("albums", a));
            throw new ApiError(404, "404", "Not found", "This match has no album.");
        }
        if (get && is(s, "teams", "*", "matches")) return teamMatches(s[1], p);
        if (get && is(s, "teams", "*", "players")) {
            user(p, false);
            JsonArray players = new JsonArray();
            for (JsonObject o : list("players"))
                if (s[1].equals(str(o, "_team"))) players.add(ref("players", o));
            return data(players);
        }
        if (get && is(s, "teams", "*", "standings", "*")) return standings(s[1], s[3].equals("summary"), p.get("competition"));
        if (get && is(s, "players", "*")) {
            user(p, false);
            return data(ref("players", get("players", s[1])));
        }
        if (is(s, "players", "*", "bookmark") && !get) {
            user(p, true);
            get("players", s[1]);
            if (method.equals("DELETE")) bookmarks().remove(s[1]);
            else bookmarks().add(s[1]);
            JsonObject b = new JsonObject();
            b.addProperty("bookmarked", bookmarks().contains(s[1]));
            return data(b);
        }
        if (get && is(s, "activities")) return feed(p);
        if (get && is(s, "activities", "filters")) return data(mData.get("feed_types"));
        if (get && is(s, "activities", "*")) {
            user(p, false);
            return data(get("feed", s[1]));
        }
        if (get && is(s, "albums", "*")) return data(ref("albums", get("albums", s[1])));
        if (get && is(s, "news", "*")) return data(ref("news", get("news", s[1])));
        if (get && is(s, "polling-polls", "*")) {
            user(p, false);
            return data(ref("polls", get("polls", s[1])));
        }
        if (method.equals("POST") && is(s, "polling-polls", "*", "submissions")) return vote(get("polls", s[1]), user(p, true), p.get("answer"));
        if (get && is(s, "users", "me")) return data(ref("users", get("users", user(p, true))));
        if (get && is(s, "users", "*", "photo")) {
            byte[] photo = mPhotos.get(s[1]);
            return sendFile(ex, photo != null ? photo : mPlaceholder, "image/png");
        }
        if (is(s, "users", "*") && method.equals("PUT")) return updateUser(me(p, s[1]), p);
        if (get && is(s, "users", "*", "tickets")) return tickets(me(p, s[1]), p);
        if (get && is(s, "users", "*", "vouchers")) {
            String user = me(p, s[1]);
            JsonArray vouchers = new JsonArray();
            for (JsonObject v : list("vouchers"))
                if (user.equals(str(v, "_user"))) vouchers.add(v);
            return data(vouchers);
        }
        if (get && is(s, "tickets", "*")) {
            JsonObject t = get("tickets", s[1]);
            if (!user(p, true).equals(str(t, "_user"))) throw new ApiError(404, "404", "Not found", "The requested item does not exist.");
            return data(t);
        }
        if (get && is(s, "articles")) return data(mData.get("articles"));
        if (get && is(s, "articles", "*")) return data(get("articles", s[1]));
        if (method.equals("POST") && is(s, "orders")) return order(p);
        if (get && s.length > 1 && s[0].equals("pages")) {
            JsonArray page = mData.getAsJsonObject("pages").getAsJsonArray(String.join("/", Arrays.copyOfRange(s, 1, s.length)));
            if (page == null) throw new ApiError(404, "404", "Not found", "Unknown page.");
            return html(ex, 200, page.get(0).getAsString(), page.get(1).getAsString());
        }
        if (get && is(s, "birthdays", "images", "*")) return sendFile(ex, mPlaceholder, "image/png");
        if (get && is(s, "birthdays", "videos", "*")) return sendFile(ex, silentWav(), "audio/wav");
        if (get && is(s, "media", "*")) return media(ex, s[1]);
        throw new ApiError(404, "404", "Not found", "Unknown path.");
    }

    private static boolean is(String[] s, String... pattern) {
        if (s.length != pattern.length) return false;
        for (int i = 0; i < s.length; i++)
            if (!pattern[i].equals("*") && !pattern[i].equals(s[i])) return false;
        return true;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    // ---- sessions ---------------------------------------------------------------------------

    /** @return the id of the token's user, null without a token; 401 for an unknown token. */
    private String user(Map<String, String> p, boolean required) {
        String token = p.get("access_token");
        if (token == null || token.isEmpty()) {
            if (required) throw new ApiError(401, "10", "Sign-in required", "Please sign in to continue.");
            return null;
        }
        mUser = mTokens.get(token);
        if (mUser == null) throw new ApiError(401, "11", "Session expired", "Your session has expired. Please sign in again.");
        return mUser;
    }

    private String me(Map<String, String> p, String id) {
        if (!user(p, true).equals(id)) throw new ApiError(403, "12", "Forbidden", "This account cannot be accessed with this session.");
        return id;
    }

    private Set<String> bookmarks() {
        Set<String> set = mBookmarks.get(mUser);
        if (set == null) mBookmarks.put(mUser, set = new HashSet<>());
        return set;
    }

    private JsonObject signIn(HttpExchange ex, boolean get, Map<String, String> p) throws IOException {
        String form = "<form method=\"post\" action=\"sign-in\"><p><input name=\"username\" placeholder=\"Member number or e-mail\"></p>"
                + "<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p><p><button type=\"submit\">Sign in</button></p></form>";
        if (get) return html(ex, 200, "Sign in", form);
        for (JsonObject u : list("users")) {
            if (String.valueOf(p.get("username")).equals(str(u, "username")) && String.valueOf(p.get("password")).equals(str(u, "_password"))) {
                String code = random();
                mCodes.put(code, str(u, "id"));
                return redirect(ex, "fcporto://sso/login/" + code);
            }
        }
        return html(ex, 200, "Sign in", "<p>Wrong member number, e-mail or password.</p>" + form);
    }

    private String random() {
        byte[] b = new byte[12];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- club -------------------------------------------------------------------------------

    private JsonObject sports() {
        JsonArray sports = new JsonArray();
        for (JsonObject sport : list("sports")) {
            JsonObject o = sport.deepCopy();
            JsonArray classes = new JsonArray();
            for (JsonObject c : list("sport_classes"))
                if (str(sport, "id").equals(at(c, "sport.id"))) classes.add(ref("sport_classes", c));
            o.add("sport_classes", classes);
            sports.add(o);
        }
        return data(sports);
    }

    private JsonObject eventDays(String sport) {
        Map<String, int[]> days = new TreeMap<>();
        for (JsonObject m : list("matches")) {
            String day = str(m, "date").substring(0, 10);
            if (!days.containsKey(day)) days.put(day, new int[2]);
            days.get(day)[0]++;
            if (sport == null || sport.equals(at(m, "competition.sport_class.sport.id"))) days.get(day)[1]++;
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, int[]> d : days.entrySet()) {
            JsonObject o = obj("date", d.getKey());
            o.addProperty("total", d.getValue()[0]);
            o.addProperty("sport", d.getValue()[1]);
            out.add(o);
        }
        return data(out);
    }

    private JsonObject teamMatches(String team, Map<String, String> p) {
        String against = p.get("against");
        String competition = p.get("competition");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject m : list("matches")) {
            String home = at(m, "home_team.id");
            String away = at(m, "away_team.id");
            if ((team.equals(home) || team.equals(away))
                    && (against == null || against.equals(team.equals(home) ? away : home))
                    && (competition == null || competition.equals(at(m, "competition.id"))))
                matches.add(m);
        }
        return data(page(matches, "matches", p, nextMatch(matches), true));
    }

    /** Index of the first match that started less than two hours ago (the list size if none). */
    private static int nextMatch(List<JsonObject> matches) {
        for (int i = 0; i < matches.size(); i++)
            if (now() < time(str(matches.get(i), "date")) + TWO_HOURS) return i;
        return matches.size();
    }

    private JsonObject standings(String team, boolean summary, String competition) {
        JsonArray out = new JsonArray();
        for (JsonObject st : list("standings")) {
            String comp = at(st, "competition.id");
            if (!team.equals(str(st, "_team")) || (competition != null && !competition.equals(comp))) continue;
            JsonArray upcoming = new JsonArray();
            for (JsonObject m : list("matches"))
                if (comp.equals(at(m, "competition.id")) && (team.equals(at(m, "home_team.id")) || team.equals(at(m, "away_team.id")))
                        && time(str(m, "date")) > now() && (!summary || upcoming.size() < 2))
                    upcoming.add(ref("matches", m));
            JsonObject o = new JsonObject();
            o.add("competition", st.get("competition"));
            o.add("rankings", st.get("rankings"));
            o.add("upcoming", upcoming);
            out.add(o);
        }
        return data(out);
    }

    /**
     * Items before "first" or after "last" (in list order), at most "limit"; without either, the
     * page that starts at start, or for a centred page the one around start (moved to be full).
     */
    private static JsonArray page(List<JsonObject> items, String collection, Map<String, String> p, int start, boolean centre) {
        int limit = p.get("limit") != null ? Integer.parseInt(p.get("limit")) : 10;
        int from = centre ? Math.max(0, Math.min(start - limit / 2, items.size() - limit)) : start;
        int to = Math.min(items.size(), from + limit);
        String anchor = p.get("last") != null ? p.get("last") : p.get("first");
        if (anchor != null) {
            int i = 0;
            while (i < items.size() && !anchor.equals(str(items.get(i), "id"))) i++;
            if (i == items.size()) from = to = 0;
            else if (p.get("last") != null) to = Math.min(items.size(), (from = i + 1) + limit);
            else from = Math.max(0, (to = i) - limit);
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : items.subList(from, to)) out.add(collection != null ? ref(collection, o) : o);
        return out;
    }

    // ---- feed -------------------------------------------------------------------------------

    private JsonObject feed(Map<String, String> p) {
        user(p, false);
        Set<String> filterable = new HashSet<>();
        for (JsonElement t : mData.getAsJsonArray("feed_types")) filterable.add(t.getAsJsonObject().get("id").getAsString());
        Set<String> filters = new HashSet<>();
        if (p.get("filters") != null && !p.get("filters").trim().isEmpty())
            filters.addAll(Arrays.asList(p.get("filters").replaceAll("[\\[\\] ]", "").split(",")));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : list("feed")) {
            String type = str(item, "type");
            if (filters.isEmpty() || !filterable.contains(type) || filters.contains(type)) items.add(item);
        }
        JsonObject out = data(page(items, null, p, 0, false));
        JsonObject meta = obj("request_date", new SimpleDateFormat(DATE_TIME_FORMAT + ":ss").format(new Date()));
        String since = p.get("request_date");
        meta.addProperty("reset_activities", since != null && time(since) < mLoadedAt - 60000);
        out.add("meta", meta);
        return out;
    }

    private static String pollStatus(JsonObject poll) {
        long now = now();
        if (now < time(str(poll, "start_date"))) return "3";
        return now < time(str(poll, "end_date")) ? "1" : "2";
    }

    private JsonObject statistics(JsonObject poll) {
        int total = 0;
        int most = 0;
        for (JsonElement a : poll.getAsJsonArray("answers")) {
            int n = count(poll, str(a.getAsJsonObject(), "uuid"));
            total += n;
            most = Math.max(most, n);
        }
        JsonArray answers = new JsonArray();
        for (JsonElement a : poll.getAsJsonArray("answers")) {
            String uuid = str(a.getAsJsonObject(), "uuid");
            int n = count(poll, uuid);
            int percent = total == 0 ? 0 : Math.round(100f * n / total);
            JsonObject o = obj("uuid", uuid);
            o.addProperty("label", percent + "%");
            o.addProperty("most_voted", n > 0 && n == most);
            o.addProperty("value", total == 0 ? 0f : (float) n / total);
            answers.add(o);
        }
        JsonObject stats = new JsonObject();
        stats.add("answers", answers);
        return stats;
    }

    private JsonObject vote(JsonObject poll, String user, String answer) {
        if (!pollStatus(poll).equals("1")) throw new ApiError(400, "20", "Poll closed", "This poll is not open for answers.");
        boolean known = false;
        for (JsonElement a : poll.getAsJsonArray("answers")) known |= str(a.getAsJsonObject(), "uuid").equals(answer);
        if (!known) throw new ApiError(400, "21", "Invalid answer", "Please choose one of the answers.");
        Map<String, String> votes = mVotes.get(key(poll));
        if (votes == null) mVotes.put(key(poll), votes = new HashMap<>());
        if (votes.containsKey(user)) throw new ApiError(400, "22", "Already answered", "You have already answered this poll.");
        votes.put(user, answer);
        poll.getAsJsonObject("_votes").addProperty(answer, count(poll, answer) + 1);
        return data(statistics(poll));
    }

    /** Votes the answer has had. */
    private static int count(JsonObject poll, String answer) {
        JsonElement n = poll.getAsJsonObject("_votes").get(answer);
        return n != null ? n.getAsInt() : 0;
    }

    // ---- member -----------------------------------------------------------------------------

    private JsonObject tickets(String user, Map<String, String> p) {
        final long since = p.get("date") != null ? time(p.get("date")) - TWO_HOURS : now() - TWO_HOURS;
        List<JsonObject> tickets = new ArrayList<>();
        for (JsonObject t : list("tickets"))
            if (user.equals(str(t, "_user"))) tickets.add(t);
        // Upcoming ones first, soonest first; then used ones, latest first.
        tickets.sort((a, b) -> {
            long x = time(at(a, "match.date"));
            long y = time(at(b, "match.date"));
            if ((x >= since) != (y >= since)) return x >= since ? -1 : 1;
            return x >= since ? Long.compare(x, y) : Long.compare(y, x);
        });
        return data(page(tickets, null, p, 0, false));
    }

    private JsonObject updateUser(String id, Map<String, String> p) {
        JsonObject user = get("users", id);
        for (String key : new String[]{"birthday", "gender", "marital_status", "identification", "tax_number", "address", "city", "postal_code", "phone"})
            if (p.containsKey(key)) user.addProperty(key, p.get(key));
        if (p.containsKey("country") && p.get("country").isEmpty()) user.remove("country");
        else if (p.containsKey("country")) {
            JsonObject country = obj("iso3", p.get("country"));
            for (JsonElement c : mData.getAsJsonArray("countries"))
                if (p.get("country").equals(str(c.getAsJsonObject(), "iso3"))) country = c.getAsJsonObject();
            user.add("country", country);
        }
        if (p.containsKey("profile[base64]")) {
            try {
                mPhotos.put(id, Base64.getMimeDecoder().decode(p.get("profile[base64]")));
            } catch (IllegalArgumentException e) {
                throw new ApiError(400, "40", "Invalid photo", "The photo could not be read.");
            }
            String url = mBaseUrl + "users/" + id + "/photo?v=" + now();
            JsonObject profile = obj("image", url);
            profile.addProperty("thumb", url);
            user.add("profile", profile);
        }
        return data(ref("users", user));
    }

    private JsonObject order(Map<String, String> p) {
        String user = user(p, false);
        JsonObject article = p.get("article") == null ? null : find("articles", p.get("article"));
        if (article == null) throw new ApiError(400, "50", "Unknown article", "This article is not available.");
        JsonArray sizes = article.getAsJsonArray("sizes");
        boolean sizeOk = sizes == null || sizes.size() == 0;
        for (int i = 0; sizes != null && i < sizes.size(); i++) sizeOk |= str(sizes.get(i).getAsJsonObject(), "id").equals(p.get("size"));
        if (!sizeOk) throw new ApiError(400, "51", "Size required", "Please choose a size.");
        if (p.get("name") == null || p.get("name").trim().isEmpty()) throw new ApiError(400, "52", "Name required", "Please enter your name.");
        JsonObject order = obj("id", String.valueOf(mOrders.size() + 1));
        order.add("article", ref("articles", article));
        for (String key : new String[]{"size", "customize", "name", "phone", "email"}) order.addProperty(key, p.get(key));
        order.addProperty("_user", user);
        mOrders.add(order);
        return data(order);
    }

    // ---- plain responses --------------------------------------------------------------------

    private JsonObject media(HttpExchange ex, String name) throws IOException {
        JsonElement text = mData.getAsJsonObject("files").get(name);
        if (text == null) return sendFile(ex, mPlaceholder, "image/png");
        String type = name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "application/xml";
        return sendFile(ex, text.getAsString().getBytes(StandardCharsets.UTF_8), type);
    }

    private static JsonObject html(HttpExchange ex, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        return null;
    }

    private static JsonObject redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        return null;
    }

    /** Half a second of silence (8 kHz, 16-bit mono WAV): a clip a player reads without its extension. */
    private static byte[] silentWav() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 8000).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 8000).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(8000);
        return b.array();
    }

    private static JsonObject sendFile(HttpExchange ex, byte[] bytes, String type) throws IOException {
        send(ex, 200, type, bytes);
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String encoded, Map<String, String> into) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * The wall clock, read through Date: under Robolectric, System.currentTimeMillis() called from
     * instrumented code is the emulated uptime clock, not the date that data.json is relative to.
     */
    private static long now() {
        return new Date().getTime();
    }

    /** Epoch millis of a "yyyy-MM-dd HH:mm[:ss]" date; 0 when absent or unreadable. */
    private static long time(String date) {
        try {
            return date == null ? 0 : new SimpleDateFormat(DATE_TIME_FORMAT).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static class ApiError extends RuntimeException {
        final int mStatus;
        final String mCode;
        final String mTitle;

        ApiError(int status, String code, String title, String message) {
            super(message);
            mStatus = status;
            mCode = code;
            mTitle = title;
        }
    }
}
