/*
 * Runs a one-to-one chat screen: the history comes from a local SQLite cache, is refreshed from
 * the server, and is merged into a ChatAdapter list. Data from the server is parsed into
 * MessageModel objects. writeMessagesDB joins each field into one separator-delimited column of a
 * single per-user row, and readMessagesDB splits those rows back into models to rebuild the
 * adapter. currentSendMessageModels holds the delivered messages last read from the cache, and the
 * id of its last element is the cursor that asks for newer ones. currentNoSendMessageModels
 * mirrors the undelivered messages kept for retry. onCreate shows the cache before fetching, and
 * onStart and onStop start and stop polling every ten seconds.
 */
package com.caldalin.caldalin;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.caldalin.caldalin.adapters.ChatAdapter;
import com.caldalin.caldalin.analytics.AnalyticsActivity;
import com.caldalin.caldalin.analytics.CaldalinAnalytics;
import com.caldalin.caldalin.databases.ContactsDBHelper;
import com.caldalin.caldalin.databases.MessagesDBHelper;
import com.caldalin.caldalin.models.MessageModel;
import com.caldalin.caldalin.network.APIRequest;
import com.caldalin.caldalin.parsers.MessagesParse;
import com.caldalin.caldalin.tags.ResponseStatus;
import com.caldalin.caldalin.tags.Tags;
import com.caldalin.caldalin.utils.AnimateFirstDisplayListener;
import com.caldalin.caldalin.utils.InitImageLoader;
import com.caldalin.caldalin.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * One activity serves as the click, scroll and item-click listener, so each handler tells its
 * sources apart by view id or list position.
 */
