package com.caldalin.caldalin.network;

import android.app.Activity;

public class GetPhotosApiRequest extends APIRequest {

    /**
     * Parameterless GET; only the key goes into the URL.
     */
    public GetPhotosApiRequest(Activity context) {
        super(context, 1, "api/getPhotosVK/?", null, null);
    }
}
