// Stand-in for the app's REST server (the real one can't be had): its in-memory data and the work
// behind every endpoint, seeded from backend-seed.json. Independent of the app's classes.
package backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

public class State {

    static final DateTimeFormatter MESSAGE_DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm Z");

    // ---- data (field names of the wire classes are the JSON names) ----

    public static class Account {
        public Long id;
        public String login, email, gender;
        public Date birthday;
        public String firstName, lastName, phoneNumber, district, city, province, country, imageUrl, about, favouriteWalkSpot;
        public List<Dog> dogs = new ArrayList<>();
    }

    public static class Dog {
        public String breed, gender;
        public Integer birthYear;
        public String vet, food;
    }

    public static class Settings {
        public String privacy = "ALL";
        public boolean notificationsSoundEnabled = true;
    }

    public static class Reminders {
        public Date dewormingDate, ticksRemovalDate, rabiesVaccinationDate;
    }

    public static class CheckIn {
        public double lat, lon;
        public long time;
        Integer minutesAgo; // seed only
    }

    /** One account with everything the server keeps for it. */
    public static class Acc {
        public Account account;
        public String password;
        public Settings settings = new Settings();
        public Reminders reminders = new Reminders();
        public String infoDog;
        public CheckIn checkIn;
        public String fcmToken;
        public final transient Set<Long> friends = new TreeSet<>();
    }

    public static class Msg {
        public long mid;
        public Long from; // null: a system message
        public String text;
        public long time;
        public Set<Long> unreadFor = new HashSet<>();
        Integer minutesAgo; // seed only
    }

    /** A thread between users (one user only for DOG threads, whose messages come from the system). */
    public static class MsgThread {
        public long id;
        public String type;
        public List<Long> users = new ArrayList<>();
        public List<Msg> messages = new ArrayList<>();
        public Set<Long> hiddenFor = new HashSet<>();

        Msg newest() {
            return messages.stream().max(Comparator.comparingLong(m -> m.mid)).orElse(null);
        }

        Long other(long me) {
            return users.stream().filter(u -> u != me).findFirst().orElse(null);
        }
    }

    public static class Advert {
        public long id;
        public double lat, lon;
        public String title, info, description, email, url, image;
        public Integer user;
    }

    public static class Avatar {
        public long id;
        public String contentType;
        public transient byte[] bytes;
        String base64; // seed only
    }

    public static class WalkPoint {
        public double lat, lon;
        public long timestamp;
    }

    public static class Walk {
        public String id, zone;
        public long owner, start, stop, distance, duration;
        public List<WalkPoint> points = new ArrayList<>();
    }

    public static class Report {
        public long from, about;
        public String message, type;
        public long time;
    }

    public static class Friend {
        public Long id;
        public String login, imageUrl, firstName, lastName, accountInfo, favouriteWalkSpot, dogInfo, about;
        public boolean active;
        public String accountName;
    }

    public static class Message {
        public Long id, mid;
        public Friend friend;
        public boolean received, unread;
        public String message, date, type;
    }

    public static class MapPoint {
        public Long id;
        public String lon, lat, date, type, name, info, image;
    }

    public static class UserSearch {
        public String nick, email, userGender, dogGender, breed, city, country;
        public Integer userAge, dogAge;
    }

    static class Seed {
        List<Acc> accounts;
        List<long[]> friendships;
        List<MsgThread> threads;
        List<Advert> adverts;
        List<Avatar> avatars;
        List<SeedWalk> walks;
    }

    static class SeedWalk {
        String id, zone;
        long owner;
        int minutesAgo;
        List<double[]> points; // [lat, lon, seconds from start]
    }

    public final Map<Long, Acc> accounts = new LinkedHashMap<>();
    public final Map<String, Long> tokens = new LinkedHashMap<>();
    public final Map<Long, MsgThread> threads = new LinkedHashMap<>();
    public final Map<Long, Advert> adverts = new LinkedHashMap<>();
    public final Map<Long, Avatar> avatars = new LinkedHashMap<>();
    public final Map<String, Walk> walks = new LinkedHashMap<>();
    public final List<Report> reports = new ArrayList<>();
    private long nextThread, nextMid, nextAvatar, nextWalk;

