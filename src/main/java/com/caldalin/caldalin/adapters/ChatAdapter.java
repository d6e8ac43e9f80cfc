/*
 * Shows a chat as message rows. Received messages are laid out on the left with the other user's
 * avatar, and the user's own messages on the right with their delivery state. Messages live in the
 * adapter's own list, which getCount and getItem read; callers grow it at the end with add and
 * addAll or at the front with update. getView recycles rows through a ViewHolder and resets every
 * state-dependent view on each bind. Tapping an avatar opens the Info screen for the chat partner
 * given to the constructor.
 */
package com.caldalin.caldalin.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldalin.caldalin.Info;
import com.caldalin.caldalin.R;
import com.caldalin.caldalin.models.MessageModel;
import com.caldalin.caldalin.utils.GetDate;
import com.caldalin.caldalin.utils.InitImageLoader;
import com.caldalin.caldalin.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends ArrayAdapter<MessageModel> {

	private final Context context;
	private List<MessageModel> messageModels;
	/**
	 * The chat partner: a tap on any received message's avatar opens this user's Info, whatever
	 * the message.
	 */
	private String id_user;
	private String name_user;
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

	public ChatAdapter(Context context, String id_user, String name_user) {
		super(context, R.layout.row_chat);
		this.context = context;
		messageModels = new ArrayList<MessageModel>();
		this.id_user = id_user;
        this.name_user = name_user;
        InitImageLoader init = new InitImageLoader(context);
        options = init.getOptions();
	}

	@Override
	public void add(MessageModel messageModel) {
		messageModels.add(messageModel);
	}

	public void addAll(List<MessageModel> messages) {
		messageModels.addAll(messages);
	}

	/**
	 * Inserts each message at the front in turn, so the batch ends up reversed ahead of the
	 * existing ones: with [c] held, update([a, b]) leaves [b, a, c]. Nothing here calls
	 * notifyDataSetChanged.
	 */
	public void update(List<MessageModel> messageModels) {
		for (int i = 0; i < messageModels.size(); i++) {
			this.messageModels.add(0, messageModels.get(i));
		}
	}

	/**
	 * position must lie between 0 and getCount() - 1, or List.set throws.
	 */
	public void set(int position, MessageModel messageModel) {
		this.messageModels.set(position, messageModel);
	}

	public void removeAll() {
		messageModels.clear();
	}

	public void remove(int position) {
		messageModels.remove(position);
	}

	@Override
	public int getCount() {
		return this.messageModels.size();
	}

	@Override
	public int getPosition(MessageModel item) {
		return messageModels.indexOf(item);
	}

	@Override
	public MessageModel getItem(int index) {
		return this.messageModels.get(index);
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			// The context must be an Activity, or this cast throws.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.row_chat, null, true);
			holder = new ViewHolder();
			holder.photo = (RoundedImageView) rowView.findViewById(R.id.chat_photo);
			holder.text = (TextView) rowView.findViewById(R.id.chat_text);
			holder.time = (TextView) rowView.findViewById(R.id.chat_time);
			holder.chat_post = (LinearLayout) rowView.findViewById(R.id.chat_post);
			holder.post = (LinearLayout) rowView.findViewById(R.id.chat_post_m);
			holder.around_post = (RelativeLayout) rowView.findViewById(R.id.rl_post);
			holder.send_error = (ImageView) rowView.findViewById(R.id.chat_send_error);
			holder.to_send = (ProgressBar) rowView.findViewById(R.id.chat_delivered);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// Both branches set the visibility of the photo and of both indicators, so a recycled row
		// never keeps the state of the message it showed before.
		if (!messageModels.get(position).isMyPost) {
			holder.photo.setVisibility(View.VISIBLE);
			holder.text.setTextColor(context.getResources().getColor(R.color.object));
			holder.time.setTextColor(context.getResources().getColor(R.color.object));
			holder.around_post.setGravity(Gravity.LEFT);
			holder.chat_post.setGravity(Gravity.LEFT);
			holder.post.setBackgroundResource(R.drawable.dialog);
			// The click listener is replaced on each bind and does not depend on position, since
			// every received message belongs to the same partner.
			imageLoader.displayImage(messageModels.get(position).avatar, holder.photo, options);
			holder.photo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showInfo(name_user, id_user);
				}
			});
			holder.to_send.setVisibility(View.GONE);
			holder.send_error.setVisibility(View.GONE);
		} else {
			holder.photo.setVisibility(View.GONE);
			holder.text.setTextColor(context.getResources().getColor(R.color.background));
			holder.time.setTextColor(context.getResources().getColor(R.color.background));
			holder.around_post.setGravity(Gravity.RIGHT);
			holder.chat_post.setGravity(Gravity.RIGHT);
			holder.post.setBackgroundResource(R.drawable.dialogm);
			// A false toSend shows the to_send progress bar; true hides it.
			if (messageModels.get(position).toSend) {
				holder.to_send.setVisibility(View.GONE);
			} else
				holder.to_send.setVisibility(View.VISIBLE);
			// A false isSend shows the error icon and puts a fixed label in the time view, which
			// the condition below then leaves alone unless toSend is false.
			if (messageModels.get(position).isSend) {
				holder.send_error.setVisibility(View.GONE);
			} else {
				holder.send_error.setVisibility(View.VISIBLE);
				holder.time.setText("Не отправлено");
			}
		}
		holder.text.setText(messageModels.get(position).message);
		// A message whose send has failed keeps its label instead.
		if (messageModels.get(position).isSend || !messageModels.get(position).toSend)
			holder.time.setText(GetDate.formatDate(messageModels.get(position).datetime,
				"dd.MM.yyyy HH:mm"));
		return rowView;
	}

	static class ViewHolder {
		public RoundedImageView photo;
		public ImageView mask_photo;
		public TextView text;
		public TextView time;
		public ImageView send_error;
		public ProgressBar to_send;
		public LinearLayout chat_post;
		public RelativeLayout around_post;
		public LinearLayout post;
	}
	/**
	 * Opens Info for the given user with forChat set, started for a result with request code 1;
	 * the context must be an Activity.
	 */
	public void showInfo(String name, String user_id) {
		Intent infoIntent = new Intent(context, Info.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", user_id);
        bundle.putString("name", name);
        bundle.putBoolean("forChat", true);
        infoIntent.putExtras(bundle);
        ((Activity) context).startActivityForResult(infoIntent, 1);
	}
}
