// Stand-in for TUTK's IOTC P2P connection API: sessions reach simulated 4G cameras (standin.G4Camera) in this process instead of the network.
package com.tutk.IOTC;

import java.util.HashMap;
import java.util.Map;

import standin.G4Camera;

public class IOTCAPIs {
    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_ALREADY_INITIALIZED = -3;

    private static final int IOTC_ER_UNREGISTERED_UID = -10;
    private static final int IOTC_ER_NOT_INITIALIZED = -12;
    private static final int IOTC_ER_INVALID_SID = -14;
    private static final int IOTC_ER_DEVICE_OFFLINE = -19;

    private static boolean initialized;
    private static int nextSid;
    private static final Map<Integer, G4Camera> SESSIONS = new HashMap<>();

    public static synchronized int IOTC_Initialize2(int port) {
        if (initialized) {
            return IOTC_ER_ALREADY_INITIALIZED;
        }
        initialized = true;
        return IOTC_ER_NoERROR;
    }

    public static synchronized int IOTC_Get_SessionID() {
        if (!initialized) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        int sid = nextSid++;
        SESSIONS.put(sid, null);
        return sid;
    }

    /**
     * Returns sid once the camera for uid answers.
     */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        G4Camera camera = G4Camera.forUid(uid);
        synchronized (IOTCAPIs.class) {
            if (!initialized) {
                return IOTC_ER_NOT_INITIALIZED;
            }
            if (!SESSIONS.containsKey(sid)) {
                return IOTC_ER_INVALID_SID;
            }
            if (camera == null) {
                return IOTC_ER_UNREGISTERED_UID;
            }
            if (!camera.isOnline()) {
                return IOTC_ER_DEVICE_OFFLINE;
            }
            SESSIONS.put(sid, camera);
            return sid;
        }
    }

    public static synchronized int IOTC_Connect_Stop_BySID(int sid) {
        return SESSIONS.containsKey(sid) ? IOTC_ER_NoERROR : IOTC_ER_INVALID_SID;
    }

    public static void IOTC_Session_Close(int sid) {
        synchronized (IOTCAPIs.class) {
            SESSIONS.remove(sid);
        }
        AVAPIs.closeSession(sid);
    }

    public static void IOTC_DeInitialize() {
        synchronized (IOTCAPIs.class) {
            initialized = false;
            SESSIONS.clear();
        }
    }

    static synchronized G4Camera camera(int sid) {
        return SESSIONS.get(sid);
    }
}
