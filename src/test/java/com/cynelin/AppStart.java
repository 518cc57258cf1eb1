/*
 * Drives the app from launch through the guide to the main screen under Robolectric, and prints
 * the visible texts of each screen rather than asserting anything. start builds WelcomeActivity
 * and takes the intent it started. activityClass resolves that intent's target class, and the
 * screen is built from the same intent. The start button on the guide's last page leads to the
 * main screen in the same way. show hands a view tree to collect, which walks it depth first and
 * appends the text of every visible non-empty TextView.
 */
package com.cynelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynelin.activity.welcome.WelcomeActivity;
import com.cynelin.hry.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start in its host: `mvn -B -q test -Dtest=AppStart`. Launches WelcomeActivity against
 * the stand-in server as a phone's launcher does and prints what each screen shows.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() {
        // hry.root is set by AppTestCase's static initializer to the loopback URL of the server it
        // started.
        System.out.println("stand-in server: " + System.getProperty("hry.root"));
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        Activity guide = Robolectric.buildActivity(activityClass(next), next).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePager);
        System.out.println("== Guide: " + pages.getAdapter().getCount() + " pages");
        // Count minus one is the zero-based index of the last page; for example, three pages gives
        // item 2. This way the printed texts come from the final page.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        show(guide, guide.getWindow().getDecorView());
        guide.findViewById(R.id.startBtn).performClick();
        next = shadowOf(guide).getNextStartedActivity();
        final Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
        final TextView title = (TextView) main.findViewById(R.id.productTitle);
        // The product title is filled only after a request thread's reply is handled on the main
        // looper, so waitFor idles the looper until some text appears.
        waitFor(() -> title.getText().length() > 0);
        // Two levels above the title is the container that gets printed, so the dump covers the
        // title's surroundings rather than the whole window.
        show(main, (View) title.getParent().getParent());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The started intent names its target only by class name; loading the class lets
            // Robolectric build that screen with the intent's extras.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity, View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with all its children, so text inside
        // hidden subtrees never reaches the output.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
