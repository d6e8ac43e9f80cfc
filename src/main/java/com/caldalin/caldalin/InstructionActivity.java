/*
 * Runs a three-step swipe tutorial over stacked panels. The first panel's image is dragged right
 * and the second's left; once the finger travels MOVE_DELTA pixels in that direction, that panel's
 * container is hidden and the next panel shows. While the finger drags, MoveImage shifts and tilts
 * the image according to its horizontal offset. Touching the third image stores IS_SHOW_HINT as
 * false in the GlobalSettings preferences and closes the screen. The touch handlers share tempX
 * and the MoveImage coordinate fields, and ACTION_DOWN resets them.
 */
package com.caldalin.caldalin;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.caldalin.caldalin.tags.Tags;

public class InstructionActivity extends ActionBarActivity implements View.OnTouchListener {
    /**
     * Horizontal swipe distance, in pixels, that dismisses a panel. initViews replaces the
     * starting 200 with a value based on screen width.
     */
    public static int MOVE_DELTA = 200;
    /**
     * Half of the horizontal jump, in pixels, that MoveImage applies on the first recognized move.
     */
    static int diapason = 20;
    static Tags TAGS = new Tags();
    SharedPreferences sPref;
    int defaultRelViewX;
    int defaultRelViewY;
    ActionBar actionBar;

    View instruction1Container;
    ImageView instruction1Image;
    ImageView instruction1Text;

    View instruction2Container;
    ImageView instruction2Image;
    ImageView instruction2Text;

    View instruction3Container;
    ImageView instruction3Image;
    ImageView instruction3Text;
    int displayW;
    int defaultRelViewW;
    int defaultRelViewH;

    private float tempX;
    float temp_x = 0;
    float temp_y = 0;
    boolean isMove = false;
    boolean recMove = false;
    float x_cord = 0, y_cord = 0, rotation = 0.000f;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);

        initActionBar();
        initViews();
        setListeners();
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.hide();
    }

    private void initViews() {
        instruction1Container = findViewById(R.id.instructions1);
        instruction1Image = (ImageView) findViewById(R.id.instructions1_image);
        instruction1Text = (ImageView) findViewById(R.id.instructions1_text);

        instruction2Container = findViewById(R.id.instructions2);
        instruction2Image = (ImageView) findViewById(R.id.instructions2_image);
        instruction2Text = (ImageView) findViewById(R.id.instructions2_text);

        instruction3Container = findViewById(R.id.instructions3);
        instruction3Image = (ImageView) findViewById(R.id.instructions3_image);
        instruction3Text = (ImageView) findViewById(R.id.instructions3_text);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        displayW = outMetrics.widthPixels;
        // Example: a screen 1080 pixels wide gives MOVE_DELTA = (int)(1080 / 2.7) = 400,
        // defaultRelViewX = 54 and defaultRelViewY = 27.
        MOVE_DELTA = (int) (displayW / 2.7);
        defaultRelViewX = displayW / 20;
        defaultRelViewY = displayW / 40;

    }

    private void setListeners() {
        instruction1Image.setOnTouchListener(this);
        instruction2Image.setOnTouchListener(this);
        instruction3Image.setOnTouchListener(this);
    }

    //сохранение настроек приложения
    private void saveLocalSetting() {
        sPref = getSharedPreferences("GlobalSettings", MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean("IS_SHOW_HINT", false);
        // commit writes synchronously, so the flag is stored before onTouch calls finish.
        ed.commit();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (v.getId()) {
            case R.id.instructions1_image:
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        tempX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Example: with tempX 100 and MOVE_DELTA 400, the first panel hides once
                        // rawX reaches 500, and tempX is then reset to 0.
                        if ((tempX + MOVE_DELTA) <= event.getRawX()) {
                            instruction1Container.setVisibility(View.GONE);
                            tempX = 0;
                        }

                        break;
                }
                // The image follows the finger only while the finger is at or to the right of the
                // touch-down point. ACTION_DOWN itself passes this check, which resets MoveImage's
                // state.
                if ((event.getRawX() >= tempX)) {
                    MoveImage(v, event.getRawX(), event.getRawY(), action);
                }
                return true;
            case R.id.instructions2_image:
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        tempX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Mirrors the first panel: the finger must travel MOVE_DELTA pixels to the
                        // left of tempX.
                        if ((event.getRawX() <= (tempX - MOVE_DELTA))) {
                            instruction2Container.setVisibility(View.GONE);
                            tempX = 0;
                        }

                        break;
                }
                if ((event.getRawX() <= tempX)) {
                    MoveImage(v, event.getRawX(), event.getRawY(), action);
                }
                return true;
            case R.id.instructions3_image:
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // A single touch on the third image ends the tutorial; no swipe is needed.
                        saveLocalSetting();
                        finish();
                        break;
                }
                return true;
            default:
                return false;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            moveTaskToBack(true);
        }

        // The back key still reaches super.onKeyDown after finish.
        return super.onKeyDown(keyCode, event);
    }

    //для android SDK <= 11
    @SuppressLint("NewApi")
    public void setAnimationCard(View object, float x, float y, float rotation) {

        // On these versions, a zero-duration AnimatorSet whose start and end values match applies
        // the rotation and translation at once. Later versions set the properties directly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(object, "rotation", rotation, rotation),
                    ObjectAnimator.ofFloat(object, "translationX", x, x),
                    ObjectAnimator.ofFloat(object, "translationY", y, y)
            );
            set.setDuration(0).start();

        } else {
            object.setTranslationX(x);
            object.setTranslationY(y);
            object.setRotation(rotation);
        }

    }

    private void MoveImage(View view, float x, float y, int event) {
        int distMove = 8;
        int screenCenter = displayW / 2;

        int imageCenter = view.getWidth() / 2;

        switch (event) {
            case MotionEvent.ACTION_DOWN:
                x_cord = defaultRelViewX;
                y_cord = defaultRelViewY;
                rotation = 0.000f;
                temp_x = x;
                temp_y = y;
                recMove = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // A move counts only after the finger strays more than distMove (8) pixels from
                // the touch-down point on either axis. isMove is never cleared in this class, so
                // after the first drag, later drags skip this check.
                if (((x - temp_x) > distMove) || ((x - temp_x) < -distMove) || isMove || ((y - temp_y) > distMove) || ((y - temp_y) < -distMove)) {
                    isMove = true;
                    if (!recMove) {

                        // On the first recognized move, the origin shifts 40 pixels left (diapason
                        // * 2), so x_cord starts at 40 and the image jumps right at once.
                        temp_x = x - (diapason * 2);
                        temp_y = y;
                        recMove = true;

                    }

                    x_cord = -(temp_x - x);
                    // y_cord is the vertical drag distance plus defaultRelViewY.
                    y_cord = -((temp_y - y) - defaultRelViewY);
                    // Example: displayW 1080 (screenCenter 540), a view 800 pixels wide
                    // (imageCenter 400) and x_cord 40 give (400 + 40 - 540) * 0.0349… ≈ -3.49 for
                    // rotation.
                    rotation = (float) ((((imageCenter + x_cord) - screenCenter)) * 0.03490658503988659);

                    setAnimationCard(view, x_cord, y_cord, rotation);


                }
                break;
            default:
                break;
        }
    }
}
