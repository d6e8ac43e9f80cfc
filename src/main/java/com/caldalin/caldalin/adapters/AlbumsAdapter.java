/*
 * Fills album rows from three parallel lists kept in step by index, holding a name, a picture url
 * and a text for each album. Rows are recycled through a ViewHolder stored as the view's tag.
 * Images load through the shared ImageLoader with options from InitImageLoader and a listener that
 * animates the first display. The adapter's own lists, not ArrayAdapter's storage, back the count
 * and the items.
 */
package com.caldalin.caldalin.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.caldalin.caldalin.R;
import com.caldalin.caldalin.utils.AnimateFirstDisplayListener;
import com.caldalin.caldalin.utils.InitImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AlbumsAdapter extends ArrayAdapter<String> {

	private final Context context;
	/**
	 * The three lists must stay the same length; add and removeAll are the only methods here that
	 * change them, and both touch all three.
	 */
	private List<String> album_image;
	private List<String> album_main;
	private List<String> album_text;
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public AlbumsAdapter(Context context) {
		super(context, R.layout.row_album);
		this.context = context;
		album_image = new ArrayList<String>();
		album_main = new ArrayList<String>();
		album_text = new ArrayList<String>();
        options = new InitImageLoader(context).getOptions();
	}

	/**
	 * Appends one album to all three lists, so index i refers to the same album in each. Nothing
	 * here notifies the list view, so callers refresh it after adding.
	 */
	public void add(String object, String picture, String object_text) {
		album_main.add(object);
		album_text.add(object_text);
		album_image.add(picture);
	}

	public void removeAll() {
		album_main.clear();
		album_image.clear();
		album_text.clear();
	}

	@Override
	public int getCount() {
		return this.album_main.size();
	}

	@Override
	public int getPosition(String item) {
		// Looks up by name, so with duplicate names the index of the first match is returned, and
		// -1 if there is none.
		return album_main.indexOf(item);
	}

	@Override
	public String getItem(int index) {
		return this.album_main.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			// The context must be an Activity, or this cast throws.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.row_album, null, true);
			holder = new ViewHolder();
			holder.image = (ImageView) rowView.findViewById(R.id.album_image);
			holder.name = (TextView) rowView.findViewById(R.id.album_name);
			holder.text = (TextView) rowView.findViewById(R.id.album_text);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
        // Each bind sets the image and both texts, so a recycled row shows nothing left over from
        // its previous album.
        imageLoader.displayImage(album_image.get(position), holder.image, options, animateFirstListener);
		holder.name.setText(album_main.get(position));
		holder.text.setText(album_text.get(position));
		return rowView;
	}

	static class ViewHolder {
		public TextView name;
		public TextView text;
		public ImageView image;
	}
    public static void initImageLoader(Context context) {
		new InitImageLoader(context);
	}
}
