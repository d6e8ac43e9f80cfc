// Stand-in written for this project: replaces Google Cloud Messaging registration. register()
// returns this install's InstanceID stand-in token. No push server.
package com.google.android.gms.gcm;

import android.content.Context;
import com.google.android.gms.iid.InstanceID;
import java.io.IOException;

public class GoogleCloudMessaging {
    private final Context ctx;

    private GoogleCloudMessaging(Context ctx) {
        this.ctx = ctx;
    }

    public static GoogleCloudMessaging getInstance(Context ctx) {
        return new GoogleCloudMessaging(ctx);
    }

    public String register(String... senderIds) throws IOException {
        return InstanceID.getInstance(ctx).getToken(senderIds.length > 0 ? senderIds[0] : "", "GCM", null);
    }
}
