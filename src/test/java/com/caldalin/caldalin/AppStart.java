package com.caldalin.caldalin;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): the stub server with the sample data, then SplashScreen launched as on a
 * fresh install; prints the screen that opens.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("Stub server: " + server.address());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> {
            idleFor(500);
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        assertNotNull(next[0]);
        System.out.println("Screen opened: " + next[0].getComponent().getClassName());
    }
}
