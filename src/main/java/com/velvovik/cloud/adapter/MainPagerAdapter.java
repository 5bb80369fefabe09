package com.velvovik.cloud.adapter;

import android.support.v4.a.ac;
import android.support.v4.a.m;
import android.support.v4.a.u;

import com.velvovik.cloud.fragmentitem.ChatFragment;
import com.velvovik.cloud.fragmentitem.FileListFragment;
import com.velvovik.cloud.fragmentitem.MemberListFragment;

public class MainPagerAdapter extends ac {

    private String[] titles;

    public MainPagerAdapter(u fragmentManager, String[] titles) {
        super(fragmentManager);
        this.titles = titles;
    }

    /**
     * Positions 0 to 2 return fixed getInstance fragments. Any other position gets a new m.
     */
    @Override
    public m a(int i) {
        m fragment;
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
                fragment = new m();
        }
        return fragment;
    }

    @Override
    public int b() {
        return titles.length;
    }

    @Override
    public CharSequence c(int position) {
        return titles[position];
    }
}
