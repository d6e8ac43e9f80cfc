/*
 * Checks rules that several screens rest on, through the running app and the test server's JSON
 * database. These are how cached contacts merge with the server list, the 18-year birth-date
 * cut-off and what a refusal undoes, how settings outside the slider ranges are shown and sent,
 * and which API requests are queued while offline and replayed later. Tests arrange server rows
 * through server.db() before starting MainActivity with startMain. Offline is simulated by
 * clearing the active network of the shadow ConnectivityManager, and the queue is read straight
 * from the turn table.
 */
package com.caldalin.caldalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalin.caldalin.api.AuthorizationVK;
import com.caldalin.caldalin.databases.LocalContacts;
import com.caldalin.caldalin.databases.TurnDBHelper;
import com.caldalin.caldalin.fragments.Setting;
import com.caldalin.caldalin.models.MessageModel;
import com.caldalin.caldalin.network.APIRequest;
import com.caldalin.caldalin.tags.Tags;
import com.caldalin.caldalin.utils.RangeSeekBar;
import com.caldalin.caldalin.utils.SingleSeekBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rules the screens rest on: contacts merge, the 18-year cut-off, settings bounds, the offline queue. */
public class RulesTest extends AppTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the first server user whose field, read with optLong, equals value, or null if none
     * does. A missing or non-numeric field reads as 0.
     */
    static JSONObject user(String field, long value) throws Exception {
        JSONArray users = server.db().getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).optLong(field) == value) return users.getJSONObject(i);
        return null;
    }

    static MainActivity startMain(String token) throws Exception {
        signIn(token);
        // Written before setup so the activity already sees the hint turned off when it starts.
        prefs().edit().putBoolean("IS_SHOW_HINT", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // ------------------------------------------------------------------ contacts

    @Test
    public void serverContactsKeepLocalDraftsAndNewerUnsentEntries() throws Exception {
        // One hour back, so that local entries at plus or minus 600 seconds are clearly newer or
        // older than the server's time.
        long t0 = System.currentTimeMillis() / 1000 - 3600;
        // Written in the default zone in the format the contact parser reads as local time, so the
        // server time comes back as t0.
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t0 * 1000));
        JSONArray contacts = server.db().getJSONArray("contacts"), messages = server.db().getJSONArray("messages");
        // The server pairs user 1 with users 2, 3 and 4.
        for (int other = 2; other <= 4; other++)
            contacts.put(new JSONObject().put("users", new JSONArray().put(1).put(other)).put("created_at", at));
        // User 3 has sent user 1 an unread message and user 1 has sent user 4 a read one; user 2
        // has no messages.
        messages.put(new JSONObject().put("id", 5001).put("from", 3).put("to", 1).put("text", "Привет").put("added_at", at).put("is_new", true));
        messages.put(new JSONObject().put("id", 5002).put("from", 1).put("to", 4).put("text", "Как дела?").put("added_at", at).put("is_new", false));
        new LocalContacts(app()).save(Arrays.asList(
                // unsent and newer than the server's entry: the local entry wins whole
                new MessageModel(2, "a2", "Мария", t0 + 600, false, false, "Не отправлено", "черновик М"),
                // unsent but older: the server's entry, with the local draft
                new MessageModel(3, "a3", "Ольга", t0 - 600, false, false, "старое", "черновик О"),
                // sent and newer: still the server's entry, with the local draft
                new MessageModel(4, "a4", "Дмитрий", t0 + 600, false, true, "локальное", "черновик Д"),
                // not on the server: dropped
                new MessageModel(99, "a99", "Никто", t0, false, true, "пусто", "")));

        MainActivity m = startMain("anna-token");
        Map<Integer, MessageModel> merged = new HashMap<>();
        // The merge has replaced the cache once contact 99 is gone. The map is cleared on each
        // poll so no stale entry from an earlier read survives.
        waitFor(() -> {
            merged.clear();
            for (MessageModel c : new LocalContacts(app()).get()) merged.put(c.user_id, c);
            return !merged.containsKey(99);
        });
        assertEquals(3, merged.size());
        MessageModel maria = merged.get(2), olga = merged.get(3), dmitry = merged.get(4);
        // Local unsent and newer (user 2): the local entry is kept whole. Local unsent but older
        // (user 3): the server's text, sent flag and time t0 win, and the draft is carried over.
        // Local sent, even when newer (user 4): the server's entry with time t0, again keeping the
        // draft.
        assertEquals("Не отправлено", maria.last_message);
        assertFalse(maria.is_send);
        assertEquals(t0 + 600, maria.datetime);
        assertEquals("черновик М", maria.edit_text);
        assertEquals("Привет", olga.last_message);
        assertTrue(olga.is_send);
        assertEquals(t0, olga.datetime);
        assertEquals("черновик О", olga.edit_text);
        assertEquals("Как дела?", dmitry.last_message);
        assertEquals("черновик Д", dmitry.edit_text);
        assertEquals(t0, dmitry.datetime);
        // Ольга's unread message lights the new-message dot
        assertEquals(View.VISIBLE, m.findViewById(R.id.main_indicator).getVisibility());
    }

    @Test
    public void emptyServerListClearsCachedContacts() throws Exception {
        // Two cached contacts, while the signed-in user has no contacts on the server, so the
        // merge must empty the cache.
        new LocalContacts(app()).save(Arrays.asList(
                new MessageModel(2, "a2", "Мария", 1000, false, true, "старое", ""),
                new MessageModel(3, "a3", "Ольга", 1000, false, true, "старое", "")));
        MainActivity m = startMain("anna-token");
        waitFor(() -> new LocalContacts(app()).get().isEmpty());
        // The empty-list text is shown once the list is known to be empty.
        waitFor(() -> m.findViewById(R.id.textView_contacts).getVisibility() == View.VISIBLE);
        assertEquals("У Вас пока нет совпадений, продолжайте искать",
                ((TextView) m.findViewById(R.id.textView_contacts)).getText().toString());
        assertEquals(0, ((ListView) m.findViewById(R.id.listView_contacts)).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ 18-year cut-off

    /** Signed in with a VK account without birth year: the server has no age and the date window opens. */
    static MainActivity ageWindow() throws Exception {
        MainActivity m = startMain("noyear-token");
        waitFor(() -> m.findViewById(R.id.set_age).getVisibility() == View.VISIBLE);
        return m;
    }

    /**
     * Scrolls the picker to the date 18 years before today moved by days, and presses OK. The window
     * reads the date only from the picker's change events, so the picker first moves a year away.
     */
    static Calendar pick(MainActivity m, int days) {
        // With days 1, the date is one day short of 18 years.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -18);
        c.add(Calendar.DAY_OF_MONTH, days);
        DatePicker picker = (DatePicker) m.findViewById(R.id.datePicker);
        picker.updateDate(c.get(Calendar.YEAR) - 1, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        m.findViewById(R.id.btn_age_ok).performClick();
        return c;
    }

    @Test
    public void presetBirthDateConfirmedAsShownIsLetIn() throws Exception {
        // At 3 a.m. local time the preset day is past the cut-off; after noon it is the 18th
        // birthday itself, which the cut-off refuses.
        TimeZone zone = TimeZone.getDefault();
        // Picks a zone where it is now about 3 a.m. At 14:00 UTC the offset is -11, giving GMT-11.
        // At 20:00 UTC it is -17, below -12, so 24 is added for GMT+7, which is 3 a.m. of the next
        // day.
        int offset = 3 - LocalTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset < -12 ? offset + 24 : offset)));
        try {
            MainActivity m = ageWindow();
            DatePicker picker = (DatePicker) m.findViewById(R.id.datePicker);
            // The preset date as yyyy-MM-dd; getMonth is zero-based, hence the +1.
            String shown = String.format("%d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
            m.findViewById(R.id.btn_age_ok).performClick();
            // Accepted: the server stores exactly the shown date and the sign-in screen is not
            // started.
            waitFor(() -> shown.equals(user("vk_id", 1002).getString("bdate")));
            assertNull(started(m, Enter.class));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void birthDateADayShortOfEighteenYearsLogsOut() throws Exception {
        MainActivity m = ageWindow();
        // An unsent message is queued first so that the refusal can be seen clearing it.
        queueUnsentMessage();
        // One day short of 18 years: refused with the age error, and the sign-in screen is
        // started.
        pick(m, 1);
        assertEquals(m.getString(R.string.error_age), ShadowToast.getTextOfLatestToast());
        assertNotNull(started(m, Enter.class));
        // The refusal must also remove the server key and reset bdate to 1900-01-01. Locally,
        // isFirst is set and the unsent message rows are cleared.
        waitFor(() -> !user("vk_id", 1002).has("key"));
        assertEquals("1900-01-01", user("vk_id", 1002).getString("bdate"));
        waitFor(() -> prefs().getBoolean("isFirst", false));
        assertEquals(0, unsentMessageRows());
    }

    // ------------------------------------------------------------------ settings bounds

    @Test
    public void settingsAgeAndRadiusBounds() throws Exception {
        JSONObject s = user("id", 1).getJSONObject("settings");
        // Each value lies outside its slider: age_from 16 is below, age_to 70 is above, and radius
        // 300 is above.
        s.put("age_from", 16).put("age_to", 70).put("radius", 300);
        MainActivity m = startMain("anna-token");
        // radius appears in prefs once the settings were fetched, so the settings screen opens
        // with server values.
        waitFor(() -> prefs().contains("radius"));
        ListView menu = (ListView) m.findViewById(R.id.listView_menu);
        // Row 3 of the left menu opens the settings.
        menu.performItemClick(null, 3, 3);
        waitFor(() -> m.findViewById(R.id.fl_seekBar_age) != null);
        TextView age = (TextView) m.findViewById(R.id.textView_age), radius = (TextView) m.findViewById(R.id.textView_radius);
        // below 18 is raised to 18; above 55 means no limit; 200 and more is "200+"
        assertEquals("18 - 55+", age.getText().toString());
        assertEquals("300+ км.", radius.getText().toString());
        Setting setting = m.fragmentSetting;
        // Opening the screen and clamping the shown values alone must leave isSave false.
        assertFalse(setting.isSave());

        @SuppressWarnings("unchecked")
        RangeSeekBar<Integer> ageBar = (RangeSeekBar<Integer>) ((ViewGroup) m.findViewById(R.id.fl_seekBar_age)).getChildAt(0);
        @SuppressWarnings("unchecked")
        SingleSeekBar<Integer> radiusBar = (SingleSeekBar<Integer>) ((ViewGroup) m.findViewById(R.id.fl_seekBar_radius)).getChildAt(0);
        // The callbacks are called directly with the two bars, as a drag would call them.
        setting.onRangeSeekBarValuesChanged(ageBar, 18, 54);
        setting.onSingleSeekBarValuesChanged(radiusBar, 1, 200);
        assertEquals("18 - 54", age.getText().toString());
        assertEquals("200+ км.", radius.getText().toString());
        // After saving, age_from goes back as 18, not 16, and radius as 200.
        setting.SaveSetting(0);
        waitFor(() -> s.getInt("age_to") == 54);
        assertEquals(18, s.getInt("age_from"));
        assertEquals(200, s.getInt("radius"));

        // the top of the age slider is sent as 0, "no limit"
        setting.onRangeSeekBarValuesChanged(ageBar, 18, 55);
        // 199 is below 200, so it is shown without the plus.
        setting.onSingleSeekBarValuesChanged(radiusBar, 1, 199);
        assertEquals("18 - 55+", age.getText().toString());
        assertEquals("199 км.", radius.getText().toString());
        setting.SaveSetting(0);
        waitFor(() -> s.getInt("age_to") == 0);
        assertEquals(199, s.getInt("radius"));
    }

    // ------------------------------------------------------------------ offline queue

    static JSONObject send(Activity a, String method, String... params) throws Exception {
        JSONObject[] reply = new JSONObject[1];
        new APIRequest(a, Tags.GET, method, params.length == 0 ? null : Arrays.asList(params), null) {
            @Override
            public void onPostExecute(JSONObject json) {
                reply[0] = json;
            }
        }.execute();
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    static List<String> queued() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new TurnDBHelper(app()).getReadableDatabase();
        // Column 0 of each turn row, in table order, compared with full request URLs.
        Cursor c = db.query("turn", null, null, null, null, null, null);
        while (c.moveToNext()) rows.add(c.getString(0));
        c.close();
        db.close();
        return rows;
    }

    /**
     * True if any row of the server table has both this from and this to.
     */
    static boolean has(String table, int from, int to) throws Exception {
        JSONArray rows = server.db().getJSONArray(table);
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getInt("from") == from && rows.getJSONObject(i).getInt("to") == to) return true;
        return false;
    }

    @Test
    public void offlineQueueKeepsOnlyChosenMethodsAndReplaysThemFirst() throws Exception {
        signIn("anna-token");
        Activity a = Robolectric.buildActivity(About.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        String key = prefs().getString("key", null);
        // These five methods must be queued. Each row is the full URL: the server base, the
        // method, key= with the current key, and then the params.
        String[][] kept = {
                {"api/like/?", "&user_id=2&weight_level=3&is_like=1"},
                {"api/blockUser/?", "&user_id=3"},
                {"api/abuse/?", "&user_id=4&text=spam"},
                {"api/setMySettings/?", "&radius=7"},
                {"api/logout/?", ""}};
        List<String> expected = new ArrayList<>();
        for (String[] r : kept) {
            assertEquals(0, send(a, r[0], r[1]).getInt("status"));
            expected.add(Tags.SERVER + r[0] + "key=" + key + r[1]);
        }
        // These four also answer with status 0, but they must not enter the queue.
        for (String[] r : new String[][]{{"api/setAbout/?", "&about=new"}, {"api/sendMessageToUser/?", "&user_id=2&text=hi"},
                {"api/checkIn/?", "&latitude=1&longitude=1"}, {"api/removeProfile/?", ""}})
            assertEquals(0, send(a, r[0], r[1]).getInt("status"));
        // List equality also checks order, so the queue keeps the order of sending.
        assertEquals(expected, queued());

        // Back online as a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the queue goes out before this request: the queued radius is already there
        JSONObject reply = send(a, "api/getMySettings/?");
        assertEquals(7, reply.getInt("radius"));
        assertTrue(queued().isEmpty());
        assertTrue(has("votes", 1, 2));
        assertTrue(has("blocks", 1, 3));
        assertTrue(has("abuses", 1, 4));
        // the replayed logout ended the session: the request re-authorised with a new key
        assertNotEquals(key, prefs().getString("key", key));
        // dropped requests never reach the server
        JSONObject anna = user("id", 1);
        // The about text and latitude keep their seeded values, deleted stays unset and no
        // messages exist.
        assertEquals("Кофе, книги и долгие прогулки", anna.getString("about"));
        assertEquals(55.7558, anna.getDouble("lat"), 1e-9);
        assertFalse(anna.optBoolean("deleted"));
        assertEquals(0, server.db().getJSONArray("messages").length());
    }

    @Test
    public void queuedRequestWhoseKeyIsOutdatedIsSentWithTheNewKey() throws Exception {
        signIn("anna-token");
        Activity a = Robolectric.buildActivity(About.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        send(a, "api/like/?", "&user_id=2&weight_level=3&is_like=1");
        user("id", 1).put("key", "changed-elsewhere"); // another login replaced the stored key
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, the request still succeeds, the queued like reaches the server under the
        // new key, and the queue empties.
        assertEquals(1, send(a, "api/getMySettings/?").getInt("status"));
        assertTrue(has("votes", 1, 2));
        assertTrue(queued().isEmpty());
    }
}
