package com.velberia.dogether.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velberia.dogether.BuildConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on 127.0.0.1 and a free
 * port that keeps accounts, posts, comments, follows, chats and notifications in memory and serves
 * every endpoint the app's ApiClient and AppUtils URLs call, answering from what earlier requests
 * stored. It also stands in for the image bucket (/uploads) and for the places lookups
 * (/places/..., and the place details URL /maps/api/place/details/json). Tests call {@link #start()} and set the system property dogether.server
 * to the URL it returns.
 */
public final class StubServer {

    private static HttpServer server;
    private static Store store;
    private static String baseUrl;

    private StubServer() {
    }

    /** Starts a fresh, empty server (stopping any earlier one) and returns its base URL. */
    public static synchronized String start() {
        stop();
        store = new Store();
        return listen(0);
    }

    /** Starts the stopped server again at the same address, keeping what it stored (a connection coming back). */
    public static synchronized void restart() {
        listen(Integer.parseInt(baseUrl.substring(baseUrl.lastIndexOf(':') + 1)));
    }

    private static String listen(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StubServer::serve);
            server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }
            }));
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            return baseUrl;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // seeding for tests

    /** Creates an account and returns a session token for it. */
    public static synchronized String addUser(String username, String fullName) {
        return store.newSession(store.addUser(username, username + "@mail.test", fullName));
    }

    public static synchronized long userId(String username) {
        return store.userByName(username).id;
    }

    /** Turns off post creation for an account (the backend's switch). */
    public static synchronized void disablePosting(String username) {
        store.userByName(username).postingDisabled = true;
    }

    /** Turns off commenting for an account (the backend's switch). */
    public static synchronized void disableCommenting(String username) {
        store.userByName(username).commentingDisabled = true;
    }

    /** Adds a place the location picker can find by name or address. */
    public static synchronized String addPlace(String name, String address, String locality, String country, double lat, double lng) {
        Store.Place p = new Store.Place();
        p.id = "place" + store.newId();
        p.name = name;
        p.address = address;
        p.locality = locality;
        p.country = country;
        p.lat = lat;
        p.lng = lng;
        store.places.add(p);
        return p.id;
    }

    /** Caps sign-up: once this many accounts exist, sign-up answers 403 sign_up_capped. */
    public static synchronized void setSignUpCap(int accounts) {
        store.signUpCap = accounts;
    }

    /** The events Google Calendar's client inserted, oldest first: {calendar_id, account, event}. */
    public static synchronized JSONArray calendarEvents() {
        return new JSONArray(store.calendarEvents);
    }

    /** The waitlist entries joined so far. */
    public static synchronized List<JSONObject> waitlist() {
        return new ArrayList<>(store.waitlist);
    }

    /** The install-referrer postbacks sent so far: {network, user_id}. */
    public static synchronized List<JSONObject> postbacks() {
        return new ArrayList<>(store.postbacks);
    }

    /** The texts of the feedback sent so far. */
    public static synchronized List<String> feedbackTexts() {
        List<String> texts = new ArrayList<>();
        for (JSONObject f : store.feedback) texts.add(f.optString("text", null));
        return texts;
    }

    /** The sign-up code last sent to an address (the server's outbox). */
    public static synchronized String emailCode(String email) {
        return store.emailCodes.get(email.toLowerCase(Locale.US));
    }

    private static JSONObject placeJson(Store.Place p) {
        return Store.obj("place_id", p.id, "name", p.name, "address", p.name + ", " + p.address, "lat", p.lat, "lng", p.lng);
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json";
        try {
            synchronized (StubServer.class) {
                Call call = new Call(exchange, store);
                // the image bucket, at /uploads/<key> or path-style at /<bucket>/<key>
                String bucket = "/" + BuildConfig.S3_BUCKET_URL + "/";
                String prefix = call.path.startsWith("/uploads/") ? "/uploads/" : call.path.startsWith(bucket) ? bucket : null;
                if (prefix != null) {
                    String key = call.path.substring(prefix.length());
                    if (call.method.equals("GET")) {
                        if (!store.uploads.containsKey(key)) throw new Call.Reply(404, "not_found");
                        out = store.uploads.get(key);
                        type = store.uploadTypes.get(key);
                    } else {
                        store.uploads.put(key, call.raw);
                        String given = exchange.getRequestHeaders().getFirst("Content-Type");
                        store.uploadTypes.put(key, given == null ? "application/octet-stream" : given);
                        // as the bucket does, the ETag is the MD5 of what was stored (upload clients check it)
                        exchange.getResponseHeaders().set("ETag", "\"" + md5(call.raw) + "\"");
                        out = Store.obj("url", baseUrl + call.path).toString().getBytes(StandardCharsets.UTF_8);
                    }
                } else {
                    JSONObject answer = route(call);
                    if (answer == null) throw new Call.Reply(404, "no_such_endpoint");
                    out = answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Call.Reply reply) {
            status = reply.status;
            out = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            out = Store.obj("errors", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject route(Call c) {
        JSONObject answer = UserRoutes.handle(c);
        if (answer == null) answer = PostRoutes.handle(c);
        if (answer == null) answer = ChatRoutes.handle(c);
        if (answer == null) answer = other(c);
        return answer;
    }

    private static JSONObject other(Call c) {
        Store s = c.store;
        if (c.is("GET /interest_categories")) {
            List<Long> all = new ArrayList<>();
            for (long i = 1; i <= Store.INTERESTS.length; i++) all.add(i);
            return Store.obj("interest_categories", s.interestsJson(all));
        }
        if (c.is("POST /feedback")) {
            s.feedback.add(Store.obj("user_id", c.me().id, "text", c.body().optString("text")));
            return new JSONObject();
        }
        if (c.is("POST /reports")) {
            // a report of a post (post_id) or a user (user_id), with the reason picked
            JSONObject b = c.body();
            if (b.has("post_id")) c.post(b.optLong("post_id"));
            else c.user(b.optLong("user_id"));
            s.reports.add(Store.obj("reporter_id", c.me().id, "post_id", b.opt("post_id"), "user_id", b.opt("user_id"), "reason", b.opt("reason")));
            return new JSONObject();
        }
        if (c.is("POST /calendar/v3/calendars/{}/events")) {
            // Google Calendar's events.insert, as its client sends it under this server's root URL
            JSONObject event = c.body();
            UserRoutes.put(event, "id", "event" + s.newId());
            UserRoutes.put(event, "status", "confirmed");
            s.calendarEvents.add(Store.obj("calendar_id", c.args.get(0),
                    "account", c.exchange.getRequestHeaders().getFirst("Authorization"), "event", event));
            return event;
        }
        if (c.is("POST /waitlist")) {
            s.waitlist.add(c.body());
            return Store.obj("position", s.waitlist.size());
        }
        if (c.is("POST /postbacks/{}")) {
            s.postbacks.add(Store.obj("network", c.args.get(0), "user_id", c.me().id));
            return new JSONObject();
        }
        if (c.is("GET /places/autocomplete")) {
            String input = c.q("input") == null ? "" : c.q("input").toLowerCase(Locale.US);
            double[] box = null;
            if (c.q("bounds") != null && c.q("bounds").matches("[-\\d.]+,[-\\d.]+\\|[-\\d.]+,[-\\d.]+")) {
                String[] b = c.q("bounds").split("[,|]");
                box = new double[]{Double.parseDouble(b[0]), Double.parseDouble(b[1]), Double.parseDouble(b[2]), Double.parseDouble(b[3])};
            }
            // as the service does, the box only biases: the places inside it come first
            JSONArray predictions = new JSONArray(), outside = new JSONArray();
            for (Store.Place p : s.places) {
                boolean inside = box == null || (p.lat >= box[0] && p.lng >= box[1] && p.lat <= box[2] && p.lng <= box[3]);
                if (!input.isEmpty() && (p.name + " " + p.address).toLowerCase(Locale.US).contains(input)) {
                    (inside ? predictions : outside).put(Store.obj("place_id", p.id, "primary_text", p.name, "secondary_text", p.address));
                }
            }
            for (int i = 0; i < outside.length(); i++) predictions.put(outside.opt(i));
            return Store.obj("predictions", predictions);
        }
        if (c.is("GET /places/current")) {
            final double lat = Double.parseDouble(c.q("lat")), lng = Double.parseDouble(c.q("lng"));
            List<Store.Place> near = new ArrayList<>(s.places);
            Collections.sort(near, new Comparator<Store.Place>() {
                @Override
                public int compare(Store.Place a, Store.Place b) {
                    return Double.compare(Store.distance(lat, lng, a.lat, a.lng), Store.distance(lat, lng, b.lat, b.lng));
                }
            });
            JSONArray places = new JSONArray();
            for (Store.Place p : near) places.put(placeJson(p));
            return Store.obj("places", places);
        }
        if (c.is("GET /places/{}")) {
            for (Store.Place p : s.places) if (p.id.equals(c.args.get(0))) return Store.obj("place", placeJson(p));
            throw new Call.Reply(404, "place_not_found");
        }
        if (c.is("GET /maps/api/place/details/json")) {
            for (Store.Place p : s.places) {
                if (p.id.equals(c.q("placeid")) || p.id.equals(c.q("place_id"))) {
                    JSONArray components = new JSONArray()
                            .put(Store.obj("long_name", p.name, "short_name", p.name, "types", new JSONArray().put("sublocality_level_1").put("sublocality")))
                            .put(Store.obj("long_name", p.locality, "short_name", p.locality, "types", new JSONArray().put("locality")))
                            .put(Store.obj("long_name", p.country, "short_name", p.country, "types", new JSONArray().put("country")));
                    return Store.obj("status", "OK", "result", Store.obj("place_id", p.id, "name", p.name,
                            "formatted_address", p.name + ", " + p.address, "address_components", components,
                            "geometry", Store.obj("location", Store.obj("lat", p.lat, "lng", p.lng))));
                }
            }
            throw new Call.Reply(404, "NOT_FOUND");
        }
        return null;
    }
}
