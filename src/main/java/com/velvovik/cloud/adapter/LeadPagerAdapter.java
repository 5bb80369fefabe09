/*
 * PagerAdapter for a three-page introduction. Each page shows an image, top and bottom
 * descriptions from string arrays, and a background colour. The last page also reveals a start
 * button wired to a BackClickListener built from this adapter. All page views are inflated up
 * front and kept, so instantiateItem only attaches and fills an existing view.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

public class LeadPagerAdapter extends PagerAdapter {
    Context context;

    private String topDescriptions[];
    private String bottomDescriptions[];
    private ArrayList<View> pageViews = new ArrayList<View>();
    /**
     * pageImages sets the page count. The two description arrays and pageColors need at least as
     * many entries, or instantiateItem throws ArrayIndexOutOfBoundsException.
     */
    private int pageImages[] = {R.drawable.course_1, R.drawable.course_2, R.drawable.course_3};
    private int pageColors[] = {R.color.lead_bg_color_red, R.color.lead_bg_color_blue, R.color.lead_bg_color_green};

    public LeadPagerAdapter(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;

        for (int i = 0; i < pageImages.length; i++) {
            pageViews.add(mInflater.inflate(R.layout.lead_page_item_view, null));
        }

        topDescriptions = this.context.getResources().getStringArray(R.array.course_top_description_array);
        bottomDescriptions = this.context.getResources().getStringArray(R.array.course_bottom_description_array);
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page view is its own key object, so a view matches only itself.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = pageViews.get(position);
        container.addView(pageView, 0);
        ((ImageView) pageView.findViewById(R.id.image)).setImageResource(pageImages[position]);

        ((TextView) pageView.findViewById(R.id.course_title_bottom_tv)).setText(topDescriptions[position]);
        ((TextView) pageView.findViewById(R.id.course_desc_bottom_tv)).setText(bottomDescriptions[position]);
        pageView.findViewById(R.id.pager_bg_ll).setBackgroundResource(pageColors[position]);


        // the last page shows the start button
        if (position == (pageImages.length - 1)) {
            Button button = (Button) pageView.findViewById(R.id.begin_velvovik_btn);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new BackClickListener(this));
        }
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The removed view stays in pageViews and is added again by a later instantiateItem.
        container.removeView((View) object);
    }

}
