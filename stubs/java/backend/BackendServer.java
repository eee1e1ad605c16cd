package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sydato.android.rest.RestClient;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the app's backend, which can't be had here: a small HTTP server (com.sun.net.httpserver
 * + Gson) run in-process on 127.0.0.1 with a free port by the tests and the start. It keeps real
 * state in memory and serves the calls of the app's REST interfaces from it; sign-in is a plain
 * stand-in (a name gives a session and a user, no password). Admin posts and the cards that the
 * organiser's side composes come from the seed file backend/seed.json; the most_popular_session
 * card takes its sessions from the users' schedules that the app sends. start() sets the system
 * property backend.url, which sends every RestClient request here. Endpoints are listed in
 * routes(): one route line and one handler method each.
 */
public class BackendServer {

    private static BackendServer sRunning;

    private final Gson mGson = new Gson();
    private final HttpServer mHttpServer;
    private final List<Route> mRoutes = new ArrayList<>();

    // State. Every card, post, comment and photo id comes from one counter.
    private int mNextId = 1;
    private double mLastScore;
    private final Map<String, JsonObject> mUsersByName = new HashMap<>();
    private final Map<String, JsonObject> mSessions = new HashMap<>();
    /** Feed cards by id (user posts "comment" and "admin_post"), each in its JSON form. */
    private final Map<Integer, JsonObject> mCards = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> mPhotos = new LinkedHashMap<>();
    /** The image file of each uploaded photo, by photo id. */
    private final Map<Integer, byte[]> mImages = new HashMap<>();
    /** "userId:contentType:objectId" of each like. */
    private final Set<String> mLikes = new HashSet<>();
    private final List<JsonObject> mReports = new ArrayList<>();
    /** The app profiles that the organiser's side holds, by name: a user signing in with one gets it. */
    private final Map<String, JsonElement> mProfiles = new HashMap<>();
    /** "userId:otherUserId" of each connection, both ways. */
    private final Set<String> mConnections = new HashSet<>();
    /** The session ids in each user's schedule of a guide, by "guideId:userId". */
    private final Map<String, Set<Integer>> mSchedules = new HashMap<>();
    /** The id of each guide by its product identifier, as the schedule changes name them. */
    private final Map<String, Integer> mGuideIds = new HashMap<>();
    /** Attendance of each check-in by "guideId:userId", shown by the latest_check_in card. */
    private final Map<String, JsonObject> mCheckIns = new LinkedHashMap<>();

    private void routes() {
        route("POST", "/sessions", this::signIn);
        route("GET", "/feed/([^/]+)", this::getFeed);
        route("POST", "/feed/posts", this::createPost);
        route("DELETE", "/feed/posts/(\\d+)", this::deletePost);
        route("POST", "/feed/posts/(\\d+)/reports", this::reportPost);
        route("POST", "/feed/comments", this::createComment);
        route("POST", "/feed/admin-comments", this::createAdminComment);
        route("POST", "/likes", this::like);
        route("GET", "/guides/(\\d+)/schedule-connections", this::getScheduleConnections);
        route("POST", "/guides/(\\d+)/schedule", this::addToSchedule);
        route("POST", "/schedule/removals", this::removeFromSchedule);
        route("POST", "/guides/(\\d+)/check-ins", this::checkIn);
        route("GET", "/guides/(\\d+)/attendees", this::getAttendees);
        route("GET", "/guides/(\\d+)/connections", this::getConnections);
        route("GET", "/guides/(\\d+)/albums/(\\d+)/photos", this::getAlbumPhotos);
        route("POST", "/guides/(\\d+)/albums/(\\d+)/photos", this::uploadPhoto);
    }

    /**
     * Starts a fresh server (stopping a running one) and points backend.url at it.
     */
    public static synchronized BackendServer start() {
        stop();
        try {
            sRunning = new BackendServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(RestClient.BACKEND_URL_PROPERTY, baseUrl());
        return sRunning;
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mHttpServer.stop(0);
            sRunning = null;
            System.clearProperty(RestClient.BACKEND_URL_PROPERTY);
        }
    }


