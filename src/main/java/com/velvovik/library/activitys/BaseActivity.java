/*
 * Base activity that applies a chosen theme and slide transitions, sets up the support action bar
 * either from the theme or from a toolbar in the layout, and owns a keyed set of thumbnail
 * loaders. onCreate reads themeId and useToolbar, so subclasses call useToolbarTheme or setThemeId
 * before super.onCreate; setContentView then wires the toolbar and the progress spinner. The
 * lifecycle callbacks pause and resume the loaders and the app-wide context, and onDestroy
 * releases the loaders and clears pending touch messages from the handler that subclasses supply.
 */
package com.velvovik.library.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.velvovik.library.AnimRes;
import com.velvovik.library.AppContext;
import com.velvovik.library.DimenRes;
import com.velvovik.library.DrawableRes;
import com.velvovik.library.IdRes;
import com.velvovik.library.StyleRes;
import com.velvovik.library.common.ThumbnailLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {

    /**
     * Transition animation ids: the left pair plays when the activity opens in onCreate, the right
     * pair when it closes in finish; setTransitionAnim overrides them.
     */
    private int pushLeftIn = AnimRes.gk_push_left_in;
    private int pushLeftOut = AnimRes.gk_push_left_out;
    private int pushRightIn = AnimRes.gk_push_right_in;
    private int pushRightOut = AnimRes.gk_push_right_out;
    private int themeId = StyleRes.Theme_MyTheme;
    /**
     * When set, dispatchTouchEvent forwards touch-down and touch-up positions to handler;
     * onDestroy clears it.
     */
    private boolean touchEventsEnabled = false;
    private boolean touchTracking = false;
    /**
     * Set by useToolbarTheme; it decides whether the action bar comes from a layout toolbar or
     * from the theme, where it is hidden.
     */
    private boolean useToolbar;
    private int lastState = 0;
    /**
     * Loaders by key, created lazily by createLoader and set back to null by releaseLoaders.
     */
    private HashMap<String, ThumbnailLoader> thumbnailLoaders;
    /**
     * Looked up only in setContentView for toolbar layouts, so it stays null otherwise.
     */
    private ProgressBar progressSpinner;

    /**
     * Assigned by subclasses; it receives what 0 for touch down and what 1 for touch up, with x
     * and y in arg1 and arg2.
     */
    protected Handler handler;

    /**
     * Hook for subclasses; does nothing here.
     */
    protected void onLoadingChanged(boolean value) {
    }

    /**
     * Shows or hides the toolbar spinner; it throws when no spinner was found, as for any activity
     * without the toolbar theme or before setContentView.
     */
    protected void enableProgress2(boolean value) {
        if (progressSpinner == null) {
            throw new IllegalArgumentException("may not execute enableProgress() ");
        }

        progressSpinner.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    private void setThumbnailsPaused(boolean paused) {
        if (thumbnailLoaders != null) {
            for (Map.Entry<String, ThumbnailLoader> entrys : thumbnailLoaders.entrySet()) {
                entrys.getValue().setPaused(paused);
            }
        }
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(DrawableRes.actionbar_backbtn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Each loader is released and then removed through the iterator, which avoids a concurrent
     * modification error; nulling the map lets a later getThumbnailLoader build a fresh one.
     */
    private void releaseLoaders() {
        if (thumbnailLoaders != null) {
            Iterator<Map.Entry<String, ThumbnailLoader>> entries;
            for (entries = thumbnailLoaders.entrySet().iterator(); entries.hasNext(); ) {
                Map.Entry<String, ThumbnailLoader> entry = entries.next();
                entry.getValue().release();
                entries.remove();
            }
            thumbnailLoaders = null;
        }
    }

    /**
     * setResize is a dimension resource id turned into pixels for the loader, and thumbnails are
     * cached under .thumbnail/; a key already present has its map entry replaced by the new
     * loader.
     */
    public ThumbnailLoader createLoader(String key, int setResize) {
        final ThumbnailLoader loader = new ThumbnailLoader(this, getResources().getDimensionPixelSize(setResize));
        loader.setCacheDir(this, ".thumbnail/");
        if (thumbnailLoaders == null) {
            thumbnailLoaders = new HashMap<String, ThumbnailLoader>();
        }
        thumbnailLoaders.put(key, loader);
        return loader;
    }

    /**
     * Returns the loader under "loader", building it on the first call.
     */
    public ThumbnailLoader getThumbnailLoader() {
        if (thumbnailLoaders != null && thumbnailLoaders.containsKey("loader")) {
            return thumbnailLoaders.get("loader");
        }
        return createLoader("loader", DimenRes.list_item_image_size);
    }

    /**
     * Zero means keep the current animation, so callers can override only some of the four; call
     * this before super.onCreate for the opening pair to take effect.
     */
    protected void setTransitionAnim(int pushLeftIn, int pushLeftOut, int pushRightIn, int pushRightOut) {
        if (pushLeftIn != 0) {
            this.pushLeftIn = pushLeftIn;
        }
        if (pushLeftOut != 0) {
            this.pushLeftOut = pushLeftOut;
        }
        if (pushRightIn != 0) {
            this.pushRightIn = pushRightIn;
        }
        if (pushRightOut != 0) {
            this.pushRightOut = pushRightOut;
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // A toolbar-based bar needs the home back-arrow setup applied to it.
        if (useToolbar) {
            initActionBar();
        }
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The event always reaches super afterwards; only down and up are reported, with
        // coordinates truncated to int.
        if (!touchEventsEnabled) {
            // do not calculate
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Message msg = new Message();
            msg.arg1 = (int) event.getX();
            msg.arg2 = (int) event.getY();
            msg.what = 0;
            handler.sendMessage(msg);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Message msg = new Message();
            msg.arg1 = (int) event.getX();
            msg.arg2 = (int) event.getY();
            msg.what = 1;
            handler.sendMessage(msg);
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(pushRightIn, pushRightOut);
    }

    /**
     * Must run before super.onCreate, since onCreate applies themeId and checks useToolbar there.
     */
    protected void useToolbarTheme() {
        useToolbar = true;
        setThemeId(StyleRes.Theme_MainActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the views and action bar are built from
        // it.
        setTheme(themeId);
        super.onCreate(savedInstanceState);
        overridePendingTransition(pushLeftIn, pushLeftOut);
        // Without a toolbar, the theme's action bar is configured and then hidden, so the chosen
        // theme must provide one or getSupportActionBar returns null.
        if (!useToolbar) {
            initActionBar();
            getSupportActionBar().hide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseLoaders();

        // Removing both message codes stops queued touch reports from reaching the handler after
        // the activity is gone.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            touchEventsEnabled = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The home arrow set up in initActionBar closes the activity, which plays the right-push
        // transition through finish.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are mirrored: the app context, the analytics session and every loader
        // stop while in the background and restart on resume.
        AppContext.getInstance().pause();
        MobclickAgent.onPause(this);
        setThumbnailsPaused(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppContext.getInstance().resume();
        MobclickAgent.onResume(this);
        setThumbnailsPaused(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The toolbar and spinner ids must exist in the layout; setSupportActionBar already runs
        // initActionBar for toolbar activities, and it is applied again below.
        if (useToolbar) {
            Toolbar toolbar = (Toolbar) findViewById(IdRes.my_awesome_toolbar);
            setSupportActionBar(toolbar);

            progressSpinner = (ProgressBar) findViewById(IdRes.progress_spinner);

            initActionBar();
        }
    }
}
