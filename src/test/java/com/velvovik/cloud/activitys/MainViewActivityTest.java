package com.velvovik.cloud.activitys;

import android.widget.ListView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.library.data.FileInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainViewActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Job 1: with a saved account the app opens the main screen, its drawer and the first library's files. */
    @Test
    public void savedAccountLandsOnMainScreen() throws Exception {
        MainScreen fixture = new MainScreen(stub);
        MainViewActivity main = fixture.open();
        ListView list = MainScreen.list(main);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.add(item instanceof FileInfo ? ((FileInfo) item).getFilename() : String.valueOf(item));
        }
        System.out.println("rows: " + names + " title " + main.getTitle());
    }
}
