package bayer.samastm.cbusouth2017;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {

    @Test
    public void homeMenuOpensEachScreen() {
        MainActivity home = home();
        int[] days = {R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5};
        String[] titles = {"May 3rd", "May 4th", "May 5th", "May 6th", "May 7th"};
        for (int k = 0; k < days.length; k++) {
            tap(home.findViewById(days[k]));
            Intent i = shadowOf(home).getNextStartedActivity();
            assertEquals(DisplayList.class.getName(), i.getComponent().getClassName());
            // Day buttons b1 to b5 pass days 3 to 7; for example, b5 passes "7".
            assertEquals(String.valueOf(k + 3), i.getStringExtra("day"));
            assertEquals(titles[k], i.getStringExtra("pageTitle"));
        }
        int[] others = {R.id.b6, R.id.b7, R.id.b8};
        Class<?>[] screens = {Agenda.class, InHouseTalent.class, Overall.class};
        for (int k = 0; k < others.length; k++) {
            tap(home.findViewById(others[k]));
            assertEquals(screens[k].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void dayListsItsRowsOpensRateAndShowsBreakPictures() {
        Activity day = open(R.id.b5);
        assertEquals("May 7th", text(day.findViewById(R.id.parLay1), R.id.tvTitle));
        // May 7th holds one session and the Departure break.
        assertEquals(2, rows(day));
        assertEquals("Departure", text(row(day, 1), R.id.tv1));

        // A break row shows its picture in a dialog instead of opening a rating screen.
        tap(row(day, 1));
        ImageView picture = (ImageView) shadowOf(dialog()).getView();
        assertEquals(R.mipmap.departure, shadowOf(picture.getDrawable()).getCreatedFromResId());

        tap(row(day, 0));
        Intent i = shadowOf(day).getNextStartedActivity();
        assertEquals(Rate.class.getName(), i.getComponent().getClassName());
        // The id and the row position both travel as strings.
        assertEquals("12", i.getStringExtra("id"));
        assertEquals("0", i.getStringExtra("pos"));
    }

    @Test
    public void agendaRunsThroughAllFiveDaysInOrder() {
        Activity agenda = open(R.id.b6);
        // Thirteen rows across all five days; May 3rd's three fill rows 0 to 2, so May 4th starts
        // at row 3.
        assertEquals(13, rows(agenda));
        assertEquals("May 3rd", text(row(agenda, 0), R.id.tv5));
        assertEquals("May 4th", text(row(agenda, 3), R.id.tv5));
        assertEquals("Closing Address", text(row(agenda, 11), R.id.tv2));
        assertEquals("May 7th", text(row(agenda, 12), R.id.tv5));
    }

    @Test
    public void inHouseRowOpensRateTwo() {
        Activity talents = open(R.id.b7);
        assertEquals("West", text(row(talents, 1), R.id.tv1));
        tap(row(talents, 1));
        Intent i = shadowOf(talents).getNextStartedActivity();
        assertEquals(RateTwo.class.getName(), i.getComponent().getClassName());
        assertEquals("15", i.getStringExtra("id"));
        assertEquals("1", i.getStringExtra("pos"));
    }

    @Test
    public void shareIconSendsTheStoreLink() {
        MainActivity home = home();
        tap(home.getImageView());
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text carries the store link built from the app's package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=bayer.samastm.cbusouth2017"));
    }

    static void search(Activity a, String query) {
        ((EditText) a.findViewById(R.id.et1)).setText(query);
    }

    @Test
    public void daySearchMatchesNameOrTitleWithoutBreaks() {
        Activity day = open(R.id.b1);
        search(day, "rahul");
        // Matching ignores case: "rahul" finds "Rahul Mehta".
        assertEquals(1, rows(day));
        search(day, "keynote");
        assertEquals("Asha Verma", text(row(day, 0), R.id.tv1));
        // Break rows are never matched, even by their own name.
        search(day, "break");
        assertEquals(0, rows(day));
        // A query that is only a space brings back all three rows of the day.
        search(day, " ");
        assertEquals(3, rows(day));
    }

    @Test
    public void agendaSearchMatchesNameOrTitleWithoutBreaks() {
        Activity agenda = open(R.id.b6);
        search(agenda, "markets");
        assertEquals("Rahul Mehta", text(row(agenda, 0), R.id.tv1));
        assertEquals(1, rows(agenda));
        search(agenda, "opening keynote");
        assertEquals("Asha Verma", text(row(agenda, 0), R.id.tv1));
        search(agenda, "xx");
        assertEquals(0, rows(agenda));
        // An empty query restores all thirteen rows.
        search(agenda, "");
        assertEquals(13, rows(agenda));
    }

    @Test
    public void talentSearchMatchesAnyOfItsFourFields() {
        Activity talents = open(R.id.b7);
        for (String query : new String[]{"west", "gala", "folk", "arjun"}) {
            search(talents, query);
            // The query is the failure message, so a failing field is named.
            assertEquals(query, 1, rows(talents));
        }
        search(talents, "");
        assertEquals(3, rows(talents));
    }
}
