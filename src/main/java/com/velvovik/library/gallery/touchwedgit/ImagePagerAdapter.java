/*
 * Base PagerAdapter for an image gallery whose page views are ImageItemView instances made by a
 * subclass. Files are loaded lazily in setPrimaryItem: only when the pager settles on a new page
 * does the adapter give that page its file. It then calls resetScale on the image view the
 * GalleryViewPager last held, records the position and notifies the PageSelectListener. An initial
 * position can be held back so that no other page is loaded before the pager reaches it.
 */
package com.velvovik.library.gallery.touchwedgit;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velvovik.library.data.FileInfo;
import com.velvovik.library.gallery.item.ImageItemView;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    protected final Context context;
    /**
     * -1 until the first page is loaded, so the first matching setPrimaryItem call always counts
     * as a change.
     */
    protected int currentPosition = -1;
    /**
     * Position to wait for; while it is not -1, setPrimaryItem ignores every other position, and
     * it is cleared once that page loads.
     */
    protected int pendingPosition = -1;
    /**
     * Left at its default 0 unless a subclass sets it; only the value 2 changes how a page is
     * loaded.
     */
    protected int viewMode;
    protected final ArrayList<FileInfo> items;
    protected PageSelectListener pageListener;

    public ImagePagerAdapter(Context context, ArrayList<FileInfo> items, int initialPosition) {
        this.items = items;
        this.context = context;
        pendingPosition = initialPosition;
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, so restoreState has nothing to read.
        return null;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setPageListener(PageSelectListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The page object is the view itself, because the subclass's instantiateItem returns the
        // view it adds.
        return arg0.equals(arg1);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup locContainer, int position, Object locObject) {
        super.setPrimaryItem(locContainer, position, locObject);
        // The pager can report the same primary page many times, and the currentPosition check
        // stops reloads. Example: created with initial position 5, a first report of 0 is skipped,
        // and the report of 5 loads page 5 and clears pendingPosition.
        if (currentPosition != position && (pendingPosition == -1 || pendingPosition == position)) {
            // mode 2 loads the item from a local path
            if (viewMode == 2) {
                ((ImageItemView) locObject).setLocalUrl(items.get(position).getLocalPath());
            } else {
                ((ImageItemView) locObject).setUrl(items.get(position));
            }

            // At this point pager.currentImageView still refers to the image of the page being
            // left, because the subclass reassigns it only after this call.
            GalleryViewPager pager = (GalleryViewPager) locContainer;
            if (pager.currentImageView != null) {
                pager.currentImageView.resetScale();
            }

            currentPosition = position;
            pendingPosition = -1;

            // The listener fires only after the page has been given its file.
            if (pageListener != null) {
                pageListener.onPageSelected(currentPosition);
            }
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
