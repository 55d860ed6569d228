/*
 * Stand-in for the app's API server. The real server cannot be reached here, so this small HTTP
 * server on 127.0.0.1 keeps all of its state in memory and lets the app (and its tests) run.
 * Every reply is computed from that state and from what the request sent; nothing is canned.
 * Uses only the JDK (com.sun.net.httpserver) and Gson.
 */
package apistub;

import com.beldatix.astrosolutions.utility.AES;
import com.beldatix.astrosolutions.utility.AESUtility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class ApiStubServer {

    private static final int FREE_TEXT_PER_QUESTION = 3;
    private static final int MAX_TEXT_ALLOWED = 500;
    private static final int CATEGORY_GENERIC = 1, CATEGORY_ANSWER = 7;
    private static final String RUPEE = "\u20B9";
    private static final Pattern BASE_PATH = Pattern.compile("^/(api/v\\d+\\.\\d+|pk/v\\d+\\.\\d+)/");
    private static final Pattern FILE_PART = Pattern.compile("(?i)content-disposition:[^\\r\\n]*(?<![a-z])name=\"?file\"?(;|\\s|$)");
    private static final String JSON = "application/json; charset=utf-8";
    private static final Map<String, String> ISO3_BY_COUNTRY_NAME = countryNames();

    // ---- state (all guarded by `lock`) -------------------------------------------------------

    static final class Profile {
        String id, fullName, gender, dob, tob;
        Boolean isTimeAccurate;
        String cityState, country, phone;
    }

    static final class User {
        String id;
        Profile profile = new Profile();
        int availableQuestions, availablePhotoUpload, freeTextAllowedPerQuestions;
        String pushToken, authToken, deviceId;
        boolean referralGratifyDisableForUser;
    }

    /** Serialized exactly as the client's MessageInfoList. */
    static final class Msg {
        final String id, msg;
        final int msgType, category;
        final Boolean isClientGen;
        final String clientMessageId;
        final long createdAt;

        Msg(String id, String msg, int msgType, int category, boolean clientGen, String clientMessageId, long createdAt) {
            this.id = id; this.msg = msg; this.msgType = msgType; this.category = category;
            this.isClientGen = clientGen; this.clientMessageId = clientMessageId; this.createdAt = createdAt;
        }
    }

    static final class Pack {
        String id, packName, packDescription;
        int packAmount;
        String packAmountUnit = RUPEE, createdAt;
        int packMultiplier;
        String packDiscountText;
        boolean isActive;
    }

    static final class Payment {
        String orderId, userId, packId, packAmount, status, transactionId, channel;
        int amount;
        long createdAt;
    }

    static final class TopicEntry {
        String userId;
        long createdAt;
        int topicAdded;
        String status, reason;
    }

    private final Object lock = new Object();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, List<Msg>> messages = new LinkedHashMap<>();
    private final Map<String, Pack> packs = new LinkedHashMap<>();
    private final List<Payment> payments = new ArrayList<>();
    private final List<TopicEntry> topicHistory = new ArrayList<>();
    private final List<Map<String, Object>> referrals = new ArrayList<>();
    private final Set<String> creditedReferrals = new HashSet<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final List<Map<String, Object>> paymentErrors = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Set<String> usedRewardTokens = new HashSet<>();
    private final List<String> requests = new ArrayList<>();
    private boolean viewAdsRewardOnPlatform = true, referralRewardOnPlatform = true;
    private int userSeq, msgSeq, orderSeq, fileSeq, packSeq;
    private long lastTs;

    private HttpServer server;
    private ExecutorService executor;

    public ApiStubServer() {
        addPack("Single Topic", "Ask about any one topic of your life", 99, 1, "", true);
        addPack("Three Topics", "Ask about three topics of your life", 249, 3, "Save 16%", true);
        addPack("Five Topics", "Ask about five topics of your life", 399, 5, "Save 20%", true);
    }

    // ---- lifecycle ---------------------------------------------------------------------------

    public ApiStubServer start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiStubServer stub = new ApiStubServer().start(port);
        System.out.println("API stub listening on " + stub.baseUrl());
    }

    // ---- hooks for tests ---------------------------------------------------------------------

    public void setPlatformFlags(boolean viewAdsReward, boolean referralReward) {
        synchronized (lock) {
            viewAdsRewardOnPlatform = viewAdsReward;
            referralRewardOnPlatform = referralReward;
        }
    }

    public void setReferralGratifyDisabled(String userId, boolean disabled) {
        synchronized (lock) {
            knownUser(userId).referralGratifyDisableForUser = disabled;
        }
    }

    /** The astrologer's side: posts an answer into the user's chat. */
    public void answer(String userId, String text) {
        synchronized (lock) {
            User u = knownUser(userId);
            addMessage(u.id, text, 0, CATEGORY_ANSWER, false, null);
            u.freeTextAllowedPerQuestions = FREE_TEXT_PER_QUESTION;
        }
    }

    /** Adds a pack (createdAt = now) and returns its id. */
    public String addPack(String name, String description, int amount, int topics, String discountText, boolean active) {
        synchronized (lock) {
            Pack p = new Pack();
            p.id = "P" + (++packSeq);
            p.packName = name;
            p.packDescription = description;
            p.packAmount = amount;
            p.packMultiplier = topics;
            p.packDiscountText = discountText;
            p.isActive = active;
            p.createdAt = String.valueOf(tick());
            packs.put(p.id, p);
            return p.id;
        }
    }

    /** A deep copy of all state. */
    public JsonObject state() {
        synchronized (lock) {
            JsonObject s = new JsonObject();
            s.add("users", gson.toJsonTree(users));
            s.add("messages", gson.toJsonTree(messages));
            s.add("packs", gson.toJsonTree(packs.values()));
            s.add("payments", gson.toJsonTree(payments));
            s.add("topicHistory", gson.toJsonTree(topicHistory));
            s.add("referrals", gson.toJsonTree(referrals));
            s.add("feedback", gson.toJsonTree(feedback));
            s.add("paymentErrors", gson.toJsonTree(paymentErrors));
            Map<String, Integer> sizes = new LinkedHashMap<>();
            files.forEach((k, v) -> sizes.put(k, v.length));
            s.add("files", gson.toJsonTree(sizes));
            s.add("usedRewardTokens", gson.toJsonTree(usedRewardTokens));
            s.addProperty("viewAdsRewardOnPlatform", viewAdsRewardOnPlatform);
            s.addProperty("referralRewardOnPlatform", referralRewardOnPlatform);
            s.add("requests", gson.toJsonTree(requests));
            return s;
        }
    }

    // ---- HTTP plumbing -----------------------------------------------------------------------

    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String why) {
            super(why, null, false, false);
            this.status = status;
        }
    }

    private record Reply(int status, byte[] body, String type) { }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            synchronized (lock) {
                requests.add(method + " " + path);
                reply = route(method, path, query, ex.getRequestHeaders(), body);
            }
        } catch (HttpError e) {
            reply = error(e.status);
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException
                 | ClassCastException | NumberFormatException e) {
            reply = error(400);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500);
        }
        try {
            if (reply.body == null || reply.body.length == 0) {
                ex.sendResponseHeaders(reply.status, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", reply.type);
                ex.sendResponseHeaders(reply.status, reply.body.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(reply.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(String method, String fullPath, Map<String, String> q, Headers headers, byte[] body) {
        String p = BASE_PATH.matcher(fullPath).replaceFirst("");
        if (p.startsWith("/")) p = p.substring(1);
        if (method.equals("GET")) {
            if (p.startsWith("files/")) return file(p.substring("files/".length()));
            if (p.startsWith("payment/history/")) return paymentHistory(p.substring("payment/history/".length()));
            if (p.startsWith("payment/topic/history/")) return topicHistory(p.substring("payment/topic/history/".length()));
            if (p.equals("questions")) return questions(q.get("lg"));
            if (p.equals("answer")) return answerFor(q.get("lg"), q.get("ct"), q.get("sn"));
        } else if (method.equals("POST")) {
            switch (p) {
                case "user": return submitUser(json(body));
                case "user/data/sync": return sync(json(body));
                case "message": return postMessage(json(body));
                case "user/picture/upload": return upload(headers, body);
                case "deviceToken": return deviceToken(json(body));
                case "packs": return packs(json(body));
                case "referral": return referral(json(body));
                case "payment/cksum": return checksum(json(body));
                case "payment/status": return paymentStatus(json(body));
                case "ads/view": return adsView(json(body));
                case "payment/err": return paymentError(json(body));
                case "user/contactus": return contactUs(json(body));
                case "login": return login(json(body));
                case "auth": return auth(json(body));
                default: break;
            }
        }
        throw new HttpError(404, "no route " + method + " " + fullPath);
    }

    private Reply ok(Object value) {
        return new Reply(200, gson.toJson(value).getBytes(StandardCharsets.UTF_8), JSON);
    }

    private static Reply empty() {
        return new Reply(200, null, null);
    }

    private static Reply error(int status) {
        return new Reply(status, "{}".getBytes(StandardCharsets.UTF_8), JSON);
    }

    private static JsonObject json(byte[] body) {
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (!e.isJsonObject()) throw new HttpError(400, "body is not a JSON object");
        return e.getAsJsonObject();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** A string field, or null when missing, JSON null, or the text "null". */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        String s = e.getAsString();
        return s.equals("null") ? null : s;
    }

    private static long num(JsonObject o, String key, long dflt) {
        String s = str(o, key);
        if (s == null || s.isBlank()) return dflt;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static Boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? null : Boolean.parseBoolean(s);
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    // ---- state helpers -----------------------------------------------------------------------

    /** Strictly increasing server time in ms. */
    private long tick() {
        lastTs = Math.max(System.currentTimeMillis(), lastTs + 1);
        return lastTs;
    }

    private User knownUser(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) throw new HttpError(404, "unknown user " + id);
        return u;
    }

    private User createUser() {
        User u = new User();
        u.id = "u" + (++userSeq);
        u.profile.id = u.id;
        u.availablePhotoUpload = 1;
        u.freeTextAllowedPerQuestions = FREE_TEXT_PER_QUESTION;
        users.put(u.id, u);
        messages.put(u.id, new ArrayList<>());
        topic(u, 1, "welcome"); // availableQuestions: 0 -> 1
        return u;
    }

    private Msg welcome(User u) {
        String name = blank(u.profile.fullName) ? "" : " " + u.profile.fullName.trim();
        String text = "Namaste" + name + "! Welcome. I am your astrologer and will personally read your chart"
                + (blank(u.profile.dob) ? "" : " (born " + u.profile.dob + (blank(u.profile.tob) ? "" : " at " + u.profile.tob)
                + (blank(u.profile.cityState) ? "" : ", " + u.profile.cityState) + ")")
                + ". You have " + u.availableQuestions + " free topic" + (u.availableQuestions == 1 ? "" : "s")
                + " to ask about. Please type your question.";
        return addMessage(u.id, text, 0, CATEGORY_GENERIC, false, null);
    }

    private Msg addMessage(String userId, String text, int msgType, int category, boolean clientGen, String clientMessageId) {
        Msg m = new Msg("m" + (++msgSeq), text, msgType, category, clientGen, clientMessageId, tick());
        messages.computeIfAbsent(userId, k -> new ArrayList<>()).add(m);
        return m;
    }

    private List<Msg> newerThan(String userId, long since) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : messages.getOrDefault(userId, List.of())) if (m.createdAt > since) out.add(m);
        return out;
    }

    private void topic(User u, int count, String reason) {
        TopicEntry t = new TopicEntry();
        t.userId = u.id;
        t.createdAt = tick();
        t.topicAdded = Math.abs(count);
        t.status = count >= 0 ? "CREDIT" : "DEBIT";
        t.reason = reason;
        topicHistory.add(t);
        u.availableQuestions += count;
    }

    private static Map<String, Object> counts(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("availableQuestions", u.availableQuestions);
        m.put("availablePhotoUpload", u.availablePhotoUpload);
        m.put("freeTextAllowedPerQuestions", u.freeTextAllowedPerQuestions);
        return m;
    }

    /** PostQuestionResponse: counts, the user's messages newer than `since`, and server time. */
    private Map<String, Object> chatReply(User u, long since) {
        Map<String, Object> m = counts(u);
        m.put("messageInfoList", newerThan(u.id, since));
        m.put("time", tick());
        return m;
    }

    private long newestPackTime() {
        long newest = 0;
        for (Pack p : packs.values()) newest = Math.max(newest, Long.parseLong(p.createdAt));
        return newest;
    }

    private Payment newPayment(String userId, Pack pack, String status) {
        Payment p = new Payment();
        p.userId = userId;
        p.packId = pack == null ? null : pack.id;
        p.amount = pack == null ? 0 : pack.packAmount;
        p.packAmount = pack == null ? "" : pack.packAmountUnit + " " + pack.packAmount;
        p.status = status;
        p.createdAt = tick();
        payments.add(p);
        return p;
    }

    // ---- endpoints ---------------------------------------------------------------------------

    private Reply submitUser(JsonObject in) {
        String id = str(in, "id");
        User u = id == null ? null : users.get(id);
        boolean created = u == null;
        if (created) u = createUser();
        Profile p = u.profile;
        for (String f : new String[] {"fullName", "gender", "dob", "tob", "cityState", "country", "phone"}) {
            String v = str(in, f);
            if (v == null) continue;
            switch (f) {
                case "fullName": p.fullName = v; break;
                case "gender": p.gender = v; break;
                case "dob": p.dob = v; break;
                case "tob": p.tob = v; break;
                case "cityState": p.cityState = v; break;
                case "country": p.country = v; break;
                default: p.phone = v; break;
            }
        }
        Boolean accurate = bool(in, "isTimeAccurate");
        if (accurate != null) p.isTimeAccurate = accurate;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", u.id);
        out.put("msg", created ? welcome(u) : null);
        return ok(out);
    }

    private Reply sync(JsonObject in) {
        String userId = str(in, "userId");
        long since = num(in, "time", 0);
        User u = null;
        if (!blank(userId)) {
            u = knownUser(userId);
            String device = str(in, "deviceId");
            if (device != null) u.deviceId = device;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("availableQuestions", u == null ? 0 : u.availableQuestions);
        out.put("availablePhotoUpload", u == null ? 0 : u.availablePhotoUpload);
        out.put("freeTextAllowedPerQuestions", u == null ? 0 : u.freeTextAllowedPerQuestions);
        out.put("maxTextAllowed", MAX_TEXT_ALLOWED);
        out.put("mostRecentPackCreatedDate", newestPackTime());
        out.put("messageInfoList", u == null ? List.of() : newerThan(u.id, since));
        out.put("userProfile", u == null ? null : u.profile);
        out.put("viewAdsRewardOnPlatform", viewAdsRewardOnPlatform);
        out.put("referralRewardOnPlatform", referralRewardOnPlatform);
        out.put("referralGratifyDisableForUser", u != null && u.referralGratifyDisableForUser);
        out.put("time", tick());
        return ok(out);
    }

    private Reply postMessage(JsonObject in) {
        User u = knownUser(str(in, "userId"));
        String text = str(in, "msg");
        if (blank(text)) throw new HttpError(400, "empty message");
        if (u.availableQuestions <= 0) throw new HttpError(405, "no topics left");
        long since = num(in, "time", 0);
        addMessage(u.id, text, (int) num(in, "msgType", 0), (int) num(in, "category", CATEGORY_GENERIC),
                true, str(in, "clientMessageId"));
        topic(u, -1, "question");
        u.freeTextAllowedPerQuestions = Math.max(0, u.freeTextAllowedPerQuestions - 1);
        return ok(chatReply(u, since));
    }

    private Reply upload(Headers headers, byte[] body) {
        User u = knownUser(headers.getFirst("USERID"));
        if (u.availablePhotoUpload <= 0) throw new HttpError(405, "no photo uploads left");
        byte[] data = filePart(headers.getFirst("Content-Type"), body);
        if (data == null || data.length == 0) throw new HttpError(400, "no file part");
        long since;
        try {
            since = Long.parseLong(String.valueOf(headers.getFirst("TIME")).trim());
        } catch (NumberFormatException e) {
            since = 0;
        }
        String name = "p" + (++fileSeq) + ".jpg";
        files.put(name, data);
        addMessage(u.id, baseUrl() + "/files/" + name, 1, CATEGORY_GENERIC, true, null);
        u.availablePhotoUpload -= 1;
        return ok(chatReply(u, since));
    }

    private Reply file(String name) {
        byte[] data = files.get(name);
        if (data == null) throw new HttpError(404, "no file " + name);
        return new Reply(200, data, "image/jpeg");
    }

    private Reply deviceToken(JsonObject in) {
        knownUser(str(in, "userId")).pushToken = str(in, "deviceToken");
        return empty();
    }

    private Reply packs(JsonObject in) {
        long since = num(in, "time", 0);
        List<Pack> list = new ArrayList<>();
        for (Pack p : packs.values()) if (Long.parseLong(p.createdAt) > since) list.add(p);
        String userId = str(in, "userId");
        User u = userId == null ? null : users.get(userId);
        String country = u == null || u.profile.country == null ? "" : u.profile.country.trim().toLowerCase(Locale.ROOT);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("packList", list);
        out.put("mostRecentPackCreatedDate", newestPackTime());
        out.put("countryIsoCode", ISO3_BY_COUNTRY_NAME.getOrDefault(country, ""));
        return ok(out);
    }

    private Reply referral(JsonObject in) {
        String referral = str(in, "referral"), referee = str(in, "referee");
        User inviter = referee == null ? null : users.get(referee);
        boolean credit = inviter != null && !referee.equals(referral)
                && (referral == null || !creditedReferrals.contains(referral));
        if (credit) {
            if (referral != null) creditedReferrals.add(referral);
            topic(inviter, 1, "referral");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("referral", referral);
        r.put("referee", referee);
        r.put("credited", credit);
        r.put("createdAt", tick());
        referrals.add(r);
        return empty();
    }

    private Reply checksum(JsonObject in) {
        User u = knownUser(str(in, "userId"));
        Pack pack = packs.get(str(in, "packId"));
        if (pack == null) throw new HttpError(400, "unknown pack");
        Payment p = newPayment(u.id, pack, "PENDING");
        p.orderId = "ORD" + (++orderSeq);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("orderId", p.orderId);
        out.put("cksum", sha256Hex(p.orderId + "|" + u.id + "|" + pack.packAmount));
        return ok(out);
    }

    private Reply paymentStatus(JsonObject in) {
        User u = knownUser(str(in, "userId"));
        Pack pack = packs.get(str(in, "packId"));
        String txn = str(in, "transactionId"), orderId = str(in, "orderId");
        if (pack == null || blank(txn)) throw new HttpError(400, "unknown pack or no transaction id");
        for (Payment p : payments) {
            if (txn.equals(p.transactionId)) throw new HttpError(409, "transaction already applied");
        }
        Payment payment = null;
        if (!blank(orderId)) {
            for (Payment p : payments) {
                if (orderId.equals(p.orderId) && u.id.equals(p.userId) && "PENDING".equals(p.status)
                        && pack.id.equals(p.packId)) payment = p;
            }
            if (payment == null) throw new HttpError(400, "no such pending order");
            payment.status = "SUCCESS";
        } else {
            payment = newPayment(u.id, pack, "SUCCESS");
        }
        payment.transactionId = txn;
        payment.channel = str(in, "channel");
        topic(u, pack.packMultiplier, "purchase " + pack.id);
        u.availablePhotoUpload += 1;
        return ok(counts(u));
    }

    private Reply adsView(JsonObject in) {
        String token = str(in, "id"), tmst = str(in, "tmst");
        if (blank(token) || blank(tmst)) throw new HttpError(400, "missing token or tmst");
        String plain;
        try {
            plain = AES.decrypt(token, AESUtility.REWARD_KEY);
        } catch (Exception e) {
            throw new HttpError(400, "token does not decrypt");
        }
        String head = "stas@#", tail = "#@sats#";
        if (!plain.startsWith(head) || !plain.endsWith(tail) || plain.length() < head.length() + tail.length()) {
            throw new HttpError(400, "bad token shape");
        }
        String[] parts = plain.substring(head.length(), plain.length() - tail.length()).split("#", -1);
        if (parts.length != 3 || blank(parts[2])) throw new HttpError(400, "bad token shape");
        User u = users.get(parts[0]);
        if (u == null) throw new HttpError(400, "token names unknown user");
        if (!parts[1].equals(tmst + "000")) throw new HttpError(400, "token time mismatch");
        if (!usedRewardTokens.add(token)) throw new HttpError(409, "token already used");
        topic(u, 1, "reward");
        return ok(counts(u));
    }

    private Reply paymentHistory(String userId) {
        User u = knownUser(userId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Payment p : payments) {
            if (!u.id.equals(p.userId)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("createdAt", p.createdAt);
            m.put("packAmount", p.packAmount);
            m.put("status", p.status);
            out.add(m);
        }
        out.sort(Comparator.comparing((Map<String, Object> m) -> (Long) m.get("createdAt")).reversed());
        return ok(out);
    }

    private Reply topicHistory(String userId) {
        User u = knownUser(userId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (TopicEntry t : topicHistory) {
            if (!u.id.equals(t.userId)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("createdAt", t.createdAt);
            m.put("topicAdded", t.topicAdded);
            m.put("status", t.status);
            out.add(m);
        }
        out.sort(Comparator.comparing((Map<String, Object> m) -> (Long) m.get("createdAt")).reversed());
        return ok(out);
    }

    private Reply paymentError(JsonObject in) {
        String userId = str(in, "userId");
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("userId", userId);
        e.put("channel", str(in, "channel"));
        e.put("errorCode", str(in, "errorCode"));
        e.put("errorMsg", str(in, "errorMsg"));
        e.put("createdAt", tick());
        paymentErrors.add(e);
        if (userId != null && users.containsKey(userId)) {
            Payment pending = null;
            for (Payment p : payments) {
                if (userId.equals(p.userId) && "PENDING".equals(p.status)) pending = p;
            }
            if (pending != null) {
                pending.status = "FAILURE";
                pending.channel = str(in, "channel");
            } else {
                newPayment(userId, null, "FAILURE").channel = str(in, "channel");
            }
        }
        return empty();
    }

    private Reply contactUs(JsonObject in) {
        String text = str(in, "feedback");
        if (blank(text)) throw new HttpError(400, "empty feedback");
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("userId", str(in, "userId"));
        f.put("feedback", text);
        f.put("rating", str(in, "rating"));
        f.put("createdAt", tick());
        feedback.add(f);
        return empty();
    }

    private Reply login(JsonObject in) {
        String token = str(in, "authToken"), userId = str(in, "userId");
        if (blank(token)) throw new HttpError(400, "no auth token");
        User u = null;
        for (User x : users.values()) if (token.equals(x.authToken)) u = x;
        if (u == null && userId != null) u = users.get(userId);
        if (u == null) {
            u = createUser();
            welcome(u);
        }
        giveToken(u, token);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", u.id);
        out.put("fullName", u.profile.fullName);
        return ok(out);
    }

    private Reply auth(JsonObject in) {
        User u = knownUser(str(in, "userId"));
        String token = str(in, "authToken");
        if (blank(token)) throw new HttpError(400, "no auth token");
        giveToken(u, token);
        return empty();
    }

    /** An auth token belongs to one user at a time. */
    private void giveToken(User u, String token) {
        for (User x : users.values()) if (token.equals(x.authToken)) x.authToken = null;
        u.authToken = token;
    }

    // ---- question bank ("Preshan") ----------------------------------------------------------

    /** category id -> {english question, hindi (romanized) question}. */
    private static final Map<Integer, String[]> QUESTIONS = new LinkedHashMap<>();
    /** category id -> language -> answers, picked by sn modulo their count. */
    private static final Map<Integer, Map<String, String[]>> ANSWERS = new LinkedHashMap<>();

    private static void seed(int category, String eng, String hin, String[] engAnswers, String[] hinAnswers) {
        QUESTIONS.put(category, new String[] {eng, hin});
        ANSWERS.put(category, Map.of("eng", engAnswers, "hin", hinAnswers));
    }

    static {
        seed(101, "When will I get a good job?", "Meri achhi naukri kab lagegi?",
                new String[] {"Saturn favours steady effort; a new opening is likely within six months.",
                        "Jupiter's transit brings recognition; apply where your skills are already known.",
                        "Delays are temporary; keep preparing and the right offer will come."},
                new String[] {"Shani mehnat ka phal dega; chhah mahine mein naya avsar mil sakta hai.",
                        "Guru ka gochar samman dilayega; jahan aapki pehchaan hai wahan aavedan karein.",
                        "Deri kuch samay ki hai; taiyari jaari rakhein, sahi prastav aayega."});
        seed(102, "When will I get married?", "Meri shaadi kab hogi?",
                new String[] {"Venus strengthens your seventh house soon; talks started this year go well.",
                        "Be patient for a few months; a match through family is indicated.",
                        "Your chart shows a harmonious partnership after a short wait."},
                new String[] {"Shukra jald saatve bhav ko mazboot karega; is saal ki baatchit safal rahegi.",
                        "Kuch mahine dhairya rakhein; parivaar ke madhyam se rishta banega.",
                        "Thode intezaar ke baad aapki kundli sukhad saath dikhati hai."});
        seed(103, "How will my health be this year?", "Is saal mera swasthya kaisa rahega?",
                new String[] {"Overall good; watch digestion and keep a regular routine.",
                        "Mars asks for rest after exertion; minor strain passes quickly.",
                        "Energy improves in the second half of the year."},
                new String[] {"Kul milakar achha; paachan ka dhyan rakhein aur niyamit dincharya rakhein.",
                        "Mangal aaram ki salah deta hai; chhoti thakan jaldi door hogi.",
                        "Saal ke doosre hisse mein urja badhegi."});
        seed(104, "Will my financial condition improve?", "Kya meri aarthik sthiti sudhregi?",
                new String[] {"Yes; income rises gradually, avoid risky lending for now.",
                        "Jupiter supports savings; a long-pending payment may arrive.",
                        "Spend carefully for three months, then gains are indicated."},
                new String[] {"Haan; aay dheere dheere badhegi, abhi jokhim bhare udhaar se bachein.",
                        "Guru bachat mein madad karega; ruka hua paisa mil sakta hai.",
                        "Teen mahine soch samajh kar kharch karein, phir laabh ke yog hain."});
        seed(105, "Should I go abroad for work or study?", "Kya mujhe videsh jaana chahiye?",
                new String[] {"Rahu favours foreign travel; plans made now have good support.",
                        "Wait for the next favourable transit before deciding.",
                        "Study abroad looks more fruitful than work at this time."},
                new String[] {"Rahu videsh yatra ke paksh mein hai; abhi ki yojana safal hogi.",
                        "Nirnay se pehle agle shubh gochar ka intezaar karein.",
                        "Is samay naukri se zyada padhai ke liye videsh jaana shubh hai."});
    }

    private Reply questions(String lang) {
        int idx = "eng".equalsIgnoreCase(lang) ? 0 : "hin".equalsIgnoreCase(lang) ? 1 : -1;
        List<Map<String, Object>> list = new ArrayList<>();
        if (idx >= 0) {
            QUESTIONS.forEach((cat, texts) -> {
                Map<String, Object> q = new LinkedHashMap<>();
                q.put("questionCategoryId", cat);
                q.put("question", texts[idx]);
                list.add(q);
            });
        }
        return ok(Map.of("questionsList", list));
    }

    private Reply answerFor(String lang, String category, String sn) {
        Map<String, String[]> byLang;
        try {
            byLang = ANSWERS.get(Integer.parseInt(String.valueOf(category).trim()));
        } catch (NumberFormatException e) {
            byLang = null;
        }
        if (byLang == null) throw new HttpError(404, "unknown category " + category);
        String[] answers = byLang.getOrDefault(lang == null ? "hin" : lang.toLowerCase(Locale.ROOT), byLang.get("hin"));
        long n;
        try {
            n = Long.parseLong(String.valueOf(sn).trim());
        } catch (NumberFormatException e) {
            n = 0;
        }
        return ok(Map.of("answer", answers[(int) Math.floorMod(n, (long) answers.length)]));
    }

    // ---- small utilities ---------------------------------------------------------------------

    private static Map<String, String> countryNames() {
        Map<String, String> m = new HashMap<>();
        for (String code : Locale.getISOCountries()) {
            Locale l = new Locale("", code);
            try {
                m.put(l.getDisplayCountry(Locale.ENGLISH).toLowerCase(Locale.ROOT), l.getISO3Country());
            } catch (java.util.MissingResourceException ignored) {
                // no ISO3 code for this country
            }
        }
        return m;
    }

    private static String sha256Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes of the multipart part named "file", or null. */
    private static byte[] filePart(String contentType, byte[] body) {
        if (contentType == null) return null;
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.regionMatches(true, 0, "boundary=", 0, 9)) boundary = param.substring(9).replace("\"", "");
        }
        if (blank(boundary)) return null;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, headerEnd, start);
            if (headEnd < 0) break;
            String partHeaders = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            int dataStart = headEnd + headerEnd.length;
            int next = indexOf(body, nextDelimiter, dataStart);
            if (next < 0) break;
            if (FILE_PART.matcher(partHeaders).find()) return Arrays.copyOfRange(body, dataStart, next);
            pos = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
