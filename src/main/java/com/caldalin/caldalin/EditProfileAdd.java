/*
 * Album picker for adding a photo. It shows a white action bar with the up arrow enabled and the
 * add_photo title, above a list backed by an AlbumsAdapter holding three fixed album entries.
 * Pressing the up arrow goes back.
 */
package com.caldalin.caldalin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.caldalin.caldalin.adapters.AlbumsAdapter;

/**
 * Lint's NewApi check is suppressed for the getActionBar calls below.
 */
@SuppressLint("NewApi")
public class EditProfileAdd extends Activity  {

	ListView list_albums;
	AlbumsAdapter albumsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile_add);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(android.R.color.transparent);

		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.white));
		getActionBar().setTitle(getResources().getString(R.string.add_photo));

		list_albums = (ListView) findViewById(R.id.listView_albums);

		albumsAdapter = new AlbumsAdapter(this);

		// The entries are hard-coded strings, so the list is the same on every launch.
		albumsAdapter.add("Instagram Photos",
				"http://images.example/uploads/album-1.jpg",
				"33 photos");
		albumsAdapter
				.add("Cover Photos",
						"http://images.example/uploads/album-2.png",
						"5 photo");
		albumsAdapter
				.add("Profile Photos",
						"http://images.example/uploads/album-3.jpg",
						"50 photos");
		
		list_albums.setAdapter(albumsAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled here; everything else goes to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

}
