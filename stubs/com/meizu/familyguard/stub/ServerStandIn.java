package com.meizu.familyguard.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the family-guard server, which can't be had: a small HTTP server on this machine
 * that keeps accounts, devices, relations, invites, timelines, blacklists, limits, fences,
 * config, festivals, app categories, workdays and each device's push queue in memory, and
 * computes every answer from that state and the request. Answers are {code, message, value};
 * code 200 is success. An SMS it "sends" (sign-in codes, invite links) is printed to its log.
 *
 * <p>Start: {@code mvn -q compile exec:exec@run-server [-Dfg.port=8787]}; tests start it in-process
 * with {@link #start(int)} on a free port (0).
 *
 * <p>Push types it queues besides those the app already knows (2 relation confirm, 6 login,
 * 117 relation removed, 120 relation refresh, and uploaded timeline events with their own type):
 * geofence in (93) and out (94) events, {@link #PUSH_LOCATION_REQUEST}, {@link #PUSH_LOCATION_SWITCH},
 * {@link #PUSH_HEALTH_REQUEST} (to the guardian: with the guarded phone's usage as content), {@link #PUSH_LIMITS}, {@link #PUSH_OPERATION}, {@link #PUSH_REMOTE},
 * {@link #PUSH_BLACKLIST}, {@link #PUSH_QUIT_REQUEST}, {@link #PUSH_FENCE} (the guardian's fence edits:
 * type 1 add, 2 change, 3 remove), {@link #PUSH_LOCATION} (a fix the guarded phone reported).
 */
public final class ServerStandIn {
    public static final int PUSH_CONFIRM = 2;
    public static final int PUSH_LOGIN = 6;
    public static final int PUSH_REMOVED = 117;
    public static final int PUSH_REFRESH = 120;
    public static final int PUSH_LOCATION_REQUEST = 130;
    public static final int PUSH_LOCATION_SWITCH = 131;
    public static final int PUSH_HEALTH_REQUEST = 132;
    public static final int PUSH_LIMITS = 133;
    public static final int PUSH_FENCE = 134;
    public static final int PUSH_OPERATION = 135;
    public static final int PUSH_REMOTE = 136;
    public static final int PUSH_BLACKLIST = 137;
    public static final int PUSH_QUIT_REQUEST = 138;
    public static final int PUSH_LOCATION = 139;

    /** Timeline types counted as risks (call and SMS intercepts) and as geofence events. */
    private static final Set<Integer> RISK_TYPES = Set.of(8, 9);
    private static final Set<Integer> FENCE_TYPES = Set.of(93, 94);
    private static final int PAGE = 50;
    private static final long CODE_TTL = 5 * 60_000L;
    private static final long CODE_INTERVAL = 60_000L;

    private final HttpServer server;
    private final List<String> sms = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;

    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<Long, Relation> relations = new LinkedHashMap<>();
    private final Map<String, Integer> categories = new HashMap<>();
    private final TreeMap<String, Integer> workdays = new TreeMap<>();
    private final List<JSONObject> festivals = new ArrayList<>();
    private final JSONObject config = new JSONObject();
    private long configModified = 0;

    private static final class Code { String code; long time; }
    private static final class Account { String phone; String imsi; String imei; int status = 1; }
    private static final class Device {
        String imei; String imsi; String phone; String pendingPhone; String pushId; boolean pushOn = true;
        int appVersion, flymeVersion, remoteFlag;
        final List<JSONObject> queue = new ArrayList<>();
    }
    private static final class Relation {
        long id; String masterPhone, masterImsi, masterImei, salvePhone, salveImsi, salveImei;
        int role, subType, status, operation;
        String remark, childRemark, inviteCode, limits;
        boolean locationEnabled; long createTime, updateTime, limitsTime;
        final List<JSONObject> timeline = new ArrayList<>();
        final Set<String> blacklist = new LinkedHashSet<>();
        final Map<Long, JSONObject> fences = new LinkedHashMap<>();
        final List<JSONObject> locations = new ArrayList<>();
    }

    /** A failed answer: the code and message go back to the client. */
    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private interface Handler { Object handle(JSONObject body, Device device); }

    private final Map<String, Handler> routes = new HashMap<>();

    private ServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newSingleThreadExecutor());
        server.createContext("/", this::serve);
        routes();
    }

    public static ServerStandIn start(int port) throws IOException {
        ServerStandIn s = new ServerStandIn(port);
        s.server.start();
        log("server stand-in listening on " + s.url());
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { server.stop(0); }

    /** The server's category of an app (CategoryEntity ids). */
    public synchronized void putCategory(String pkg, int cateId) {
        categories.put(pkg, cateId);
    }

    /** An adjusted day, "yyyy-MM-dd": status 2 a working day, any other an off day. */
    public synchronized void putWorkday(String date, int status) {
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail(400, "date is yyyy-MM-dd");
        workdays.put(date, status);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("fg.port", 8787));
    }

    private static void log(String line) {
        System.out.println("[server] " + line);
    }

    /** Prints an SMS the server "sends" and keeps it for {@link #sentSms()}. */
    private void sms(String phone, String text) {
        sms.add("to " + phone + ": " + text);
        log("SMS to " + phone + ": " + text);
    }

    /** Every SMS sent so far, oldest first ("to PHONE: TEXT"). */
    public synchronized List<String> sentSms() {
        return new ArrayList<>(sms);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                out = page(path).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                String raw = read(exchange.getRequestBody());
                String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                // The app's provider relays other apps' calls as a form (penetrate) or as an AES-sealed
                // JSON text (proxy); both get an AES-sealed answer.
                boolean form = contentType.startsWith("application/x-www-form-urlencoded");
                boolean sealed = form || contentType.startsWith("text/plain");
                JSONObject body = raw.isEmpty() ? new JSONObject() : form ? formBody(raw)
                        : JSON.parseObject(sealed ? aes(Cipher.DECRYPT_MODE, raw) : raw);
                Object answer;
                synchronized (this) {
                    answer = dispatch(path, body, exchange);
                }
                String json = JSON.toJSONString(answer);
                out = (sealed ? aes(Cipher.ENCRYPT_MODE, json) : json).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            out = JSON.toJSONString(result(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    private static JSONObject formBody(String raw) {
        JSONObject o = new JSONObject(true);
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                o.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return o;
    }

    /** AES/CBC with the key and IV of the settings fg.aes.key / fg.aes.iv, Base64 text, as the app's AESUtils. */
    private static String aes(int mode, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(System.getProperty("fg.aes.key").getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(System.getProperty("fg.aes.iv").getBytes(StandardCharsets.UTF_8)));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getMimeEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new Fail(400, "not sealed with this key: " + e);
        }
    }

    private static JSONObject result(int code, String message, Object value) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("message", message);
        o.put("value", value);
        return o;
    }

    private Object dispatch(String path, JSONObject body, HttpExchange exchange) {
        String key = path.startsWith("/v3/") ? path.substring(4) : path.substring(1);
        Handler handler = routes.get(key);
        if (handler == null) {
            return result(404, "no such path: " + path, null);
        }
        Device device = device(exchange.getRequestHeaders().getFirst("X-Device-Id"),
                exchange.getRequestHeaders().getFirst("X-Device-Imsi"), exchange.getRequestHeaders().getFirst("X-Push-Id"));
        if (body.containsKey("appVersion")) {
            // What the calling phone is (the app's calls name it): handed to the other side of its relations.
            device.appVersion = body.getIntValue("appVersion");
            device.flymeVersion = body.getIntValue("flymeVersion");
            device.remoteFlag = body.getIntValue("remoteFlag");
        }
        try {
            return result(200, "ok", handler.handle(body, device));
        } catch (Fail f) {
            log(key + " failed: " + f.code + " " + f.getMessage());
            return result(f.code, f.getMessage(), null);
        }
    }

    private static String page(String path) {
        return "<html><body>Family guard (server stand-in)" + path + "</body></html>";
    }

    // ---------------------------------------------------------------- state helpers

    private Device device(String imei, String imsi, String pushId) {
        String id = imei == null || imei.isEmpty() ? "unknown" : imei;
        Device d = devices.computeIfAbsent(id, k -> { Device n = new Device(); n.imei = k; return n; });
        if (imsi != null && !imsi.isEmpty()) d.imsi = imsi;
        // A push id stays with the device that registered it.
        if (pushId != null && !pushId.isEmpty() && devices.values().stream().noneMatch(x -> pushId.equals(x.pushId))) d.pushId = pushId;
        return d;
    }

    private static String phone(JSONObject body, String name) {
        String phone = body.getString(name);
        if (phone == null || !phone.matches("\\+?\\d{5,15}")) {
            throw new Fail(11001, "phone format invalid");
        }
        return phone;
    }

    private Relation relation(JSONObject body) {
        Relation r = relations.get(body.getLongValue("relationId"));
        if (r == null) {
            throw new Fail(404, "relation does not exist");
        }
        return r;
    }

    private static boolean isChildRole(int role) {
        return role == 51 || role == 52 || role == 61 || role == 62;
    }

    private String newCode(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    /** Queues a message for every device signed in with the phone (and for a device id given); the message. */
    private JSONObject push(String phone, String imei, int type, Relation r, Object content) {
        JSONObject message = new JSONObject(true);
        message.put("id", nextId++);
        message.put("type", type);
        message.put("content", content == null ? null : content instanceof String ? content : JSON.toJSONString(content));
        message.put("createTime", System.currentTimeMillis());
        message.put("relationId", r == null ? 0 : r.id);
        for (Device d : devices.values()) {
            if ((phone != null && phone.equals(d.phone)) || (imei != null && imei.equals(d.imei))) {
                d.queue.add(message);
                log("push " + type + " queued for device " + d.imei);
            }
        }
        return message;
    }

    /** The side of the relation the calling device is not on. */
    private void pushOther(Device caller, Relation r, int type, Object content) {
        if (r.masterPhone.equals(caller.phone)) {
            push(r.salvePhone, r.salveImei, type, r, content);
        } else {
            push(r.masterPhone, r.masterImei, type, r, content);
        }
    }

    private JSONObject relationJson(Relation r) {
        JSONObject o = new JSONObject(true);
        o.put("relationId", r.id);
        o.put("masterPhone", r.masterPhone);
        o.put("masterImsi", r.masterImsi);
        o.put("masterImei", r.masterImei);
        o.put("salvePhone", r.salvePhone);
        o.put("salveImsi", r.salveImsi);
        o.put("salveImei", r.salveImei);
        o.put("role", r.role);
        o.put("subType", r.subType);
        o.put("remark", r.remark);
        o.put("childRemark", r.childRemark);
        o.put("status", r.status);
        o.put("locationEnabled", r.locationEnabled);
        o.put("createTime", r.createTime);
        o.put("updateTime", r.updateTime);
        return o;
    }

    private JSONObject addEvent(Relation r, Device from, int type, String content) {
        JSONObject e = new JSONObject(true);
        e.put("id", nextId++);
        e.put("triggerImsi", from.imsi);
        e.put("type", type);
        e.put("content", content);
        e.put("createTime", System.currentTimeMillis());
        r.timeline.add(e);
        return e;
    }

    private Relation findPair(String masterPhone, String salvePhone, String salveImei) {
        for (Relation r : relations.values()) {
            if (r.masterPhone.equals(masterPhone) && ((salvePhone != null && salvePhone.equals(r.salvePhone))
                    || (salveImei != null && salveImei.equals(r.salveImei)))) {
                return r;
            }
        }
        return null;
    }

    private void removeRelation(Relation r, Device caller) {
        relations.remove(r.id);
        pushOther(caller, r, PUSH_REMOVED, null);
        log("relation " + r.id + " removed");
    }

    private void sendInviteSms(Relation r) {
        r.inviteCode = newCode(8);
        // On the host the app's manifest routes to the app (its VIEW filter); the app accepts the code here.
        sms(r.salvePhone, r.masterPhone + " invites you to family guard: http://invite.example/ic/" + r.inviteCode);
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        // account
        routes.put("account/code", (b, d) -> {
            String phone = phone(b, "phone");
            Code c = codes.get(phone);
            long now = System.currentTimeMillis();
            if (c != null && now - c.time < CODE_INTERVAL) throw new Fail(307, "code requested too often");
            c = new Code();
            c.code = newCode(6);
            c.time = now;
            codes.put(phone, c);
            sms(phone, "sign-in code " + c.code);
            return null;
        });
        routes.put("account/login", (b, d) -> {
            String phone = phone(b, "phone");
            checkCode(phone, b.getString("code"));
            Account a = accounts.computeIfAbsent(phone, k -> { Account n = new Account(); n.phone = k; return n; });
            a.status = 1;
            d.pendingPhone = phone;
            return Long.toHexString(random.nextLong());
        });
        routes.put("account/bind", (b, d) -> {
            String phone = phone(b, "phone");
            if (!phone.equals(d.pendingPhone) && !phone.equals(d.phone)) throw new Fail(401, "not signed in with " + phone);
            bind(d, phone);
            return phone;
        });
        routes.put("account/modify", (b, d) -> {
            String phone = phone(b, "phone");
            String old = b.getString("oldPhone");
            Account a = accounts.get(old);
            if (a == null) throw new Fail(12001, "user does not exist");
            checkCode(phone, b.getString("code"));
            if (accounts.containsKey(phone)) throw new Fail(1020002, "number is in use");
            accounts.remove(old);
            a.phone = phone;
            accounts.put(phone, a);
            for (Relation r : relations.values()) {
                if (old.equals(r.masterPhone)) r.masterPhone = phone;
                if (old.equals(r.salvePhone)) r.salvePhone = phone;
            }
            for (Device x : devices.values()) if (old.equals(x.phone)) x.phone = phone;
            bind(d, phone);
            return phone;
        });
        routes.put("account/phone", (b, d) -> {
            String imsi = b.getString("imsi");
            for (Account a : accounts.values()) if (imsi != null && imsi.equals(a.imsi) && a.status == 1) return a.phone;
            return null;
        });
        routes.put("account/phoneInfo", (b, d) -> {
            JSONArray out = new JSONArray();
            for (Object p : b.getJSONArray("phones") == null ? new JSONArray() : b.getJSONArray("phones")) {
                Account a = accounts.get(String.valueOf(p));
                if (a != null) {
                    JSONObject o = new JSONObject(true);
                    o.put("phone", a.phone);
                    o.put("imsi", a.imsi);
                    o.put("imei", a.imei);
                    out.add(o);
                }
            }
            return out;
        });
        routes.put("account/logout", (b, d) -> signOut(b.getString("phone")));
        routes.put("account/revoke", (b, d) -> {
            String phone = signOut(b.getString("phone"));
            for (Relation r : new ArrayList<>(relations.values())) {
                if (phone.equals(r.masterPhone) || phone.equals(r.salvePhone)) {
                    Device as = new Device();
                    as.phone = phone;
                    removeRelation(r, as);
                }
            }
            return phone;
        });

        // relations
        routes.put("relation/invite", (b, d) -> invite(b, d, true));
        routes.put("relation/invitePhone", (b, d) -> invite(b, d, false));
        routes.put("relation/inviteAgain", (b, d) -> {
            Relation r = findPair(b.getString("masterPhone"), b.getString("salvePhone"), null);
            if (r == null) throw new Fail(404, "relation does not exist");
            if (r.status != 0) throw new Fail(102, "already linked");
            sendInviteSms(r);
            return String.valueOf(r.id);
        });
        routes.put("relation/accept", (b, d) -> {
            String code = b.getString("code");
            Relation r = null;
            for (Relation x : relations.values()) if (code != null && code.equals(x.inviteCode)) r = x;
            if (r == null || r.status != 0) throw new Fail(300, "invite invalid or expired");
            if (r.masterPhone.equals(d.phone)) throw new Fail(104, "cannot guard yourself");
            r.inviteCode = null;
            JSONObject status = new JSONObject();
            if (!b.getBooleanValue("accept")) {
                relations.remove(r.id);
                status.put("status", 2);
                push(r.masterPhone, r.masterImei, PUSH_CONFIRM, r, status);
                return String.valueOf(r.id);
            }
            r.status = 1;
            r.salveImei = d.imei;
            r.salveImsi = b.getString("imsi") != null ? b.getString("imsi") : d.imsi;
            r.updateTime = System.currentTimeMillis();
            Account a = accounts.computeIfAbsent(r.salvePhone, k -> { Account n = new Account(); n.phone = k; return n; });
            a.status = 1;
            bind(d, r.salvePhone);
            status.put("status", 1);
            push(r.masterPhone, r.masterImei, PUSH_CONFIRM, r, status);
            return String.valueOf(r.id);
        });
        routes.put("relation/list", (b, d) -> {
            // Without a phone: the relations this device is guarded in (a phone not signed in by number).
            String phone = b.getString("phone");
            JSONArray out = new JSONArray();
            for (Relation r : relations.values()) {
                if (phone == null ? d.imei.equals(r.salveImei) : phone.equals(r.masterPhone) || phone.equals(r.salvePhone)) {
                    JSONObject o = relationJson(r);
                    Device other = devices.get(phone != null && phone.equals(r.masterPhone) ? r.salveImei : r.masterImei);
                    if (other != null) {
                        o.put("appVersion", other.appVersion);
                        o.put("flymeVersion", other.flymeVersion);
                        o.put("remoteFlag", other.remoteFlag);
                    }
                    out.add(o);
                }
            }
            return out;
        });
        routes.put("relation/delete", (b, d) -> {
            removeRelation(relation(b), d);
            return null;
        });
        routes.put("relation/update", (b, d) -> {
            Relation r = relation(b);
            r.subType = b.getIntValue("subType");
            r.role = b.getIntValue("role");
            r.remark = b.getString("remark");
            r.childRemark = b.getString("childRemark");
            r.updateTime = System.currentTimeMillis();
            pushOther(d, r, PUSH_REFRESH, null);
            return null;
        });
        routes.put("relation/quit", (b, d) -> {
            Relation r = relation(b);
            if (isChildRole(r.role) && r.status == 1) {
                JSONObject e = addEvent(r, d, PUSH_QUIT_REQUEST, null);
                // The message id is the event's: the guardian answers it with operation/record.
                push(r.masterPhone, r.masterImei, PUSH_QUIT_REQUEST, r, e.getString("content")).put("id", e.getLongValue("id"));
                return String.valueOf(e.getLongValue("id"));
            }
            removeRelation(r, d);
            return null;
        });

        // timeline operations
        routes.put("operation/record", (b, d) -> {
            Relation r = relation(b);
            long eventId = b.getLongValue("eventId");
            int operation = b.getIntValue("operation");
            JSONObject event = null;
            for (JSONObject e : r.timeline) if (e.getLongValue("id") == eventId) event = e;
            if (event == null) throw new Fail(404, "event does not exist");
            event.put("operation", operation);
            // A quit request's answer (1 accepted, 0 refused) reaches the child before the relation ends.
            boolean quit = event.getIntValue("type") == PUSH_QUIT_REQUEST;
            if (quit || operation != 0) {
                JSONObject content = new JSONObject();
                content.put("eventId", eventId);
                content.put("operation", operation);
                pushOther(d, r, PUSH_OPERATION, content);
            }
            if (quit && operation == 1) {
                removeRelation(r, d);
            }
            return null;
        });
        routes.put("operation/send", (b, d) -> {
            Relation r = relation(b);
            r.operation = b.getIntValue("operation");
            JSONObject content = new JSONObject();
            content.put("operation", r.operation);
            pushOther(d, r, PUSH_OPERATION, content);
            return null;
        });
        routes.put("operation/reset", (b, d) -> {
            Relation r = relation(b);
            // Asking again: the guarded side is asked anew unless it granted limit management already.
            if (r.operation == 1) throw new Fail(13002, "already granted");
            r.operation = 0;
            JSONObject content = new JSONObject();
            content.put("operation", 0);
            pushOther(d, r, PUSH_OPERATION, content);
            return null;
        });

        // location, health, remote support
        routes.put("location/request", (b, d) -> {
            Relation r = linked(b);
            push(r.salvePhone, r.salveImei, PUSH_LOCATION_REQUEST, r, null);
            return null;
        });
        routes.put("location/switch", (b, d) -> {
            Relation r = linked(b);
            r.locationEnabled = b.getBooleanValue("open");
            JSONObject content = new JSONObject();
            content.put("open", r.locationEnabled);
            pushOther(d, r, PUSH_LOCATION_SWITCH, content);
            return null;
        });
        routes.put("location/fence", (b, d) -> {
            // The guarded phone reports where it is: in a fence (93), out of it (94), or no fence state (95).
            // The guardian's own edits of a fence are add (1), change (2) and remove (3).
            Relation r = linked(b);
            int type = b.getIntValue("type");
            JSONObject fence = b.getJSONObject("fence");
            if (fence == null) throw new Fail(400, "no fence");
            if (type >= 93) {
                r.fences.put(fence.getLongValue("id"), fence);
                if (FENCE_TYPES.contains(type)) {
                    JSONObject e = addEvent(r, d, type, fence.toJSONString());
                    pushOther(d, r, type, e.getString("content"));
                }
                return String.valueOf(fence.getLongValue("id"));
            }
            long id = fence.getLongValue("id");
            if (type == 1 || id == 0) {
                id = nextId++;
                fence.put("id", id);
                fence.put("version", 1);
                fence.put("createTime", System.currentTimeMillis());
            } else if (!r.fences.containsKey(id)) {
                throw new Fail(404, "fence does not exist");
            } else {
                fence.put("version", r.fences.get(id).getIntValue("version") + 1);
            }
            fence.put("updateTime", System.currentTimeMillis());
            if (type == 3) r.fences.remove(id); else r.fences.put(id, fence);
            JSONObject content = new JSONObject();
            content.put("type", type);
            content.put("fence", fence);
            pushOther(d, r, PUSH_FENCE, content);
            return String.valueOf(id);
        });
        routes.put("location/report", (b, d) -> {
            Relation r = linked(b);
            JSONObject fix = b.getJSONObject("location");
            if (fix == null) throw new Fail(400, "no location");
            fix.put("relationId", r.id);
            r.locations.add(0, fix);
            if (r.locations.size() > PAGE) r.locations.remove(PAGE);
            pushOther(d, r, PUSH_LOCATION, fix);
            return null;
        });
        routes.put("location/list", (b, d) -> {
            JSONArray out = new JSONArray();
            for (JSONObject fix : relation(b).locations) {
                if (fix.getLongValue("timestamp") > b.getLongValue("since")) out.add(fix);
            }
            return out;
        });
        routes.put("health/request", (b, d) -> {
            Relation r = linked(b);
            push(r.salvePhone, r.salveImei, PUSH_HEALTH_REQUEST, r, null);
            return null;
        });
        routes.put("health/report", (b, d) -> {
            // The guarded phone's answer goes to the guardian as it came, under the same type.
            Relation r = linked(b);
            JSONObject data = b.getJSONObject("data");
            if (data == null) throw new Fail(400, "no data");
            push(r.masterPhone, r.masterImei, PUSH_HEALTH_REQUEST, r, data);
            return null;
        });
        routes.put("remote/room", (b, d) -> {
            Relation r = linked(b);
            String other = r.masterPhone.equals(d.phone) ? r.salvePhone : r.masterPhone;
            boolean online = false;
            for (Device x : devices.values()) if (other.equals(x.phone) && x.pushId != null && x.pushOn) online = true;
            if (!online) throw new Fail(302, "the other side is offline");
            JSONObject content = b.getString("data") == null ? new JSONObject() : JSON.parseObject(b.getString("data"));
            String room = content.getString("roomId") != null ? content.getString("roomId") : "room-" + r.id + "-" + newCode(6);
            content.put("roomId", room);
            content.put("statusCode", 200);
            pushOther(d, r, PUSH_REMOTE, content);
            return room;
        });

        // config, festival, timeline
        routes.put("config", (b, d) -> {
            JSONObject o = new JSONObject(true);
            boolean updated = b.getLongValue("lastModify") < configModified;
            o.put("lastModify", configModified);
            o.put("updated", updated);
            if (updated) {
                o.put("phone", config.getJSONArray("phone"));
                o.put("sms", config.getJSONArray("sms"));
                o.put("smsPhone", config.getJSONArray("smsPhone"));
            }
            return o;
        });
        routes.put("festival", (b, d) -> {
            long now = System.currentTimeMillis();
            for (JSONObject f : festivals) {
                if (f.getLongValue("start") <= now && now <= f.getLongValue("end")) return f;
            }
            return null;
        });
        routes.put("timeline/stat", (b, d) -> {
            Relation r = relation(b);
            int risk = 0, fence = 0;
            for (JSONObject e : r.timeline) {
                if (RISK_TYPES.contains(e.getIntValue("type"))) risk++;
                if (FENCE_TYPES.contains(e.getIntValue("type"))) fence++;
            }
            JSONObject o = new JSONObject(true);
            o.put("risk", risk);
            o.put("geofence", fence);
            return o;
        });
        // A page of the newest events created at or before start (0: the newest of all), oldest
        // first, so a page joins the span loaded before it; count is how many there are up to
        // start, so count < limit says nothing older is left.
        routes.put("timeline/list", (b, d) -> {
            Relation r = relation(b);
            long start = b.getLongValue("start");
            List<JSONObject> before = new ArrayList<>();
            for (JSONObject e : r.timeline) if (start <= 0 || e.getLongValue("createTime") <= start) before.add(e);
            JSONObject o = new JSONObject(true);
            o.put("items", before.subList(Math.max(0, before.size() - PAGE), before.size()));
            o.put("count", before.size());
            o.put("limit", PAGE);
            return o;
        });
        routes.put("timeline/upload", (b, d) -> {
            Relation r = linked(b);
            JSONObject e = addEvent(r, d, b.getIntValue("type"), b.getString("content"));
            pushOther(d, r, e.getIntValue("type"), e.getString("content"));
            return String.valueOf(e.getLongValue("id"));
        });

        // blacklist
        routes.put("blacklist/list", (b, d) -> {
            JSONArray out = new JSONArray();
            for (String p : relation(b).blacklist) {
                JSONObject o = new JSONObject();
                o.put("phone", p);
                out.add(o);
            }
            return out;
        });
        routes.put("blacklist/add", (b, d) -> blacklist(b, d, true));
        routes.put("blacklist/remove", (b, d) -> blacklist(b, d, false));

        // limits
        routes.put("limit/get", (b, d) -> {
            Relation r = relation(b);
            if (r.limits == null) return null;
            JSONObject o = new JSONObject(true);
            o.put("id", r.id);
            o.put("type", PUSH_LIMITS);
            o.put("content", r.limits);
            o.put("createTime", r.limitsTime);
            o.put("relationId", r.id);
            return o;
        });
        // Reached through the app's provider (penetrate): whether the relation has anti-addiction
        // settings (limits) stored.
        routes.put("anti/conf/list.do", (b, d) -> {
            JSONObject info = new JSONObject();
            info.put("enable", relation(b).limits != null);
            JSONObject o = new JSONObject();
            o.put("info", info);
            return o;
        });
        routes.put("limit/switch", (b, d) -> {
            // The guarded side's answer to limit management (operation/send): 1 granted.
            return relation(b).operation;
        });
        routes.put("limit/upload", (b, d) -> {
            Relation r = linked(b);
            r.limits = b.getString("limits");
            r.limitsTime = System.currentTimeMillis();
            pushOther(d, r, PUSH_LIMITS, r.limits);
            return null;
        });

        // categories and workdays
        routes.put("digitalhealth/appcategories.do", (b, d) -> {
            JSONArray out = new JSONArray();
            JSONArray list = b.getJSONArray("pkgList");
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject p = list.getJSONObject(i);
                JSONObject o = new JSONObject(true);
                String pkg = p.getString("pkg");
                int sys = p.getIntValue("sys");
                Integer cate = categories.get(pkg);
                o.put("pkg", pkg);
                o.put("cateId", cate != null ? cate : sys == 1 ? 9999 : 9023);
                o.put("sys", sys);
                out.add(o);
            }
            return out;
        });
        routes.put("android/unauth/open/vacation/afterlastyear", (b, d) -> {
            Calendar c = Calendar.getInstance();
            String from = (c.get(Calendar.YEAR) - 1) + "-01-01";
            JSONArray out = new JSONArray();
            for (Map.Entry<String, Integer> e : workdays.tailMap(from, true).entrySet()) {
                JSONObject o = new JSONObject(true);
                o.put("date", e.getKey());
                o.put("status", e.getValue());
                out.add(o);
            }
            return out;
        });

        // push stand-in
        routes.put("push/register", (b, d) -> {
            Device x = device(b.getString("deviceId"), null, null);
            x.pushId = "push-" + x.imei;
            x.pushOn = true;
            return x.pushId;
        });
        routes.put("push/switch", (b, d) -> {
            Device x = byPushId(b.getString("pushId"));
            x.pushOn = b.getBooleanValue("on");
            return x.pushOn;
        });
        routes.put("push/poll", (b, d) -> {
            Device x = byPushId(b.getString("pushId"));
            if (!x.pushOn) return new JSONArray();
            JSONArray out = new JSONArray();
            out.addAll(x.queue);
            x.queue.clear();
            return out;
        });

        // state the stand-in is given (categories, workdays, config, festivals)
        routes.put("admin/category", (b, d) -> { putCategory(b.getString("pkg"), b.getIntValue("cateId")); return null; });
        routes.put("admin/workday", (b, d) -> { putWorkday(b.getString("date"), b.getIntValue("status")); return null; });
        routes.put("admin/config", (b, d) -> {
            for (String k : new String[]{"phone", "sms", "smsPhone"}) {
                if (b.containsKey(k)) config.put(k, b.getJSONArray(k));
            }
            configModified = System.currentTimeMillis();
            return configModified;
        });
        routes.put("admin/festival", (b, d) -> {
            b.put("id", nextId++);
            b.put("updateTime", System.currentTimeMillis());
            festivals.add(b);
            return b.getLongValue("id");
        });
    }

    private void checkCode(String phone, String code) {
        Code c = codes.get(phone);
        if (c == null || code == null || !c.code.equals(code)) throw new Fail(305, "code invalid");
        if (System.currentTimeMillis() - c.time > CODE_TTL) throw new Fail(308, "code expired");
        codes.remove(phone);
    }

    private void bind(Device d, String phone) {
        for (Device x : devices.values()) if (x != d && phone.equals(x.phone)) x.phone = null;
        d.phone = phone;
        d.pendingPhone = null;
        Account a = accounts.get(phone);
        a.imei = d.imei;
        if (d.imsi != null) a.imsi = d.imsi;
        log("device " + d.imei + " signed in as " + phone);
    }

    private String signOut(String phone) {
        Account a = accounts.get(phone);
        if (a == null) throw new Fail(12001, "user does not exist");
        a.status = -1;
        for (Device x : devices.values()) if (phone.equals(x.phone)) x.phone = null;
        return phone;
    }

    private Object invite(JSONObject b, Device d, boolean byCode) {
        String master = phone(b, "masterPhone");
        if (!master.equals(d.phone)) throw new Fail(401, "not signed in with " + master);
        String salvePhone = byCode ? b.getString("salvePhone") : phone(b, "salvePhone");
        String salveImei = b.getString("salveId");
        if (master.equals(salvePhone) || (salveImei != null && salveImei.equals(d.imei))) throw new Fail(104, "cannot guard yourself");
        if (byCode && salvePhone == null) {
            // The scanned device is known by its id once it has called the server; it needs no number.
            Device scanned = salveImei == null ? null : devices.get(salveImei);
            if (scanned == null) throw new Fail(12001, "the scanned device is unknown");
            salvePhone = scanned.phone;
        }
        if (findPair(master, salvePhone, salveImei) != null) throw new Fail(102, "already guarded");
        Relation r = new Relation();
        r.id = nextId++;
        r.masterPhone = master;
        r.masterImsi = b.getString("masterImsi");
        r.masterImei = d.imei;
        r.salvePhone = salvePhone;
        r.salveImsi = b.getString("salveImsi");
        r.salveImei = salveImei;
        r.role = b.getIntValue("role");
        r.subType = b.getIntValue("subType");
        r.remark = b.getString("remark");
        r.childRemark = b.getString("childRemark");
        r.createTime = r.updateTime = System.currentTimeMillis();
        relations.put(r.id, r);
        if (byCode) {
            r.status = 1;
            // The scanned device signs in with its id (login push).
            push(r.salvePhone, r.salveImei, PUSH_LOGIN, r, null);
        } else {
            r.status = 0;
            sendInviteSms(r);
        }
        log("relation " + r.id + " " + master + " -> " + salvePhone + " status " + r.status);
        return String.valueOf(r.id);
    }

    private Relation linked(JSONObject b) {
        Relation r = relation(b);
        if (r.status != 1) throw new Fail(409, "relation not linked yet");
        return r;
    }

    private Object blacklist(JSONObject b, Device d, boolean add) {
        Relation r = relation(b);
        String phone = phone(b, "phone");
        boolean changed = add ? r.blacklist.add(phone) : r.blacklist.remove(phone);
        if (changed) {
            JSONObject content = new JSONObject();
            content.put("phone", phone);
            content.put("add", add);
            pushOther(d, r, PUSH_BLACKLIST, content);
        }
        return null;
    }

    private Device byPushId(String pushId) {
        for (Device x : devices.values()) if (pushId != null && pushId.equals(x.pushId)) return x;
        throw new Fail(404, "push id not registered");
    }
}
