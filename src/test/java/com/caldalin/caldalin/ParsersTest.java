/*
 * Feeds hand-built JSON to each parser and checks which fields are required, which fall back to
 * defaults, and whether a bad entry in a list is skipped or ends the list. The last test checks
 * the relative time words of GetDate against a clock aligned to a whole second and a fixed zone.
 * Inputs are written with single quotes, which the lenient reader of org.json accepts. Only the
 * GetDate test touches shared state, the default time zone, and it restores that zone in a finally
 * block.
 */
package com.caldalin.caldalin;

import com.caldalin.caldalin.models.LikeModel;
import com.caldalin.caldalin.models.MessageModel;
import com.caldalin.caldalin.models.PhotoModel;
import com.caldalin.caldalin.models.ProfileModel;
import com.caldalin.caldalin.models.SettingModel;
import com.caldalin.caldalin.models.UserModel;
import com.caldalin.caldalin.parsers.ContactsParse;
import com.caldalin.caldalin.parsers.LikeParse;
import com.caldalin.caldalin.parsers.MessagesParse;
import com.caldalin.caldalin.parsers.PhotoModelParse;
import com.caldalin.caldalin.parsers.ProfileParse;
import com.caldalin.caldalin.parsers.SettingParse;
import com.caldalin.caldalin.parsers.UserModelParse;
import com.caldalin.caldalin.utils.GetDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.*;

/** The parsers' optional and required fields, and the relative times of GetDate. */
public class ParsersTest extends AppTest {

    /**
     * Wraps the JSONObject constructor so that inputs written with single quotes read as JSON
     * strings.
     */
    static JSONObject obj(String json) throws Exception {
        return new JSONObject(json);
    }

    /**
     * %d is the id and %s goes just before the closing brace, so an empty string leaves out
     * last_message and a string starting with a comma adds it.
     */
    static final String CONTACT = "{'id':%d,'avatar_url':'a','name':'n','created_at':'2025-01-10 18:30:00','is_new':true%s}";

    @Test
    public void contactsNeedAllButLastMessageAndStopAtABadEntry() throws Exception {
        // Entries 1 to 3 are complete, with last_message null, absent and set. Entry 4 lacks
        // avatar_url. The expected count of three shows that parsing stops at entry 4, so entry 5
        // is never kept.
        JSONArray list = new JSONArray()
                .put(obj(String.format(CONTACT, 1, ",'last_message':null")))
                .put(obj(String.format(CONTACT, 2, "")))
                .put(obj(String.format(CONTACT, 3, ",'last_message':'Привет'")))
                .put(obj("{'id':4,'name':'no avatar','created_at':'2025-01-10 18:30:00','is_new':false}"))
                .put(obj(String.format(CONTACT, 5, "")));
        List<MessageModel> contacts = ContactsParse.parse(new JSONObject().put("messages", list));
        assertEquals(3, contacts.size());
        // A null or absent last_message must become the default text, not null or an empty string.
        assertEquals("Пара подобрана", contacts.get(0).last_message);
        assertEquals("Пара подобрана", contacts.get(1).last_message);
        assertEquals("Привет", contacts.get(2).last_message);
        assertTrue(contacts.get(2).is_send);
        assertEquals("", contacts.get(2).edit_text);
        // local time, in whole seconds
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2025-01-10 18:30:00").getTime() / 1000, contacts.get(2).datetime);
        // Each pass rebuilds the middle entry and drops one field, so only that field is missing.
        // Since one contact remains and not two, the missing field must end the list and not just
        // skip its entry.
        for (String field : new String[]{"id", "avatar_url", "name", "created_at", "is_new"}) {
            JSONObject bad = obj(String.format(CONTACT, 2, ""));
            bad.remove(field);
            list = new JSONArray().put(obj(String.format(CONTACT, 1, ""))).put(bad).put(obj(String.format(CONTACT, 3, "")));
            assertEquals(field, 1, ContactsParse.parse(new JSONObject().put("messages", list)).size());
        }
        // A response with no messages array gives an empty list, not an exception.
        assertTrue(ContactsParse.parse(new JSONObject()).isEmpty());
    }

    static final String MESSAGE = "{'id':%d,'added_at':'2025-01-10 18:30:00','direction':2,'message':'m'}";

