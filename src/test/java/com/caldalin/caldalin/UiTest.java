package com.caldalin.caldalin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the screen tests (settings, contacts, chat, profile views). */
public abstract class UiTest extends AppTest {

    /** A match between Anna (1) and other, with n messages m1..mn (ids other*100+i), one a minute, odd ones from other. */
    static void seedChat(int other, int n) throws Exception {
        server.db().getJSONArray("contacts").put(new JSONObject().put("users", new org.json.JSONArray().put(1).put(other))
                .put("created_at", "2025-01-01 09:00:00"));
        for (int i = 1; i <= n; i++)
            server.db().getJSONArray("messages").put(new JSONObject().put("id", other * 100 + i).put("from", i % 2 == 1 ? other : 1)
                    .put("to", i % 2 == 1 ? 1 : other).put("text", "m" + i).put("is_new", false)
                    .put("added_at", String.format("2025-01-01 %02d:%02d:00", 10 + i / 60, i % 60)));
    }

    /** Signs in as Anna with the start hints already seen. */
    static void signInAnna() throws Exception {
        signIn("anna-token");
        prefs().edit().putBoolean("IS_SHOW_HINT", false).commit();
    }

    /** n frames of 50 ms with the window drawn, as a display would (drawing runs the drawers' and lists' animations). */
    static void frames(Activity a, int n) {
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < n; i++) {
            idleFor(50);
            a.getWindow().getDecorView().draw(new android.graphics.Canvas(screen));
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A steady finger drag on v from (x0, y0) to (x1, y1), in moves of at most 100 px. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        int n = (int) Math.max(2, Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 100);
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= n; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * n + 500, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Whether a shown TextView under v has exactly this text. */
    static boolean shows(View v, String text) {
        if (!v.isShown()) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
