/*
 * Forwards ViewPager page changes to the leader activity, which highlights the indicator for the
 * newly selected page; the scroll callbacks do nothing.
 */
package com.velvovik.cloud.activitys;

import android.widget.ImageView;

import com.velvovik.yunku.cywp.R;

class AppLeaderPageListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
    final AppLeaderActivity activity;

    AppLeaderPageListener(AppLeaderActivity appleaderactivity) {
        super();
        this.activity = appleaderactivity;
    }

    @Override
    public void onPageSelected(int i)
    {
        // First the activity highlights the page. Then the ImageView tagged "img" plus the index
        // inside index_ll gets indexIcons[1]. For example, page 2 finds "img2".
        activity.highlightIndicator(i);
        ((ImageView)activity.findViewById(R.id.index_ll).findViewWithTag("img" + i)).setImageResource(activity.indexIcons[1]);
    }

    @Override
    public void onPageScrolled(int i, float f, int j)
    {
    }

    @Override
    public void onPageScrollStateChanged(int i)
    {
    }
}
