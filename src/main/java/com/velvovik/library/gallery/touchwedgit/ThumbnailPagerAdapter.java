/*
 * Concrete gallery adapter that creates one ImageItemView per page, passing each the click
 * listener, and rebuilds every page on notifyDataSetChanged. Its setPrimaryItem lets the base
 * class load the page first, then points the GalleryViewPager at the new page's image view, so the
 * next page change resets that view.
 */
package com.velvovik.library.gallery.touchwedgit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velvovik.library.data.FileInfo;
import com.velvovik.library.gallery.item.ImageItemView;

import java.util.ArrayList;

public class ThumbnailPagerAdapter extends ImagePagerAdapter {
    private View.OnClickListener clickListener;

    public ThumbnailPagerAdapter(Context context, ArrayList<FileInfo> items, int initialPosition, int viewMode, View.OnClickListener clickListener) {
        super(context, items, initialPosition);
        // Set right after super(), so it is in place before any setPrimaryItem call decides how to
        // load.
        this.viewMode = viewMode;
        this.clickListener = clickListener;
    }

    /**
     * Rebuilds every page (getItemPosition answers POSITION_NONE), e.g. after a rotation. The new
     * page views are not loaded here, since the current position does not change.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Answering POSITION_NONE for every object makes the pager destroy and re-create all pages
        // on each notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No file is set on the view here; only setPrimaryItem gives a page its file.
        final ImageItemView view = new ImageItemView(context, clickListener);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The tag carries the position, for example iv3 for page 3.
        view.setTag("iv" + position);
        container.addView(view);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup locContainer, int position, Object locObject) {
        super.setPrimaryItem(locContainer, position, locObject);
        ((GalleryViewPager) locContainer).currentImageView = ((ImageItemView) locObject).getImageView();
    }
}
