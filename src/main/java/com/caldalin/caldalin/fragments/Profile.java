/*
 * Shows a user profile as a list whose header is a pager of square photo slides with a page
 * indicator. For the signed-in user the data is read from the local SQLite profile tables and
 * padded to five slides with add-photo tiles. For another user a summary UserModel from the
 * arguments is shown first, then getProfile fetches the full profile and ProfileVkHelper hands it
 * back through onProfileLoaded, which rebuilds the slides. Touches on the list or a slide drive a
 * pull-down zoom of the current photo through MoveDownImage, setScaleImage and
 * setReverseScaleImage, which share the temp_* and scale fields across one press-drag-release
 * gesture. statusLoadImage, isLoading and the host activity's two listener interfaces decide when
 * touches and photo clicks are acted on.
 */
package com.caldalin.caldalin.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;
import com.caldalin.caldalin.GalleryActivity;
import com.caldalin.caldalin.R;
import com.caldalin.caldalin.adapters.ProfileAdapter;
import com.caldalin.caldalin.adapters.SliderImageAdapter;
import com.caldalin.caldalin.analytics.AnalyticsFragment;
import com.caldalin.caldalin.api.ProfileVkHelper;
import com.caldalin.caldalin.databases.ProfileBase;
import com.caldalin.caldalin.databases.ProfileDBHelper;
import com.caldalin.caldalin.models.FriendModel;
import com.caldalin.caldalin.models.GroupModel;
import com.caldalin.caldalin.models.PhotoModel;
import com.caldalin.caldalin.models.ProfileModel;
import com.caldalin.caldalin.models.UserModel;
import com.caldalin.caldalin.network.APIRequest;
import com.caldalin.caldalin.network.RemovePhotoApiRequest;
import com.caldalin.caldalin.parsers.ProfileParse;
import com.caldalin.caldalin.tags.ResponseStatus;
import com.caldalin.caldalin.tags.Tags;
import com.caldalin.caldalin.utils.InitImageLoader;
import com.caldalin.caldalin.utils.LockableListView;
import com.caldalin.caldalin.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile extends AnalyticsFragment implements
         View.OnClickListener,
         View.OnTouchListener,
         ProfileVkHelper.ProfileLoadedListener {

    /**
     * Assigned in onAttach by casting the host activity; used to set the title for deleted or
     * blocked users.
     */
    onSomeEventListenerTitle someEventListenerTitle;
    /**
     * Also assigned in onAttach; receives the tapped photo, or a bare onBack() when the photo
     * cannot be handed over.
     */
    onSomeEventListenerBack someEventListenerBack;
    /**
     * Read from the arguments in onCreate; selects the local-database path instead of the server
     * request.
     */
    public boolean isMyProfile = false;
    /**
     * When true, tapping any slide just finishes the host activity.
     */
    public boolean forChat = false;
    public static final String KEY_USER = "user";
    public static final String KEY_MY_PROFILE = "my_profile";
    public static final String KEY_FOR_CHAT = "for_chat";
    public static final String KEY_POSITION = "position";
    public static final String KEY_PHOTO = "photo";

    /**
     * Starting page from the arguments, -1 when none was given.
     */
    int positionPhoto = 0;
    /**
     * Page to restore after the pager's adapter is replaced, so a rebuild does not jump back to
     * the first photo.
     */
    int currentPositionPhoto = 0;
    /**
     * Kept from onCreateView so onProfileLoaded, which runs later, can inflate slides.
     */
    LayoutInflater temp_inflater;
    int photo_count = -1;
    /**
     * Screen width in pixels, set by loadGlobalSettings; each photo slide and the pager are sized
     * as a displayW square.
     */
    int displayW = 0;
    /**
     * Per-page load flags, 1 once the photo at that index has loaded and 0 otherwise; five slots
     * match the five slides built for the own profile. Pages at index 5 or above have no slot.
     */
    Integer[] statusLoadImage = new Integer[5];
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener loadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // Marks the slot of the photo that loaded; photos past the last slot have none.
            if (currentPositionPhoto >= 0) {
                // Matches the loaded URL against each photo; if photo 2's URL is reported,
                // statusLoadImage[2] becomes 1.
                for (int i = 0; i < currentProfileModel.photosModels.size() && i < statusLoadImage.length; i++)
                    if (currentProfileModel.photosModels.get(i).url.equals(s))
                        statusLoadImage[i] = 1;
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }


    };

    ImageButton btn_edit;
    ImageButton btn_menu_left;
    ImageButton btn_menu_right;

    /**
     * Inflated header holding the pager and indicator; it is added as the list header, and its top
     * being 0 means the list is scrolled fully up.
     */
    RelativeLayout header;
    ViewGroup.LayoutParams params;

    CirclePageIndicator indicator;
    LockableListView list_profile;

    /**
     * Scratch references reused by every slide-building loop; they hold only the slide built last.
     */
    View slide;
    ImageView slide_image;
    /**
     * slides and slides_images are parallel: index i in both is pager page i and, for loaded
     * photos, photosModels entry i.
     */
    List<View> slides = new ArrayList<>();
    public List<ImageView> slides_images = new ArrayList<>();

    public ViewPager sliderImage;
    SliderImageAdapter sliderImageAdapter;

    //шапка
    public ProfileModel currentProfileModel;
    UserModel user;
    ProfileAdapter profileAdapter;
    /**
     * Filled by readDB from the last profile row; sex has no column there and stays 1.
     */
    String about = "";
    String avatar;
    String name;
    int age = 24;
    int sex = 1;

    DisplayImageOptions options;

    //анимация картинки
    boolean isMove = true;
    /**
     * Cleared when zooming starts; from then on onTouch pins event X to slideX so the pager and
     * list see no sideways movement.
     */
    boolean isSlideImage = true;
    float slideX = 0.0f;
    /**
     * True until the full profile is available (readDB or onProfileLoaded); meanwhile onTouch
     * ignores pages whose photo has not loaded.
     */
    boolean isLoading = true;

    //скроллинг списка
    float temp_x_posDown = 0.0f, temp_y_posDown = 0.0f;
    float temp_x_pos = 0.0f, temp_y_pos = 0.0f;

    //анимация слайдера
    float temp_x = 0.0f, temp_y = 0.0f, temp_scalex = 0.0f,
            temp_scaley = 0.0f, temp_scale, scale = 1.0f;

    //хранилище настроек
    SharedPreferences sPref;

    /**
     * Default analytics name; onCreate replaces it once the arguments are known.
     */
    public Profile() {
        super("User profile Screen");
    }

    /**
     * Stores only the own-profile flag, so onCreate sees no user, position -1 and forChat false.
     */
    public static Profile getInstance(boolean myProfile) {
        Profile profile = new Profile();
        Bundle arg = new Bundle();
        // The Bundle is attached before it is filled; the later puts still reach the fragment
        // because it is the same object.
        profile.setArguments(arg);
        arg.putBoolean(KEY_MY_PROFILE, myProfile);
        return profile;
    }

    /**
     * Stores the flag, the user summary, the starting page and the chat flag in the arguments read
     * back by onCreate.
     */
    public static Profile getInstance(boolean myProfile, UserModel model, Drawable drawable, int position, boolean forChat) {
        Profile profile = new Profile();
        Bundle arg = new Bundle();
        profile.setArguments(arg);
        arg.putBoolean(KEY_MY_PROFILE, myProfile);
        arg.putSerializable(KEY_USER, model);
        arg.putInt(KEY_POSITION, position);
        arg.putBoolean(KEY_FOR_CHAT, forChat);
        return profile;
    }

    /**
     * Must run before onCreateView: it decides the screen mode and builds the model the header
     * list is first filled with.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMyProfile = getArguments().getBoolean(KEY_MY_PROFILE);
        forChat = getArguments().getBoolean(KEY_FOR_CHAT);
        analyticsScreenName = isMyProfile ? "Current user profile Screen" : forChat ? "Chat user profile Screen" : "User profile Screen";
        // Clears every load flag so a recreated fragment does not keep stale marks.
        for (int i = 0; i < statusLoadImage.length; i++) {
            statusLoadImage[i] = 0;
        }

        positionPhoto = getArguments().getInt(KEY_POSITION, -1);
        currentPositionPhoto = positionPhoto;
        // The starting page is marked loaded up front, so taps and touches on it work at once.
        // Position 2 sets statusLoadImage[2]; -1 or 7 changes nothing.
        if (currentPositionPhoto >= 0 && currentPositionPhoto < statusLoadImage.length) {
            statusLoadImage[currentPositionPhoto] = 1;
        }
        user = (UserModel) getArguments().getSerializable(KEY_USER);
        // The summary model has no group, photo or friend lists and an empty about text until the
        // server profile arrives.
        if (user != null)
            currentProfileModel = new ProfileModel(false, user.avatar_url, user.name, about, user.age, user.sex, null, null, null, user.distance, user.last_activity_at, false);
        // For the own profile the database read overrides the summary and also clears isLoading.
        if (isMyProfile) currentProfileModel = readDB();
    }

    /**
     * A successful gallery edit on the own profile reloads the photos from the database; every
     * other result goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GalleryActivity.REQUEST_CODE_EDIT_PHOTO && resultCode == Activity.RESULT_OK) {
            if (isMyProfile) {
                reloadPhotos();
                Toast.makeText(getActivity(), R.string.photo_updated, Toast.LENGTH_LONG).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Rebuilds the slides from a fresh database read. The adapter is set on the pager again so
     * existing pages are dropped, then the saved page is restored. Needs onCreateView to have
     * created sliderImageAdapter first.
     */
    private void reloadPhotos() {
        currentProfileModel = readDB();

        slides.clear();
        slides_images.clear();
        createMyProfileSlides(getLayoutInflater(null));

        sliderImageAdapter.clear();
        sliderImageAdapter.addAll(slides);
        sliderImageAdapter.notifyDataSetChanged();
        sliderImage.setAdapter(sliderImageAdapter);
        sliderImage.setCurrentItem(currentPositionPhoto);
    }

    /**
     * Order matters: initViews creates list_profile before setListeners uses it, and
     * loadGlobalSettings sets displayW before any slide is sized.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("LOG", "test");
        View v = inflater.inflate(R.layout.fragment_profile, null);
        temp_inflater = inflater;
        initViews(v, savedInstanceState);
        setListeners();
        loadGlobalSettings();


        //Шапка
        profileAdapter = new ProfileAdapter(this, list_profile, isMyProfile);
        // The header is added before setAdapter, which older ListView versions require.
        list_profile.addHeaderView(header);
        list_profile.setAdapter(profileAdapter);
        profileAdapter.add(currentProfileModel);
        // Image options must exist before createMyProfileSlides starts loading photos.
        options = new InitImageLoader(getActivity()).getOptions();

        //слайдер
        ViewGroup.LayoutParams params;
        if (isMyProfile) {
            createMyProfileSlides(inflater);
        } else {

            //задаем количество слайдов
            photo_count = user.photos.size();
            if (photo_count == 0)
                photo_count = 1;

            for (int i = 0; i < photo_count; i++) {
                slide = inflater.inflate(R.layout.slide, null);
                if (photo_count != -1) {
                    slide.setOnClickListener(this);
                    slide.setOnTouchListener(this);
                }
                slide_image = (ImageView) slide.findViewById(R.id.slide_image);
                params = slide_image.getLayoutParams();
                params.width = displayW;
                params.height = displayW;
                slide_image.setLayoutParams(params);
                slides_images.add(slide_image);
                slides.add(slide);
            }
            getProfile();
        }

        //рассчитывается размер фродительского контейнера, который будет вмещать размер слайдов
        params = sliderImage.getLayoutParams();
        params.width = displayW;
        params.height = displayW;
        sliderImage.setLayoutParams(params);
        sliderImageAdapter = new SliderImageAdapter(getActivity(), this, isMyProfile);
        sliderImageAdapter.addAll(slides);
        sliderImage.setAdapter(sliderImageAdapter);
        // ViewPager clamps the index to the page range, so -1 opens the first page.
        sliderImage.setCurrentItem(positionPhoto);
        indicator.setViewPager(sliderImage);

        return v;
    }

    /**
     * Builds one square slide per stored photo, tagged with its URL and loaded through the shared
     * listener, then pads with add-photo tiles to five pages. With 3 photos that is 3 photo slides
     * and 2 add tiles; with 5 or more no tiles are added.
     */
    private void createMyProfileSlides(LayoutInflater inflater) {
        int i;
        for (i = 0; i < currentProfileModel.photosModels.size(); i++) {
            slide = inflater.inflate(R.layout.slide, null);
            slide.setOnClickListener(this);
            slide.setOnTouchListener(this);
            slide_image = (ImageView) slide.findViewById(R.id.slide_image);
            ViewGroup.LayoutParams params = slide_image.getLayoutParams();
            params.width = displayW;
            params.height = displayW;
            slide_image.setLayoutParams(params);
            String url = currentProfileModel.photosModels.get(i).url;
            slide.setTag(url);
            imageLoader.displayImage(url, slide_image, options, loadingListener);
            slides_images.add(slide_image);
            slides.add(slide);
        }
        for (i = currentProfileModel.photosModels.size(); i < 5; i++) {
            slide = inflater.inflate(R.layout.slide, null);
            slide.setOnClickListener(this);
            slide.setOnTouchListener(this);
            slide_image = (ImageView) slide.findViewById(R.id.slide_image);
            // Add-photo tiles load nothing, so their progress bar is hidden and the icon keeps its
            // natural size.
            slide.findViewById(R.id.progressBar1).setVisibility(View.GONE);
            ViewGroup.LayoutParams params = slide_image.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            slide_image.setLayoutParams(params);
            slide_image.setImageResource(R.drawable.addphoto_icon);
            slides_images.add(slide_image);
            slides.add(slide);
        }
    }

    /**
     * The pager and indicator live in the separately inflated header, not in the fragment's own
     * layout.
     */
    private void initViews(View v, Bundle savedInstanceState) {
        list_profile = (LockableListView) v.findViewById(R.id.list_profile);
        header = (RelativeLayout) getLayoutInflater(savedInstanceState).inflate(R.layout.header_profile, null);
        sliderImage = (ViewPager) header.findViewById(R.id.slider);
        indicator = (CirclePageIndicator) header.findViewById(R.id.indicator);
    }

    private void setListeners() {
        list_profile.setOnTouchListener(this);

    }


    /**
     * A tap on the about text opens the editor; a tap on a slide is then matched by identity
     * against the slides list.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.textView_profile_about:
                showEditProfile();
                break;
            default:
                break;
        }

        //клик по слайдеру изображений
        for (int i = 0; i < slides.size(); i++) {
            if (v == slides.get(i)) {
                if (forChat) {
                    getActivity().finish();
                } else {
                    if (!isMyProfile) {
                        try {
                            // Only a loaded photo is passed back with its drawable, URL and
                            // current page. An index with no load slot or no photo entry throws,
                            // which falls back to the plain onBack().
                            if (statusLoadImage[i] == 1)
                                someEventListenerBack.onBack(slides_images.get(i).getDrawable(), currentProfileModel.photosModels.get(i).url, sliderImage.getCurrentItem());
                        } catch (Exception e) {
                            someEventListenerBack.onBack();

                        }
                    }
                }
            }
        }
    }


    //запрос профиля пользователя
    private void getProfile() {
        // The user id is the only parameter of the profile request.
        List<String> paramsGET = new ArrayList<>();
        paramsGET.add("&user_id=" + user.id);
        new APIRequest(getActivity(), Tags.GET, "api/getUserProfile/?", paramsGET, null) {

            @Override
            public void onPostExecute(JSONObject profileJson) {
                // A null response means the request failed. Status 1 passes the JSON on to
                // ProfileVkHelper, which calls back onProfileLoaded; any other status is an error.
                if (profileJson != null) {
                    try {
                        int status = profileJson.getInt("status");
                        if (status == ResponseStatus.OK) {
                            ProfileVkHelper.loadOtherProfileVk(getActivity(), profileJson, Profile.this);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.error_load_profile), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("APIRequest", "loading profile error", e);
                        Toast.makeText(getActivity(), getString(R.string.error_load_profile), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_load_profile), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Parses the profile, groups and friends into a model, shows a deleted or blocked title when
     * flagged, and pushes the model to the list adapter.
     */
    @Override
    public void onProfileLoaded(JSONObject profileJson, JSONArray groupsJson, JSONArray friendsJson) {
        ProfileModel profileModel = ProfileParse.parse(profileJson, groupsJson, friendsJson);
        currentProfileModel = profileModel;

        if (profileModel.is_deleted) {
            someEventListenerTitle.setTitleInfo(getString(R.string.user_deleted));
        } else if (profileModel.is_blocked) {
            someEventListenerTitle.setTitleInfo(getString(R.string.user_blocked));
        }


        profileAdapter.add(profileModel);

        profileAdapter.notifyDataSetChanged();

        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //заполняем слайд изображениями
        for (int i = 0; i < profileModel.photosModels.size(); i++) {
            slide = temp_inflater.inflate(R.layout.slide, null);
            slide.setOnClickListener(this);
            slide.setOnTouchListener(this);
            slide_image = (ImageView) slide.findViewById(R.id.slide_image);
            params = slide_image.getLayoutParams();
            params.width = displayW;
            params.height = displayW;
            slide_image.setLayoutParams(params);
            String url = profileModel.photosModels.get(i).url;
            imageLoader.displayImage(url, slide_image, options, loadingListener);
            try {
                slides_images.set(i, slide_image);
                slides.set(i, slide);
            } catch (Exception e) {
                slides_images.add(slide_image);
                slides.add(slide);
            }
        }

        // A new adapter is built from the updated slides, and the page shown before is restored.
        currentPositionPhoto = sliderImage.getCurrentItem();
        sliderImageAdapter = new SliderImageAdapter(getActivity(), this, isMyProfile);
        sliderImageAdapter.addAll(slides);
        sliderImage.setAdapter(sliderImageAdapter);
        sliderImage.setCurrentItem(currentPositionPhoto);

        // Full profile is in place, so touches are no longer filtered by load state.
        isLoading = false;


    }

    //клик или скролл
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isLoading) {
            if (sliderImage.getCurrentItem() >= statusLoadImage.length
                    || statusLoadImage[sliderImage.getCurrentItem()] != 1)
                return false;
        }

        int action = event.getAction();
        // The list and the slides share the same logic. MoveDownImage takes its own phase codes: 0
        // press, 1 drag, 2 release.
        switch (v.getId()) {
            case R.id.list_profile:
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isSlideImage) {
                            event.setLocation(slideX, event.getY());
                        } else {
                            slideX = event.getX();
                        }
                        // Zoom only starts while the header is fully visible at the top of the
                        // list.
                        if (header.getTop() == 0)
                            MoveDownImage(event.getX(), event.getY(), 0, sliderImage.getCurrentItem());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!isSlideImage) {
                            event.setLocation(slideX, event.getY());
                        } else {
                            slideX = event.getX();
                        }
                        if (header.getTop() == 0)
                            MoveDownImage(event.getX(), event.getY(), 1, sliderImage.getCurrentItem());
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release always resets the pin and the zoom, even when the header has
                        // scrolled away.
                        slideX = 0;
                        MoveDownImage(event.getX(), event.getY(), 2, sliderImage.getCurrentItem());
                        break;
                }
                break;
            default:
                //клик или скролл по изображениям
                for (int i = 0; i < slides.size(); i++) {
                    if (v == slides.get(i)) {
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                if (!isSlideImage) {
                                    event.setLocation(slideX, event.getY());
                                } else {
                                    slideX = event.getX();
                                }
                                if (header.getTop() == 0)
                                    MoveDownImage(event.getX(), event.getY(), 0, sliderImage.getCurrentItem());

                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (!isSlideImage) {
                                    event.setLocation(slideX, event.getY());
                                } else {
                                    slideX = event.getX();
                                }

                                if (header.getTop() == 0)
                                    MoveDownImage(event.getX(), event.getY(), 1, sliderImage.getCurrentItem());
                                break;
                            case MotionEvent.ACTION_UP:
                                slideX = 0;
                                MoveDownImage(event.getX(), event.getY(), 2, sliderImage.getCurrentItem());

                                break;
                        }
                        break;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Rebuilds the own profile from four tables: profile, groups, photos and "frends". Profile
     * fields keep the last row read; with an empty table they keep their current values.
     */
    private ProfileModel readDB() {
        //читаем из БД
        ProfileDBHelper dbHelper = new ProfileDBHelper(getActivity());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c;
        c = db.query("profile", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            int avatarColIndex = c.getColumnIndex("avatar");
            int nameColIndex = c.getColumnIndex("name");
            int aboutColIndex = c.getColumnIndex("about");
            int ageColIndex = c.getColumnIndex("age");

            do {
                avatar = c.getString(avatarColIndex);
                name = c.getString(nameColIndex);
                about = c.getString(aboutColIndex);
                // Age is stored as text; a non-numeric value makes Integer.valueOf throw
                // NumberFormatException.
                age = Integer.valueOf(c.getString(ageColIndex));
            } while (c.moveToNext());
        }
        c.close();

        c = db.query("groups", null, null, null, null, null, null);
        List<GroupModel> groupModels = new ArrayList();
        if (c.moveToFirst()) {
            int nameColIndex = c.getColumnIndex("name");
            int photo_urlColIndex = c.getColumnIndex("photo_url");
            do {
                GroupModel groupModel = new GroupModel(c.getString(nameColIndex), c.getString(photo_urlColIndex));
                groupModels.add(groupModel);
            } while (c.moveToNext());
        }
        c.close();


        c = db.query("photos", null, null, null, null, null, null);
        List<PhotoModel> photoModels = new ArrayList();
        if (c.moveToFirst()) {
            int idColIndex = c.getColumnIndex("id");
            int urlColIndex = c.getColumnIndex("url");
            do {
                // Stored photos carry only id and URL; the second constructor argument is left
                // empty.
                photoModels.add(new PhotoModel(c.getString(idColIndex), "", c.getString(urlColIndex)));
            } while (c.moveToNext());
        }
        c.close();

        c = db.query("frends", null, null, null, null, null, null);
        List<FriendModel> friendModels = new ArrayList();
        if (c.moveToFirst()) {
            int nameColIndex = c.getColumnIndex("name");
            int avatar_urlColIndex = c.getColumnIndex("avatar_url");
            do {
                FriendModel friendModel = new FriendModel(c.getString(nameColIndex), c.getString(avatar_urlColIndex));
                friendModels.add(friendModel);
            } while (c.moveToNext());
        }

        c.close();
        dbHelper.close();
        ProfileModel profileModel = new ProfileModel(false, avatar, name, about, age, sex, groupModels, photoModels, friendModels, "", "", false);
        // Reading from the database finishes loading, so touches are no longer gated.
        isLoading = false;
        return profileModel;
    }

    /**
     * Must run before any slide is sized, since it sets displayW.
     */
    private void loadGlobalSettings() {
        sPref = getActivity().getSharedPreferences("GlobalSettings", getActivity().MODE_PRIVATE);
        displayW = UiUtils.getDisplayWidthPx(getActivity());
    }

    /**
     * Runs one gesture in three phases: press records the start, drag decides horizontal or
     * vertical and scales the photo, release animates everything back.
     */
    private void MoveDownImage(float x, float y, int event, int item) {
        int min_width = displayW;
        float scale_layout = 5;
        switch (event) {
            case 0:
                temp_x_posDown = x;
                temp_y_posDown = y;
                temp_x = slides_images.get(item).getLeft();
                temp_y = slides_images.get(item).getTop();
                break;
            case 1:
                //если двигаем не по вертикали, а по горизонтали
                if ((Math.round(x - temp_x_posDown) > 50 && temp_x_pos < x) || Math.round(temp_x_posDown - x) > 50) {
                    isMove = false;
                    if (temp_x_pos < x)
                        temp_x_pos = x;
                }
                // Moving back left from the furthest X reached also counts as horizontal.
                if (Math.round(temp_x_pos - x) > 0) {
                    isMove = false;
                    temp_x_pos = x;
                }

                if (isMove) {
                    //если тянем вниз
                    if (Math.round(y - temp_y_posDown) > 50 && temp_y_pos < y) {
                        setScaleImage(slides_images.get(item), y, true);
                        if (temp_y_pos < y)
                            temp_y_pos = y;
                    }

                    //если двигается наверх
                    if (Math.round(temp_y_pos - y) > 0) {
                        setScaleImage(slides_images.get(item), y, false);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (sliderImage.getLayoutParams().width > displayW) {
                            params = sliderImage.getLayoutParams();
                            params.width -= scale_layout;
                            params.height -= scale_layout;
                            sliderImage.setLayoutParams(params);
                        }
                        temp_y_pos = y;
                    }
                }
                break;
            case 2:
                isMove = true;
                isSlideImage = true;
                // setReverseScaleImage reads scale, so it runs before scale is reset to 1; the
                // pager then returns to its displayW square.
                temp_scale = 0;
                setReverseScaleImage(slides_images.get(item), y);
                ViewGroup.LayoutParams params = sliderImage.getLayoutParams();
                params.width = min_width;
                params.height = min_width;
                sliderImage.setLayoutParams(params);
                temp_x_pos = 0;
                temp_y_pos = 0;
                scale = 1;
                break;
        }
    }


    /**
     * Scale is 1 + (y - pressY - 50) / 500. Pressing at y=100 and dragging to y=400 gives 1 +
     * 250/500 = 1.5. Once the raw value reaches 1 the factor stays at temp_scale, the last value
     * below 2.
     */
    public void setScaleImage(ImageView object, float y, boolean tempx) {
        isSlideImage = false;
        scale = (((y - temp_y_posDown - 50) / 500));
        if (scale < 1) {
            scale = scale + 1;
            temp_scale = scale;
        } else {
            scale = scale + (temp_scale - scale);
        }
        if (scale > 1) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(object, "translationX", 0, 0),
                    ObjectAnimator.ofFloat(object, "translationY", 0, 0),
                    ObjectAnimator.ofFloat(object, "scaleX", scale, scale),
                    ObjectAnimator.ofFloat(object, "scaleY", scale, scale));
            // A zero-length animator applies the scale at once on every move event.
            set.setDuration(0).start();

            //Параметры фродительского контейнера
            if (y > temp_y_posDown) {
                ViewGroup.LayoutParams params = sliderImage.getLayoutParams();
                if (tempx) {
                    // The pager grows in height by the drag beyond 50px: with displayW 1080 and
                    // 250px of drag it becomes 1330 tall.
                    params.height = (int) (displayW + y - temp_y_posDown - 50);
                } else {
                    params.height = (int) (displayW + y - temp_y_posDown - 50);
                }
                sliderImage.setLayoutParams(params);
            }
        }
    }

    /**
     * Animates from the current scale back to 1 over 300ms, with a slight overshoot past 1 before
     * settling.
     */
    public void setReverseScaleImage(ImageView object, float y) {
        if (y >= 0) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(object, "translationX", 0, 0),
                    ObjectAnimator.ofFloat(object, "translationY", 0, 0),
                    ObjectAnimator.ofFloat(object, "scaleX", scale, 1),
                    ObjectAnimator.ofFloat(object, "scaleY", scale, 1));
            set.setInterpolator(new OvershootInterpolator());
            set.setDuration(300).start();

        }
    }

    public void showEditProfile() {
        openEditAboutDialog();
    }


    /**
     * Shows the keyboard first, then a non-cancelable dialog prefilled with the current about
     * text, so the user must choose Save or Cancel, and both hide the keyboard.
     */
    private void openEditAboutDialog() {

        ShowKeyboard();

        AlertDialog.Builder infoDialog = new AlertDialog.Builder(getActivity());
        infoDialog.setTitle(getResources().getString(R.string.about));
        infoDialog.setCancelable(false);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.profile_edit_about, null);
        infoDialog.setView(v);
        final EditText editText_about = (EditText) v.findViewById(R.id.editText_profile_edit_about);
        editText_about.setText(currentProfileModel.about);
        editText_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        infoDialog.setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                HideKeyboard();
                List<String> paramsGET = new ArrayList();
                // The text is URL-encoded so spaces or '&' in it stay inside the about parameter.
                paramsGET.add("&about=" + Uri.encode(editText_about.getText().toString()));
                new APIRequest(getActivity(), Tags.GET, "api/setAbout/?", paramsGET, null) {

                    @Override
                    public void onPostExecute(JSONObject json) {
                        if (json != null) {
                            try {
                                int status = json.getInt("status");
                                // Only after the server reports OK is the text written to the
                                // local database and the model, which keeps both copies in step
                                // with the server.
                                if (status == ResponseStatus.OK) {
                                    //сохраняем в БД
                                    ProfileDBHelper dbHelper = new ProfileDBHelper(getActivity());
                                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                                    ContentValues cv = new ContentValues();
                                    cv.put("about", editText_about.getText().toString());
                                    // No where clause, so every profile row gets the new text.
                                    db.update("profile", cv, null, null);
                                    dbHelper.close();
                                    currentProfileModel.about = editText_about.getText().toString();
                                    profileAdapter.add(currentProfileModel);
                                    profileAdapter.notifyDataSetChanged();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.save_about_ok), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.error_save_about), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.error_save_about), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_save_about), Toast.LENGTH_SHORT).show();
                        }
                    }

                }.execute();


            }
        });

        infoDialog.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                HideKeyboard();
            }
        });

        infoDialog.show();
    }

    /**
     * position indexes photosModels and must be below its size. Once the server confirms, the
     * photo is removed from the model, the remaining list is saved locally and the slides are
     * rebuilt.
     */
    public void onRemovePhoto(int position) {
        final PhotoModel photoModel = currentProfileModel.photosModels.get(position);
        new RemovePhotoApiRequest(getActivity(), photoModel.id) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (ResponseStatus.OK == jsonObject.optInt("status")) {
                    currentProfileModel.photosModels.remove(photoModel);
                    final ProfileBase base = new ProfileBase(getActivity());
                    base.savePhotos(currentProfileModel.photosModels);
                    reloadPhotos();
                    Toast.makeText(getActivity(), R.string.photo_removed, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }


    /**
     * Implemented by the host activity so the fragment can change the screen title.
     */
    public interface onSomeEventListenerTitle {
        public void setTitleInfo(String title);
    }

    /**
     * Implemented by the host activity; the three-argument form returns the tapped photo and
     * current page.
     */
    public interface onSomeEventListenerBack {
        public void onBack();

        public void onBack(Drawable drawable, String url, int position);
    }

    /**
     * A host that does not implement both interfaces throws ClassCastException, which is caught
     * here, so whichever listener was not assigned stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            someEventListenerTitle = (onSomeEventListenerTitle) activity;
            someEventListenerBack = (onSomeEventListenerBack) activity;
        } catch (ClassCastException e) {
        }
    }

    /**
     * Forces the keyboard open so it is already shown when the edit dialog appears.
     */
    private void ShowKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Hides the keyboard by setting the window's soft input mode to always hidden.
     */
    private void HideKeyboard() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


}
