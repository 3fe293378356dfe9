package bayer.samastm.cbusouth2017;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.ServiceStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the service stand-in, started once on a free port before the app loads
 * Globals, with a fresh copy of stubs/schedule.json for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static ServiceStub service;
    static File data;

    @BeforeClass
    public static void startService() throws Exception {
        if (service == null) {
            File dir = Files.createTempDirectory("service").toFile();
            data = new File(dir, "schedule.json");
            Files.copy(new File("stubs/placeholder.png").toPath(), new File(dir, "placeholder.png").toPath());
            service = new ServiceStub(0, data);
            System.setProperty("server", service.address());
        }
    }

    @Before
    public void setUp() throws Exception {
        Files.copy(new File("stubs/schedule.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service.ratings.clear();
        service.overall.clear();
        service.mails.clear();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the given time pass on the main looper. */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the app from its launcher with both permissions granted, up to the EULA or beyond. */
    static Land launch() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
        Land land = Robolectric.buildActivity(Land.class).setup().get();
        pass(2000);
        return land;
    }

    /** Launches the app with the EULA agreed before and returns the home menu it opens. */
    static MainActivity home() {
        Globals.savePreferences(app(), "eula_accepted", "1");
        return (MainActivity) next(launch());
    }

    /** Creates and shows the activity that the given one started last. */
    static Activity next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity a = Robolectric.buildActivity(cls, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A fresh view of row k of the screen's list, as its adapter makes it. */
    static View row(Activity a, int k) {
        ListView list = (ListView) a.findViewById(R.id.list);
        return list.getAdapter().getView(k, null, list);
    }

    static int rows(Activity a) {
        return ((ListView) a.findViewById(R.id.list)).getAdapter().getCount();
    }

    /** Opens the screen behind the menu button with that id. */
    static Activity open(int buttonId) {
        MainActivity home = home();
        tap(home.findViewById(buttonId));
        return next(home);
    }
}
