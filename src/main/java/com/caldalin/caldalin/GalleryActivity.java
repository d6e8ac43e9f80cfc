/*
 * Shows a three-column grid of the user's photos, taken first from the app backend and then from
 * the VK profile album. onCreate reads an optional URL of a photo to replace from the intent and
 * runs the backend request; on success, onPostExecute starts the VK request. The progress bar
 * hides the grid until the second request ends or either request fails. Column width is computed
 * from the screen width at the first draw after each resume. When a child screen started with
 * REQUEST_CODE_SELECT_PHOTO returns OK, this activity also returns OK and closes.
 */
package com.caldalin.caldalin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKPhotoArray;
import com.caldalin.caldalin.adapters.GalleryAdapter;
import com.caldalin.caldalin.models.PhotoModel;
import com.caldalin.caldalin.network.GetPhotosApiRequest;
import com.caldalin.caldalin.parsers.PhotoModelParse;
import com.caldalin.caldalin.tags.ResponseStatus;
import com.caldalin.caldalin.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONObject;

public class GalleryActivity extends BaseActivity {


    /**
     * Intent extra holding the URL of the photo being replaced. If the extras or the key are
     * absent, photoUrlToReplace stays null and is passed to the adapter as null.
     */
    public static final String KEY_PHOTO_URL_TO_REPLACE = "key_photo_url_to_replace";
    public static final int REQUEST_CODE_EDIT_PHOTO = 100;
    public static final int REQUEST_CODE_SELECT_PHOTO = 200;

    private GalleryAdapter mPhotoListAdapter;
    private GridView mPhotoList;

    private ProgressBar progressBar;

    /**
     * Pixel width of one grid cell. It is 100 only until fixLayout computes the real value at the
     * first draw.
     */
    private int itemWidth = 100;

    private String photoUrlToReplace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        initActionBar();

        final Bundle extras = getIntent().getExtras();
        photoUrlToReplace = (extras != null) ? extras.getString(KEY_PHOTO_URL_TO_REPLACE, null) : null;

        mPhotoListAdapter = new GalleryAdapter(this);

        mPhotoList = (GridView) findViewById(R.id.gv_gallery);
        mPhotoList.setAdapter(mPhotoListAdapter);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // The spinner replaces the grid until the profile-album request ends. The album is
        // requested only after the backend answers with status 1. On any other status the grid
        // comes back with a toast.
        final GetPhotosApiRequest getPhotosRequest = new GetPhotosApiRequest(this) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                mPhotoList.setVisibility(View.GONE);
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // optInt gives 0 when the "status" field is missing or not numeric.
                if (ResponseStatus.OK == jsonObject.optInt("status")) {
                    List<PhotoModel> photosBackend = PhotoModelParse.parse(jsonObject.optJSONArray("photos"));
                    // Backend photos reach the adapter before the VK request starts, and the
                    // spinner stays up until loadVkPhotos gets an answer.
                    mPhotoListAdapter.setPhotos(photosBackend, photoUrlToReplace);
                    loadVkPhotos();
                } else {
                    progressBar.setVisibility(View.GONE);
                    mPhotoList.setVisibility(View.VISIBLE);
                    Toast.makeText(GalleryActivity.this, R.string.error_load_photos, Toast.LENGTH_LONG).show();
                }
            }
        };
        getPhotosRequest.execute();
    }

    private void loadVkPhotos() {
        // ALBUM_ID "profile" selects the profile-photo album, and REV 1 asks VK for the newest
        // photos first.
        final VKRequest vkPhotoRequest = VKApi.photos().get(VKParameters.from(
                VKApiConst.ALBUM_ID, "profile",
                VKApiConst.REV, 1));
        // With the model class set, response.parsedModel arrives as a VKPhotoArray, which
        // onComplete casts it to.
        vkPhotoRequest.setModelClass(VKPhotoArray.class);

        vkPhotoRequest.executeWithListener(new VKRequest.VKRequestListener() {

            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);

                progressBar.setVisibility(View.GONE);
                mPhotoList.setVisibility(View.VISIBLE);

                VKPhotoArray vkPhotoArray = (VKPhotoArray) response.parsedModel;

                // The photos are copied into a plain list before they are passed to the adapter's
                // addAll.
                ListIterator<VKApiPhoto> photoIterator = vkPhotoArray.listIterator();
                List<VKApiPhoto> photosVk = new ArrayList<VKApiPhoto>();
                while (photoIterator.hasNext())
                    photosVk.add(photoIterator.next());

                mPhotoListAdapter.addAll(photosVk);
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                // A VK failure still brings the grid back, so the backend photos already set stay
                // visible behind the toast.
                progressBar.setVisibility(View.GONE);
                mPhotoList.setVisibility(View.VISIBLE);
                Toast.makeText(GalleryActivity.this, R.string.error_load_photos, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.white));

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.actionbar_app, null);
        actionBar.setCustomView(customView, lp);
        ImageButton btn_back = (ImageButton) customView.findViewById(R.id.app_btn_back);

        // The back button in the custom bar behaves like the system back key.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView title = (TextView) customView.findViewById(R.id.app_title);
        // The title is left empty on this screen.
        title.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // fixLayout runs on every resume and registers a new one-shot pre-draw listener each time.
        fixLayout();
    }

    private void fixLayout() {
        if (mPhotoList != null) {
            ViewTreeObserver obs = mPhotoList.getViewTreeObserver();
            obs.addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            mPhotoList.setNumColumns(3);
                            // Example: with widthPixels 1080 and UiUtils.dp returning 9 for 3,
                            // each column is 1080 / 3 - 9 * 2 = 342 pixels wide.
                            itemWidth = getResources().getDisplayMetrics().widthPixels/3 - UiUtils.dp(GalleryActivity.this, 3) * 2;
                            mPhotoListAdapter.setItemWidth(itemWidth);
                            mPhotoList.setColumnWidth(itemWidth);
                            mPhotoListAdapter.notifyDataSetChanged();
                            if (mPhotoList != null) {
                                // The listener removes itself so the sizing runs once per
                                // registration. Returning false cancels the current draw, so the
                                // next pass uses the new widths.
                                mPhotoList.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            return false;
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_PHOTO && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Any other request code or result goes to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
