// Stand-in for the MobPush service: keeps alias, registration id and receivers, and hands delivered messages to the receivers.
package com.mob.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobPush {

    private static final List<MobPushReceiver> sReceivers = new CopyOnWriteArrayList<>();
    private static volatile String sAlias;

    public static void initMobPush() {
        if (MobSDK.getContext() == null) {
            throw new IllegalStateException("MobSDK.init(Context) must be called first");
        }
    }

    /**
     * Only stores the alias in memory; unlike MobPush, no server call is made and no receiver gets
     * onAliasCallback.
     */
    public static void setAlias(String alias) {
        sAlias = alias;
    }

    public static String getAlias() {
        return sAlias;
    }

    public static void getRegistrationId(final MobPushCallback<String> callback) {
        SharedPreferences prefs = MobSDK.getContext().getSharedPreferences("mobpush_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            // The id is a random local value kept in the stub's own preferences, not one issued by
            // the push service.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).commit();
        }
        final String registrationId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(registrationId);
            }
        });
    }

    public static void addPushReceiver(MobPushReceiver receiver) {
        if (receiver != null && !sReceivers.contains(receiver)) {
            sReceivers.add(receiver);
        }
    }

    public static void deliverNotify(final MobPushNotifyMessage message) {
        onMain(new Runnable() {
            @Override
            public void run() {
                for (MobPushReceiver receiver : sReceivers) {
                    receiver.onNotifyMessageReceive(MobSDK.getContext(), message);
                }
            }
        });
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
