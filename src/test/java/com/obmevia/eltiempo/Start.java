/*
 * Sends the app's AsyncTask work to a paused executor, so the downloads run only when runAll is
 * called. It then advances the main looper by five seconds, so posted results and delayed
 * callbacks are handled before printing. Printing walks the content view tree depth first. After
 * the tap, the started intent is read back from the shadow and built into a fresh activity.
 */
package com.obmevia.eltiempo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/**
 * Starts the app under Robolectric against the services at the system property eltiempo.server,
 * prints its screen, taps the day row of the property day (1 if none) and prints what opens.
 * Left out of the plain test run: mvn test -Dtest=Start -Deltiempo.server=http://localhost:8080
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        PausedExecutorService downloads = new PausedExecutorService();
        // This is set before any activity starts, so the tasks the activity launches wait here
        // until runAll.
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        Context context = RuntimeEnvironment.getApplication();

        Activity weather = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        downloads.runAll();
        // Five seconds of looper time covers every delayed callback the screen posts. For example,
        // AdView answers each loadAd a second later, and the banner can step down twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        print(weather);

        weather.findViewById(weather.getResources().getIdentifier("day" + System.getProperty("day", "1"), "id", weather.getPackageName())).performClick();
        // This returns the intent that the click passed to startActivity, or null if the click
        // started nothing.
        Intent opened = shadowOf(weather).getNextStartedActivity();
        if (opened == null) {
            System.out.println("The tap opened nothing.");
        } else {
            print(start(opened));
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The component names the target class; asSubclass throws ClassCastException if that class
        // is not an Activity.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the layout is built and
        // attached before it is printed.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        // android.R.id.content is the parent of the layout the activity set.
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // The order of the checks matters: AdapterView is itself a ViewGroup, so it must be tested
        // before the ViewGroup branch or its rows would be walked as child views.
        if (view instanceof AdView) {
            System.out.println("banner: " + ((AdView) view).getAdSize());
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            String name = view.getResources().getResourceEntryName(view.getId()) + ": ";
            if (drawable == null || view.getVisibility() != View.VISIBLE) {
                System.out.println(name + "not shown");
            } else if (shadowOf(drawable).getCreatedFromResId() > 0) {
                System.out.println(name + view.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId()));
            } else {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                System.out.println(name + bitmap.getWidth() + "x" + bitmap.getHeight());
            }
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Items are printed through the adapter with toString, so every row appears, not only
            // those that have a child view on screen.
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(list.getItemAtPosition(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
