/*
 * Shows a paged introduction with one dot indicator per page. onCreate builds the dots, tagged
 * img0, img1 and so on, with the first one highlighted, and highlightIndicator finds them by those
 * tags. finish plays a slide-out animation. After Back, both animation ids are cleared and
 * MainViewActivity's instance is finished if one exists. Pause and resume are reported to the
 * application.
 */
package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.adapter.LeadPagerAdapter;
import com.velvovik.yunku.cywp.R;

public class AppLeaderActivity extends Activity {

    private ViewPager pager;

    private LeadPagerAdapter pagerAdapter;

    /**
     * Index 0 is the normal dot and index 1 the focused dot.
     */
    int[] indexIcons = {
            R.drawable.ic_index_normal, R.drawable.ic_index_focus
    };

    private int exitAnim = R.anim.gk_push_left_out, enterAnim = R.anim.hold;

    /**
     * Finds each dot by its img tag and sets every dot except exceptIndex to the normal icon; it
     * does not set the focused icon itself. Example: with 3 pages and exceptIndex 1, dots 0 and 2
     * are reset.
     */
    final void highlightIndicator(int exceptIndex) {
        int count = pagerAdapter.getCount();
        LinearLayout container;
        ImageView indicator;

        container = (LinearLayout) findViewById(R.id.index_ll);
        for (int i = 0; i < count; i++) {
            if (exceptIndex != i) {
                indicator = (ImageView) container.findViewWithTag("img" + i);
                indicator.setImageResource(indexIcons[0]);
            }
        }
    }


    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void onBackPressed() {
        if (MainViewActivity.getInstance() != null) {
            MainViewActivity.getInstance().finish();
        }
        // Zeroing the animations here makes the finish triggered by Back close without the
        // slide-out.
        exitAnim = 0;
        enterAnim = 0;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate with 0 and 0 to suppress the opening transition.
        this.overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead_pager_view);
        pager = (ViewPager) this.findViewById(R.id.pager);

        pagerAdapter = new LeadPagerAdapter(this);

        LinearLayout container;
        ImageView indicator;

        container = (LinearLayout) this.findViewById(R.id.index_ll);

        for (int i = 0, j = pagerAdapter.getCount(); i < j; i++) {
            indicator = new ImageView(this);
            indicator.setTag("img" + i);

            // Read as whole pixels and applied as the same padding on all four sides.
            float dimension = getResources().getDimensionPixelSize(R.dimen.tab_index_padding);
            indicator.setPadding((int) dimension, (int) dimension, (int) dimension, (int) dimension);

            indicator.setImageResource(i == 0 ? indexIcons[1] : indexIcons[0]);

            container.addView(indicator);

        }

        // Keeps up to five pages on each side of the current one alive, so paging back and forth
        // does not rebuild them.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new AppLeaderPageListener(this));

    }

    @Override
    protected void onPause() {
        super.onPause();
        GKApplication.getInstance().activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GKApplication.getInstance().activityResumed();
    }

}
