/*
 * Robolectric tests that open Settings from the main menu as user 1 and check the fake server's
 * record of that user after each action. The actions are moving the seek bars and toggles and
 * leaving with back, logging out, removing the profile, and opening About. The logout and removal
 * tests queue an unsent message first and check that no such rows remain afterwards.
 */
package com.caldalin.caldalin;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalin.caldalin.utils.RangeSeekBar;
import com.caldalin.caldalin.utils.SingleSeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Settings, logout, removing the profile and About: all from the Settings screen. */
public class SettingsTest extends UiTest {

    static JSONObject anna() throws Exception {
        // User 1's live record on the fake server, so each call sees the latest changes.
        return user(1);
    }

    /** Signed in as Anna, MainActivity started, Settings chosen in the menu and laid out. */
    static MainActivity openSettings() throws Exception {
        signInAnna();
        MainActivity main = open(MainActivity.class, null);
        // A radius in the preferences means the settings have loaded, so the menu can be used.
        waitFor(() -> prefs().contains("radius"));
        ((ListView) main.findViewById(R.id.listView_menu)).performItemClick(null, 3, 3);
        // The seek bars are created at runtime inside the frames; the drags need a bar with a
        // width, so the test waits for it.
        waitFor(() -> main.findViewById(R.id.fl_seekBar_age) != null
                && ((ViewGroup) main.findViewById(R.id.fl_seekBar_age)).getChildAt(0).getWidth() > 0);
        return main;
    }

    @Test
    public void settingsLoadedFromServerAndSavedOnBack() throws Exception {
        // The server values are set before opening, so the loaded labels are known.
        anna().getJSONObject("settings").put("radius", 120).put("age_from", 20).put("age_to", 30);
        MainActivity main = openSettings();
        assertEquals("20 - 30", text(main, R.id.textView_age));
        assertEquals("120 км.", text(main, R.id.textView_radius));

        View ageBar = ((ViewGroup) main.findViewById(R.id.fl_seekBar_age)).getChildAt(0);
        View radiusBar = ((ViewGroup) main.findViewById(R.id.fl_seekBar_radius)).getChildAt(0);
        assertTrue(ageBar instanceof RangeSeekBar && radiusBar instanceof SingleSeekBar);
        // Touches go along the vertical middle of each bar.
        int w = ageBar.getWidth(), y = ageBar.getHeight() / 2;
        drag(ageBar, w - 1, y, w - 1, y);          // the upper thumb (30) is nearer the right end: to the top
        drag(ageBar, 0, y, w / 2f, y);             // the lower thumb (20) to the middle
        drag(radiusBar, radiusBar.getWidth() * 0.6f, y, 0, y); // the radius (120) down to the minimum
        String[] ages = text(main, R.id.textView_age).split(" - ");
        int from = Integer.parseInt(ages[0]);
        // The lower thumb ends near the middle; its exact age depends on the bar's scale, so only
        // a range is checked.
        assertTrue(from > 30 && from < 45);
        // The upper thumb at the far right reads "55+".
        assertEquals("55+", ages[1]);
        assertEquals("1 км.", text(main, R.id.textView_radius));
        // "Show": turning men off leaves women on, as one of the two must stay on
        main.findViewById(R.id.rl1_to_sex).performClick();

        // Back saves the settings to the server.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A radius of 1 on the server shows the save has arrived.
        waitFor(() -> anna().getJSONObject("settings").getInt("radius") == 1);
        JSONObject s = anna().getJSONObject("settings");
        assertEquals(from, s.getInt("age_from"));
        // The "55+" top is stored as 0.
        assertEquals(0, s.getInt("age_to"));
        assertFalse(s.getBoolean("is_show_male"));
        assertTrue(s.getBoolean("is_show_female"));
    }

    @Test
    public void logoutSendsPendingEditsThenOpensEnter() throws Exception {
        MainActivity main = openSettings();
        // A pending message must be sent or cleared during the logout.
        queueUnsentMessage();
        // This toggle turns the like notifications off, and the logout must still send that
        // change.
        main.findViewById(R.id.rl1_notice).performClick();
        main.findViewById(R.id.fl_exit).performClick();
        // The logout runs only after the confirm dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> started(main, Enter.class) != null);
        assertFalse(anna().getJSONObject("settings").getBoolean("is_notification_likes"));
        // Logout drops the key on both the server and the device and sets isFirst, so the next
        // start shows the login screen.
        assertFalse(anna().has("key"));
        assertFalse(prefs().contains("key"));
        assertTrue(prefs().getBoolean("isFirst", false));
        assertTrue(main.isFinishing());
        assertEquals(0, unsentMessageRows());
    }

    @Test
    public void removeProfileDeletesAccountAndOpensEnter() throws Exception {
        MainActivity main = openSettings();
        queueUnsentMessage();
        main.findViewById(R.id.fl_delete_account).performClick();
        // The removal also needs confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> started(main, Enter.class) != null);
        // The server marks the account deleted rather than dropping the record.
        assertTrue(anna().getBoolean("deleted"));
        assertEquals(main.getString(R.string.delete_ok), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("key"));
        assertEquals(0, unsentMessageRows());
    }

    @Test
    public void aboutRowOpensAboutWithNameAndVersion() throws Exception {
        MainActivity main = openSettings();
        main.findViewById(R.id.fl_about).performClick();
        Intent i = started(main, About.class);
        About about = open(About.class, i);
        assertEquals("Caldalin", ((TextView) about.findViewById(R.id.textView_about_name)).getText().toString());
        // The About screen shows the app name and a version label.
        assertEquals("Версия 2.0.2", ((TextView) about.findViewById(R.id.textView_about_version)).getText().toString());
    }
}
