// Stand-in for the app's REST server (the real one can't be had): a plain JDK HttpServer on
// 127.0.0.1:8089 (R.string.api_endpoint) serving every call of the app's api interface from the
// in-memory State, seeded from backend-seed.json. Independent of the app's classes.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public final class Backend {

    public static final int PORT = 8089;
    public static final String BASE_URL = "http://localhost:" + PORT;
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
    static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
        @Override
        public void write(JsonWriter out, Date date) throws IOException {
            out.value(date == null ? null : DATE.format(date.toInstant().atZone(ZoneId.systemDefault())));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return Date.from(LocalDateTime.parse(in.nextString(), DATE).atZone(ZoneId.systemDefault()).toInstant());
        }
    }).create();
    private static final State STATE = new State();
    private static HttpServer server;

    static {
        reset();
    }

    private Backend() {
    }

    static class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private record Part(String type, byte[] bytes) {
    }

    /** Starts the server once per JVM, on daemon threads. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
            s.createContext("/", Backend::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            }));
            // the dispatcher thread takes the daemon flag of the thread that starts it
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend cannot listen on port " + PORT, e);
        }
    }

    /** Drops all state and seeds it again from backend-seed.json. */
    public static void reset() {
        try (InputStream in = Backend.class.getResourceAsStream("/backend-seed.json")) {
            STATE.load(GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), State.Seed.class));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read backend-seed.json", e);
        }
    }

    public static State state() {
        return STATE;
    }

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (STATE) {
                Object reply = route(ex, body);
                if (reply instanceof State.Avatar avatar) {
                    type = avatar.contentType;
                    out = avatar.bytes;
                } else {
                    out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (HttpError e) {
            code = e.code;
            String status = code == 401 ? "unauthorized" : code == 404 ? "not-found" : "bad-request";
            out = GSON.toJson(State.status(status, null, e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 400;
            out = GSON.toJson(State.status("bad-request", null, e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static Object route(HttpExchange ex, byte[] body) {
        State s = STATE;
        String path = ex.getRequestURI().getPath();
        String[] seg = path.substring(1).split("/");
        String key = ex.getRequestMethod() + " " + (path.startsWith("/walks/") ? "/walks/{id}" : path.replaceAll("/\\d+(?=/|$)", "/{id}"));
        long id = Arrays.stream(seg).filter(x -> x.matches("\\d+")).mapToLong(Long::parseLong).findFirst().orElse(0);
        Map<String, String> q = decode(ex.getRequestURI().getRawQuery());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        boolean isForm = contentType != null && contentType.startsWith("application/x-www-form-urlencoded");
        Map<String, String> f = isForm ? decode(new String(body, StandardCharsets.UTF_8)) : Map.of();
        String json = new String(body, StandardCharsets.UTF_8);
        if (key.equals("POST /login")) {
            return s.login(f.get("login"), f.get("password"));
        } else if (key.equals("GET /avatars/{id}")) {
            State.Avatar avatar = s.avatars.get(id);
            if (avatar == null) {
                throw new HttpError(404, "no avatar " + id);
            }
            return avatar;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        Long me = s.accountOfToken(token);
        if (me == null) {
            throw new HttpError(401, "missing or unknown access token");
        }
        State.Acc acc = s.acc(me);
        switch (key) {
            case "GET /account/login-data":
                return s.loginData(me, token);
            case "GET /account":
                return acc.account;
            case "PUT /account":
                return s.updateAccount(me, GSON.fromJson(json, State.Account.class));
            case "DELETE /account":
                return s.deleteAccount(me);
            case "POST /account/avatar":
                Part part = part(contentType, body, "file");
                return s.uploadAvatar(me, part == null ? null : part.bytes(), part == null ? null : part.type());
            case "GET /account/settings":
                return acc.settings;
            case "PUT /account/settings":
                acc.settings = GSON.fromJson(json, State.Settings.class);
                return State.ok();
            case "GET /account/reminders":
                return acc.reminders;
            case "PUT /account/reminders":
                acc.reminders = GSON.fromJson(json, State.Reminders.class);
                return State.ok();
            case "GET /account/infodog":
                return State.map("info", acc.infoDog);
            case "PUT /account/infodog":
                acc.infoDog = (String) GSON.fromJson(json, Map.class).get("info");
                return State.ok();
            case "POST /fcm":
                acc.fcmToken = f.get("token");
                return State.ok();
            case "PUT /fcm":
                return s.updateFcm(me, f.get("oldToken"), f.get("token"));
            case "PUT /localization":
                return s.checkIn(me, Double.parseDouble(f.get("lat")), Double.parseDouble(f.get("lon")));
            case "DELETE /localization":
                acc.checkIn = null;
                return State.ok();
            case "GET /map-points":
                return s.mapPoints(me);
            case "GET /map-points/adverts/{id}":
                return s.advert(id);
            case "GET /friends":
                return s.friends(me);
            case "POST /users/search":
                return s.search(me, GSON.fromJson(json, State.UserSearch.class), number(q.get("page")));
            case "GET /users/{id}":
                return s.profile(me, id);
            case "POST /users/{id}/invitation":
                return s.invite(me, id);
            case "POST /users/{id}/walk-invitation":
                s.send(me, id, "WALK", State.name(acc.account) + " invites you for a walk");
                return State.ok();
            case "DELETE /friends/{id}":
                return s.unfriend(me, id);
            case "POST /users/{id}/report":
                return s.report(me, id, f.get("message"), f.get("type"));
            case "POST /users/{id}/messages":
                s.send(me, id, "STANDARD", f.get("message"));
                return State.ok();
            case "GET /threads":
                return s.threadList(me, number(q.get("page")), q.containsKey("mid") ? Long.valueOf(q.get("mid")) : null);
            case "GET /threads/unread-count":
                return State.map("count", s.unreadCount(me));
            case "GET /threads/{id}":
                return s.threadMessages(me, id, number(q.get("page")), q.containsKey("mid") ? Long.valueOf(q.get("mid")) : null);
            case "POST /threads/{id}":
                return s.reply(me, id, f.get("message"));
            case "PUT /threads/{id}/read":
                return s.read(me, id);
            case "DELETE /threads/{id}":
                return s.deleteThread(me, id);
            case "PUT /threads/{id}/accept":
                return s.answer(me, id, true);
            case "PUT /threads/{id}/reject":
                return s.answer(me, id, false);
            case "GET /walks":
                LocalDate from = q.containsKey("from") ? LocalDate.parse(q.get("from")) : null;
                return s.walks(me, from).stream().map(w -> walkJson(w, false)).collect(Collectors.toList());
            case "POST /walks":
                List<State.WalkPoint> points = GSON.fromJson(json, new TypeToken<List<State.WalkPoint>>() { }.getType());
                return walkJson(s.createWalk(me, q.get("zone"), points), true);
            case "GET /walks/{id}":
                return walkJson(s.ownWalk(me, seg[1]), true);
            case "DELETE /walks/{id}":
                s.walks.remove(s.ownWalk(me, seg[1]).id);
                return State.ok();
            default:
                throw new HttpError(404, "no endpoint " + key);
        }
    }

    /** A walk as the app's Walk: dates as wall-clock time of the walk's zone. */
    private static Map<String, Object> walkJson(State.Walk w, boolean withPoints) {
        ZoneId zone = ZoneId.of(w.zone);
        return State.map("id", w.id, "zone", w.zone, "startDate", DATE.format(Instant.ofEpochMilli(w.start).atZone(zone)),
                "stopDate", DATE.format(Instant.ofEpochMilli(w.stop).atZone(zone)), "distance", w.distance,
                "duration", w.duration, "points", withPoints ? w.points : List.of());
    }

    private static Integer number(String value) {
        return value == null ? null : Integer.valueOf(value);
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    /** The named part of a multipart/form-data body, or null. */
    private static Part part(String contentType, byte[] body, String name) {
        String boundary = contentType == null ? "" : contentType.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                return null;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            if (head.matches("(?is).*content-disposition:[^\r\n]*name=\"" + name + "\".*")) {
                String type = head.matches("(?is).*content-type:.*") ? head.replaceAll("(?is).*content-type:\\s*([^\r\n;]+).*", "$1") : null;
                return new Part(type, Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
