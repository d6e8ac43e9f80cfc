/*
 * Drives the chat screen against the stub server. Each test seeds a conversation, signs in, opens
 * Chat with the extras the contacts list sends, then clicks buttons and dialogs. It checks both
 * what the list shows and what reached the server's tables. shown reads the chat adapter, while
 * all and stored read the server's JSON tables directly. The offline test removes and restores the
 * shadow ConnectivityManager's active network to cover queuing and later delivery.
 */
package com.caldalin.caldalin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalin.caldalin.models.MessageModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The chat, the partner's profile, block, report and the offline queue. */
public class ChatTest extends UiTest {

    /** The texts the chat list shows, oldest first. */
    static List<String> shown(Chat chat) {
        ListView list = (ListView) chat.findViewById(R.id.listView_chat);
        List<String> out = new ArrayList<>();
        // Walks the adapter rather than the visible children, so rows scrolled off screen still
        // count. Items that are not MessageModel are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof MessageModel m) out.add(m.message);
        return out;
    }

    /** Anna's chat with Dmitry (4) opened as the contacts list opens it. */
    static Chat openChat(int messages) throws Exception {
        seedChat(4, messages);
        signInAnna();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Chat.class).putExtra("user_id", "4")
                .putExtra("name", "Дмитрий").putExtra("last_message", "m" + messages);
        Chat chat = open(Chat.class, i);
        // Only up to 50 messages load at first, so with 55 seeded the wait is for 50.
        waitFor(() -> shown(chat).size() == Math.min(messages, 50));
        // onStart's first poll loads the list a second time: it lands before the test goes on.
        finishQueuedRequests();
        // Even with a condition that is already true, waitFor runs the looper in five 20 ms steps,
        // letting the second load's results reach the list.
        waitFor(() -> true);
        return chat;
    }

    static JSONArray all(String table) throws Exception {
        // The live array from server.db(), so a put on it adds a row the server then serves.
        return server.db().getJSONArray(table);
    }

    static boolean stored(String table, String text) throws Exception {
        // Compares the text field exactly, so only an unchanged text counts as stored.
        for (int i = 0; i < all(table).length(); i++)
            if (text.equals(all(table).getJSONObject(i).optString("text"))) return true;
        return false;
    }

    @Test
    public void chatFromContactsShowsHistorySendsAndKeepsDraft() throws Exception {
        seedChat(4, 3);
        signInAnna();
        MainActivity main = open(MainActivity.class, null);
        ListView contacts = (ListView) main.findViewById(R.id.listView_contacts);
        // One seeded partner gives exactly one contacts row once the list has loaded.
        waitFor(() -> contacts.getCount() == 1);
        contacts.performItemClick(null, 0, 0);
        // Takes the intent the click started and opens the chat from it, as the system would.
        Intent toChat = started(main, Chat.class);
        Chat chat = open(Chat.class, toChat);
        waitFor(() -> shown(chat).equals(List.of("m1", "m2", "m3")));
        assertEquals("Дмитрий", text(chat, R.id.chat_title));

        EditText input = (EditText) chat.findViewById(R.id.chat_msm);
        input.setText("Привет, как дела?");
        chat.findViewById(R.id.chat_msm_send).performClick();
        // The input is cleared on the click itself, before the server stores anything.
        assertEquals("", input.getText().toString());
        waitFor(() -> stored("messages", "Привет, как дела?"));
        // The three seeded messages take indices 0 to 2, so the sent one is at 3.
        JSONObject sent = all("messages").getJSONObject(3);
        assertEquals(1, sent.getInt("from"));
        assertEquals(4, sent.getInt("to"));
        waitFor(() -> shown(chat).equals(List.of("m1", "m2", "m3", "Привет, как дела?")));

        input.setText("черновик");
        chat.findViewById(R.id.chat_btn_back).performClick();
        assertTrue(chat.isFinishing());
        // Returning a cancelled result to main is how leaving the chat looks to the contacts
        // screen.
        shadowOf(main).receiveResult(toChat, android.app.Activity.RESULT_CANCELED, null);
        idleFor(1000);
        contacts.performItemClick(null, 0, 0);
        Chat again = open(Chat.class, started(main, Chat.class));
        // Reopened from the contacts list, the chat shows the text left in the input, so the draft
        // outlives the finished activity.
        assertEquals("черновик", text(again, R.id.chat_msm));
    }

    @Test
    public void updateAddsNewerMessagesToTheHistory() throws Exception {
        Chat chat = openChat(3);
        View update = chat.findViewById(R.id.chat_btn_update);
        update.performClick(); // nothing newer
        // The button becoming visible again is taken as the end of the update.
        waitFor(() -> update.getVisibility() == View.VISIBLE);
        assertEquals(List.of("m1", "m2", "m3"), shown(chat));
        // Added straight to the server's table, from 4 to 1 and marked new, so the next update has
        // something newer.
        all("messages").put(new JSONObject().put("id", 404).put("from", 4).put("to", 1).put("text", "m4")
                .put("is_new", true).put("added_at", "2025-01-01 10:04:00"));
        update.performClick();
        waitFor(() -> shown(chat).equals(List.of("m1", "m2", "m3", "m4")));
    }

    @Test
    public void olderPagesLoadFromTheTop() throws Exception {
        Chat chat = openChat(55);
        // With 55 seeded, the newest 50 are m6 to m55.
        assertEquals("m6", shown(chat).get(0)); // the newest 50
        ListView list = (ListView) chat.findViewById(R.id.listView_chat);
        View more = chat.findViewById(R.id.btn_loadmore);
        assertNotEquals(View.VISIBLE, more.getVisibility());
        // drag the list down to its top; the load-more button appears there
        drag(list, 100, 50, 100, 20000);
        waitFor(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        // Load-more adds the five older messages, m1 to m5, above the rest.
        waitFor(() -> shown(chat).size() == 55);
        assertEquals("m1", shown(chat).get(0));
        assertEquals("m55", shown(chat).get(54));
    }

    @Test
    public void profileButtonOpensPartnersProfile() throws Exception {
        Chat chat = openChat(2);
        chat.findViewById(R.id.chat_btn_profile).performClick();
        Intent i = started(chat, Info.class);
        Info info = open(Info.class, i);
        waitFor(() -> shows(info.getWindow().getDecorView(), "Бег по утрам"));
        assertEquals("Дмитрий", text(info, R.id.app_title));
    }

    @Test
    public void infoOfDeletedUserShowsDeletedTitle() throws Exception {
        // Flagged in the stub data before the chat opens, so the profile fetched later carries it.
        user(4).put("deleted", true);
        Chat chat = openChat(2);
        chat.findViewById(R.id.chat_photo).performClick();
        Info info = open(Info.class, started(chat, Info.class));
        waitFor(() -> text(info, R.id.app_title).equals(info.getString(R.string.user_deleted)));
    }

    @Test
    public void blockAsksThenBlocksOnServer() throws Exception {
        Chat chat = openChat(2);
        chat.findViewById(R.id.chat_btn_menu).performClick();
        // Item 0 of the chat menu is block and item 1 is report. Block asks for confirmation in a
        // second dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idleFor(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> all("blocks").length() == 1);
        waitFor(() -> "Пользователь Дмитрий заблокирован".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject b = all("blocks").getJSONObject(0);
        assertEquals(1, b.getInt("from"));
        assertEquals(4, b.getInt("to"));
    }

    @Test
    public void reportRefusesEmptyTextThenSends() throws Exception {
        Chat chat = openChat(2);
        chat.findViewById(R.id.chat_btn_menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idleFor(100);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with an empty text shows a toast and a fresh dialog instead of sending, which
        // the wait below detects.
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertEquals(chat.getString(R.string.error_declare_null), ShadowToast.getTextOfLatestToast());
        assertEquals(0, all("abuses").length());

        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) again.findViewById(R.id.editText_declare)).setText("Спам & реклама");
        // The & must reach the server unaltered, and the stored text is compared exactly.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> all("abuses").length() == 1);
        assertEquals("Спам & реклама", all("abuses").getJSONObject(0).getString("text"));
        assertEquals(4, all("abuses").getJSONObject(0).getInt("to"));
        waitFor(() -> chat.getString(R.string.declare_user_ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offlineReportIsQueuedAndSentWhenOnlineButMessageIsNot() throws Exception {
        Chat chat = openChat(2);
        ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the app sees itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        ((EditText) chat.findViewById(R.id.chat_msm)).setText("привет");
        chat.findViewById(R.id.chat_msm_send).performClick();
        // Once the send fails the message says so; a tap on it, not on the header or footer, offers a resend.
        int row = chat.chatAdapter.getCount() - 1;
        // A hidden delivered mark and the "Не отправлено" time show the failed send.
        waitFor(() -> chat.chatAdapter.getView(row, null, null).findViewById(R.id.chat_delivered).getVisibility() == View.GONE);
        assertEquals("Не отправлено", ((TextView) chat.chatAdapter.getView(row, null, null).findViewById(R.id.chat_time)).getText().toString());
        ListView list = (ListView) chat.findViewById(R.id.listView_chat);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, list.getCount() - 1, 0);
        // Neither click opened a dialog: the latest one is still the one from before.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        // List positions are one ahead of adapter rows, so the message is at row + 1.
        list.performItemClick(null, row + 1, 0);
        assertEquals("Повторить отправку", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        chat.findViewById(R.id.chat_btn_menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idleFor(100);
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) report.findViewById(R.id.editText_declare)).setText("спам");
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Offline, the report still shows success, yet the abuses table stays empty until the
        // network returns.
        waitFor(() -> chat.getString(R.string.declare_user_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, all("abuses").length());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, the update button sends the queued report.
        chat.findViewById(R.id.chat_btn_update).performClick();
        waitFor(() -> all("abuses").length() == 1);
        assertEquals("спам", all("abuses").getJSONObject(0).getString("text"));
        // Leaves time for the message to be sent too, had it been queued; the assertion below
        // shows it was not.
        idleFor(1000);
        assertFalse(stored("messages", "привет"));
        assertTrue(shown(chat).contains("привет")); // kept as unsent through the reload
    }
}
