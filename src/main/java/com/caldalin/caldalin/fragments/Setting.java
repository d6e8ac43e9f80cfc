/*
 * Settings screen fragment that loads the user's search, profile and notification preferences from
 * the "GlobalSettings" shared preferences and binds them to toggle buttons and two custom seek
 * bars. Each preference is held twice: as a persisted field and as a temp_ working copy, and user
 * interaction only ever changes the temp_ copies. SaveSetting asks isSave whether any copy
 * differs; if so it sends the temp_ values to the settings endpoint, stores them locally when the
 * request finishes, and copies them back into the persisted fields. Logout and Delete call their
 * server endpoints, then wipe the local tables, reset the preferences and start Enter.
 * onCreateView must call loadGlobalSettings before configuring widgets, because every initial
 * widget state is read from those fields.
 */
package com.caldalin.caldalin.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.caldalin.caldalin.About;
import com.caldalin.caldalin.Enter;
import com.caldalin.caldalin.R;
import com.caldalin.caldalin.analytics.AnalyticsFragment;
import com.caldalin.caldalin.databases.ContactsDBHelper;
import com.caldalin.caldalin.databases.MessagesDBHelper;
import com.caldalin.caldalin.databases.ProfileDBHelper;
import com.caldalin.caldalin.models.SettingModel;
import com.caldalin.caldalin.network.APIRequest;
import com.caldalin.caldalin.tags.ResponseStatus;
import com.caldalin.caldalin.tags.Tags;
import com.caldalin.caldalin.utils.RangeSeekBar;
import com.caldalin.caldalin.utils.SaveLocalSetting;
import com.caldalin.caldalin.utils.SingleSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every settings row and as the change listener for both the age
 * range bar and the radius bar.
 */
public class Setting extends AnalyticsFragment implements View.OnClickListener, SingleSeekBar.OnSingleSeekBarChangeListener <Integer>, RangeSeekBar.OnRangeSeekBarChangeListener <Integer>
{

	FrameLayout fl_seekBar_radius, fl_seekBar_age, fl_about, fl_exit, fl_delete_account;
	/**
	 * Row layouts whose clicks are routed to onClick, which flips the matching toggle and updates
	 * the temp_ field.
	 */
	RelativeLayout rl1_sex, rl2_sex, rl1_to_sex, rl2_to_sex, rl1_notice, rl2_notice;
	TextView textview_sex, textview_to_sex, textview_radius, textview_age;
	ToggleButton toggle1_to_sex, toggle2_to_sex, toggle1_notice, toggle2_notice;
	Context context;
	RangeSeekBar<Integer> seekBar_age;
	SingleSeekBar <Integer>	seekBar_radius;
	
    /**
     * Holds exactly two sex toggles, at index 0 and index 1; updateToggleButtons keeps exactly one
     * of them checked.
     */
    ArrayList<ToggleButton> toggle_buttons_sex;
    
    boolean sound = false;
    boolean vibro = false;
    
    /**
     * Working copies edited by the UI. The initializers here are replaced by loadGlobalSettings,
     * and isSave compares each one with its persisted counterpart.
     */
    int  temp_sex = 0;
    int  temp_radius = 1;
    int  temp_age_from = 18;
    /**
     * A value of 0 means no upper age bound; it is shown as "55+".
     */
    int  temp_age_to = 0;
    boolean  temp_is_show_male;
    boolean  temp_is_show_female;
    boolean  temp_is_notification_likes;
    boolean  temp_is_notification_messages;

    
    /**
     * Persisted values: set from preferences on load and overwritten with the temp_ copies when
     * SaveSetting sends a change.
     */
    SharedPreferences sPref;
    String key;
    int sex;
    int radius;
    int age_from;
    int age_to;
    boolean is_show_male;
    boolean is_show_female;
    boolean is_notification_likes;
    boolean is_notification_messages;
    
    public Setting()
    {
    	super("Settings Screen");
    }
    
