/*
 * Drives the own profile screen under Robolectric against the test server. Helpers sign in, wait
 * until the profile is cached in the local profile table, open it from the left menu, and find
 * slider pages by their tag. A photo edit passes through a gallery and then a selection activity,
 * each started for result. pickFromGallery hands every result back by hand, because Robolectric
 * does not deliver results on its own. The server's stored user is then read to check what was
 * saved.
 */
package com.caldalin.caldalin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.caldalin.caldalin.databases.ProfileDBHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static com.caldalin.caldalin.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The own profile, its about text and its photos from the VK album. */
public class ProfileTest extends AppTest {

    static long cachedProfileRows() {
        // Opened and closed on each call, in a finally block, so polling through waitFor leaves no
        // database open.
        SQLiteDatabase db = new ProfileDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, "profile");
        } finally {
            db.close();
        }
    }

    /** Signed in as Иван, own profile opened from the menu once it is fetched. */
    static MainActivity ownProfile() throws Exception {
        signIn("sample-token");
        return openOwnProfile(start().get());
    }

    static MainActivity openOwnProfile(MainActivity m) throws Exception {
        // Polls until the fetched profile has a cached row, then opens the left menu, lets it
        // settle and taps its first row. The last wait returns once the name view exists.
        waitFor(() -> cachedProfileRows() > 0);
        find(m, R.id.btn_menu_left).performClick();
        settle(m);
        clickMenuRow(m, 0);
        waitFor(() -> find(m, R.id.profile_name) != null);
        return m;
    }

    /** The slider's page whose tag (photo URL) is tag; null tag: an "add photo" placeholder. */
    static View page(MainActivity m, String tag) throws Exception {
        // A one-element array lets the polling lambda hand the found view out.
        View[] found = new View[1];
        waitFor(() -> {
            ViewPager p = find(m, R.id.slider);
            // Only pages the ViewPager currently holds as children are searched, so the wait
            // retries until the wanted page is attached. Objects.equals lets a null tag match the
            // placeholder page.
            for (int i = 0; i < p.getChildCount(); i++) if (Objects.equals(p.getChildAt(i).getTag(), tag)) found[0] = p.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    static List<String> serverPhotos() throws Exception {
        // The photo URLs of the signed-in user as the server stores them, in order.
        JSONArray ps = user(myId()).getJSONArray("photos");
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < ps.length(); i++) urls.add(ps.getJSONObject(i).getString("url"));
        return urls;
    }

    static String img(String name) {
        // Built from the test server's address, so expectations compare exact URLs.
        return server.address() + "img/" + name;
    }

    /** Runs the gallery that m started for result, picks its VK photo at index and selects it; m gets the result. */
    static void pickFromGallery(MainActivity m, int index) throws Exception {
        // The profile must have started the gallery for result with request code 100; the gallery
        // is then opened with that same intent.
        ShadowActivity.IntentForResult toGallery = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), toGallery.intent.getComponent().getClassName());
        assertEquals(100, toGallery.requestCode);
        GalleryActivity g = open(GalleryActivity.class, toGallery.intent);
        GridView grid = find(g, R.id.gv_gallery);
        waitFor(() -> grid.getAdapter().getCount() == 2 && grid.getVisibility() == View.VISIBLE); // Иван's VK profile album
        // getView builds the cell at index; clicking its image must start the selection screen for
        // result with request code 200.
        grid.getAdapter().getView(index, null, grid).findViewById(R.id.iv_image).performClick();

        ShadowActivity.IntentForResult toSelect = shadowOf(g).getNextStartedActivityForResult();
        assertEquals(200, toSelect.requestCode);
        SelectPhotoActivity s = open(SelectPhotoActivity.class, toSelect.intent);
        find(s, R.id.btn_select).performClick();
        waitFor(s::isFinishing);
        // Results go back innermost first: the selection result to the gallery, which must then
        // finish, and then the gallery result to the profile.
        shadowOf(g).receiveResult(toSelect.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertTrue(g.isFinishing());
        // Cleared so that the awaited toast can only come from this result.
        ShadowToast.reset();
        shadowOf(m).receiveResult(toGallery.intent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        waitFor(() -> "Фото обновлено".equals(ShadowToast.getTextOfLatestToast()));
    }

    static void longPressMenu(MainActivity m, String photo, int item) throws Exception {
        page(m, photo).performLongClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the long-press menu must be the delete entry; callers pass 0 to replace and 1
        // to delete.
        assertEquals("УДАЛИТЬ ФОТО", d.getListView().getAdapter().getItem(1).toString());
        shadowOf(d).clickOnItem(item);
    }

    @Test
    public void ownProfileShowsNameAgeAboutPhotoSlotsAndVkFriendsAndGroups() throws Exception {
        signIn("sample-token");
        prefs().edit().putLong("SYNC_TIMESTAMP", 0).commit(); // VK data due: the start syncs it
        Intent[] next = new Intent[1];
        SplashScreen splash = open(SplashScreen.class, new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        // The splash screen picks the next screen itself; its started intent is captured and
        // opened, so the start follows the normal launch path.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivity m = openOwnProfile(open(MainActivity.class, next[0]));
        assertEquals("Профиль", ((TextView) find(m, R.id.ab_title)).getText().toString());
        assertEquals("Иван", ((TextView) find(m, R.id.profile_name)).getText().toString());
        // The age is derived from the fixed birth date against today, so the expectation holds on
        // any run date.
        int age = Period.between(LocalDate.of(1995, 4, 15), LocalDate.now()).getYears();
        assertEquals(", " + age, ((TextView) find(m, R.id.profile_age)).getText().toString());
        assertEquals("Люблю походы и кино", ((TextView) find(m, R.id.editTextView_profile_about)).getText().toString());
        assertEquals(View.GONE, find(m, R.id.textView_profile_about).getVisibility());
        ViewPager slider = find(m, R.id.slider);
        // Five slider pages are expected, among them one tagged with the avatar URL and one add
        // placeholder with a null tag.
        assertEquals(5, slider.getAdapter().getCount());
        page(m, img("ivan.png")); // no photos on the server yet: the avatar stands in
        page(m, null);
        assertEquals("(3)", ((TextView) find(m, R.id.profile_count_frends)).getText().toString());
        assertEquals("(3)", ((TextView) find(m, R.id.profile_count_interests)).getText().toString());
        ViewGroup friends = find(m, R.id.horizontalListView_frends);
        assertEquals("Анна Смирнова", text(friends.getChildAt(1), R.id.interest_name));
        assertEquals("Сергей Иванов", text(friends.getChildAt(3), R.id.interest_name));
    }

    @Test
    public void editedAboutIsSavedOnTheServerAndShown() throws Exception {
        MainActivity m = ownProfile();
        find(m, R.id.editTextView_profile_about).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = (EditText) d.findViewById(R.id.editText_profile_edit_about);
        assertEquals("Люблю походы и кино", text.getText().toString());
        // The about text contains &, = and ?, which have meaning in a query string, so the check
        // shows the value reaches the server intact.
        String about = "Кофе & книги = жизнь?";
        text.setText(about);
        // Confirming must give the saved toast, then the new text on the server, and finally the
        // new text in the view.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Сохранено".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(about, user(myId()).getString("about"));
        waitFor(() -> about.equals(((TextView) find(m, R.id.editTextView_profile_about)).getText().toString()));
    }

    @Test
    public void photosAreAddedReplacedAndRemovedFromTheVkAlbum() throws Exception {
        MainActivity m = ownProfile();
        page(m, null).performClick(); // an empty slot: add
        pickFromGallery(m, 1);
        assertEquals(List.of(img("ivan2.png")), serverPhotos());

        longPressMenu(m, img("ivan2.png"), 0); // change
        // Replacing must pass the current photo URL under key_photo_url_to_replace. peek leaves
        // the intent in place for pickFromGallery to take.
        assertEquals(img("ivan2.png"), shadowOf(m).peekNextStartedActivityForResult().intent.getStringExtra("key_photo_url_to_replace"));
        pickFromGallery(m, 0);
        // Replacing swaps the URL in place, so the server list still has one entry.
        assertEquals(List.of(img("ivan.png")), serverPhotos());

        longPressMenu(m, img("ivan.png"), 1); // delete
        waitFor(() -> "Фото удалено".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(), serverPhotos());
    }

    @Test
    public void selectAgainAfterAFailedUploadAddsThePhotoOnce() throws Exception {
        signIn("sample-token");
        // Opens the selection screen directly with the photo to add and an empty list of current
        // photos.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity.class)
                .putExtra(SelectPhotoActivity.KEY_PHOTO_URL, img("ivan2.png")).putExtra(SelectPhotoActivity.KEY_PHOTOS, new ArrayList<>());
        SelectPhotoActivity s = open(SelectPhotoActivity.class, i);
        ConnectivityManager cm = (ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the first press fails with the error toast and the screen stays
        // open.
        shadowOf(cm).setActiveNetworkInfo(null);
        find(s, R.id.btn_select).performClick();
        waitFor(() -> s.getString(R.string.edit_photo_error).equals(ShadowToast.getTextOfLatestToast()));
        // The saved network info is put back; the second press must upload and finish. The server
        // must then hold the photo once, so the failed press added nothing.
        shadowOf(cm).setActiveNetworkInfo(online);
        find(s, R.id.btn_select).performClick();
        waitFor(s::isFinishing);
        assertEquals(List.of(img("ivan2.png")), serverPhotos());
    }
}
