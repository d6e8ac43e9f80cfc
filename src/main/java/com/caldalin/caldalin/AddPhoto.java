/*
 * Shows the add_photos layout and nothing more; it holds no state or listeners of its own.
 */
package com.caldalin.caldalin;

import android.app.Activity;
import android.os.Bundle;

public class AddPhoto extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_photos);
	}

}
