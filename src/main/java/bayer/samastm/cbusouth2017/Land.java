/*
 * Runs the launch screen: it spins the logo and, when online, waits two seconds before walking the
 * user through a fixed chain of steps that ends with the schedule data loaded. checkPerm asks for
 * the phone-state and accounts permissions. checkEULA then shows the agreement until "1" is stored
 * under eula_accepted. GetDataFromSite posts to Globals.BASE_URL and caches the reply under the
 * "result" preference. processJSONArrays parses that cached text into the shared Globals lists and
 * either opens MainActivity or, when the server's "ver" differs from the app version, asks for an
 * update. onActivityResult and the permission callback re-enter this chain after the privacy page,
 * the Wi-Fi settings screen or a refused permission.
 */
package bayer.samastm.cbusouth2017;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.Toast;

import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Land extends Activity
{
    /**
     * Holds this activity so the anonymous dialog listeners and the inner AsyncTasks can reach it
     * for dialogs, preferences and starting activities.
     */
    Context ctx;
    ImageView iv1;
    /**
     * Request codes that let onActivityResult and onRequestPermissionsResult tell which screen or
     * request has just returned; they must stay distinct from each other and from the 1 used in
     * appupdate.
     */
    private static final int INTERNET_CODE = 100;
    private final static int PRIVACY_CODE = 198;
    private static final int P_REQ_CODE = 240;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ctx = this;

        setContentView(R.layout.activity_land);
        iv1 = (ImageView) findViewById(R.id.iv1);
        spinLogo();

        // The permission step is scheduled only when online, and the two-second delay keeps the
        // spinning logo on screen first; offline, the flow stops at an alert shown through
        // showAlertAndGoBack.
        if (Globals.isOnline()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run()
                {
                    checkPerm();

                }
            }, 2000);
        }
        else
            Globals.showAlertAndGoBack(ctx, "Sorry", "Internet not available.");


    }

    /**
     * Reschedules itself every 1.5 seconds and adds a one-second, 360-degree turn about the Y axis
     * each time, so the logo keeps turning while the handler keeps running; nothing in this class
     * stops the loop.
     */
    public void spinLogo()
    {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run()
            {
                iv1.animate().setDuration(1000).rotationYBy(360);
                spinLogo();
            }
        }, 1500);
    }

    /**
     * Both permissions must be granted before the EULA step. If either one is missing, both are
     * requested together under P_REQ_CODE, and the flow resumes in onRequestPermissionsResult.
     */
    public void checkPerm()
    {
        int permissionCheck1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int permissionCheck2 = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        if (permissionCheck1 != PackageManager.PERMISSION_GRANTED || permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS}, P_REQ_CODE);
        }
        else {

            checkEULA();
        }
    }

    /**
     * Coming back from the privacy page restarts at the permission check. Coming back from Wi-Fi
     * settings goes on to the EULA step if the connection is now up, or shows the no-internet
     * dialog again, so the user can loop through settings until online. Other codes, such as 1
     * from appupdate, are ignored.
     */
    public void onActivityResult(int req_code, int res_code, Intent i)
    {
        super.onActivityResult(req_code, res_code, i);
        if (req_code == PRIVACY_CODE) {
            checkPerm();
        }
        else if (req_code == INTERNET_CODE) {
            if (Globals.isOnline()) {
                checkEULA();
            }
            else
                inter();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode) {
            case P_REQ_CODE: {
                // Both entries, in the order checkPerm requested them (phone state, then
                // accounts), must be granted to continue. Any denial shows a dialog offering the
                // privacy page, a new request through checkPerm, or closing the activity.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    checkEULA();
                }
                else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
                    dialog.setTitle("Note!");
                    dialog.setMessage("We require access to your accounts and phone. Find out more at our privacy policy.");
                    dialog.setNeutralButton("Privacy", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // Starting the page under PRIVACY_CODE makes onActivityResult call
                            // checkPerm when the user comes back.
                            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/privacy.html")), PRIVACY_CODE);
                        }
                    });
                    dialog.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            checkPerm();
                        }
                    });
                    dialog.setNegativeButton("Reject", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dialog.create().show();
                }
                return;
            }
        }
    }

    /**
     * Shows the agreement until the stored flag is "1"; once it is accepted, later launches go
     * straight to fetching data. The dialog cannot be cancelled with back, so the user must agree,
     * cancel (which stores "0" and closes the activity) or open the privacy policy.
     */
    public void checkEULA()
    {
        if (!Globals.loadPreferences(ctx, "eula_accepted").equals("1")) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
            builder1.setTitle("EULA (End-User License Agreement)");
            builder1.setMessage("We collect device details and accounts to maintain a healthy eco-system (avoid spamming) and maintain uniqueness of our users.");
            builder1.setCancelable(false);
            builder1.setPositiveButton("Yes, I Agree !", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                    // The fetch starts only when the flag was not already set, so a single
                    // acceptance triggers it once.
                    if (!Globals.loadPreferences(ctx, "eula_accepted").equals("1")) {
                        Globals.savePreferences(ctx, "eula_accepted", "1");
                        new GetDataFromSite().execute(Globals.BASE_URL);
                    }
                }
            });
            builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                    Globals.savePreferences(ctx, "eula_accepted", "0");
                    ((Activity) ctx).finish();
                }
            });
            builder1.setNeutralButton("Privacy Policy", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Pressing this button also dismisses the dialog. On return, onActivityResult
                    // restarts from checkPerm, which brings the agreement back.
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/privacy.html")), PRIVACY_CODE);
                }
            });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
        else {
            new GetDataFromSite().execute(Globals.BASE_URL);
        }
    }

    /**
     * Offers Wi-Fi settings under INTERNET_CODE so that onActivityResult can retry. Cancel only
     * closes the dialog, which leaves the launch screen with no further step.
     */
    public  void inter()
    {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
        builder1.setMessage("Internet not available");
        builder1.setCancelable(false);
        builder1.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), INTERNET_CODE);
            }
        });
        builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Tries the store app's details page first. If no activity handles that URI, it falls back to
     * the web listing, and if that fails too it shows an alert. The dialog is not cancelable and
     * has this one button only.
     */
    public void appupdate()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("App requires Update")
                .setCancelable(false)
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        }
                        catch (ActivityNotFoundException anfe) {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                startActivityForResult(i, 1);
                            }
                            catch (ActivityNotFoundException anfe1) {
                                Globals.showAlert(ctx, "No App Found", "Please Install browser to update app");
                            }
                        }
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Posts an empty parameter map to the URL passed to execute (Globals.BASE_URL from checkEULA)
     * and hands the reply text to onPostExecute on the UI thread.
     */
    class GetDataFromSite extends AsyncTask<String, String, String>
    {

        @Override
        public String doInBackground(String... Url)
        {
            HashMap<String, String> values = new HashMap<String, String>();
            return ServerMethod.postParams(Url[0], values);
        }

        @Override
        public void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // An empty reply is reported through Globals.sendMail before the next step is chosen.
            if (result.equals(""))
                Globals.sendMail("Blank " + getResources().getString(R.string.app_name), "");

            // Offline leads to inter(). Online with a reply, the reply is cached under "result"
            // and parsed. Online with an empty reply, the previously cached text is parsed if
            // there is any; otherwise an alert is shown through showAlertAndGoBack. A device that
            // has loaded data before can therefore still start when the server returns nothing.
            if (Globals.isOnline()) {
                if (result.equals(""))
                    if (Globals.loadPreferences(ctx, "result").equals(""))
                        Globals.showAlertAndGoBack(ctx, "Oh No!", "Please check your internet or try after 5 minutes.");
                    else
                        new processJSONArrays().execute();
                else {
                    // processJSONArrays reads this preference rather than the reply itself, so the
                    // save must happen before execute.
                    Globals.savePreferences(ctx, "result", result);
                    new processJSONArrays().execute();
                }
            }
            else
                inter();
        }
    }   // End of class GetDataFromSite

    /**
     * Parses the cached "result" text on a worker thread while a progress dialog is shown. It
     * returns a status string that onPostExecute maps to the next step: "nextmeth", "appupdate",
     * or the text of a JSONException.
     */
    public class processJSONArrays extends AsyncTask<URL, Integer, String>
    {
        ProgressDialog pd;

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            pd = Globals.createProgressDialog(ctx);
            pd.show();
        }

        @Override
        public String doInBackground(final URL... params)
        {
            String retnthis = "";
            try {
                JSONObject resObj = new JSONObject(Globals.loadPreferences(ctx, "result"));

                // The lists are refilled only when the server's "ver" equals this app's version
                // string. Any mismatch leads to the update dialog, including a missing "ver",
                // which optString turns into an empty string.
                if (Globals.getVersionNumber(ctx).equals(resObj.optString("ver"))) {
                    // Each day array is mapped entry by entry into a string map, with "ind" set to
                    // the position in that array and "tag" set to the day label. A missing field
                    // becomes an empty string through optString, but a missing array throws and
                    // ends the whole parse.
                    JSONArray entriesJson = resObj.getJSONArray("may3");
                    // Clearing first makes a re-run replace the shared list instead of appending
                    // to it. For example, a three-entry array leaves eMay3 with ind values "0",
                    // "1" and "2".
                    Globals.eMay3.clear();
                    for (int k = 0; k < entriesJson.length(); k++) {
                        JSONObject entryJson = entriesJson.getJSONObject(k);
                        HashMap<String, String> entryMap = new HashMap<>();
                        entryMap.put("ind", String.valueOf(k));
                        entryMap.put("tag", "May 3rd");
                        entryMap.put("id", entryJson.optString("id"));
                        entryMap.put("name", entryJson.optString("name"));
                        entryMap.put("title", entryJson.optString("title"));
                        entryMap.put("stime", entryJson.optString("stime"));
                        entryMap.put("etime", entryJson.optString("etime"));
                        entryMap.put("duration", entryJson.optString("duration"));
                        entryMap.put("image", entryJson.optString("image"));
                        Globals.eMay3.add(entryMap);
                    }

                    entriesJson = resObj.getJSONArray("may4");
                    Globals.eMay4.clear();
                    for (int k = 0; k < entriesJson.length(); k++) {
                        JSONObject entryJson = entriesJson.getJSONObject(k);
                        HashMap<String, String> entryMap = new HashMap<>();

                        entryMap.put("ind", String.valueOf(k));
                        entryMap.put("tag", "May 4th");
                        entryMap.put("id", entryJson.optString("id"));
                        entryMap.put("name", entryJson.optString("name"));
                        entryMap.put("title", entryJson.optString("title"));
                        entryMap.put("stime", entryJson.optString("stime"));
                        entryMap.put("etime", entryJson.optString("etime"));
                        entryMap.put("duration", entryJson.optString("duration"));
                        entryMap.put("image", entryJson.optString("image"));
                        Globals.eMay4.add(entryMap);
                    }

                    entriesJson = resObj.getJSONArray("may5");
                    Globals.eMay5.clear();
                    for (int k = 0; k < entriesJson.length(); k++) {
                        JSONObject entryJson = entriesJson.getJSONObject(k);
                        HashMap<String, String> entryMap = new HashMap<>();
                        entryMap.put("ind", String.valueOf(k));
                        entryMap.put("tag", "May 5th");
                        entryMap.put("id", entryJson.optString("id"));
                        entryMap.put("name", entryJson.optString("name"));
                        entryMap.put("title", entryJson.optString("title"));
                        entryMap.put("stime", entryJson.optString("stime"));
                        entryMap.put("etime", entryJson.optString("etime"));
                        entryMap.put("duration", entryJson.optString("duration"));
                        entryMap.put("image", entryJson.optString("image"));
                        Globals.eMay5.add(entryMap);
                    }

                    entriesJson = resObj.getJSONArray("may6");
                    Globals.eMay6.clear();
                    for (int k = 0; k < entriesJson.length(); k++) {
                        JSONObject entryJson = entriesJson.getJSONObject(k);
                        HashMap<String, String> entryMap = new HashMap<>();
                        entryMap.put("ind", String.valueOf(k));
                        entryMap.put("tag", "May 6th");
                        entryMap.put("id", entryJson.optString("id"));
                        entryMap.put("name", entryJson.optString("name"));
                        entryMap.put("title", entryJson.optString("title"));
                        entryMap.put("stime", entryJson.optString("stime"));
                        entryMap.put("etime", entryJson.optString("etime"));
                        entryMap.put("duration", entryJson.optString("duration"));
                        entryMap.put("image", entryJson.optString("image"));
                        Globals.eMay6.add(entryMap);
                    }

                    entriesJson = resObj.getJSONArray("may7");
                    Globals.eMay7.clear();
                    for (int k = 0; k < entriesJson.length(); k++) {
                        JSONObject entryJson = entriesJson.getJSONObject(k);
                        HashMap<String, String> entryMap = new HashMap<>();
                        entryMap.put("ind", String.valueOf(k));
                        entryMap.put("tag", "May 7th");
                        entryMap.put("id", entryJson.optString("id"));
                        entryMap.put("name", entryJson.optString("name"));
                        entryMap.put("title", entryJson.optString("title"));
                        entryMap.put("stime", entryJson.optString("stime"));
                        entryMap.put("etime", entryJson.optString("etime"));
                        entryMap.put("duration", entryJson.optString("duration"));
                        entryMap.put("image", entryJson.optString("image"));
                        Globals.eMay7.add(entryMap);
                    }

                    // In-house entries carry a different set of fields and no "tag".
                    entriesJson = resObj.getJSONArray("inhouse");
                    Globals.inHouse.clear();
                    for (int k = 0; k < entriesJson.length(); k++) {
                        JSONObject entryJson = entriesJson.getJSONObject(k);
                        HashMap<String, String> entryMap = new HashMap<>();
                        entryMap.put("ind", String.valueOf(k));
                        entryMap.put("id", entryJson.optString("id"));
                        entryMap.put("region", entryJson.optString("region"));
                        entryMap.put("event", entryJson.optString("event"));
                        entryMap.put("act", entryJson.optString("act"));
                        entryMap.put("artists", entryJson.optString("artists"));
                        entryMap.put("image", entryJson.optString("image"));
                        Globals.inHouse.add(entryMap);
                    }

                    // overall is a plain indexed list of strings; Overall sizes its rows and its
                    // ratings array from it.
                    Globals.overall.clear();


                    JSONArray overallJson = resObj.getJSONArray("overall");
                    for (int k = 0; k < overallJson.length(); k++) {
                        Globals.overall.add(k, overallJson.getString(k));
                    }

                    // The progress dialog is dismissed on every path before returning, including
                    // the JSONException path.
                    if (pd.isShowing())
                        pd.dismiss();
                    retnthis = "nextmeth";
                }
                else {
                    if (pd.isShowing())
                        pd.dismiss();
                    retnthis = "appupdate";

                }
            }
            catch (final JSONException jse) {
                if (pd.isShowing())
                    pd.dismiss();
                // The exception text becomes the result, and onPostExecute shows it as a technical
                // error.
                retnthis = jse.toString();

            }
            return retnthis;
        }

        @Override
        public void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (result.equals("nextmeth")) {
                Intent i = new Intent(ctx, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK removes this launch activity from the back
                // stack, so pressing back in MainActivity does not return here.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    ctx.startActivity(i);
                }
                catch (final NullPointerException npe) {
                    npe.printStackTrace();
                    Toast.makeText(ctx, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
            else if (result.equals("appupdate"))
                appupdate();
            else {
                // Any other result is a JSONException message. It is shown to the user and
                // reported by mail together with the connection state.
                Globals.showAlert(ctx, "Technical Error", result);
                Globals.sendMail("Technical Error", Globals.isOnline() ? "Connected" : "Not connected");
            }
        }
    }
}
