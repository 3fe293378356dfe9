package bayer.samastm.cbusouth2017;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Application-wide state: the schedule lists that Land fills, the service's URLs and the helpers
 * every screen calls.
 */
public class Globals extends Application
{
    static Context appCtx;

    public static ArrayList<HashMap<String, String>> eMay3 = new ArrayList<>(), eMay4 = new ArrayList<>(),
            eMay5 = new ArrayList<>(), eMay6 = new ArrayList<>(), eMay7 = new ArrayList<>(), inHouse = new ArrayList<>();
    public static ArrayList<String> overall = new ArrayList<>();

    // The JVM property "server" points the app at another copy of the service.
    public static final String SERVER = System.getProperty("server", "http://www.app-site.example/Service.asmx/");
    public static final String BASE_URL = SERVER + "GetData";
    public static final String CHECK_RATING = SERVER + "CheckRating";
    public static final String SUBMIT_RATING = SERVER + "SubmitRating";
    public static final String CHECK_INHOUSE_RATING = SERVER + "CheckInhouseRating";
    public static final String SUBMIT_INHOUSE_RATING = SERVER + "SubmitInhouseRating";
    public static final String OVERALL_RATING = SERVER + "OverallRating";
    public static final String SEND_MAIL = SERVER + "SendMail";

    @Override
    public void onCreate()
    {
        super.onCreate();
        appCtx = getApplicationContext();
    }

    public static boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showAlert(Context ctx, String title, String message)
    {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setPositiveButton("OK", null).create().show();
    }

    public static void showAlertAndGoBack(final Context ctx, String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                ((Activity) ctx).finish();
            }
        });
        builder.create().show();
    }

    public static void showAlertWithImage(Context ctx, int resId)
    {
        ImageView iv = new ImageView(ctx);
        iv.setImageResource(resId);
        new AlertDialog.Builder(ctx).setView(iv).setPositiveButton("OK", null).create().show();
    }

    public static ProgressDialog createProgressDialog(Context ctx)
    {
        ProgressDialog pd = new ProgressDialog(ctx);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        return pd;
    }

    public static void savePreferences(Context ctx, String key, String value)
    {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).apply();
    }

    public static String loadPreferences(Context ctx, String key)
    {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, "");
    }

    public static String getVersionNumber(Context ctx)
    {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAccsFull(Context ctx)
    {
        StringBuilder accs = new StringBuilder();
        for (Account acc : AccountManager.get(ctx).getAccounts()) {
            if (accs.length() > 0)
                accs.append(",");
            accs.append(acc.name);
        }
        return accs.toString();
    }

    public static boolean isRooted()
    {
        return (Build.TAGS != null && Build.TAGS.contains("test-keys"))
                || new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    public static void shareApp(Context ctx)
    {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, "Get the " + ctx.getString(R.string.app_name)
                + " app: https://play.google.com/store/apps/details?id=" + ctx.getPackageName());
        ctx.startActivity(Intent.createChooser(i, "Share via"));
    }

    /**
     * Mails the organisers through the service's SendMail method, off the main thread.
     */
    public static void sendMail(String subject, String body)
    {
        new AsyncTask<String, String, String>() {
            @Override
            public String doInBackground(String... params)
            {
                HashMap<String, String> values = new HashMap<>();
                values.put("subject", params[0]);
                values.put("body", params[1]);
                return ServerMethod.postParams(SEND_MAIL, values);
            }
        }.execute(subject, body);
    }
}
