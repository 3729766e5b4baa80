package com.ixreren.zcfoul;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixreren.zcfoul.utils.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

/** Shared by the tests: one backend stand-in per sandbox, waiting for replies, logging in. */
public final class TestSupport {
    private static BackendServer server;

    /**
     * The backend stand-in on 127.0.0.1, reset to its seed; the app points at it before HTTPURL loads.
     * Also forgets FileProvider's static roots: each test has its own external storage directory.
     */
    public static BackendServer backend() {
        if (server == null) server = BackendServer.start(0).pointAppHere();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return server.reset();
    }

    /** Runs the main looper until the condition holds (async-http replies arrive through it). */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out waiting for the app");
    }

    /** Closes the screen while its requests are out (held since backend().hold()), then lets their replies come. */
    public static void closeWhileLoading(ActivityController<?> screen) {
        screen.pause().stop().destroy();
        server.release();
        for (int i = 0; i < 40; i++) {
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A GET on the stand-in, e.g. get("/users/i1/login?phone=..."); returns the JSON reply. */
    public static JSONObject get(String pathAndQuery) {
        try (InputStream in = new URL(server.url() + pathAndQuery).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs the phone in at the stand-in and stores the login as the app's login screen does. */
    public static String login(String phone, String password) {
        JSONObject data = get("/users/i1/login?phone=" + phone + "&password=" + password + "&device_name=test")
                .getJSONObject("data");
        Context ctx = RuntimeEnvironment.getApplication();
        Utils.setBoolean(ctx, "isLogin", true, "user_info");
        Utils.setSP(ctx, "user_id", data.getString("user_id"), "user_info");
        Utils.setSP(ctx, "token", data.getString("token"), "user_info");
        return data.getString("user_id");
    }

    private TestSupport() {
    }
}
