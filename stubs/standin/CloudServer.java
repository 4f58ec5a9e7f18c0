// Stand-in for the cloud account/device server: an in-memory HTTP server on 127.0.0.1 answering the app's /api/v1 form POSTs.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CloudServer {
    private static final int OK = 1;
    private static final int FAIL = 2;
    private static final int ALREADY_BOUND = 101;
    private static final int WAKE_SECONDS = 5;
    private static final double DEFAULT_LAT = 22.543096;
    private static final double DEFAULT_LNG = 114.057865;
    private static final List<String> AUTH_PATHS = Arrays.asList("/api/v1/updateuserpassword", "/api/v1/updateuser",
            "/api/v1/msgList", "/api/v1/getMsgUnreadCount", "/api/v1/setMsgStatus", "/api/v1/getAppNewestVer",
            "/api/v1/binding", "/api/v1/unbinding", "/api/v1/updatedevice", "/api/v1/getUidByImei",
            "/api/v1/getDevLastBootTimeByImei", "/api/v1/getDevLastConnectTimeByImei", "/api/v1/lastPosition");

    private static class User {
        int id;
        String cellphone;
        String password;
        String token = "";
        String alarmPushSw = "0";
        String sos = "0";
        String ice = "";
        String pushId = "";
    }

    private static class Device {
        long id;
        int owner;
        String imei;
        String tutkuid;
        String iccid;
        String devtype = "4G";
        String simtype = "1";
        String name;
        String imsi;
        long createtime;
        long updatetime;
    }

    /** The camera itself, known by IMEI whether or not it is bound. */
    private static class Cam {
        String state = "2";
        long bootTime;
        long lastConnect;
        long wakeDoneAt;
        double lat = DEFAULT_LAT;
        double lng = DEFAULT_LNG;
    }

    private static class Message {
        int id;
        String cellphone;
        String title;
        String message;
        long createtime;
        boolean read;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Long, Device> devices = new LinkedHashMap<>();
    private final Map<String, Cam> cams = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private int nextUserId = 1;
    private long nextDeviceId = 1;
    private int nextMessageId = 1;
    private String appVersion = "1.0.0";
    private volatile boolean available = true;

    private CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static CloudServer start() {
        try {
            CloudServer cloud = new CloudServer();
            cloud.server.start();
            return cloud;
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in did not start", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized String smsCode(String cellphone) {
        return codes.get(cellphone);
    }

    /** "2" online, "1" asleep (accoff), "0" offline. */
    public synchronized void setDeviceState(String imei, String state) {
        Cam c = cam(imei);
        c.wakeDoneAt = 0;
        if ("2".equals(state) && !"2".equals(c.state)) {
            c.bootTime = System.currentTimeMillis();
        }
        c.state = state;
    }

    public synchronized void setPosition(String imei, double lat, double lng) {
        Cam c = cam(imei);
        c.lat = lat;
        c.lng = lng;
    }

    public synchronized void addMessage(String cellphone, String title, String message) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.cellphone = cellphone;
        m.title = title;
        m.message = message;
        m.createtime = System.currentTimeMillis() / 1000;
        messages.add(m);
    }

    public synchronized void setAppVersion(String ver) {
        appVersion = ver;
    }

    /** While false, every request is answered 503 Service Unavailable, as by a server that is down. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!available) {
                ex.sendResponseHeaders(503, -1);
                return;
            }
            String path = ex.getRequestURI().getPath().trim();
            if (path.startsWith("/download/") && path.endsWith(".apk")) {
                // The download is a zip holding only version.txt with the current appVersion, not
                // an installable app package, though it is sent with the Android package content
                // type.
                byte[] apk = apkBytes();
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, apk.length);
                ex.getResponseBody().write(apk);
                return;
            }
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String host = ex.getRequestHeaders().getFirst("Host");
            Map<String, Object> reply;
            synchronized (this) {
                reply = answer(path, form, ex.getRequestHeaders().getFirst("Authorization"),
                        host == null ? url() : "http://" + host);
            }
            int status = 200;
            if (reply == null) {
                status = 404;
                reply = fail(FAIL, "unknown path " + path);
            }
            byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> form, String auth, String base) {
        long now = System.currentTimeMillis();
        switch (path) {
            case "/api/v1/sendsmscode": {
                String phone = form.get("cellphone");
                if (phone.isEmpty()) return fail(FAIL, "cellphone is required");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                // The code is only printed to standard output and kept for smsCode; no SMS is
                // sent.
                System.out.println("[cloud] SMS code for " + phone + ": " + code);
                return ok("");
            }
            case "/api/v1/register": {
                String phone = form.get("cellphone");
                if (phone.isEmpty() || form.get("password").isEmpty()) return fail(FAIL, "cellphone and password are required");
                if (!form.get("code").equals(codes.get(phone))) return fail(FAIL, "wrong verification code");
                if (users.containsKey(phone)) return fail(FAIL, "this account already exists");
                User u = new User();
                u.id = nextUserId++;
                u.cellphone = phone;
                u.password = form.get("password");
                users.put(phone, u);
                codes.remove(phone);
                return ok("");
            }
            case "/api/v1/forgetpwd": {
                String phone = form.get("cellphone");
                User u = users.get(phone);
                if (u == null) return fail(FAIL, "no such account");
                if (!form.get("code").equals(codes.get(phone))) return fail(FAIL, "wrong verification code");
                if (form.get("password").isEmpty()) return fail(FAIL, "password is required");
                u.password = form.get("password");
                codes.remove(phone);
                return ok("");
            }
            case "/api/v1/login": {
                User u = users.get(form.get("cellphone"));
                if (u == null || !u.password.equals(form.get("password"))) return fail(FAIL, "wrong account or password");
                if (u.token.isEmpty()) u.token = newToken();
                u.pushId = form.get("userPushId");
                List<Object> list = new ArrayList<>();
                for (Device d : devices.values()) {
                    if (d.owner == u.id) list.add(deviceJson(d));
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("id", u.id);
                data.put("token", u.token);
                data.put("alarmPushSw", u.alarmPushSw);
                data.put("sos", u.sos);
                data.put("ice", u.ice);
                data.put("devices", list);
                return ok(data);
            }
            case "/api/v1/online": {
                if (form.get("imei").isEmpty()) return fail(FAIL, "imei is required");
                return ok(cam(form.get("imei")).state);
            }
            case "/api/v1/wakeup": {
                if (form.get("imei").isEmpty()) return fail(FAIL, "imei is required");
                Cam c = cam(form.get("imei"));
                if ("2".equals(c.state)) return ok("0");
                if ("0".equals(c.state)) return ok("-1");
                if (c.wakeDoneAt == 0) c.wakeDoneAt = now + WAKE_SECONDS * 1000L;
                return ok(String.valueOf(Math.max(1, (c.wakeDoneAt - now + 999) / 1000)));
            }
            default:
                break;
        }
        User me = null;
        for (User u : users.values()) {
            if (!u.token.isEmpty() && u.token.equals(auth)) me = u;
        }
        if (!AUTH_PATHS.contains(path)) return null;
        if (me == null) return fail(FAIL, "not logged in");
        switch (path) {
            case "/api/v1/updateuserpassword": {
                if (!ownsUid(me, form)) return fail(FAIL, "uid does not match the token");
                if (!me.password.equals(form.get("oldpassword"))) return fail(FAIL, "wrong old password");
                if (form.get("newpassword").isEmpty()) return fail(FAIL, "new password is required");
                me.password = form.get("newpassword");
                return ok("");
            }
            case "/api/v1/updateuser": {
                if (!ownsUid(me, form)) return fail(FAIL, "uid does not match the token");
                String phone = form.get("cellphone");
                if (!phone.isEmpty() && !phone.equals(me.cellphone)) {
                    if (users.containsKey(phone)) return fail(FAIL, "this account already exists");
                    users.remove(me.cellphone);
                    for (Message m : messages) {
                        if (m.cellphone.equals(me.cellphone)) m.cellphone = phone;
                    }
                    me.cellphone = phone;
                    users.put(phone, me);
                }
                if (!form.get("password").isEmpty()) me.password = form.get("password");
                if (!form.get("alarmPushSw").isEmpty()) me.alarmPushSw = form.get("alarmPushSw");
                if (!form.get("sos").isEmpty()) me.sos = form.get("sos");
                if (!form.get("ice").isEmpty()) me.ice = form.get("ice");
                return ok("");
            }
            case "/api/v1/msgList": {
                if (!me.cellphone.equals(form.get("cellphone"))) return fail(FAIL, "cellphone does not match the token");
                List<Object> list = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message m = messages.get(i);
                    if (!m.cellphone.equals(me.cellphone)) continue;
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", m.id);
                    item.put("createtime", m.createtime);
                    item.put("title", m.title);
                    item.put("message", m.message);
                    item.put("status", m.read ? "1" : "0");
                    list.add(item);
                }
                return ok(list);
            }
            case "/api/v1/getMsgUnreadCount": {
                if (!me.cellphone.equals(form.get("cellphone"))) return fail(FAIL, "cellphone does not match the token");
                int count = 0;
                for (Message m : messages) {
                    if (m.cellphone.equals(me.cellphone) && !m.read) count++;
                }
                return ok(String.valueOf(count));
            }
            case "/api/v1/setMsgStatus": {
                String status = form.get("status");
                if (!"1".equals(status) && !"2".equals(status)) return fail(FAIL, "status must be 1 or 2");
                List<String> ids = new ArrayList<>();
                for (String s : form.get("msgid").split(",")) ids.add(s.trim());
                for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                    Message m = it.next();
                    if (!m.cellphone.equals(me.cellphone) || !ids.contains(String.valueOf(m.id))) continue;
                    if ("2".equals(status)) it.remove();
                    else m.read = true;
                }
                return ok("");
            }
            case "/api/v1/getAppNewestVer": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("ver", appVersion);
                data.put("url", base + "/download/app-" + appVersion + ".apk");
                return ok(data);
            }
            case "/api/v1/binding": {
                if (!ownsUid(me, form)) return fail(FAIL, "uid does not match the token");
                String imei = form.get("imei");
                if (imei.isEmpty()) return fail(FAIL, "imei is required");
                if (deviceByImei(imei) != null) return fail(ALREADY_BOUND, "This device is already bound");
                Device d = new Device();
                d.id = nextDeviceId++;
                d.owner = me.id;
                d.imei = imei;
                d.tutkuid = G4Camera.UID_PREFIX + imei;
                d.iccid = form.get("iccid");
                String digits = "0000000000" + imei.replaceAll("\\D", "");
                d.imsi = "46001" + digits.substring(digits.length() - 10);
                d.name = "DVR-" + imei.substring(Math.max(0, imei.length() - 4));
                d.createtime = now;
                d.updatetime = now;
                devices.put(d.id, d);
                cam(imei);
                return ok(deviceJson(d));
            }
            case "/api/v1/unbinding":
            case "/api/v1/updatedevice": {
                if (!ownsUid(me, form)) return fail(FAIL, "uid does not match the token");
                Device d = null;
                try {
                    d = devices.get(Long.parseLong(form.get("did")));
                } catch (NumberFormatException e) {
                    // falls through to the refusal below
                }
                if (d == null || d.owner != me.id) return fail(FAIL, "no such device");
                if (path.equals("/api/v1/unbinding")) {
                    devices.remove(d.id);
                    return ok("");
                }
                if (form.get("name").isEmpty()) return fail(FAIL, "name is required");
                d.name = form.get("name");
                d.updatetime = now;
                return ok("");
            }
            case "/api/v1/getUidByImei":
            case "/api/v1/getDevLastBootTimeByImei":
            case "/api/v1/getDevLastConnectTimeByImei":
            case "/api/v1/lastPosition": {
                Device d = deviceByImei(form.get("imei"));
                if (d == null || d.owner != me.id) return fail(FAIL, "no such device");
                Cam c = cam(d.imei);
                if (path.endsWith("getUidByImei")) return ok(d.tutkuid);
                if (path.endsWith("BootTimeByImei")) return ok(String.valueOf(c.bootTime));
                if (path.endsWith("ConnectTimeByImei")) return ok(String.valueOf(c.lastConnect));
                return ok(positionJson(c.lat, c.lng));
            }
            default:
                return null;
        }
    }

    private Cam cam(String imei) {
        long now = System.currentTimeMillis();
        Cam c = cams.get(imei);
        if (c == null) {
            c = new Cam();
            c.bootTime = now;
            cams.put(imei, c);
        }
        if (c.wakeDoneAt > 0 && now >= c.wakeDoneAt) {
            c.state = "2";
            c.bootTime = c.wakeDoneAt;
            c.wakeDoneAt = 0;
        }
        if ("2".equals(c.state)) c.lastConnect = now;
        return c;
    }

    private Device deviceByImei(String imei) {
        for (Device d : devices.values()) {
            if (d.imei.equals(imei)) return d;
        }
        return null;
    }

    private static boolean ownsUid(User me, Map<String, String> form) {
        return String.valueOf(me.id).equals(form.get("uid"));
    }

    private static Map<String, Object> deviceJson(Device d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d.id);
        m.put("imei", d.imei);
        m.put("tutkuid", d.tutkuid);
        m.put("iccid", d.iccid);
        m.put("devtype", d.devtype);
        m.put("simtype", d.simtype);
        m.put("name", d.name);
        m.put("createtime", d.createtime);
        m.put("updatetime", d.updatetime);
        m.put("imsi", d.imsi);
        return m;
    }

    /** x/y are WGS-84 longitude/latitude, then the GCJ-02 and BD-09 forms the map apps use; all degrees x 1e6. */
    private String positionJson(double lat, double lng) {
        double gcjLat = lat;
        double gcjLng = lng;
        if (lng > 72.004 && lng < 137.8347 && lat > 0.8293 && lat < 55.8271) {
            double a = 6378245.0;
            double ee = 0.00669342162296594323;
            double x = lng - 105.0;
            double y = lat - 35.0;
            double wave = (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3;
            double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + wave
                    + (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2 / 3
                    + (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2 / 3;
            double dLng = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + wave
                    + (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2 / 3
                    + (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
            double radLat = lat / 180 * Math.PI;
            double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
            double sqrtMagic = Math.sqrt(magic);
            gcjLat = lat + (dLat * 180) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
            gcjLng = lng + (dLng * 180) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        }
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(gcjLng * gcjLng + gcjLat * gcjLat) + 0.00002 * Math.sin(gcjLat * xPi);
        double theta = Math.atan2(gcjLat, gcjLng) + 0.000003 * Math.cos(gcjLng * xPi);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("x", Math.round(lng * 1e6));
        m.put("y", Math.round(lat * 1e6));
        m.put("bd09_x", Math.round((z * Math.cos(theta) + 0.0065) * 1e6));
        m.put("bd09_y", Math.round((z * Math.sin(theta) + 0.006) * 1e6));
        m.put("gcj09_x", Math.round(gcjLng * 1e6));
        m.put("gcj09_y", Math.round(gcjLat * 1e6));
        return gson.toJson(m);
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private synchronized byte[] apkBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(appVersion.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errorCode", OK);
        m.put("msg", "success");
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errorCode", code);
        m.put("msg", msg);
        m.put("data", "");
        return m;
    }

    /** Form fields, URL-decoded as UTF-8; a field that was not sent reads as "". */
    private static Map<String, String> form(String body) {
        return Common.decodePairs(body, new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                String v = super.get(key);
                return v == null ? "" : v;
            }
        });
    }
}