    public static synchronized String baseUrl() {
        return "http://127.0.0.1:" + sRunning.mHttpServer.getAddress().getPort() + "/";
    }

    private BackendServer() throws IOException {
        mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mHttpServer.createContext("/", this::dispatch);
        mHttpServer.createContext("/images/", this::serveImage);
        routes();
        seed();
        mHttpServer.start();
    }

    // ---- endpoints -------------------------------------------------------------------------

    /** POST /sessions {"name"}: the same name gives the same user, each sign-in a new session. */
    private Object signIn(Request request) throws Refused {
        String name = request.string("name").trim();
        if (name.isEmpty()) {
            throw new Refused(400, "name required");
        }
        JsonObject user = mUsersByName.get(name);
        if (user == null) {
            String[] parts = name.split("\\s+", 2);
            user = new JsonObject();
            user.addProperty("id", mNextId++);
            user.addProperty("id_legacy", "user-" + user.get("id").getAsInt());
            user.addProperty("first_name", parts[0]);
            user.addProperty("last_name", parts.length > 1 ? parts[1] : "");
            user.add("avatar_url", null);
            user.add("app_profile", mProfiles.get(name));
            mUsersByName.put(name, user);
        }
        String sessionId = UUID.randomUUID().toString();
        mSessions.put(sessionId, user);
        JsonObject session = new JsonObject();
        session.addProperty("session_id", sessionId);
        session.add("user", user);
        return session;
    }

    /**
     * GET /feed/{productIdentifier}: every card, newest (highest score) first; the seed's
     * most_popular_session card with the guide's sessions in the most users' schedules.
     */
    private Object getFeed(Request request) {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonObject card : mCards.values()) {
            if ("most_popular_session".equals(card.get("card_type").getAsString())) {
                card = popularSessionsCard(card, mGuideIds.get(request.path.group(1)));
            }
            if (card != null) {
                cards.add(card);
            }
        }
        cards.addAll(photoCards());
        cards.sort((a, b) -> Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
        JsonObject feed = new JsonObject();
        feed.addProperty("count", cards.size());
        feed.add("cards", mGson.toJsonTree(cards));
        return feed;
    }

    /** POST /feed/posts, Authorization: GBST session; {"text", ...}: the new "comment" card. */
    private Object createPost(Request request) throws Refused {
        JsonObject post = newPost("comment", request.user(), request.string("text"));
        mCards.put(post.get("id").getAsInt(), post);
        return post;
    }

    /** DELETE /feed/posts/{id}, Authorization: GBST session of the post's author. */
    private Object deletePost(Request request) throws Refused {
        JsonObject user = request.user();
        JsonObject post = card(request.pathInt(1), "comment");
        if (post.getAsJsonObject("author").get("id").getAsInt() != user.get("id").getAsInt()) {
            throw new Refused(403, "not the author");
        }
        mCards.remove(post.get("id").getAsInt());
        return new JsonObject();
    }

    /** POST /feed/posts/{id}/reports, X-Device-Id; {"product_identifier"}: a post or admin post. */
    private Object reportPost(Request request) throws Refused {
        String deviceId = request.header("X-Device-Id");
        if (deviceId == null) {
            throw new Refused(400, "device id required");
        }
        card(request.pathInt(1), null);
        JsonObject report = request.body.deepCopy();
        report.addProperty("post_id", request.pathInt(1));
        report.addProperty("device_id", deviceId);
        mReports.add(report);
        return new JsonObject();
    }

    /** POST /feed/comments, Authorization; {"post_id", "text", ...}: the new comment. */
    private Object createComment(Request request) throws Refused {
        return addComment(request, card(request.integer("post_id"), "comment"), "comment");
    }

    /** POST /feed/admin-comments, Authorization; {"admin_post_id", "text", ...}: the new comment. */
    private Object createAdminComment(Request request) throws Refused {
        return addComment(request, card(request.integer("admin_post_id"), "admin_post"), "admin");
    }

