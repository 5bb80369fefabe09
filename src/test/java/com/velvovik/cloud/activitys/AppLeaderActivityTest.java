/*
 * Tests the first-run guide that MainViewActivity opens only when started with first_login.
 * Without that extra, nothing is started. With it, the recorded intent is built into
 * AppLeaderActivity, and the test checks its three pages, the page indicator icons and the start
 * button on the last page. Finally it checks that Back on the guide finishes the main screen too.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.Wait;
import com.velvovik.yunku.cywp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 56: the first-run guide over the main screen after a login; its pages, start button and Back. */
@RunWith(RobolectricTestRunner.class)
public class AppLeaderActivityTest {

    @Test
    public void guideAfterLogin() {
        // the main screen opened from the start screen (a saved account) shows no guide
        ActivityController<MainViewActivity> resumed = Robolectric.buildActivity(MainViewActivity.class).setup();
        assertNull(shadowOf(resumed.get()).getNextStartedActivity());
        // The first main screen is torn down so it does not stay alive beside the one started with
        // the login extra.
        resumed.pause().stop().destroy();

        // after a login (the intent the login screen sends) the guide opens over it
        Intent login = new Intent().putExtra("first_login", true);
        ActivityController<MainViewActivity> controller = Robolectric.buildActivity(MainViewActivity.class, login).setup();
        MainViewActivity main = controller.get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AppLeaderActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric only records the guide's intent; building an activity from it produces the
        // guide that is driven below.
        AppLeaderActivity guide = Robolectric.buildActivity(AppLeaderActivity.class, next).setup().get();
        // This runs posted layout and paging work so the pager and indicators are in place before
        // they are read.
        Wait.idle(100);
        ViewPager pager = guide.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(R.drawable.ic_index_focus, indicator(guide, 0));
        // Jumping without smooth scrolling avoids an animation; the idle lets the page-change
        // callback swap the indicator icons.
        pager.setCurrentItem(2, false);
        Wait.idle(100);
        assertEquals(R.drawable.ic_index_normal, indicator(guide, 0));
        assertEquals(R.drawable.ic_index_focus, indicator(guide, 2));
        // ViewPager keeps several page views as children, in no fixed order against the page
        // index, so the loop takes the child whose start button is visible; the test expects only
        // the last page to show it.
        View last = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.begin_velvovik_btn).getVisibility() == View.VISIBLE) {
                last = pager.getChildAt(i);
            }
        }
        // Page index 2 is expected to show entry 2 of the title array.
        assertEquals(guide.getResources().getStringArray(R.array.course_top_description_array)[2],
                ((TextView) last.findViewById(R.id.course_title_bottom_tv)).getText().toString());
        last.findViewById(R.id.begin_velvovik_btn).performClick();
        assertTrue(guide.isFinishing());
        assertFalse(main.isFinishing());

        // Back on the guide leaves the app: the main screen under it closes too
        AppLeaderActivity again = Robolectric.buildActivity(AppLeaderActivity.class, next).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
    }

    private static int indicator(AppLeaderActivity guide, int page) {
        // The indicator images sit in index_ll tagged "img" plus the page index;
        // getCreatedFromResId returns the drawable's resource id so it can be compared with
        // R.drawable values.
        ImageView view = guide.findViewById(R.id.index_ll).findViewWithTag("img" + page);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
