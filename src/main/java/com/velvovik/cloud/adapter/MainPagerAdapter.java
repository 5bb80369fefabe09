/*
 * Supplies the pages of a tabbed fragment pager, with the titles array fixing both the page count
 * and each tab label.
 */
package com.velvovik.cloud.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvovik.cloud.fragmentitem.ChatFragment;
import com.velvovik.cloud.fragmentitem.FileListFragment;
import com.velvovik.cloud.fragmentitem.MemberListFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds one label per page. Its length is the page count, so it must not be null.
     */
    private String[] titles;

    public MainPagerAdapter(FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager);
        this.titles = titles;
    }

    /**
     * Positions 0 to 2 return fixed getInstance fragments. Any other position gets a new Fragment.
     */
    @Override
    public Fragment getItem(int i) {
        Fragment fragment;
        switch (i) {
            case 0:
                fragment = FileListFragment.getInstance();
                break;
            case 1:
                fragment = ChatFragment.getInstance();
                break;
            case 2:
                fragment = MemberListFragment.getInstance();
                break;
            default:
                fragment = new Fragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // If more than three titles are passed, the extra positions fall through getItem's default
        // branch and get blank fragments.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position must lie within the titles array; an index outside it throws.
        return titles[position];
    }
}
