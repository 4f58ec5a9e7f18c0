// Stand-in for the Wi-Fi camera kit's heartbeat/notification model: reads the camera's event stream and beats every 5 s.
package com.tortetec.util;

import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.nvtkit.ak;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SocketHBModel {
    private static final int HEARTBEAT_MS = 5000;
    private static final int MISSED_BEATS = 3;
    private static final String START_TAG = "<Function>";
    private static final String END_TAG = "</Function>";

    private static volatile int generation;
    private static volatile boolean running;
    private static volatile Socket eventSocket;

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
        close(eventSocket);
    }

    private static void readEvents(int gen) {
        while (gen == generation) {
            Socket socket = new Socket();
            try {
                eventSocket = socket;
                if (gen != generation) {
                    return;
                }
                String host = Util.getDeciceIP();
                int colon = host.lastIndexOf(':');
                String address = colon < 0 ? host : host.substring(0, colon);
                int port = colon < 0 ? 80 : Integer.parseInt(host.substring(colon + 1));
                socket.connect(new InetSocketAddress(address, port), 3000);
                OutputStream out = socket.getOutputStream();
                out.write(("GET /?custom=1&cmd=" + NVTKitModel.CMD_NOTIFY + " HTTP/1.0\r\nHost: " + host + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.flush();
                InputStream in = socket.getInputStream();
                StringBuilder pending = new StringBuilder();
                byte[] buf = new byte[512];
                int n;
                while (gen == generation && (n = in.read(buf)) != -1) {
                    pending.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                    int end;
                    while ((end = pending.indexOf(END_TAG)) >= 0) {
                        int begin = pending.lastIndexOf(START_TAG, end);
                        String message = begin < 0 ? "" : pending.substring(begin, end + END_TAG.length());
                        pending.delete(0, end + END_TAG.length());
                        if (begin >= 0 && gen == generation) {
                            NVTKitModel.postEvent(ak.b(message).getStatus());
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                // the stream dropped: reconnect below while still started
            } finally {
                close(socket);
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

    private static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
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
