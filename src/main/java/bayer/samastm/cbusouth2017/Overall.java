/*
 * Shows the overall-rating form with one row for each string in Globals.overall. Every row except
 * the last gets a two-choice radio group, the last gets a free-text review box, and one extra row
 * holds the submit button. Answers are kept in ratings (1, -1, or 0 when unanswered) and the text
 * in review, so rows rebuilt while scrolling restore what the user entered. Submitting requires
 * every rating and a non-empty review; OverallRating then posts them with device identifiers and
 * shows the server's title and message.
 */
package bayer.samastm.cbusouth2017;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Overall extends BaseActivity
{
    ListView list;
    OverallAdapter adapter;
    /**
     * One slot per rating question. The last overall entry is the review prompt, so it gets no
     * slot. The size is fixed when the activity is created, from Globals.overall as Land filled
     * it.
     */
    int ratings[] = new int[Globals.overall.size() - 1];
    String review = "";
    Context ctx;

    /**
     * Device identifiers read in onCreate and sent along with the rating.
     */
    String imei = "";
    String dev = "";
    String adid = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ctx = this;
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Reading the device ID needs the READ_PHONE_STATE permission, which Land requests before
        // this screen can be reached.
        imei = telephonyManager.getDeviceId();
        dev = Build.FINGERPRINT + "; " + Build.MANUFACTURER + "; " + Build.MODEL + "; " + Build.VERSION.SDK + "; " + Build.DEVICE + "; " + Build.PRODUCT + "; " + System.getProperty("os.version");
        adid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        setStitle("Overall Rating");
        getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Globals.shareApp(ctx);
            }
        });

        list = (ListView) findViewById(R.id.list);
        adapter = new OverallAdapter(ctx);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Every answer starts at 0, meaning unanswered; the submit check treats any 0 as
        // incomplete.
        for (int i = 0; i < ratings.length; i++)
            ratings[i] = 0;
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.list_view;
    }

    /**
     * Builds each row by position. With n strings, positions 0 to n-2 are rating questions, n-1 is
     * the review box and n is the submit button, so getCount returns n+1. With 4 strings, rows 0
     * to 2 rate, row 3 takes the review and row 4 submits.
     */
    class OverallAdapter extends BaseAdapter
    {
        Context context;
        LayoutInflater li;

        /**
         * These hold the views of the row built most recently; the listeners capture position
         * rather than reading these fields.
         */
        TextView tv1;
        RadioGroup radioGroup;
        RadioButton radioButton1, radioButton2;
        EditText et1;
        Button b1;
        CardView cardView;

        OverallAdapter(Context c)
        {
            li = LayoutInflater.from(c);
            context = c;
        }

        @Override
        public int getCount()
        {
            return Globals.overall.size() + 1;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            Log.d("Overall",position + "z");
            // Each row is inflated fresh and convertView is ignored, so no listener from an older
            // row ends up on a reused view.
            View view1 = li.inflate(R.layout.overall_layout, null);

            cardView = (CardView) view1.findViewById(R.id.cardView);
            tv1 = (TextView) view1.findViewById(R.id.tv1);
            radioGroup = (RadioGroup) view1.findViewById(R.id.radioGroup);
            radioButton1 = (RadioButton) view1.findViewById(R.id.radioButton1);
            radioButton2 = (RadioButton) view1.findViewById(R.id.radioButton2);
            et1 = (EditText) view1.findViewById(R.id.et1);
            b1 = (Button) view1.findViewById(R.id.b1);

            // Every row except the button row shows its overall string as a bold heading.
            if (position < Globals.overall.size()) {
                Typeface type1 = Typeface.createFromAsset(getAssets(), "fonts/OpenSansBold.ttf");
                tv1.setTypeface(type1);

                tv1.setText(Globals.overall.get(position));
            }
            if (position < Globals.overall.size() - 1) {
                // The stored choice is restored before the listener is attached, so this
                // setChecked does not write back into ratings.
                if (ratings[position] == 1)
                    radioButton1.setChecked(true);
                else if (ratings[position] == -1)
                    radioButton2.setChecked(true);

                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        if (checkedId == R.id.radioButton1)
                            ratings[position] = 1;
                        else if (checkedId == R.id.radioButton2)
                            ratings[position] = -1;
                    }
                });
            }
            else if (position == Globals.overall.size() - 1) {
                // The review row replaces the radio group with the text box and restores the text
                // from review.
                radioGroup.setVisibility(View.GONE);
                et1.setVisibility(View.VISIBLE);
                et1.setText(review);
                et1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int before, int after)
                    {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        review = s.toString();
                        // Going over 500 characters only shows an alert on each change; the text
                        // is still stored in review and sent.
                        if (s.length() > 500)
                            Globals.showAlert(ctx, "Dear User", "Please try entering less than 500 characters");
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {

                    }
                });
            }
            else if (position == Globals.overall.size()) {
                // The button row hides the card and shows only the button.
                cardView.setVisibility(View.GONE);
                b1.setVisibility(View.VISIBLE);
                b1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // A single 0 in ratings blocks submission, and the review must also be
                        // non-empty.
                        boolean checker = true;
                        for (int i = 0; i < ratings.length; i++) {
                            if (ratings[i] == 0) {
                                checker = false;
                                break;
                            }
                        }
                        if (!checker)
                            Globals.showAlert(ctx, "Sorry!", "Please check all the options before you submit!");
                        else if (review.length() == 0)
                            Globals.showAlert(ctx, "Sorry!", "Please enter some review.");
                        else
                            new OverallRating().execute(Globals.OVERALL_RATING);
                    }
                });
            }
            return view1;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }
    }

    /**
     * Posts the review as rev, the ratings as a1 to aN (a1 holds ratings[0]) and the three device
     * fields to the URL passed to execute, Globals.OVERALL_RATING.
     */
    class OverallRating extends AsyncTask<String, String, String>
    {

        ProgressDialog pd;

        @Override
        public void onPreExecute()
        {
            pd = Globals.createProgressDialog(ctx);
            pd.show();
        }

        @Override
        public String doInBackground(String... Url)
        {
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("rev", review);
            for (int i = 0; i < ratings.length; i++)
                values.put("a" + (i + 1), "" + ratings[i]);
            values.put("device", dev);
            values.put("adid", adid);
            values.put("imei", imei);

            return ServerMethod.postParams(Url[0], values);
        }

        @Override
        public void onPostExecute(String result)
        {
            super.onPostExecute(result);
            pd.dismiss();

            // An empty reply is reported by mail but still goes through the steps below.
            if (result.equals(""))
                Globals.sendMail("Blank " + getResources().getString(R.string.app_name), "");

            try {
                // Keeps the text from 14 characters past the first "tempuri.org" up to the
                // "</string" tag. If the closing tag is absent, substring throws, the exception is
                // ignored, and result keeps the full reply.
                result = result.substring(result.indexOf("tempuri.org") + 14, result.indexOf("</string"));
            }
            catch (Exception e) {
            }

            try {
                // A reply that is not a JSON object with both title and message ends in the
                // server-load alert, which also goes back.
                final JSONObject resObj = new JSONObject(result);
                Globals.showAlert(ctx, resObj.getString("title"), resObj.getString("message"));
            }
            catch (final JSONException jse) {
                jse.printStackTrace();
                Globals.showAlertAndGoBack(ctx, "Sorry", "Heavy load on server. We will be back soon. Try after sometime.");
            }
        }

    }//End of OverallRating()
}
