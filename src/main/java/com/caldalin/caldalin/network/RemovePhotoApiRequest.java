/*
 * GET request to "api/removePhoto/?" that names one photo through a URL parameter.
 */
package com.caldalin.caldalin.network;

import android.app.Activity;
import android.net.Uri;

import com.caldalin.caldalin.tags.Tags;

import java.util.ArrayList;
import java.util.List;

public class RemovePhotoApiRequest extends APIRequest{

    public RemovePhotoApiRequest(Activity context, String photoId) {
        // The built list goes in the URL-parameter slot, not the body, because GET sends no body.
        super(context, Tags.GET, "api/removePhoto/?", createRequestParams(photoId), null);
    }

    private static List<String> createRequestParams(String photoId) {
        List<String> paramsGET = new ArrayList<>();
        // URL-encodes the id, so an id of "12 3" becomes "&photo_id=12%203".
        paramsGET.add("&photo_id=" + Uri.encode(photoId));
        return paramsGET;
    }
}
