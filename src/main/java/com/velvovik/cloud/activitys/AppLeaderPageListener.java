package com.velvovik.cloud.activitys;

import android.widget.ImageView;

import com.velvovik.yunku.cywp.R;

class AppLeaderPageListener implements android.support.v4.view.dj {
    final AppLeaderActivity activity;

    AppLeaderPageListener(AppLeaderActivity appleaderactivity) {
        super();
        this.activity = appleaderactivity;
    }

    @Override
    public void a(int i)
    {
        activity.highlightIndicator(i);
        ((ImageView)activity.findViewById(R.id.index_ll).findViewWithTag("img" + i)).setImageResource(activity.indexIcons[1]);
    }

    @Override
    public void a(int i, float f, int j)
    {
    }

    @Override
    public void b(int i)
    {
    }
}
