// Stand-in for the Wi-Fi camera kit's heartbeat/notification model: reads the camera's event stream and beats every 5 s.
package com.tortetec.util;

import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.nvtkit.ak;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SocketHBModel {
    private static final int HEARTBEAT_MS = 5000;
    private static final int MISSED_BEATS = 3;
    private static final String END_TAG = "</Function>";

    private static volatile int generation;
    private static volatile boolean running;
    private static volatile HttpURLConnection eventStream;

    public static synchronized void startSocketHB() {
        if (running) {
            return;
        }
        running = true;
        final int gen = ++generation;
        Thread events = new Thread(new Runnable() {
            @Override
            public void run() {
                readEvents(gen);
            }
        }, "nvt-events");
        Thread beats = new Thread(new Runnable() {
            @Override
            public void run() {
                beat(gen);
            }
        }, "nvt-heartbeat");
        events.setDaemon(true);
        beats.setDaemon(true);
        events.start();
        beats.start();
    }

    public static synchronized void stopSocketHB() {
        running = false;
        generation++;
        HttpURLConnection conn = eventStream;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private static void readEvents(int gen) {
        while (gen == generation) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(NVTKitModel.commandUrl(NVTKitModel.CMD_NOTIFY, null, null))
                        .openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(0);
                eventStream = conn;
                if (gen != generation) {
                    return;
                }
                InputStream in = conn.getInputStream();
                StringBuilder pending = new StringBuilder();
                byte[] buf = new byte[512];
                int n;
                while (gen == generation && (n = in.read(buf)) != -1) {
                    pending.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                    int end;
                    while ((end = pending.indexOf(END_TAG)) >= 0) {
                        String message = pending.substring(0, end + END_TAG.length());
                        pending.delete(0, end + END_TAG.length());
                        String code = ak.b(message).getStatus();
                        if (gen == generation) {
                            NVTKitModel.postEvent(code);
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                // the stream dropped: reconnect below while still started
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            sleep(1000);
        }
    }

    private static void beat(int gen) {
        int missed = 0;
        while (gen == generation) {
            sleep(HEARTBEAT_MS);
            if (gen != generation) {
                return;
            }
            if (NVTKitModel.devHeartBeat() != null) {
                missed = 0;
            } else if (++missed == MISSED_BEATS && gen == generation) {
                NVTKitModel.postEvent("-1001");
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // woken early: the caller re-checks its generation
        }
    }
}
