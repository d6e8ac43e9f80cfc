package com.caldalin.caldalin;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.caldalin.caldalin.api.AuthorizeVkHelper;
import com.caldalin.caldalin.databases.MessagesDBHelper;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.model.VKApiUserFull;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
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
     * Destroys the activities a test opened, stops any other it left started, and lets the backend requests it queued finish, so
     * that none of them reaches the server in the next test.
     */
    @After
    public void stopActivities() throws Exception {
        for (ActivityController<? extends Activity> c : opened)
            try {
                c.pause().stop().destroy();
            } catch (Throwable ignored) { // already finished or failing in the app: it is gone either way
            }
        opened.clear();
        for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STARTED})
            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))
                InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        finishQueuedRequests();
    }

    /** Waits until the backend requests queued so far have run. */
    static void finishQueuedRequests() throws Exception {
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get(30, TimeUnit.SECONDS);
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
        ctx.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false)
                .putLong("SYNC_TIMESTAMP", System.currentTimeMillis()).commit();
        System.setProperty("vk.token", token);
    }

    /** Every activity a test opened with launch or open. */
    static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Starts an activity as the system would (created, started, resumed, shown). */
    static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return launch(cls, intent).get();
    }

    /** The backend user with this id in the stub server's data. */
    static JSONObject user(int id) throws Exception {
        JSONArray users = server.db().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) if (users.getJSONObject(i).getInt("id") == id) return users.getJSONObject(i);
        return null;
    }

    /** Queues an unsent chat message to Мария (2), as a failed send leaves it. */
    static void queueUnsentMessage() {
        SQLiteDatabase db = new MessagesDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("user_id", "2");
        cv.put("datetime", "1700000000");
        cv.put("message", "не отправлено");
        db.insert("no_send_messages", null, cv);
        db.close();
    }

    static long unsentMessageRows() {
        SQLiteDatabase db = new MessagesDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, "no_send_messages");
        } finally {
            db.close();
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE);
    }

    /** The next activity a started of class cls, skipping others; null if none. */
    static Intent started(Activity a, Class<?> cls) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        return null;
    }

    /**
     * Runs the main looper with the app's clock moving in frame-sized steps, letting background
     * work go on, until cond holds (10 s at most). Frames lift the layout barrier that holds back
     * posted results, and run animations to their end.
     */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            for (int i = 0; i < 5; i++) idleFor(20);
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