    @Test
    public void messagesComeReversedAndStopAtABadEntry() throws Exception {
        JSONArray list = new JSONArray();
        // Ids 1, 2 and 3 go in server order; the result comes back reversed, so index 0 holds id 3
        // and index 2 holds id 1.
        for (int id = 1; id <= 3; id++) list.put(obj(String.format(MESSAGE, id)));
        List<MessageModel> messages = MessagesParse.parse(new JSONObject().put("messages", list));
        assertEquals(3, messages.get(0).id);
        assertEquals(1, messages.get(2).id);
        assertEquals(2, messages.get(0).direction);
        for (String field : new String[]{"id", "added_at", "direction", "message"}) {
            // With the middle entry broken, the one message left is id 3, not id 1. The parser
            // must therefore walk the array from its end and stop at the first bad entry. The put
            // at the end of the loop restores the entry so that each field is tested alone.
            list.getJSONObject(1).remove(field);
            messages = MessagesParse.parse(new JSONObject().put("messages", list));
            assertEquals(field, 1, messages.size());
            assertEquals(3, messages.get(0).id);
            list.put(1, obj(String.format(MESSAGE, 2)));
        }
        assertTrue(MessagesParse.parse(new JSONObject()).isEmpty());
    }

    @Test
    public void likeNeedsANumericMutual() throws Exception {
        // The second constructor argument is copied into userPhotoLink; the reply itself only has
        // to supply mutual.
        LikeParse parse = new LikeParse(null, "url", "Анна", "1");
        LikeModel like = parse.parse(obj("{'mutual':1}"));
        assertEquals(1, like.mutual);
        assertEquals("url", like.userPhotoLink);
        // A reply with no mutual, or with a text mutual, makes parse return null instead of a
        // model.
        assertNull(parse.parse(obj("{'status':1}")));
        assertNull(parse.parse(obj("{'mutual':'yes'}")));
    }

    @Test
    public void photosSkipBadEntriesAndDefaultMissingFields() throws Exception {
        // A null array gives an empty list. Unlike contacts and messages, a non-object element is
        // skipped and later photos are still read. A missing id or rank becomes an empty string,
        // and a numeric id comes back in string form.
        assertTrue(PhotoModelParse.parse(null).isEmpty());
        List<PhotoModel> photos = PhotoModelParse.parse(new JSONArray("[{'url':'u1'}, 'not a photo', {'id':5,'rank':2,'url':'u2'}]"));
        assertEquals(2, photos.size());
        assertEquals("", photos.get(0).id);
        assertEquals("", photos.get(0).rank);
        assertEquals("u1", photos.get(0).url);
        assertEquals("5", photos.get(1).id);
        assertEquals("u2", photos.get(1).url);
    }

    @Test
    public void profileFallsBackForEveryMissingField() throws Exception {
        // With an empty object and null group and friend arrays, every field takes its fallback.
        // The avatar fallback then becomes the only slider photo.
        ProfileModel p = ProfileParse.parse(new JSONObject(), null, null);
        assertEquals("", p.name);
        assertEquals(1, p.sex);
        assertEquals(0, p.age);
        assertEquals("менее 1", p.distance);
        assertFalse(p.is_deleted);
        assertTrue(p.groupModels.isEmpty());
        assertTrue(p.friendsModels.isEmpty());
        assertEquals("http://images.example/avatars/no_avatar.png", p.avatar);
        assertEquals(1, p.photosModels.size());
        assertEquals(p.avatar, p.photosModels.get(0).url);

        // When distance is present it is kept as given, numeric or not; only an absent distance
        // gives the fallback text.
        assertEquals("1", ProfileParse.parse(obj("{'distance':'1'}"), null, null).distance);
        assertEquals("далеко", ProfileParse.parse(obj("{'distance':'далеко'}"), null, null).distance);
        // an empty photo list shows the avatar; a bad photo stops the list and the avatar follows
        p = ProfileParse.parse(obj("{'avatar_url':'av','photos':[]}"), null, null);
        assertEquals("av", p.photosModels.get(0).url);
        // Photos: p1 is complete, p2 lacks rank and ends the list, so p3 is lost and the avatar is
        // appended, giving [p1, av]. The second group lacks photo_100, so the third, complete
        // group is dropped as well. A friend's name joins the first and last names with a space.
        p = ProfileParse.parse(obj("{'avatar_url':'av','photos':[{'id':1,'rank':1,'url':'p1'},{'id':2,'url':'p2'},{'id':3,'rank':3,'url':'p3'}]}"),
                new JSONArray("[{'name':'g1','photo_100':'i1'},{'name':'g2'},{'name':'g3','photo_100':'i3'}]"),
                new JSONArray("[{'first_name':'Иван','last_name':'Петров','photo_200_orig':'f1'},{'first_name':'Пётр'}]"));
        assertEquals(2, p.photosModels.size());
        assertEquals("p1", p.photosModels.get(0).url);
        assertEquals("av", p.photosModels.get(1).url);
        assertEquals(1, p.groupModels.size());
        assertEquals(1, p.friendsModels.size());
        assertEquals("Иван Петров", p.friendsModels.get(0).name);
    }

