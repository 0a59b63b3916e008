/*
 * Tests the programme screen, reached from the home screen's see-all button, with its tabs of
 * today, tomorrow and upcoming events. Each tab is a ListView that loads a further page when
 * scrolled to its end. The helpers hold back the AsyncTask downloads so a test can act, or tap the
 * first visible row, while a page is still loading, then run the downloads one by one. Paging must
 * stop on an empty page and restart when a tab is rebuilt. The upcoming tab also takes a month and
 * a day from its box and field; a wrong day leaves the list as it was and shows a toast.
 */
package com.norlelin.biennale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

public class ProgrammeTest extends AppTest {

    static ProgrammeActivity programme() {
        MainActivity home = home();
        // The see-all button queues ProgrammeActivity. start idles the looper, so the first page
        // of each created tab is already shown.
        home.findViewById(R.id.bouton_voir_tout).performClick();
        return start(ProgrammeActivity.class, next(home));
    }

    static void showTab(ProgrammeActivity programme, int tab) {
        ((ViewGroup) ((TabPageIndicator) programme.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(tab).performClick();
        idle();
    }

    /** Runs the downloads that an action starts; while each one works, a person taps the first row that the list shows. */
    static void loadWhileTapped(ListView list, Runnable action) {
        // Downloads that the action starts are stored, not run.
        List<Runnable> downloads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        action.run();
        // The executor goes back to running tasks at once before the held ones run, so any
        // download that a held one starts runs straight away.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable download : downloads) {
            download.run();
            // After run, the download's result is posted to the main looper and has not run yet,
            // so this down-and-up pair at (1, 1), one timestamp for both, taps the first visible
            // row before the new rows arrive.
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        // One second of looper time lets the posted results and the list's delayed click handling
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reading the queue here empties it, so a later next() in a test sees only what that test
        // caused.
        next((Activity) list.getContext()); // the detail that a tap opened, where one did
    }

    static void scrollToEnd(ListView list) {
        loadWhileTapped(list, () -> {
            // Selecting the last row is expected to make the list ask for its next page, and that
            // download is held and tapped through like any other.
            list.setSelection(list.getCount() - 1);
            idle();
        });
    }

    /** Shows another tab, as a swipe does, then the first one again. */
    static void leaveAndComeBack(ProgrammeActivity programme, int away) {
        // The pager jumps without animation and then returns. Tests pass a tab two away and look
        // the list up again, since the first tab's page may have been rebuilt.
        int tab = programme.pager.getCurrentItem();
        programme.pager.setCurrentItem(away, false);
        idle();
        programme.pager.setCurrentItem(tab, false);
        idle();
    }

    /** Types a day in the A venir tab, in the month picked in its box (0: Mai, 1: Juin), and asks for it. */
    static void askDay(ProgrammeActivity programme, int month, String day) {
        // In the box's list, month index 0 is Mai and 1 is Juin. The dialog that is tapped is the
        // one this click opened.
        programme.findViewById(R.id.box_recherch_lieu).performClick();
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), month);
        ((EditText) programme.findViewById(R.id.recherch_exposition)).setText(day);
        // The OK button's download goes through the same tap-while-loading path as paging does.
        loadWhileTapped(programme.findViewById(R.id.avenir), () -> programme.findViewById(R.id.bouton_ok).performClick());
    }

