/*
 * Robolectric tests that drive the main screen and other activities through the UiTest helpers:
 * they seed matches on the fake server, sign in, open an activity, then click views, draw frames
 * or send touches and check the adapters, views and started intents. The tests cover the contacts
 * drawer search and refresh, the share chooser, every manifest activity opening, the album list
 * reached from the edit-profile menu, the round clip of RoundedImageView and the profile list
 * locking during a sideways swipe. The helpers contacts, touch and top read adapter rows, send
 * single touch events and give window positions.
 */
package com.caldalin.caldalin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.caldalin.caldalin.models.MessageModel;
import com.caldalin.caldalin.utils.RoundedImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The contacts drawer, share, every screen opening, the edit-profile album list, and the round and lockable views. */
public class ScreensTest extends UiTest {

    /**
     * Names of the rows the contacts adapter holds now, in adapter order, so after a search it
     * returns only the filtered rows; every item is cast to MessageModel, so any other item type
     * throws ClassCastException.
     */
    static List<String> contacts(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.listView_contacts);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((MessageModel) list.getAdapter().getItem(i)).name);
        return out;
    }

    @Test
    public void contactsDrawerSearchesAndRefreshes() throws Exception {
        // Two matches with one message each (ids 201 and 401, each sent by the other user), so the
        // drawer should list exactly two contacts.
        seedChat(2, 1);
        seedChat(4, 1);
        signInAnna();
        MainActivity main = open(MainActivity.class, null);
        // Contacts load asynchronously, so the test polls instead of reading the list at once.
        waitFor(() -> contacts(main).size() == 2);

        // The search button must reveal the field; the test checks its visibility before typing
        // into it.
        main.findViewById(R.id.btn_contact_search).performClick();
        EditText search = (EditText) main.findViewById(R.id.editText_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        // The query is typed in capitals, so the single match shows that the filter ignores case.
        search.setText("МАР");
        assertEquals(List.of("Мария"), contacts(main));
        ((ListView) main.findViewById(R.id.listView_contacts)).performItemClick(null, 0, 0); // the row shown opens its chat
        // Row 0 of the filtered list opens user "2", the first seeded match, so clicks go through
        // the filtered rows and not the unfiltered ones.
        assertEquals("2", started(main, Chat.class).getStringExtra("user_id"));
        // Clearing the query restores both contacts.
        search.setText("");
        assertEquals(2, contacts(main).size());

        seedChat(3, 1); // Olga matched meanwhile: opening the drawer refreshes
        // Opening the drawer should reload the contacts; frames draws the window so the drawer
        // animation can run.
        main.findViewById(R.id.btn_menu_right).performClick();
        frames(main, 20);
        // The refresh is asynchronous, so the test waits for the new match before it counts three
        // rows.
        waitFor(() -> contacts(main).contains("Ольга"));
        assertEquals(3, contacts(main).size());
    }

    @Test
    public void shareFromMenuOffersChooserWithText() throws Exception {
        signInAnna();
        MainActivity main = open(MainActivity.class, null);
        ((ListView) main.findViewById(R.id.listView_menu)).performItemClick(null, 4, 4);
        Intent chooser = null;
        // Every started activity is drained and the last chooser is kept, because other starts may
        // be queued ahead of it.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            if (Intent.ACTION_CHOOSER.equals(i.getAction())) chooser = i;
        assertNotNull(chooser);
        // The chooser carries the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(main.getString(R.string.share_dialog_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Each screen in the manifest opens (layout, views, casts) signed in; the login chain
     *  (SplashScreen, Enter, AuthorizationVK) is left to its own tests, as it signs in on its own. */
    @Test
    public void everyManifestActivityOpens() throws Exception {
        signInAnna();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // GET_ACTIVITIES fills activities with every activity the manifest declares.
        ActivityInfo[] all = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> login = List.of(SplashScreen.class.getName(), Enter.class.getName(), com.caldalin.caldalin.api.AuthorizationVK.class.getName());
        for (ActivityInfo info : all) {
            // The login chain signs in by itself, so it is skipped here.
            if (login.contains(info.name)) continue;
            // Every screen gets the same intent, carrying the photo URL and an empty photo list
            // that SelectPhotoActivity reads.
            Intent i = new Intent().setClassName(info.packageName, info.name)
                    .putExtra(SelectPhotoActivity.KEY_PHOTO_URL, server.address() + "img/anna1.png")
                    .putExtra(SelectPhotoActivity.KEY_PHOTOS, new ArrayList<>());
            @SuppressWarnings("unchecked")
            Activity a = open((Class<? extends Activity>) Class.forName(info.name), i);
            // The 500 ms idle lets asynchronous loading finish before the content is checked.
            idleFor(500);
            // The activity name is the assertion message, so a failure names the screen whose
            // content root stayed empty.
            assertTrue(info.name, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
        }
    }

    @Test
    public void editProfileMenuOpensAlbumList() throws Exception {
        EditProfile edit = open(EditProfile.class, new Intent());
        // clickMenuItem returns true only when the activity handled the add_photo item.
        assertTrue(shadowOf(edit).clickMenuItem(R.id.add_photo));
        // EditProfileAdd is opened with the very intent EditProfile started.
        EditProfileAdd add = open(EditProfileAdd.class, started(edit, EditProfileAdd.class));
        // The fake server's albums fill the list, three in number.
        assertEquals(3, ((ListView) add.findViewById(R.id.listView_albums)).getAdapter().getCount());
    }

    @Test
    public void roundedImageViewDrawsOnlyInsideTheCircle() {
        // the default (legacy) graphics ignore clips, so the canvas notes the clip in force at each draw
        List<Path> clips = new ArrayList<>();
        // A one-element array, so the anonymous Canvas can replace the current clip.
        Path[] clip = {null};
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888)) {
            // A copy is stored, so later changes to the caller's path cannot alter the recorded
            // clip.
            @Override public boolean clipPath(Path p) { clip[0] = new Path(p); return super.clipPath(p); }
            // Restoring drops the clip, so any draw after it records null.
            @Override public void restoreToCount(int n) { clip[0] = null; super.restoreToCount(n); }
            // Each drawRect records the clip in force instead of drawing; the background must be
            // drawn exactly once.
            @Override public void drawRect(Rect r, Paint p) { clips.add(clip[0]); }
        };
        RoundedImageView v = new RoundedImageView(RuntimeEnvironment.getApplication());
        v.setBackgroundColor(Color.RED);
        // A 100x60 view: the circle takes half the shorter side as radius, 30, round the centre
        // (50, 30).
        v.layout(0, 0, 100, 60);
        v.draw(canvas);
        assertEquals(1, clips.size());
        // the clip is the circle of radius 30 round the centre (50, 30): every outline point lies on it
        float[] pts = clips.get(0).approximate(0.5f);
        float minX = 100, maxX = 0;
        for (int i = 0; i < pts.length; i += 3) {
            assertEquals(30, Math.hypot(pts[i + 1] - 50, pts[i + 2] - 30), 0.6);
            minX = Math.min(minX, pts[i + 1]);
            maxX = Math.max(maxX, pts[i + 1]);
        }
        // The circle spans x from 50 - 30 = 20 to 50 + 30 = 80.
        assertEquals(20, minX, 0.6);
        assertEquals(80, maxX, 0.6);
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Each event gets its own down time, equal to its event time, and meta state 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void profileListDoesNotScrollWhileFriendsAreSwiped() throws Exception {
        signInAnna();
        open(MainActivity.class, null); // the running app's VK session
        // The profile of user "2" is opened, with a name extra as well.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Info.class).putExtra("id", "2").putExtra("name", "Мария");
        Info info = open(Info.class, i);
        ListView list = (ListView) info.findViewById(R.id.list_profile);
        // Each poll draws one frame, so layout and drawing advance until the friends strip is
        // shown and has a height.
        waitFor(() -> { frames(info, 1); View fr = info.findViewById(R.id.horizontalListView_frends); return fr != null && fr.isShown() && fr.getHeight() > 0; });
        View friends = info.findViewById(R.id.horizontalListView_frends);
        // an ordinary upward drag scrolls the profile, bringing the mutual friends on screen
        int before = top(friends);
        // A 300 px upward drag: drag splits it into max(2, 300 / 100) = 3 moves of 100 px.
        drag(list, 100, 380, 100, 80);
        frames(info, 10);
        // A point 50 px below the top of the friends strip, in list coordinates, so the next
        // touches land on the strip.
        int y = top(friends) - top(list) + 50;
        // The strip must have risen more than 150 px, and the chosen point must still lie inside
        // the list.
        assertTrue(top(friends) < before - 150 && y < list.getHeight());
        // a sideways swipe on the friends locks the list: the same finger moving up scrolls nothing
        before = top(friends);
        // The down, a 60 px sideways move, then a 150 px move up, all in one gesture.
        touch(list, MotionEvent.ACTION_DOWN, 100, y);
        touch(list, MotionEvent.ACTION_MOVE, 160, y);
        touch(list, MotionEvent.ACTION_MOVE, 160, y - 150);
        frames(info, 5);
        // An unchanged window position means the list did not scroll.
        assertEquals(before, top(friends));
        // The up ends the gesture, so the lock does not carry into later touches.
        touch(list, MotionEvent.ACTION_UP, 160, y - 150);
    }

    static int top(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // The window y coordinate, which can be compared across views in the same window.
        return xy[1];
    }
}
