/*
 * Hosts the Profile fragment for another user under a custom action bar whose title shows that
 * user's name. onCreate builds a UserModel from the intent's id, name and age extras, filling the
 * other fields with empty or zero placeholders and an empty photo list. It passes that model and
 * the forChat flag to Profile.getInstance. The fragment can later change the title through
 * setTitleInfo.
 */
package com.caldalin.caldalin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caldalin.caldalin.analytics.AnalyticsActivity;
import com.caldalin.caldalin.fragments.Profile;
import com.caldalin.caldalin.models.PhotoModel;
import com.caldalin.caldalin.models.UserModel;

import java.util.Collections;

public class Info extends AnalyticsActivity implements  View.OnClickListener, Profile.onSomeEventListenerTitle {

    ActionBar actionBar;
    ImageButton btn_back;
    TextView title;
    Profile fragment_profile;
    String name;
    UserModel user;



    /**
     * Read from the "forChat" extra; false when the extra is absent.
     */
    boolean forChat=false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        initActionBar();
        // initViews must follow initActionBar, because the back button and title it looks up
        // belong to the custom bar view that initActionBar inflates.
        initViews();
        setListeners();

        Intent intent = getIntent();
        if(intent != null)
        {
            name = intent.getStringExtra("name");
            title.setText(name);
            // Age defaults to 0 when the extra is absent.
            user=new UserModel(intent.getStringExtra("id"),"",name,"",0,
                    "",0, intent.getIntExtra("age",0),"",
                    Collections.<PhotoModel>emptyList(),"0","0","");
            forChat=intent.getBooleanExtra("forChat",false);

        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment_profile=Profile.getInstance(false,user,null,-1,
                forChat);

        // replace removes whatever fragment is already in container_info.
        fragmentManager.beginTransaction().replace(R.id.container_info,
                fragment_profile).commit();



    }

    private void initActionBar(){
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.white));

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View aboutActionBar = inflater.inflate(R.layout.actionbar_app, null);
        actionBar.setCustomView(aboutActionBar, lp);
    }

    private void initViews(){
        btn_back = (ImageButton)findViewById(R.id.app_btn_back);
        title = (TextView)findViewById(R.id.app_title);
    }

    private void setListeners() {
        btn_back.setOnClickListener(this);
        title.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.app_btn_back:
                onBackPressed();
                break;
            // Tapping the title goes back, just like the back button.
            case R.id.app_title:
                onBackPressed();
                break;
            default:

                break;
        }
    }

    /**
     * The Profile fragment calls this through onSomeEventListenerTitle to replace the name shown
     * in the bar.
     */
    @Override
    public void setTitleInfo(String title) {
        this.title.setText(title);
    }
}
