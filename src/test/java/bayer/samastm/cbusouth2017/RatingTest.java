package bayer.samastm.cbusouth2017;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RatingTest extends AppTest {

    /** Opens the rating screen behind row k of the list that the menu button opens. */
    static Activity rate(int buttonId, int k) {
        Activity list = open(buttonId);
        tap(row(list, k));
        return next(list);
    }

    /**
     * Rates 4 stars with a review and agrees to the note: the service holds the rating under key,
     * the organisers get a mail naming the entry, the form locks, and opened again it shows the
     * stored rating.
     */
    static void submitAndReopen(Activity screen, String key, String name) {
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(4f);
        ((EditText) screen.findViewById(R.id.et1)).setText("Clear and useful");
        tap(screen.findViewById(R.id.b1));
        assertEquals("Note!", shadowOf(dialog()).getTitle().toString());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        Map<String, String> stored = service.ratings.get(key);
        // The app sends the rating as a float's text, so 4 stars arrive as "4.0", not "4".
        assertEquals("4.0", stored.get("rat"));
        assertEquals("Clear and useful", stored.get("rev"));
        // The mail body names the entry after the review; a session names its speaker, an in-house
        // entry its own name.
        assertTrue(service.mails.get(0)[1].contains("Rev: Clear and useful  Name: " + name));
        assertEquals("Your rating has been submitted.", message(dialog()));
        assertEquals("Rating Submitted", text(screen.getWindow().getDecorView(), R.id.b1));

        // Built again from the same intent, as opening it anew would be; the check request must
        // now find the stored rating.
        Activity again = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup().get();
        // Lets the check reply be handled before the bar and review are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals("Clear and useful", text(again.getWindow().getDecorView(), R.id.et1));
        assertFalse(again.findViewById(R.id.ratingBar).isEnabled());
    }

    @Test
    public void sessionRatingIsStoredMailedAndLocked() {
        // Row 2 of the first day's list is the session with id 3, hence the key passed below.
        Activity screen = rate(R.id.b1, 2);
        assertEquals("Markets of the South", text(screen.getWindow().getDecorView(), R.id.tv2));
        submitAndReopen(screen, "session|3|", "Rahul Mehta");
    }

    @Test
    public void inHouseRatingIsStoredMailedAndLocked() {
        // Row 1 of the in-house list is the entry with id 15.
        Activity screen = rate(R.id.b7, 1);
        assertEquals("West", text(screen.getWindow().getDecorView(), R.id.tv2));
        submitAndReopen(screen, "inhouse|15|", "West");
    }

    /** On a Spanish phone too: the service's times carry English AM/PM markers. */
    @Test
    @Config(qualifiers = "es")
    public void eventAheadCountsDownInsteadOfSubmitting() {
        // A session day and an in-house row whose events both lie ahead; each must show the
        // countdown and hide the submit button.
        for (Activity screen : new Activity[]{rate(R.id.b5, 0), rate(R.id.b7, 2)}) {
            assertEquals(View.VISIBLE, screen.findViewById(R.id.ll1).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.b1).getVisibility());
            String seconds = text(screen.getWindow().getDecorView(), R.id.txtTimerSecond);
            pass(1000);
            // A second later the seconds field must differ, which shows the timer ticks rather
            // than being drawn once.
            assertFalse(seconds.equals(text(screen.getWindow().getDecorView(), R.id.txtTimerSecond)));
        }
    }

    @Test
    public void unreadableReplyClosesTheRatingScreens() {
        home();
        for (Class<? extends Activity> cls : new Class[]{Rate.class, RateTwo.class}) {
            // Set for each screen, as they are built directly rather than from a day list.
            DisplayList.day = "3";
            // No entry has id 99, so the check reply carries only a message and no status.
            Intent i = new Intent(app(), cls).putExtra("id", "99").putExtra("pos", "0");
            Activity screen = Robolectric.buildActivity(cls, i).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Sorry", shadowOf(dialog()).getTitle().toString());
            click(dialog(), DialogInterface.BUTTON_POSITIVE);
            assertTrue(screen.isFinishing());
        }
    }

    /** Answers every question yes and writes the review when one is given. */
    static Activity overall(String review) {
        Activity form = open(R.id.b8);
        // The last row of the form is the review row, so it holds no question.
        int questions = Globals.overall.size() - 1;
        for (int k = 0; k < questions; k++)
            tap(row(form, k).findViewById(R.id.radioButton1));
        ((EditText) row(form, questions).findViewById(R.id.et1)).setText(review);
        return form;
    }

    @Test
    public void overallRatingSendsEveryAnswerAndTheReview() {
        Activity form = overall("A fine event");
        // The submit button sits in the last row, under the review.
        tap(row(form, rows(form) - 1).findViewById(R.id.b1));
        Map<String, String> stored = service.overall.get("");
        // A yes answer is sent as "1".
        assertEquals("1", stored.get("a1"));
        assertEquals("1", stored.get("a3"));
        assertEquals("A fine event", stored.get("rev"));
        assertEquals("Thank you!", shadowOf(dialog()).getTitle().toString());
        assertEquals("Thanks for rating the event.", message(dialog()));
    }

    @Test
    public void overallRatingRefusesGapsAndAnEmptyReview() {
        Activity form = overall("");
        tap(row(form, rows(form) - 1).findViewById(R.id.b1));
        // An empty review is refused before anything is sent.
        assertEquals("Please enter some review.", message(dialog()));

        form = open(R.id.b8);
        ((RadioButton) row(form, 0).findViewById(R.id.radioButton2)).performClick();
        ((EditText) row(form, 3).findViewById(R.id.et1)).setText("Good");
        tap(row(form, rows(form) - 1).findViewById(R.id.b1));
        assertEquals("Please check all the options before you submit!", message(dialog()));
        // Both refusals happen in the app, so the service never receives an overall rating.
        assertTrue(service.overall.isEmpty());
    }
}
