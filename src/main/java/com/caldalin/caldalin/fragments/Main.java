/*
 * Runs a swipeable card search screen. onCreate loads settings and the user's avatar, empties the
 * card lists and schedules a search request, and UpdateView turns the results into two stacked
 * cards. Dragging the top card far enough, or pressing like or dislike, sends a like request
 * through setLike and flies the card off in moveLike. When that animation ends, the lists are
 * shifted and UpdateView runs again. The index fields id and id_photo, four parallel view lists
 * and the temp_ fields saved by onCreateView are shared by these steps, so onCreateView must run
 * before any card is built.
 */
package com.caldalin.caldalin.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.caldalin.caldalin.BaseActivity;
import com.caldalin.caldalin.Chat;
import com.caldalin.caldalin.MainActivity;
import com.caldalin.caldalin.R;
import com.caldalin.caldalin.SplashScreen;
import com.caldalin.caldalin.analytics.AnalyticsFragment;
import com.caldalin.caldalin.analytics.CaldalinAnalytics;
import com.caldalin.caldalin.databases.ProfileDBHelper;
import com.caldalin.caldalin.models.LikeModel;
import com.caldalin.caldalin.models.UserModel;
import com.caldalin.caldalin.network.APIRequest;
import com.caldalin.caldalin.parsers.LikeParse;
import com.caldalin.caldalin.parsers.UserModelParse;
import com.caldalin.caldalin.tags.ResponseStatus;
import com.caldalin.caldalin.tags.Tags;
import com.caldalin.caldalin.utils.FastBlur;
import com.caldalin.caldalin.utils.InitImageLoader;
import com.caldalin.caldalin.utils.RoundedImageView;
import com.caldalin.caldalin.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment registered as the click listener for every button bound in setListenersNoUpdate;
 * onAttach requires the host activity to implement both listener interfaces declared below.
 */
public class Main extends AnalyticsFragment implements View.OnClickListener {

    /**
     * Milliseconds. Search waits this long before requesting when the stored checkin_timestamp is
     * less than this old, and requests at once otherwise.
     */
    private static final long CHECKIN_SEARCH_AROUND_DELAY = 3000;
    /**
     * Event code handed to openHintDialog; its button handlers act only on this value.
     */
    public final static int EVENT_LOCATION = 4;

