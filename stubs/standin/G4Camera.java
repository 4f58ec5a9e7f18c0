// Stand-in for a 4G dash camera behind the TUTK P2P link: answers IOCTRL requests with little-endian packed structs, keeps settings and card files, streams generated H.264/AAC frames.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class G4Camera {
    public static final String UID_PREFIX = "SIMCAM";

    private static final String ACCOUNT = "admin";
    private static final String PASSWORD = "DEVICE_PASSWORD";
    private static final String DEFAULT_WIFI_PASSWORD = "12345678";
    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final Pattern FILE_NAME = Pattern.compile("(\\d{4})_(\\d{2})(\\d{2})_(\\d{2})(\\d{2})(\\d{2})_\\d{3}[A-Z]?\\.(JPG|TS)");
    private static final int EVENT_ALL = 0;
    private static final int EVENT_VIDEO = 19;
    private static final int EVENT_PICTURE = 20;
    private static final int MENUS_PER_PACKET = 3;
    private static final int EVENTS_PER_PACKET = 6;
    private static final int DOWNLOAD_CHUNK = 64 * 1024;
    private static final int FRAME_MS = 66;
    private static final int AUDIO_FRAME_MS = 32;
    private static final int GOP = 30;
    private static final int MB_WIDTH = 40;
    private static final int MB_HEIGHT = 23;
    private static final int CODEC_H264 = 78;
    private static final int CODEC_AAC = 0x88;
    private static final int[] ICC_SETS = {1792, 1796, 1800, 1810, 1812};
    private static final String JPEG = "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDABALDA4MChAODQ4SERATGCgaGBYWGDEjJR0oOjM9PDkzODdASFxOQERXRTc4UG1RV19iZ2hnPk1xeXBkeFxlZ2P/2wBDARESEhgVGC8aGi9jQjhCY2NjY2NjY2NjY2NjY2NjY2NjY2NjY2NjY2NjY2NjY2NjY2NjY2NjY2NjY2NjY2NjY2P/wAARCAAkAEADASIAAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAECAxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElKU1RVVldYWVpjZGVmZ2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq8vP09fb3+Pn6/9oADAMBAAIRAxEAPwCgEpwSpQlOCV3ORyRmRBKeEqQJTwlS5HRGZEEp4SpAlPCVDkbxmRBKcEqUJTglS5HRGZWCU4JUoSnBKHI+fjMjCU4JUoSnBKhyN4zIglPCVIEp4SpcjojMiCU4JUoSnhKhyN4zKgApwAooq2eHEcAKeAKKKhm8RwAp4AooqGdERwApwAooqWbxP//Z";

    private static final Map<String, G4Camera> CAMERAS = new HashMap<>();

    private final File root;
    private final ExecutorService worker;
    private final Map<Integer, Menu> menus = new LinkedHashMap<>();
    private final Map<Integer, File> pendingDownloads = new HashMap<>();
    private final List<Link> links = new ArrayList<>();
    private String wifiPassword = DEFAULT_WIFI_PASSWORD;
    private int streamMode;
    private boolean recording = true;
    private volatile boolean online = true;
    private int fileNumber;

    /**
     * The camera answering uid, created with its card files on first use; null when uid is not
     * "SIMCAM" followed by an IMEI.
     */
    public static synchronized G4Camera forUid(String uid) {
        if (uid == null || !uid.startsWith(UID_PREFIX) || uid.length() == UID_PREFIX.length()) {
            return null;
        }
        G4Camera camera = CAMERAS.get(uid);
        if (camera == null) {
            camera = new G4Camera(uid);
            CAMERAS.put(uid, camera);
        }
        return camera;
    }

    private G4Camera(String uid) {
        root = new File(System.getProperty("java.io.tmpdir"), "g4camera-" + uid.substring(UID_PREFIX.length()) + "-" + System.nanoTime());
        worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "G4Camera worker");
                thread.setDaemon(true);
                return thread;
            }
        });
        resetSettings();
        makeCardFolders();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                Common.deleteTree(root);
            }
        });
        // The card starts with files generated here rather than recordings, dated at fixed
        // fractions of the time elapsed today and at fixed times yesterday.
        Calendar today = Calendar.getInstance();
        long midnight = startOfDay(today).getTimeInMillis();
        long sinceMidnight = today.getTimeInMillis() - midnight;
        Calendar yesterday = startOfDay(today);
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        try {
            Calendar t = at(midnight + sinceMidnight * 35 / 100);
            writePhoto("Photo/", t, "", 56);
            writePhoto("Photo/", t, "B", 48);
            writePhoto("Photo/RO/", at(midnight + sinceMidnight * 60 / 100), "", 72);
            writePhoto("Photo/", at(yesterday.getTimeInMillis() + (18 * 3600 + 20 * 60 + 5) * 1000L), "", 64);
            t = at(midnight + sinceMidnight * 30 / 100);
            writeVideo("Movie/", t, "", 60, 1536);
            writeVideo("Movie/", t, "B", 60, 1228);
            writeVideo("Movie/RO/", at(midnight + sinceMidnight * 70 / 100), "", 60, 2048);
            writeVideo("Movie/", at(yesterday.getTimeInMillis() + (9 * 3600 + 12 * 60 + 30) * 1000L), "A", 60, 1024);
            writeVideo("Movie/", at(yesterday.getTimeInMillis() + (9 * 3600 + 13 * 60 + 30) * 1000L), "", 60, 1024);
        } catch (IOException e) {
            throw new IllegalStateException("cannot create the camera's card files in " + root, e);
        }
    }

    /**
     * The folder holding the card's CARDV/Photo and CARDV/Movie trees.
     */
    public File getFilesDir() {
        return root;
    }

    /**
     * The current value of the setting read with the get command getCmd (e.g. 1824), or -1.
     */
    public synchronized int getSetting(int getCmd) {
        Menu menu = menus.get(getCmd);
        return menu == null ? -1 : menu.current;
    }

    public synchronized String getWifiPassword() {
        return wifiPassword;
    }

    /**
     * Offline: connects fail, and the open channels end as closed by the camera.
     */
    public void setOnline(boolean online) {
        this.online = online;
        if (!online) {
            List<Link> open;
            synchronized (this) {
                open = new ArrayList<>(links);
            }
            for (Link link : open) {
                link.remoteClosed = true;
                close(link);
            }
        }
    }

    public boolean isOnline() {
        return online;
    }

    public boolean acceptsLogin(String account, String password) {
        return ACCOUNT.equals(account) && PASSWORD.equals(password);
    }

    /**
     * Channel 0 carries commands and live view; any other channel must have been handed out by a
     * download start (1888). Returns null for a channel the camera does not serve.
     */
    public synchronized Link open(int channel) {
        File file = null;
        if (channel != 0) {
            file = pendingDownloads.remove(channel);
            if (file == null) {
                return null;
            }
        }
        Link link = new Link(this, channel);
        links.add(link);
        if (file != null) {
            link.sending = true;
            startThread("G4Camera download " + channel, sendFile(link, file));
        }
        return link;
    }

    public void ioctrl(final Link link, final int type, final byte[] data) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (G4Camera.this) {
                    if (!link.closed) {
                        handle(link, type, ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                    }
                }
            }
        });
    }

    public synchronized void close(Link link) {
        link.closed = true;
        link.videoRun = null;
        link.audioRun = null;
        link.sending = false;
        links.remove(link);
        link.ioctrl.offer(Message.CLOSED);
    }

    /**
     * Requests shorter than 8 bytes (other than 255) are ignored, as are unknown types.
     */
    private void handle(Link link, int type, ByteBuffer in) {
        if (in.capacity() < 8 && type != 255) {
            return;
        }
        if (menus.containsKey(type)) {
            int value = menus.get(type).current;
            if (type <= 1832) {
                reply(link, type, icc(value));
            } else {
                reply(link, type, ic(value));
            }
            return;
        }
        Menu set = menuForSet(type);
        if (set != null) {
            int value = isIccSet(type) ? in.get(4) : in.getInt(0);
            boolean ok = set.names.containsKey(value);
            if (ok) {
                set.current = value;
            }
            reply(link, type, ic(ok ? 0 : -1));
            return;
        }
        switch (type) {
            case 255:
            case 1846:
                break;
            case 511:
                if (link.videoRun == null) {
                    link.video.clear();
                    link.videoRun = new Object();
                    startThread("G4Camera video", streamVideo(link, link.videoRun));
                }
                break;
            case 767:
                link.videoRun = null;
                break;
            case 768:
                if (link.audioRun == null) {
                    link.audio.clear();
                    link.audioRun = new Object();
                    startThread("G4Camera audio", streamAudio(link, link.audioRun));
                }
                break;
            case 769:
                link.audioRun = null;
                break;
            case 0x380:
                Common.deleteTree(new File(root, "CARDV"));
                makeCardFolders();
                reply(link, type, iic(0));
                break;
            case 1798:
                reply(link, type, iic(0));
                break;
            case 1808:
            case 1880:
                reply(link, type, iic(-1));
                break;
            case 1816:
                listEvents(link, in);
                break;
            case 1832:
                reply(link, type, icc(0));
                break;
            case 1840:
                resetSettings();
                reply(link, type, ic(0));
                break;
            case 1844:
                recording = true;
                reply(link, type, ic(0));
                break;
            case 1845:
                recording = false;
                reply(link, type, ic(0));
                break;
            case 1860:
                reply(link, type, le(13).putInt(0).put((byte) getSetting(1826)).put((byte) getSetting(1828))
                        .put((byte) getSetting(1830)).put((byte) getSetting(1824)).put((byte) getSetting(1794)).array());
                break;
            case 1862:
                reply(link, type, le(40).putInt(0).put(padded(wifiPassword, 32)).array());
                break;
            case 1864:
                setWifiPassword(link, in);
                break;
            case 1872:
                reply(link, type, icc(streamMode));
                break;
            case 1874:
                streamMode = in.get(4);
                reply(link, type, iic(0));
                break;
            case 1876:
                reply(link, type, icc(recording ? 1 : 0));
                break;
            case 1878:
                reply(link, type, le(40).putInt(0).put(padded("SIMCAM 4G", 32)).array());
                break;
            case 1888:
                downloadCommand(link, in);
                break;
            case 1892:
                takePhotoOrClip(link, in.getInt(0));
                break;
            case 1894:
                listSettings(link);
                break;
            default:
                break;
        }
    }

    private void reply(Link link, int requestType, byte[] data) {
        int type = requestType + 1;
        if (requestType == 1844) {
            type = 0x762;
        } else if (requestType == 1845) {
            type = 0x763;
        }
        link.ioctrl.offer(new Message(type, data));
    }

    private void listSettings(Link link) {
        List<Menu> all = new ArrayList<>(menus.values());
        int packets = (all.size() + MENUS_PER_PACKET - 1) / MENUS_PER_PACKET;
        for (int p = 0; p < packets; p++) {
            List<Menu> part = all.subList(p * MENUS_PER_PACKET, Math.min(all.size(), (p + 1) * MENUS_PER_PACKET));
            ByteBuffer out = le(16 + part.size() * 300);
            out.putInt(all.size()).putInt(packets).putInt(part.size()).putInt(p == packets - 1 ? 1 : 0);
            for (Menu menu : part) {
                out.putInt(menu.getCmd).putInt(menu.names.size()).putInt(menu.current);
                int slot = 0;
                for (Map.Entry<Integer, String> option : menu.names.entrySet()) {
                    out.putInt(option.getKey()).put(padded(option.getValue(), 32));
                    slot++;
                }
                out.position(out.position() + (8 - slot) * 36);
            }
            reply(link, 1894, out.array());
        }
    }

    private void listEvents(Link link, ByteBuffer in) {
        List<CardFile> found = new ArrayList<>();
        if (in.capacity() >= 22) {
            long from = timeDayKey(in, 4);
            long to = timeDayKey(in, 12);
            int event = in.get(20);
            for (CardFile file : cardFiles()) {
                long key = key(file.time);
                if ((event == EVENT_ALL || event == file.event) && key >= from && key <= to) {
                    found.add(file);
                }
            }
        }
        int packets = Math.max(1, (found.size() + EVENTS_PER_PACKET - 1) / EVENTS_PER_PACKET);
        for (int p = 0; p < packets; p++) {
            List<CardFile> part = found.subList(Math.min(found.size(), p * EVENTS_PER_PACKET), Math.min(found.size(), (p + 1) * EVENTS_PER_PACKET));
            ByteBuffer out = le(12 + part.size() * 144);
            out.putInt(0).putInt(found.size()).put((byte) p).put((byte) (p == packets - 1 ? 1 : 0)).put((byte) part.size()).put((byte) 0);
            for (CardFile file : part) {
                out.putInt((int) (file.file.length() / 1024)).put(padded(file.path, 128));
                putTimeDay(out, file.time);
                out.put((byte) file.event).put((byte) 0).put((byte) 0).put((byte) 0);
            }
            reply(link, 1816, out.array());
        }
    }

    private void downloadCommand(Link link, ByteBuffer in) {
        if (in.capacity() < 12 + 128) {
            reply(link, 1888, iic(-1));
            return;
        }
        int command = in.getInt(4);
        byte[] name = new byte[128];
        in.position(12);
        in.get(name);
        File file = cardFile(cString(name));
        if (command == 16) {
            int channel = 1;
            while (channel < 32 && (pendingDownloads.containsKey(channel) || channelInUse(channel))) {
                channel++;
            }
            if (file == null || !file.isFile() || channel == 32) {
                reply(link, 1888, iic(-1));
                return;
            }
            pendingDownloads.put(channel, file);
            reply(link, 1888, iic(channel));
        } else {
            for (Link other : links) {
                if (other == link || (other.sendingFile != null && other.sendingFile.equals(file))) {
                    other.sending = false;
                }
            }
            reply(link, 1888, iic(0));
        }
    }

    private void takePhotoOrClip(Link link, int kind) {
        try {
            Calendar now = Calendar.getInstance();
            if (kind == 0) {
                writePhoto("Photo/", now, "", 60);
            } else if (kind == 1) {
                writeVideo("Movie/", now, "", 3, 384);
            } else {
                reply(link, 1892, ic(-1));
                return;
            }
            reply(link, 1892, ic(0));
        } catch (IOException e) {
            reply(link, 1892, ic(-1));
        }
    }

    private void setWifiPassword(Link link, ByteBuffer in) {
        int result = -1;
        if (in.capacity() >= 36) {
            byte[] raw = new byte[32];
            in.position(4);
            in.get(raw);
            String password = cString(raw);
            if (password.length() >= 8) {
                wifiPassword = password;
                result = 0;
            }
        }
        reply(link, 1864, iic(result));
    }

    private boolean channelInUse(int channel) {
        for (Link link : links) {
            if (link.channel == channel) {
                return true;
            }
        }
        return false;
    }

    private Runnable sendFile(final Link link, final File file) {
        link.sendingFile = file;
        return new Runnable() {
            @Override
            public void run() {
                byte[] chunk = new byte[DOWNLOAD_CHUNK];
                int index = 0;
                try (InputStream input = new FileInputStream(file)) {
                    long left = file.length();
                    do {
                        int n = 0;
                        while (n < chunk.length && left > 0) {
                            int read = input.read(chunk, n, chunk.length - n);
                            if (read < 0) {
                                left = 0;
                                break;
                            }
                            n += read;
                            left -= read;
                        }
                        byte[] info = frameInfo(0, left == 0 ? 1 : 0);
                        byte[] data = new byte[n];
                        System.arraycopy(chunk, 0, data, 0, n);
                        Frame frame = new Frame(data, info, index++);
                        while (link.sending && !link.video.offer(frame, 100, TimeUnit.MILLISECONDS)) {
                            continue;
                        }
                    } while (link.sending && left > 0);
                } catch (IOException e) {
                    link.remoteClosed = true;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                link.sending = false;
            }
        };
    }

    private Runnable streamVideo(final Link link, final Object run) {
        return new Runnable() {
            @Override
            public void run() {
                H264 encoder = new H264();
                int index = 0;
                boolean needKey = true;
                while (link.videoRun == run) {
                    boolean key = needKey || index % GOP == 0;
                    byte[] info = frameInfo(CODEC_H264, key ? 1 : 0);
                    if (link.video.offer(new Frame(encoder.frame(key), info, index++))) {
                        needKey = false;
                    } else {
                        link.video.clear();
                        needKey = true;
                    }
                    sleep(FRAME_MS);
                }
            }
        };
    }

    private Runnable streamAudio(final Link link, final Object run) {
        return new Runnable() {
            @Override
            public void run() {
                int index = 0;
                while (link.audioRun == run) {
                    link.audio.offer(new Frame(aacFrame(), frameInfo(CODEC_AAC, 0), index++));
                    sleep(AUDIO_FRAME_MS);
                }
            }
        };
    }

    private static byte[] frameInfo(int codec, int flags) {
        return le(16).putShort((short) codec).put((byte) flags).put((byte) 0).put((byte) 1)
                .put(new byte[7]).putInt((int) System.currentTimeMillis()).array();
    }

    /**
     * ADTS header (AAC-LC, 32 kHz, mono) and one silent raw frame: an empty single channel element
     * followed by the end element.
     */
    private static byte[] aacFrame() {
        byte[] raw = {0x00, (byte) 0xC8, 0x00, 0x07};
        int length = 7 + raw.length;
        byte[] frame = new byte[length];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = (byte) ((1 << 6) | (5 << 2));
        frame[3] = (byte) ((1 << 6) | ((length >> 11) & 0x3));
        frame[4] = (byte) ((length >> 3) & 0xFF);
        frame[5] = (byte) (((length & 0x7) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
        System.arraycopy(raw, 0, frame, 7, raw.length);
        return frame;
    }

    private void resetSettings() {
        menus.clear();
        menu(1794, 1796, 3, 1, "1080P30P_1080P30P", "1080P30P_720P30P", "1080P30P", "720P30P");
        menu(1824, 1792, 2, 1, "1MIN", "2MIN", "3MIN");
        menu(1826, 1800, 0, 0, "ON", "OFF");
        menu(1828, 1810, 2, 0, "OFF", "HIGH", "MIDDLE", "LOW");
        menu(1830, 1812, 1, 0, "ON", "OFF");
        menu(1896, 1904, 0, 0, "OFF", "ON");
        menu(1906, 1908, 0, 0, "12M", "8M", "3M");
        menu(1910, 1912, 1, 0, "OFF", "ON");
        menu(1920, 1922, 0, 0, "OFF", "ON");
        menu(1924, 1926, 0, 0, "OFF", "HIGH", "MIDDLE", "LOW");
        menu(1928, 1936, 0, 0, "OFF", "ON");
        menu(1938, 1940, 1, 0, "11.5V", "11.8V", "12.1V", "12.5V");
        menu(1942, 1944, 0, 0, "OFF", "ON");
        menu(2048, 2050, 0, 0, "OFF", "ON");
        wifiPassword = DEFAULT_WIFI_PASSWORD;
        streamMode = 0;
    }

    private void menu(int getCmd, int setCmd, int current, int firstValue, String... names) {
        Menu menu = new Menu(getCmd, setCmd, current);
        for (int i = 0; i < names.length; i++) {
            menu.names.put(firstValue + i, names[i]);
        }
        menus.put(getCmd, menu);
    }

    private Menu menuForSet(int setCmd) {
        for (Menu menu : menus.values()) {
            if (menu.setCmd == setCmd) {
                return menu;
            }
        }
        return null;
    }

    private static boolean isIccSet(int type) {
        for (int code : ICC_SETS) {
            if (code == type) {
                return true;
            }
        }
        return false;
    }

    private void makeCardFolders() {
        new File(root, "CARDV/Photo/RO").mkdirs();
        new File(root, "CARDV/Movie/RO").mkdirs();
    }

    private List<CardFile> cardFiles() {
        List<CardFile> files = new ArrayList<>();
        for (String folder : new String[]{"Photo/", "Photo/RO/", "Movie/", "Movie/RO/"}) {
            File[] list = new File(root, "CARDV/" + folder).listFiles();
            if (list == null) {
                continue;
            }
            for (File file : list) {
                Matcher m = FILE_NAME.matcher(file.getName());
                if (!file.isFile() || !m.matches()) {
                    continue;
                }
                Calendar time = Calendar.getInstance();
                time.clear();
                time.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                        Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
                int event = folder.startsWith("Photo") ? EVENT_PICTURE : EVENT_VIDEO;
                files.add(new CardFile(file, "CARDV/" + folder + file.getName(), time, event));
            }
        }
        Collections.sort(files, new Comparator<CardFile>() {
            @Override
            public int compare(CardFile a, CardFile b) {
                return a.file.getName().compareTo(b.file.getName());
            }
        });
        return files;
    }

    /**
     * The card file a request names ("CARDV/..."), or null when the name leaves the card.
     */
    private File cardFile(String path) {
        return path.startsWith("CARDV/") ? Common.inside(new File(root, "CARDV"), path.substring("CARDV/".length())) : null;
    }

    private String fileName(String folder, Calendar time, String suffix, String extension) {
        fileNumber = fileNumber % 999 + 1;
        return String.format(Locale.US, "CARDV/%1$s%2$tY_%2$tm%2$td_%2$tH%2$tM%2$tS_%3$03d%4$s.%5$s",
                folder, time, fileNumber, suffix, extension);
    }

    /**
     * Every photo, including one taken with command 1892, is the same small embedded JPEG, padded
     * with comment segments up to about sizeKb KB, not a captured picture.
     */
    private void writePhoto(String folder, Calendar time, String suffix, int sizeKb) throws IOException {
        byte[] jpeg = Base64.getDecoder().decode(JPEG);
        try (OutputStream out = new FileOutputStream(new File(root, fileName(folder, time, suffix, "JPG")))) {
            out.write(jpeg, 0, 2);
            int padding = sizeKb * 1024 + 100 - jpeg.length;
            while (padding > 4) {
                int n = Math.min(padding - 4, 65533);
                out.write(new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) ((n + 2) >> 8), (byte) (n + 2)});
                out.write(new byte[n]);
                padding -= n + 4;
            }
            out.write(jpeg, 2, jpeg.length - 2);
        }
    }

    /**
     * An MPEG-TS file of at least sizeKb KB: PAT, PMT and seconds of generated H.264 in PES packets,
     * then null packets.
     */
    private void writeVideo(String folder, Calendar time, String suffix, int seconds, int sizeKb) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(root, fileName(folder, time, suffix, "TS")))) {
            Ts ts = new Ts(out);
            ts.section(0, new byte[]{0x00, (byte) 0xB0, 0x0D, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00, 0x00, 0x01, (byte) 0xF0, 0x00});
            ts.section(0x1000, new byte[]{0x02, (byte) 0xB0, 0x12, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00, (byte) 0xE1, 0x00,
                    (byte) 0xF0, 0x00, 0x1B, (byte) 0xE1, 0x00, (byte) 0xF0, 0x00});
            H264 encoder = new H264();
            int frames = seconds * 1000 / FRAME_MS;
            for (int i = 0; i < frames; i++) {
                ts.pes(0x100, encoder.frame(i % GOP == 0), 90000L + i * FRAME_MS * 90L);
            }
            byte[] stuffing = new byte[184];
            Arrays.fill(stuffing, (byte) 0xFF);
            while (ts.count * 188L < sizeKb * 1024L + 100) {
                ts.packet(0x1FFF, false, stuffing, 0, 184);
            }
        }
    }

    private static Calendar startOfDay(Calendar day) {
        Calendar start = (Calendar) day.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    private static Calendar at(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        return time;
    }

    private static long key(Calendar time) {
        return key(time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
    }

    private static long key(int year, int month, int day, int hour, int minute, int second) {
        return ((((year * 100L + month) * 100 + day) * 100 + hour) * 100 + minute) * 100 + second;
    }

    private static long timeDayKey(ByteBuffer in, int at) {
        return key(in.getShort(at), in.get(at + 2), in.get(at + 3), in.get(at + 5), in.get(at + 6), in.get(at + 7));
    }

    private static void putTimeDay(ByteBuffer out, Calendar time) {
        out.putShort((short) time.get(Calendar.YEAR)).put((byte) (time.get(Calendar.MONTH) + 1))
                .put((byte) time.get(Calendar.DAY_OF_MONTH)).put((byte) (time.get(Calendar.DAY_OF_WEEK) - 1))
                .put((byte) time.get(Calendar.HOUR_OF_DAY)).put((byte) time.get(Calendar.MINUTE))
                .put((byte) time.get(Calendar.SECOND));
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] ic(int value) {
        return le(8).putInt(value).array();
    }

    private static byte[] icc(int value) {
        return le(9).putInt(0).put((byte) value).array();
    }

    private static byte[] iic(int result) {
        return le(12).putInt(0).putInt(result).array();
    }

    private static byte[] padded(String text, int size) {
        byte[] out = new byte[size];
        byte[] bytes = text.getBytes(ASCII);
        System.arraycopy(bytes, 0, out, 0, Math.min(bytes.length, size - 1));
        return out;
    }

    private static String cString(byte[] bytes) {
        int n = 0;
        while (n < bytes.length && bytes[n] != 0) {
            n++;
        }
        return new String(bytes, 0, n, ASCII);
    }

    private static void startThread(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * One AV channel as the camera sees it: control replies, video (or file) frames and audio
     * frames waiting for the app.
     */
    public static final class Link {
        public final G4Camera camera;
        public final int channel;
        public final BlockingQueue<Message> ioctrl = new LinkedBlockingQueue<>();
        public final BlockingQueue<Frame> video = new ArrayBlockingQueue<>(64);
        public final BlockingQueue<Frame> audio = new ArrayBlockingQueue<>(64);
        public volatile boolean closed;
        public volatile boolean remoteClosed;
        volatile Object videoRun;
        volatile Object audioRun;
        volatile boolean sending;
        volatile File sendingFile;

        Link(G4Camera camera, int channel) {
            this.camera = camera;
            this.channel = channel;
        }
    }

    public static final class Message {
        static final Message CLOSED = new Message(-1, new byte[0]);
        public final int type;
        public final byte[] data;

        Message(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }

        public boolean isClosed() {
            return this == CLOSED;
        }
    }

    public static final class Frame {
        public final byte[] data;
        public final byte[] info;
        public final int index;

        Frame(byte[] data, byte[] info, int index) {
            this.data = data;
            this.info = info;
            this.index = index;
        }
    }

    private static final class Menu {
        final int getCmd;
        final int setCmd;
        final Map<Integer, String> names = new LinkedHashMap<>();
        int current;

        Menu(int getCmd, int setCmd, int current) {
            this.getCmd = getCmd;
            this.setCmd = setCmd;
            this.current = current;
        }
    }

    private static final class CardFile {
        final File file;
        final String path;
        final Calendar time;
        final int event;

        CardFile(File file, String path, Calendar time, int event) {
            this.file = file;
            this.path = path;
            this.time = time;
            this.event = event;
        }
    }

    /**
     * Baseline H.264 at 640x368: an IDR picture of flat grey 16x16 intra blocks (with SPS and PPS in
     * front) or a P picture whose blocks are all skipped.
     */
    private static final class H264 {
        private int frameNum;
        private int idrId;

        byte[] frame(boolean key) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (key) {
                frameNum = 0;
                Bits sps = new Bits();
                sps.u(8, 66).u(8, 0xC0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                        .ue(MB_WIDTH - 1).ue(MB_HEIGHT - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0);
                nal(out, 0x67, sps);
                Bits pps = new Bits();
                pps.ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
                        .se(0).se(0).se(0).u(1, 1).u(1, 0).u(1, 0);
                nal(out, 0x68, pps);
                Bits slice = new Bits();
                slice.ue(0).ue(7).ue(0).u(4, 0).ue(idrId).u(1, 0).u(1, 0).se(0).ue(1);
                for (int mb = 0; mb < MB_WIDTH * MB_HEIGHT; mb++) {
                    slice.ue(3).ue(0).se(0).u(1, 1);
                }
                nal(out, 0x65, slice);
                idrId = (idrId + 1) % 2;
            } else {
                frameNum = (frameNum + 1) % 16;
                Bits slice = new Bits();
                slice.ue(0).ue(5).ue(0).u(4, frameNum).u(1, 0).u(1, 0).u(1, 0).se(0).ue(1)
                        .ue(MB_WIDTH * MB_HEIGHT);
                nal(out, 0x41, slice);
            }
            return out.toByteArray();
        }

        private static void nal(ByteArrayOutputStream out, int header, Bits rbsp) {
            byte[] data = rbsp.trailing();
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(1);
            out.write(header);
            int zeros = 0;
            for (byte b : data) {
                if (zeros >= 2 && (b & 0xFF) <= 3) {
                    out.write(3);
                    zeros = 0;
                }
                out.write(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
        }
    }

    private static final class Ts {
        private final OutputStream out;
        private final Map<Integer, Integer> counters = new HashMap<>();
        long count;

        Ts(OutputStream out) {
            this.out = out;
        }

        void section(int pid, byte[] section) throws IOException {
            int crc = 0xFFFFFFFF;
            for (byte b : section) {
                crc ^= (b & 0xFF) << 24;
                for (int i = 0; i < 8; i++) {
                    crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
                }
            }
            byte[] payload = new byte[1 + section.length + 4];
            System.arraycopy(section, 0, payload, 1, section.length);
            ByteBuffer.wrap(payload, 1 + section.length, 4).putInt(crc);
            byte[] full = new byte[184];
            Arrays.fill(full, (byte) 0xFF);
            System.arraycopy(payload, 0, full, 0, payload.length);
            packet(pid, true, full, 0, 184);
        }

        void pes(int pid, byte[] es, long pts) throws IOException {
            byte[] pes = new byte[14 + es.length];
            pes[2] = 1;
            pes[3] = (byte) 0xE0;
            pes[6] = (byte) 0x80;
            pes[7] = (byte) 0x80;
            pes[8] = 5;
            pes[9] = (byte) (0x21 | ((pts >> 29) & 0x0E));
            pes[10] = (byte) (pts >> 22);
            pes[11] = (byte) (((pts >> 14) & 0xFE) | 1);
            pes[12] = (byte) (pts >> 7);
            pes[13] = (byte) (((pts << 1) & 0xFE) | 1);
            System.arraycopy(es, 0, pes, 14, es.length);
            for (int offset = 0; offset < pes.length; offset += 184) {
                packet(pid, offset == 0, pes, offset, Math.min(184, pes.length - offset));
            }
        }

        /**
         * One 188-byte packet; a payload shorter than 184 bytes is preceded by adaptation-field
         * stuffing.
         */
        void packet(int pid, boolean start, byte[] data, int offset, int length) throws IOException {
            Integer last = counters.get(pid);
            int counter = last == null ? 0 : (last + 1) & 0x0F;
            counters.put(pid, counter);
            byte[] packet = new byte[188];
            packet[0] = 0x47;
            packet[1] = (byte) ((start ? 0x40 : 0) | (pid >> 8));
            packet[2] = (byte) pid;
            int at = 4;
            if (length < 184) {
                packet[3] = (byte) (0x30 | counter);
                int field = 183 - length;
                packet[4] = (byte) field;
                if (field > 0) {
                    packet[5] = 0x00;
                    Arrays.fill(packet, 6, 5 + field, (byte) 0xFF);
                }
                at = 5 + field;
            } else {
                packet[3] = (byte) (0x10 | counter);
            }
            System.arraycopy(data, offset, packet, at, length);
            out.write(packet);
            count++;
        }
    }

    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int code = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(code);
            return u(length - 1, 0).u(length, code);
        }

        Bits se(int value) {
            return ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        byte[] trailing() {
            u(1, 1);
            while (count != 0) {
                u(1, 0);
            }
            return out.toByteArray();
        }
    }
}
