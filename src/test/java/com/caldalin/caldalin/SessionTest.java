/*
 * Robolectric tests that start SplashScreen or MainActivity against the fake server after signIn,
 * then check the server's user records through userOfVk, the local profile database through rows,
 * the shared preferences, toasts, dialogs and started intents. The sign-in token picks the server
 * user: after "sample-token" the tests read user 1001, after "noyear-token" user 1002. The static
 * helpers await, next, alert and userOfVk come from LoginTest. The cases cover a stale VK sync,
 * the own profile and avatar loading at start, a birth date prompt, a forced logout when underage,
 * a key refresh, the rate dialog and the push token refresh.
 */
package com.caldalin.caldalin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.caldalin.caldalin.api.push.RegistrationIntentService;
import com.caldalin.caldalin.databases.ProfileDBHelper;
import com.caldalin.caldalin.utils.GcmHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static com.caldalin.caldalin.LoginTest.alert;
import static com.caldalin.caldalin.LoginTest.await;
import static com.caldalin.caldalin.LoginTest.next;
import static com.caldalin.caldalin.LoginTest.userOfVk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VK sync, the own profile at start, key refresh, the rate dialog and the push token refresh. */
public class SessionTest extends AppTest {

    /** The names in a profileDB table (profile, groups or frends). */
    static List<String> rows(String table) {
        // Each call opens its own helper and reads every row of the table; getColumnIndexOrThrow
        // throws when the table has no name column.
        List<String> out = new ArrayList<>();
        ProfileDBHelper helper = new ProfileDBHelper(RuntimeEnvironment.getApplication());
        try (Cursor c = helper.getReadableDatabase().query(table, null, null, null, null, null, null)) {
            while (c.moveToNext()) out.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        // The helper is closed only after try-with-resources has closed the cursor.
        helper.close();
        return out;
    }

    @Test
    public void staleSyncAtStartSendsVkDataAndKeepsPhotos() throws Exception {
        signIn("sample-token");
        // A sync time of 0 makes the last sync look stale, so this start must sync.
        prefs().edit().putLong("SYNC_TIMESTAMP", 0).commit();
        Robolectric.buildActivity(SplashScreen.class).setup();
        // The sync has run once SplashScreen has moved on to MainActivity.
        await(MainActivity.class);

        JSONObject u = userOfVk(1001);
        // The server holds the friend ids in this order, the groups and the profile interests.
        assertEquals("[2001,2002,1003]", u.getJSONArray("friends").toString());
        assertEquals("[1,2,3]", u.getJSONArray("groups").toString());
        assertEquals("горы", u.getJSONObject("vk_profile").getString("interests"));
        // Only the login sync sets photos.
        assertEquals(0, u.getJSONArray("photos").length());
        assertTrue(rows("frends").contains("Анна Смирнова"));
        // Exactly three friends, so a repeated sync adds no duplicate rows.
        assertEquals(3, rows("frends").size());
        assertTrue(rows("groups").contains("Кофейни Москвы"));
        // The sync time was reset to within the last minute.
        assertTrue(System.currentTimeMillis() - prefs().getLong("SYNC_TIMESTAMP", 0) < 60000);
    }

    @Test
    public void profileLoadsAtStartWithAvatarFromServer() throws Exception {
        signIn("sample-token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The profile loads asynchronously, so the test polls the profile table.
        waitFor(() -> rows("profile").contains("Иван"));
        // The profile has an age, so the age window stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.set_age).getVisibility());
        // The avatar is the server's image (64x64), not the 200x300 placeholder.
        ImageView avatar = (ImageView) main.findViewById(R.id.search_avatar);
        // The check passes only once the drawable is a bitmap 64 px wide.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable b && b.getBitmap().getWidth() == 64);
    }

    @Test
    public void profileWithoutAgeAsksBirthDate() throws Exception {
        // This token's user has no birth year on the server.
        signIn("noyear-token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View ageWindow = main.findViewById(R.id.set_age);
        waitFor(() -> ageWindow.getVisibility() == View.VISIBLE);
        // The left menu stays disabled while the age window is open.
        assertFalse(main.findViewById(R.id.btn_menu_left).isEnabled());

        // A day past 18 years, the youngest birth date let in.
        String born = new SimpleDateFormat("yyyy-MM-dd").format(RulesTest.pick(main, -1).getTime());
        // The chosen date reaches the server formatted as yyyy-MM-dd.
        waitFor(() -> born.equals(userOfVk(1002).getString("bdate")));
        // Once the date is saved, the window closes and the profile is stored locally.
        waitFor(() -> ageWindow.getVisibility() == View.GONE && rows("profile").contains("Пётр"));
        assertTrue(main.findViewById(R.id.btn_menu_left).isEnabled());
    }

    @Test
    public void underageOnServerForcesLogout() throws Exception {
        signIn("sample-token");
        // A birth date exactly 16 years before today.
        userOfVk(1001).put("bdate", LocalDate.now().minusYears(16).toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The age check sends the app back to Enter, with the age error as a toast.
        await(Enter.class);
        assertEquals(main.getString(R.string.error_age), ShadowToast.getTextOfLatestToast());
        // The local session is wiped: the next start opens the login screen.
        waitFor(() -> prefs().getBoolean("isFirst", false));
    }

    @Test
    public void changedKeyIsRefreshedAndRequestRetried() throws Exception {
        signIn("sample-token");
        // The server key now differs from the local one, so the next request is rejected.
        userOfVk(1001).put("key", "changed-elsewhere");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Success means the profile loaded and the local key matches the server key again.
        waitFor(() -> rows("profile").contains("Иван")
                && userOfVk(1001).getString("key").equals(prefs().getString("key", null)));
        // The server issued a new key rather than keeping the planted one.
        assertNotEquals("changed-elsewhere", prefs().getString("key", null));
        // No Enter was started: the key was refreshed without a logout.
        assertNull(next(Enter.class));
    }

    @Test
    public void oldAuthorizationShowsRateDialog() throws Exception {
        signIn("sample-token");
        // A sign-in 1001 days old: 1001 * 86400000 is about 8.6e10 ms, beyond the int range, hence
        // the long literal.
        prefs().edit().putLong("date", System.currentTimeMillis() - 1001 * 86400000L).commit();
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent mainIntent = await(MainActivity.class);
        // MainActivity is built with the intent SplashScreen started, so the dialog sees the same
        // extras.
        Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        AlertDialog rate = alert();
        assertEquals("Нравится Caldalin?", shadowOf(rate).getTitle().toString());

        // The positive button should open the app's store page.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] store = new Intent[1];
        // Started activities are drained until a VIEW intent appears.
        waitFor(() -> (store[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(store[0].getAction()));
        assertEquals("https://play.google.com/store/apps/details?id=com.caldalin.caldalin", store[0].getDataString());
    }

    @Test
    public void appStartSendsRefreshedPushToken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CaldalinApplication);
        // The application starts the registration service on creation, before any sign-in.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());

        // A login left a push id; the service started with the app sends a fresh one.
        signIn("sample-token");
        // A stored push id stands for an earlier login.
        GcmHelper.storeRegistrationId(app, "old-token");
        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, start).create().handleIntent();
        JSONObject u = userOfVk(1001);
        assertFalse(u.getString("device_token").isEmpty());
        assertNotEquals("old-token", u.getString("device_token"));
        // The local key still matches the server's after the token update.
        assertEquals(u.getString("key"), prefs().getString("key", null));
    }
}
