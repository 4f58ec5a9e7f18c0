// Stand-in for the Wi-Fi dash camera: an HTTP server on 127.0.0.1 answering the custom=1&cmd=N protocol, serving its SD card and pushing events.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The SD card is a temporary folder: CARDV/MOVIE (movies, locked ones in CARDV/MOVIE/RO) and CARDV/PHOTO.
 * A file's FPATH is "A:\CARDV\MOVIE\NAME" and its URL "http://host/CARDV/MOVIE/NAME". Movies carry one GPS
 * record per second ("yyyy,MM,dd,HH,mm,ss,A|V,lat,lng,km/h,course"): in a .TS as the payload of a packet
 * on PID 0x0300 starting with "GPSR", in an .MP4 in a moov/udta/gpsd box. Events go to every client
 * holding the cmd=3020 stream, one {@code <Function><Cmd>3020</Cmd><Status>code</Status></Function>}
 * per event.
 */
public class WifiCamera {
    private static final int OK = 0;
    private static final int FAIL = -1;
    private static final int BAD_PARAMETER = -2;
    private static final int NO_SUCH_COMMAND = -256;

    private static final int CMD_PHOTO_SIZE = 1002;
    private static final int CMD_MAX_PHOTO_NUM = 1003;
    private static final int CMD_RECORD = 2001;
    private static final int CMD_MOVIE_SIZE = 2002;
    private static final int CMD_CYCLIC_REC = 2003;
    private static final int CMD_WDR = 2004;
    private static final int CMD_MOTION_DETECT = 2006;
    private static final int CMD_AUDIO = 2007;
    private static final int CMD_DATE_OSD = 2008;
    private static final int CMD_MAX_REC_SEC = 2009;
    private static final int CMD_VIDEO_OUTPUT = 2010;
    private static final int CMD_GSENSOR = 2011;
    private static final int CMD_AUTO_RECORD = 2012;
    private static final int CMD_REC_TIME = 2016;
    private static final int CMD_TRIGGER_PHOTO = 2017;
    private static final int CMD_LIVE_VIEW_LINKS = 2019;
    private static final int CMD_MODE = 3001;
    private static final int CMD_WIFI_PASSWORD = 3004;
    private static final int CMD_DATE = 3005;
    private static final int CMD_TIME = 3006;
    private static final int CMD_POWER_OFF = 3007;
    private static final int CMD_DEVICE_LANGUAGE = 3008;
    private static final int CMD_TV_FORMAT = 3009;
    private static final int CMD_FORMAT = 3010;
    private static final int CMD_RESET = 3011;
    private static final int CMD_FW_VERSION = 3012;
    private static final int CMD_STATUS_MAP = 3014;
    private static final int CMD_FILE_LIST = 3015;
    private static final int CMD_HEARTBEAT = 3016;
    private static final int CMD_BATTERY = 3019;
    private static final int CMD_NOTIFY = 3020;
    private static final int CMD_SAVE_SETTINGS = 3021;
    private static final int CMD_CARD_STATUS = 3024;
    private static final int CMD_PIP_STYLE = 3028;
    private static final int CMD_REC_SIZE_LIST = 3030;
    private static final int CMD_MENU = 3031;
    private static final int CMD_THUMBNAIL = 4001;
    private static final int CMD_DELETE_FILE = 4003;
    private static final int CMD_FILE_INFO = 4005;
    private static final int CMD_PARK_GSENSOR = 8005;
    private static final int CMD_APP_LANGUAGE = 8008;
    private static final int CMD_IMEI = 8072;
    private static final int CMD_SWITCH_MODE = 8073;

    private static final int MODE_PHOTO = 0;
    private static final int MODE_MOVIE = 1;
    private static final int MODE_PLAYBACK = 2;

