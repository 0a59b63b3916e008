/*
 * Drives the event detail screen and its map screen in Robolectric, reaching each detail the way a
 * person does: a search over all of Dakar on the home screen, then a tap on a result. The tests
 * then check the detail's texts, the grid of the event's other records, the map's camera and
 * markers, and the header buttons. Every test goes through detail(), so each one also runs the
 * home and results screens. Tests that need a second fresh screen reuse the intent of a detail
 * already opened, so they don't search again.
 */
package com.norlelin.biennale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ExpositionTest extends AppTest {

    /** The detail of a result of a search in all Dakar, as a tap on it opens it. */
    static Exposition detail(String text, int position) {
        // Area 0 is the first entry of the area box, the whole city. search returns a Resultat
        // that is already started and idled.
        Resultat results = HomeTest.search(text, 0);
        // The tap only queues the next activity. next(results) reads that intent and start builds
        // the Exposition from it, so position chooses whose extras the detail receives.
        tap((ListView) results.findViewById(R.id.resultat), position);
        return start(Exposition.class, next(results));
    }

    static GoogleMap map(VoirCarte screen) {
        // The map fragment is declared in the VoirCarte layout. getMap gives the object whose
        // camera and markers the tests read.
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.lamap)).getMap();
    }

    @Test
    public void theDetailShowsTheEventAndItsOtherRecordsEachOpeningItsOwn() {
        // The first match for "Corps" is expected to show its fields, with the date line built
        // from its day and time.
        Exposition detail = detail("Corps", 0);
        assertEquals("Corps et mémoire", text(detail, R.id.titre_exposition));
        assertEquals("Place de la Médina", text(detail, R.id.lieu));
        assertEquals("Médina", text(detail, R.id.quartier));
        assertEquals("Performance dansée en trois étapes.", text(detail, R.id.description));
        assertEquals("+221 77 600 00 00", text(detail, R.id.contact));
        assertEquals("28", text(detail, R.id.lid));
        assertEquals("10-05-2014 à 18:00", text(detail, R.id.date));

        GridView others = detail.findViewById(R.id.calendrier);
        // getChildCount counts the rows that are laid out, not the adapter's items, so this also
        // checks that both records are actually drawn.
        assertEquals(2, others.getChildCount());
        assertEquals("Place de l'Indépendance", text(others.getChildAt(0), R.id.quartier));
        tap(others, 1);
        // A tap in the grid starts a separate Exposition, built from the intent that the tap
        // queued on the first detail.
        Exposition other = start(Exposition.class, next(detail));
        assertEquals("Espace Agit'Art", text(other, R.id.lieu));
        assertEquals("24-05-2014 à 18:00", text(other, R.id.date));
        // field reads the map behind a grid position, which is the id a tap there would carry.
        assertEquals("29", field((GridView) other.findViewById(R.id.calendrier), 1, "id"));
        // back on the first detail, its own records open, the one without a location too
        tap(others, 0);
        // Only the queued intent is checked: a record without a location sends an empty latitude
        // instead of leaving the extra out.
        Intent first = next(detail);
        assertEquals("Place de l'Indépendance", first.getStringExtra("place"));
        assertEquals("", first.getStringExtra("latitude"));
    }

    @Test
    public void aServerThatCannotAnswerIsToldOnTheDetail() {
        // The intent of a normally opened detail is kept. Switching the day value then makes the
        // second start of the same detail fail its download and show the connection toast.
        Intent event = detail("Corps", 0).getIntent();
        System.setProperty("events.today", "panne");
        start(Exposition.class, event);
        assertEquals("Verifier la connexion", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExhibitionsDateLineGivesItsSpan() {
        // An exhibition spans several days, so its date line joins its first and last day with
        // "au" and gives no hour.
        assertEquals("09-05-2014 au 25-05-2014", text(detail("nouvelles écritures", 0), R.id.date));
    }

    @Test
    public void theMapCentersOnTheEventWithItsMarkerAndTheVillage() {
        Exposition detail = detail("Corps", 0);
        detail.findViewById(R.id.bouton_voir_carte).performClick();
        VoirCarte screen = start(VoirCarte.class, next(detail));
        GoogleMap map = map(screen);
        // The camera targets the event's own coordinates at zoom 13. Marker 0 is the event with
        // the detail icon and marker 1 is the village, so the marker order is part of what is
        // expected.
        assertEquals(14.683, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(-17.448, map.getCameraPosition().target.longitude, 1e-4);
        assertEquals(13, map.getCameraPosition().zoom, 0);
        assertEquals(2, map.getMarkers().size());
        assertEquals(14.683, map.getMarkers().get(0).getPosition().latitude, 1e-4);
        assertEquals(R.drawable.detail_map, map.getMarkers().get(0).getIconResource());
        assertEquals(14.687406, map.getMarkers().get(1).getPosition().latitude, 1e-6);
        assertEquals(R.drawable.icon_village, map.getMarkers().get(1).getIconResource());
    }

    @Test
    public void anEventWithoutLocationPutsTheMapOnTheDefaultArea() {
        Exposition detail = detail("Colloque", 0);
        detail.findViewById(R.id.bouton_voir_carte).performClick();
        GoogleMap map = map(start(VoirCarte.class, next(detail)));
        // This event has no coordinates, so the camera goes to a fixed point and only the village
        // marker is added.
        assertEquals(14.694033, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-17.465179, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(1, map.getMarkers().size());
        assertEquals(R.drawable.icon_village, map.getMarkers().get(0).getIconResource());
    }

    @Test
    public void theHeadersGoBackOrHomeWithoutSplashAndInfoOpensTheCredits() {
        Intent event = detail("Corps", 0).getIntent();
        // A bare intent with empty coordinates has the same shape as the one a record without a
        // location sends.
        Intent place = new Intent().putExtra("latitude", "").putExtra("longitude", "");
        // back and the title only finish the screen. Each pass starts fresh screens, so every
        // click lands on a screen that is not yet finishing.
        for (int id : new int[] {R.id.back, R.id.enteteTitre}) {
            Activity[] screens = {start(Exposition.class, event), start(VoirCarte.class, place)};
            for (Activity screen : screens) {
                screen.findViewById(id).performClick();
                assertTrue(screen.isFinishing());
            }
        }
        Activity[] screens = {start(Exposition.class, event), start(VoirCarte.class, place)};
        for (Activity screen : screens) {
            screen.findViewById(R.id.home).performClick();
            Intent home = next(screen);
            // Home starts MainActivity with the extra "1", the value HomeTest uses to start a home
            // screen that queues no splash, and with FLAG_ACTIVITY_CLEAR_TOP as its only flag.
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            assertEquals("1", home.getStringExtra("extra"));
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
            screen.findViewById(R.id.info).performClick();
            assertEquals(CreditActivity.class.getName(), next(screen).getComponent().getClassName());
        }
    }
}