    /**
     * POST /likes, X-Session-Id: session; {"object_id", "content_type" (comment, admin or photo),
     * "liked"}: the like's new state with the object's like_count.
     */
    private Object like(Request request) throws Refused {
        JsonObject user = request.user();
        String contentType = request.string("content_type");
        int objectId = request.integer("object_id");
        JsonObject target;
        if ("photo".equals(contentType)) {
            target = mPhotos.get(objectId);
            if (target == null) {
                throw new Refused(404, "no such photo");
            }
        } else {
            target = card(objectId, "admin".equals(contentType) ? "admin_post" : "comment");
        }
        boolean liked = request.body.get("liked").getAsBoolean();
        String key = user.get("id").getAsInt() + ":" + contentType + ":" + objectId;
        if (liked ? mLikes.add(key) : mLikes.remove(key)) {
            target.addProperty("like_count", target.get("like_count").getAsInt() + (liked ? 1 : -1));
        }
        JsonObject answer = request.body.deepCopy();
        answer.add("like_count", target.get("like_count"));
        return answer;
    }

    /**
     * GET /guides/{guideId}/schedule-connections, Authorization: each of the session user's
     * connections that has sessions of the guide in their schedule, {"user_id", "session_ids"}.
     */
    private Object getScheduleConnections(Request request) throws Refused {
        int userId = request.user().get("id").getAsInt();
        List<JsonObject> answer = new ArrayList<>();
        for (JsonObject other : mUsersByName.values()) {
            int otherId = other.get("id").getAsInt();
            Set<Integer> sessionIds = mSchedules.get(request.pathInt(1) + ":" + otherId);
            if (mConnections.contains(userId + ":" + otherId) && sessionIds != null) {
                JsonObject connection = new JsonObject();
                connection.addProperty("user_id", otherId);
                connection.add("session_ids", mGson.toJsonTree(sessionIds));
                answer.add(connection);
            }
        }
        return answer;
    }

