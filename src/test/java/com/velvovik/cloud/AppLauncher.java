/*
 * Launches the app's start screen under Robolectric and prints what it shows. The JUnit rule
 * StubServerRule wraps the test, and its address is printed. launch resolves the launcher activity
 * by a MAIN/LAUNCHER query limited to the app's own package. It then builds and sets up that
 * activity, lets pending work run through Wait.idle, and walks the visible view tree from the
 * window's decor view. print recurses depth-first and outputs each visible TextView's non-empty
 * text in brackets.
 */
package com.velvovik.cloud;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app in its host (README). Robolectric launches the manifest's launcher activity
 * with the manifest's application, pointed at the stub server, and prints what the start screen shows.
 * Run with: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first matching activity; when none matches, get(0) throws and the run fails.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and making it visible.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        Wait.idle(1000);
        System.out.println("application: " + activity.getApplication().getClass().getName());
        System.out.println("stub server at " + stub.address);
        System.out.println("screen: " + launcher.getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden view's whole
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
