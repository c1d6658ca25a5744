package com.ns.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ns.dailystatus.ui.GalleryFragment;
import com.ns.whasappstatus.uimodel.InstaPostPhoto;

import java.util.ArrayList;

/**
 * One GalleryFragment page per media path. The photos list is optional and matches the paths by
 * index.
 */
public final class MediaPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> mediaPaths;
    private ArrayList<InstaPostPhoto> photos;

    public MediaPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public final void setPhotos(ArrayList<InstaPostPhoto> photoList) {
        this.photos = photoList;
    }

    public final void setMediaPaths(ArrayList<String> paths) {
        this.mediaPaths = paths;
    }

    /**
     * The position must exist in mediaPaths. A photo is removed at the same index only when the
     * photo list reaches that far, which keeps the two lists aligned.
     */
    public final void removeAt(int position) {
        this.mediaPaths.remove(position);
        if (this.photos != null && this.photos.size() > position) {
            this.photos.remove(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.mediaPaths.size();
    }

    @Override
    public GalleryFragment getItem(int position) {
        InstaPostPhoto instaPostPhoto;
        // When the photo list is missing or too short, the page gets only its path and a null
        // photo.
        if (this.photos != null && this.photos.size() > position) {
            instaPostPhoto = this.photos.get(position);
        } else {
            instaPostPhoto = null;
        }
        return GalleryFragment.Companion.newInstance(this.mediaPaths.get(position), instaPostPhoto);
    }

    // POSITION_NONE, so pages are rebuilt after the data changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
