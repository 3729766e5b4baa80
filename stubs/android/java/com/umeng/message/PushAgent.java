// Stand-in for Umeng push's PushAgent (com.umeng.message), written from this app's calls.
// register() answers with a device token made here; the click handler the app sets is kept and
// deliverNotificationClick(UMessage) is this stand-in's way to simulate the device: it plays a tap on
// a delivered notification. Callbacks arrive on the main looper, as the SDK delivers them.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private String deviceToken;
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent per application; a new application (as in each Robolectric test) gets a new agent. */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    /** Registers this device for push and answers with its token (made on the first call, then kept). */
    public void register(final IUmengRegisterCallback callback) {
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime());
        }
        final String token = deviceToken;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /** A screen of the app starts: the SDK counts it for its statistics, which this stand-in has none of. */
    public void onAppStart() {
    }

    /**
     * Stand-in only, simulating the device: the user taps a delivered notification carrying msg. The
     * handler set by the app gets launchApp(application context, msg) on the main looper; with no handler
     * set, nothing happens.
     */
    public void deliverNotificationClick(final UMessage msg) {
        final UmengNotificationClickHandler handler = clickHandler;
        if (handler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.launchApp(context, msg);
            }
        });
    }
}
