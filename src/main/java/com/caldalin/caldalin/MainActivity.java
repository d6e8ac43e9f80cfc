/*
 * Hosts the main screen: an action bar with two modes, a menu drawer, a contacts drawer and a
 * frame that swaps the main, profile and settings fragments. On creation it builds the views, then
 * loads the profile, settings and contacts. Each of these requests runs asynchronously, and its
 * result is applied in its completion callback. Contacts are shown from the local cache first and
 * then merged with the server list, and a timer repeats the merge every minute while the activity
 * is started. Back navigation depends on back-stack entries being named by fragment class. A
 * shared Calendar and a date picker handle the birth-date prompt shown when the loaded profile has
 * age 0.
 */
package com.caldalin.caldalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.caldalin.caldalin.adapters.ContactsAdapter;
import com.caldalin.caldalin.adapters.MenuAdapter;
import com.caldalin.caldalin.analytics.CaldalinAnalytics;
import com.caldalin.caldalin.databases.ClearLocalData;
import com.caldalin.caldalin.databases.ContactsDBHelper;
import com.caldalin.caldalin.databases.LocalContacts;
import com.caldalin.caldalin.databases.ProfileBase;
import com.caldalin.caldalin.databases.ProfileDBHelper;
import com.caldalin.caldalin.fragments.ContactsDrawerFragment;
import com.caldalin.caldalin.fragments.Main;
import com.caldalin.caldalin.fragments.MenuDrawerFragment;
import com.caldalin.caldalin.fragments.Profile;
import com.caldalin.caldalin.fragments.Setting;
import com.caldalin.caldalin.models.MessageModel;
import com.caldalin.caldalin.models.ProfileModel;
import com.caldalin.caldalin.network.APIRequest;
import com.caldalin.caldalin.parsers.ContactsParse;
import com.caldalin.caldalin.parsers.ProfileParse;
import com.caldalin.caldalin.parsers.SettingParse;
import com.caldalin.caldalin.tags.ResponseStatus;
import com.caldalin.caldalin.tags.Tags;
import com.caldalin.caldalin.utils.SaveLocalSetting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as the callback target for the drawer fragments and the Profile and Main fragments, and as
 * the single listener for its own clicks, menu taps, drawer events, pull-to-refresh and touches on
 * the contacts list.
 */
