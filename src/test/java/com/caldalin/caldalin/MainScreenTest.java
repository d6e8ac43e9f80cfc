/*
 * Drives MainActivity under Robolectric for a signed-in user at a faked position, then checks both
 * the views and the fake server's JSON store. The store holds votes, users and contacts. The card
 * stack is driven with synthetic touch events from drag, and with button and menu-row clicks. The
 * app's clock moves only through idleFor: run() steps it in 20 ms frames so animations finish, and
 * settle() also draws the window so the drawers slide. Edits to server users made through
 * user(n).put take effect on the app's next request, and several tests rely on that. myId() and
 * vote() read the signed-in id from the shared preferences.
 */
package com.caldalin.caldalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalin.caldalin.databases.ProfileDBHelper;
import com.caldalin.caldalin.fragments.Main;
import com.caldalin.caldalin.fragments.Profile;
import com.caldalin.caldalin.fragments.Setting;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: drawers and menu, cards, votes, match, a card's profile, hints and check-in. */
public class MainScreenTest extends AppTest {

    /**
     * Used both as the faked device position and as the coordinates the check-in test expects on
     * the server.
     */
    static final double LAT = 55.7558, LON = 37.6173;

    @SuppressWarnings("unchecked")
    static <T extends View> T find(Activity a, int id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result, not here.
        return (T) a.findViewById(id);
    }