    /**
     * Created in onCreate before CreateMain, because Search posts to it straight away; it also
     * carries the ten-second retry runnable.
     */
    Handler handler;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * Passed to the card photo loads and the match photo load; none of its callbacks change any
     * state or view.
     */
    private ImageLoadingListener loadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {


        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if(view.getClass()!=RoundedImageView.class){
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
    /**
     * Opened on "GlobalSettings" in loadGlobalSettings; Search reads checkin_timestamp from it, so
     * loadGlobalSettings must run first.
     */
    SharedPreferences sPref;
    RoundedImageView search_avatar;
    TextView search_text;
    /**
     * Users from the last search response; sendSearchRequest replaces this reference, and id_photo
     * indexes the user most recently put on a card.
     */
    List<UserModel> users = new ArrayList<>();
    /**
     * main_photo, cards, imageLike and imageDislike are kept index-aligned: the last slot is the
     * top card on screen, so with two cards slot 1 is on top and slot 0 lies beneath it.
     */
    List<ImageView> main_photo = new ArrayList<>();
    List<RelativeLayout> cards = new ArrayList<>();
    List<ImageView> imageLike = new ArrayList<>();

    List<ImageView> imageDislike = new ArrayList<>();
    /**
     * Scratch reference to the card CreateCard is currently building.
     */
    RelativeLayout myRelView;

    /**
     * Swipe decision set while dragging and read on release: 0 means spring back, 1 like, 2
     * dislike.
     */
    int Likes = 0;
    /**
     * Card geometry derived from displayW in onCreateView; X and Y are the resting translation
     * every card returns to.
     */
    int defaultRelViewW, defaultRelViewH, displayW, defaultRelViewX = 0, defaultRelViewY = 0;
    Animation anim1, anim2, anim3, anim_match_text, anim_match_avatar, anim_match_myphoto, anim_match_button;
    float _x = 0.1f, _y = 0;
    /**
     * Bound once, when onCreateView first runs with parentView null; cards are added to and
     * removed from it as children, and later inflations leave it pointing at the first layout.
     */
    public RelativeLayout parentView;
    ImageView circleSearch, circleSearch2;
    /**
     * The temp_ fields are saved at the end of each onCreateView so CreateCard can inflate cards
     * later and UpdateView and CreateCard can re-run onCreateView outside the lifecycle.
     */
    LayoutInflater temp_inflater;
    ViewGroup temp_container;
    Bundle temp_savedInstanceState;
    View temp_v;
    /**
     * Image URL shown in the search and match avatars; read from the fragment arguments, or from
     * the profile table when the argument is absent.
     */
    public String avatar;
    TextView textview_name, textview_age, count_main_frends, count_main_interests, count_main_photos;
    /**
     * id indexes the top card in cards, -1 before any card; id_photo indexes the user in users
     * most recently loaded onto a card. CreateCard increments both per card, and onCreateView
     * resets them to -1 when isNextCard is false.
     */
    int id = -1;
    int id_photo = -1;
    public FrameLayout btn_dislike;
    FrameLayout btn_info;
    public FrameLayout btn_like;
    RelativeLayout rl_search;
    RelativeLayout rl_main_buttons;
    Button btn_match_send;
    Button btn_match_next;
    Button btn_match_share;
    TextView match_title;
    TextView match_text;
    ImageView match_myphoto;
    ImageView match_avatar;
    FrameLayout fl_match_avatar;
    FrameLayout fl_match_myphoto;
    Button btn_share;
    /**
     * Copy of the top card's user, made in UpdateView's offline branch, so setLike and showInfo
     * still have a user after users is cleared.
     */
    UserModel last_user;
    /**
     * While true, MoveImage ignores drags and releases; set when the location hint dialog opens
     * and cleared by either of its buttons.
     */
    public boolean isOpenDialog = false;
    /**
     * Whether the location hint may still be shown; loaded with default true and stored as false
     * once the dialog has been shown.
     */
    public boolean IS_SHOW_EVENT_LOCATION = false;
    /**
     * False until the first cards are built; UpdateView uses it to choose between building the
     * initial pair and adding one card beneath the top card.
     */
    public boolean isNextCard = false;
    /**
     * Set true for a fresh deck, and false when only one user was found, after the first failed
     * CreateCard, or in UpdateView's offline branch. CreateCard's error path reads it: while true
     * only the half-built card is dropped, once false the search panel returns and a new search
     * starts.
     */
    boolean pred = true;
    public RelativeLayout rl_match;

    /**
     * Touch reference point for dragging; set on touch-down, rebased on the first drag move, and
     * compared on release to detect a tap.
     */
    float temp_x = 0, temp_y = 0;
    /**
     * Index in users of the card being liked, from getPosition; setLike copies it into a final for
     * the asynchronous callback.
     */
    int userPosition;
    /**
     * isMove marks a drag in progress; recMove marks that the reference point was already rebased
     * for this gesture.
     */
    boolean isMove = false;
    boolean recMove = false;
    /**
     * Stamp opacities from the last drag move; a released swipe passes the matching one to
     * EventPhoto.
     */
    float alphaLike = 0, alphaDislike = 0;

    /**
     * Passes the screen name to AnalyticsFragment.
     */
    public Main() {
        super("Search Screen");
    }

    /**
     * Order matters: settings first, because checkLocationProviders inside readDB reads the hint
     * flag, then avatar and contacts, then the lists are emptied before Search schedules the
     * request that refills users.
     */
    public void CreateMain() {
        loadGlobalSettings();
        readDB();
        ListClear();
        Search();
    }

    public void setSearchAvatar() {
        imageLoader.displayImage(avatar, search_avatar);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler has to exist before CreateMain, because Search posts to it immediately.
        handler = new Handler();
        CreateMain();

    }

    /**
     * Called when search results arrive and after each card flies off. The first call builds the
     * deck: with two or more users, card 0 gets users[0] and card 1, drawn on top, gets users[1];
     * with one user, a single card. Later calls add one card beneath, or, offline, save the top
     * user and refresh.
     */
    public void UpdateView() {
        if (!isNextCard) {
            if (users.size() > 1) {
                CreateCard(0, 0);
                CreateCard(1, 0);
            } else {
                // A single user leaves no second card, so pred is cleared and a later failure goes
                // straight to restarting the search.
                pred = false;
                CreateCard(0, 0);
            }
            isNextCard = true;
            rl_search.setVisibility(View.GONE);
            try {
                // The returned view is discarded; the call re-records the temp_ fields, and since
                // isNextCard was just set it does not reset id or id_photo.
                onCreateView(temp_inflater, temp_container, temp_savedInstanceState);
            } catch (Exception e) {
                Log.e("Main", "error", e);
            }
        } else {
            if (GetAccessNetwork()) {
                // Type 2 reuses slot 0 and inserts the new card at child index 0, so it sits
                // beneath the current top card.
                CreateCard(0, 2);
                if (isNextCard) {

                    onCreateView(temp_inflater, temp_container, temp_savedInstanceState);
                }
            } else {
                // Offline with pred already cleared: drop the bottom card, empty the lists, reset
                // through onCreateView and return to the search panel with a new search.
                if (!pred) {
                    rl_search.setVisibility(View.VISIBLE);
                    try {
                        parentView.removeView(cards.get(0));
                        cards.remove(0);
                        imageLike.remove(0);
                        imageDislike.remove(0);
                        ListClear();
                        isNextCard = false;
                        onCreateView(temp_inflater, temp_container, temp_savedInstanceState);
                        Search();
                    } catch (Exception w) {
                        Log.e("Main", "error", w);
                    }
                    Log.i("LOG", "createCard");
                }

                // Advancing id_photo makes getPosition point at the card now on top, the same
                // index the online branch reaches through CreateCard.
                id_photo++;
                pred = false;
                // Copies the top card's user into last_user and clears users; once cleared, size()
                // is 0 and the loop stops, so at most one copy is made.
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i) == users.get(getPosition())) {
                        last_user = new UserModel(users.get(i).id, users.get(i).vk_id, users.get(i).name,
                                users.get(i).last_activity_at, users.get(i).weight_level, users.get(i).distance,
                                users.get(i).sex, users.get(i).age, users.get(i).about, users.get(i).photos,
                                users.get(i).common_friends_vk, users.get(i).common_groups_vk, users.get(i).avatar_url);
                        users.clear();

                    }
                }

                // Refresh then decides from the share button and the search text whether to reload
                // the deck.
                Refresh();
            }
        }
    }

    /**
     * Inflates a fresh layout on every call, including the direct calls from UpdateView and
     * CreateCard. Only the first call, with parentView null, binds the card area, buttons and
     * match overlay, and only calls with isNextCard false reset id, id_photo and pred.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main, null);
        initViews(v);
        initAnimations();

        try {
            // circleSearch pulses at once, circleSearch2 after a 1000 ms offset, and when that
            // ends circleSearch2 plays anim3, a second instance of anim1's resource.
            circleSearch.startAnimation(anim1);
            anim2.setStartOffset(1000);
            anim2.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    circleSearch2.startAnimation(anim3);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            circleSearch2.startAnimation(anim2);

        } catch (Exception e) {
            Log.e("Main", "error", e);
        }

        // Example with displayW 1080: X = 54, Y = 27 and W = H = 972, so the card spans 54 to 1026
        // and is centred; CreateCard adds the photo_card_info dimension to the height.
        defaultRelViewX = displayW / 20;
        defaultRelViewY = displayW / 40;
        defaultRelViewH = displayW - (displayW / 10);
        defaultRelViewW = displayW - (displayW / 10);
        if (!isNextCard) {
            // The image options must exist before the match photo load below uses them.
            options = new InitImageLoader(getActivity()).getOptions();
            id = -1;
            id_photo = -1;
            pred = true;
            if (parentView == null) {
                initViewsNoUpdate(v);
                setListenersNoUpdate();
                setSearchAvatar();

                // The initial search text reflects connectivity at the moment the view is created.
                if(GetAccessNetwork()){
                    search_text.setText(getResources().getString(R.string.search_text));
                }else{
                    search_text.setText(getResources().getString(R.string.error_internet));
                }
                btn_share.setVisibility(View.INVISIBLE);
                rl_match.setVisibility(View.GONE);
                Typeface match_font = Typeface.createFromAsset(getActivity().getAssets(), "lobster.ttf");
                match_title.setTypeface(match_font);
                imageLoader.displayImage(avatar, match_myphoto, options, loadingListener);
            }

        }
        // Saved so later card inflation and the direct onCreateView calls reuse the same inflater,
        // container and state.
        temp_v = v;
        temp_inflater = inflater;
        temp_container = container;
        temp_savedInstanceState = savedInstanceState;

        return v;
    }

    /**
     * Rebinds the pulse circles and button bar on every inflation, so the animations target the
     * newest layout.
     */
    private void initViews(View v) {
        circleSearch = (ImageView) v.findViewById(R.id.circleSearch1);
        circleSearch2 = (ImageView) v.findViewById(R.id.circleSearch2);
        rl_main_buttons = (RelativeLayout) v.findViewById(R.id.rl_main_buttons);
    }

    /**
     * Called only while parentView is null; these references then stay bound to the first inflated
     * layout.
     */
    private void initViewsNoUpdate(View v) {
        search_avatar = (RoundedImageView) v.findViewById(R.id.search_avatar);

        parentView = (RelativeLayout) v.findViewById(R.id.main_layout);
        rl_search = (RelativeLayout) v.findViewById(R.id.rl_search);
        search_text = (TextView) v.findViewById(R.id.search_text);
        btn_share = (Button) v.findViewById(R.id.btn_share);

        btn_dislike = (FrameLayout) v.findViewById(R.id.fl_main_dislike);
        btn_info = (FrameLayout) v.findViewById(R.id.fl_main_info);
        btn_like = (FrameLayout) v.findViewById(R.id.fl_main_like);

        rl_match = (RelativeLayout) v.findViewById(R.id.match);

        match_title = (TextView) v.findViewById(R.id.match_title);
        match_text = (TextView) v.findViewById(R.id.match_text);
        match_myphoto = (ImageView) v.findViewById(R.id.match_myphoto);
        match_avatar = (ImageView) v.findViewById(R.id.match_avatar);

        fl_match_avatar = (FrameLayout) v.findViewById(R.id.fl_match_avatar);
        fl_match_myphoto = (FrameLayout) v.findViewById(R.id.fl_match_myphoto);

        btn_match_send = (Button) v.findViewById(R.id.btn_match_send);
        btn_match_next = (Button) v.findViewById(R.id.btn_match_next);
        btn_match_share = (Button) v.findViewById(R.id.btn_match_share);
    }

    private void setListenersNoUpdate() {
        rl_search.setOnClickListener(this);
        btn_share.setOnClickListener(this);

        btn_dislike.setOnClickListener(this);
        btn_info.setOnClickListener(this);
        btn_like.setOnClickListener(this);

        btn_match_send.setOnClickListener(this);
        btn_match_next.setOnClickListener(this);
        btn_match_share.setOnClickListener(this);
    }

    /**
     * anim1 and anim3 load the same resource as separate instances, so both circles can run it.
     */
    private void initAnimations() {
        anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.myalpha);
        anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.myalpha2);
        anim3 = AnimationUtils.loadAnimation(getActivity(), R.anim.myalpha);

        anim_match_text = AnimationUtils.loadAnimation(getActivity(), R.anim.match_text);
        anim_match_avatar = AnimationUtils.loadAnimation(getActivity(), R.anim.match_avatar);
        anim_match_myphoto = AnimationUtils.loadAnimation(getActivity(), R.anim.match_myphoto);
        anim_match_button = AnimationUtils.loadAnimation(getActivity(), R.anim.match_button);
    }

    /**
     * For like and dislike, setLike runs first so it reads the card position before EventPhoto
     * starts the fly-off. btn_match_send has no case here; showMatchLayer gives it its own
     * listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search: {
                Refresh();
            }
            break;

            case R.id.btn_share: {
                MainActivity.showShare(getActivity());
            }
            break;

            case R.id.fl_main_dislike:
                setLike(0);
                // A button press starts the fly-off from the resting pose.
                EventPhoto(defaultRelViewX, defaultRelViewY, false, true, 200, 1);
                break;
            case R.id.fl_main_info:
                showInfo();
                break;
            case R.id.fl_main_like:
                setLike(1);
                EventPhoto(defaultRelViewX, defaultRelViewY, true, true, 200, 1);
                break;
            case R.id.btn_match_next: {
                rl_match.setVisibility(View.GONE);
            }
            break;
            case R.id.btn_match_share: {
                // Match share reuses the main share button's handler.
                btn_share.performClick();
            }
            break;
        }

    }

    /**
     * Builds one card for users.get(id_photo) after advancing id and id_photo. Type 2 replaces
     * slot 0 of every list and inserts the view at the given child index beneath the top card; any
     * other type appends to the lists at index id. Running past the end of users throws, and the
     * catch block handles the end of the deck.
     */
    public void CreateCard(final int layout, final int type) {
        try {

            id++;
            id_photo++;

            // Needs temp_inflater from an earlier onCreateView.
            myRelView = (RelativeLayout) temp_inflater.inflate(R.layout.photo_card, null);
            // Width is defaultRelViewW; height is the square photo plus the info strip below it.
            myRelView.setLayoutParams(new ViewGroup.LayoutParams(defaultRelViewW, defaultRelViewH + getResources().getDimensionPixelSize(R.dimen.photo_card_info)));
            // The card consumes every touch and forwards raw screen coordinates to MoveImage, with
            // 0 for down, 1 for move and 2 for up.
            myRelView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            MoveImage(event.getRawX(), event.getRawY(), 0);
                        }
                        break;
                        case MotionEvent.ACTION_MOVE: {
                            MoveImage(event.getRawX(), event.getRawY(), 1);
                        }
                        break;
                        case MotionEvent.ACTION_UP: {
                            MoveImage(event.getRawX(), event.getRawY(), 2);
                        }
                        break;
                    }
                    return true;
                }
            });
            // Places the new card at the resting pose with no rotation.
            setAnimationCard(myRelView, defaultRelViewX, defaultRelViewY, 0);

            if (type == 2) {
                cards.set(0, myRelView);
                parentView.addView(cards.get(0), layout);
                main_photo.set(0, (ImageView) cards.get(0).findViewById(R.id.image_main));
                imageLoader.displayImage(users.get(id_photo).avatar_url, main_photo.get(0), loadingListener);
                imageLike.set(0, (ImageView) cards.get(0).findViewById(R.id.image_like));
                imageDislike.set(0, (ImageView) cards.get(0).findViewById(R.id.image_dislike));
                // Every stamp, including those on the card beneath, is reset to transparent.
                for (int i = 0; i < imageLike.size(); i++) {
                    setAlpha(imageLike.get(i), 0);
                    setAlpha(imageDislike.get(i), 0);
                }
                textview_name = (TextView) cards.get(0).findViewById(R.id.main_name);
                textview_age = (TextView) cards.get(0).findViewById(R.id.main_age);
                textview_name.setText(users.get(id_photo).name + ", ");
                textview_age.setText(String.valueOf(users.get(id_photo).age));

                count_main_frends = (TextView) cards.get(0).findViewById(R.id.count_main_frends);
                count_main_interests = (TextView) cards.get(0).findViewById(R.id.count_main_likes);
                count_main_photos = (TextView) cards.get(0).findViewById(R.id.count_main_photos);
                // common_friends_vk and common_groups_vk are set as the text directly; for photos
                // only the count is shown.
                count_main_frends.setText(users.get(id_photo).common_friends_vk);
                count_main_interests.setText(users.get(id_photo).common_groups_vk);
                count_main_photos.setText(String.valueOf(users.get(id_photo).photos.size()));

            } else {


                cards.add(myRelView);
                parentView.addView(cards.get(id), layout);
                main_photo.add((ImageView) cards.get(id).findViewById(R.id.image_main));
                imageLoader.displayImage(users.get(id_photo).avatar_url, main_photo.get(id), loadingListener);
                imageLike.add((ImageView) cards.get(id).findViewById(R.id.image_like));
                imageDislike.add((ImageView) cards.get(id).findViewById(R.id.image_dislike));
                for (int i = 0; i < imageLike.size(); i++) {
                    setAlpha(imageLike.get(i), 0);
                    setAlpha(imageDislike.get(i), 0);
                }
                textview_name = (TextView) cards.get(id).findViewById(R.id.main_name);
                textview_age = (TextView) cards.get(id).findViewById(R.id.main_age);
                textview_name.setText(users.get(id_photo).name + ", ");
                textview_age.setText(String.valueOf(users.get(id_photo).age));

                count_main_frends = (TextView) cards.get(id).findViewById(R.id.count_main_frends);
                count_main_interests = (TextView) cards.get(id).findViewById(R.id.count_main_likes);
                count_main_photos = (TextView) cards.get(id).findViewById(R.id.count_main_photos);
                count_main_frends.setText(users.get(id_photo).common_friends_vk);
                count_main_interests.setText(users.get(id_photo).common_groups_vk);
                count_main_photos.setText(String.valueOf(users.get(id_photo).photos.size()));
            }

        } catch (Exception e) {
            Log.e("Main", "error", e);
            // First failure while pred is set: slot 0 is removed, which, when the failure came
            // from users.get, already holds the card just added, and the top card stays in place.
            if (pred) {
                pred = false;
                parentView.removeView(cards.get(0));
                cards.remove(0);
                imageLike.remove(0);
                imageDislike.remove(0);
            } else {
                // Later failures show the search panel, empty the lists, reset through
                // onCreateView and search again.
                rl_search.setVisibility(View.VISIBLE);
                try {
                    parentView.removeView(cards.get(0));
                    cards.remove(0);
                    imageLike.remove(0);
                    imageDislike.remove(0);
                    ListClear();
                    isNextCard = false;
                    onCreateView(temp_inflater, temp_container, temp_savedInstanceState);
                    Search();
                } catch (Exception w) {
                    Log.e("Main", "error", w);
                }
            }
        }

    }

    /**
     * Runs only when the fragment has arguments. It also checks location settings and asks the
     * activity to load contacts; if that call throws, the splash screen is started.
     */
    private void readDB() {
        ProfileDBHelper dbHelper;
        Bundle args = getArguments();
        if (args != null) {
            avatar = args.getString("search_avatar");
            checkLocationProviders();
            try {
                someEventListenerContacts.getContacts();
            } catch (Exception e) {
                startActivity(new Intent(getActivity(), SplashScreen.class));
            }
            // Without an avatar argument the profile table is scanned; each row overwrites avatar,
            // so the last row's value wins, and an empty table leaves it null.
            if (avatar == null) {
                try {
                    dbHelper = new ProfileDBHelper(getActivity());
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    Cursor c = db.query("profile", null, null, null, null, null, null);

                    if (c.moveToFirst()) {
                        int avatarColIndex = c.getColumnIndex("avatar");
                        do {
                            avatar = c.getString(avatarColIndex);
                        } while (c.moveToNext());
                    }
                    c.close();
                    dbHelper.close();

                } catch (Exception e) {
                    Log.e("Main", "error", e);
                }
            }
        }
    }

    /**
     * Empties users and the four view lists; card views already in parentView are not removed
     * here.
     */
    private void ListClear() {
        users.clear();
        main_photo.clear();
        imageLike.clear();
        imageDislike.clear();
        cards.clear();
    }

    /**
     * Disabled while a card flies off and re-enabled in moveLike's end listener, so the buttons
     * cannot start a second fly-off meanwhile.
     */
    public void BlockButton(boolean block) {
        if (block) {
            btn_dislike.setEnabled(false);
            btn_info.setEnabled(false);
            btn_like.setEnabled(false);
        } else {
            btn_dislike.setEnabled(true);
            btn_info.setEnabled(true);
            btn_like.setEnabled(true);
        }
    }

    /**
     * Index of the photo last picked in the profile, stored by setNewPhoto and passed to Profile
     * by showInfo; setLike resets it to 0 for the next card.
     */
    int positionNewPhoto = 0;


    /**
     * Sends like (1) or dislike (0) for the top card's user before the card moves. Offline with
     * users empty, it falls back to last_user. On status OK the callback records an analytics
     * event, parses a LikeModel and shows the match overlay when mutual is 1.
     */
    public void setLike(final int isLike) {
        int userPhotoID = 0;//id фото пользователя , который получил лайк
        positionNewPhoto = 0;
        // Example: after the first swipe id_photo is 2, so getPosition gives 0 and the request
        // names users[0], the card that was beneath.
        userPosition = getPosition();
        // Slot 1 holds the top card's photo whenever two cards exist; userPhotoID stays 0 only for
        // position 0 with at most one entry in main_photo.
        switch (userPosition) {
            case 0:
                if (main_photo.size() > 1) {
                    userPhotoID = 1;
                }
                break;
            case 1:
                userPhotoID = 1;
                break;
            case 2:
                userPhotoID = 1;
                break;
        }

        // userPhotoID picks which main_photo slot's drawable goes into the like result. The
        // callback runs later, when another card may be on top, so it reads the final copies.
        if (id_photo - 1 > 2) {
            // From position 3 onward the switch leaves 0, so slot 1 is forced here; id_photo 5
            // gives 4, which is above 2.
            userPhotoID = 1;
        }
        final int likedPosition = userPosition, likedPhotoID = userPhotoID;

        List<String> paramsGET = new ArrayList<>();
        // Offline with users already cleared by UpdateView, last_user stands in for the top card.
        if (!GetAccessNetwork() && users.size() == 0) {
            paramsGET.add("&user_id=" + last_user.id);
            paramsGET.add("&weight_level=" + last_user.weight_level);
            paramsGET.add("&is_like=" + String.valueOf(isLike));
        } else {
            UserModel user = users.get(userPosition);
            paramsGET.add("&user_id=" + user.id);
            paramsGET.add("&weight_level=" + user.weight_level);
            paramsGET.add("&is_like=" + String.valueOf(isLike));
        }

        // Parameters go as a GET list to api/like/?; a null response or any other status leads to
        // nothing.
        new APIRequest(getActivity(), Tags.GET, "api/like/?", paramsGET, null) {

            @Override
            public void onPostExecute(JSONObject json) {

                try {
                    if (json != null && json.getInt("status") == ResponseStatus.OK) {

                        CaldalinAnalytics.hitEvent(isLike == 1 ? "Like" : "DisLike");

                        // The callback reads users and main_photo when the response arrives, at the
                        // position of the card the request was sent for.
                        LikeModel likeModel = new LikeParse(main_photo.get(likedPhotoID).getDrawable(), users.get(likedPosition).avatar_url, users.get(likedPosition).name, users.get(likedPosition).id).parse(json);

                        // On a mutual like, contacts are reloaded through the activity before the
                        // overlay appears; if that throws, the splash screen is started and the
                        // overlay still follows.
                        if (likeModel.mutual == 1) {
                            try {
                                someEventListenerContacts.getContacts();
                            } catch (Exception e) {
                                startActivity(new Intent(getActivity(), SplashScreen.class));
                            }
                            final UserModel userModel = users.get(likedPosition);
                            showMatchLayer(userModel.id, userModel.name, userModel.avatar_url);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Main", "error", e);
                }
            }
        }.execute();
    }

    /**
     * Fills the overlay with the current search avatar and the matched user's photo and name, then
     * animates it in. btn_match_send gets a new listener capturing this user, replacing the
     * fragment's shared listener, so it opens Chat for the latest match.
     */
    private void showMatchLayer(final String id, final String name, final String avatar_url) {
        match_myphoto.setImageDrawable(search_avatar.getDrawable());
        imageLoader.displayImage(avatar_url, match_avatar, options);
        match_text.setText(getResources().getString(R.string.match_text_part1) + " " + name + " " + getResources().getString(R.string.match_text_part2));

        rl_match.setVisibility(View.VISIBLE);
        match_title.startAnimation(anim_match_text);
        match_text.startAnimation(anim_match_text);
        fl_match_myphoto.startAnimation(anim_match_myphoto);
        fl_match_avatar.startAnimation(anim_match_avatar);
        btn_match_send.startAnimation(anim_match_button);

        btn_match_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_match.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), Chat.class);
                Bundle extras = new Bundle();
                extras.putString("name", name);
                extras.putString("user_id", id);
                extras.putString("avatar_url", avatar_url);
                extras.putBoolean("notice", true);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        btn_match_next.startAnimation(anim_match_button);

        btn_match_share.startAnimation(anim_match_button);
    }

    /**
     * Maps id_photo to the users index of the top card. The first two users go in as 0 beneath and
     * 1 on top, so the order shown is 1, 0, then sequential: id_photo 1 gives 1, 2 gives 0, 3
     * gives 2, 5 gives 4, and values of 0 or less give 0.
     */
    public int getPosition() {
        int id_info = id_photo - 1;
        if (id_info < 0)
            id_info = 0;
        else if (id_info == 0) {
            id_info = 1;
        } else if (id_info == 1) {
            id_info = 0;
        }
        return id_info;
    }

    /**
     * Must run before readDB and Search: it sets displayW for the card geometry, sPref for Search
     * and the location-hint flag that checkLocationProviders reads.
     */
    public void loadGlobalSettings() {
        sPref = getActivity().getSharedPreferences("GlobalSettings", getActivity().MODE_PRIVATE);
        displayW = UiUtils.getDisplayWidthPx(getActivity());
        IS_SHOW_EVENT_LOCATION = sPref.getBoolean("IS_SHOW_EVENT_LOCATION", true);
    }

    /**
     * Starts a fly-off for the top card: blocks the buttons, shows its like or dislike stamp at
     * full opacity and hands over to moveLike. A button press also resets the touch reference to
     * the given position. An empty card list throws on the stamp lookup, and the exception is only
     * logged.
     */
    public void EventPhoto(float x, float y, boolean isLike, boolean isButtton, int delay, float alpha) {
        try {

            BlockButton(true);

            _x = x;
            _y = y;
            if (isButtton) {
                temp_x = x;
                temp_y = y;
            }
            if (isLike) {
                setAlpha(imageLike.get(cards.size() - 1), 1);
                moveLike(isLike, isButtton);
            } else {
                setAlpha(imageDislike.get(cards.size() - 1), 1);
                moveLike(isLike, isButtton);
            }
        } catch (Exception e) {
            Log.e("Main", "error", e);
        }
    }

    /**
     * Current drag pose of the top card; moveLike continues a swipe from it and the release
     * spring-back starts from it.
     */
    float x_cord = 0, y_cord = 0, rotation = 0;

    /**
     * Handles one touch step on the top card. Down records the start; move drags and tilts the
     * card and sets Likes from how far its centre has passed the screen centre; up either springs
     * back, opening the profile on a tap, or sends the swipe.
     */
    private void MoveImage(float x, float y, int event) {
        // Example with displayW 1080 and card width 972: screenCenter is 540 and imageCenter is
        // 486, so the card's centre lies at 486 + x_cord.
        int screenCenter = displayW / 2;
        int imageCenter = cards.get(cards.size() - 1).getWidth() / 2;
        int dist = 8;
        switch (event) {
            case 0: {
                x_cord = defaultRelViewX;
                y_cord = defaultRelViewY;
                rotation = 0;
                temp_x = x;
                temp_y = y;
                Likes = 0;
                recMove = false;
            }
            break;
            case 1: {
                if (!isOpenDialog)
                    if (((x - temp_x > dist) || (x - temp_x < -dist) || isMove) || ((y - temp_y > dist) || (y - temp_y < -dist))) {
                        // Dragging starts once the pointer has moved more than 8 px on either
                        // axis, and then continues for the rest of the gesture.
                        isMove = true;
                        if (!recMove) {
                            // On the first drag move the reference shifts 40 px (diapason * 2)
                            // left of the pointer, so x_cord starts at 40 and y_cord at
                            // defaultRelViewY.
                            temp_x = x - (diapason * 2);
                            temp_y = y;
                            recMove = true;
                        }
                        x_cord = -(temp_x - x);
                        y_cord = -(temp_y - y - defaultRelViewY);
                        //Если влево
                        if (imageCenter + x_cord < screenCenter) {//Если прошли центр
                            // Rotation grows with the distance between card centre and screen
                            // centre, scaled by a fixed factor, and is negative to the left.
                            rotation = (float) ((imageCenter + x_cord - screenCenter) * 0.03490658503988659);

                            if (imageCenter + x_cord < screenCenter) {//если прошли центр
                                // Dislike stamp opacity is -x_cord over a sixth of the width:
                                // x_cord -90 on 1080 px gives 0.5.
                                alphaDislike = (x_cord / (displayW / 6)) * -1;
                                setAlpha(imageDislike.get(cards.size() - 1), alphaDislike);
                                setAlpha(imageLike.get(cards.size() - 1), 0);
                                // Likes becomes 2 once the centre is left of 270 on 1080 px, that
                                // is x_cord below -216.
                                if (imageCenter + x_cord < screenCenter - screenCenter / 2) {//Если совершили смену
                                    Likes = 2;
                                } else Likes = 0;
                            } else {
                                Likes = 0;
                                setAlpha(imageLike.get(cards.size() - 1), 0);
                            }
                        } else {//Если вправо
                            rotation = (float) ((imageCenter + x_cord - screenCenter) * 0.03490658503988659);
                            if (imageCenter + x_cord > screenCenter) {
                                // Like stamp opacity is x_cord over half the width: x_cord 270 on
                                // 1080 px gives 0.5. Likes becomes 1 once the centre passes 810,
                                // that is x_cord above 324.
                                alphaLike = x_cord / (displayW / 2);
                                setAlpha(imageLike.get(cards.size() - 1), alphaLike);
                                setAlpha(imageDislike.get(cards.size() - 1), 0);
                                if (imageCenter + x_cord > screenCenter / 2 + screenCenter) {//Если совершили смену
                                    Likes = 1;
                                } else {
                                    Likes = 0;
                                }
                            } else {
                                Likes = 0;
                                setAlpha(imageDislike.get(cards.size() - 1), 0);
                            }
                        }
                        setAnimationCard(cards.get(cards.size() - 1), x_cord, y_cord, rotation);
                    }
            }
            break;
            case 2: {
                if (!isOpenDialog)
                    if (Likes == 0) {
                        // With dx_null 5, measured from temp_x and temp_y, a release is a tap when
                        // both axes moved less than 5 px but not exactly zero, or when x moved
                        // less than 1 px.
                        float dx_null = 5;
                        // a near-stationary release counts as a tap and opens the profile
                        if ((((temp_x - x < dx_null) && (temp_x - x > 0)) || ((x - temp_x < dx_null) && (temp_x - x < 0))) && (((temp_y - y < dx_null) && (temp_y - y > 0)) || ((y - temp_y < dx_null) && (temp_y - y < 0)))
                                || ((temp_x - x < dx_null / 5) && (temp_x - x >= 0)) || ((x - temp_x < dx_null / 5) && (temp_x - x <= 0))) {

                            showInfo();
                        }
                        isMove = recMove = false;
                        // The spring-back starts from the pose reached, so it runs before the pose
                        // fields are reset.
                        setReverseAnimationCard(cards.get(cards.size() - 1), x_cord, y_cord, rotation);
                        x_cord = defaultRelViewX;
                        y_cord = defaultRelViewY;
                        rotation = 0;
                        setAlpha(imageLike.get(cards.size() - 1), 0);
                        setAlpha(imageDislike.get(cards.size() - 1), 0);

                        alphaLike = 0;
                        alphaDislike = 0;

                    } else {
                        // setLike runs before EventPhoto so the request names the card still on
                        // top; passing false makes moveLike continue from the dragged pose.
                        if (Likes == 1) {
                            BlockButton(true);
                            setLike(1);
                            EventPhoto(x, y, true, false, 0, alphaLike);

                        } else if (Likes == 2) {
                            BlockButton(true);
                            setLike(0);
                            EventPhoto(x, y, false, false, 0, alphaDislike);

                        }
                    }
            }
            break;
        }

    }

    /**
     * Returns the card to the resting pose over 200 ms; the overshoot interpolator carries it
     * slightly past the rest point before it settles.
     */
    public void setReverseAnimationCard(RelativeLayout object, float x, float y, float rotation) {
        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(
                ObjectAnimator.ofFloat(object, "rotation", rotation, 0),
                ObjectAnimator.ofFloat(object, "translationX", x, defaultRelViewX),
                ObjectAnimator.ofFloat(object, "translationY", y, defaultRelViewY));
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(200).start();
    }

    /**
     * Places the card instantly. At API level HONEYCOMB or below it runs zero-length animators
     * with equal start and end values; newer levels set translation and rotation directly.
     */
    @SuppressLint("NewApi")
    public void setAnimationCard(RelativeLayout object, float x, float y, float rotation) {
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {
            AnimatorSet animation = new AnimatorSet();
            animation.playTogether(
                    ObjectAnimator.ofFloat(object, "rotation", rotation, rotation),
                    ObjectAnimator.ofFloat(object, "translationX", x, x),
                    ObjectAnimator.ofFloat(object, "translationY", y, y));
            animation.setDuration(0).start();

        } else {
            object.setTranslationX(x);
            object.setTranslationY(y);
            object.setRotation(rotation);


        }
    }

    /**
     * Negative opacities are raised to 0, and values above 1 pass through unchanged. At HONEYCOMB
     * or below the value goes through an animator, otherwise it is set directly.
     */
    @SuppressLint("NewApi")
    public void setAlpha(ImageView object, float alpha) {
        if (alpha < 0) alpha = 0;
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {

            ObjectAnimator.ofFloat(object, "alpha", alpha, alpha, alpha).start();

        } else {

            object.setAlpha(alpha);
        }
    }

    /**
     * Half of the 40 px initial drag offset that MoveImage applies; static, so all instances share
     * it.
     */
    static int diapason = 20;

    /**
     * Flies the top card off over 300 ms. A like goes right to twice the screen width with 20 more
     * degrees of rotation; a dislike mirrors it to the left. A button press starts from the
     * resting pose after a 300 ms delay; a drag continues from x_cord, y_cord and rotation.
     */
    public void moveLike(final boolean isLike, final boolean isButton) {

        AnimatorSet animation = new AnimatorSet();
        if (isLike) {
            if (isButton) {
                animation.playTogether(
                        ObjectAnimator.ofFloat(cards.get(cards.size() - 1), "rotation", 0, 20),
                        ObjectAnimator.ofFloat(cards.get(cards.size() - 1), "translationX", defaultRelViewX, displayW * 2),
                        ObjectAnimator.ofFloat(cards.get(cards.size() - 1), "translationY", defaultRelViewY, defaultRelViewY + 20));
            } else {
                animation.playTogether(
                        ObjectAnimator.ofFloat(cards.get(cards.size() - 1), "rotation", rotation, rotation + 20),
                        ObjectAnimator.ofFloat(cards.get(cards.size() - 1), "translationX", x_cord, displayW * 2),
                        ObjectAnimator.ofFloat(cards.get(cards.size() - 1), "translationY", y_cord, y_cord + 20));
            }
        } else {
            if (isButton) {
                animation.playTogether(
                        ObjectAnimator.ofFloat(cards.get(cards.size() - 1), "rotation", 0, -20),
                        ObjectAnimator.ofFloat(cards.get(cards.size() - 1), "translationX", defaultRelViewX, -displayW * 2),
                        ObjectAnimator.ofFloat(cards.get(cards.size() - 1), "translationY", defaultRelViewY, defaultRelViewY - 20));
            } else {
                animation.playTogether(
                        ObjectAnimator.ofFloat(cards.get(cards.size() - 1), "rotation", rotation, rotation - 20),
                        ObjectAnimator.ofFloat(cards.get(cards.size() - 1), "translationX", x_cord, -displayW * 2),
                        ObjectAnimator.ofFloat(cards.get(cards.size() - 1), "translationY", y_cord, y_cord - 20));
            }
        }

        if (isButton) {
            animation.setStartDelay(300);
        }

        animation.setDuration(300).start();
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On end the flown card in slot 1 is removed and the card beneath is copied into
                // slot 1 to become the top; id is decremented so the next CreateCard's increment
                // brings it back to that slot. With only one card, index 1 does not exist, the
                // catch logs, and the lists stay as they were.
                try {
                    parentView.removeView(cards.get(1));
                    cards.set(1, cards.get(0));
                    main_photo.set(1, main_photo.get(0));
                    imageLike.set(1, imageLike.get(0));
                    imageDislike.set(1, imageDislike.get(0));
                    id--;
                } catch (Exception e) {
                    Log.e("Main", "error", e);
                }
                x_cord = defaultRelViewX;
                y_cord = defaultRelViewY;
                rotation = 0;

                // The buttons come back before UpdateView adds the next card or falls back to the
                // search panel.
                BlockButton(false);
                UpdateView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Implemented by the host activity, as onAttach checks; showInfo uses it to show the Profile
     * fragment under a title.
     */
    public interface onSomeEventListenerInfo {
        public void ShowFragment(Fragment fr, String title);
    }

    onSomeEventListenerInfo someEventListenerInfo;

    /**
     * Implemented by the host activity; getContacts is called from readDB and after a mutual like.
     */
    static public interface onSomeEventListenerContacts {
        public void getContacts();
    }

    onSomeEventListenerContacts someEventListenerContacts;

    /**
     * Shows the location hint only when the host is a BaseActivity, location is off and the stored
     * flag is still true; the flag is then cleared and committed, so the hint does not return on
     * later launches. isOpenDialog blocks card dragging until a dialog button is pressed.
     */
    public void checkLocationProviders() {

        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (!baseActivity.isLocationEnabled() && IS_SHOW_EVENT_LOCATION) {
                isOpenDialog = true;
                openHintDialog(getResources().getString(R.string.hint_event_location_title), getResources().getString(R.string.hint_event_location_text), "Включить", "Отмена", EVENT_LOCATION, defaultRelViewX, defaultRelViewY);
                IS_SHOW_EVENT_LOCATION = false;
                sPref = getActivity().getSharedPreferences("GlobalSettings", getActivity().MODE_PRIVATE);
                SharedPreferences.Editor ed = sPref.edit();
                ed.putBoolean("IS_SHOW_EVENT_LOCATION", false);
                ed.commit();
            }
        }
    }


    /**
     * Schedules sendSearchRequest on the handler. Example: a checkin 1000 ms ago gives a delay of
     * 3000; one 5000 ms ago, or no stored checkin (default 0), gives 0.
     */
    public void Search() {
        long timestamp = System.currentTimeMillis();
        long checkinTimestamp = sPref.getLong("checkin_timestamp", 0);
        long delay = (timestamp - checkinTimestamp) < CHECKIN_SEARCH_AROUND_DELAY ? CHECKIN_SEARCH_AROUND_DELAY : 0;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendSearchRequest();
            }
        }, delay);
    }

    /**
     * The pending retry is kept so a new one replaces it instead of queuing a second.
     */
    private Runnable retrySearchRunnable;

    /**
     * Returns without doing anything when the fragment is detached or not resumed, because the
     * posted runnable can fire after the screen has gone. An OK response with users replaces users
     * and calls UpdateView. An empty result with a network present shows the share button and the
     * no-results text and retries in ten seconds. Other responses change nothing.
     */
    private void sendSearchRequest() {
        final Activity activity = getActivity();
        if (activity != null && isResumed()) {

            search_text.setText(getResources().getString(R.string.search_text));
            btn_share.setVisibility(View.INVISIBLE);

            // Asks for at most 20 users.
            new APIRequest(activity, Tags.GET, "api/searchAround/?", Collections.singletonList("&limit=20"), null) {

                @Override
                public void onPostExecute(JSONObject json) {

                    try {
                        if (json != null && json.getInt("status") == ResponseStatus.OK) {
                            List<UserModel> profileModels = UserModelParse.parse(json);
                            if (profileModels.size() > 0) {
                                users = profileModels;
                                UpdateView();
                            } else {
                                try {

                                    if (GetAccessNetwork()) {
                                        btn_share.setVisibility(View.VISIBLE);
                                        search_text.setText(getResources().getString(R.string.no_search_text));
                                        if (retrySearchRunnable != null) {
                                            handler.removeCallbacks(retrySearchRunnable);
                                        }
                                        retrySearchRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                Search();
                                            }
                                        };
                                        // The retry goes through Search, so the checkin delay
                                        // applies again.
                                        handler.postDelayed(retrySearchRunnable, 10000);
                                    }
                                } catch (Exception e) {
                                    Log.e("Main", "error", e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Main", "error", e);
                    }
                }
            }.execute();
        }
    }

    /**
     * Resets id_photo, then reloads through CreateMain only when the share button is visible or
     * the search text is the connection error. Afterwards the text follows current connectivity,
     * and pred is set again when online.
     */
    public void Refresh() {
        id_photo = -1;
        try {
            if (btn_share.getVisibility() == View.INVISIBLE && !search_text.getText().equals(getResources().getString(R.string.error_internet))) {
            } else {
                isNextCard = false;
                CreateMain();
                if(GetAccessNetwork()){
                    btn_share.setVisibility(View.INVISIBLE);
                    search_text.setText(getResources().getString(R.string.search_text));
                }else search_text.setText(getResources().getString(R.string.error_internet));
            }
            if(GetAccessNetwork()){
                search_text.setText(getResources().getString(R.string.search_text));
                pred = true;
            }else search_text.setText(getResources().getString(R.string.error_internet));

        } catch (Exception e) {
            Log.e("Main", "error", e);
        }
    }


    /**
     * Shows a chosen photo on the top card, main_photo[id]. A drawable that does not share
     * R.drawable.no's constant state is used directly; otherwise the image is loaded from
     * photo_url. The position is stored for the next showInfo.
     */
    public void setNewPhoto(Drawable photo, String photo_url, int positionNewPhoto) {

        try {
            if (photo.getConstantState() != getResources().getDrawable(R.drawable.no).getConstantState()) {
                main_photo.get(id).setImageDrawable(photo);
            } else
                imageLoader.displayImage(photo_url, main_photo.get(id), options, loadingListener);
        } catch (Exception e) {
            Log.e("Main", "error", e);
        }
        this.positionNewPhoto = positionNewPhoto;
    }

    /**
     * Opens the Profile fragment through the host activity for the top card's user, or for
     * last_user when offline with users empty. It passes the drawable currently on the top card
     * and positionNewPhoto; failures are logged.
     */
    public void showInfo() {
        int id_info = getPosition();
        try {
            if (!GetAccessNetwork() && users.size() == 0) {
                someEventListenerInfo.ShowFragment(Profile.getInstance(false, last_user, main_photo.get(id).getDrawable(), positionNewPhoto, false), last_user.name);
            } else
                someEventListenerInfo.ShowFragment(Profile.getInstance(false, users.get(id_info), main_photo.get(id).getDrawable(), positionNewPhoto, false), users.get(id_info).name);
        } catch (Exception e) {
            Log.e("Main", "error", e);
        }

    }

    /**
     * Both listener interfaces are required; a host missing either one gets a ClassCastException
     * with a message naming the requirement.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            someEventListenerInfo = (onSomeEventListenerInfo) activity;
            someEventListenerContacts = (onSomeEventListenerContacts) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onSomeEventListener");
        }
    }

    /**
     * For EVENT_LOCATION both buttons clear isOpenDialog, and the positive one also opens the
     * system location settings screen.
     */
    private void openHintDialog(String title, String text, String textPositive, String textNegative, final int event, final float tdx, float tdy) {
        AlertDialog.Builder hintDialog = new AlertDialog.Builder(getActivity());
        hintDialog.setTitle(title);
        hintDialog.setMessage(text);
        hintDialog.setPositiveButton(textPositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (event) {
                    case EVENT_LOCATION:
                        isOpenDialog = false;
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        break;
                }
            }
        });
        hintDialog.setNegativeButton(textNegative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (event) {
                    case EVENT_LOCATION:
                        isOpenDialog = false;
                        break;
                }
            }
        });
        hintDialog.show();
    }

    /**
     * True only when an active network exists and reports connected; it needs the fragment
     * attached, since it goes through getActivity().
     */
    private boolean GetAccessNetwork() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Sets a FastBlur copy of the bitmap as the view background, but only for bitmaps that are not
     * square; square ones leave the background unchanged.
     */
    private void blur(View view, Bitmap bitmap) {
        if (bitmap.getHeight() != bitmap.getWidth()) {

            Bitmap blurred = FastBlur.doBlur(bitmap, 4, false);

            Drawable drawable = new BitmapDrawable(blurred);
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Uses the first swatch found, in the order dark vibrant, light vibrant, dark muted, light
     * muted, as a solid background; if Palette finds none of them, the background stays as it is.
     */
    private void SetBackground(View view, Bitmap bm) {
        Palette palette = Palette.generate(bm);
        if (palette.getDarkVibrantSwatch() != null) {
            view.setBackgroundDrawable(new ColorDrawable(palette.getDarkVibrantSwatch().getRgb()));
        } else if (palette.getLightVibrantSwatch() != null) {
            view.setBackgroundDrawable(new ColorDrawable(palette.getLightVibrantSwatch().getRgb()));
        } else if (palette.getDarkMutedSwatch() != null) {
            view.setBackgroundDrawable(new ColorDrawable(palette.getDarkMutedSwatch().getRgb()));
        } else if (palette.getLightMutedSwatch() != null) {
            view.setBackgroundDrawable(new ColorDrawable(palette.getLightMutedSwatch().getRgb()));
        }
    }

}