    /**
     * POST /guides/{guideId}/check-ins, Authorization: the user's attendance at the guide. The
     * feed's latest_check_in card (kept in mCards under -1, which no id takes) then lists every
     * check-in and takes a new score.
     */
    private Object checkIn(Request request) throws Refused {
        JsonObject user = request.user();
        JsonObject attendance = new JsonObject();
        attendance.add("guideuser", user.deepCopy());
        attendance.addProperty("guide", request.pathInt(1));
        attendance.addProperty("attending", true);
        attendance.addProperty("last_updated", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        mCheckIns.put(request.pathInt(1) + ":" + user.get("id").getAsInt(), attendance);
        JsonObject card = new JsonObject();
        card.addProperty("card_type", "latest_check_in");
        mLastScore = Math.max(mLastScore + 0.001, System.currentTimeMillis() / 1000.0);
        card.addProperty("score", mLastScore);
        card.add("attendance", mGson.toJsonTree(mCheckIns.values()));
        mCards.put(-1, card);
        return attendance;
    }

    /**
     * GET /guides/{guideId}/attendees?q=&offset=: every signed-in user whose name holds q (any
     * case; empty or absent matches all), by id, from offset on.
     */
    private Object getAttendees(Request request) {
        String query = request.query("q", "").toLowerCase();
        List<JsonObject> attendees = new ArrayList<>();
        for (Map.Entry<String, JsonObject> entry : mUsersByName.entrySet()) {
            if (entry.getKey().toLowerCase().contains(query)) {
                attendees.add(entry.getValue());
            }
        }
        attendees.sort((a, b) -> a.get("id").getAsInt() - b.get("id").getAsInt());
        int offset = Math.min(Integer.parseInt(request.query("offset", "0")), attendees.size());
        return new ArrayList<>(attendees.subList(offset, attendees.size()));
    }

    /**
     * GET /guides/{guideId}/connections?attending=, Authorization: the users connected with the
     * session's user; with attending=true only those checked in to the guide.
     */
    private Object getConnections(Request request) throws Refused {
        int userId = request.user().get("id").getAsInt();
        boolean attendingOnly = Boolean.parseBoolean(request.query("attending", "false"));
        List<JsonObject> connections = new ArrayList<>();
        for (JsonObject other : mUsersByName.values()) {
            int otherId = other.get("id").getAsInt();
            if (mConnections.contains(userId + ":" + otherId)
                    && (!attendingOnly || mCheckIns.containsKey(request.pathInt(1) + ":" + otherId))) {
                connections.add(other);
            }
        }
        return connections;
    }

    /**
     * Connects two users both ways; for tests, since the app makes no connections itself.
     */
    public synchronized void connect(int userId, int otherUserId) {
        mConnections.add(userId + ":" + otherUserId);
        mConnections.add(otherUserId + ":" + userId);
    }

    /**
     * POST /guides/{guideId}/schedule, Authorization; {"product_identifier", "session_ids"}: adds
     * the sessions to the user's schedule of the guide.
     */
    private Object addToSchedule(Request request) throws Refused {
        String key = request.pathInt(1) + ":" + request.user().get("id").getAsInt();
        mGuideIds.put(request.string("product_identifier"), request.pathInt(1));
        mSchedules.computeIfAbsent(key, k -> new LinkedHashSet<>()).addAll(request.sessionIds());
        return new JsonObject();
    }

    /**
     * POST /schedule/removals, Authorization; {"product_identifier", "session_ids"}: takes the
     * sessions out of the user's schedule of that guide.
     */
    private Object removeFromSchedule(Request request) throws Refused {
        Set<Integer> schedule = mSchedules.get(mGuideIds.get(request.string("product_identifier")) + ":"
                + request.user().get("id").getAsInt());
        if (schedule != null) {
            schedule.removeAll(request.sessionIds());
        }
        return new JsonObject();
    }

    /** GET /guides/{guideId}/albums/{albumId}/photos: the album's photos, newest first. */
    private Object getAlbumPhotos(Request request) {
        List<JsonObject> photos = new ArrayList<>();
        for (JsonObject photo : mPhotos.values()) {
            if (photo.get("album_id").getAsLong() == Long.parseLong(request.path.group(2))) {
                photos.add(0, photo);
            }
        }
        return photos;
    }

    /**
     * POST /guides/{guideId}/albums/{albumId}/photos {"product_identifier", "image" (the file,
     * Base64)}: the new photo, its image served at /images/{id}.
     */
    private Object uploadPhoto(Request request) throws Refused {
        byte[] image = Base64.getDecoder().decode(request.string("image"));
        if (image.length == 0) {
            throw new Refused(400, "image required");
        }
        int id = addPhoto(Long.parseLong(request.path.group(2)), null);
        mImages.put(id, image);
        JsonObject photo = mPhotos.get(id);
        photo.getAsJsonObject("image").addProperty("large_url",
                "http://127.0.0.1:" + mHttpServer.getAddress().getPort() + "/images/" + id);
        return photo;
    }

    /** GET /images/{photoId}: the image file of an uploaded photo. */
    private void serveImage(HttpExchange exchange) throws IOException {
        byte[] image;
        synchronized (this) {
            image = mImages.get(Integer.valueOf(exchange.getRequestURI().getPath().substring("/images/".length())));
        }
        exchange.sendResponseHeaders(image != null ? 200 : 404, image != null ? image.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (image != null) {
                out.write(image);
            }
        }
    }

    // ---- state helpers -----------------------------------------------------------------------

    private void seed() {
        Reader reader = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/seed.json"),
                StandardCharsets.UTF_8);
        JsonObject seed = new JsonParser().parse(reader).getAsJsonObject();
        for (JsonElement element : seed.getAsJsonArray("admin_posts")) {
            JsonObject adminPost = element.getAsJsonObject().deepCopy();
            int id = mNextId++;
            adminPost.addProperty("card_type", "admin_post");
            adminPost.addProperty("id", id);
            adminPost.addProperty("like_count", 0);
            adminPost.add("sub_comments", new JsonArray());
            adminPost.addProperty("score",
                    Instant.parse(adminPost.get("scheduled_send_time").getAsString()).toEpochMilli() / 1000.0);
            mCards.put(id, adminPost);
        }
        for (JsonElement element : seed.getAsJsonArray("profiles")) {
            mProfiles.put(element.getAsJsonObject().get("name").getAsString(), element.getAsJsonObject().get("app_profile"));
        }
        // The cards the organiser's side composes: join the fun, check-in and the sessions.
        for (JsonElement element : seed.getAsJsonArray("cards")) {
            mCards.put(mNextId++, element.getAsJsonObject().deepCopy());
        }
    }