    @SuppressWarnings("unchecked")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {	
    	// Cached so that GetAccessNetwork and the SaveLocalSetting call inside the request
    	// callback have a Context.
    	context = getActivity();
    	View v =  inflater.inflate(R.layout.fragment_setting, null);
    	initViews(v);
    	setLitseters();
    	// Must run before the blocks below, which read sex, is_show_male, is_show_female and the
    	// temp_ fields it fills.
    	loadGlobalSettings();
    	
    	// Sex	    	
    	for (ToggleButton toggle_button: toggle_buttons_sex ) 
    	{
    	
    	// Only a transition to checked is handled. The checked toggle is disabled by
    	// updateToggleButtons, so a user cannot uncheck it directly.
    	toggle_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
    	{   			
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
    		{
    			if (isChecked) updateToggleButtons((ToggleButton) buttonView, toggle_buttons_sex);  			
    		}	
    	});
    	}
    	// A stored sex of 1 selects the second toggle, and any other value selects the first. For
    	// example, a stored 2 selects index 0, matching onClick, where the first row sets temp_sex
    	// to 2.
    	if (sex == 1)
    		updateToggleButtons(toggle_buttons_sex.get(1), toggle_buttons_sex);
    	else
    		updateToggleButtons(toggle_buttons_sex.get(0), toggle_buttons_sex);
    	
    	
    	
    	// To Sex        	
    	if (is_show_male )
    		toggle1_to_sex.setChecked(true);
    	else
        	toggle1_to_sex.setChecked(false);
    	
    	if (is_show_female  )
    		toggle2_to_sex.setChecked(true);
    	else
    		toggle2_to_sex.setChecked(false);
    	
    	if (is_show_male  && is_show_female)
    	{
        	toggle1_to_sex.setChecked(true);
        	toggle2_to_sex.setChecked(true);
    	}

    	
    	// Radius
    	if (temp_radius >= 200) 
    		textview_radius.setText( String.valueOf(temp_radius)+"+ км." );
    	else
    		textview_radius.setText( String.valueOf(temp_radius)+" км." );
		// The radius bar spans 1 to 200 and only its max thumb carries the radius. The bar is
		// created in code and added to this frame, which initViews does not look up.
		fl_seekBar_radius = (FrameLayout) v.findViewById (R.id.fl_seekBar_radius);
		seekBar_radius = new SingleSeekBar<Integer>(1, 200, getActivity());
		seekBar_radius.setSelectedMaxValue(temp_radius);
		 seekBar_radius.setOnSingleSeekBarChangeListener (this);
		fl_seekBar_radius.addView(seekBar_radius);
		
	    
		// Age
		seekBar_age = new RangeSeekBar<Integer>(18, 55, getActivity());
		 seekBar_age.setSelectedMinValue(temp_age_from);
		// A temp_age_to of 0, or one of 55 or more, puts the max thumb at 55 with an open label.
		// For example, from 25 and to 0 gives "25 - 55+", while from 25 and to 40 gives "25 - 40".
		if(temp_age_to < 55 && temp_age_to != 0)
		{
			seekBar_age.setSelectedMaxValue(temp_age_to);
			textview_age.setText(String.valueOf(temp_age_from) + " - " +String.valueOf(temp_age_to) );	
		}	 
		else
		{
			seekBar_age.setSelectedMaxValue(55);
			textview_age.setText(String.valueOf(temp_age_from) + " - 55+");			
		}		
		seekBar_age.setOnRangeSeekBarChangeListener(this);
		fl_seekBar_age.addView(seekBar_age);
		
	    // Notification	    	
    	if (temp_is_notification_likes)
            toggle1_notice.setChecked(true);
    	else
    		toggle1_notice.setChecked(false);
    	
    	// Notification toggles start from the loaded flags; both default to on when nothing is
    	// stored.
    	if (temp_is_notification_messages )
            toggle2_notice.setChecked(true);
    	else
    		toggle2_notice.setChecked(false);
    			
    	
    	