    static ActivityController<MainActivity> start() {
        return launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The device's last known position, as the network provider reports it. */
    static void at(double lat, double lon) {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The same network provider is enabled and given the fix.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(lat, lon));
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static Location location(double lat, double lon) {
        Location loc = new Location(LocationManager.NETWORK_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        // Stamped with the current clock so the fix counts as recent; the check-in test restamps
        // it after moving the clock.
        loc.setTime(System.currentTimeMillis());
        return loc;
    }

    /** Signed in as Иван in Moscow, Main showing its cards. */
    static MainActivity mainWithCards() throws Exception {
        signIn("sample-token");
        at(LAT, LON);
        MainActivity m = start().get();
        // The cards arrive from an asynchronous server search, so the first card is awaited, then
        // half a second of frames lets the layout settle.
        waitFor(() -> topCard(m) != null);
        run(500); // laid out
        return m;
    }

    /** The card on top of the stack (the last one added to the layout). */
    static View topCard(Activity a) {
        ViewGroup stack = find(a, R.id.main_layout);
        // Walks from the last child down, since the last child is drawn on top. Children without a
        // main_name view are not cards and are skipped. A missing layout starts the loop at -1, so
        // null is returned.
        for (int i = stack == null ? -1 : stack.getChildCount() - 1; i >= 0; i--)
            if (stack.getChildAt(i).findViewById(R.id.main_name) != null) return stack.getChildAt(i);
        return null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int myId() {
        // Falls back to 0 when no user id is stored.
        return Integer.parseInt(prefs().getString("user_id", "0"));
    }

    /** The stored vote of the signed-in user for user to, or null. */
    static JSONObject vote(int to) throws Exception {
        JSONArray votes = server.db().getJSONArray("votes");
        // Returns the first vote that goes from the signed-in user to the given user.
        for (int i = 0; i < votes.length(); i++)
            if (votes.getJSONObject(i).getInt("from") == myId() && votes.getJSONObject(i).getInt("to") == to) return votes.getJSONObject(i);
        return null;
    }

    /** A drag of view v along x at y = 100: down, a first small move, then to toX, up. */
    static void drag(View v, float fromX, float toX) {
        drag(v, fromX, toX, 100);
    }

    /** The same drag, its last move and release at toY. */
    static void drag(View v, float fromX, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // All events share down time t and are spaced 10 ms apart.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        // With equal x the card gets only down and up, which the tests use as a tap that opens the
        // profile.
        if (toX != fromX) {
            // The first move is 10 px toward the target; for example 100 to 300 goes to 110, then
            // 300, and 200 to 170 goes to 190, then 170.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, fromX + Math.signum(toX - fromX) * 10, 100, 0));
            // Only the last move and the release use toY, so toY 102 adds a 2 px vertical shift at
            // the end of the drag.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Lets ms of the app's clock pass in frame-sized steps, so animations run to their end. */
    static void run(long ms) {
        // Steps in 20 ms frames and rounds up: 500 gives 25 steps, 30 gives 2 steps, so 40 ms.
        for (long t = 0; t < ms; t += 20) idleFor(20);
    }

    /** Robolectric lays the window out but never draws it; drawing it runs the drawers' slides. */
    static void settle(Activity a) {
        View root = a.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1, because createBitmap throws on a zero size
        // before layout.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // 20 rounds of 50 ms advance the clock by one second, each round followed by a draw.
        for (int i = 0; i < 20; i++) {
            idleFor(50);
            root.draw(new Canvas(b));
        }
    }

    static void clickMenuRow(MainActivity m, int pos) {
        ListView list = find(m, R.id.listView_menu);
        // performItemClick needs a row view, so one is made through the adapter; the position
        // doubles as the id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        settle(m);
    }

    @Test
    public void menuAndContactsDrawersOpenFromTheBarAndMenuRowsSwitchScreens() throws Exception {
        signIn("sample-token");
        MainActivity m = start().get();
        DrawerLayout drawer = find(m, R.id.drawer_layout);
        View menu = find(m, R.id.menu_drawer), contacts = find(m, R.id.contacts_drawer);
        assertNotNull(find(m, R.id.listView_contacts));
        assertEquals(5, ((ListView) find(m, R.id.listView_menu)).getAdapter().getCount());
        assertFalse(drawer.isDrawerOpen(menu) || drawer.isDrawerOpen(contacts));

        find(m, R.id.btn_menu_left).performClick();
        settle(m);
        assertTrue(drawer.isDrawerOpen(menu));
        find(m, R.id.btn_menu_left).performClick();
        settle(m);
        assertFalse(drawer.isDrawerOpen(menu));
        find(m, R.id.btn_menu_right).performClick();
        settle(m);
        assertTrue(drawer.isDrawerOpen(contacts));
        // Opening the menu while the contacts drawer is open closes the contacts drawer.
        find(m, R.id.btn_menu_left).performClick(); // at most one drawer open
        settle(m);
        assertTrue(drawer.isDrawerOpen(menu));
        assertFalse(drawer.isDrawerOpen(contacts));

        // Rows used here: 3 opens Setting, 0 opens Profile, 2 opens the contacts drawer, and 1
        // returns to Main.
        clickMenuRow(m, 3);
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.conteinerFrame) instanceof Setting);
        assertEquals("Настройки", ((TextView) find(m, R.id.ab_title)).getText().toString());
        assertFalse(drawer.isDrawerOpen(menu));
        clickMenuRow(m, 0);
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.conteinerFrame) instanceof Profile);
        assertEquals("Профиль", ((TextView) find(m, R.id.ab_title)).getText().toString());
        clickMenuRow(m, 2);
        assertTrue(drawer.isDrawerOpen(contacts));
        clickMenuRow(m, 1);
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.conteinerFrame) instanceof Main);
        assertEquals(View.VISIBLE, find(m, R.id.logo_main_title).getVisibility());
        assertEquals(View.GONE, find(m, R.id.ab_title).getVisibility());
        assertFalse(drawer.isDrawerOpen(menu) || drawer.isDrawerOpen(contacts));
    }

    @Test
    public void nearbyPeopleShowAsCards() throws Exception {
        MainActivity m = mainWithCards();
        // Иван sees women (default settings) within 50 km: Анна, Мария, Ольга. The first two make the stack, Мария on top.
        View top = topCard(m);
        assertEquals("Мария, ", text(top, R.id.main_name));
        // Computed from the stored birth date, so the expected age stays right as the years pass.
        int age = Period.between(LocalDate.of(1999, 3, 3), LocalDate.now()).getYears();
        assertEquals(String.valueOf(age), text(top, R.id.main_age));
        assertEquals("2", text(top, R.id.count_main_photos));
        ViewGroup stack = find(m, R.id.main_layout);
        int cards = 0;
        for (int i = 0; i < stack.getChildCount(); i++) if (stack.getChildAt(i).findViewById(R.id.main_name) != null) cards++;
        assertEquals(2, cards);
        // The search panel is hidden while cards are on the stack.
        assertEquals(View.GONE, find(m, R.id.rl_search).getVisibility());
    }

    @Test
    public void nobodyNearShowsShareAndTheSearchIsRetried() throws Exception {
        signIn("sample-token");
        at(59.9343, 30.3351); // St Petersburg: nobody within 50 km
        MainActivity m = start().get();
        waitFor(() -> "Рядом пока никого нет. Пригласите друзей!".equals(((TextView) find(m, R.id.search_text)).getText().toString()));
        assertEquals(View.VISIBLE, find(m, R.id.btn_share).getVisibility());
        assertNull(topCard(m));
        user(3).put("lat", 59.93).put("lon", 30.33); // Ольга arrives: the search is retried every 10 s
        // Ten seconds of clock in 20 ms frames is 500 steps, enough for one retry.
        run(10000);
        waitFor(() -> topCard(m) != null);
        assertEquals("Ольга, ", text(topCard(m), R.id.main_name));
    }

    @Test
    public void swipeRightLikesDislikeButtonDislikesUntilTheCardsRunOut() throws Exception {
        MainActivity m = mainWithCards();
        // A 200 px drag to the right.
        drag(topCard(m), 100, 300);
        waitFor(() -> vote(2) != null);
        assertTrue(vote(2).getBoolean("like"));
        run(1000);
        // After the vote and the card's exit animation, the card below becomes the top card.
        assertEquals("Анна, ", text(topCard(m), R.id.main_name));
        find(m, R.id.fl_main_dislike).performClick();
        waitFor(() -> vote(1) != null);
        assertFalse(vote(1).getBoolean("like"));
        run(1000);
        assertEquals("Ольга, ", text(topCard(m), R.id.main_name));
        assertEquals(View.GONE, find(m, R.id.match).getVisibility());
        find(m, R.id.fl_main_dislike).performClick(); // the last card: back to the search, which finds nobody new
        waitFor(() -> vote(3) != null && find(m, R.id.btn_share).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, find(m, R.id.rl_search).getVisibility());
        assertEquals("Рядом пока никого нет. Пригласите друзей!", ((TextView) find(m, R.id.search_text)).getText().toString());
    }

    @Test
    public void swipeLeftDislikesAndShortDragSpringsBack() throws Exception {
        MainActivity m = mainWithCards();
        View top = topCard(m);
        // Only a 30 px drag to the left.
        drag(top, 200, 170); // below the threshold: no vote, the card stays
        run(1000);
        assertSame(top, topCard(m));
        drag(top, 200, 170, 102); // released a little lower: still no tap, the profile stays closed
        run(1000);
        assertSame(top, topCard(m));
        // NotEquals covers both GONE and INVISIBLE as closed.
        assertNotEquals(View.VISIBLE, find(m, R.id.ab_info).getVisibility());
        // A 200 px drag to the left, far enough to vote.
        drag(top, 200, 0);
        waitFor(() -> vote(2) != null);
        assertFalse(vote(2).getBoolean("like"));
    }

    @Test
    public void mutualLikeShowsTheMatchWithItsButtons() throws Exception {
        MainActivity m = mainWithCards();
        user(2).put("liked", new JSONArray().put(1001)); // Мария likes Иван too
        while (shadowOf(m).getNextStartedActivity() != null) ;

        find(m, R.id.fl_main_like).performClick();
        waitFor(() -> find(m, R.id.match).getVisibility() == View.VISIBLE);
        assertEquals("Вы и Мария понравились друг другу", ((TextView) find(m, R.id.match_text)).getText().toString());
        find(m, R.id.btn_match_share).performClick();
        // Sharing the match starts a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(m).getNextStartedActivity().getAction());
        find(m, R.id.btn_match_next).performClick();
        assertEquals(View.GONE, find(m, R.id.match).getVisibility());
        run(1000);

        find(m, R.id.fl_main_like).performClick(); // Анна liked Иван before
        waitFor(() -> find(m, R.id.match).getVisibility() == View.VISIBLE);
        assertEquals("Вы и Анна понравились друг другу", ((TextView) find(m, R.id.match_text)).getText().toString());
        find(m, R.id.btn_match_send).performClick();
        Intent chat = shadowOf(m).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the user's id as a string extra, together with the name.
        assertEquals("1", chat.getStringExtra("user_id"));
        assertEquals("Анна", chat.getStringExtra("name"));
        assertEquals(View.GONE, find(m, R.id.match).getVisibility());
        // Each of the two matches added a contact.
        assertEquals(2, server.db().getJSONArray("contacts").length());
    }

    @Test
    public void matchShowsTheLikedCardWhenItsReplyComesAfterTheNextVote() throws Exception {
        MainActivity m = mainWithCards();
        user(2).put("liked", new JSONArray().put(1001)); // Мария likes Иван too
        List<Runnable> held = new ArrayList<>();
        // Collects every AsyncTask instead of running it, so the like's reply is held until after
        // the next vote.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        find(m, R.id.fl_main_like).performClick(); // Мария
        run(1000);
        find(m, R.id.fl_main_dislike).performClick(); // Анна, before Мария's reply
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The default executor is restored first, so tasks started while the held ones run are not
        // collected again.
        for (Runnable r : held) r.run();
        // The match names Мария, the card that was liked, not Анна, the card that was on top when
        // the reply came.
        waitFor(() -> vote(1) != null && find(m, R.id.match).getVisibility() == View.VISIBLE);
        assertEquals("Вы и Мария понравились друг другу", ((TextView) find(m, R.id.match_text)).getText().toString());
    }

    @Test
    public void touchOnTheSixthPhotoBeforeTheProfileLoadsIsIgnored() throws Exception {
        JSONArray photos = user(2).getJSONArray("photos");
        // Pads Мария's photos to six by copying the first one under new ids; with two photos, ids
        // 902 to 905 are added.
        for (int i = photos.length(); i < 6; i++) photos.put(new JSONObject(photos.getJSONObject(0).toString()).put("id", 900 + i));
        MainActivity m = mainWithCards();
        // Every task is dropped, so the profile data never arrives.
        ShadowPausedAsyncTask.overrideExecutor(r -> {}); // the profile request gets no reply
        drag(topCard(m), 150, 150); // a tap
        run(500);
        ViewPager slider = find(m, R.id.slider);
        assertEquals(6, slider.getAdapter().getCount());
        slider.setCurrentItem(5, false);
        run(100); // laid out: the touch lands on the sixth slide
        long t = SystemClock.uptimeMillis();
        find(m, R.id.list_profile).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The touch leaves the slider on the sixth photo, index 5.
        assertEquals(5, slider.getCurrentItem());
    }

    @Test
    public void tapOnCardOpensTheProfileWithMutualFriendsAndGroups() throws Exception {
        MainActivity m = mainWithCards();
        drag(topCard(m), 150, 150); // a tap
        run(500);
        assertEquals(View.VISIBLE, find(m, R.id.ab_info).getVisibility());
        assertEquals("Мария", ((TextView) find(m, R.id.info_title)).getText().toString());
        // Мария and Иван are both friends of Анна on VK, and share two groups.
        waitFor(() -> find(m, R.id.horizontalListView_frends) != null
                && ((ViewGroup) find(m, R.id.horizontalListView_frends)).getChildCount() == 2);
        ViewGroup friends = find(m, R.id.horizontalListView_frends);
        assertEquals("Анна Смирнова", text(friends.getChildAt(1), R.id.interest_name));
        assertEquals("(1)", ((TextView) find(m, R.id.profile_count_frends)).getText().toString());
        assertEquals("(2)", ((TextView) find(m, R.id.profile_count_interests)).getText().toString());
        assertEquals(2, ((ViewGroup) find(m, R.id.horizontalListView_interests)).getChildCount() - 1);

        find(m, R.id.info_btn_like).performClick(); // back to the cards, liking her
        waitFor(() -> vote(2) != null);
        assertTrue(vote(2).getBoolean("like"));
        assertEquals(View.VISIBLE, find(m, R.id.ab_main).getVisibility());
    }

    @Test
    public void profileWhoseVkDataFailsShowsTheErrorAndNoLists() throws Exception {
        MainActivity m = mainWithCards();
        // Changed after the cards loaded, so only the profile request sees the unreadable VK id.
        user(2).put("vk_id", 9999); // Мария's VK account cannot be read
        find(m, R.id.fl_main_info).performClick();
        waitFor(() -> "Не удалось загрузить профиль".equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar going GONE marks the end of the failed load.
        waitFor(() -> find(m, R.id.progressBar_vk_load) != null && find(m, R.id.progressBar_vk_load).getVisibility() == View.GONE);
        assertEquals("Мария", ((TextView) find(m, R.id.profile_name)).getText().toString());
        assertEquals(View.GONE, find(m, R.id.horizontalListView_frends).getVisibility());
        assertEquals(View.GONE, find(m, R.id.horizontalListView_interests).getVisibility());
    }

    @Test
    public void hintCardsShowUntilAllThreeAreDone() throws Exception {
        signIn("sample-token");
        ActivityController<MainActivity> c = start();
        // The first start launches the hints because they have not been completed yet.
        Intent hint = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(InstructionActivity.class.getName(), hint.getComponent().getClassName());
        InstructionActivity ia = open(InstructionActivity.class, hint);
        // The first hint is dragged 130 px right, the second 130 px left, and the third is tapped.
        drag(find(ia, R.id.instructions1_image), 10, 140);
        assertEquals(View.GONE, find(ia, R.id.instructions1).getVisibility());
        drag(find(ia, R.id.instructions2_image), 300, 170);
        assertEquals(View.GONE, find(ia, R.id.instructions2).getVisibility());
        assertFalse(ia.isFinishing());
        drag(find(ia, R.id.instructions3_image), 100, 100);
        assertTrue(ia.isFinishing());
        // The preference defaults to true, so false here means it was written.
        assertFalse(prefs().getBoolean("IS_SHOW_HINT", true));

        while (shadowOf(c.get()).getNextStartedActivity() != null) ;
        c.stop().restart().start();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void checkInSendsTheLastPositionAndEachUpdate() throws Exception {
        signIn("sample-token");
        at(LAT, LON);
        ActivityController<MainActivity> c = start();
        // A nonzero check-in timestamp in the preferences is taken as the server's acknowledgment.
        waitFor(() -> prefs().getLong("checkin_timestamp", 0) > 0); // the server took it
        assertEquals(LAT, user(myId()).getDouble("lat"), 1e-6);
        assertEquals(LON, user(myId()).getDouble("lon"), 1e-6);

        // The moved fix is sent on the provider the location manager ranks best, which is the one
        // the app listens to.
        String p = locationManager().getBestProvider(new Criteria(), true);
        Location moved = location(59.9343, 30.3351);
        moved.setProvider(p);
        idleFor(6 * 60 * 1000); // updates were asked for at most every 5 min
        moved.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed time are restamped after the clock jump, so
        // this fix is newer than the first one.
        moved.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(moved);
        waitFor(() -> Math.abs(user(myId()).getDouble("lat") - 59.9343) < 1e-6);
        assertEquals(30.3351, user(myId()).getDouble("lon"), 1e-6);
        // a stopped screen asks for no updates, and each start asks once
        c.stop();
        assertTrue(shadowOf(locationManager()).getLocationRequests(p).isEmpty());
        c.restart(); // onRestart, then onStart
        // Exactly one request after restart, so onRestart and onStart together do not register
        // twice.
        assertEquals(1, shadowOf(locationManager()).getLocationRequests(p).size());
    }

    @Test
    public void mainFromTheMenuShowsTheOwnAvatarFromItsArgument() throws Exception {
        signIn("sample-token");
        MainActivity m = start().get();
        Context app = RuntimeEnvironment.getApplication();
        // Waits until the profile row is cached, so the deletion below removes it rather than
        // racing its write.
        waitFor(() -> ProfileTest.cachedProfileRows() > 0);
        // No cached profile row to fall back on (as when the age is still unknown): only the argument has the avatar.
        SQLiteDatabase db = new ProfileDBHelper(app).getWritableDatabase();
        db.delete("profile", null, null);
        db.close();
        find(m, R.id.btn_menu_left).performClick();
        settle(m);
        clickMenuRow(m, 1);
        waitFor(() -> { // Иван's avatar, ivan.png, is plain 0x3465a4 blue
            ImageView v = find(m, R.id.search_avatar);
            return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(5, 5) == 0xff3465a4;
        });
    }

    @Test
    public void birthDateWindowOpensOnTheDayEighteenYearsAgo() throws Exception {
        signIn("noyear-token"); // VK gives no birth year: the server has no age
        MainActivity m = start().get();
        waitFor(() -> find(m, R.id.set_age).getVisibility() == View.VISIBLE);
        DatePicker picker = find(m, R.id.datePicker);
        Calendar shown = Calendar.getInstance();
        // clear() zeroes the time fields, so the picker's date is taken at midnight.
        shown.clear();
        shown.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        // The constant equals 6574.5 days of 86400000 ms, that is, eighteen years of 365.25 days.
        long eighteenYearsAgo = System.currentTimeMillis() - 568036800000L;
        // Allows up to two days of difference for midnight rounding and leap days.
        assertTrue(Math.abs(shown.getTimeInMillis() - eighteenYearsAgo) < 2 * 86400000L);
    }
}