    @Test
    public void theTabsShowTodayTomorrowAndUpcomingEventsAndATapOpensOne() {
        ProgrammeActivity programme = programme();
        ViewGroup tabs = (ViewGroup) ((TabPageIndicator) programme.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals("Aujourd'hui", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Demain", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("A venir", ((TextView) tabs.getChildAt(2)).getText().toString());
        ListView today = programme.findViewById(R.id.aujourdhui);
        // Today is expected to show a first page of twenty events, tomorrow fifteen, and the
        // upcoming tab twenty with their day in the hour field.
        assertEquals(20, today.getCount());
        assertEquals("09:00", text(row(today, 0), R.id.heure));
        assertEquals(View.GONE, programme.findViewById(R.id.line1).getVisibility());

        showTab(programme, 1);
        assertEquals(1, programme.pager.getCurrentItem());
        ListView tomorrow = programme.findViewById(R.id.demain);
        assertEquals(15, tomorrow.getCount());
        assertEquals(View.GONE, programme.findViewById(R.id.line11).getVisibility());
        // Position 14 is the last of tomorrow's fifteen rows.
        tap(tomorrow, 14);
        assertEquals("Concert au coucher du soleil", next(programme).getStringExtra("title"));

        showTab(programme, 2);
        ListView upcoming = programme.findViewById(R.id.avenir);
        assertEquals(20, upcoming.getCount());
        assertEquals("12 Mai", text(row(upcoming, 0), R.id.heure));
        tap(upcoming, 0);
        assertEquals("Conférence sur la photographie", next(programme).getStringExtra("title"));
    }

    @Test
    public void todayLoadsTheNextPageAtTheEndOfTheListUntilAPageIsEmpty() {
        ProgrammeActivity programme = programme();
        ListView today = programme.findViewById(R.id.aujourdhui);
        // The first scroll adds a page of six, making twenty-six. The second scroll loads an empty
        // page, and the count stays the same.
        scrollToEnd(today);
        assertEquals(26, today.getCount());
        assertEquals("Cinéma en plein air", field(today, 25, "title"));
        scrollToEnd(today);
        assertEquals(26, today.getCount());
        tap(today, 25);
        assertEquals("Cinéma en plein air", next(programme).getStringExtra("title"));

        // After the today tab is rebuilt, its list starts again from the first page of twenty and
        // pages to twenty-six again, so paging state does not outlive the tab.
        leaveAndComeBack(programme, 2);
        today = programme.findViewById(R.id.aujourdhui);
        assertEquals(20, today.getCount());
        scrollToEnd(today);
        assertEquals(26, today.getCount());
    }

    @Test
    public void tomorrowLoadsItsNextPageAtTheEndOfTheList() {
        // With today one day earlier than the default, tomorrow becomes the day with twenty-six
        // events, so this tab pages the same way.
        System.setProperty("events.today", "2014-05-09");
        ProgrammeActivity programme = programme();
        showTab(programme, 1);
        ListView tomorrow = programme.findViewById(R.id.demain);
        assertEquals(20, tomorrow.getCount());
        scrollToEnd(tomorrow);
        assertEquals(26, tomorrow.getCount());
    }

    @Test
    public void leavingTheProgrammeWhileItsTabsLoadEndsTheirDownloadsQuietly() {
        MainActivity home = home();
        home.findViewById(R.id.bouton_voir_tout).performClick();
        List<Runnable> downloads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        // Two tabs are created at start and the third once the pager reaches the second, so three
        // downloads are held. All of them run only after the screen is destroyed, and running them
        // must not throw.
        ActivityController<ProgrammeActivity> programme = Robolectric.buildActivity(ProgrammeActivity.class, next(home)).setup();
        programme.get().pager.setCurrentItem(1, false);
        idle();
        programme.get().findViewById(R.id.back).performClick();
        programme.pause().stop().destroy();
        assertEquals(3, downloads.size());
        downloads.forEach(Runnable::run);
        idle();
    }

    @Test
    public void upcomingLoadsItsNextPageWithTheDaysOfJune() {
        ProgrammeActivity programme = programme();
        showTab(programme, 2);
        ListView upcoming = programme.findViewById(R.id.avenir);
        scrollToEnd(upcoming);
        // The upcoming tab's second page adds eleven events reaching into June, and its last row
        // shows that day.
        assertEquals(31, upcoming.getCount());
        assertEquals("07 Juin", text(row(upcoming, 30), R.id.heure));
    }

    @Test
    public void daysWithNoEventsShowTheLinesOfEachTab() {
        System.setProperty("events.today", "2014-07-01");
        ProgrammeActivity programme = programme();
        // Showing the third tab creates its view, so its two lines exist to be checked.
        showTab(programme, 2);
        for (int id : new int[] {R.id.line1, R.id.line2, R.id.line11, R.id.line22, R.id.line111, R.id.line222})
            assertEquals(View.VISIBLE, programme.findViewById(id).getVisibility());
    }

    @Test
    public void aServerThatCannotAnswerIsToldOnEachTab() {
        System.setProperty("events.today", "panne");
        ProgrammeActivity programme = programme(); // two on the home screen, then today and tomorrow
        // Four toasts appear once the programme opens, and a fifth when the third tab is created
        // and its download fails.
        assertEquals(4, ShadowToast.shownToastCount());
        showTab(programme, 2);
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals("Verifier la connexion", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDayOfAMonthListsThatDayOnlyAndStopsThePaging() {
        ProgrammeActivity programme = programme();
        showTab(programme, 2);
        assertEquals("Mai", text(programme, R.id.recherch_lieu));
        ListView upcoming = programme.findViewById(R.id.avenir);

        askDay(programme, 0, "17");
        // The 17th of May gives fourteen rows, the last beginning on that day. Scrolling to the
        // end adds nothing, so a day request turns paging off.
        assertEquals(14, upcoming.getCount());
        assertEquals("Corps et mémoire", field(upcoming, 13, "title"));
        assertEquals("17-05-2014", field(upcoming, 13, "debut"));
        scrollToEnd(upcoming);
        assertEquals(14, upcoming.getCount());

        askDay(programme, 1, "7");
        // Picking June changes the box text, and the new day replaces the list.
        assertEquals("Juin", text(programme, R.id.recherch_lieu));
        assertEquals(10, upcoming.getCount());
        assertEquals("07-06-2014", field(upcoming, 9, "debut"));

        // Rebuilding the tab drops the day request, and its list pages like a fresh one, to
        // thirty-one rows.
        leaveAndComeBack(programme, 0);
        upcoming = programme.findViewById(R.id.avenir);
        scrollToEnd(upcoming);
        assertEquals(31, upcoming.getCount());
    }

    @Test
    public void aDayOutOfTheMonthOrNotANumberShowsTheToastAndChangesNothing() {
        ProgrammeActivity programme = programme();
        showTab(programme, 2);
        ListView upcoming = programme.findViewById(R.id.avenir);
        // Each pair is a month index and a typed day: day zero, day 32 in May and day 31 in June
        // fall outside their month, and the last is not a number.
        String[][] wrong = {{"0", "0"}, {"0", "32"}, {"1", "31"}, {"0", "dix"}};
        for (String[] day : wrong) {
            askDay(programme, Integer.parseInt(day[0]), day[1]);
            assertEquals("Verifier les dates", ShadowToast.getTextOfLatestToast());
            assertEquals(20, upcoming.getCount());
        }
        // There is one toast per wrong day, and the list keeps its first page of twenty.
        assertEquals(4, ShadowToast.shownToastCount());

        askDay(programme, 0, "31");
        // The last day of each month passes the check: the 31st of May gives thirteen rows, and
        // the 30th of June gives none, which shows the empty line without a toast.
        assertEquals(13, upcoming.getCount());
        askDay(programme, 1, "30");
        assertEquals(0, upcoming.getCount());
        assertEquals(View.VISIBLE, programme.findViewById(R.id.line111).getVisibility());
        assertEquals(4, ShadowToast.shownToastCount());
    }

    @Test
    public void theHeaderClosesTheProgrammeAndInfoOpensTheCredits() {
        // back, the title and home each finish the programme, so each id gets its own new
        // programme.
        for (int id : new int[] {R.id.back, R.id.enteteTitre, R.id.home}) {
            ProgrammeActivity programme = programme();
            programme.findViewById(id).performClick();
            assertTrue(programme.isFinishing());
        }
        ProgrammeActivity programme = programme();
        programme.findViewById(R.id.info).performClick();
        assertEquals(CreditActivity.class.getName(), next(programme).getComponent().getClassName());
    }
}
