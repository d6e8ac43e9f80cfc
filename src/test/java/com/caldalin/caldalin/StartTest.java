/*
 * Two tests of where SplashScreen routes: with no sign-in it starts Enter, and after signIn it
 * starts MainActivity, which is then opened with the same intent.
 */
package com.caldalin.caldalin;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchOpensEnter() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent[] next = new Intent[1];
        // Each poll idles 500 ms, so a delayed start from the splash gets to run.
        waitFor(() -> {
            idleFor(500);
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        assertEquals(Enter.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void signedInLaunchOpensMain() throws Exception {
        signIn("sample-token");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> {
            idleFor(500);
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // MainActivity opens with the splash's intent, then one idle of 500 ms lets its start-up
        // run.
        Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        waitFor(() -> { idleFor(500); return true; });
    }
}
