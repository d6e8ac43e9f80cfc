/*
 * Drives the Enter and AuthorizationVK activities under Robolectric against a fake server, then
 * reads the server's JSON store back to check what the login wrote. The tests pick the VK answer
 * by setting the vk.token system property before building the activity. With noyear-token, the age
 * prompt appears; with nobody, the access-denied dialog appears. The helpers share two
 * application-wide queues: started activities and shown dialogs. next() pops intents and drops
 * those it skips, so the order of the calls to next() and await() in a test matters.
 */
package com.caldalin.caldalin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.caldalin.caldalin.api.AuthorizationVK;
import com.caldalin.caldalin.utils.GcmHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen, VK login with its age prompt and access denial, the update prompt and the push token. */
public class LoginTest extends AppTest {

    /** The server's live account of a VK id, or null. */
    static JSONObject userOfVk(long vkId) throws Exception {
        // Scans every account in the shared server store and returns the first one that matches
        // and is not marked deleted, so a deleted account and a live one with the same VK id
        // resolve to the live one.
        JSONArray users = server.db().getJSONArray("users");
        // optLong yields 0 when vk_id is absent, so rows without a VK id can only match a vkId of
        // 0.
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).optLong("vk_id") == vkId && !users.getJSONObject(i).optBoolean("deleted"))
                return users.getJSONObject(i);
        return null;
    }

    /** The next started activity of class c, skipping others, or null. */
    static Intent next(Class<?> c) {
        Intent i;
        // getNextStartedActivity removes each intent it returns, so intents for other classes seen
        // on the way are gone for later calls; intents with no component, such as a chooser, are
        // skipped too.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    /** Lets the app run until it starts an activity of class c. */
    static Intent await(Class<?> c) throws Exception {
        // The lambda cannot assign a local, so it stores each successful lookup in this
        // one-element array for the return below.
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = next(c)) != null);
        return found[0];
    }

    /** The latest message dialog shown (progress dialogs left out), or null. */
    static AlertDialog alert() {
        AlertDialog found = null;
        // Walks all shown dialogs in the order they were shown and keeps the last match, so the
        // newest one wins; ProgressDialog extends AlertDialog, hence the explicit exclusion.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog a && !(d instanceof ProgressDialog)) found = a;
        return found;
    }

    /** Types an age into the picker's field as a user does, then leaves the field. */
    static void typeAge(AuthorizationVK auth, int age) {
        ViewGroup picker = auth.findViewById(R.id.agePicker);
        // Only direct children are searched for the EditText; a field nested deeper would get no
        // text.
        for (int i = 0; i < picker.getChildCount(); i++)
            if (picker.getChildAt(i) instanceof EditText field) {
                field.requestFocus();
                field.setText(String.valueOf(age));
                // A NumberPicker takes typed text as its value when its field loses focus, so
                // setText alone would leave the picked age unchanged.
                field.clearFocus();
            }
    }

    @Test
    public void slidesAndPrivacyPanel() throws Exception {
        // setup() runs the activity through create, start, resume and making it visible.
        Enter enter = Robolectric.buildActivity(Enter.class).setup().get();
        assertEquals(5, ((ViewPager) enter.findViewById(R.id.enter_slider)).getAdapter().getCount());
        View panel = enter.findViewById(R.id.enter_info);
        assertEquals(View.GONE, panel.getVisibility());

        enter.findViewById(R.id.textView_enter_info).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(shadowOf((WebView) enter.findViewById(R.id.info_text_enter_info))
                .getLastLoadDataWithBaseURL().data.contains("Ваше точное местоположение не отображается"));
        // With the panel open, Back slides it out and leaves the screen open.
        enter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The panel slides out with an animation, so its GONE state is awaited rather than checked
        // at once.
        waitFor(() -> panel.getVisibility() == View.GONE);
        assertFalse(enter.isFinishing());
        // With it closed, Back leaves.
        enter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(enter.isFinishing());
    }

    @Test
    public void loginOfflineShowsToast() {
        Enter enter = Robolectric.buildActivity(Enter.class).setup().get();
        // A null active network is how the connectivity shadow reports being offline.
        shadowOf((ConnectivityManager) enter.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        enter.findViewById(R.id.btn_enter_info_vk).performClick();
        assertEquals(enter.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        assertNull(next(AuthorizationVK.class));
    }

    @Test
    public void vkLoginRegistersAndOpensMain() throws Exception {
        Enter enter = Robolectric.buildActivity(Enter.class).setup().get();
        enter.findViewById(R.id.btn_enter_vk).performClick();
        // Building AuthorizationVK from the intent Enter started keeps its extras; from there the
        // login runs on its own until it opens MainActivity.
        Robolectric.buildActivity(AuthorizationVK.class, await(AuthorizationVK.class)).setup();
        await(MainActivity.class);

        JSONObject u = userOfVk(1001);
        assertEquals(u.getString("key"), prefs().getString("key", null));
        // The server's numeric id is kept in preferences as a string, hence the conversion before
        // comparing.
        assertEquals(String.valueOf(u.getInt("id")), prefs().getString("user_id", null));
        assertEquals("1995-04-15", u.getString("bdate"));
        // The push token the login registered reached the server.
        String pushToken = u.getString("device_token");
        assertFalse(pushToken.isEmpty());
        assertEquals(pushToken, GcmHelper.getRegistrationId(enter));
        // A new user's first sync sets the VK profile photos, newest first.
        JSONArray photos = u.getJSONArray("photos");
        assertEquals(2, photos.length());
        // The photo URLs are built on the fake server's own address.
        assertEquals(server.address() + "img/ivan.png", photos.getJSONObject(0).getString("url"));
    }

    @Test
    public void underageTypedIntoAgePromptIsRefused() throws Exception {
        // The property has to be set before the activity is built, since the login starts during
        // setup().
        System.setProperty("vk.token", "noyear-token");
        AuthorizationVK auth = Robolectric.buildActivity(AuthorizationVK.class).setup().get();
        View ageWindow = auth.findViewById(R.id.set_age);
        // The prompt shows only after the VK answer arrives asynchronously.
        waitFor(() -> ageWindow.getVisibility() == View.VISIBLE);

        typeAge(auth, 17);
        auth.findViewById(R.id.btn_age_ok).performClick();
        assertEquals(auth.getString(R.string.error_age), ShadowToast.getTextOfLatestToast());
        // Refusal has three visible effects: a toast, the activity finishing, and Enter being
        // started again. The last assert shows that no account was created for the VK user.
        assertTrue(auth.isFinishing());
        assertNotNull(next(Enter.class));
        assertNull(userOfVk(1002));
    }

    @Test
    public void adultAgeFromPromptIsSentAsBirthDate() throws Exception {
        System.setProperty("vk.token", "noyear-token");
        AuthorizationVK auth = Robolectric.buildActivity(AuthorizationVK.class).setup().get();
        View ageWindow = auth.findViewById(R.id.set_age);
        waitFor(() -> ageWindow.getVisibility() == View.VISIBLE);

        typeAge(auth, 18);
        auth.findViewById(R.id.btn_age_ok).performClick();
        await(MainActivity.class);
        // VK gave day and month 3.7; the year comes from the age, 18 being the youngest let in.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 18) + "-07-03", userOfVk(1002).getString("bdate"));
    }

    @Test
    public void unknownVkAccountShowsAccessDenied() throws Exception {
        System.setProperty("vk.token", "nobody");
        AuthorizationVK auth = Robolectric.buildActivity(AuthorizationVK.class).setup().get();
        // The denial dialog appears after the asynchronous VK lookup fails to match an account.
        waitFor(() -> alert() != null);
        AlertDialog denied = alert();
        assertTrue(denied.isShowing());
        assertFalse(shadowOf(denied).getMessage().toString().isEmpty());

        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(auth::isFinishing);
        assertNotNull(next(Enter.class));
        // next(Enter) has already drained the queue up to Enter, so this checks that MainActivity
        // was not started before it either.
        assertNull(next(MainActivity.class));
    }

    @Test
    public void updatePromptShowsOncePerVersion() throws Exception {
        // Storing a newer version and its description in the server store makes the login see an
        // available update.
        server.db().put("latest_soft_version", "2.1.0").put("latest_soft_description", "Новые фильтры поиска");
        Robolectric.buildActivity(AuthorizationVK.class).setup();
        waitFor(() -> alert() != null);
        AlertDialog prompt = alert();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("Новые фильтры поиска"));
        // While the prompt is showing, the login does not go on to MainActivity.
        assertNull(next(MainActivity.class));

        // "Later" goes on with the login.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(MainActivity.class);

        // The next login with the same version asks no more.
        Robolectric.buildActivity(AuthorizationVK.class).setup();
        await(MainActivity.class);
        // alert() still returns the first prompt, so no newer message dialog was shown by the
        // second login.
        assertSame(prompt, alert());
    }
}