    @Test
    public void settingsDefaultEachFieldAlone() throws Exception {
        // An empty object gives every default at once; the second object then tests each field
        // against its own default.
        SettingModel s = new SettingParse().parse(new JSONObject());
        assertEquals(1, s.sex);
        assertEquals(1, s.radius);
        assertEquals(18, s.age_from);
        assertEquals(55, s.age_to);
        assertTrue(s.is_show_male && s.is_show_female && s.is_notification_likes && s.is_notification_messages);
        // The text 'far' for radius falls back to 1. age_to 70 falls back to 55.
        // is_notification_messages given as the number 0 still reads as true, while the boolean
        // false for is_show_male is kept.
        s = new SettingParse().parse(obj("{'sex':2,'radius':'far','age_from':25,'age_to':70,'is_show_male':false,'is_notification_messages':0}"));
        assertEquals(2, s.sex);
        assertEquals(1, s.radius);
        assertEquals(25, s.age_from);
        assertEquals(55, s.age_to);
        assertFalse(s.is_show_male);
        assertTrue(s.is_notification_messages);
        // 54 is kept, so 70 was refused for its value and not because the field is ignored.
        assertEquals(54, new SettingParse().parse(obj("{'age_to':54}")).age_to);
    }

    @Test
    public void searchedUsersNeedIdAndAvatar() throws Exception {
        // The first user has only id and avatar_url; the second adds the optional fields, with
        // common counts on either side of 100.
        JSONArray users = new JSONArray()
                .put(obj("{'id':1,'avatar_url':'a1'}"))
                .put(obj("{'id':2,'avatar_url':'a2','distance':'3','common_friends_vk':99,'common_groups_vk':100,'photos':[{'url':'p'}]}"));
        List<UserModel> found = UserModelParse.parse(new JSONObject().put("users", users));
        UserModel bare = found.get(0), full = found.get(1);
        // Every optional field of the bare user takes its default; the common counts default to
        // the string "0".
        assertEquals("", bare.vk_id);
        assertEquals("", bare.name);
        assertEquals(0, bare.weight_level);
        assertEquals(0, bare.age);
        assertEquals("менее 1", bare.distance);
        assertEquals("0", bare.common_friends_vk);
        assertEquals("0", bare.common_groups_vk);
        assertTrue(bare.photos.isEmpty());
        assertEquals("3", full.distance);
        assertEquals("99", full.common_friends_vk);
        // A common count of 99 is shown as it is, while 100 is capped to the text 99+.
        assertEquals("99+", full.common_groups_vk);
        assertEquals(1, full.photos.size());
        // Dropping id or avatar_url from the middle user leaves only the first user, so both
        // fields are required and a bad user ends the list.
        for (String field : new String[]{"id", "avatar_url"}) {
            JSONObject bad = obj("{'id':5,'avatar_url':'a5'}");
            bad.remove(field);
            JSONArray list = new JSONArray().put(obj("{'id':1,'avatar_url':'a1'}")).put(bad).put(obj("{'id':3,'avatar_url':'a3'}"));
            assertEquals(field, 1, UserModelParse.parse(new JSONObject().put("users", list)).size());
        }
    }

    // ------------------------------------------------------------------ GetDate

    @Test
    public void relativeTimesAndOlderDates() throws Exception {
        // Saved so the finally block can restore it for later tests in the same JVM.
        TimeZone zone = TimeZone.getDefault();
        GetDate.parseDate(""); // its reading format takes the zone the class is loaded in: keep that the default
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Yekaterinburg")); // +5, no daylight saving
        try {
            // start just after a second turns, so all calls below see the same "now"
            while (System.currentTimeMillis() % 1000 > 100) Thread.sleep(5);
            // formatDate takes whole seconds, so now is in seconds too.
            long now = System.currentTimeMillis() / 1000;
            // Boundaries: a future time and exactly 60 seconds ago both give now. 61 seconds gives
            // 1 minute. 3599 seconds gives 59 minutes, so minutes are rounded down. 3600 gives 1
            // hour and 86399 gives 23 hours. 86400 is past a day and is printed with the given
            // pattern.
            String[] got = {
                    GetDate.formatDate(now + 300, "dd.MM"), GetDate.formatDate(now - 60, "dd.MM"),
                    GetDate.formatDate(now - 61, "dd.MM"), GetDate.formatDate(now - 3599, "dd.MM"),
                    GetDate.formatDate(now - 3600, "dd.MM"), GetDate.formatDate(now - 86399, "dd.MM"),
                    GetDate.formatDate(now - 86400, "dd.MM.yyyy HH:mm")};
            // The expected full date is formatted in the +5 default zone, the same zone formatDate
            // sees.
            SimpleDateFormat local = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            assertArrayEquals(new String[]{"сейчас", "сейчас", "1 мин. назад", "59 мин. назад", "1 час. назад", "23 час. назад",
                    local.format(new Date((now - 86400) * 1000))}, got);

            // unreadable text stands for now
            assertTrue(Math.abs(GetDate.parseDate("вчера").getTime() - System.currentTimeMillis()) < 5000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
