// Stand-in written for this project: replaces the VK SDK's activity hooks. The stand-in sign-in
// shows no UI, so these do nothing.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper {
    public static void onCreate(Activity a) {
    }

    public static void onResume(Activity a) {
    }

    public static void onDestroy(Activity a) {
    }

    public static void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
    }
}