    synchronized void load(Seed seed) {
        accounts.clear();
        tokens.clear();
        threads.clear();
        adverts.clear();
        avatars.clear();
        walks.clear();
        reports.clear();
        nextMid = 0;
        long now = System.currentTimeMillis();
        for (Acc a : seed.accounts) {
            if (a.checkIn != null) {
                a.checkIn.time = now - a.checkIn.minutesAgo * 60000L;
            }
            accounts.put(a.account.id, a);
        }
        for (long[] pair : seed.friendships) {
            accounts.get(pair[0]).friends.add(pair[1]);
            accounts.get(pair[1]).friends.add(pair[0]);
        }
        for (MsgThread t : seed.threads) {
            t.messages.forEach(m -> m.time = now - m.minutesAgo * 60000L);
            threads.put(t.id, t);
            nextMid = Math.max(nextMid, t.messages.stream().mapToLong(m -> m.mid).max().orElse(0));
        }
        seed.adverts.forEach(a -> adverts.put(a.id, a));
        for (Avatar a : seed.avatars) {
            a.bytes = Base64.getDecoder().decode(a.base64);
            avatars.put(a.id, a);
        }
        for (SeedWalk s : seed.walks) {
            long start = now - s.minutesAgo * 60000L;
            List<WalkPoint> points = s.points.stream().map(p -> point(p[0], p[1], start + (long) (p[2] * 1000))).collect(Collectors.toList());
            Walk w = walk(s.id, s.owner, s.zone == null ? ZoneId.systemDefault().getId() : s.zone, points);
            walks.put(w.id, w);
        }
        nextThread = threads.keySet().stream().mapToLong(x -> x).max().orElse(0);
        nextAvatar = avatars.keySet().stream().mapToLong(x -> x).max().orElse(0);
        nextWalk = walks.size();
    }

    // ---- lookups for tests ----

    public synchronized Acc byLogin(String login) {
        return accounts.values().stream().filter(a -> a.account.login != null && a.account.login.equalsIgnoreCase(login)).findFirst().orElse(null);
    }

    public synchronized Long accountOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized boolean areFriends(long a, long b) {
        return accounts.containsKey(a) && accounts.get(a).friends.contains(b);
    }

    public synchronized List<Walk> walksOf(long owner) {
        return walks.values().stream().filter(w -> w.owner == owner).collect(Collectors.toList());
    }

    public synchronized List<MsgThread> threadsOf(long account) {
        return threads.values().stream().filter(t -> t.users.contains(account) && !t.hiddenFor.contains(account) && !t.messages.isEmpty())
                .sorted(Comparator.comparingLong((MsgThread t) -> t.newest().mid).reversed()).collect(Collectors.toList());
    }

    public synchronized long unreadCount(long account) {
        return threadsOf(account).stream().filter(t -> t.messages.stream().anyMatch(m -> m.unreadFor.contains(account))).count();
    }

    // ---- replies ----

