/*
 * Lists chat contacts with avatar, name, last message, time and markers for new and unsent,
 * filtered by a name search. Every contact is kept in all, while the shown list is rebuilt from
 * all and the query in notifyDataSetChanged, so added contacts appear only after that call. search
 * sets the query and refreshes. getCount, getItem and getPosition work on the filtered list, while
 * getMessageModels returns the full one.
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
import com.squareup.picasso.Picasso;
import com.caldalin.caldalin.R;
import com.caldalin.caldalin.models.MessageModel;
import com.caldalin.caldalin.utils.GetDate;
import com.caldalin.caldalin.utils.InitImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends ArrayAdapter<MessageModel> {

	private final Context context;
	private List<MessageModel> messageModels;
	// Every contact; messageModels holds those whose name contains query, as of the last
	// notifyDataSetChanged.
	private List<MessageModel> all = new ArrayList<MessageModel>();
	/**
	 * Stored lowercased by search, to match the lowercased names it is compared with.
	 */
	private String query = "";
	DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

	public ContactsAdapter(Context context) {
		super(context, R.layout.row_contact);
		this.context = context;
		messageModels = new ArrayList<MessageModel>();
        InitImageLoader init = new InitImageLoader(context);
        options = init.getOptions();
	}

	/**
	 * Adds to all only; the row appears after the next notifyDataSetChanged or search, and only if
	 * its name matches the query.
	 */
	@Override
	public void add(MessageModel messageModel) {
		all.add(messageModel);
	}

	public void addAll(List<MessageModel> contacts) {
		all.addAll(contacts);
	}

	/**
	 * Also clears the shown list, so getCount drops to 0 at once, though the view redraws only
	 * after a notify.
	 */
	public void removeAll() {
		all.clear();
		messageModels.clear();
	}

	@Override
	public int getCount() {
		return this.messageModels.size();
	}

	@Override
	public int getPosition(MessageModel item) {
		// Positions refer to the filtered list, so the same contact can move when the query
		// changes.
		return messageModels.indexOf(item);
	}

	@Override
	public MessageModel getItem(int index) {
		return this.messageModels.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.row_contact, null, true);
			holder = new ViewHolder();
			holder.image = (ImageView) rowView.findViewById(R.id.contact_photo);
			holder.name = (TextView) rowView.findViewById(R.id.contact_name);
			holder.text = (TextView) rowView.findViewById(R.id.contact_text);
			holder.datetime = (TextView) rowView.findViewById(R.id.contact_time);
			holder.indicator = (ImageView) rowView
					.findViewById(R.id.contact_indicator_new);
			holder.indicator_send = (ImageView) rowView
					.findViewById(R.id.contact_indicator_send);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
        // The avatar is loaded with Picasso here, not with imageLoader and options.
        Picasso.with(context).load(messageModels.get(position).avatar).into(holder.image);
		holder.name.setText(messageModels.get(position).name);
		holder.text.setText(messageModels.get(position).last_message);
		holder.datetime.setText(GetDate.formatDate(
				messageModels.get(position).datetime,
				"dd.MM.yyyy HH:mm"));
		// Both indicators are set either way on each bind, so recycled rows don't keep the
		// previous contact's markers.
		if (messageModels.get(position).is_new)
			holder.indicator.setVisibility(View.VISIBLE);
		else
			holder.indicator.setVisibility(View.GONE);
		if (!messageModels.get(position).is_send)
			holder.indicator_send.setVisibility(View.VISIBLE);
		else
			holder.indicator_send.setVisibility(View.GONE);

		return rowView;
	}

	/**
	 * Returns the full unfiltered list, and it is the adapter's own list, so changes made through
	 * it show after the next notifyDataSetChanged.
	 */
	public List<MessageModel> getMessageModels() {
		return all;
	}

	/**
	 * Shows only the contacts whose name contains text, ignoring case. Empty text shows all.
	 */
	public void search(CharSequence text) {
		query = text.toString().toLowerCase();
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// A new list is built on each call, then filled by case-insensitive substring match on the
		// name. With query "ar", names "Garden" and "Park" are kept and "Hill" is not.
		messageModels = new ArrayList<MessageModel>();
		for (MessageModel messageModel : all)
			if (messageModel.name.toLowerCase().contains(query))
				messageModels.add(messageModel);
		super.notifyDataSetChanged();
	}
	static class ViewHolder {
		public TextView name;
		public TextView text;
		public TextView datetime;
		public ImageView image;
		public ImageView indicator;
		public ImageView indicator_send;
	}
}
