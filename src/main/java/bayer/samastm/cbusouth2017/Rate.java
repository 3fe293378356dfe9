package bayer.samastm.cbusouth2017;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rates one session of a day's schedule: the counterpart of RateTwo for DisplayList's rows, on the
 * session endpoints.
 */
public class Rate extends BaseActivity {

    Context ctx;

    TextView ratingText, characterCountText, nameText, titleText, timeText, durationText;
    EditText reviewInput;
    Button submitButton;
    RatingBar ratingBar;
    ImageView presentationImage;

    String rating = "", review = "";

    int pos = 0;
    HashMap<String, String> entry;

    String imei = "", dev = "", adid = "";

    private Handler handler;
    private Runnable runnable;
    Date eventDate, currentDate, closeDate;
    private TextView tvDay, tvHour, tvMinute, tvSecond;
    private LinearLayout countdownLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        ctx = this;
        eventDate = null;
        currentDate = null;
        closeDate = null;
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        imei = telephonyManager.getDeviceId();
        dev = Build.FINGERPRINT+"; "+Build.MANUFACTURER+"; "+Build.MODEL+"; "+Build.VERSION.SDK+"; "+ Build.DEVICE+"; "+Build.PRODUCT+"; "+System.getProperty("os.version");
        adid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        setStitle("Rate Presentation");
        pos = Integer.parseInt(getIntent().getStringExtra("pos"));
        entry = DisplayList.retDay(DisplayList.day).get(pos);
        presentationImage = (ImageView) findViewById(R.id.iv1);
        nameText = (TextView) findViewById(R.id.tv1);
        titleText = (TextView) findViewById(R.id.tv2);
        timeText = (TextView) findViewById(R.id.tv3);
        durationText = (TextView) findViewById(R.id.tv4);
        ratingText = (TextView) findViewById(R.id.tv5);
        characterCountText = (TextView) findViewById(R.id.tv6);
        reviewInput = (EditText) findViewById(R.id.et1);
        submitButton = (Button) findViewById(R.id.b1);



        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(300);
        reviewInput.setFilters(FilterArray);
        reviewInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = reviewInput.length();
                characterCountText.setText(len+" / 300 characters");
                if(len>299){
                    Globals.showAlert(ctx, "Dear User", "Please try entering less than 300 characters");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (entry.get("image").contains("http")) {
            Picasso.with(ctx).load(entry.get("image")).into(presentationImage);
        }

        Typeface type1 = Typeface.createFromAsset(getAssets(),"fonts/OpenSansBold.ttf");
        Typeface type2 = Typeface.createFromAsset(getAssets(),"fonts/OpenSansRegular.ttf");
        Typeface type3 = Typeface.createFromAsset(getAssets(),"fonts/OpenSansItalic.ttf");
        nameText.setTypeface(type1);
        titleText.setTypeface(type2);
        timeText.setTypeface(type3);
        durationText.setTypeface(type3);
        ratingText.setTypeface(type1);
        characterCountText.setTypeface(type2);
        nameText.setText(entry.get("name"));
        titleText.setText(entry.get("title"));
        timeText.setText(entry.get("stime") + " to " + entry.get("etime"));
        durationText.setText("Duration : " + entry.get("duration"));

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar.setRating((float) 2.5);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ratingText.setText(String.valueOf(rating)+" stars");
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
                dialog.setTitle("Note!");
                dialog.setMessage("Once submitted, you cannot edit or rate again. Are you sure you want to submit?");
                dialog.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Globals.sendMail("Rating from Acme", "IMEI: "+imei+"  ADID: "+adid+"  DEVID: "+dev+"  Rat: "+ratingText.getText().toString().substring(0, 3)+"  Rev: "+reviewInput.getText().toString()+"  Name: "+entry.get("name")+"  Title: "+entry.get("title"));
                        rating = ratingText.getText().toString().substring(0, 3);
                        review = reviewInput.getText().toString();
                        new SubmitRating().execute(Globals.SUBMIT_RATING);
                    }
                });
                dialog.setNegativeButton("Re-try", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            }
        });

        getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.shareApp(ctx);
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        countdownLayout = (LinearLayout) findViewById(R.id.ll1);
        new CheckRating().execute(Globals.CHECK_RATING);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_rate;
    }
    int elapsedSeconds = 0;
    public void countDownStart(String currDate, String eveDate, String cloDate) {
        tvDay = (TextView) findViewById(R.id.txtTimerDay);
        tvHour = (TextView) findViewById(R.id.txtTimerHour);
        tvMinute = (TextView) findViewById(R.id.txtTimerMinute);
        tvSecond = (TextView) findViewById(R.id.txtTimerSecond);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", Locale.ENGLISH);
        try {
            currentDate = dateFormat.parse(currDate);
            eventDate = dateFormat.parse(eveDate);
            closeDate = dateFormat.parse(cloDate);
        } catch (ParseException pse) {
            pse.printStackTrace();
        }

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, 1000);
                try {
                    if (currentDate.after(eventDate)) {
                        stopTimer();
                    } else {
                        submitButton.setVisibility(View.GONE);
                        countdownLayout.setVisibility(View.VISIBLE);
                        long diff = (eventDate.getTime() - currentDate.getTime()) / 1000 - elapsedSeconds;
                        long days = diff / (24 * 60 * 60);
                        diff -= days * (24 * 60 * 60);
                        long hours = diff / (60 * 60);
                        diff -= hours * (60 * 60);
                        long minutes = diff / 60;
                        diff -= minutes * 60;

                        tvDay.setText(String.format("%02d", days));
                        tvHour.setText(String.format("%02d", hours));
                        tvMinute.setText(String.format("%02d", minutes));
                        tvSecond.setText(String.format("%02d", diff));
                        if (days == 0 && hours == 0 && minutes == 0 && diff == 0) {
                            stopTimer();
                        }else{
                            elapsedSeconds++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
            handler.postDelayed(runnable, 0);
    }

        public void stopTimer () {
        countdownLayout.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        try {
            handler.removeCallbacks(runnable);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void lockUI(){
        submitButton.setText("Rating Submitted");
        reviewInput.setFocusable(false);
        ratingBar.setEnabled(false);
        submitButton.setOnClickListener(null);
        countdownLayout.setVisibility(View.INVISIBLE);
    }
    class SubmitRating extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        @Override
        public void onPreExecute() {
            pd = Globals.createProgressDialog(ctx);
            pd.show();
        }

        @Override
        public String doInBackground(String... strings) {
            HashMap<String, String> values = new HashMap<>();
            values.put("id", getIntent().getStringExtra("id"));
            values.put("rat", rating);
            values.put("rev", review);
            values.put("emails", Globals.getAccsFull(ctx));
            values.put("root", Globals.isRooted()?"1":"0");
            values.put("ver", Globals.getVersionNumber(ctx));
            values.put("device", dev);
            values.put("adid", adid);
            values.put("imei", imei);
            return ServerMethod.postParams(strings[0], values);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            if(result.equals("")){
                Globals.sendMail("Blank "+getResources().getString(R.string.app_name), "");
            }
            try {
                result = result.substring(result.indexOf("tempuri.org") + 14, result.indexOf("</string"));
            } catch (Exception e) {}
            try {
                JSONObject resObj = new JSONObject(result);
                Globals.showAlert(ctx, resObj.getString("title"), resObj.getString("message"));
                if(resObj.getString("status").equals("true")){
                    lockUI();
                }
            } catch (JSONException jse) {
                jse.printStackTrace();
                Globals.showAlertAndGoBack(ctx, "Sorry", "Heavy load on server. We will be back soon. Try after sometime.");
            }
        }
    }
    class CheckRating extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        @Override
        public void onPreExecute() {
            pd = Globals.createProgressDialog(ctx);
            pd.show();
        }

        @Override
        public String doInBackground(String... strings) {
            HashMap<String, String> values = new HashMap<>();
            values.put("id", getIntent().getStringExtra("id"));
            values.put("adid", adid);
            values.put("imei", imei);
            return ServerMethod.postParams(strings[0], values);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            if(result.equals("")){
                Globals.sendMail("Blank "+getResources().getString(R.string.app_name), "");
            }
            try {
                result = result.substring(result.indexOf("tempuri.org") + 14, result.indexOf("</string"));
            } catch (Exception e) {}

            try {
                JSONObject resObj = new JSONObject(result);
                if(resObj.getString("status").equals("false")){
                    countDownStart(resObj.getString("currTime"), resObj.getString("eveTime"), resObj.getString("cloTime"));
                }else{
                    ratingBar.setRating(Float.parseFloat(resObj.getString("rat")));
                    reviewInput.setText(resObj.getString("rev"));

                    lockUI();
                }
            } catch (JSONException jse) {
                jse.printStackTrace();
                Globals.showAlertAndGoBack(ctx, "Sorry", "Heavy load on server. We will be back soon. Try after sometime.");
            }
        }
    }


}
