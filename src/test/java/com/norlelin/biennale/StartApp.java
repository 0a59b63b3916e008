package com.norlelin.biennale;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its user does, in Robolectric, its host: the events server's stand-in with its sample data,
 * then the launcher activity; prints what the home screen shows. Not a test: run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws IOException, InterruptedException {
        // This uses the same once-per-JVM guard as the tests.
        AppTest.serve();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first start, home starts the splash; this only prints it.
        System.out.println("Opened: " + shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
        GridView today = home.findViewById(R.id.calendrier);
        Spinner areas = home.findViewById(R.id.spinner);
        // the downloads run on their own threads: show their results as they reach the screen
        for (int wait = 0; wait < 100 && (areas.getCount() == 0 || today.getChildCount() == 0 && home.findViewById(R.id.line1).getVisibility() != View.VISIBLE); wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Half a second more lets rows that are still arriving be laid out.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Today's events:");
        for (int i = 0; i < today.getChildCount(); i++) {
            View row = today.getChildAt(i);
            System.out.println("  " + AppTest.text(row, R.id.heure) + "  " + AppTest.text(row, R.id.atelier)
                    + "  " + AppTest.text(row, R.id.titre) + "  (" + AppTest.text(row, R.id.quartier) + ")");
        }
        if (home.findViewById(R.id.line1).getVisibility() == View.VISIBLE)
            System.out.println("  " + AppTest.text(home, R.id.line1) + " " + AppTest.text(home, R.id.line2));
        System.out.print("Areas:");
        for (int i = 0; i < areas.getCount(); i++)
            System.out.print(" [" + ((Map<?, ?>) areas.getItemAtPosition(i)).get("intitule") + "]");
        System.out.println();
    }
}
