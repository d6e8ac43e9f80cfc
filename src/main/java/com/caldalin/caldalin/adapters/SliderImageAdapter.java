/*
 * Feeds a ViewPager from a list of views that the caller fills through add, addAll, set and clear,
 * and the caller then calls notifyDataSetChanged. When the adapter is built for the user's own
 * profile, each page gets an edit action as it is instantiated. An untagged view opens
 * GalleryActivity to add a photo, and a tagged view offers a long-press menu to replace or delete
 * that photo. A replacement comes back to the hosting activity's onActivityResult under
 * GalleryActivity.REQUEST_CODE_EDIT_PHOTO, and a deletion goes to the Profile fragment by page
 * index.
 */
package com.caldalin.caldalin.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.caldalin.caldalin.GalleryActivity;
import com.caldalin.caldalin.fragments.Profile;

import java.util.ArrayList;
import java.util.List;

public class SliderImageAdapter extends PagerAdapter {
    private final Activity context;
    private final Profile profileFragment;
    private final boolean isMyProfile;
    /**
     * Pages in display order; an index here is the page position that the pager and onRemovePhoto
     * both use.
     */
    List<View> pages = new ArrayList<View>();

    /**
     * Read-only form: the fragment is null and isMyProfile is false, so instantiateItem never
     * reaches the edit actions that would need the fragment.
     */
    public SliderImageAdapter(Activity context) {
        this(context, null, false);
    }

    public SliderImageAdapter(Activity context, Profile profileFragment,
            boolean isMyProfile) {
        this.context = context;
        this.profileFragment = profileFragment;
        this.isMyProfile = isMyProfile;
    }

    public void add(View view) {
        pages.add(view);
    }

    public void addAll(List<View> views) {
        pages.addAll(views);
    }

    public void clear() {
        pages.clear();
    }

    public void set(int position, View view) {
        pages.set(position, view);
    }

    @Override
    public int getCount() {
        return pages.size();
    };

    /**
     * Every page is rebuilt on notifyDataSetChanged, so replaced or removed pages go and the edit
     * actions get their new positions.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        // The view itself serves as the page key object: isViewFromObject compares it with equals,
        // and destroyItem removes it directly.
        View v = pages.get(position);
        ((ViewPager) collection).addView(v, 0);

        // Listeners are attached again on every instantiation with the current position, so after
        // a rebuild a page's delete action points at its new index.
        if (isMyProfile) {
            setupEditPhotoDialog(v, position);
        }

        return v;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null keeps no adapter state across save and restore, so pages come only from
        // the list.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public CharSequence getPageTitle(int i){
        return "Title "+i;
    }

    private void setupEditPhotoDialog(final View v, final int position) {
        // A view with no tag is the empty add-photo page; for a tagged view the tag is passed as
        // text to the gallery as the photo to replace.
        if (v.getTag() == null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent galleryIntent = new Intent(context,
                            GalleryActivity.class);
                    // Started for a result, so the activity receives the chosen photo, not this
                    // adapter.
                    context.startActivityForResult(galleryIntent, GalleryActivity.REQUEST_CODE_EDIT_PHOTO);
                }
            });
        } else {
            v.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    final CharSequence[] items = { "ИЗМЕНИТЬ ФОТО",
                            "УДАЛИТЬ ФОТО", "ОТМЕНА" };
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // The item index matches the items array: 0 replaces, 1 deletes, and 2
                            // (cancel) falls to default.
                            switch (item) {
                            case 0:
                                // change photo
                                Intent changePhotoIntent = new Intent(context,
                                        GalleryActivity.class);
                                changePhotoIntent.putExtra(
                                        "key_photo_url_to_replace", String.valueOf(v.getTag()));
                                context.startActivityForResult(
                                        changePhotoIntent, GalleryActivity.REQUEST_CODE_EDIT_PHOTO);
                                break;
                            case 1:
                                // delete photo
                                profileFragment.onRemovePhoto(position);
                                break;
                            default:
                                dialog.cancel();
                            }

                        }
                    });
                    builder.show();

                    // Returning true consumes the long press so that no click is delivered as
                    // well.
                    return true;
                }
            });
        }
    }
}
