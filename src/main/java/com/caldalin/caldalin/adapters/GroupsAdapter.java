/*
 * Backs a horizontal strip of groups in which row 0 is a fixed header showing the drawable passed
 * to the constructor, and rows 1 to n show the groups, each with a photo fetched by the shared
 * Universal Image Loader and a name. Groups live in the adapter's own list, filled through add,
 * addAll and removeAll, and every position lookup shifts by one to skip the header. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag.
 */
package com.caldalin.caldalin.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldalin.caldalin.R;
import com.caldalin.caldalin.models.GroupModel;
import com.caldalin.caldalin.utils.InitImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupsAdapter extends ArrayAdapter<GroupModel> {
    /**
     * Holds groups only; the header is not stored, so index i here is adapter row i+1.
     */
    private List<GroupModel> groupModels = new ArrayList<GroupModel>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Display settings built once per adapter by InitImageLoader in the constructor and used for
     * every photo load.
     */
    DisplayImageOptions options;
    private final Context context;
    Drawable main;

    public GroupsAdapter(Context context, Drawable main) {
        super(context, R.layout.row_interest);
        this.context = context;

        InitImageLoader initImageLoader = new InitImageLoader(context);
        options = initImageLoader.getOptions();
        this.main = main;
    }

    public void addAll(List<GroupModel> groupModels){
        this.groupModels.addAll(groupModels);
    }

    public void add(GroupModel groupModel){
        this.groupModels.add(groupModel);
    }

    public void removeAll(){
        this.groupModels.clear();
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty list still yields one row; with 5 groups this
        // returns 6.
        return groupModels.size()+1;
    }

    @Override
    public int getPosition(GroupModel groupModel) {
        // Returns the index within the group list, which is one below that group's adapter row, or
        // -1 when the group is absent.
        return groupModels.indexOf(groupModel);
    }

    /**
     * Row 0 is the header, which has no group.
     */
    @Override
    public GroupModel getItem(int position) {
        return position == 0 ? null : groupModels.get(position - 1);
    }

    static class ViewHolder {
        public ImageView image;
        public TextView name;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // reuse views
        View rowView = convertView;
        final ViewHolder holder;
        if (rowView == null) {
            // configure view holder
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // The context must be an Activity for the cast above; inflating with a null parent
            // means the row's root layout_ attributes from the XML are not applied.
            rowView = inflater.inflate(R.layout.row_interest, null, true);
            holder = new ViewHolder();
            holder.image = (ImageView) rowView.findViewById(R.id.interest_photo);
            holder.name = (TextView) rowView.findViewById(R.id.interest_name);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // fill data; the first item shows the header drawable
        if(position==0){
            // The header clears the name so a recycled group row does not keep its old text.
            holder.image.setImageDrawable(main);
            holder.name.setText("");
        }else{
            // Adapter row 3 maps to groupModels.get(2).
            imageLoader.displayImage(groupModels.get(position-1).photo_url,holder.image,options);
            holder.name.setText(groupModels.get(position-1).name);
        }

        return rowView;
    }
}
