/*
 * Shows VK photos as square tiles whose side is mItemWidth pixels, loaded by Picasso,
 * center-cropped to the tile size and falling back to a placeholder on error. Tapping a tile opens
 * SelectPhotoActivity for a result, passing the tile's photo URL together with the backend photo
 * list and the URL to replace, both stored earlier by setPhotos. The result returns to the hosting
 * activity under GalleryActivity.REQUEST_CODE_SELECT_PHOTO.
 */
package com.caldalin.caldalin.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.vk.sdk.api.model.VKApiPhoto;
import com.caldalin.caldalin.GalleryActivity;
import com.caldalin.caldalin.R;
import com.caldalin.caldalin.SelectPhotoActivity;
import com.caldalin.caldalin.models.PhotoModel;

import java.io.Serializable;
import java.util.List;

public class GalleryAdapter  extends ArrayAdapter<VKApiPhoto> {

    public class Holder {
        ImageView ivImage;
        View root;

        Holder(View convertView) {
            ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
            root = convertView.findViewById(R.id.fl_root);
        }
    }

    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Passed unchanged to SelectPhotoActivity on tap; null until setPhotos is called.
     */
    private String photoUrlToReplace;
    private List<PhotoModel> backendPhotos;

    /**
     * Tile side in pixels, used for both the layout size and Picasso's resize; 50 until
     * setItemWidth changes it, and a change only affects tiles bound afterwards.
     */
    private int mItemWidth = 50;

    public GalleryAdapter(Activity activity) {
        super(activity, R.layout.list_item_gallery);
        mActivity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItemWidth(int newWidth) {
        mItemWidth = newWidth;
    }

    public void setPhotos(List<PhotoModel> backendPhotos, String photoUrlToReplace) {
        this.backendPhotos = backendPhotos;
        this.photoUrlToReplace = photoUrlToReplace;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Inflating against the parent without attaching gives the row layout params, which
            // the sizing below reads and edits.
            convertView = mInflater.inflate(R.layout.list_item_gallery, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Set on every bind because a recycled view would otherwise keep a listener holding its
        // previous position.
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });

        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.width = mItemWidth;
        params.height = mItemWidth;
        convertView.setLayoutParams(params);

        // getItem reads the ArrayAdapter's own item list, filled through its inherited add
        // methods; setPhotos does not change it.
        final VKApiPhoto item = getItem(position);

        Picasso.with(mActivity).load(item.photo_604)
                .centerCrop().resize(mItemWidth, mItemWidth)
                .error(R.drawable.no_image)
                .into(holder.ivImage);

        return convertView;
    }

    private void onItemClick(int position) {
        VKApiPhoto item = getItem(position);

        Intent intent = new Intent(mActivity, SelectPhotoActivity.class);
        intent.putExtra("key_photo_url", item.photo_604);
        intent.putExtra("key_photo_url_to_replace", photoUrlToReplace);
        // The cast requires the list's runtime class to implement Serializable, otherwise it
        // throws ClassCastException.
        intent.putExtra("key_photos", (Serializable) backendPhotos);
        mActivity.startActivityForResult(intent, GalleryActivity.REQUEST_CODE_SELECT_PHOTO);
    }
}
