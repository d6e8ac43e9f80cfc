/*
 * Renders a profile as a single list row: name, age, an about text, distance and last-activity
 * time for other people's profiles, and two horizontal strips of friends and groups. add replaces
 * the row's model wholesale, and getView rebuilds each strip with a new FriendsAdapter or
 * GroupsAdapter whose header row shows a fixed drawable. isMyProfile switches the about field to a
 * read-only EditText that opens the fragment's edit screen, and leaves the distance and activity
 * block untouched. Touch listeners on both strips turn off the outer LockableListView's scrolling
 * once a drag moves more than 5 px sideways, and turn it back on when the finger lifts.
 */
package com.caldalin.caldalin.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldalin.caldalin.R;
import com.caldalin.caldalin.fragments.Profile;
import com.caldalin.caldalin.models.ProfileModel;
import com.caldalin.caldalin.utils.GetDate;
import com.caldalin.caldalin.utils.InitImageLoader;
import com.caldalin.caldalin.utils.LockableListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProfileAdapter extends ArrayAdapter<ProfileModel> {
    /**
     * Holds at most one profile, because add clears the list before inserting.
     */
    private List<ProfileModel> profileModels = new ArrayList<>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * X of the last ACTION_DOWN on the friends strip, reset to 0 on ACTION_UP; it is a field so
     * that every event of one gesture compares against the same starting point.
     */
    int tempFriendsX = 0;
    /**
     * Same as tempFriendsX, but for the groups strip.
     */
    int tempGropsX = 0;
    DisplayImageOptions options;
    private final Context context;
    /**
     * Its showEditProfile is called when the about field is tapped on one's own profile.
     */
    private final Profile profileFragment;
    /**
     * Outer list whose scrolling the strip touch listeners switch on and off.
     */
    private final LockableListView listView;
    /**
     * Chooses the editable about field and skips the distance and activity block when true; for
     * other profiles it also retitles both strips.
     */
    private boolean isMyProfile;

    public ProfileAdapter(Profile profileFragment, LockableListView listView, boolean isMyProfile) {
        super(profileFragment.getActivity(), R.layout.row_profile);
        this.context = profileFragment.getActivity();
        this.profileFragment = profileFragment;
        this.listView = listView;
        this.isMyProfile = isMyProfile;

        InitImageLoader initImageLoader = new InitImageLoader(this.context);
        options = initImageLoader.getOptions();
    }

    public void add(ProfileModel profileModel){
        // Clearing first replaces the shown profile instead of appending, so getCount stays at 0
        // or 1.
        profileModels.clear();
        profileModels.add(profileModel);
    }

    @Override
    public int getCount() {
        return profileModels.size();
    }

    @Override
    public int getPosition(ProfileModel item) {
        return profileModels.indexOf(item);
    }

    @Override
    public ProfileModel getItem(int position) {
        return profileModels.get(position);
    }

    static class ViewHolder {
        TextView profile_name;
        TextView profile_age;
        TextView tvAbout;
        EditText etAbout;
        TextView profile_distance;
        TextView profile_last_activity;
        LinearLayout ll_profile_activity;
        LinearLayout ll_profile_friends;
        LinearLayout ll_profile_interests;
        TextView textview_frends;
        TextView textview_interests;
        TextView profile_count_frends;
        TextView profile_count_interests;
        HorizontalListView horizontalListView_friends;
        HorizontalListView horizontalListView_interests;
        ImageView frend_photo;
        ImageView interests_photo;
        TextView frend_name;
        TextView interests_name;
        List<String> frends = new ArrayList<>();
        List<String> names_frends = new ArrayList<>();
        List<String> interests = new ArrayList<>();
        List<String> names_interests = new ArrayList<>();
        ProgressBar progressBar_vk_load;
        LayoutInflater temp_inflater;
        FriendsAdapter friendsAdapter;
        GroupsAdapter groupsAdapter;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // reuse views
        View rowView = convertView;
        final ViewHolder holder;
        if (rowView == null) {
            // configure view holder
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // The context comes from profileFragment.getActivity() and is cast to Activity, so the
            // fragment must be attached when the adapter is built.
            rowView = inflater.inflate(R.layout.row_profile, null, true);
            holder = new ViewHolder();

            holder.profile_name = (TextView) rowView
                    .findViewById(R.id.profile_name);
            holder.profile_age = (TextView) rowView
                    .findViewById(R.id.profile_age);

            holder.tvAbout = (TextView) rowView
                    .findViewById(R.id.textView_profile_about);
            holder.etAbout = (EditText) rowView
                    .findViewById(R.id.editTextView_profile_about);

            holder.profile_distance = (TextView) rowView
                    .findViewById(R.id.profile_distance);
            holder.profile_last_activity = (TextView) rowView
                    .findViewById(R.id.profile_last_activity);

            holder.progressBar_vk_load = (ProgressBar) rowView
                    .findViewById(R.id.progressBar_vk_load);

            holder.ll_profile_activity = (LinearLayout) rowView
                    .findViewById(R.id.ll_profile_activity);
            holder.ll_profile_friends = (LinearLayout) rowView
                    .findViewById(R.id.ll_profile_friends);
            holder.ll_profile_interests = (LinearLayout) rowView
                    .findViewById(R.id.ll_profile_interests);

            holder.textview_frends = (TextView) rowView
                    .findViewById(R.id.textView_frends);
            holder.textview_interests = (TextView) rowView
                    .findViewById(R.id.textView_interests);

            holder.profile_count_frends = (TextView) rowView
                    .findViewById(R.id.profile_count_frends);
            holder.profile_count_interests = (TextView) rowView
                    .findViewById(R.id.profile_count_interests);

            holder.horizontalListView_friends = (HorizontalListView) rowView
                    .findViewById(R.id.horizontalListView_frends);
            holder.horizontalListView_interests = (HorizontalListView) rowView
                    .findViewById(R.id.horizontalListView_interests);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Only position 0 exists, since profileModels never holds more than one entry.
        ProfileModel profileModel = profileModels.get(position);
        holder.profile_name.setText(profileModel.name);
        // An age of 0 hides the age; otherwise it follows the name, so 25 becomes ", 25".
        if(profileModel.age==0)
            holder.profile_age.setVisibility(View.INVISIBLE);
        else{
            holder.profile_age.setVisibility(View.VISIBLE);
            holder.profile_age.setText(", " + String.valueOf(profileModel.age));
        }

        // One's own profile shows the EditText form of about and hides the plain text; other
        // profiles do the reverse.
        if(isMyProfile){
            holder.tvAbout.setVisibility(View.GONE);
            holder.etAbout.setVisibility(View.VISIBLE);
            // A null key listener stops the EditText from taking typed input, so a tap only
            // triggers the click listener that opens the fragment's edit screen.
            holder.etAbout.setKeyListener(null);
            holder.etAbout.setText(profileModel.about);
            holder.etAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    profileFragment.showEditProfile();
                }
            });
        }
        else{
            holder.etAbout.setVisibility(View.GONE);
            // matches("") is true only for an empty about, which hides the text view; about must
            // be non-null on this path.
            if(profileModel.about.matches("")){
                holder.tvAbout.setVisibility(View.GONE);
            }else{
                holder.tvAbout.setVisibility(View.VISIBLE);
                holder.tvAbout.setText(profileModel.about);
            }
        }

        // One's own profile skips this block, so the activity container stays as the layout
        // inflated it.
        if(!isMyProfile) {
            if (profileModel.distance != null) {
                holder.profile_distance.setText(profileModel.distance + " км. от вас");
                holder.ll_profile_activity.setVisibility(View.VISIBLE);
            } else
                holder.ll_profile_activity.setVisibility(View.INVISIBLE);

            String last_activity = profileModel.last_activity;
            // Both checks set the same container's visibility. It is hidden only when neither is
            // known.
            if (last_activity != null) {
                Date date = GetDate.parseDate(last_activity);
                // getTime() is in milliseconds and is divided by 1000 before formatting, so
                // 1,500,000,000,123 ms becomes 1,500,000,000.
                String date_last_activity = GetDate.formatDate(date.getTime() / 1000, "dd.MM.yyyy HH:mm");
                holder.profile_last_activity.setText(date_last_activity);
                holder.ll_profile_activity.setVisibility(View.VISIBLE);
            } else if (profileModel.distance == null)
                holder.ll_profile_activity.setVisibility(View.INVISIBLE);
        }

        // The spinner shows while either list is null and hides once both are set, even when they
        // are empty.
        holder.progressBar_vk_load.setVisibility(profileModel.friendsModels==null||profileModel.groupModels==null ? View.VISIBLE:View.GONE);

        if(profileModel.friendsModels!=null){
            // The count is written even when it is zero, as "(0)", though the block below then
            // hides it.
            holder.profile_count_frends.setText("("+String.valueOf(profileModel.friendsModels.size())+")");
            if(profileModel.friendsModels.size()<=0){
                holder.textview_frends.setVisibility(View.GONE);
                holder.profile_count_frends.setVisibility(View.GONE);
                holder.ll_profile_friends.setVisibility(View.GONE);
                holder.horizontalListView_friends.setVisibility(View.GONE);
            }
            else{
                // Other profiles get a mutual-friends title; one's own profile keeps the layout's
                // heading.
                if(!isMyProfile)
                    holder.textview_frends.setText("Общие друзья ");
                holder.textview_frends.setVisibility(View.VISIBLE);
                holder.profile_count_frends.setVisibility(View.VISIBLE);
                holder.ll_profile_friends.setVisibility(View.VISIBLE);
                holder.horizontalListView_friends.setVisibility(View.VISIBLE);
            }

            // A new adapter is built on every bind and kept in the holder; its row 0 shows the
            // friends drawable, so the strip has one more row than friendsModels.
            holder.friendsAdapter = new FriendsAdapter(context,context.getResources().getDrawable(R.drawable.profile_frends));
            holder.friendsAdapter.addAll(profileModel.friendsModels);
            holder.horizontalListView_friends.setAdapter(holder.friendsAdapter);
            // lock the outer list while the user swipes horizontally
            holder.horizontalListView_friends.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // DOWN records the start X; MOVE keeps outer scrolling on while X stays within
                    // 5 px of it and turns it off beyond that; UP turns it back on. A down at 100
                    // then a move to 104 keeps scrolling, while a move to 106 disables it.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            tempFriendsX = (int) event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            tempFriendsX = 0;
                            listView.setScrollingEnabled(true);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if ((int) event.getX() + 5 >= tempFriendsX && (int) event.getX() - 5 <= tempFriendsX){
                                listView.setScrollingEnabled(true);
                            }else{
                                listView.setScrollingEnabled(false);
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the horizontal list still
                    // handles and scrolls on it.
                    return false;
                }
            });
        } else{
            // A null list hides the whole friends block, the same as the empty-list case.
            holder.textview_frends.setVisibility(View.GONE);
            holder.profile_count_frends.setVisibility(View.GONE);
            holder.ll_profile_friends.setVisibility(View.GONE);
            holder.horizontalListView_friends.setVisibility(View.GONE);
        }
        if(profileModel.groupModels!=null){
            // Same rules as for friends: the count is shown in brackets, and the block is hidden
            // when the list is empty or null.
            holder.profile_count_interests.setText("("+String.valueOf(profileModel.groupModels.size())+")");
            if(profileModel.groupModels.size()<=0){
                holder.textview_interests.setVisibility(View.GONE);
                holder.profile_count_interests.setVisibility(View.GONE);
                holder.ll_profile_interests.setVisibility(View.GONE);
                holder.horizontalListView_interests.setVisibility(View.GONE);
            }
            else{
                if(!isMyProfile)
                    holder.textview_interests.setText("Общие интересы ");
                holder.textview_interests.setVisibility(View.VISIBLE);
                holder.profile_count_interests.setVisibility(View.VISIBLE);
                holder.ll_profile_interests.setVisibility(View.VISIBLE);
                holder.horizontalListView_interests.setVisibility(View.VISIBLE);
            }

            // Rebuilt on every bind like the friends adapter; row 0 of the groups strip shows the
            // interests drawable.
            holder.groupsAdapter = new GroupsAdapter(context,context.getResources().getDrawable(R.drawable.profile_interests));
            holder.groupsAdapter.addAll(profileModel.groupModels);
            holder.horizontalListView_interests.setAdapter(holder.groupsAdapter);
            // lock the outer list while the user swipes horizontally
            holder.horizontalListView_interests.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Same 5 px threshold as the friends strip, tracked in tempGropsX so the two
                    // strips keep separate start points while both switch the same outer list.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            tempGropsX = (int) event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            tempGropsX = 0;
                            listView.setScrollingEnabled(true);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if ((int) event.getX() + 5 >= tempGropsX && (int) event.getX() - 5 <= tempGropsX){
                                listView.setScrollingEnabled(true);
                            }else{
                                listView.setScrollingEnabled(false);
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        } else{
            // A null list hides the whole interests block, the same as the empty-list case.
            holder.textview_interests.setVisibility(View.GONE);
            holder.profile_count_interests.setVisibility(View.GONE);
            holder.ll_profile_interests.setVisibility(View.GONE);
            holder.horizontalListView_interests.setVisibility(View.GONE);
        }

        return rowView;
    }
}
