// Stand-in written for this project: replaces Google's InstanceID push registration. Hands out one
// token per install: a random UUID kept in the stand-in's own SharedPreferences file. No push server.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final Context ctx;

    private InstanceID(Context ctx) {
        this.ctx = ctx;
    }

    public static InstanceID getInstance(Context ctx) {
        return new InstanceID(ctx);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        synchronized (InstanceID.class) {
            SharedPreferences p = ctx.getSharedPreferences("stub_instance_id", Context.MODE_PRIVATE);
            String t = p.getString("token", null);
            if (t == null) {
                t = UUID.randomUUID().toString();
                p.edit().putString("token", t).commit();
            }
            return t;
        }
    }
}
