/*
 * Shows one chosen photo at screen width. When the select button is tapped, it sends the user's
 * photo list to the server with that photo either added or put in place of another. The starting
 * intent must carry the photo url, an optional url to replace and the current photo list as a
 * serializable extra. A successful save starts a second request that fetches the server's photo
 * list, stores it through ProfileBase and finishes with RESULT_OK. A failure at either step shows
 * an error toast and leaves the screen open, and the progress indicator stays on from the first
 * request's start until one of these endings.
 */
package com.caldalin.caldalin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.caldalin.caldalin.databases.ProfileBase;
import com.caldalin.caldalin.models.PhotoModel;
import com.caldalin.caldalin.network.GetPhotosApiRequest;
import com.caldalin.caldalin.network.SetPhotosApiRequest;
import com.caldalin.caldalin.parsers.PhotoModelParse;
import com.caldalin.caldalin.tags.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectPhotoActivity extends ActionBarActivity {

    /**
     * Intent extra keys read in onCreate; a caller fills them before starting this activity.
     */
    public static final String KEY_PHOTO_URL = "key_photo_url";
    public static final String KEY_PHOTO_URL_TO_REPLACE = "key_photo_url_to_replace";
    public static final String KEY_PHOTOS = "key_photos";

    /**
     * Photo list passed in by the caller; the click handler sends only copies of it.
     */
    private List<PhotoModel> photos;
    private String photoUrl;
    /**
     * Null when the chosen photo is to be added rather than swapped in for an existing one; this
     * decides the branch taken in replacePhotoUrl.
     */
    private String photoUrlToReplace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        initActionBar();

        // getExtras returns null when the intent carries no extras, so this activity must be
        // started with them set or the next line throws.
        Bundle extras = getIntent().getExtras();

        photoUrl = extras.getString(KEY_PHOTO_URL);
        photoUrlToReplace = extras.getString(KEY_PHOTO_URL_TO_REPLACE);
        photos = (List<PhotoModel>) extras.getSerializable(KEY_PHOTOS);

        ImageView ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        // The screen width in pixels is used for both sides, so the image is scaled and
        // center-cropped to a square as wide as the screen; a failed load shows no_image instead.
        int photoSize = getResources().getDisplayMetrics().widthPixels;
        Picasso.with(this).load(photoUrl)
                .error(R.drawable.no_image)
                .resize(photoSize, photoSize).centerCrop()
                .into(ivPhoto);

        Button selectButton = (Button) findViewById(R.id.btn_select);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // replacePhotoUrl edits a copy of the photos list, so a retry after a failed
                // request adds the photo only once.
                SetPhotosApiRequest setPhotosApiRequest = new SetPhotosApiRequest(SelectPhotoActivity.this,
                        replacePhotoUrl(new ArrayList<PhotoModel>(photos))) {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Turned off here only on failure; on success it stays on through
                        // reloadPhotos, which turns it off when that request ends.
                        setProgressBarIndeterminateVisibility(true);
                    }

                    @Override
                    protected JSONObject doInBackground(Void... params) {
                        return super.doInBackground(params);
                    }

                    @Override
                    protected void onPostExecute(JSONObject result) {
                        super.onPostExecute(result);

                        // optInt returns 0 when status is missing or not a number, so such a reply
                        // counts as a failure unless ResponseStatus.OK is itself 0.
                        if (ResponseStatus.OK == result.optInt("status")) {
                            reloadPhotos();
                        } else {
                            setProgressBarIndeterminateVisibility(false);
                            Toast.makeText(SelectPhotoActivity.this,
                                    R.string.edit_photo_error,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                };
                setPhotosApiRequest.execute();
            }

        });
    }

    /**
     * Runs only after a successful save: it fetches the list back so the local copy matches the
     * server, then ends the activity. On a failed fetch the activity stays open even though the
     * save request already succeeded.
     */
    private void reloadPhotos() {
        GetPhotosApiRequest getPhotosApiRequest =
                new GetPhotosApiRequest(this){

                    @Override
                    protected void onPostExecute(JSONObject result) {
                        super.onPostExecute(result);
                        if(ResponseStatus.OK == result.optInt("status")){

                            // The list returned by the server, not the edited one sent earlier, is
                            // what gets stored locally.
                            List<PhotoModel> photosBackend =
                                    PhotoModelParse.parse(result.optJSONArray("photos"));

                            new ProfileBase(SelectPhotoActivity.this)
                                    .savePhotos(photosBackend);

                            // RESULT_OK tells the caller that the stored photos changed.
                            setResult(RESULT_OK);
                            finish();
                        } else{
                            Toast.makeText(SelectPhotoActivity.this,
                                    R.string.edit_photo_error,
                                    Toast.LENGTH_LONG).show();
                        }
                        setProgressBarIndeterminateVisibility(false);
                    }
                };
        getPhotosApiRequest.execute();
    }

    /**
     * Builds the list to send. With no url to replace, a PhotoModel holding only photoUrl is
     * appended, so [a, b] becomes [a, b, new]. Otherwise every entry whose url equals
     * photoUrlToReplace is given photoUrl and the size stays the same. If no entry matches, the
     * list goes out unchanged.
     */
    private List<PhotoModel> replacePhotoUrl(List<PhotoModel> photos) {
        if (photoUrlToReplace == null) {
            photos.add(new PhotoModel(null,null,photoUrl));
        } else {
            for (PhotoModel photo : photos) {
                if (photo.url.equals(photoUrlToReplace))
                    photo.url = photoUrl;
            }
        }
        return photos;
    }

    /**
     * Replaces the default home icon and title with the actionbar_app layout, stretched to full
     * width and height on a white background; its back button acts like the system back key.
     */
    private void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        Drawable background = getResources().getDrawable(R.drawable.white);
        actionBar.setBackgroundDrawable(background);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        LayoutInflater mInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = mInflater.inflate(R.layout.actionbar_app, null);
        actionBar.setCustomView(customView, lp);

        ImageButton btn_back = (ImageButton) customView.findViewById(R.id.app_btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView title = (TextView) customView.findViewById(R.id.app_title);
        title.setText("Фотографии");
    }

}
