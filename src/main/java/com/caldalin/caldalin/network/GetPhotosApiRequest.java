/*
 * GET request to "api/getPhotosVK/?" whose URL carries only the key, with no other parameters.
 */
package com.caldalin.caldalin.network;

import android.app.Activity;

import com.caldalin.caldalin.tags.Tags;

public class GetPhotosApiRequest extends APIRequest {

    public GetPhotosApiRequest(Activity context) {
        super(context, Tags.GET, "api/getPhotosVK/?", null, null);
    }
}
