/*
 * Shows the entry screen: a five-page instruction slider with a dot indicator, a privacy note
 * rendered in a WebView, and two buttons that open VK authorization. onCreate wires views,
 * listeners and animations before it fills the slider, and it clears all WebView cookies each time
 * the screen is created. Both login buttons go through the same network check, so authorization
 * starts only on a connected network and a toast appears otherwise. A tap on the info text slides
 * the info panel in, and the next key press slides it out. Back finishes the screen and sends the
 * task to the background only while the panel is hidden.
 */
package com.caldalin.caldalin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;
import com.caldalin.caldalin.adapters.SliderImageAdapter;
import com.caldalin.caldalin.api.AuthorizationVK;

import java.util.ArrayList;
import java.util.List;

/**
 * The slider loop reuses the slide and slide_image fields, so after onCreate they point at the
 * last inflated page.
 */
public class Enter extends ActionBarActivity implements View.OnClickListener {
    ViewPager sliderImage;
    CirclePageIndicator indicator;
    ImageView slide_image;

    SliderImageAdapter sliderImageAdapter;
    Button btn_enter_vk;
    TextView info;
    LinearLayout info_window;
    View slide;
    Animation anim;
    Animation anim_back;
    Button btn_enter_vk_info;
    WebView info_text_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter);

        // initViews must run before setListeners and the slider setup, because both use the views
        // it looks up. initAnimations must run before the info text can be tapped.
        initActionBar();
        initViews();
        setListeners();
        initAnimations();

        // The sync manager instance is created before CookieManager is used, as older platform
        // versions require.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager  = CookieManager.getInstance();
        //удаление всех cookies
        cookieManager.removeAllCookie();

        List<View> slides = new ArrayList<View>();
        List<Drawable> instruction = new ArrayList<Drawable>();

        instruction.add(getResources().getDrawable(R.drawable.google_play_1));
        instruction.add(getResources().getDrawable(R.drawable.google_play_2));
        instruction.add(getResources().getDrawable(R.drawable.google_play_3));
        instruction.add(getResources().getDrawable(R.drawable.google_play_4));
        instruction.add(getResources().getDrawable(R.drawable.google_play_5));

        // Each drawable gets its own freshly inflated slide_enter page, so the five images become
        // five pages in the order they were added.
        for(int i=0; i < instruction.size();i++){
            slide = LayoutInflater.from(this).inflate(R.layout.slide_enter,null);

            slide_image = (ImageView)slide.findViewById(R.id.slide_image_enter);
            slide_image.setImageDrawable(instruction.get(i));

            slides.add(slide);
        }

        sliderImageAdapter = new SliderImageAdapter(Enter.this);
        sliderImageAdapter.addAll(slides);

        // The adapter is filled before it is attached, and setViewPager runs after that, so the
        // indicator sees all five pages from the start.
        sliderImage.setAdapter(sliderImageAdapter);
        sliderImage.setCurrentItem(0);

        String text ="<html><body><center><font size='4'><b>" +
                "Мы заботимся о Вашей конфиденциальности" +
                "</b></font></center><ul><li>Данные о Вашей активности" +
                " в приложении Caldalin не будут опубликованы во ВКонтакте</li><br><li>Пользователь узнает о том," +
                " что его анкета Вам понравилась," +
                " только если он лайкнет вас в ответ</li><br>" +
                "<li>Ваше точное местоположение не отображается" +
                " никому, лишь примерное расстояние до конкретного пользователя</li></ul></body></html>";

        // A null base URL with UTF-8 encoding lets the Cyrillic text render as written.
        info_text_details.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
        //инициализируем слайдер
        indicator.setViewPager(sliderImage);

    }

    private void initActionBar(){
        getSupportActionBar().hide();
    }

    private void initViews(){
        sliderImage = (ViewPager)findViewById(R.id.enter_slider);

        indicator = (CirclePageIndicator)findViewById(R.id.enter_indicator);
        btn_enter_vk = (Button)findViewById(R.id.btn_enter_vk);
        info = (TextView)findViewById(R.id.textView_enter_info);
        info_window = (LinearLayout)findViewById(R.id.enter_info);
        btn_enter_vk_info = (Button)findViewById(R.id.btn_enter_info_vk);
        info_text_details = (WebView)findViewById(R.id.info_text_enter_info);
    }
    private void setListeners() {
        btn_enter_vk.setOnClickListener(this);
        info.setOnClickListener(this);
        btn_enter_vk_info.setOnClickListener(this);
    }
    private void initAnimations() {
        anim = AnimationUtils.loadAnimation(this, R.anim.info_window);
        anim_back = AnimationUtils.loadAnimation(this, R.anim.info_window_back);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_enter_vk:
                // When no network is connected, a toast appears and the authorization screen is
                // not started.
                if(GetAccessNetwork()){
                    startActivity(new Intent(Enter.this,
                            AuthorizationVK.class));

                }
                else {
                    Toast.makeText(Enter.this,
                            getString(R.string.error_internet),
                            Toast.LENGTH_SHORT).show();
                }

                break;
            // The panel is made visible before its animation starts; otherwise the slide-in would
            // play on a hidden view.
            case R.id.textView_enter_info:
                info_window.setVisibility(View.VISIBLE);
                info_window.startAnimation(anim);
                break;
            // Behaves the same as btn_enter_vk, for the login button inside the info panel.
            case R.id.btn_enter_info_vk:
                if(GetAccessNetwork()){
                    startActivity(new Intent(Enter.this,
                            AuthorizationVK.class));
                }
                else {
                    Toast.makeText(Enter.this,
                            getString(R.string.error_internet),
                            Toast.LENGTH_SHORT).show();
                }

                break;
            default:

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back leaves only while the panel is GONE. finish is followed by
            // moveTaskToBack(true), so the whole task goes to the background.
            if(info_window.getVisibility()==View.GONE){
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    moveTaskToBack(true);
                }
            }
            else {
                // Any key pressed while the panel is not GONE plays the slide-out. The panel
                // becomes GONE only when that animation ends, and each press replaces the previous
                // listener.
                anim_back.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        info_window.setVisibility(View.GONE);
                    }
                });
                info_window.startAnimation(anim_back);
            }

        // false is returned for every key and super.onKeyDown is never called, so no default key
        // handling runs from here.
        return false;
    }

    /**
     * Returns true only when an active network exists and reports itself connected. With no active
     * network, getActiveNetworkInfo returns null and the result is false.
     */
    private boolean GetAccessNetwork() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        return false;
    }
}