    private static final String MOVIE_DIR = "CARDV/MOVIE";
    private static final String LOCKED_DIR = "CARDV/MOVIE/RO";
    private static final String PHOTO_DIR = "CARDV/PHOTO";
    private static final int GPS_PID = 0x0300;
    private static final int VIDEO_PID = 0x0100;
    private static final int TS_PACKETS_PER_SECOND = 24;
    private static final long CARD_CAPACITY = 8L * 1000 * 1000 * 1000;
    private static final long MOVIE_BYTES_PER_SECOND = 1000 * 1000;
    private static final long PHOTO_BYTES = 300 * 1000;
    private static final int MAX_CLIP_SECONDS = 300;
    private static final String DEFAULT_PASSWORD = "12345678";
    private static final String FW_VERSION = "DVR-STANDIN-V1.0.3";
    private static final DateTimeFormatter FILE_NAME_TIME = DateTimeFormatter.ofPattern("yyyy_MMdd_HHmmss");
    private static final DateTimeFormatter LIST_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static final DateTimeFormatter GPS_TIME = DateTimeFormatter.ofPattern("yyyy,MM,dd,HH,mm,ss");

    private static final Map<Integer, String[]> MENUS = new LinkedHashMap<>();
    private static final Map<Integer, Integer> DEFAULTS = new LinkedHashMap<>();