public class MainActivity extends BaseActivity implements
		MenuDrawerFragment.NavigationDrawerCallbacks, ContactsDrawerFragment.NavigationDrawerCallbacks,
		Profile.onSomeEventListenerTitle, Profile.onSomeEventListenerBack,
		Main.onSomeEventListenerInfo, Main.onSomeEventListenerContacts,
		View.OnClickListener, AdapterView.OnItemClickListener, DrawerLayout.DrawerListener,
		SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener {

	ActionBar					actionBar;

	DrawerLayout				drawer;
	View						menu, contacts;
	MenuDrawerFragment			menuDrawerFragment;
	ContactsDrawerFragment		contactsDrawerFragment;

	ImageView					logo;
	TextView					title, info_title;
	ImageButton					btn_menu, btn_contacts, btn_edit_profile, btn_search;
	ImageButton					info_btn_back, info_btn_dislike, info_btn_like;
	LinearLayout				ab_info;
	FrameLayout					ab_main;
	ImageView					main_indicator;

	// Меню
	ListView					list_menu;
	MenuAdapter					menuAdapter;

	// Контакты
	RelativeLayout				contact_titlebar;
	EditText					contact_search;
	ListView					list_contacts;
	TextView					text_contacts;
	SwipeRefreshLayout			refreshContacts;
	ContactsAdapter				contactAdapter;

	Fragment					currentFragment;
	Main						fragmentMain;
	Profile						fragmentProfile;
	Setting						fragmentSetting;

	Animation					anim, anim_back;

	RelativeLayout				age_window;
	Button						btn_age_ok, btn_age_cancel;
	DatePicker					pickerDate;
	/**
	 * Created with the current date and time; while the age prompt is open it holds the date
	 * chosen in the picker, which SetAge compares against the cutoff from getDate18.
	 */
	Calendar					cal			= Calendar.getInstance();
	TextView					result_datePicker;

	int							displayW;

	/**
	 * Gates the profile entry in the menu: tapping position 0 does nothing until this is true.
	 */
	boolean						isProfileLoad	= false;
	boolean						isSetting		= false;
	/**
	 * Set when any contact is flagged new. It decides whether setTitle and setContactsList show
	 * main_indicator, and getContacts clears it before applying a fresh server list.
	 */
	boolean						isNewMessage	= false;

	FragmentManager				fm;
	FragmentTransaction			fTrans;

	SharedPreferences			sPref;

	Timer						timer;
	/**
	 * Read from preferences in onStart; true (also the default when the key is missing) opens the
	 * instructions screen.
	 */
	public boolean				IS_SHOW_HINT;

	/**
	 * Avatar from the last loaded profile. It is kept so that each new Main built by ShowFragment
	 * receives it as an argument.
	 */
	String						search_avatar;

	/**
	 * Posted to the UI thread by updateContacts, because the timer's task runs off the main thread
	 * and getContacts touches views.
	 */
	private Runnable			Timer_Tick		= new Runnable() {
		public void run() {
			getContacts();
		}
	};

	/**
	 * Each start reloads the hint flag and creates a new Timer whose first run is immediate and
	 * which repeats every 60000 ms. onStop cancels it, so refreshes only happen between start and
	 * stop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Загрузка настроек
		loadGlobalSettings();

		if (IS_SHOW_HINT) {
			// Открываем окно инструкции
			Intent intentInstructions = new Intent(this, InstructionActivity.class);
			startActivity(intentInstructions);

		}
		try {
			int tick = 60000;
			timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					updateContacts();
				}
			};
			// scheduleAtFixedRate with delay 0 triggers a contacts refresh right away on every
			// start, in addition to the refresh already started by onCreate.
			timer.scheduleAtFixedRate(timerTask, 0, tick);
		} catch (Exception e) {
		}

	}

	/**
	 * Ends the Flurry session, saves the settings screen if it was opened, and cancels the timer
	 * started in onStart.
	 */
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		if (isSetting) {
			fragmentSetting.SaveSetting(0);
		}
		timer.cancel();
	}

	/**
	 * Sends a Flurry event that uses the name both as the event name and as the only key of its
	 * parameter map, for example ("Разделы" -> "Главная").
	 */
	public void logEvent(String name, String value) {
		Map<String, String> dataLog = new HashMap<String, String>();
		dataLog.put(name, value);
		FlurryAgent.logEvent(name, dataLog);
	}

	/**
	 * Initialization order matters. The fragments and views must exist before initMenu wires the
	 * drawers and setListeners attaches handlers. saveGlobalSettings assigns sPref, which
	 * getProfile reads. The contacts adapter must exist before getContacts fills it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fm = getSupportFragmentManager();

		// Инициализация
		initActionBar();
		initFragments();
		initViews();
		initMenu();
		initAnimations();
		setListeners();
		saveGlobalSettings();

		// The launching intent can request the rating dialog through the boolean extra
		// "isShowLikeApp".
		Intent intent = getIntent();
		if (intent != null && intent.getBooleanExtra("isShowLikeApp", false)) {
			openLikeAppDialog();
		}

		// Список контактов
		contactAdapter = new ContactsAdapter(this);
		// Created before getContacts because both the cached and the server lists are pushed into
		// this adapter.
		list_contacts.setAdapter(contactAdapter);

		// Получаем данные по анкете
		getProfile();
		getSettings();
		// Контакты
		getContacts();

		// Показываем экран с фрагментом анкет
		ShowFragment(Tags.FRAGMENT_MAIN, null);
		
		// Colors the pull-to-refresh indicator by alternating two color resources.
		refreshContacts.setColorScheme(R.color.background, R.color.menu_active, R.color.background, R.color.menu_active);
	}

	/**
	 * Called from the timer's background thread; it hands the refresh to the UI thread.
	 */
	private void updateContacts() {
		runOnUiThread(Timer_Tick);
	}

	// Инициализация ActionBar
	private void initActionBar() {
		// Hides the home icon and the built-in title and installs the custom layout actionbar_main
		// across the whole bar.
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		View customNav = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.actionbar_main, null);
		actionBar.setCustomView(customNav, lp);
	}

	/**
	 * Attaches both drawer fragments to the shared DrawerLayout and starts with both closed. It
	 * then builds the five menu rows, whose order must match the positions handled in onItemClick
	 * (0 profile, 1 main, 2 messages, 3 settings, 4 share).
	 */
	private void initMenu() {
		menuDrawerFragment.setUp(R.id.menu_drawer, drawer);
		contactsDrawerFragment.setUp(R.id.contacts_drawer, drawer);
		drawer.closeDrawer(menu);
		drawer.closeDrawer(contacts);

		// Only the first row is added with true; the last two arguments of each row are its normal
		// and active drawables.
		menuAdapter = new MenuAdapter(this);
		menuAdapter.add(true, getString(R.string.profile_in_menu), R.drawable.no_image,
				R.drawable.no_image);
		menuAdapter.add(false, getString(R.string.main_in_menu),
				R.drawable.menu_item_selector_main, R.drawable.icon_menu_main_active);
		menuAdapter.add(false, getString(R.string.message),
				R.drawable.menu_item_selector_message, R.drawable.icon_menu_message_active);
		menuAdapter.add(false, getString(R.string.setting),
				R.drawable.menu_item_selector_setting, R.drawable.icon_menu_setting_active);
		menuAdapter.add(false, getString(R.string.share), R.drawable.ic_menu_share,
				R.drawable.ic_menu_share);

		list_menu.setAdapter(menuAdapter);
	}

	// Инициализация View
	private void initViews() {
		// Иниициализация Actionbar
		ab_main = (FrameLayout) findViewById(R.id.ab_main);
		// ab_main and ab_info are the two action-bar modes that setTitle and setTitleInfo switch
		// between.
		ab_info = (LinearLayout) findViewById(R.id.ab_info);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		menu = findViewById(R.id.menu_drawer);
		contacts = findViewById(R.id.contacts_drawer);
		menuDrawerFragment = (MenuDrawerFragment) getSupportFragmentManager().findFragmentById(
				R.id.menu_drawer);
		contactsDrawerFragment = (ContactsDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.contacts_drawer);
		logo = (ImageView) findViewById(R.id.logo_main_title);
		title = (TextView) findViewById(R.id.ab_title);
		btn_menu = (ImageButton) findViewById(R.id.btn_menu_left);
		btn_contacts = (ImageButton) findViewById(R.id.btn_menu_right);
		btn_edit_profile = (ImageButton) findViewById(R.id.btn_edit_profile);
		main_indicator = (ImageView) findViewById(R.id.main_indicator);
		info_title = (TextView) findViewById(R.id.info_title);
		info_btn_back = (ImageButton) findViewById(R.id.info_btn_back);
		info_btn_dislike = (ImageButton) findViewById(R.id.info_btn_dislike);
		info_btn_like = (ImageButton) findViewById(R.id.info_btn_like);

		// Меню
		list_menu = (ListView) findViewById(R.id.listView_menu);

		// Контакты
		contact_titlebar = (RelativeLayout) findViewById(R.id.contact_titlebar);
		contact_search = (EditText) findViewById(R.id.editText_search);
		btn_search = (ImageButton) findViewById(R.id.btn_contact_search);
		text_contacts = (TextView) findViewById(R.id.textView_contacts);

		// age_window holds the birth-date picker, which stays hidden until openAgeDialog shows it.
		age_window = (RelativeLayout) findViewById(R.id.set_age);
		btn_age_ok = (Button) findViewById(R.id.btn_age_ok);
		btn_age_cancel = (Button) findViewById(R.id.btn_age_cancel);
		pickerDate = (DatePicker) findViewById(R.id.datePicker);
		result_datePicker = (TextView) findViewById(R.id.result_datePicker);

		list_contacts = (ListView) findViewById(R.id.listView_contacts);
		refreshContacts = (SwipeRefreshLayout) findViewById(R.id.refresh_contacts);

	}

	// Инициализация фрагментов
	private void initFragments() {
		// Placeholder instances; ShowFragment replaces each one with a new instance whenever that
		// screen is opened.
		fragmentMain = new Main();
		fragmentProfile = Profile.getInstance(true);
		fragmentSetting = new Setting();
	}

	private void initAnimations() {
		anim = AnimationUtils.loadAnimation(this, R.anim.info_window);
		anim_back = AnimationUtils.loadAnimation(this, R.anim.info_window_back);
	}

	/**
	 * Routes every button to onClick, menu taps to onItemClick, drawer events to the
	 * DrawerListener methods, touches on the contacts list to onTouch and pull-to-refresh to
	 * onRefresh.
	 */
	private void setListeners() {
		// Слушатели
		drawer.setDrawerListener(this);
		btn_menu.setOnClickListener(this);
		btn_contacts.setOnClickListener(this);
		btn_edit_profile.setOnClickListener(this);
		info_title.setOnClickListener(this);
		info_btn_back.setOnClickListener(this);
		info_btn_dislike.setOnClickListener(this);
		info_btn_like.setOnClickListener(this);

		btn_search.setOnClickListener(this);
		// Typing narrows the contacts to names containing the text; an empty field shows all.
		contact_search.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				contactAdapter.search(s);
			}
			public void afterTextChanged(Editable s) {}
		});

		// Only the menu list gets this listener; setContactsList installs a separate handler for
		// the contacts list.
		list_menu.setOnItemClickListener(this);
		btn_age_ok.setOnClickListener(this);
		btn_age_cancel.setOnClickListener(this);
		
		list_contacts.setOnTouchListener(this);
		refreshContacts.setOnRefreshListener(this);

	}

	/**
	 * Dispatches by view id. The info-bar buttons first leave the opened profile with onBack and
	 * then replay the tap on Main's own like or dislike button, so the rating goes through Main's
	 * handlers.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			ShowMenu(menu);
			break;
		case R.id.btn_menu_right:
			ShowMenu(contacts);
			break;
		case R.id.btn_edit_profile:
			fragmentProfile.showEditProfile();
			break;
		case R.id.info_btn_back:
			onBack();
			break;
		case R.id.info_title:
			onBack();
			break;
		case R.id.info_btn_dislike:
			onBack();
			fragmentMain.btn_dislike.performClick();
			break;
		case R.id.info_btn_like:
			onBack();
			fragmentMain.btn_like.performClick();
			break;
		case R.id.btn_age_cancel: // Кнопка отмены
			CancelSetAge();
			break;
		case R.id.btn_age_ok: // Кнопка подтверждения
			SetAge();
			break;
		// Swaps the contacts title bar for the search field, focuses it and opens the keyboard
		// after a short delay.
		case R.id.btn_contact_search: // Кнопка поиска
			contact_search.setVisibility(View.VISIBLE);
			contact_titlebar.setVisibility(View.GONE);
			contact_search.requestFocus();
			showKeyBoard(this);
			break;

		default:
			break;
		}
	}

	// Открыть и закрыть меню
	private void ShowMenu(View view) {
		// Toggles the requested drawer and always closes the other one, so at most one drawer is
		// open after a tap.
		if (view == menu) {
			if (!drawer.isDrawerOpen(menu)) {
				drawer.openDrawer(menu);
				drawer.closeDrawer(contacts);

			} else {
				drawer.closeDrawer(menu);
				drawer.closeDrawer(contacts);
			}
		} else {
			if (!drawer.isDrawerOpen(contacts)) {
				drawer.openDrawer(contacts);
				drawer.closeDrawer(menu);

			} else {
				drawer.closeDrawer(contacts);
				drawer.closeDrawer(menu);
			}
		}

	}

	/**
	 * Only the menu list is handled; position 2 opens the contacts drawer instead of a fragment.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.listView_menu:
			switch (position) {
			// Ignored until isProfileLoad is true, which readProfileDB or onProfileLoaded sets.
			case 0:
				if (isProfileLoad) {
					ShowFragment(Tags.FRAGMENT_PROFILE, getString(R.string.profile));
					logEvent("Разделы", "Профиль");
				}
				break;
			case 1:
				ShowFragment(Tags.FRAGMENT_MAIN, null);
				logEvent("Разделы", "Главная");
				break;
			case 2:
				ShowMenu(contacts);
				break;
				
			// Setting isSetting makes onStop, the back key and drawer sliding call SaveSetting(0)
			// from then on; nothing in this class resets it.
			case 3:
				ShowFragment(Tags.FRAGMENT_SETTING, getString(R.string.setting));
				isSetting = true;
				logEvent("Разделы", "Настройки");

				break;
			case 4:
				showShare(this);
				logEvent("Разделы", "Поделиться");
				break;
			}

			break;

		default:
			break;
		}
	}

	// Открытие фрагмента
	public void ShowFragment(int typeFragment, String title) {
		// Закрываем меню
		drawer.closeDrawer(menu);
		// Both drawers are closed before the fragment changes, and a null title shows the logo
		// instead of text.
		drawer.closeDrawer(contacts);
		// Устанавливаем заголовок
		setTitle(title);

		// Подключаем менеджер для работы с фрагментами
		FragmentManager fragmentManager = getSupportFragmentManager();

		// Each call builds a fresh Main that receives the cached avatar as the "search_avatar"
		// argument. The back-stack entry is named after the fragment class, and onBack relies on
		// that name.
		if (typeFragment == Tags.FRAGMENT_MAIN) { // Main
			fragmentMain = new Main();

			Bundle args = new Bundle();
			args.putString("search_avatar", search_avatar);

			fragmentMain.setArguments(args);

			fragmentManager.beginTransaction().replace(R.id.conteinerFrame, fragmentMain)
					.addToBackStack(fragmentMain.getClass().getName()).commit();
		}
		// The profile fragment is rebuilt with getInstance(true) each time; the isMyProfile flag
		// that onBack checks is kept per instance.
		if (typeFragment == Tags.FRAGMENT_PROFILE) { // Profile
			fragmentProfile = Profile.getInstance(true);
			fragmentManager.beginTransaction().replace(R.id.conteinerFrame, fragmentProfile)
					.addToBackStack(fragmentProfile.getClass().getName()).commit();
		}
		if (typeFragment == Tags.FRAGMENT_SETTING) { // Setting
			fragmentSetting = new Setting();
			fragmentManager.beginTransaction().replace(R.id.conteinerFrame, fragmentSetting)
					.addToBackStack(fragmentSetting.getClass().getName()).commit();
		}
	}

	// Открытие фрагмента
	@Override
	public void ShowFragment(Fragment fragment, String title) {
		// Категтически запрещаем открывать меню на экране с анкетой
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		// Устанавливаем заголовок
		setTitleInfo(title);

		// Подключаем менеджер для работы с фрагментами
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Uses add rather than replace, so the fragment below stays in the container and on the
		// back stack beneath the new entry. currentFragment is remembered so that onBack can read
		// the profile slider state from it.
		fragmentManager.beginTransaction().add(R.id.conteinerFrame, fragment)
				.addToBackStack(fragment.getClass().getName()).commit();
		currentFragment = fragment;

	}

	// Заголовок
	public void setTitle(String title) {
		// Switches to the main bar mode. The edit-profile button is always hidden here, and the
		// new-message indicator is only turned on, never off.
		ab_main.setVisibility(View.VISIBLE);
		ab_info.setVisibility(View.GONE);
		if (title == null) {
			this.title.setVisibility(View.GONE);
			btn_edit_profile.setVisibility(View.GONE);
			btn_contacts.setVisibility(View.VISIBLE);
			if (isNewMessage) {
				main_indicator.setVisibility(View.VISIBLE);
			}
			logo.setVisibility(View.VISIBLE);
		} else {
			btn_edit_profile.setVisibility(View.GONE);
			if (isNewMessage) {
				main_indicator.setVisibility(View.VISIBLE);
			}
			btn_contacts.setVisibility(View.VISIBLE);
			this.title.setText(title);
			this.title.setVisibility(View.VISIBLE);
			logo.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches to the info bar mode used while a profile opened over Main is shown.
	 */
	@Override
	public void setTitleInfo(String title) {
		ab_main.setVisibility(View.GONE);
		ab_info.setVisibility(View.VISIBLE);
		info_title.setText(title);
	}

	// Загрузка настроек
	private void loadGlobalSettings() {
		// Получаем настройки из SharedPreferences
		sPref = getSharedPreferences("GlobalSettings", MODE_PRIVATE);
		// The missing-key default is true, so the instructions open until something stores false.
		IS_SHOW_HINT = sPref.getBoolean("IS_SHOW_HINT", true);
	}

	// Сохранение настроек
	private void saveGlobalSettings() {
		// Сохранение настроек в SharedPreferences
		sPref = getSharedPreferences("GlobalSettings", MODE_PRIVATE);
		// commit writes synchronously. The "isFirst" flag written here is read again in
		// onActivityResult.
		SharedPreferences.Editor ed = sPref.edit();
		ed.putBoolean("isFirst", false);
		ed.commit();

	}

	// Новые контакты
	public void setContactsList(final List<MessageModel> messageModels) {
		// Every list is written to the local contacts store first. The adapter is rebuilt only if
		// its current models differ from the new list, so an unchanged list causes no reload.
		List<MessageModel> displayedModels = contactAdapter.getMessageModels();

		LocalContacts localContacts = new LocalContacts(this);
		localContacts.save(messageModels);

		text_contacts.setVisibility(View.GONE);

		if (!displayedModels.equals(messageModels)) {
			contactAdapter.clear();
			contactAdapter.removeAll();

			// Any model flagged is_new sets isNewMessage. The indicator is shown unless the title
			// text matches the profile string, which String.matches treats as a regular
			// expression.
			for (int i = 0; i < messageModels.size(); i++) {
				contactAdapter.add(messageModels.get(i));
				if (messageModels.get(i).is_new) {
					isNewMessage = true;
					if (!title.getText().toString().matches(getString(R.string.profile))) {
						main_indicator.setVisibility(View.VISIBLE);
					}
				}
			}
			contactAdapter.notifyDataSetChanged();
			// Hides the indicator only when no new messages were found in this or a previous call
			// since isNewMessage was last cleared.
			if (!isNewMessage)
				main_indicator.setVisibility(View.GONE);
		}

		// The click listener is re-bound on each call. Rows follow the adapter's filtered list.
		list_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showChat(position, contactAdapter.getItem(position));
			}
		});

	}

	// Чтение базы данных анкеты
	private void readProfileDB() {
		// Sets isProfileLoad according to whether the query on the local profile table returns a
		// cursor, and then closes the cursor and the helper.
		ProfileDBHelper dbHelper = new ProfileDBHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db.query("profile", null, null, null, null, null, null);
		if (c == null) {
			isProfileLoad = false;
		} else {
			isProfileLoad = true;
		}
		c.close();
		dbHelper.close();
	}

	// Открывает окно поделиться
	public static void showShare(final Activity activity) {
		// Готовим intent
		Intent intent = new Intent(Intent.ACTION_SEND);
		// First tries a plain-text share aimed at one specific package; the analytics hit is
		// logged whichever path is taken.
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_dialog_text));
		intent.setPackage("com.vkontakte.android");
		CaldalinAnalytics.hitEvent("Share");

		// Если есть VK - сразу открываем его
		if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
			// resolveActivity returns null when that package has no matching activity, which leads
			// to the generic chooser branch.
			activity.startActivity(intent);
		} else { // Если нет, откроем стандартное окно Android
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_dialog_text));
			activity.startActivity(Intent.createChooser(shareIntent,
					activity.getString(R.string.share_dialog_title)));
		}
	}

	// Открывает окно чата
	public void showChat(final int position, final MessageModel messageModel) {
		// Passes the contact's id as a string, along with its name, avatar, last message and draft
		// text. Request code 1 is handled in the non-gallery branch of onActivityResult.
		Intent intent = new Intent(this, Chat.class);
		Bundle extras = new Bundle();
		extras.putString("user_id", String.valueOf(messageModel.user_id));
		extras.putString("name", messageModel.name);
		extras.putString("avatar_url", messageModel.avatar);
		extras.putString("last_message", messageModel.last_message);
		extras.putString("edit_text", messageModel.edit_text);
		intent.putExtras(extras);
		startActivityForResult(intent, 1);
	}

	// Обновление адаптера
	public void updateAdapter(final MessageModel messageModel) {
		// Posted to the UI thread, so it can be called from a background callback.
		runOnUiThread(new Runnable() {
			public void run() {
				contactAdapter.add(messageModel);
				contactAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Unlocks the drawers first. If the top back-stack entry is Main, the activity finishes. If
	 * Main is the entry just below the top, the overlaid screen is popped. Any exception in these
	 * lookups falls back to onBackPressed.
	 */
	@Override
	// Возврат на главное меню
	public void onBack() {
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		try {

			if (Main.class.getName().equals(
					fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName())) {
				finish();
			}

			if (Main.class.getName().equals(
					fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName())) {
				try {
					// When the overlaid fragment is someone else's profile, Main gets the photo
					// currently shown in its slider, along with that photo's URL and index. If the
					// cast or any lookup fails, the exception is swallowed and the pop still
					// happens.
					fragmentProfile = (Profile) currentFragment;
					if (!fragmentProfile.isMyProfile) {
						fragmentMain.setNewPhoto(
								fragmentProfile.slides_images.get(
										fragmentProfile.sliderImage.getCurrentItem()).getDrawable(),
								fragmentProfile.currentProfileModel.photosModels.get(fragmentProfile.sliderImage
										.getCurrentItem()).url,
								fragmentProfile.sliderImage.getCurrentItem());
					}
				} catch (Exception e) {
					
				}

				setTitle(null);
				onBackPressed();
			}
		} catch (Exception e) {
			onBackPressed();
		}
	}

	/**
	 * Used by Profile to return a chosen photo directly. It acts only when Main lies just below
	 * the top entry, and otherwise only unlocks the drawers.
	 */
	@Override
	public void onBack(Drawable image, String imageUrl, int position) {
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

		if (Main.class.getName().equals(
				fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName())) {
			setTitle(null);
			fragmentMain.setNewPhoto(image, imageUrl, position);
			onBackPressed();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back saves the settings screen if it was opened and then runs onBack; handled stays
		// false in that case. Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (isSetting) {
					fragmentSetting.SaveSetting(0);
				}
			} catch (Exception e) {
			}
			onBack();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * The gallery's request code is forwarded to the profile fragment. Every other result is
	 * treated as a return from chat, followed by a contacts refresh and a first-run check.
	 */
	@Override
	// Обработка возврата из окон
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GalleryActivity.REQUEST_CODE_EDIT_PHOTO) {
			fragmentProfile.onActivityResult(requestCode, resultCode, data);
		} else {
			// Из окна чата
			if (resultCode == 1) {
				// A chat result code of 1 with no data returns early, which also skips the
				// contacts refresh below.
				if (data == null) {
					return;
				}
				try {
					// The extras act as flags: "like" equal to 1 replays Main's like button and
					// "dislike" equal to 2 replays its dislike button. The defaults of 0 trigger
					// neither.
					int like = data.getIntExtra("like", 0);
					int dislike = data.getIntExtra("dislike", 0);
					if (like == 1)
						fragmentMain.btn_like.performClick();
					if (dislike == 2)
						fragmentMain.btn_dislike.performClick();

				} catch (Exception e) {
					return;
				}
			}
			try {
				// Обновление контактов
				try {
					getContacts();
				} catch (Exception e) {
				}
				// onCreate stores "isFirst" as false, so this reads true only if the key is
				// missing, which is the default, or has been rewritten since. In that case the
				// splash screen opens.
				sPref = getSharedPreferences("GlobalSettings", MODE_PRIVATE);
				if (sPref.getBoolean("isFirst", true))
					startActivity(new Intent(this, SplashScreen.class));
			} catch (Exception e) {
			}
		}
	}

	// Показать клавиатуру
	public static void showKeyBoard(final MainActivity activity) {
		// Delayed by 100 ms so that the focus requested just before is in place. The focused view
		// is cast to EditText, and the cursor moves to the end of its text. A failure, such as no
		// focused EditText, is only printed.
		Runnable showingSoftKeyboard = new Runnable() {
			@Override
			public void run() {
				try {
					EditText edtText = (EditText) activity.getCurrentFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(activity.getCurrentFocus(), 0);
					edtText.setSelection(edtText.getText().length());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		new Handler().postDelayed(showingSoftKeyboard, 100);

	}

	// Отмена ввода данных
	private void CancelSetAge() {
		// Сообщаем серверу о выходе
		Logout();
		// Declining the birth-date prompt logs the session out and sends the user to the entry
		// screen with request code 10.
		startActivityForResult(new Intent(this, Enter.class), 10);
	}

	// вызваем диалог с выбором даты рождения
	private void openAgeDialog() {
		// Blocks the drawers and both drawer buttons while the prompt is open; SetAge re-enables
		// them when the window animates out.
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		btn_menu.setEnabled(false);
		btn_contacts.setEnabled(false);
		// getDate18 returns the month as "01".."12", so subtracting 1 gives DatePicker's
		// zero-based month; for example "05" becomes 4. Each of the three calls recomputes the
		// date from the current time.
		pickerDate.init(Integer.valueOf(getDate18().get(0)), Integer.valueOf(getDate18().get(1)) - 1,
				Integer.valueOf(getDate18().get(2)), new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// cal follows the picker's date, keeping the time of day the activity
						// was created.
						cal.set(Calendar.DAY_OF_MONTH, pickerDate.getDayOfMonth());
						cal.set(Calendar.MONTH, pickerDate.getMonth());
						cal.set(Calendar.YEAR, pickerDate.getYear());
						result_datePicker.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
					}
				});
		// The preset date counts until the picker is moved.
		cal.set(pickerDate.getYear(), pickerDate.getMonth(), pickerDate.getDayOfMonth());
		// Shows the prompt with its entry animation; SetAge plays anim_back to hide it.
		age_window.setVisibility(View.VISIBLE);
		age_window.startAnimation(anim);

	}

	// получаем дату 18 лет назад (год, месяц, день и время в секундах)
	private List<String> getDate18() {
		// Returns four strings: year, two-digit month and two-digit day of a point a fixed number
		// of seconds before now, then that point as epoch seconds. The date parts use the default
		// time zone.
		List<String> date18 = new ArrayList<String>();
		long time = (System.currentTimeMillis() / 1000 - 568036800);
		Date date = new Date(time * 1000);
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		date18.add(yearFormat.format(date));
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
		date18.add(monthFormat.format(date));
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
		date18.add(dayFormat.format(date));
		// The fourth entry is used by SetAge as the cutoff instant, after being multiplied back to
		// milliseconds.
		date18.add(String.valueOf(time));
		return date18;
	}

	// Диалоговое окно выбора оценить приложение или нет
	private void openLikeAppDialog() {
		// Only the positive button does anything, opening the store page in a browser; the
		// negative and neutral buttons just close the dialog.
		AlertDialog.Builder likeAppDialog = new AlertDialog.Builder(this);
		likeAppDialog.setTitle("Нравится Caldalin?");
		likeAppDialog.setMessage("Оцените на GooglePlay");
		likeAppDialog.setPositiveButton("Оценить", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				openInBrowser("https://play.google.com/store/apps/details?id=com.caldalin.caldalin");

			}
		});
		likeAppDialog.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		likeAppDialog.setNeutralButton("Напомнить позже", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		likeAppDialog.show();
	}

	/**
	 * Has the same three-button layout as the rating dialog; its positive button opens the same
	 * store page.
	 */
	private void openUpdateAppDialog() {
		AlertDialog.Builder updateAppDialog = new AlertDialog.Builder(this);
		updateAppDialog.setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		updateAppDialog.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		updateAppDialog.setPositiveButton("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				openInBrowser("https://play.google.com/store/apps/details?id=com.caldalin.caldalin");

			}
		});
		updateAppDialog.setNegativeButton("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		updateAppDialog.setNeutralButton("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		updateAppDialog.show();
	}

	// Открваем ссылку в браузере
	private void openInBrowser(String link) {
		// Starts an ACTION_VIEW intent for the parsed link, so whichever app handles that URL
		// opens it.
		Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		startActivity(browseIntent);
	}

	// Метод для разрыва соединения с сервером
	public void Logout() {
		// The status read from the reply is discarded. Local data is cleared in onPostExecute
		// whether the reply is null, valid or malformed.
		new APIRequest(this, Tags.GET, "api/logout/?", null, null) {
			@Override
			public void onPostExecute(JSONObject json) {
				if (json != null) {
					try {
						json.getInt("status");

					} catch (Exception e) {

					}
				}
				ClearLocalData clearLocalData = new ClearLocalData(MainActivity.this);
				clearLocalData.clear();
			}
		}.execute();
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {

	}

	/**
	 * readProfileDB runs first so that the profile menu item can open from cached data. The user
	 * id comes from sPref, which saveGlobalSettings assigns in onCreate, and is empty when absent.
	 */
	public void getProfile() {
		readProfileDB();
		List<String> paramsGET = new ArrayList<String>();
		paramsGET.add("&user_id=" + sPref.getString("user_id", ""));

		new APIRequest(this, Tags.GET, "api/getUserProfile/?", paramsGET, null) {
			@Override
			public void onPostExecute(JSONObject json) {
				if (json != null) {
					try {

						int status = json.getInt("status");
						// OK applies the profile. A key error logs out and opens the entry screen,
						// and an age error does the same after a toast. Any other status is
						// ignored.
						switch (status) {
						case ResponseStatus.OK:
							onProfileLoaded(json);
							break;

						case ResponseStatus.ERROR_KEY:
							Logout();
							startActivityForResult(new Intent(MainActivity.this, Enter.class),
									10);
							break;

						case ResponseStatus.ERROR_AGE:
							Logout();
							Toast.makeText(MainActivity.this, getString(R.string.error_age),
									Toast.LENGTH_SHORT).show();
							startActivityForResult(new Intent(MainActivity.this, Enter.class),
									10);
							break;
						}
					} catch (Exception e) {
						Log.e("JSON", "load profile error", e);
					}

				} else {
					// With no reply, the avatar is taken from the cached profile rows. Every row
					// overwrites the menu header and resets the adapter, so the last row wins.
					try {
						// Достаем аватар из кэша
						ProfileDBHelper dbHelper = new ProfileDBHelper(MainActivity.this);
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						Cursor c = db.query("profile", null, null, null, null,
								null, null);
						if (c.moveToFirst()) {
							int avatarColIndex = c.getColumnIndex("avatar");

							do {
								menuAdapter.addProfile(c.getString(avatarColIndex));
								list_menu.setAdapter(menuAdapter);
							} while (c.moveToNext());
						}
						c.close();
						dbHelper.close();
					} catch (Exception e) {
						Log.e("JSON", "load profile error", e);
					}

				}

			}
		}.execute();

	}

	// Дейтвия после загрузки анкеты
	public void onProfileLoaded(JSONObject json) {
		// Age 0 opens the birth-date prompt and skips saving; only profiles with an age are
		// written to the local profile store. The avatar goes to the stored field, to the current
		// Main and to the menu header.
		ProfileModel profileModel = ProfileParse.parse(json, null, null);
		// Записываем данные анкеты в БД
		if (profileModel.age == 0)
			openAgeDialog();
		else {
			ProfileBase profileBase = new ProfileBase(this);
			profileBase.save(profileModel);
		}

		isProfileLoad = true;
		// Kept so that every new Main built in ShowFragment gets the avatar as "search_avatar".
		// The current Main instance is updated directly.
		search_avatar = profileModel.avatar;

		fragmentMain.avatar = search_avatar;
		fragmentMain.setSearchAvatar();

		menuAdapter.addProfile(profileModel.avatar);
		menuAdapter.notifyDataSetChanged();

	}

	/**
	 * Stores the parsed settings locally only on status OK; a null reply, another status or a
	 * parse error leaves local settings unchanged.
	 */
	public void getSettings() {
		new APIRequest(this, Tags.GET, "api/getMySettings/?", null, null) {
			@Override
			public void onPostExecute(JSONObject json) {
				try {

					if (json != null && json.getInt("status") == ResponseStatus.OK) {
						SaveLocalSetting saveLocalSetting = new SaveLocalSetting(MainActivity.this);
						saveLocalSetting.save(new SettingParse().parse(json));
					}
				} catch (Exception e) {

				}
			}
		}.execute();
	}

	/**
	 * Runs in two stages. Cached contacts are shown immediately if there are any. The server list
	 * is then merged with them in the callback and displayed, or, when it is empty, the cache is
	 * cleared.
	 */
	@Override
	public void getContacts() {
		final LocalContacts localContacts = new LocalContacts(this);
		final List<MessageModel> localMessageModels = localContacts.get();

		if (localMessageModels.size() > 0)
			setContactsList(localMessageModels);

		new APIRequest(this, Tags.GET, "api/getMyMessages/?", null, null) {
			@Override
			public void onPostExecute(JSONObject json) {
				try {

					if (json != null && json.getInt("status") == ResponseStatus.OK) {

						List<MessageModel> messageModels = ContactsParse.parse(json);

						if (messageModels.size() > 0) {
							// Matches contacts by user_id. The cached draft text is always carried
							// over, and the cached entry replaces the server one when it is unsent
							// and newer. For example, a server datetime of 100 and an unsent
							// cached datetime of 120 keep the cached entry.
							for (int i = 0; i < messageModels.size(); i++) {
								for (int j = 0; j < localMessageModels.size(); j++) {
									if (messageModels.get(i).user_id == localMessageModels.get(j).user_id) {
										messageModels.get(i).edit_text = localMessageModels.get(j).edit_text;
										if (!localMessageModels.get(j).is_send
												&& messageModels.get(i).datetime < localMessageModels
														.get(j).datetime)
											messageModels.set(i, localMessageModels.get(j));
									}
								}
							}
							// Cleared before the merged list is applied, so that only is_new flags
							// in this list can turn the indicator on.
							isNewMessage = false;
							setContactsList(messageModels);
						}
						// When both lists are empty, only the hint text is shown; no table or
						// adapter is touched.
						if (messageModels.size() == 0 && localMessageModels.size() == 0) {
							text_contacts.setVisibility(View.VISIBLE);
							text_contacts
									.setText("У Вас пока нет совпадений, продолжайте искать");
						}
						// With an empty server list and cached contacts, the contacts table and the
						// adapter are wiped.
						if (messageModels.size() == 0 && localMessageModels.size() > 0) {
							ContactsDBHelper dbHelperContacts = new ContactsDBHelper(MainActivity.this);
							SQLiteDatabase db = dbHelperContacts.getWritableDatabase();
							db.delete("contacts", null, null);
							dbHelperContacts.close();
							contactAdapter.clear();
							contactAdapter.removeAll();
							
							text_contacts.setVisibility(View.VISIBLE);
							text_contacts
									.setText("У Вас пока нет совпадений, продолжайте искать");
					
						}
					}
				} catch (Exception e) {

				}
				
				// Runs after the try block, so the pull-to-refresh spinner stops even when the
				// reply is null or parsing fails.
				if (refreshContacts.isRefreshing())
					refreshContacts.setRefreshing(false);
			}
		}.execute();

	}

	/**
	 * Accepts the date only if the cutoff instant is strictly later than the chosen date in cal.
	 * Otherwise, the user is logged out, shown the age error and sent to the entry screen.
	 */
	private void SetAge() {
		if ((Long.valueOf(getDate18().get(3)) * 1000) - cal.getTimeInMillis() > 0) {

			List<String> paramsPOST = new ArrayList<String>();
			// The date is sent without zero padding and with the month shifted to be 1-based, for
			// example "&bdate=1990-3-7" for March 7.
			paramsPOST.add("&bdate=" + pickerDate.getYear() + "-" + (pickerDate.getMonth() + 1)
					+ "-" + pickerDate.getDayOfMonth());

			new APIRequest(this, Tags.POST, "api/updateProfile/?", null, paramsPOST) {

				public void onPostExecute(JSONObject json) {
					try {

						if (json != null) {
							// Если ввели данные - идем дальше
							if (json.getInt("status") == ResponseStatus.OK) {
								// On success the profile is reloaded, so onProfileLoaded sees the
								// new age, and the window animates out; only when the animation
								// ends does it hide and unlock the drawers and buttons.
								getProfile();

								anim_back.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(Animation animation) {

									}

									@Override
									public void onAnimationRepeat(Animation animation) {

									}

									@Override
									public void onAnimationEnd(Animation animation) {
										age_window.setVisibility(View.GONE);
										drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
										btn_menu.setEnabled(true);
										btn_contacts.setEnabled(true);
									}
								});

								age_window.startAnimation(anim_back);

							} else {
								// Any non-OK status sends the user to the entry screen with the
								// same request code 10 as the other exits from this prompt.
								startActivityForResult(new Intent(MainActivity.this, Enter.class),
										10);
							}
						}
					} catch (Exception e) {

					}
				}
			}.execute();
		} else {

			Logout();
			Toast.makeText(this, getString(R.string.error_age), Toast.LENGTH_SHORT).show();
			startActivityForResult(new Intent(MainActivity.this, Enter.class), 10);
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {

	}

	/**
	 * Opening the contacts drawer always starts a refresh.
	 */
	@Override
	public void onDrawerOpened(View drawerView) {
		if (drawerView == contacts) {
			getContacts();
		}
	}

	/**
	 * Called repeatedly during every drawer drag, so the settings screen is saved many times while
	 * a drawer moves.
	 */
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		try {
			if (isSetting) {
				fragmentSetting.SaveSetting(0);
			}
		} catch (Exception e) {
		}
		
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		
	}

	
	@Override
	public void onRefresh() {
		getContacts();
	}

	/***
	 * Events
	 *****************************************************************************************************************/
	int				tempContactsY		= 0;
	/**
	 * Keeps the contacts drawer from being dragged shut while the list scrolls. For example, with
	 * a down at y=200, a move to 207 fails neither check (207+5 is not below 200), but 207-5=202
	 * is above 200, so the drawer is locked open. A move to 203 gives 208 and 198, so it stays
	 * unlocked.
	 */
	public boolean onTouch(View v, MotionEvent motionEvent) {

		// getAction includes any pointer index bits, so only single-pointer actions match the
		// cases below.
		final int action = motionEvent.getAction();
		
		switch (v.getId()) {
		case R.id.listView_contacts:
				
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					tempContactsY = (int) motionEvent.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					if (((int)motionEvent.getY()) + 5 < tempContactsY || ((int)motionEvent.getY()) - 5 > tempContactsY) {
						drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, contacts);
					} else {
						drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, contacts);						
					}
					break;
				// Both release and cancel reset the reference point and unlock the drawer, so a
				// lock never outlasts the gesture.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					tempContactsY = 0;
				drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, contacts);
					break;				
			}
		break;
		
			default:
			break;
			}
			// Returns false so the list still receives the touch and scrolls normally.
			return false;
		}
	}
