/*
 * Callback that ImagePagerAdapter invokes with the newly loaded page's position.
 */
package com.velvovik.library.gallery.touchwedgit;

public interface PageSelectListener {
    public void onPageSelected(int position);
}