    static {
        MENUS.put(CMD_PHOTO_SIZE, new String[]{"12M", "10M", "8M", "5M", "3M", "2M", "VGA"});
        MENUS.put(CMD_MOVIE_SIZE, new String[]{"1440P 2560x1440", "1080FHD 1920x1080", "720P 1280x720",
                "WVGA 848x480", "VGA 640x480"});
        MENUS.put(CMD_CYCLIC_REC, new String[]{"1 min", "3 min", "5 min"});
        MENUS.put(CMD_GSENSOR, new String[]{"Off", "Low", "Medium", "High"});
        MENUS.put(CMD_PARK_GSENSOR, new String[]{"Off", "Low", "High"});
        MENUS.put(CMD_VIDEO_OUTPUT, new String[]{"1080P30", "1080P60", "720P30", "720P60"});
        DEFAULTS.put(CMD_PHOTO_SIZE, 0);
        DEFAULTS.put(CMD_MOVIE_SIZE, 1);
        DEFAULTS.put(CMD_CYCLIC_REC, 1);
        DEFAULTS.put(CMD_WDR, 1);
        DEFAULTS.put(CMD_MOTION_DETECT, 0);
        DEFAULTS.put(CMD_AUDIO, 1);
        DEFAULTS.put(CMD_DATE_OSD, 1);
        DEFAULTS.put(CMD_VIDEO_OUTPUT, 0);
        DEFAULTS.put(CMD_GSENSOR, 2);
        DEFAULTS.put(CMD_AUTO_RECORD, 1);
        DEFAULTS.put(CMD_POWER_OFF, 0);
        DEFAULTS.put(CMD_TV_FORMAT, 0);
        DEFAULTS.put(CMD_PARK_GSENSOR, 1);
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final File card;
    private final Map<Integer, Integer> settings = new LinkedHashMap<>(DEFAULTS);
    private final Map<String, Integer> movieSeconds = new HashMap<>();
    private final List<BlockingQueue<String>> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean stopped;

    private boolean cardPresent = true;
    private boolean recording;
    private long recordStartMs;
    private int mode = MODE_MOVIE;
    private int pipStyle;
    private boolean dualLens = true;
    private boolean gSensor = true;
    private final Set<Integer> broken = new HashSet<>();
    private String appLanguage = "";
    private String wifiPassword = DEFAULT_PASSWORD;
    private String imei = "861234567890123";
    private String imsi = "460001234567890";
    private LocalDate pendingDate;
    private long clockOffsetMs;
    private int heartbeats;
    private final Map<Integer, Integer> answered = new HashMap<>();
    private int savedSettings;
    private double trackLat = 22.543096;
    private double trackLng = 114.057865;

    private WifiCamera() throws IOException {
        card = Files.createTempDirectory("wificam").toFile();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wifi-camera");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        makeFolders();
        LocalDateTime day = LocalDateTime.of(2024, 3, 15, 10, 0, 0);
        writeMovie(LOCKED_DIR, day, 10, false, false);
        writeMovie(MOVIE_DIR, day.plusMinutes(15), 20, true, false);
        writeMovie(MOVIE_DIR, day.plusMinutes(20), 15, true, true);
        writePhoto(day.plusMinutes(15).plusSeconds(30), "F");
        writePhoto(day.plusMinutes(15).plusSeconds(30), "R");
        server.start();
    }

    public static WifiCamera start() throws IOException {
        return new WifiCamera();
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        stopped = true;
        for (BlockingQueue<String> queue : listeners) {
            queue.offer("");
        }
        server.stop(0);
        executor.shutdownNow();
        Common.deleteTree(card);
    }

    public void pushEvent(String code) {
        String message = reply(CMD_NOTIFY, code, "");
        for (BlockingQueue<String> queue : listeners) {
            queue.offer(message);
        }
    }

    public synchronized void setCardPresent(boolean present) {
        if (present == cardPresent) {
            return;
        }
        if (!present && recording) {
            recording = false;
            pushEvent("2");
        }
        cardPresent = present;
        pushEvent(present ? "9" : "10");
    }

    public synchronized void pressRecordButton() {
        if (recording) {
            stopRecording(true);
            pushEvent("2");
        } else if (cardPresent) {
            startRecording();
            pushEvent("1");
        }
    }

    public synchronized void setDualLens(boolean dual) {
        dualLens = dual;
    }

    /** A model without a G-sensor has no G-sensor setting in its menu and status. */
    public synchronized void setGSensor(boolean present) {
        gSensor = present;
    }

    /** A broken command is answered with HTTP 503, as a busy or faulty firmware does. */
    public synchronized void setBroken(int cmd, boolean isBroken) {
        if (isBroken) {
            broken.add(cmd);
        } else {
            broken.remove(cmd);
        }
    }

    public synchronized void setImei(String imei, String imsi) {
        this.imei = imei;
        this.imsi = imsi;
    }

    public synchronized boolean isCardPresent() {
        return cardPresent;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized int mode() {
        return mode;
    }

    public synchronized Integer setting(int cmd) {
        return settings.get(cmd);
    }

    public synchronized int pipStyle() {
        return pipStyle;
    }

    public synchronized String appLanguage() {
        return appLanguage;
    }

    public synchronized String wifiPassword() {
        return wifiPassword;
    }

    /** How many clients hold the event stream open. */
    public int eventClients() {
        return listeners.size();
    }

    public synchronized int heartbeats() {
        return heartbeats;
    }

    /** How many times the command was answered. */
    public synchronized int answered(int cmd) {
        return answered.getOrDefault(cmd, 0);
    }

    public synchronized int savedSettings() {
        return savedSettings;
    }

    public synchronized LocalDateTime clock() {
        return now();
    }

    public File cardFolder() {
        return card;
    }

    public synchronized List<String> files() {
        List<String> result = new ArrayList<>();
        for (File f : cardFiles()) {
            result.add(fpath(f));
        }
        return result;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = Common.decodePairs(ex.getRequestURI().getRawQuery(), new HashMap<>());
            int cmd = query.containsKey("cmd") && "1".equals(query.get("custom")) ? parseInt(query.get("cmd"), -1) : -1;
            if (path.equals("/") && cmd == CMD_NOTIFY) {
                streamEvents(ex);
            } else if (path.equals("/") && isBroken(cmd)) {
                send(ex, 503, "text/plain", new byte[0]);
            } else if (path.equals("/") && cmd >= 0) {
                String host = ex.getRequestHeaders().getFirst("Host");
                send(ex, 200, "text/xml", command(cmd, query.get("par"), query.get("str"),
                        host != null ? host : host()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/live/")) {
                // Any path under /live/ gets the newest finished movie file, sent once with its
                // full length and range support. A camera's live view link instead streams video
                // as it is captured, so a client reading this link sees the stream end when the
                // file does.
                File latest = latestMovie();
                if (latest == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    sendFile(ex, latest);
                }
            } else {
                serveCardFile(ex, path, cmd);
            }
        } catch (IOException | RuntimeException e) {
            if (!stopped) {
                try {
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } catch (IOException | RuntimeException alreadyAnswered) {
                    // the reply had started; closing the exchange below ends it
                }
            }
        } finally {
            ex.close();
        }
    }

    private synchronized boolean isBroken(int cmd) {
        return broken.contains(cmd);
    }

    private synchronized String command(int cmd, String par, String str, String host) {
        answered.merge(cmd, 1, Integer::sum);
        switch (cmd) {
            case CMD_HEARTBEAT:
                heartbeats++;
                return reply(cmd, OK, "");
            case CMD_APP_LANGUAGE:
                if (str == null || str.isEmpty()) {
                    return reply(cmd, BAD_PARAMETER, "");
                }
                appLanguage = str;
                return reply(cmd, OK, "");
            case CMD_IMEI:
                return reply(cmd, OK, element("IMEI", imei) + element("IMSI", imsi));
            case CMD_SWITCH_MODE:
                return reply(cmd, dualLens ? 0 : 1, "");
            case CMD_DATE:
                return reply(cmd, setDate(str) ? OK : BAD_PARAMETER, "");
            case CMD_TIME:
                return reply(cmd, setTime(str) ? OK : BAD_PARAMETER, "");
            case CMD_CARD_STATUS:
                return reply(cmd, OK, element("Value", cardPresent ? 1 : 0));
            case CMD_LIVE_VIEW_LINKS:
                return reply(cmd, OK, element("MovieLiveViewLink", "http://" + host + "/live/movie.ts")
                        + element("PhotoLiveViewLink", "http://" + host + "/live/photo.ts"));
            case CMD_BATTERY:
                return reply(cmd, OK, element("Value", 5));
            case CMD_MAX_REC_SEC:
                return reply(cmd, OK, element("Value", cardPresent ? freeBytes() / MOVIE_BYTES_PER_SECOND : 0));
            case CMD_MAX_PHOTO_NUM:
                return reply(cmd, OK, element("Value", cardPresent ? freeBytes() / PHOTO_BYTES : 0));
            case CMD_STATUS_MAP:
                return statusMap();
            case CMD_RECORD:
                return reply(cmd, record(par), "");
            case CMD_REC_TIME:
                return reply(cmd, OK, element("Value", recording ? (System.currentTimeMillis() - recordStartMs) / 1000 : 0));
            case CMD_TRIGGER_PHOTO:
                if (!cardPresent) {
                    return reply(cmd, FAIL, "");
                }
                LocalDateTime shot = now();
                writePhoto(shot, "F");
                if (dualLens) {
                    writePhoto(shot, "R");
                }
                return reply(cmd, OK, "");
            case CMD_MODE:
                return reply(cmd, changeMode(par), "");
            case CMD_PIP_STYLE:
                int style = parseInt(par, -1);
                if (style < 0) {
                    return reply(cmd, BAD_PARAMETER, "");
                }
                pipStyle = style;
                return reply(cmd, OK, "");
            case CMD_DEVICE_LANGUAGE:
                if (parseInt(par, -1) < 0) {
                    return reply(cmd, BAD_PARAMETER, "");
                }
                return reply(cmd, OK, "");
            case CMD_FORMAT:
                if (!cardPresent) {
                    return reply(cmd, FAIL, "");
                }
                recording = false;
                Common.deleteTree(new File(card, "CARDV"));
                movieSeconds.clear();
                makeFolders();
                return reply(cmd, OK, "");
            case CMD_RESET:
                settings.clear();
                settings.putAll(DEFAULTS);
                wifiPassword = DEFAULT_PASSWORD;
                pipStyle = 0;
                return reply(cmd, OK, "");
            case CMD_WIFI_PASSWORD:
                if (str == null || str.length() < 8 || str.length() > 63) {
                    return reply(cmd, BAD_PARAMETER, "");
                }
                wifiPassword = str;
                return reply(cmd, OK, "");
            case CMD_FW_VERSION:
                return reply(cmd, OK, element("String", FW_VERSION));
            case CMD_SAVE_SETTINGS:
                savedSettings++;
                return reply(cmd, OK, "");
            case CMD_REC_SIZE_LIST:
                StringBuilder sizes = new StringBuilder();
                String[] names = MENUS.get(CMD_MOVIE_SIZE);
                for (int i = 0; i < names.length; i++) {
                    sizes.append("<Item>\n").append(element("Name", names[i]))
                            .append(element("Index", String.format("%02d", i))).append("</Item>\n");
                }
                return reply(cmd, OK, sizes.toString());
            case CMD_MENU:
                return reply(cmd, OK, menu());
            case CMD_FILE_LIST:
                return cardPresent ? fileList() : reply(cmd, FAIL, "");
            case CMD_DELETE_FILE:
                return reply(cmd, delete(str), "");
            default:
                if (settings.containsKey(cmd) && (gSensor || cmd != CMD_GSENSOR)) {
                    return reply(cmd, setSetting(cmd, par), "");
                }
                return reply(cmd, NO_SUCH_COMMAND, "");
        }
    }

    private int record(String par) {
        int on = parseInt(par, -1);
        if (on == 0) {
            stopRecording(true);
            return OK;
        }
        if (on != 1) {
            return BAD_PARAMETER;
        }
        if (!cardPresent || mode != MODE_MOVIE) {
            return FAIL;
        }
        startRecording();
        return OK;
    }

    private int changeMode(String par) {
        int newMode = parseInt(par, -1);
        if (newMode != MODE_PHOTO && newMode != MODE_MOVIE && newMode != MODE_PLAYBACK) {
            return BAD_PARAMETER;
        }
        if (newMode != MODE_MOVIE) {
            stopRecording(true);
        }
        mode = newMode;
        return OK;
    }

    private int setSetting(int cmd, String par) {
        int value = parseInt(par, -1);
        String[] options = MENUS.get(cmd);
        int limit = options != null ? options.length : 2;
        if (value < 0 || value >= limit) {
            return BAD_PARAMETER;
        }
        settings.put(cmd, value);
        return OK;
    }

    private void startRecording() {
        if (!recording) {
            recording = true;
            recordStartMs = System.currentTimeMillis();
        }
    }

    private void stopRecording(boolean save) {
        if (!recording) {
            return;
        }
        recording = false;
        if (save && cardPresent) {
            int seconds = (int) Math.max(1, Math.min(MAX_CLIP_SECONDS,
                    (System.currentTimeMillis() - recordStartMs) / 1000));
            LocalDateTime start = now().minusSeconds(seconds);
            try {
                writeMovie(MOVIE_DIR, start, seconds, true, false);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private boolean setDate(String str) {
        try {
            String[] parts = str.split("-");
            pendingDate = LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private boolean setTime(String str) {
        try {
            String[] parts = str.split(":");
            LocalTime time = LocalTime.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            LocalDate date = pendingDate != null ? pendingDate : now().toLocalDate();
            clockOffsetMs = Duration.between(LocalDateTime.now(), LocalDateTime.of(date, time)).toMillis();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private LocalDateTime now() {
        return LocalDateTime.now().plus(Duration.ofMillis(clockOffsetMs));
    }

    private String statusMap() {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<Integer, Integer> entry : settings.entrySet()) {
            if (!gSensor && entry.getKey() == CMD_GSENSOR) {
                continue;
            }
            body.append(element("Cmd", entry.getKey())).append(element("Status", entry.getValue()));
        }
        body.append(element("Cmd", CMD_RECORD)).append(element("Status", recording ? 1 : 0));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n" + body + "</Function>\n";
    }

    private String menu() {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<Integer, String[]> entry : MENUS.entrySet()) {
            if (!gSensor && entry.getKey() == CMD_GSENSOR) {
                continue;
            }
            body.append("<Item>\n").append(element("Cmd", entry.getKey()))
                    .append(element("Name", "MENU_" + entry.getKey())).append("<MenuList>\n");
            String[] options = entry.getValue();
            for (int i = 0; i < options.length; i++) {
                body.append("<Option>\n").append(element("Index", String.format("%02d", i)))
                        .append(element("Id", options[i])).append("</Option>\n");
            }
            body.append("</MenuList>\n</Item>\n");
        }
        return body.toString();
    }

    private String fileList() {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        for (File f : cardFiles()) {
            LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(f.lastModified()),
                    ZoneId.systemDefault());
            body.append("<ALLFile>\n<File>\n").append(element("NAME", f.getName()))
                    .append(element("FPATH", fpath(f))).append(element("SIZE", f.length()))
                    .append(element("TIMECODE", f.lastModified() / 1000))
                    .append(element("TIME", LIST_TIME.format(time)))
                    .append(element("ATTR", isLocked(f) ? 33 : 32)).append("</File>\n</ALLFile>\n");
        }
        return body.append("</LIST>\n").toString();
    }

    private int delete(String fpath) {
        if (!cardPresent || fpath == null || !fpath.startsWith("A:\\")) {
            return FAIL;
        }
        File f = cardFile(fpath.substring(3).replace('\\', '/'));
        if (f == null || !f.isFile() || isLocked(f)) {
            return FAIL;
        }
        movieSeconds.remove(relative(f));
        return f.delete() ? OK : FAIL;
    }

    private void streamEvents(HttpExchange ex) throws IOException {
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        listeners.add(queue);
        try {
            ex.getResponseHeaders().set("Content-Type", "text/xml");
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            out.flush();
            while (!stopped) {
                String message = queue.poll(1, TimeUnit.SECONDS);
                if (message == null || message.isEmpty()) {
                    continue;
                }
                out.write(message.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            listeners.remove(queue);
        }
    }

    private void serveCardFile(HttpExchange ex, String path, int cmd) throws IOException {
        File f;
        synchronized (this) {
            f = cardPresent ? cardFile(path.startsWith("/") ? path.substring(1) : path) : null;
        }
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
        } else if (cmd == CMD_THUMBNAIL) {
            // Thumbnails here are a 160x90 gradient coloured from the hash of the file name, not a
            // picture taken from the file. A movie and a photo are served the same way, unlike a
            // camera, whose thumbnail shows what was recorded.
            send(ex, 200, "image/jpeg", jpeg(160, 90, f.getName().hashCode()));
        } else if (cmd == CMD_FILE_INFO) {
            Integer seconds;
            synchronized (this) {
                seconds = movieSeconds.get(relative(f));
            }
            String body = seconds == null ? reply(cmd, FAIL, "")
                    : reply(cmd, OK, element("Size", f.length()) + element("Length", seconds));
            send(ex, 200, "text/xml", body.getBytes(StandardCharsets.UTF_8));
        } else {
            sendFile(ex, f);
        }
    }

    private void sendFile(HttpExchange ex, File f) throws IOException {
        long size = f.length();
        long first = 0;
        long last = size - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            try {
                first = bounds[0].isEmpty() ? Math.max(0, size - Long.parseLong(bounds[1])) : Long.parseLong(bounds[0]);
                if (bounds.length > 1 && !bounds[1].isEmpty() && !bounds[0].isEmpty()) {
                    last = Math.min(last, Long.parseLong(bounds[1]));
                }
            } catch (NumberFormatException e) {
                first = -1;
            }
            if (first < 0 || first >= size || first > last) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + size);
        }
        long length = last - first + 1;
        ex.getResponseHeaders().set("Content-Type", contentType(f.getName()));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(partial ? 206 : 200, length > 0 ? length : -1);
        try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
            in.skip(first);
            byte[] buf = new byte[8192];
            long left = length;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String contentType(String name) {
        String upper = name.toUpperCase();
        if (upper.endsWith(".JPG")) {
            return "image/jpeg";
        }
        return upper.endsWith(".MP4") ? "video/mp4" : "video/mp2t";
    }

    private void makeFolders() {
        new File(card, LOCKED_DIR).mkdirs();
        new File(card, PHOTO_DIR).mkdirs();
    }

    private List<File> cardFiles() {
        List<File> result = new ArrayList<>();
        for (String dir : new String[]{MOVIE_DIR, LOCKED_DIR, PHOTO_DIR}) {
            File[] files = new File(card, dir).listFiles(File::isFile);
            if (files != null) {
                Arrays.sort(files);
                result.addAll(Arrays.asList(files));
            }
        }
        return result;
    }

    private File latestMovie() {
        File latest = null;
        File[] movies = new File(card, MOVIE_DIR).listFiles(File::isFile);
        if (movies != null) {
            for (File f : movies) {
                if (latest == null || f.lastModified() > latest.lastModified()) {
                    latest = f;
                }
            }
        }
        return latest;
    }

    private File cardFile(String relativePath) {
        return Common.inside(card, relativePath);
    }

    private String relative(File f) {
        try {
            return card.getCanonicalFile().toPath().relativize(f.getCanonicalFile().toPath()).toString()
                    .replace(File.separatorChar, '/');
        } catch (IOException e) {
            return f.getName();
        }
    }

    private String fpath(File f) {
        return "A:\\" + relative(f).replace('/', '\\');
    }

    private boolean isLocked(File f) {
        return relative(f).startsWith(LOCKED_DIR + "/");
    }

    private long freeBytes() {
        long used = 0;
        for (File f : cardFiles()) {
            used += f.length();
        }
        return Math.max(0, CARD_CAPACITY - used);
    }

    private void writeMovie(String dir, LocalDateTime start, int seconds, boolean gpsFix, boolean mp4)
            throws IOException {
        List<String> lenses = dualLens && !mp4 ? Arrays.asList("F", "R") : Collections.singletonList("F");
        List<String> records = track(start, seconds, gpsFix);
        for (String lens : lenses) {
            File f = new File(new File(card, dir), FILE_NAME_TIME.format(start) + "_" + lens + (mp4 ? ".MP4" : ".TS"));
            byte[] data = mp4 ? mp4Movie(records, seconds) : tsMovie(records, f.getName().hashCode());
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(data);
            }
            f.setLastModified(start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            movieSeconds.put(relative(f), seconds);
        }
    }

    private void writePhoto(LocalDateTime time, String lens) {
        File f = new File(new File(card, PHOTO_DIR), FILE_NAME_TIME.format(time) + "_" + lens + ".JPG");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(jpeg(640, 360, f.getName().hashCode()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        f.setLastModified(time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    private List<String> track(LocalDateTime start, int seconds, boolean gpsFix) {
        List<String> records = new ArrayList<>();
        double heading = 60.0;
        double speedMps = 12.0;
        for (int i = 0; i < seconds; i++) {
            String time = GPS_TIME.format(start.plusSeconds(i));
            if (!gpsFix) {
                records.add(time + ",V,0.000000,0.000000,0.0,0.0");
                continue;
            }
            records.add(String.format(Locale.US, "%s,A,%.6f,%.6f,%.1f,%.1f", time, trackLat, trackLng,
                    speedMps * 3.6, heading));
            trackLat += speedMps * Math.cos(Math.toRadians(heading)) / 111320.0;
            trackLng += speedMps * Math.sin(Math.toRadians(heading)) / (111320.0 * Math.cos(Math.toRadians(trackLat)));
            heading = (heading + 1.5) % 360.0;
        }
        return records;
    }

    private static byte[] tsMovie(List<String> records, int seed) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Random random = new Random(seed);
        int gpsCounter = 0;
        int videoCounter = 0;
        for (String record : records) {
            byte[] payload = new byte[184];
            Arrays.fill(payload, (byte) 0xFF);
            byte[] text = ("GPSR" + record).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(text, 0, payload, 0, Math.min(text.length, payload.length));
            writeTsPacket(out, GPS_PID, gpsCounter++, payload);
            for (int i = 0; i < TS_PACKETS_PER_SECOND; i++) {
                byte[] video = new byte[184];
                random.nextBytes(video);
                writeTsPacket(out, VIDEO_PID, videoCounter++, video);
            }
        }
        return out.toByteArray();
    }

    private static void writeTsPacket(ByteArrayOutputStream out, int pid, int counter, byte[] payload) {
        out.write(0x47);
        // Every packet sets the payload-unit-start bit and payload-only adaptation control, with
        // the counter wrapping every 16 packets. The stream carries no PAT or PMT, as a standard
        // MPEG-TS recording does. A reader must therefore pick packets by PID 0x0300 and look for
        // the "GPSR" prefix, rather than find the GPS stream through program tables.
        out.write(0x40 | ((pid >> 8) & 0x1F));
        out.write(pid & 0xFF);
        out.write(0x10 | (counter & 0x0F));
        out.write(payload, 0, 184);
    }

    private static byte[] mp4Movie(List<String> records, int seconds) throws IOException {
        ByteArrayOutputStream ftyp = new ByteArrayOutputStream();
        DataOutputStream ftypOut = new DataOutputStream(ftyp);
        ftypOut.writeBytes("isom");
        ftypOut.writeInt(0x200);
        ftypOut.writeBytes("isommp41");
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream mvhdOut = new DataOutputStream(mvhd);
        mvhdOut.writeInt(0);
        mvhdOut.writeInt(0);
        mvhdOut.writeInt(0);
        mvhdOut.writeInt(1000);
        mvhdOut.writeInt(seconds * 1000);
        mvhdOut.writeInt(0x00010000);
        mvhdOut.writeShort(0x0100);
        mvhdOut.write(new byte[10]);
        for (int v : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) {
            mvhdOut.writeInt(v);
        }
        mvhdOut.write(new byte[24]);
        mvhdOut.writeInt(2);
        byte[] video = new byte[seconds * TS_PACKETS_PER_SECOND * 188];
        new Random(seconds).nextBytes(video);
        byte[] gpsd = box("gpsd", String.join(";", records).getBytes(StandardCharsets.US_ASCII));
        byte[] moov = box("moov", concat(box("mvhd", mvhd.toByteArray()), box("udta", gpsd)));
        // The file holds only ftyp, an mdat of random bytes, and a moov with mvhd and udta/gpsd.
        // It has no trak box, so unlike an ISO MP4 recorded by a camera it has no track a player
        // could decode. Only the box sizes, the 1000-per-second timescale with its duration, and
        // the semicolon-joined GPS records carry meaning.
        return concat(box("ftyp", ftyp.toByteArray()), box("mdat", video), moov);
    }

    private static byte[] box(String type, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(8 + content.length);
        d.writeBytes(type);
        d.write(content);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] jpeg(int width, int height, int seed) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = (x * 255 / width + seed) & 0xFF;
                int g = (y * 255 / height + (seed >> 8)) & 0xFF;
                int b = (seed >> 16) & 0xFF;
                image.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String reply(int cmd, Object status, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n" + element("Cmd", cmd)
                + element("Status", status) + extra + "</Function>\n";
    }

    private static String element(String tag, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + tag + ">" + text + "</" + tag + ">\n";
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
