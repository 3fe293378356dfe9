/*
 * Stands in for the phone: Robolectric hosts the app, and this console front launches it as the
 * launcher does, prints each screen as text and takes a person's taps, typing, permission answers
 * and back presses from standard input. Run by stubs/start; surefire does not pick it up.
 * Commands: launch, network on|off, tap [row N] TEXT, set ID VALUE, allow, deny, back, wait SECONDS,
 * shot FILE, quit.
 */
package stubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Phone {
    /** The app's task, bottom first. */
    final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    /** An outside app on top of the task (browser, store, settings, chooser), and who asked for it. */
    Intent outside;
    Activity outsideFor;
    int outsideCode = -1;
    ShadowActivity.PermissionsRequest answered;
    NetworkInfo network;
    int toasts;

    @Test
    public void run() throws Exception {
        // AsyncTasks here run their background work inline on the calling thread, unlike Android,
        // which runs doInBackground on a worker thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        network = connectivity().getActiveNetworkInfo();
        // The phone's own identifiers, as a real device has them.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "c0ffee0123456789");
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        launch();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            line = line.trim();
            if (line.isEmpty())
                continue;
            System.out.println("> " + line);
            try {
                command(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle(100);
            print();
        }
    }

    void command(String verb, String arg) throws Exception {
        switch (verb) {
            case "launch":
                launch();
                break;
            case "network":
                shadowOf(connectivity()).setActiveNetworkInfo(arg.equals("off") ? null : network);
                break;
            case "tap":
                tap(arg);
                break;
            case "set":
                set(arg.split("\\s+", 2)[0], arg.contains(" ") ? arg.substring(arg.indexOf(' ') + 1) : "");
                break;
            case "allow":
            case "deny":
                ShadowActivity.PermissionsRequest req = pendingPermission();
                if (req == null)
                    throw new IllegalStateException("no permission request is showing");
                answered = req;
                int[] results = new int[req.requestedPermissions.length];
                Arrays.fill(results, verb.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (verb.equals("allow"))
                    shadowOf(app()).grantPermissions(req.requestedPermissions);
                // Delivered as Android does, as the result of the permission screen it started.
                Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, req.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
                shadowOf(top()).internalCallDispatchActivityResult("@android:requestPermissions:", req.requestCode, Activity.RESULT_OK, answer);
                break;
            case "back":
                back();
                break;
            case "wait":
                settle((long) (Double.parseDouble(arg) * 1000));
                break;
            case "shot":
                shot(arg);
                break;
            default:
                System.out.println("? commands: launch, network on|off, tap [row N] TEXT, set ID VALUE, allow, deny, back, wait SECONDS, shot FILE, quit");
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    Activity top() {
        return task.isEmpty() ? null : task.get(task.size() - 1).get();
    }

    void launch() {
        while (!task.isEmpty())
            close(task.remove(task.size() - 1));
        outside = null;
        Intent i = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        start(i);
        settle(100);
    }

    /** Lets time pass in short steps, running what is due on the main thread and following the intents. */
    void settle(long millis) {
        for (long step = 0; step < Math.max(1, millis / 100); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
        }
    }

    void follow() {
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            ShadowActivity.IntentForResult forResult = shadowOf(app()).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent == i)
                shadowOf(app()).getNextStartedActivityForResult();
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction()))
                continue; // shown as the permission request below the screen
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app().getPackageName())) {
                if ((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
                    while (!task.isEmpty())
                        close(task.remove(task.size() - 1));
                start(i);
            } else {
                outside = i;
                outsideFor = top();
                outsideCode = forResult != null && forResult.intent == i ? forResult.requestCode : -1;
                if (top() != null)
                    task.get(task.size() - 1).pause().stop();
            }
        }
        // Finished activities leave the task, and the one below comes back.
        for (int k = task.size() - 1; k >= 0; k--) {
            if (task.get(k).get().isFinishing()) {
                boolean wasTop = k == task.size() - 1;
                close(task.remove(k));
                if (wasTop && !task.isEmpty() && outside == null)
                    task.get(task.size() - 1).restart().resume();
            }
        }
    }

    void start(Intent i) {
        try {
            Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
            if (!task.isEmpty())
                task.get(task.size() - 1).pause().stop();
            task.add(Robolectric.buildActivity(cls, i).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void close(ActivityController<? extends Activity> c) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && owner(d) == c.get())
                d.dismiss();
        if (!c.get().isDestroyed())
            c.pause().stop().destroy();
    }

    void back() {
        if (outside != null) {
            outside = null;
            if (outsideCode >= 0)
                shadowOf(outsideFor).callOnActivityResult(outsideCode, Activity.RESULT_CANCELED, null);
            task.get(task.size() - 1).restart().resume();
            return;
        }
        Dialog d = dialog();
        if (d != null) {
            if (shadowOf(d).isCancelable())
                d.cancel();
        } else if (top() != null) {
            top().onBackPressed();
        }
    }

    /** The dialog showing on top, if any. */
    Dialog dialog() {
        List<Dialog> shown = dialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** The dialogs showing over the top activity, oldest first. */
    List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && owner(d) == top())
                shown.add(d);
        return shown;
    }

    static Context owner(Dialog d) {
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity))
            c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    ShadowActivity.PermissionsRequest pendingPermission() {
        ShadowActivity.PermissionsRequest req = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
        return req == answered ? null : req;
    }

    void tap(String text) {
        Dialog d = dialog();
        if (d instanceof AlertDialog) {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button b = ((AlertDialog) d).getButton(which);
                if (b != null && b.getVisibility() == View.VISIBLE && matches(b, text)) {
                    b.performClick();
                    return;
                }
            }
        }
        View root = d != null ? d.getWindow().getDecorView() : top().findViewById(android.R.id.content);
        if (d == null && text.matches("(?i)row \\d+ .*")) {
            // "row N TEXT" looks only in the list's row N, as printed.
            String[] words = text.split("\\s+", 3);
            View[] list = new View[1];
            walk(root, v -> {
                if (list[0] == null && v instanceof AdapterView)
                    list[0] = v;
            });
            AdapterView<?> rows = (AdapterView<?>) list[0];
            root = row(rows, Integer.parseInt(words[1]) - 1);
            text = words[2];
        }
        View v = find(root, text, false);
        if (v == null)
            throw new IllegalArgumentException("nothing shown reads " + text);
        while (!v.isClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
    }

    void set(String id, String value) {
        View v = find(top().findViewById(android.R.id.content), id, true);
        if (v instanceof EditText)
            ((EditText) v).setText(value);
        else if (v instanceof RatingBar)
            ((RatingBar) v).setRating(Float.parseFloat(value));
        else
            throw new IllegalArgumentException("no field " + id);
    }

    static String id(View v) {
        return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
    }

    static boolean matches(View v, String text) {
        return id(v).equalsIgnoreCase(text)
                || v instanceof TextView && ((TextView) v).getText().toString().toLowerCase().contains(text.toLowerCase());
    }

    /** The first shown view, list rows included, that reads the text or has the id. */
    static View find(View root, String text, boolean byId) {
        View[] found = new View[1];
        walk(root, v -> {
            if (found[0] == null && (byId ? id(v).equalsIgnoreCase(text) : matches(v, text)))
                found[0] = v;
        });
        return found[0];
    }

    /** Row k of a list: the row on screen, or else a view of it from the list's adapter. */
    static View row(AdapterView<?> list, int k) {
        int first = list.getFirstVisiblePosition();
        View child = k >= first && k - first < list.getChildCount() ? list.getChildAt(k - first) : null;
        return child != null ? child : list.getAdapter().getView(k, null, list);
    }

    /** Visits each shown view in layout order, every row of a list included. */
    static void walk(View v, Consumer<View> visit) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        visit.accept(v);
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int k = 0; list.getAdapter() != null && k < list.getAdapter().getCount(); k++) {
                View row = row(list, k);
                row.setTag(new int[]{k});
                walk(row, visit);
            }
        } else if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
                walk(((ViewGroup) v).getChildAt(k), visit);
        }
    }

    static String describe(View v) {
        String id = id(v);
        if (v.getTag() instanceof int[])
            return "--- row " + (((int[]) v.getTag())[0] + 1);
        if (v instanceof EditText)
            return "[" + id + ": " + ((EditText) v).getText() + "] (" + ((EditText) v).getHint() + ")";
        if (v instanceof RadioButton)
            return (((RadioButton) v).isChecked() ? "(*) " : "( ) ") + ((RadioButton) v).getText();
        if (v instanceof Button)
            return "<" + ((Button) v).getText() + ">";
        if (v instanceof TextView)
            return ((TextView) v).getText().length() == 0 ? null : (id.isEmpty() ? "" : id + ": ") + ((TextView) v).getText();
        if (v instanceof RatingBar)
            return id + ": " + ((RatingBar) v).getRating() + " of " + ((RatingBar) v).getNumStars() + " stars";
        if (v instanceof ImageView)
            return "[image " + (id.isEmpty() ? "" : id) + "]";
        return null;
    }

    void print() {
        System.out.println("==== " + (outside != null ? "outside the app" : top() == null ? "home screen (app closed)" : top().getClass().getSimpleName()));
        if (outside != null) {
            Intent shown = Intent.ACTION_CHOOSER.equals(outside.getAction()) ? outside.getParcelableExtra(Intent.EXTRA_INTENT) : outside;
            System.out.println("  leaves the app: " + outside.getAction() + (shown != outside ? " of " + shown.getAction() : "")
                    + (shown.getData() != null ? " " + shown.getData() : "")
                    + (shown.getStringExtra(Intent.EXTRA_TEXT) != null ? " text: " + shown.getStringExtra(Intent.EXTRA_TEXT) : ""));
            System.out.println("  (back returns to the app)");
            return;
        }
        if (top() == null)
            return;
        walk(top().findViewById(android.R.id.content), v -> {
            String line = describe(v);
            if (line != null)
                System.out.println("  " + line);
        });
        for (Dialog d : dialogs()) {
            ShadowAlertDialog alert = d instanceof AlertDialog ? shadowOf((AlertDialog) d) : null;
            System.out.println("  +-- dialog" + (alert != null && alert.getTitle().length() > 0 ? ": " + alert.getTitle() : ""));
            if (alert != null && alert.getMessage() != null && alert.getMessage().length() > 0)
                System.out.println("  | " + alert.getMessage());
            if (alert != null && alert.getView() != null)
                walk(alert.getView(), v -> {
                    String line = v instanceof ImageView ? "[picture " + app().getResources().getResourceEntryName(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId()) + "]" : describe(v);
                    if (line != null)
                        System.out.println("  | " + line);
                });
            StringBuilder buttons = new StringBuilder();
            for (int which : new int[]{DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
                Button b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : null;
                if (b != null && b.getVisibility() == View.VISIBLE)
                    buttons.append(" <").append(b.getText()).append(">");
            }
            System.out.println("  +--" + buttons);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (pendingPermission() != null)
            System.out.println("  permission request: " + String.join(", ", pendingPermission().requestedPermissions) + " (allow / deny)");
    }

    void shot(String file) throws Exception {
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View window = d.getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
