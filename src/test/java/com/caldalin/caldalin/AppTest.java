package com.caldalin.caldalin;

import android.content.Context;
import android.os.Looper;

import com.caldalin.caldalin.api.AuthorizeVkHelper;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.model.VKApiUserFull;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stub server runs in-process with the sample data, fresh for each
 * test, and the app's settings point at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String SEED;
    static final StubServer server;

    static {
        try {
            SEED = new String(Files.readAllBytes(Paths.get("stubs/data/sample.json")), StandardCharsets.UTF_8);
            server = StubServer.start(SEED, new File("stubs/data/img"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("caldalin.server", server.address());
        System.setProperty("vk.api", server.address() + "method/");
    }

    @Before
    public void resetServer() {
        server.reset(SEED);
        // Frames come only as the clock moves, so the search screen's endless pulse lets idle() end.
        ShadowChoreographer.setPaused(true);
        System.setProperty("vk.token", "sample-token");
    }

    /**
     * Signs in as the VK account of token the way a finished login leaves the app: the backend
     * authorization's key and the VK token stored, VK data just synced.
     */
    public static void signIn(String token) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JSONArray accounts = server.db().getJSONObject("vk").getJSONArray("accounts");
        JSONObject account = null;
        for (int i = 0; i < accounts.length(); i++)
            if (token.equals(accounts.getJSONObject(i).optString("token"))) account = accounts.getJSONObject(i);
        VKAccessToken vkToken = new VKAccessToken(token, account.getString("id"));
        VKApiUserFull user = new VKApiUserFull().parse(account);
        AuthorizeVkHelper.saveVkUserInfo(ctx, user);
        AuthorizeVkHelper.saveAuthorizeVkModel(ctx, AuthorizeVkHelper.sendAuthorizeVkRequest(vkToken, user, ""));
        vkToken.saveTokenToSharedPreferences(ctx, "VK_ACCESS_TOKEN");
        ctx.getSharedPreferences("GlobalSettings", 0).edit().putBoolean("isFirst", false)
                .putLong("SYNC_TIMESTAMP", System.currentTimeMillis()).commit();
        System.setProperty("vk.token", token);
    }

    /** Runs the main looper, letting background work go on, until cond holds (10 s at most). */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets ms of the app's clock pass on the main looper. */
    public static void idleFor(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
