/*
 * Builds navigation menu rows from four parallel lists indexed by position: a profile flag, a
 * label, an icon resource and a second icon resource. Profile rows load the photo at link_photo
 * through the shared image loader, while other rows hide the photo view and show their icon.
 * Labels use a Roboto Light typeface loaded once from assets in the constructor. getView inflates
 * a fresh row on every call instead of reusing convertView, so each row starts from the layout's
 * defaults.
 */
package com.caldalin.caldalin.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldalin.caldalin.R;
import com.caldalin.caldalin.utils.InitImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends ArrayAdapter<String> {
    /**
     * add appends to all four lists at once and removeAll clears all four, which keeps them the
     * same length so one position indexes each.
     */
    private List<Boolean> isProfile = new ArrayList<Boolean>();
    private List<String> name = new ArrayList<String>();
    private List<Integer> icon = new ArrayList<Integer>();
    private List<Integer> icon_select = new ArrayList<Integer>();
    /**
     * One photo URL shared by every profile row; set by addProfile and kept across removeAll.
     */
    private String link_photo;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private View rowView;
    DisplayImageOptions options;
    Typeface font;
    private int selectPosition = -1;
    private final Context context;

    public MenuAdapter(Context context) {
        super(context, R.layout.row_menu);
        this.context = context;
        InitImageLoader initImageLoader = new InitImageLoader(context);
        options = initImageLoader.getOptions();

        // The context must be an Activity for this cast and for the inflater in getView.
        AssetManager am = ((Activity) context).getAssets();
        font = Typeface.createFromAsset(am, "Roboto-Light.ttf");
    }

    public void add(boolean isProfile,String name,Integer icon, Integer icon_select){
        this.isProfile.add(isProfile);
        this.name.add(name);
        this.icon.add(icon);
        this.icon_select.add(icon_select);
    }

    public void addProfile(String link_photo){
        this.link_photo = link_photo;
    }

    public void setSelect(int position){
        this.selectPosition = position;
    }

    public void removeAll(){
        this.isProfile.clear();
        this.name.clear();
        this.icon.clear();
        this.icon_select.clear();
    }

    @Override
    public int getCount() {
        // Counts labels, which equal the other lists' length as long as rows are only added
        // through add.
        return name.size();
    }

    @Override
    public int getPosition(String item) {
        // Matches by label, so with duplicate labels the first index is returned, and a missing
        // label gives -1.
        return name.indexOf(item);
    }

    @Override
    public String getItem(int position) {
        return name.get(position);
    }

    static class ViewHolder {
        public ImageView photo_profile;
        public TextView name;
        public ImageView icon;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // rows are always inflated anew
            // configure view holder
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // The rowView field is overwritten on each call; the row returned is always the one
            // just inflated.
            rowView = inflater.inflate(R.layout.row_menu, null, true);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.menu_name);
            viewHolder.name.setTypeface(font);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.menu_icon);
            viewHolder.photo_profile = (ImageView) rowView.findViewById(R.id.menu_photo_profile);
            rowView.setTag(viewHolder);

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        if(isProfile.get(position)) {
            // Profile rows leave the icon view as the layout sets it and show only the loaded
            // photo.
            imageLoader.displayImage(link_photo,holder.photo_profile,options);
        }
        else {
            // Non-profile rows hide the photo view and show the icon resource stored at the same
            // position.
            holder.photo_profile.setVisibility(View.INVISIBLE);
            holder.icon.setImageResource(icon.get(position));

        }
        holder.name.setText(name.get(position));


        return rowView;
    }
}