public class Chat extends AnalyticsActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	   
	/**
	 * Page size for older history: the load-more button appears only when the adapter count is a
	 * nonzero multiple of this. For example, 100 items qualifies and 73 does not.
	 */
	private int MESSAGE_CHAT_LIMIT = 50;
	
	/**
	 * Created afresh in every onStart, and cancelled in onStop and in buttonBackEvent.
	 */
	Timer timer; 
	 
	/**
	 * Joins list items into one database column; convertStringToArray splits on it again. The
	 * sequence contains no regex metacharacters, so String.split matches it literally.
	 */
	static public String strSeparator = "__,__";
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	ListView list_chat;
    Button btn_loadmore;
    Animation anim_loadmore;
    Animation anim_loadmore_back;
    
	ImageButton btn_back;
	ImageButton btn_update;
	ImageButton btn_profile;
	ImageButton btn_send;
	ImageButton btn_menu;
	RoundedImageView chat_photo;
	RelativeLayout rl_chat_match;
	ProgressBar status_update;
	ActionBar actionBar;
	EditText my_msm;
	TextView title;
	TextView chat_match_text;
	String user_id;
	String name;
	String avatar_url;
	String my_avatar;
	
	/**
	 * Datetime of the adapter's last item when the other user sent it, else 0; after a refresh it
	 * decides whether readMessagesDB may scroll to the bottom.
	 */
	long lastMessageTime;
	
	/**
	 * Turned off when a load-more page comes back empty, or when a fetch fails while the network
	 * is up; isScrollCompleted then never shows the button again.
	 */
	boolean loadMore = true;
	boolean isLoadMore = true;
	/**
	 * Older pages gathered by load-more, newest first. They are re-applied after every
	 * readMessagesDB so that a rebuilt adapter keeps them.
	 */
	List<MessageModel> currentLoadMoreMessageModels = new ArrayList<MessageModel>();
	/**
	 * Delivered messages from this user's "messages" row, oldest first as stored; the id of the
	 * last one is sent as new_than.
	 */
	List<MessageModel> currentSendMessageModels = new ArrayList<MessageModel>();
	/**
	 * Undelivered own messages (id -1), mirrored into the "no_send_messages" table whenever it
	 * changes.
	 */
	List<MessageModel> currentNoSendMessageModels = new ArrayList<MessageModel>();
	
	/**
	 * Parallel string lists where index i describes one message; writeMessagesDB clears and
	 * refills them and then joins each into a column.
	 */
	List<String> idSendDB = new ArrayList<String>();
	List<String> datetimeSendDB = new ArrayList<String>();
	List<String> is_myDB = new ArrayList<String>();
	List<String> messagesSendDB = new ArrayList<String>();
	List<String> datetimeNoSendDB = new ArrayList<String>();
	List<String> messagesNoSendDB = new ArrayList<String>();
	
	ChatAdapter chatAdapter;
	
	//FOR SCROLLING
	int currentFirstVisibleItem;
    /**
     * Latest values from onScroll, read by isScrollCompleted when scrolling stops.
     */
    int currentVisibleItemCount;
    int currentTotalItemCount;
    int currentScrollState;
    
	View header;
	View footer;
	SharedPreferences sPref;
	
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Posted to the UI thread by updateMessages. It asks only for messages newer than the last
	 * stored id, or for the full list when nothing is stored yet.
	 */
	private Runnable Timer_Tick = new Runnable() {
	    public void run() {
	    	if (currentSendMessageModels.size() > 0) { 
	    		getMyMessagesWithUser(false, -1, currentSendMessageModels.get(currentSendMessageModels.size() - 1).id);
	    	}
	    	else {
	    		getMyMessagesWithUser(false, -1, -1);
	    	}
	    	
	    }
	  };
	  
	/**
	 * The first tick runs at delay 0 and repeats every 10000 ms on the timer's own thread, which
	 * is why updateMessages hands the work to the UI thread.
	 */
	@Override
	public void onStart(){        	           
	         super.onStart();	   
	         try {
	             timer = new Timer();
	             timer.schedule(new TimerTask() {
	  	            @Override
	  	            public void run() {  
	  	            	updateMessages();           	
	  	            }       
	  	        }, 0, 10000);
	             
	         }
	         catch(Exception  e){};
	}
	   
	/**
	 * Stopping the timer halts polling while the screen is hidden; the draft text is written to
	 * the contacts row so it survives leaving.
	 */
	@Override
	public void onStop(){                            
	        super.onStop();
	        timer.cancel();
	        SaveEditText();
	     
	}
	
	  /**
	   * TimerTask.run is not on the UI thread, and the adapter and views may only be touched
	   * there.
	   */
	  private void updateMessages() 
	    { 
	    	runOnUiThread(Timer_Tick);
	    }
	
	@Override
	protected String getAnalyticsScreenName() {
		
		return "Chat Screen";
	}
	
	/**
	 * The order matters: views are looked up before listeners are attached, and the adapter exists
	 * before readMessagesDB fills it. The cache is shown at once and then replaced by the server
	 * fetch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.chat);
	    initActionBar();
	    initViews();
	    initAnimations();
	    setListeners();

	    // Image loader options
	    options = new InitImageLoader(Chat.this).getOptions();
	    
	    //GET DATA FOR PAGE
	    Intent intent = getIntent();
	    if(intent != null){
	      user_id = intent.getStringExtra("user_id");
	      name = intent.getStringExtra("name");
	      
	      // A placeholder keeps the title and the match banner from showing "null" when no name
	      // was passed.
	      if(name == null) {
	    	  name = "...";
	      }
	      
	      chat_match_text.setText(getResources().getString(R.string.match_text_in_chat) + " " + name);
	    
	      avatar_url = intent.getStringExtra("avatar_url");
	      // Restores the unsent draft that SaveEditText stored earlier and that the caller passes
	      // back in.
	      my_msm.setText(intent.getStringExtra("edit_text"));
	      
	      String lastMessage = intent.getStringExtra("last_message");
	      // The match banner shows only for a conversation with no last message; readMessagesDB
	      // hides it again if any messages load.
	      if(StringUtils.isEmptyString(lastMessage)) {
	    	  rl_chat_match.setVisibility(View.VISIBLE);
	      }
	      else {
	    	  rl_chat_match.setVisibility(View.GONE);
	      }
	      
	      imageLoader.displayImage(avatar_url, chat_photo, animateFirstListener);
	    }

	  title.setText(name);

	  chatAdapter = new ChatAdapter(this, user_id, name);
	  // The header (holding the load-more button) and the footer are added before setAdapter, as
	  // older platform versions require. The header takes list position 0, so the list positions
	  // of adapter items are shifted by one.
	  list_chat.addHeaderView(header);
	  list_chat.addFooterView(footer);
	  list_chat.setAdapter(chatAdapter);
	  
	  // Both stay hidden until isScrollCompleted decides that an older page may exist.
	  btn_loadmore.setVisibility(View.INVISIBLE);
	  header.setVisibility(View.INVISIBLE);
	  // isFirst makes readMessagesDB scroll to the newest cached message.
	  readMessagesDB(true, true);
	  getMyMessagesWithUser(false, -1, -1);
	}

	/**
	 * Replaces the default title and home icon with the actionbar_chat layout, stretched over the
	 * whole bar.
	 */
	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
	    actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.white));
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
		ActionBar.LayoutParams.MATCH_PARENT,
		ActionBar.LayoutParams.MATCH_PARENT
		);
		LayoutInflater inflator = LayoutInflater.from(this);
		View chatActionBar = inflator.inflate(R.layout.actionbar_chat, null);
		actionBar.setCustomView(chatActionBar, lp);

		
	}

	/**
	 * btn_loadmore sits in the inflated header, not in the activity layout, so it is looked up in
	 * the header view.
	 */
	private void initViews() {
		btn_back =(ImageButton) findViewById(R.id.chat_btn_back);
		btn_update =(ImageButton) findViewById(R.id.chat_btn_update);
		status_update =(ProgressBar) findViewById(R.id.chat_update);
		btn_profile =(ImageButton) findViewById(R.id.chat_btn_profile);
		btn_menu =(ImageButton) findViewById(R.id.chat_btn_menu);
		title =(TextView) findViewById(R.id.chat_title);
		rl_chat_match = (RelativeLayout) findViewById(R.id.rl_match_chat);
		chat_photo = (RoundedImageView) findViewById(R.id.chat_photo);
		chat_match_text =(TextView) findViewById(R.id.chat_match_text);
		my_msm = (EditText) findViewById(R.id.chat_msm);
		btn_send =(ImageButton) findViewById(R.id.chat_msm_send);
		list_chat =(ListView) findViewById(R.id.listView_chat);
		header = getLayoutInflater().inflate(R.layout.header_chat, null);
	    // Found on the header view because findViewById on the activity would not see a header
	    // that is not yet attached.
	    btn_loadmore = (Button)header.findViewById(R.id.btn_loadmore);
	    footer =getLayoutInflater().inflate(R.layout.footer_chat, null);
	}

	private void initAnimations() {
		anim_loadmore =  AnimationUtils.loadAnimation(this, R.anim.loadmore);
		anim_loadmore_back =  AnimationUtils.loadAnimation(this, R.anim.loadmore_back);
	}

	private void setListeners() {
		btn_back.setOnClickListener(this);
		btn_update.setOnClickListener(this);
		btn_profile.setOnClickListener(this);
		btn_menu.setOnClickListener(this);
		title.setOnClickListener(this);
		chat_photo.setOnClickListener(this);
		my_msm.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		list_chat.setOnScrollListener(this);
		list_chat.setOnItemClickListener(this);
		btn_loadmore.setOnClickListener(this);
	}

	/**
	 * Fetches messages exchanged with user_id. A value of -1 leaves out older_than or new_than,
	 * and isLoadMore selects whether the result replaces the list or adds an older page. The
	 * progress bar stands in for the update button until any reply, including none, arrives.
	 */
	private void getMyMessagesWithUser(final boolean isLoadMore, 
			int oldMessages, 
			final int newMessages) {
		
		btn_update.setVisibility(View.INVISIBLE);
		status_update.setVisibility(View.VISIBLE);
		
		try {
			// The lookup of the adapter's last item sits in a try; on any exception it is logged
			// and lastMessageTime keeps its previous value.
			if (chatAdapter.getItem(chatAdapter.getCount()-1).isMyPost) {
				lastMessageTime = 0;
			}
			else {
				lastMessageTime = chatAdapter.getItem(chatAdapter.getCount()-1).datetime;
			}
			
		}
		catch(Exception  e){
			Log.e("CHAT", "get messages with user error", e); 
		};

		List<String> paramsGET = new ArrayList<String>();
		// Each parameter is already formatted as "&key=value".
		paramsGET.add("&user_id=" + user_id);
		if (oldMessages != -1) {
			paramsGET.add("&older_than=" + oldMessages);
		}
		if (newMessages != -1) {
			paramsGET.add("&new_than=" + newMessages);
		}

		new APIRequest(Chat.this, Tags.GET, "api/getMessagesWithUser/?", paramsGET, null) {
			@Override
	        public void onPostExecute(JSONObject json) {
				if (json != null) {

					try {
						if (json.getInt("status") == ResponseStatus.OK) {
							MessagesParse messagesParse = new MessagesParse();
				    		List<MessageModel> messageModels = messagesParse.parse(json);
				    		
				    		for (int i = 0; i < messageModels.size(); i++) {
				    			// Direction 2 marks this user's own messages, the same convention
				    			// that readMessagesDB and sendMessange use. Everything from the
				    			// server is flagged as delivered.
				    			if (messageModels.get(i).direction == 2) {
				    				messageModels.get(i).avatar = my_avatar;
				    				messageModels.get(i).isMyPost = true;
				    				messageModels.get(i).toSend = true;
				    				messageModels.get(i).isSend = true;
				    			}
				    			else {
				    				messageModels.get(i).avatar = avatar_url;
				    				messageModels.get(i).isMyPost = false;
				    				messageModels.get(i).toSend = true;
				    				messageModels.get(i).isSend = true;
				    			}
				    		}
							
				    		if (!isLoadMore) {
				    			// A request for only the newer messages keeps the stored ones
				    			// ahead of them.
				    			if (newMessages != -1) {
				    				// For example, if ids 1 to 10 are stored and new_than=10
				    				// returns 11 and 12, the list becomes 1 to 12 and the whole
				    				// list is rewritten to the cache.
				    				messageModels.addAll(0, currentSendMessageModels);
				    			}
				    			try {
				    				// A refresh rebuilds the adapter from the database after
				    				// storing that list, rather than merging in the adapter.
				    				chatAdapter.clear();
				    				chatAdapter.removeAll();
				    				
				    				// When the newest fetched datetime differs from
				    				// lastMessageTime, isNew lets readMessagesDB scroll to it;
				    				// when they are equal the user's scroll position stays. An
				    				// empty result makes get(size-1) throw, and the catch below
				    				// takes the isNew path.
				    				if(messageModels.get(messageModels.size()-1).datetime != lastMessageTime) {
				    					writeMessagesDB(messageModels, true);
					    				readMessagesDB(false, true);
				                     }
				                 else {
				    		    		writeMessagesDB(messageModels, true);
					    				readMessagesDB(false, false);
				                 }
				            }
				            catch(Exception  e){
				            	// Reached when the result list is empty or the comparison fails,
				            	// so the cache is still rewritten and reloaded.
				            	writeMessagesDB(messageModels, true);
			    				readMessagesDB(false, true);
				            };
						} 
				    	else {
				    		
				    		// Load-more path: pages are kept newest first, and an empty page means
				    		// nothing older remains.
				    		if (messageModels.size() > 0) {
				    			if (currentLoadMoreMessageModels.size() == 0) {
				    				Collections.sort(messageModels, new UnderMessageModelsComparator());
				    				currentLoadMoreMessageModels = messageModels;
				    			}
				    			else {
				    				Collections.sort(messageModels, new UnderMessageModelsComparator());
				    				currentLoadMoreMessageModels.addAll(messageModels);
				    			}
				    			
				    			updateAdapter(messageModels);
				    			// Positions the list by the size of the page just fetched rather
				    			// than jumping to either end.
				    			list_chat.setSelection((messageModels.size() - 1));
				    		}
				    		else {
				    			loadMore = false;
				    		}				    		
				    	}					
					}
						else {
							// A failure while offline leaves loadMore on, so paging can resume
							// once the connection returns.
							if (GetAccessNetwork())
							loadMore = false;
						}
						
					} catch (Exception  e){};					
				}
				
				// Runs whether or not a response arrived, so the progress state never stays on.
				footer.setVisibility(View.GONE);
				btn_update.setVisibility(View.VISIBLE);
				status_update.setVisibility(View.INVISIBLE);	
			};
		}.execute();
	}

	/**
	 * Rebuilds the list from the cache. Delivered messages for this user come from "messages" and
	 * pending ones from "no_send_messages"; they are merged oldest first and added to the adapter,
	 * and then earlier load-more pages are re-applied. isFirst always scrolls to the bottom, while
	 * isNew scrolls only when the newest message came from the other user.
	 */
	private void readMessagesDB(final boolean isFirst, final boolean isNew) {
			    	
		List<MessageModel> messageModels = new ArrayList<MessageModel>();
		
		try {
			MessagesDBHelper dbHelper=new MessagesDBHelper(this);

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor c = db.query("messages", null, null, null, null, null, null);
			
			 if (c.moveToFirst()) {

			      int useridColIndex = c.getColumnIndex("user_id");
			      int idColIndex = c.getColumnIndex("id");
			      int datetimeColIndex = c.getColumnIndex("datetime");
			      int ismyColIndex = c.getColumnIndex("is_my");
			      int messageColIndex = c.getColumnIndex("message");
			      
			      do {
			    	  // A user_id that is not a number throws here; the outer catch then ends the
			    	  // read of this table with nothing taken from it.
			    	  int user_idDB =Integer.valueOf(c.getString(useridColIndex));
			    	  int user =Integer.valueOf(user_id);
			    	  
			    	  if (user == user_idDB) {
			    		  	String[] id = convertStringToArray(c.getString(idColIndex));
			    		  	String[] datetime = convertStringToArray(c.getString(datetimeColIndex));
			    			String[] is_my = convertStringToArray(c.getString(ismyColIndex));
			    			String[] message = convertStringToArray(c.getString(messageColIndex));
			    			
			    			for (int i = 0; i < message.length; i++) {
								try {
									// is_my values were written with String.valueOf(boolean). The
									// per-item try skips an entry whose id or datetime fails to
									// parse, or whose column arrays are of unequal length.
									if (!Boolean.valueOf(is_my[i])) {
										MessageModel messageModel = new MessageModel(Integer.valueOf(id[i]), avatar_url, Long.valueOf(datetime[i]), 1, message[i], false, true, true);
			    						messageModels.add(messageModel);
									}
									else {
										MessageModel messageModel = new MessageModel(Integer.valueOf(id[i]), my_avatar, Long.valueOf(datetime[i]), 2, message[i], true, true, true);
			    						messageModels.add(messageModel);
									}
								} catch (Exception  e){};												
							}
	    					
	    					if (messageModels.size() > 0) {
	    						rl_chat_match.setVisibility(View.GONE);
	    					}
	    					
	    					// writeMessagesDB deletes before it inserts, so one row per user is
	    					// expected, and this snapshot sets the new_than cursor.
	    					currentSendMessageModels = new ArrayList<MessageModel>(messageModels);
						} 
			      } while (c.moveToNext());
			    } 
			    
	        c.close();
	        dbHelper.close();
	    }catch (Exception e) {}
		
		try {
			MessagesDBHelper dbHelper=new MessagesDBHelper(this);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor c = db.query("no_send_messages", null, null, null, null, null, null);
			
			 if (c.moveToFirst()) {

			      int useridColIndex = c.getColumnIndex("user_id");
			      int datetimeColIndex = c.getColumnIndex("datetime");
			      int messageColIndex = c.getColumnIndex("message");
			      
			      do {
			    	  int user_idDB =Integer.valueOf(c.getString(useridColIndex));
			    	  int user =Integer.valueOf(user_id);
			    	  
			    	  if (user == user_idDB) {
		    		  	String[] datetime = convertStringToArray(c.getString(datetimeColIndex));
		    			String[] message = convertStringToArray(c.getString(messageColIndex));
		    			
		    			// Cleared before refilling, so repeated reads do not duplicate pending
		    			// messages.
		    			currentNoSendMessageModels.clear();
		    			
		    			for (int i = 0; i < message.length; i++) {
							try {
								// Id -1 and isSend false mark the message as undelivered: loadMore
								// skips it and onItemClick offers a retry for it.
								MessageModel messageModel = new MessageModel(-1, my_avatar, Long.valueOf(datetime[i]), 2, message[i], true, true, false);
								messageModels.add(messageModel);
								currentNoSendMessageModels.add(messageModel);
							} catch (Exception  e){};												
						}
    					
    					if (messageModels.size() > 0) {
    						rl_chat_match.setVisibility(View.GONE);
    					}
			    	  }
			      } while (c.moveToNext());
			    } 
			    
	        c.close();
	        dbHelper.close();
	    }catch (Exception e) {}
		
		// Sorting by datetime places pending messages among delivered ones in time order.
		Collections.sort(messageModels, new MessageModelsComparator());
		addAdapter(messageModels);
		updateAdapter(currentLoadMoreMessageModels);
		
		if (isFirst) {
			list_chat.setSelection(list_chat.getCount()-1);
		}
		
		// Scrolls to the bottom for a refresh only when the newest message is from the other user,
		// so the reader is not moved after their own send.
		if (currentSendMessageModels.size() > 0 && !messageModels.get((messageModels.size()-1)).isMyPost ) {
			if (isNew)
			list_chat.setSelection(list_chat.getCount()-1);
		}
		
	}
	
	/**
	 * Resets the four delivered-message columns before writeMessagesDB rebuilds them.
	 */
	private void ClearSendListsDB() {
		idSendDB.clear();
		datetimeSendDB.clear();
		is_myDB.clear();
		messagesSendDB.clear(); 
	}
	
	/**
	 * Resets the two pending-message columns before writeMessagesDB rebuilds them.
	 */
	private void ClearNoSendListsDB() {
		datetimeNoSendDB.clear();
		messagesNoSendDB.clear(); 
	}
	
	/**
	 * Writes the full list for this user to "messages" when isSend is true, or to
	 * "no_send_messages" when it is false. The user's old row is deleted and then one new row is
	 * inserted. For example, ids 5 and 6 are stored as "5__,__6". Database errors are swallowed.
	 */
	private void writeMessagesDB(List<MessageModel> messageModels, boolean isSend) {
		
		if (isSend) {
			ClearSendListsDB();
			for (int i = 0; i < messageModels.size(); i++) {
				idSendDB.add(String.valueOf(messageModels.get(i).id));
				datetimeSendDB.add(String.valueOf(messageModels.get(i).datetime));
				is_myDB.add(String.valueOf(messageModels.get(i).isMyPost));
				messagesSendDB.add(messageModels.get(i).message);
			}
		}
		else {
			ClearNoSendListsDB();
			for (int i = 0; i < messageModels.size(); i++) {
				datetimeNoSendDB.add(String.valueOf(messageModels.get(i).datetime));
				messagesNoSendDB.add(messageModels.get(i).message);
			}
		}
		    	
		try {
			MessagesDBHelper dbHelper=new MessagesDBHelper(this);
		    SQLiteDatabase db = dbHelper.getWritableDatabase();
		    
		    if (isSend) {
		    	db.delete("messages", "user_id = ?", new String[] { String.valueOf(user_id) });	
		    }
		    else {
		    	db.delete("no_send_messages", "user_id = ?", new String[] { String.valueOf(user_id) });
		    }
	    	
			ContentValues cv = new ContentValues();
			// user_id goes in as a string, and readMessagesDB parses it back with Integer.valueOf.
			cv.put("user_id", user_id);
			
			if (isSend) {
				cv.put("id", convertListToString(idSendDB));
				cv.put("datetime", convertListToString(datetimeSendDB));
				cv.put("is_my", convertListToString(is_myDB));
				cv.put("message", convertListToString(messagesSendDB));
				db.insert("messages", null, cv);	
			}
			else {
				cv.put("datetime", convertListToString(datetimeNoSendDB));
				cv.put("message", convertListToString(messagesNoSendDB));
				db.insert("no_send_messages", null, cv);
			}
			
		    dbHelper.close();
		}catch (Exception e) {}
		
	}
	
	/**
	 * For example, ["a","b","c"] gives "a__,__b__,__c"; a single item gets no separator, and an
	 * empty list gives "".
	 */
	public static String convertListToString(List<String> messages) {
		String str = "";
		for (int i = 0; i < messages.size(); i++) {
			str = str + messages.get(i);
		    if (i < messages.size() - 1) {
		      str = str + strSeparator;
		    }
		  }
		return str;
	}
	
	/**
	 * An empty column splits into one empty element, which the number parsing in readMessagesDB
	 * rejects, so that item is skipped.
	 */
	public static String[] convertStringToArray(String str){
		return str.split(strSeparator);
	}
	
	  
	/**
	 * The back button and the title both save state before leaving. The update button issues the
	 * same incremental request as Timer_Tick.
	 */
	@Override
	public void onClick(View v) {
			switch (v.getId())
			{
			case R.id.chat_btn_back: buttonBackEvent();
				onBackPressed();
				break;
			case R.id.chat_title: buttonBackEvent();
			  onBackPressed();
			  break;
			case R.id.chat_btn_update:
				if (currentSendMessageModels.size() > 0) {
					getMyMessagesWithUser(false, -1, currentSendMessageModels.get(currentSendMessageModels.size() - 1).id);
				}
				else {
					getMyMessagesWithUser(false, -1, -1);
				} 
				break;
			case R.id.chat_btn_profile:  showInfo(name, user_id); break;
			case R.id.chat_btn_menu:  showActions(); break;
			case R.id.chat_photo:  showInfo(name, user_id); break;
			case R.id.chat_msm_send: sendMessange(my_msm.getText().toString()); break;
			case R.id.btn_loadmore: loadMore(); break;
			default: break;
			}
		}

	/**
	 * Item index 0 opens the block dialog, index 1 opens the report dialog, and any other index
	 * cancels.
	 */
	private void showActions() {
		CharSequence[] items = {"ЗАБЛОКИРОВАТЬ", "ПОЖАЛОВАТЬСЯ", "ОТМЕНА"};
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	            switch (item) {
		            case 0: openDialogBlock();
			            break;
		            case 1: openDialogDeclare();
					    break;
		            default: dialog.cancel();
				    break;
	            }
	            
	        }
	    });
	    builder.show();
	}
	
	/**
	 * The options-menu entries open the same two dialogs as showActions.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	    boolean handled;
	    switch(item.getItemId()){
	         case R.id.action_chat_block: openDialogBlock();
	              handled = true; break;
	         case R.id.action_chat_declare: openDialogDeclare();
	              handled = true; break;
	         default: handled = super.onOptionsItemSelected(item); break;
	    }
	    return handled;
	}   
	
	/**
	 * Only the empty string is ignored, so text made only of spaces is still sent. The message
	 * appears at once as undelivered; on OK a full refetch rebuilds the list with the server's
	 * copy, and on no reply it is kept as pending.
	 */
	private void sendMessange(String text) {
		if(!text.matches("")) {
			  
			  // The timestamp is in seconds. Id -1, toSend false and isSend false mark a message
			  // that is still on its way.
			  final MessageModel messageModel = new MessageModel(-1, my_avatar, System.currentTimeMillis()/1000, 2, text, true, false, false);
			  addAdapter(messageModel);
			  List<String> paramsGET = new ArrayList<String>();
			  paramsGET.add("&user_id=" + user_id);
			  // Uri.encode percent-encodes the text so that characters like & or = cannot break
			  // the parameters.
			  paramsGET.add("&text=" + Uri.encode(messageModel.message));
				
				new APIRequest(Chat.this, Tags.GET, "api/sendMessageToUser/?", paramsGET, null) {
					@Override
			        public void onPostExecute(JSONObject json) {
						// Status 0 means no reply: offline or the request failed.
						if (json != null && json.optInt("status") != 0) {
							try {
								if (json.getInt("status") == ResponseStatus.OK) {
					            	getMyMessagesWithUser(false, -1, -1);
					            }
					            else if (json.getInt("status") == ResponseStatus.ERROR_SEND_MESSAGE) {
					            	Toast.makeText(Chat.this, getResources().getString(R.string.error_send_message), Toast.LENGTH_SHORT).show();
					            }
							} catch (Exception  e){Log.e("CHAT", "send message error", e);};
						}
						else {
							// Marked as failed so that onItemClick will offer a retry for it.
							messageModel.toSend = true;
							messageModel.isSend = false;
							// The pending message may have moved, or left the adapter with a reload
							// that came first.
							int position = chatAdapter.getPosition(messageModel);
							if (position != -1)
								setAdapter(position, messageModel);
							// The whole pending list is rewritten each time, because
							// writeMessagesDB replaces the user's row.
							currentNoSendMessageModels.add(messageModel);
							writeMessagesDB(currentNoSendMessageModels, false);
						}
						
					}
				}.execute();

			  
			  // Runs right after the request starts, without waiting for the reply.
			  rl_chat_match.setVisibility(View.GONE);
			  my_msm.setText("");
			 }
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header and the last is the footer, so adapter indexes are one less
		// than list positions.
		if (position > 0 && position <= chatAdapter.getCount() && !chatAdapter.getItem(position - 1).isSend) {
			openDialogSendMessage(position - 1);
		}
		
	}
	
	/**
	 * Asks for confirmation and then calls blockUser. Online, any status other than OK shows an
	 * error and the screen stays. Otherwise the screen is left, and the confirmation wording
	 * depends on whether the network is up.
	 */
	private void openDialogBlock() {
	    AlertDialog.Builder builder_blok = new AlertDialog.Builder(this);
		builder_blok.setTitle(getResources().getString(R.string.action_chat_block));
	    builder_blok.setMessage(getResources().getString(R.string.block_user_info) + " " + name + "?");
	    

	    builder_blok.setPositiveButton("Да", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int id) {
	    	
	    	  List<String> paramsGET = new ArrayList<String>();
			  paramsGET.add("&user_id=" + user_id);
			  
			new APIRequest(Chat.this, Tags.GET, "api/blockUser/?", paramsGET, null) {
				@Override
		        public void onPostExecute(JSONObject json) {
					CaldalinAnalytics.hitEvent("Block User");					
				      
				      try{
							// Offline the request is queued; online only status 1 is a block.
							if (GetAccessNetwork() && json.optInt("status") != ResponseStatus.OK) {
								Toast.makeText(Chat.this, getResources().getString(R.string.error_block), Toast.LENGTH_SHORT).show();
								return;
							}
							// More than one activity in the top task means the chat can go back to
							// a previous screen; otherwise MainActivity is started in its place.
							if(getTopTaskActivityCount("com.caldalin.caldalin") > 1){
				   	    		Chat.this.onBackPressed();
						 	}
						 	else{
							 	Intent intent = new Intent(Chat.this, MainActivity.class);
							 	startActivityForResult(intent,1);
						 	}
							
							if (GetAccessNetwork())
							Toast.makeText(Chat.this, getResources().getString(R.string.block_user_ok_part1) + " " + name 
								+ " " + getResources().getString(R.string.block_user_ok_part2), Toast.LENGTH_SHORT).show();
							     else  
							    	Toast.makeText(Chat.this, getResources().getString(R.string.block_user_ok_part1) + " " + name + 
									" " + getResources().getString(R.string.block_user_ok_part3), Toast.LENGTH_SHORT).show(); 
				      }
				      catch(Exception  e){};
				}
			}.execute();

	      }
	    });
	    builder_blok.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int id) {
	        dialog.cancel();
	      }
	    });

	    builder_blok.show();
	}
	  
	/**
	 * position is an adapter index. Option 0 resends the message and option 1 deletes it; both
	 * first drop the message from the pending list and the cache.
	 */
	private void openDialogSendMessage(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] itemsListEventMessage = {"Повторить отправку", "Удалить"};
		builder.setItems(itemsListEventMessage, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int item) {
			  switch (item)
			  {
			  // The object in the adapter is the same instance that was put into
			  // currentNoSendMessageModels, so remove finds it.
			  case 0: currentNoSendMessageModels.remove(chatAdapter.getItem(position));
				  	  writeMessagesDB(currentNoSendMessageModels, false);
				  	  // The text is read before remove(position) discards the item; sendMessange
				  	  // then adds it again as a fresh message.
				  	  String tempText = chatAdapter.getItem(position).message;
				  	  chatAdapter.remove(position);
				  	  chatAdapter.notifyDataSetChanged();
				      sendMessange(tempText);
				      break;
			  case 1: currentNoSendMessageModels.remove(chatAdapter.getItem(position));
			      	  writeMessagesDB(currentNoSendMessageModels, false);
			      	  chatAdapter.remove(position);
			      	  chatAdapter.notifyDataSetChanged();
			      	  break;
			  }
		  }
		});
		builder.show();
	}
	
	/**
	 * The keyboard is forced up for the report text field. Sending with empty text reopens a new
	 * dialog with a warning; otherwise abuse is called and the success toast shows on any reply.
	 */
	private void openDialogDeclare() {
		ShowKeyboard();
		  AlertDialog.Builder builder_declare = new AlertDialog.Builder(this);
		  builder_declare.setTitle(getResources().getString(R.string.action_chat_declare));

		  final View v = getLayoutInflater().inflate(R.layout.declare, null);
		  builder_declare.setView(v);
		  final EditText declare = (EditText) v.findViewById(R.id.editText_declare);

		  builder_declare.setPositiveButton("Отправить", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		      // matches("") is true only for the empty string.
		      if(declare.getText().toString().matches("")) 
		      {	    	 
		    	  dialog.dismiss();
		    	  openDialogDeclare();
		    	  Toast.makeText(Chat.this, getResources().getString(R.string.error_declare_null), Toast.LENGTH_SHORT).show();
		      }
		      else
		      {
		    	 HideKeyboard();
		    	 List<String> paramsGET = new ArrayList<String>();
				  paramsGET.add("&user_id=" + user_id);
				  paramsGET.add("&text=" + Uri.encode(declare.getText().toString()));
		    	  
				  new APIRequest(Chat.this, Tags.GET, "api/abuse/?", paramsGET, null) {
						@Override
				        public void onPostExecute(JSONObject json) {
							CaldalinAnalytics.hitEvent("Report User");
							
							try {
					            	Toast.makeText(Chat.this, getResources().getString(R.string.declare_user_ok), Toast.LENGTH_SHORT).show();                
					            }
						      catch(Exception  e){};
						}
					}.execute();
				  
		    	dialog.dismiss();
		      }
		    }
		  });
		  builder_declare.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	HideKeyboard();
		        dialog.cancel();
		    }
		  });

		  builder_declare.show();
	}
	
	/**
	 * Opens Info for this user with forChat set, under request code 1.
	 */
	private void showInfo(String name, String user_id) {
		Intent intent = new Intent(this, Info.class);
		Bundle extras = new Bundle();
		extras.putString("id", user_id);
		extras.putString("name", name);
		extras.putBoolean("forChat", true);
		intent.putExtras(extras);
		startActivityForResult(intent, 1);
	}
	
		
	/**
	 * Runs before every exit from the chat: it saves the draft and updates the contacts row's
	 * last-message fields. When the adapter is empty those fields are set to null.
	 */
	private void buttonBackEvent() {
		HideKeyboard();
		SaveEditText();
		// The last message is copied only when it is undelivered or the device is offline.
		if (chatAdapter.getCount() > 0) {
			if (!chatAdapter.getItem(chatAdapter.getCount()-1).isSend ||
					!GetAccessNetwork())
			SaveLastMessage();
		}
		else
		{
			DeleteLastMessage();
		}
		
		timer.cancel();
	}
	
	/**
	 * Copies the text, the delivered flag and the datetime of the adapter's last item into this
	 * user's contacts row; the caller ensures the adapter is not empty.
	 */
	private void SaveLastMessage() {
		ContactsDBHelper dbHelper=new ContactsDBHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
	    ContentValues cv = new ContentValues();
	    cv.put("last_message", chatAdapter.getItem(chatAdapter.getCount()-1).message);
		cv.put("is_send", chatAdapter.getItem(chatAdapter.getCount()-1).isSend);
	    cv.put("datetime", chatAdapter.getItem(chatAdapter.getCount()-1).datetime);
	    db.update("contacts", cv, "user_id = ?", new String[] { String.valueOf(user_id) });
	    dbHelper.close();
	}
	
	private void DeleteLastMessage() {
		ContactsDBHelper dbHelper=new ContactsDBHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
	    ContentValues cv = new ContentValues();
	    cv.putNull("last_message");
	    cv.putNull("is_send");
	    cv.putNull("datetime");
	    db.update("contacts", cv, "user_id = ?", new String[] { String.valueOf(user_id) });
	    dbHelper.close();
	}
	
	/**
	 * Saves the current input as this user's draft; onCreate restores it through the "edit_text"
	 * extra.
	 */
	private void SaveEditText() {
		ContactsDBHelper dbHelper=new ContactsDBHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
	    ContentValues cv = new ContentValues();
	    cv.put("edit_text", my_msm.getText().toString());
	    db.update("contacts", cv, "user_id = ?", new String[] { String.valueOf(user_id) });
	    dbHelper.close();
	}
	
	/**
	 * Only records the values; the decision waits until the scroll state changes.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        this.currentTotalItemCount = totalItemCount;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.currentScrollState = scrollState;
        this.isScrollCompleted();
	}
	
    /**
     * Shows the load-more header when the list rests at the top and a full multiple of
     * MESSAGE_CHAT_LIMIT items is loaded, the device is online, loadMore is on and the button is
     * still hidden. Pending messages count toward the total.
     */
    private void isScrollCompleted() {
        if ( this.currentFirstVisibleItem <= 0 && chatAdapter.getCount() >= MESSAGE_CHAT_LIMIT &&
        	 this.currentVisibleItemCount > 0 
        		  && this.currentScrollState == SCROLL_STATE_IDLE && GetAccessNetwork()
        		  && loadMore && btn_loadmore.getVisibility() == View.INVISIBLE
        		  && chatAdapter.getCount() != 0 && (chatAdapter.getCount() % MESSAGE_CHAT_LIMIT == 0)) {

        	// The header and the button are shown together, and loadMore hides them together
        	// again.
        	header.setVisibility(View.VISIBLE);
        	
        	btn_loadmore.setVisibility(View.VISIBLE);
        	btn_loadmore.startAnimation(anim_loadmore);
        }
    }
    
	/**
	 * Adds one message on the UI thread and scrolls to it.
	 */
	public void addAdapter(final MessageModel messageModel) {
		runOnUiThread(new Runnable() {
			public void run() {
				chatAdapter.add(messageModel);
				chatAdapter.notifyDataSetChanged();
				// With the header at list position 0, list position getCount() is the last
				// message.
				list_chat.setSelection(chatAdapter.getCount());
			}
		});
	}
	
	/**
	 * Adds a batch without scrolling; readMessagesDB handles scrolling itself.
	 */
	public void addAdapter(final List<MessageModel> messageModels) {
		runOnUiThread(new Runnable() {
			public void run() {
				chatAdapter.addAll(messageModels);
				chatAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Hands the list to ChatAdapter.update on the UI thread and then redraws.
	 */
	public void updateAdapter(final List<MessageModel> messageModels) {
		runOnUiThread(new Runnable() {
			public void run() {
				chatAdapter.update(messageModels);
				chatAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Replaces the item at an adapter index and scrolls to the last message.
	 */
	public void setAdapter(final int position, final MessageModel messageModel) {
		runOnUiThread(new Runnable() {
			public void run() {
				chatAdapter.set(position, messageModel);
				chatAdapter.notifyDataSetChanged();
				list_chat.setSelection(chatAdapter.getCount());
			}
		});
	}
	
	/**
	 * Uses the id of the first adapter item that has a server id as older_than, skipping pending
	 * items with id -1. If no item has one, nothing is requested and the button stays visible.
	 */
	private void loadMore() {
		   
		for(int i = 0; i < chatAdapter.getCount(); i++) {
			if(chatAdapter.getItem(i).id != -1) {
				getMyMessagesWithUser(true, chatAdapter.getItem(i).id, -1);
				btn_loadmore.startAnimation(anim_loadmore_back);
				btn_loadmore.setVisibility(View.INVISIBLE);
				header.setVisibility(View.INVISIBLE);
				break;
			}
		}	
	}
	
	/**
	 * Returns numActivities of the first entry from getRunningTasks, or 0 when the list is empty.
	 */
	@SuppressWarnings("deprecation")
	public int getTopTaskActivityCount(String aPackage) {

		ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
		Iterator<ActivityManager.RunningTaskInfo> iterator = tasks.iterator();
		int numActivities = 0;

		// Activity count of the topmost task
		if (iterator.hasNext()) {
		   numActivities = iterator.next().numActivities;
		}
		
		return numActivities;
	}
	
	/**
	 * True only when an active network exists and reports that it is connected.
	 */
	private boolean GetAccessNetwork() {
	    ConnectivityManager connMgr = (ConnectivityManager) 
	        this.getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * The back key runs the same save-and-stop step as the back button, and then default handling
	 * continues.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	buttonBackEvent();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Forces the soft keyboard up so that the report dialog's text field can be typed in.
	 */
	private void ShowKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); 
	}
	
	/**
	 * Sets the window's soft-input mode to always hidden instead of dismissing the keyboard
	 * directly.
	 */
	private void HideKeyboard() {      
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	// Newest first
	public class UnderMessageModelsComparator implements Comparator<MessageModel>{

	    @Override
	    public int compare(MessageModel lhs, MessageModel rhs) {
	        // For example, datetimes 5 and 9 give -1 for (9, 5), so 9 sorts before 5.
	        return lhs.datetime > rhs.datetime ? -1 : (lhs.datetime < rhs.datetime ) ? 1 : 0;
	    }
	}
	
	// Oldest first
	public class MessageModelsComparator implements Comparator<MessageModel>{

	    @Override
	    public int compare(MessageModel lhs, MessageModel rhs) {
	        // For example, datetimes 5 and 9 give -1 for (5, 9), so 5 sorts before 9; equal
	        // datetimes return 0.
	        return lhs.datetime < rhs.datetime ? -1 : (lhs.datetime > rhs.datetime) ? 1 : 0;
	    }
	}
	  
}