        return v;
    }
	
    
	
	
	
	/**
	 * Looks up every view except the radius frame; it must run before setLitseters, which attaches
	 * listeners to the views assigned here.
	 */
	private void initViews(View v)
	{
    	toggle_buttons_sex = new ArrayList<ToggleButton>();
		toggle_buttons_sex.add( (ToggleButton) v.findViewById(R.id.toggle_1_sex) );
		toggle_buttons_sex.add((ToggleButton)  v.findViewById(R.id.toggle_2_sex));
		textview_sex = (TextView) v.findViewById(R.id.textView_sex);
		rl1_sex = (RelativeLayout) v.findViewById(R.id.rl1_sex);
		rl2_sex = (RelativeLayout) v.findViewById(R.id.rl2_sex);
		textview_to_sex = (TextView) v.findViewById(R.id.textView_to_sex);
		
		rl1_to_sex = (RelativeLayout) v.findViewById(R.id.rl1_to_sex);
		rl2_to_sex = (RelativeLayout) v.findViewById(R.id.rl2_to_sex);
		toggle1_to_sex = (ToggleButton) v.findViewById(R.id.toggle1_to_sex);
		toggle2_to_sex = (ToggleButton) v.findViewById(R.id.toggle2_to_sex);
		
		textview_radius = (TextView) v.findViewById(R.id.textView_radius);
		textview_age = (TextView) v.findViewById(R.id.textView_age);
		fl_seekBar_age = (FrameLayout) v.findViewById (R.id.fl_seekBar_age);
		
		rl1_notice = (RelativeLayout) v.findViewById(R.id.rl1_notice);
		rl2_notice = (RelativeLayout) v.findViewById(R.id.rl2_notice);
		toggle1_notice = (ToggleButton) v.findViewById(R.id.toggle1_notice);
		toggle2_notice = (ToggleButton) v.findViewById(R.id.toggle2_notice);
        fl_about = (FrameLayout) v.findViewById(R.id.fl_about);
        fl_exit = (FrameLayout) v.findViewById(R.id.fl_exit);
        fl_delete_account = (FrameLayout) v.findViewById(R.id.fl_delete_account);
	}
	
	
    /**
     * Sends all six toggle rows and the three action rows to this fragment's onClick.
     */
    private void setLitseters()
    {
    	rl1_sex.setOnClickListener(this);
    	rl2_sex.setOnClickListener(this);
    	rl1_to_sex.setOnClickListener(this);
    	rl2_to_sex.setOnClickListener(this);
    	rl1_notice.setOnClickListener(this);
    	rl2_notice.setOnClickListener(this);
        fl_about.setOnClickListener(this);
        fl_exit.setOnClickListener(this);
        fl_delete_account.setOnClickListener(this);
    }
    

    @Override
    public void onClick(View v) 
    {
		// Row clicks change only the widgets and the temp_ fields; nothing is sent until
		// SaveSetting runs.
		switch (v.getId()) 
    	{   
    	// This is a no-op when the first toggle is already checked. Otherwise checking it fires
    	// the listener set in onCreateView, which unchecks the second toggle, and temp_sex becomes
    	// 2.
    	case R.id.rl1_sex:
    		if (!toggle_buttons_sex.get(0).isChecked())
    		{
    			toggle_buttons_sex.get(0).setChecked(true);
        		temp_sex = 2;
    		}
    		break;
    	case R.id.rl2_sex:
    		if (!toggle_buttons_sex.get(1).isChecked())
    		{
    			toggle_buttons_sex.get(1).setChecked(true);
        		temp_sex = 1;
    		}
    		break;
    	// At least one of the two "to sex" toggles stays on. For example, with male on and female
    	// off, tapping this row turns male off and forces female on.
    	case R.id.rl1_to_sex: 
    		if (toggle1_to_sex.isChecked())
    		{
    			toggle1_to_sex.setChecked(false);
    			temp_is_show_male = false;
        		if (!toggle2_to_sex.isChecked())
        		{
            		toggle2_to_sex.setChecked(true);
        			temp_is_show_female = true;
        		}
    		}
    		else
    		{
    			toggle1_to_sex.setChecked(true);
    			temp_is_show_male = true;
    		}
    		break;
    	case R.id.rl2_to_sex:    	
    		if (toggle2_to_sex.isChecked())
    		{
    			toggle2_to_sex.setChecked(false);
    			temp_is_show_female = false;
    			if (!toggle1_to_sex.isChecked())
    			{
    				toggle1_to_sex.setChecked(true);
    				temp_is_show_male = true;
    			}
    		}
    		else
    		{
    			toggle2_to_sex.setChecked(true);
    			temp_is_show_female = true;
    		}
    		break;
    	
    	// Notification rows simply invert their toggle and the matching temp_ flag.
    	case R.id.rl1_notice:
    		if (!toggle1_notice.isChecked())
    		{
    			toggle1_notice.setChecked(true);
    			temp_is_notification_likes = true;
    		}
       	else
    		{
       		toggle1_notice.setChecked(false);
       		temp_is_notification_likes = false;
    		}
       	break;
    	case R.id.rl2_notice:
    		if (!toggle2_notice.isChecked())
    		{
    			toggle2_notice.setChecked(true);
    			temp_is_notification_messages = true;
    		}
    		else
    		{
    		toggle2_notice.setChecked(false);
    		temp_is_notification_messages = false;
    		}
    		break;
    	// Pending edits are sent with type 0, so nothing further happens after the request, before
    	// the About activity opens.
    	case R.id.fl_about:
    		SaveSetting(0);
    		Intent i_about = new Intent(getActivity(),About.class);
    		startActivity(i_about);
    		break;
     	// Logout runs only after the user confirms in the dialog.
     	case R.id.fl_exit:
    		openQuitDialog();
    		break;
     	// Deletion also requires confirmation; see Delete.
     	case R.id.fl_delete_account:
     		openDeleteAccountDialog();
    		break;
    	}			
    }






	/**
	 * A max of 55 is stored as 0, meaning no upper bound, and "+" is appended to the label. For
	 * example, 20..55 gives "20 - 55+" and temp_age_to 0, while 20..40 gives temp_age_to 40.
	 */
	@Override
	public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
			Integer minValue, Integer maxValue) 
			{		
				textview_age.setText(String.valueOf(minValue) + " - " +String.valueOf(maxValue) );	
				temp_age_from = minValue;
				if (maxValue == 55)
				{
					textview_age.setText(textview_age.getText() + "+");	
					temp_age_to = 0;
				}		
				else
					temp_age_to = maxValue;
									
			}





	/**
	 * The min thumb is pushed back to 1 whenever it moves, so only maxValue counts. For example,
	 * maxValue 200 shows "200+ км." and sets temp_radius to 200.
	 */
	@Override
	public void onSingleSeekBarValuesChanged(SingleSeekBar<?> bar,
			Integer minValue, Integer maxValue) 
			{		
				if (minValue > 1) 
					seekBar_radius.setSelectedMinValue(1);
				if (maxValue == 200)
					textview_radius.setText(maxValue + "+ км.");
				else
					textview_radius.setText(maxValue + " км.");
				temp_radius = maxValue;					
			}
	
    /**
     * Reads each preference with a default and normalizes it: a sex of 0 becomes 1, an age_from
     * below 18 becomes 18, and an age_to above 55 becomes 0. It then copies every value into the
     * temp_ fields, so isSave is false right after loading.
     */
    public void loadGlobalSettings() 
    {
        sPref = getActivity().getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE);
        key = sPref.getString("key", key);
        sex = sPref.getInt("sex", 1);
        if (sex == 0)
        	sex = 1;
        radius = sPref.getInt("radius", 1);
        age_from = sPref.getInt("age_from", 18);
        if (age_from < 18)
        	age_from = 18;
        age_to = sPref.getInt("age_to", 0);
        if (age_to > 55)
        	age_to = 0;
        if (age_to == 0)
        	age_to = 0;
        is_show_male = sPref.getBoolean("is_show_male", true);
        is_show_female = sPref.getBoolean("is_show_female", true);
        is_notification_likes = sPref.getBoolean("is_notification_likes", true);
        is_notification_messages = sPref.getBoolean("is_notification_messages", true);
        
        
        temp_sex = sex;
		temp_radius = radius;
		temp_age_from = age_from;
		temp_age_to = age_to;
		temp_is_show_male = is_show_male;
		temp_is_show_female = is_show_female;
		temp_is_notification_likes = is_notification_likes;
		temp_is_notification_messages = is_notification_messages;
    }
    
    
    /**
     * Returns true when any of the eight temp_ fields differs from its persisted counterpart.
     */
    public boolean isSave()
    {

    	if (   temp_sex != sex 
    			|| temp_is_show_male != is_show_male 
    			|| temp_is_show_female != is_show_female 
    			|| temp_radius != radius
    			|| temp_age_from != age_from
    			|| temp_age_to != age_to
    			|| temp_is_notification_likes != is_notification_likes
    			|| temp_is_notification_messages != is_notification_messages)
    		return true;
    	else
    		return false;
    }
    
    /**
     * The type chooses a follow-up action. Type 3 logs out once the request returns non-null JSON.
     * Type 2 navigates back only when nothing changed. Other values, such as the 0 used before
     * opening About, add nothing.
     */
    public void SaveSetting(int type){
    	if (isSave())
    	{
    		// The four boolean preferences are sent as 1 or 0 in the query parameters.
    		int int_is_show_male; int int_is_show_female; int int_is_notification_likes; int int_is_notification_messages;
    		if (temp_is_show_male) int_is_show_male = 1; else int_is_show_male = 0;
    		if (temp_is_show_female) int_is_show_female = 1; else int_is_show_female = 0;
    		if (temp_is_notification_likes) int_is_notification_likes = 1; else int_is_notification_likes = 0;
    		if (temp_is_notification_messages) int_is_notification_messages = 1; else int_is_notification_messages = 0;
    		// Built before the request and declared final so the callback can store exactly the
    		// values that were sent.
    		final SettingModel settingModel = new SettingModel(temp_sex, 
    														temp_radius, 
    														temp_age_from,
    														temp_age_to,
    														temp_is_show_male,
    														temp_is_show_female,
    														temp_is_notification_likes,
    														temp_is_notification_messages
    														);
    		// Each entry carries its own leading "&" and is passed to APIRequest together with the
    		// endpoint path.
    		List <String> paramsGET = new ArrayList<String>();
        	paramsGET.add("&sex="+temp_sex);
    		paramsGET.add("&radius="+temp_radius);
    		paramsGET.add("&age_from="+temp_age_from);
    		paramsGET.add("&age_to="+temp_age_to);
    		paramsGET.add("&is_show_male="+int_is_show_male);
    		paramsGET.add("&is_show_female="+int_is_show_female);
    		paramsGET.add("&is_notification_likes="+int_is_notification_likes);
    		paramsGET.add("&is_notification_messages="+int_is_notification_messages);
        	new APIRequest(getActivity(), Tags.GET, "api/setMySettings/?", paramsGET, null)
        	{
				@Override
				public void onPostExecute(JSONObject json)
				{
					
					// The local save below runs whether or not the server returned JSON; only the
					// logout follow-up depends on a response.
					if (json != null)
					{
						if (type == 3)Logout();
					}
					
					new SaveLocalSetting(context).save(settingModel);
				}											
        }.execute(); 
        
        // The persisted fields are updated as soon as the request starts, not when it completes,
        // so isSave turns false at once. A second SaveSetting before the response therefore sends
        // nothing.
        sex = temp_sex;
		radius = temp_radius;
		age_from = temp_age_from;
		age_to = temp_age_to;
		is_show_male = temp_is_show_male;
		is_show_female = temp_is_show_female;
		is_notification_likes = temp_is_notification_likes;
		is_notification_messages = temp_is_notification_messages;
		
    	}
    	else
    	{
    		if (type == 2)getActivity().onBackPressed();
    	}
    	
    
    }
    
    
    
    
	
    /**
     * Checks the given button and unchecks all others, and disables only the checked one. For
     * example, passing index 1 leaves index 0 unchecked and enabled, and index 1 checked and
     * disabled.
     */
    private void updateToggleButtons(ToggleButton checkedButton, ArrayList<ToggleButton> toggleButtons) {
        for (ToggleButton toggleButton: toggleButtons) {
        	toggleButton.setChecked(toggleButton == checkedButton);
        	toggleButton.setEnabled(toggleButton != checkedButton);
        }
    }
    
    
    /**
     * Окно-предупреждение о выходе 
     */
    private void openQuitDialog() {
        // Dialog text comes from string resources, and the buttons are labelled with fixed
        // strings.
        AlertDialog.Builder quitDialog = new AlertDialog.Builder(getActivity());
        quitDialog.setTitle(getResources().getString(R.string.exit_title));
        quitDialog.setMessage(getResources().getString(R.string.exit_text));

        quitDialog.setPositiveButton("Да", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	// When edits are pending, the logout is routed through SaveSetting(3) so the
            	// settings go out first; otherwise it starts directly.
            	if (isSave()) 
            		SaveSetting(3);
            	else 
            		Logout();
            	
            }
        });

        quitDialog.setNegativeButton("Нет", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });

        quitDialog.show();
    }
    
    public void Logout()
    {
    	// The cleanup in the callback runs after any response, including a null one.
    	new APIRequest(getActivity(), Tags.GET, "api/logout/?", null, null)
    	{
			@Override
			public void onPostExecute(JSONObject json)
			{
				if(json != null)
				{
					try
					{
						json.getInt("status");
					}
					catch (Exception e) {}
				}
				// Pending edits are sent once more with type 3 before local data is cleared.
				if(isSave())
					SaveSetting(3);
				// The cleanup empties the profile, contacts and message tables, finishes the
				// activity, resets preferences and starts Enter. An exception at any step silently
				// skips the remaining steps.
				try
				{
					ProfileDBHelper	dbHelperProfile = new ProfileDBHelper(getActivity());
					SQLiteDatabase  dbProfile = dbHelperProfile.getWritableDatabase();			
					dbProfile.delete("profile", null, null);
					dbProfile.delete("groups", null, null);
					dbProfile.delete("photos", null, null);
					dbProfile.delete("frends", null, null);
					dbHelperProfile.close();					
					
					ContactsDBHelper dbHelperContacts = new ContactsDBHelper(getActivity());
					SQLiteDatabase  dbContacts = dbHelperContacts.getWritableDatabase();		
					dbContacts.delete("contacts", null, null);
					dbHelperContacts.close();
					
					MessagesDBHelper dbHelperMessages = new MessagesDBHelper(getActivity());
					SQLiteDatabase  dbMessages = dbHelperMessages.getWritableDatabase();		
					dbMessages.delete("messages", null, null);
					dbMessages.delete("no_send_messages", null, null);
					dbHelperMessages.close();
					
					getActivity().finish();
					sPref = getActivity().getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sPref.edit();
					ed.clear();
					// After clear, these two flags are the only keys left in GlobalSettings.
					ed.putBoolean("isFirst", true);
					ed.putBoolean("IS_SHOW_HINT", false);
					ed.commit();	

					Intent i = new Intent(getActivity(),Enter.class);
					// Starts Enter with request code 10.
					startActivityForResult(i,10);
				}							
				catch (Exception e)
				{
				}
			}
					
          }.execute(); 
    }
    
    
    /**
     * Only the positive button does anything, and it calls Delete.
     */
    private void openDeleteAccountDialog() {
        AlertDialog.Builder deleteAccountDialog = new AlertDialog.Builder(getActivity());
        deleteAccountDialog.setTitle(getResources().getString(R.string.delete_account_title));
        deleteAccountDialog.setMessage(getResources().getString(R.string.delete_account_text));

        deleteAccountDialog.setPositiveButton("Да", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	Delete();
            }
        });

        deleteAccountDialog.setNegativeButton("Нет", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {            	
            }
        });

        deleteAccountDialog.show();
    }
    
    public void Delete()
    {
    	// Local data is wiped only after the server confirms the removal.
    	new APIRequest(getActivity(), Tags.GET, "api/removeProfile/?", null, null)
    	{
			@Override
			public void onPostExecute(JSONObject json)
			{
				// A null response shows an error toast only when GetAccessNetwork reports no
				// connection; if a connection is present, nothing is shown.
				if (json == null) 
				{
					
					if(!GetAccessNetwork()) 
						Toast.makeText(getActivity(), getString(R.string.error_delete), Toast.LENGTH_SHORT).show();
				
				} 
				else 
				{
					try 
					{
						// Only a status equal to ResponseStatus.OK runs the wipe. The wipe matches
						// Logout's sequence, plus a success toast.
						if(json.getInt("status") == ResponseStatus.OK )
						{	
		 					ProfileDBHelper	dbHelperProfile = new ProfileDBHelper(getActivity());
							SQLiteDatabase  dbProfile = dbHelperProfile.getWritableDatabase();			
							dbProfile.delete("profile", null, null);
							dbProfile.delete("groups", null, null);
							dbProfile.delete("photos", null, null);
							dbProfile.delete("frends", null, null);
							dbHelperProfile.close();
							
							ContactsDBHelper dbHelperContacts = new ContactsDBHelper(getActivity());
							SQLiteDatabase  dbContacts = dbHelperContacts.getWritableDatabase();		
							dbContacts.delete("contacts", null, null);
							dbHelperContacts.close();
							
							MessagesDBHelper dbHelperMessages = new MessagesDBHelper(getActivity());
							SQLiteDatabase  dbMessages = dbHelperMessages.getWritableDatabase();		
							dbMessages.delete("messages", null, null);
							dbMessages.delete("no_send_messages", null, null);
							dbHelperMessages.close();											
							getActivity().finish();
							sPref = getActivity().getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE);
							SharedPreferences.Editor ed = sPref.edit();
							ed.clear();
							ed.putBoolean("isFirst", true);
							ed.putBoolean("IS_SHOW_HINT", false);
							ed.commit();
							Toast.makeText(getActivity(), getResources().getString(R.string.delete_ok), Toast.LENGTH_SHORT).show();
							Intent i = new Intent(getActivity(),Enter.class);
							startActivityForResult(i,10);
						}	
					}							
					catch (JSONException e)	{}
				}	
			}							
          }.execute(); 
    }
    
    /**
     * Returns true only when an active network exists and reports itself connected; it uses the
     * Context cached in onCreateView.
     */
    private boolean GetAccessNetwork()
    {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) 
		{
			return true;
		}	
		else 
		{
			return false;
		}
    }
}