    /** A JSON object from key, value pairs (null values are left out of the reply). */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            r.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return r;
    }

    static Map<String, Object> status(String status, String locKey, String message) {
        return map("status", status, "messageLocKey", locKey, "message", message);
    }

    static Map<String, Object> ok() {
        return status("ok", null, null);
    }

    static String name(Account a) {
        boolean names = a.firstName != null && !a.firstName.isBlank() && a.lastName != null && !a.lastName.isBlank();
        return names ? a.firstName + " " + a.lastName : a.login;
    }

    Acc acc(long id) {
        Acc a = accounts.get(id);
        if (a == null) {
            throw new Backend.HttpError(404, "no account " + id);
        }
        return a;
    }

    boolean visible(long me, Acc other) {
        return other.account.id == me || "ALL".equals(other.settings.privacy) || other.friends.contains(me);
    }

    Friend friend(Acc a, boolean full) {
        Account x = a.account;
        Friend f = new Friend();
        f.id = x.id;
        f.login = x.login;
        f.imageUrl = x.imageUrl;
        f.firstName = x.firstName;
        f.lastName = x.lastName;
        f.accountName = name(x);
        if (full) {
            f.accountInfo = join(x.city, x.country);
            f.favouriteWalkSpot = x.favouriteWalkSpot;
            f.about = x.about;
            Dog dog = x.dogs == null || x.dogs.isEmpty() ? null : x.dogs.get(0);
            f.dogInfo = dog == null ? "" : join(dog.breed, dog.birthYear == null ? null : String.valueOf(dog.birthYear));
            f.active = a.checkIn != null;
        }
        return f;
    }

    private static String join(String... parts) {
        return Arrays.stream(parts).filter(State::set).collect(Collectors.joining(", "));
    }

    Friend threadFriend(Long other, long me) {
        if (other == null) {
            Friend system = new Friend();
            system.id = 0L;
            system.login = "system";
            system.accountName = "System";
            return system;
        }
        Acc a = acc(other);
        return friend(a, visible(me, a));
    }

    Message message(MsgThread t, Msg m, long me, boolean unread) {
        Message r = new Message();
        r.id = t.id;
        r.mid = m.mid;
        r.friend = threadFriend(t.other(me), me);
        r.received = m.from == null || m.from != me;
        r.unread = unread;
        r.message = m.text;
        r.date = MESSAGE_DATE.format(Instant.ofEpochMilli(m.time).atZone(ZoneId.systemDefault()));
        r.type = t.type;
        return r;
    }

    static <T> List<T> page(List<T> all, Integer page, int size) {
        int from = Math.min(all.size(), (page == null || page < 1 ? 0 : page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // ---- accounts ----

    synchronized Map<String, Object> login(String login, String password) {
        Acc a = byLogin(login);
        if (a == null || !Objects.equals(a.password, password)) {
            return status("login-failed", "error_login_failed", "Wrong login or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.account.id);
        return loginData(a.account.id, token);
    }

    synchronized Map<String, Object> loginData(long me, String token) {
        Account x = acc(me).account;
        return map("status", "ok", "id", x.id, "accessToken", token, "login", x.login, "firstName", x.firstName,
                "lastName", x.lastName, "imageUrl", x.imageUrl);
    }

    synchronized Map<String, Object> updateAccount(long me, Account b) {
        boolean emailTaken = b.email != null && accounts.values().stream().anyMatch(a -> a.account.id != me && b.email.equalsIgnoreCase(a.account.email));
        boolean loginTaken = b.login != null && accounts.values().stream().anyMatch(a -> a.account.id != me && b.login.equalsIgnoreCase(a.account.login));
        if (b.email == null || !b.email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return status("email-invalid", "error_email_invalid", "Invalid email");
        } else if (emailTaken) {
            return status("email-taken", "error_email_taken", "Email already used");
        } else if (b.login == null || !b.login.matches("[A-Za-z0-9_.-]{3,}")) {
            return status("login-invalid", "error_login_invalid", "Invalid login");
        } else if (loginTaken) {
            return status("login-taken", "error_login_taken", "Login already used");
        }
        // id stays, imageUrl belongs to the avatar upload
        b.id = me;
        b.imageUrl = acc(me).account.imageUrl;
        b.dogs = b.dogs == null ? new ArrayList<>() : b.dogs;
        acc(me).account = b;
        return ok();
    }

    synchronized Map<String, Object> deleteAccount(long me) {
        accounts.remove(me);
        tokens.values().removeIf(id -> id == me);
        accounts.values().forEach(a -> a.friends.remove(me));
        threads.values().removeIf(t -> t.users.contains(me));
        walks.values().removeIf(w -> w.owner == me);
        return ok();
    }

    synchronized Map<String, Object> uploadAvatar(long me, byte[] bytes, String contentType) {
        if (bytes == null || bytes.length == 0) {
            return map("error", "empty file");
        }
        Avatar a = new Avatar();
        a.id = ++nextAvatar;
        a.bytes = bytes;
        a.contentType = contentType != null && contentType.startsWith("image/") ? contentType : "application/octet-stream";
        avatars.put(a.id, a);
        String url = Backend.BASE_URL + "/avatars/" + a.id;
        acc(me).account.imageUrl = url;
        return map("id", a.id, "url", url, "error", "");
    }

    synchronized Map<String, Object> updateFcm(long me, String oldToken, String token) {
        Acc a = acc(me);
        if (oldToken != null && !oldToken.equals(a.fcmToken)) {
            return status("fcm-token-unknown", null, "The old token is not the registered one");
        }
        a.fcmToken = token;
        return ok();
    }

    synchronized Map<String, Object> checkIn(long me, double lat, double lon) {
        CheckIn c = new CheckIn();
        c.lat = lat;
        c.lon = lon;
        c.time = System.currentTimeMillis();
        acc(me).checkIn = c;
        return ok();
    }

    // ---- map ----

    synchronized List<MapPoint> mapPoints(long me) {
        List<MapPoint> points = new ArrayList<>();
        for (Acc a : accounts.values()) {
            if (a.checkIn != null && visible(me, a)) {
                MapPoint p = new MapPoint();
                p.id = a.account.id;
                p.type = "USER";
                p.lat = String.valueOf(a.checkIn.lat);
                p.lon = String.valueOf(a.checkIn.lon);
                p.date = Backend.DATE.format(Instant.ofEpochMilli(a.checkIn.time).atZone(ZoneId.systemDefault()));
                p.name = name(a.account);
                p.info = a.infoDog;
                p.image = a.account.imageUrl;
                points.add(p);
            }
        }
        adverts.values().forEach(a -> points.add(advertPoint(a)));
        return points;
    }

    private static MapPoint advertPoint(Advert a) {
        MapPoint p = new MapPoint();
        p.id = a.id;
        p.type = "ADVERTISEMENT";
        p.lat = String.valueOf(a.lat);
        p.lon = String.valueOf(a.lon);
        p.name = a.title;
        p.info = a.info;
        p.image = a.image;
        return p;
    }

    synchronized Map<String, Object> advert(long id) {
        Advert a = adverts.get(id);
        if (a == null) {
            throw new Backend.HttpError(404, "no advert " + id);
        }
        return map("mapPoint", advertPoint(a), "imageUrl", a.image, "description", a.description, "email", a.email,
                "url", a.url, "user", a.user);
    }

    // ---- users and friends ----

    synchronized List<Friend> friends(long me) {
        return acc(me).friends.stream().map(id -> friend(acc(id), true)).collect(Collectors.toList());
    }

    synchronized List<Friend> search(long me, UserSearch s, Integer page) {
        List<Friend> found = new ArrayList<>();
        for (Acc a : accounts.values()) {
            Account x = a.account;
            boolean dogFilter = s.dogAge != null || set(s.dogGender) || set(s.breed);
            boolean match = x.id != me
                    && (!set(s.nick) || contains(x.login, s.nick))
                    && (!set(s.email) || s.email.trim().equalsIgnoreCase(x.email))
                    && (!set(s.userGender) || s.userGender.equals(x.gender))
                    && (s.userAge == null || x.birthday != null && s.userAge == Period.between(
                            x.birthday.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now()).getYears())
                    && (!set(s.city) || s.city.trim().equalsIgnoreCase(x.city))
                    && (!set(s.country) || s.country.trim().equalsIgnoreCase(x.country))
                    && (!dogFilter || x.dogs != null && x.dogs.stream().anyMatch(d ->
                            (s.dogAge == null || d.birthYear != null && s.dogAge == LocalDate.now().getYear() - d.birthYear)
                            && (!set(s.dogGender) || s.dogGender.equals(d.gender))
                            && (!set(s.breed) || contains(d.breed, s.breed))));
            if (match) {
                found.add(friend(a, visible(me, a)));
            }
        }
        return page(found, page, 10);
    }

    private static boolean set(String s) {
        return s != null && !s.isBlank();
    }

    private static boolean contains(String value, String part) {
        return value != null && value.toLowerCase().contains(part.trim().toLowerCase());
    }

    synchronized Map<String, Object> profile(long me, long id) {
        Acc a = acc(id);
        boolean full = visible(me, a);
        MsgThread invitation = find(me, id, "INVITATION");
        return map("fullProfileVisible", full, "inFriendship", a.friends.contains(me),
                "invitationSent", invitation != null && Objects.equals(invitation.newest().from, me), "friend", friend(a, full));
    }

    synchronized Map<String, Object> unfriend(long me, long id) {
        acc(me).friends.remove(id);
        acc(id).friends.remove(me);
        return ok();
    }

    synchronized Map<String, Object> report(long me, long id, String message, String type) {
        acc(id);
        Report r = new Report();
        r.from = me;
        r.about = id;
        r.message = message;
        r.type = type;
        r.time = System.currentTimeMillis();
        reports.add(r);
        return ok();
    }

    // ---- threads ----

    private MsgThread find(long a, long b, String type) {
        return threads.values().stream().filter(t -> t.type.equals(type) && t.users.contains(a) && t.users.contains(b))
                .findFirst().orElse(null);
    }

    /** Appends a message from me to the thread of that type with the other user, creating it when needed. */
    synchronized Msg send(long me, long to, String type, String text) {
        acc(to);
        if (to == me) {
            throw new Backend.HttpError(400, "cannot message yourself");
        }
        MsgThread t = find(me, to, type);
        if (t == null) {
            t = new MsgThread();
            t.id = ++nextThread;
            t.type = type;
            t.users.add(me);
            t.users.add(to);
            threads.put(t.id, t);
        }
        return append(t, me, text);
    }

    private Msg append(MsgThread t, long me, String text) {
        Msg m = new Msg();
        m.mid = ++nextMid;
        m.from = me;
        m.text = text;
        m.time = System.currentTimeMillis();
        t.users.stream().filter(u -> u != me).forEach(m.unreadFor::add);
        t.messages.add(m);
        t.hiddenFor.clear();
        return m;
    }

    synchronized Map<String, Object> invite(long me, long id) {
        if (acc(id).friends.contains(me)) {
            return status("already-friends", null, "Already friends");
        }
        send(me, id, "INVITATION", name(acc(me).account) + " invites you to friends");
        return ok();
    }

    MsgThread thread(long me, long id) {
        MsgThread t = threads.get(id);
        if (t == null || !t.users.contains(me) || t.hiddenFor.contains(me)) {
            throw new Backend.HttpError(404, "no thread " + id);
        }
        return t;
    }

    synchronized List<Message> threadList(long me, Integer page, Long mid) {
        List<MsgThread> all = threadsOf(me);
        if (mid != null) {
            all.removeIf(t -> t.newest().mid <= mid);
        } else {
            all = page(all, page, 10);
        }
        return all.stream().map(t -> message(t, t.newest(), me, t.messages.stream().anyMatch(m -> m.unreadFor.contains(me))))
                .collect(Collectors.toList());
    }

    synchronized List<Message> threadMessages(long me, long id, Integer page, Long mid) {
        MsgThread t = thread(me, id);
        List<Msg> all = t.messages.stream().sorted(Comparator.comparingLong((Msg m) -> m.mid).reversed()).collect(Collectors.toList());
        if (mid != null) {
            all.removeIf(m -> m.mid <= mid);
        } else {
            all = page(all, page, 20);
        }
        List<Message> reply = all.stream().map(m -> message(t, m, me, m.unreadFor.contains(me))).collect(Collectors.toList());
        // a thread counts as read once its reader fetches its messages
        t.messages.forEach(m -> m.unreadFor.remove(me));
        return reply;
    }

    synchronized Message reply(long me, long id, String text) {
        MsgThread t = thread(me, id);
        if (t.other(me) == null) {
            throw new Backend.HttpError(400, "this thread takes no replies");
        }
        return message(t, append(t, me, text), me, false);
    }

    synchronized Map<String, Object> read(long me, long id) {
        thread(me, id).messages.forEach(m -> m.unreadFor.remove(me));
        return map("count", unreadCount(me));
    }

    synchronized Map<String, Object> deleteThread(long me, long id) {
        thread(me, id).hiddenFor.add(me);
        return ok();
    }

    synchronized Map<String, Object> answer(long me, long id, boolean accept) {
        MsgThread t = thread(me, id);
        Long from = t.newest().from;
        if (!"INVITATION".equals(t.type) || from == null || from == me) {
            throw new Backend.HttpError(400, "no invitation to you in thread " + id);
        }
        if (accept) {
            acc(me).friends.add(from);
            acc(from).friends.add(me);
        }
        threads.remove(id);
        return ok();
    }

    // ---- walks ----

    static WalkPoint point(double lat, double lon, long timestamp) {
        WalkPoint p = new WalkPoint();
        p.lat = lat;
        p.lon = lon;
        p.timestamp = timestamp;
        return p;
    }

    static Walk walk(String id, long owner, String zone, List<WalkPoint> points) {
        Walk w = new Walk();
        w.id = id;
        w.owner = owner;
        w.zone = zone;
        w.points = new ArrayList<>(points);
        w.start = points.get(0).timestamp;
        w.stop = points.get(points.size() - 1).timestamp;
        w.duration = (w.stop - w.start) / 1000;
        double metres = 0;
        for (int i = 1; i < points.size(); i++) {
            metres += haversine(points.get(i - 1), points.get(i));
        }
        w.distance = Math.round(metres);
        return w;
    }

    static double haversine(WalkPoint a, WalkPoint b) {
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    synchronized Walk createWalk(long me, String zone, List<WalkPoint> points) {
        if (points == null || points.size() < 2) {
            throw new Backend.HttpError(400, "a walk needs at least 2 points");
        }
        Walk w = walk("walk-" + ++nextWalk, me, zone == null ? ZoneId.systemDefault().getId() : ZoneId.of(zone).getId(), points);
        walks.put(w.id, w);
        return w;
    }

    synchronized List<Walk> walks(long me, LocalDate from) {
        return walksOf(me).stream()
                .filter(w -> from == null || !Instant.ofEpochMilli(w.start).atZone(ZoneId.of(w.zone)).toLocalDate().isBefore(from))
                .sorted(Comparator.comparingLong((Walk w) -> w.start).reversed()).collect(Collectors.toList());
    }

    synchronized Walk ownWalk(long me, String id) {
        Walk w = walks.get(id);
        if (w == null || w.owner != me) {
            throw new Backend.HttpError(404, "no walk " + id);
        }
        return w;
    }
}
