/*
 * Exercises the home screen and the search results in Robolectric against the sample events of the
 * default day set by AppTest. The tests cover the splash on a first start, today's grid, the area
 * box, the search, the results list and its map tab, error toasts, rotation while loading, and the
 * header buttons. Most tests begin from home(), which starts MainActivity and consumes its splash
 * intent. search is shared with ExpositionTest: it works the area box and the search field as a
 * user does, then returns the Resultat that the button starts, its downloads already run.
 */
package com.norlelin.biennale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.viewpagerindicator.TabPageIndicator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

    /** The results of a search typed on the home screen, in an area picked in the box (0: "Tout Dakar"). */
    static Resultat search(String text, int area) {
        // Area follows the order of the box's list: 0 is the whole city and 5 is the area the area
        // test expects as Médina.
        MainActivity home = home();
        home.findViewById(R.id.box_recherch_lieu).performClick();
        // getLatestDialog is the box that the click above just opened, so the tap must come after
        // that click.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), area);
        ((EditText) home.findViewById(R.id.recherch_exposition)).setText(text);
        home.findViewById(R.id.bouton_rechercher).performClick();
        // The button only queues the Resultat intent with the text and the picked area. start
        // builds the screen and idles until its results are shown.
        return start(Resultat.class, next(home));
    }

    @Test
    public void firstStartShowsTheSplashThatClosesItselfAndHomeWithTheExtraShowsNone() {
        // Started with a bare intent, MainActivity is expected to queue the splash screen as its
        // next activity.
        MainActivity home = start(MainActivity.class, new Intent());
        Intent splash = next(home);
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        SplashScreen screen = start(SplashScreen.class, splash);
        assertFalse(screen.isFinishing());
        // The splash closes itself on a main-looper delay. It is still open right after start and
        // finishing once three seconds of looper time have passed, so its delay is at most three
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());

        // next reads the application's queue of started activities, not just the queue of the
        // activity passed. A null here therefore means the second home, the one with the extra,
        // started nothing.
        start(MainActivity.class, new Intent().putExtra("extra", "1"));
        assertNull(next(home));
    }

    @Test
    public void homeShowsTheFirstFiveOfTodaysEventsAndATapOpensOne() {
        MainActivity home = home();
        GridView grid = home.findViewById(R.id.calendrier);
        // Exactly five rows are expected, the earliest event first. Both empty-day lines are gone.
        assertEquals(5, grid.getChildCount());
        View row = grid.getChildAt(0);
        assertEquals("09:00", text(row, R.id.heure));
        assertEquals("CONFERENCE", text(row, R.id.atelier));
        assertEquals("Rencontre avec les commissaires", text(row, R.id.titre));
        assertEquals("Ancien Palais de Justice", text(row, R.id.quartier));
        assertEquals(View.GONE, home.findViewById(R.id.line1).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.line2).getVisibility());

        // Tapping the third row queues an Exposition intent that carries every field of the event
        // as string extras, the dates in day-month-year form and the coordinates as text.
        tap(grid, 2);
        Intent detail = next(home);
        assertEquals(Exposition.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));
        assertEquals("1", detail.getStringExtra("id_event"));
        assertEquals("Exposition internationale : Produire le commun", detail.getStringExtra("title"));
        assertEquals("Ancien Palais de Justice", detail.getStringExtra("place"));
        assertEquals("Plateau", detail.getStringExtra("area"));
        assertEquals("EXPOSITION", detail.getStringExtra("categorie"));
        assertEquals("10:00", detail.getStringExtra("time"));
        assertEquals("Les artistes de la sélection officielle.", detail.getStringExtra("description"));
        assertEquals("+221 33 821 01 11", detail.getStringExtra("contact"));
        assertEquals("09-05-2014", detail.getStringExtra("debut"));
        assertEquals("08-06-2014", detail.getStringExtra("fin"));
        assertEquals("14.667", detail.getStringExtra("latitude"));
        assertEquals("-17.436", detail.getStringExtra("longitude"));
    }

    @Test
    public void homeWithNoEventsTodayShowsItsTwoLines() {
        System.setProperty("events.today", "2014-07-01");
        MainActivity home = home();
        // getCount reads the adapter, so zero means no row was built at all. For a day outside the
        // sample data both lines show in place of the grid.
        assertEquals(0, ((GridView) home.findViewById(R.id.calendrier)).getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.line1).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.line2).getVisibility());
    }

    @Test
    public void homeTurnedWhileItLoadsShowsTodaysFiveEventsAndTheAreasOnce() {
        List<Runnable> downloads = new ArrayList<>();
        // Downloads are held, not run, so the activity is recreated while they are still pending.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        // The extra "1" keeps the splash from being queued, as in the first-start test.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("extra", "1")).setup();
        // recreate destroys the first activity and builds a second one, and both may have queued
        // downloads.
        home.recreate();
        // Running the held downloads afterwards must fill the new activity's grid and area box
        // once: five events and eleven areas, not twice that.
        downloads.forEach(Runnable::run);
        idle();
        assertEquals(5, ((GridView) home.get().findViewById(R.id.calendrier)).getCount());
        assertEquals(11, ((Spinner) home.get().findViewById(R.id.spinner)).getCount());
    }

    @Test
    public void aServerThatCannotAnswerIsToldOnTheHomeScreenAndTheResults() {
        System.setProperty("events.today", "panne"); // the server answers each address with an error
        // Two toasts appear because the home screen shows one for each of its two failed
        // downloads, and the empty-day lines show as well.
        MainActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.line1).getVisibility());
        assertEquals("Verifier la connexion", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        // Toasts are counted across the whole test, so a Resultat over all areas with an empty
        // search adds two more, for four.
        start(Resultat.class, new Intent().putExtra("recherche", "").putExtra("lieu", "all"));
        assertEquals(4, ShadowToast.shownToastCount());
    }

    @Test
    public void theBoxListsAllDakarThenTheAreasAndAPickFillsTheField() {
        MainActivity home = home();
        Spinner spinner = home.findViewById(R.id.spinner);
        // The spinner's adapter holds maps, and field reads their intitule entry: the whole city
        // first, then ten areas.
        assertEquals(11, spinner.getCount());
        assertEquals("Tout Dakar", field(spinner, 0, "intitule"));
        assertEquals("Almadies", field(spinner, 1, "intitule"));
        assertEquals("Yoff", field(spinner, 10, "intitule"));
        // Before any pick, the field shows the first entry.
        assertEquals("Tout Dakar", text(home, R.id.recherch_lieu));

        home.findViewById(R.id.box_recherch_lieu).performClick();
        AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        // The dialog lists the same entries. Picking index 5 writes that entry's name into the
        // field.
        tap(box.getListView(), 5);
        assertEquals("Médina", text(home, R.id.recherch_lieu));
    }

    @Test
    public void aSearchInAllDakarListsTheMatchingEventsWithTheirDayOrTheIcon() {
        Resultat results = search("Art contemporain", 0);
        // Area 0 is sent as the value all in the lieu extra.
        assertEquals("all", results.getIntent().getStringExtra("lieu"));
        ListView list = results.findViewById(R.id.resultat);
        assertEquals(5, list.getCount());
        // Each title must contain the text, ignoring case, so matches anywhere inside a title
        // count.
        for (int i = 0; i < list.getCount(); i++)
            assertTrue(field(list, i, "title").toString().toLowerCase().contains("art contemporain"));

        // row asks the adapter for a fresh view, so it also works for positions that are not laid
        // out. An exhibition row hides the hour and shows the icon; a single-day event shows its
        // day and month in the hour field instead.
        View exhibition = row(list, 0);
        assertEquals("Art contemporain du Sénégal", text(exhibition, R.id.titre));
        assertEquals(View.GONE, exhibition.findViewById(R.id.heure).getVisibility());
        assertEquals(View.VISIBLE, exhibition.findViewById(R.id.dak).getVisibility());
        View conference = row(list, 2);
        assertEquals("10 Mai", text(conference, R.id.heure));
        assertEquals(View.VISIBLE, conference.findViewById(R.id.heure).getVisibility());
        assertEquals(View.GONE, conference.findViewById(R.id.dak).getVisibility());
    }

    @Test
    public void aSearchInAnAreaListsItsEventsOnly() {
        // An empty text in area 5 is expected to list all eight events of that area. The last one
        // falls on a June day, so the list is not limited to the default day.
        ListView list = search("", 5).findViewById(R.id.resultat);
        assertEquals(8, list.getCount());
        for (int i = 0; i < list.getCount(); i++)
            assertEquals("Médina", field(list, i, "area"));
        assertEquals("05 Juin", text(row(list, 7), R.id.heure));
    }

    @Test
    public void theMapTabMarksEachLocatedResultAndTheVillageAndOpensTheTappedEvent() {
        Resultat results = search("Art contemporain", 0);
        // The indicator's first child holds one view per tab. Clicking the second view moves the
        // pager, which the screen exposes as a field.
        ViewGroup tabs = (ViewGroup) ((TabPageIndicator) results.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals("Voir sur une carte", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(1, results.pager.getCurrentItem());

        GoogleMap map = ((SupportMapFragment) results.getSupportFragmentManager().findFragmentById(R.id.lamap)).getMap();
        // Four markers are expected for five results, and the village is one of them, so not every
        // result gets a marker.
        assertEquals(4, map.getMarkers().size());
        Marker visit = map.getMarkers().get(1);
        // A marker's snippet holds an id: 3 for this visit, 1000 for the village.
        assertEquals("3", visit.getSnippet());
        assertEquals(14.667, visit.getPosition().latitude, 1e-4);
        assertEquals(R.drawable.detail_map, visit.getIconResource());
        Marker village = map.getMarkers().get(3);
        assertEquals("1000", village.getSnippet());
        assertEquals(R.drawable.icon_village, village.getIconResource());

        // Tapping the visit queues the detail with that event's title. Tapping the village starts
        // nothing.
        map.tapMarker(visit);
        Intent detail = next(results);
        assertEquals(Exposition.class.getName(), detail.getComponent().getClassName());
        assertEquals("Visite de l'exposition Art contemporain du Sénégal", detail.getStringExtra("title"));
        map.tapMarker(village);
        assertNull(next(results));
    }

    @Test
    public void infoOpensTheCreditsAndTheResultsHeaderClosesThem() {
        MainActivity home = home();
        home.findViewById(R.id.info).performClick();
        CreditActivity credits = start(CreditActivity.class, next(home));
        // The credits screen shows the credits string in the first child of its content view.
        TextView shown = (TextView) ((ViewGroup) credits.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(credits.getString(R.string.credits), shown.getText().toString());

        // On the results screen, back, the title and even home only finish it. Each id gets a
        // fresh screen.
        for (int id : new int[] {R.id.back, R.id.enteteTitre, R.id.home}) {
            Resultat results = start(Resultat.class, new Intent().putExtra("recherche", "").putExtra("lieu", "all"));
            results.findViewById(id).performClick();
            assertTrue(results.isFinishing());
        }
        Resultat results = start(Resultat.class, new Intent().putExtra("recherche", "").putExtra("lieu", "all"));
        // Info starts the credits instead of finishing the screen.
        results.findViewById(R.id.info).performClick();
        assertEquals(CreditActivity.class.getName(), next(results).getComponent().getClassName());
    }
}
