/*
 * Profile editing screen with five photo slots: the first is shown as a large square and the other
 * four as small squares. onCreate inflates the layout and custom action bar, collects the slots in
 * order and reads the display width. It then loads the images named by the intent extras photo1 to
 * photo5 into the slots and sizes them. Tapping one slot and then another swaps their images
 * through photoBuffer and photoIndexBuffer. The add-photo menu item opens EditProfileAdd.
 */
package com.caldalin.caldalin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.caldalin.caldalin.utils.AnimateFirstDisplayListener;
import com.caldalin.caldalin.utils.InitImageLoader;
import com.caldalin.caldalin.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class EditProfile extends ActionBarActivity implements View.OnClickListener {
	public static final String APP_PREFERENCES = "GlobalSettings";

	TextView title;
	SharedPreferences sPref;
	ImageButton btn_back;
	String key;
	int displayW = 0;
	ActionBar actionBar;

	/**
	 * Slots in order photo1 to photo5; an index here equals the extra number minus one and matches
	 * the index onClick passes to SetPhoto.
	 */
	List<ImageView> photos = new ArrayList<ImageView>();
	
	/**
	 * Drawable and index of the first tapped slot while a swap is pending; null and -1 when none
	 * is pending.
	 */
	Drawable photoBuffer;
	int photoIndexBuffer = -1;
	
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile);

		// initViews fills photos and looks up the back button and title, so it must run before
		// setListeners and before anything below that uses photos or title. loadGlobalSettings
		// must run before the sizing code, which reads displayW.
		initActionBar();
		initViews();
		setListeners();
		loadGlobalSettings();

		title.setText(getString(R.string.edit_profile));
		
		options = new InitImageLoader(this).getOptions();
		
		Intent intent = getIntent();
		if(intent != null){
			// Slot i takes the extra photo(i+1); for example, slot 0 gets photo1. A failure on one
			// slot is swallowed so the remaining slots still load.
			for (int i = 0; i < photos.size(); i++) {
				try{
					imageLoader.displayImage(intent.getStringExtra("photo"+String.valueOf(i + 1)), photos.get(i), options, animateFirstListener);
				}catch(Exception e){
					
				}
			}
		}
		

		// The first photo becomes a square of display width minus 50 px, e.g. 1080 gives
		// 1030 x 1030.
		ViewGroup.LayoutParams params = photos.get(0).getLayoutParams();
		params.width = displayW - 50;
		params.height = displayW - 50;
		photos.get(0).setLayoutParams(params);

		// Each of the four small slots is a quarter of the width minus 30 px; for example, a width
		// of 1080 gives 240 x 240.
		for (int i = 1; i < photos.size(); i++) {
			params = photos.get(i).getLayoutParams();
			params.width = displayW / 4 - 30;
			params.height = displayW / 4 - 30;
			photos.get(i).setLayoutParams(params);
		}
	}

	/**
	 * Replaces the standard home icon and title with the actionbar_app layout, stretched to fill a
	 * white bar.
	 */
	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.white));
		android.support.v7.app.ActionBar.LayoutParams lp = new android.support.v7.app.ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		LayoutInflater lInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View infoActionBar = lInflater.inflate(R.layout.actionbar_app, null);
		actionBar.setCustomView(infoActionBar, lp);
	}

	private void initViews() {
		btn_back = (ImageButton) findViewById(R.id.app_btn_back);
		title = (TextView) findViewById(R.id.app_title);

		photos.add((ImageView) findViewById(R.id.edit_profile_photo1));
		photos.add((ImageView) findViewById(R.id.edit_profile_photo2));
		photos.add((ImageView) findViewById(R.id.edit_profile_photo3));
		photos.add((ImageView) findViewById(R.id.edit_profile_photo4));
		photos.add((ImageView) findViewById(R.id.edit_profile_photo5));
	}

	private void setListeners() {
		btn_back.setOnClickListener(this);
		title.setOnClickListener(this);

		for (int i = 0; i < photos.size(); i++) {
			photos.get(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The back button and the title both go back; each photo id maps to its position in
		// photos.
		switch (v.getId()) {
		case R.id.app_btn_back:
			onBackPressed();
			break;
		case R.id.app_title:
			onBackPressed();
			break;
		case R.id.edit_profile_photo1:
			SetPhoto(0);
			break;
		case R.id.edit_profile_photo2:
			SetPhoto(1);
			break;
		case R.id.edit_profile_photo3:
			SetPhoto(2);
			break;
		case R.id.edit_profile_photo4:
			SetPhoto(3);
			break;
		case R.id.edit_profile_photo5:
			SetPhoto(4);
			break;
		default:
			break;
		}
	}

	private void loadGlobalSettings() {
		sPref = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
		// Saved key string, or empty when none is stored.
		key = sPref.getString("key", "");

		displayW = UiUtils.getDisplayWidthPx(this);
	}

	/**
	 * The first tap remembers the slot's drawable and index. The second tap puts the tapped slot's
	 * drawable into the remembered slot and the remembered drawable into the tapped slot, then
	 * clears the pending state. Tapping the same slot twice leaves it unchanged. A slot with no
	 * drawable leaves photoBuffer null, so the next tap starts a new selection instead of
	 * swapping.
	 */
	private void SetPhoto(int index) {
		if(photoBuffer != null){
			photos.get(photoIndexBuffer).setImageDrawable(photos.get(index).getDrawable());
			photos.get(index).setImageDrawable(photoBuffer);
			photoBuffer = null;
			photoIndexBuffer = -1;
		}else{
			photoIndexBuffer = index;
			photoBuffer = photos.get(index).getDrawable();
		}
	}
	
	/*
	 * Создание окна активности изменения профиля
	 */
	public void showEditProfileAdd() {
		Intent intent = new Intent(this, EditProfileAdd.class);
		// Started for a result under request code 1.
		startActivityForResult(intent, 1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up and add-photo are consumed here and return true; other items go to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.add_photo:
			showEditProfileAdd();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_profile, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