    /**
     * Adds a photo (id, album_id, like_count, created_at, image) and gives its id; for the photo
     * endpoints and tests.
     */
    public synchronized int addPhoto(long albumId, String largeUrl) {
        JsonObject photo = new JsonObject();
        int id = mNextId++;
        photo.addProperty("id", id);
        photo.addProperty("album_id", albumId);
        photo.addProperty("like_count", 0);
        photo.addProperty("created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        JsonObject image = new JsonObject();
        image.addProperty("large_url", largeUrl);
        photo.add("image", image);
        mPhotos.put(id, photo);
        return id;
    }

    /**
     * The photo cards: most_recent_photo with the three newest photos and, once photos have likes,
     * most_popular_photo with the three most liked; each scored by the time of its first photo.
     */
    private List<JsonObject> photoCards() {
        List<JsonObject> cards = new ArrayList<>();
        List<JsonObject> photos = new ArrayList<>(mPhotos.values());
        Collections.reverse(photos);
        if (!photos.isEmpty()) {
            cards.add(photoCard("most_recent_photo", photos));
        }
        photos.removeIf(photo -> photo.get("like_count").getAsInt() == 0);
        photos.sort((a, b) -> b.get("like_count").getAsInt() - a.get("like_count").getAsInt());
        if (!photos.isEmpty()) {
            cards.add(photoCard("most_popular_photo", photos));
        }
        return cards;
    }

    private JsonObject photoCard(String cardType, List<JsonObject> photos) {
        List<JsonObject> shown = photos.subList(0, Math.min(3, photos.size()));
        JsonObject card = new JsonObject();
        card.addProperty("card_type", cardType);
        card.addProperty("score", Instant.parse(shown.get(0).get("created_at").getAsString()).getEpochSecond());
        card.add("photos", mGson.toJsonTree(shown));
        return card;
    }

    /**
     * A copy of the seed's card with the guide's sessions that the most users' schedules hold,
     * most first (ties by id); null while no schedule of the guide holds a session.
     */
    private JsonObject popularSessionsCard(JsonObject seedCard, Integer guideId) {
        Map<Integer, Integer> counts = new HashMap<>();
        for (Map.Entry<String, Set<Integer>> schedule : mSchedules.entrySet()) {
            if (schedule.getKey().startsWith(guideId + ":")) {
                for (int sessionId : schedule.getValue()) {
                    counts.merge(sessionId, 1, Integer::sum);
                }
            }
        }
        if (counts.isEmpty()) {
            return null;
        }
        List<Integer> sessions = new ArrayList<>(counts.keySet());
        sessions.sort((a, b) -> counts.get(a).equals(counts.get(b)) ? a - b : counts.get(b) - counts.get(a));
        JsonObject card = seedCard.deepCopy();
        card.add("sessions", mGson.toJsonTree(sessions));
        return card;
    }

    /** The card of that id (and type, unless null), or 404. */
    private JsonObject card(int id, String cardType) throws Refused {
        JsonObject card = mCards.get(id);
        if (card == null || (cardType != null && !cardType.equals(card.get("card_type").getAsString()))) {
            throw new Refused(404, "no such post");
        }
        return card;
    }

    private JsonObject newPost(String cardType, JsonObject user, String text) throws Refused {
        if (text.trim().isEmpty()) {
            throw new Refused(400, "text required");
        }
        // Strictly increasing, so that cards never share a score (the app's feed cache keys on it).
        mLastScore = Math.max(mLastScore + 0.001, System.currentTimeMillis() / 1000.0);
        JsonObject post = new JsonObject();
        post.addProperty("card_type", cardType);
        post.addProperty("id", mNextId++);
        post.addProperty("score", mLastScore);
        post.addProperty("like_count", 0);
        post.add("sub_comments", new JsonArray());
        post.addProperty("text", text);
        post.add("author", user.deepCopy());
        post.addProperty("created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        return post;
    }

    private JsonObject addComment(Request request, JsonObject parent, String contentType) throws Refused {
        JsonObject comment = newPost("comment", request.user(), request.string("text"));
        comment.addProperty("content_type", contentType);
        comment.addProperty("last_updated", comment.get("created_at").getAsString());
        comment.addProperty("uuid", UUID.randomUUID().toString());
        comment.addProperty("object_id", parent.get("id").getAsInt());
        parent.getAsJsonArray("sub_comments").add(comment);
        return comment;
    }

    // ---- HTTP plumbing ------------------------------------------------------------------------

    private interface Handler {
        Object handle(Request request) throws Refused;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private void route(String method, String path, Handler handler) {
        mRoutes.add(new Route(method, path, handler));
    }

    /** An answer other than 200: status and message. */
    private static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private class Request {
        final HttpExchange exchange;
        final Matcher path;
        final JsonObject body;

        Request(HttpExchange exchange, Matcher path, JsonObject body) {
            this.exchange = exchange;
            this.path = path;
            this.body = body;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The URL query parameter's decoded value, or def when absent. */
        String query(String key, String def) {
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw != null ? raw.split("&") : new String[0]) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue[0].equals(key)) {
                    return URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8);
                }
            }
            return def;
        }

        int pathInt(int group) {
            return Integer.parseInt(path.group(group));
        }

        String string(String key) throws Refused {
            JsonElement value = body.get(key);
            if (value == null || value.isJsonNull()) {
                throw new Refused(400, key + " required");
            }
            return value.getAsString();
        }

        int integer(String key) throws Refused {
            return Integer.parseInt(string(key));
        }

        List<Integer> sessionIds() {
            return Arrays.asList(mGson.fromJson(body.get("session_ids"), Integer[].class));
        }

        /** The user of the session in "Authorization: GBST id" or "X-Session-Id: id", or 401. */
        JsonObject user() throws Refused {
            String sessionId = header("X-Session-Id");
            String authorization = header("Authorization");
            if (sessionId == null && authorization != null && authorization.startsWith("GBST ")) {
                sessionId = authorization.substring("GBST ".length());
            }
            JsonObject user = sessionId != null ? mSessions.get(sessionId) : null;
            if (user == null) {
                throw new Refused(401, "no session");
            }
            return user;
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 404;
        JsonElement answer;
        String path = exchange.getRequestURI().getPath();
        try {
            Route route = null;
            Matcher matcher = null;
            for (Route candidate : mRoutes) {
                Matcher m = candidate.path.matcher(path);
                if (m.matches() && candidate.method.equals(exchange.getRequestMethod())) {
                    route = candidate;
                    matcher = m;
                    break;
                }
            }
            if (route == null) {
                throw new Refused(404, "no endpoint " + exchange.getRequestMethod() + " " + path);
            }
            JsonElement body = new JsonParser().parse(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            synchronized (this) {
                answer = mGson.toJsonTree(route.handler.handle(new Request(exchange, matcher,
                        body.isJsonObject() ? body.getAsJsonObject() : new JsonObject())));
            }
            status = 200;
        } catch (Refused refused) {
            status = refused.status;
            answer = error(refused.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = error(String.valueOf(e));
        }
        byte[] bytes = mGson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }
}
