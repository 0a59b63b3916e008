package com.norlelin.biennale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import events.EventsServer;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app in Robolectric, reading the sample data from the events server's stand-in, on 2014-05-10 unless a test says otherwise. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The system property marks the server as started, so it starts only once per JVM. Later test
     * classes and StartApp then reuse it rather than serving the same file again.
     */
    @BeforeClass
    public static void serve() throws IOException {
        if (System.getProperty("events.served") == null) {
            EventsServer.start(new File("stubs/server/events.tsv"));
            System.setProperty("events.served", "yes");
        }
    }

    @Before
    public void today() {
        // This is set before every test because tests change it to another day or to "panne". A
        // value left by one test would otherwise carry into the next.
        System.setProperty("events.today", "2014-05-10");
        // the AsyncTasks run at once; their results reach the screen when the main looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * setup() creates, starts and resumes the activity. The idle then delivers the results of the
     * downloads it started there.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The home screen of a first start, its splash let go. */
    static MainActivity home() {
        MainActivity home = start(MainActivity.class, new Intent());
        // This takes the splash's intent off the queue, so a test's own next(home) sees only what
        // it starts afterwards.
        next(home);
        return home;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The listener gets a null view and the position as both position and id. The idle lets any
     * screen it starts be recorded.
     */
    static void tap(AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
        idle();
    }

    /** The row that the list's adapter makes for a position. */
    static View row(AdapterView<?> list, int position) {
        // With no recycled view, this builds a fresh row, even for positions the list has not laid
        // out.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The adapter's items must be maps; any other item type throws ClassCastException.
     */
    static Object field(AdapterView<?> list, int position, String name) {
        return ((Map<?, ?>) list.getItemAtPosition(position)).get(name);
    }
}
