package com.dorrivik.elderlyhealthservices;

import com.dorrivik.elderlyhealthservices.ui.MainAcivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start: `mvn -q test -Dtest=StartAppTest` opens the home screen against the stub server,
 *  saves target/screens/start.png and prints the screen's texts. */
public class StartAppTest extends TestBase {
    @Test
    public void start() {
        MainAcivity activity = Robolectric.buildActivity(MainAcivity.class).setup().get();
        waitFor(() -> allText(activity.getWindow().getDecorView()).contains("上门基础护理")
                && allText(activity.getWindow().getDecorView()).contains("王立华"));
        System.out.println("screen: " + shot(activity, "start").getAbsolutePath());
        System.out.println(allText(activity.getWindow().getDecorView()));
    }
}
