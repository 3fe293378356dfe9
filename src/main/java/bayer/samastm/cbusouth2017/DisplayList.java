package bayer.samastm.cbusouth2017;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one day's schedule, or the in-house list, chosen by the "day" extra; talk rows open Rate
 * and break rows open a picture.
 */
public class DisplayList extends BaseActivity {
    Context ctx;
    ListView list;
    EditText et1;
    RelativeLayout parLay1,parLay2;
    /**
     * Static, so it keeps the last opened day after this screen closes and across instances.
     */
    public static String day="";
    ParticipantAdapter adapter = null;
    ArrayList<HashMap<String, String>> participantsList,backup_participantsList,search_participants;
    ImageView clearEt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx= this;
        // A missing "day" extra leaves day null, and retDay then fails on s.equals.
        day = getIntent().getStringExtra("day");
        setStitle(getIntent().getStringExtra("pageTitle"));

        parLay1 = (RelativeLayout) findViewById(R.id.parLay1);
        parLay2 = (RelativeLayout) findViewById(R.id.parLay2);

        clearEt = (ImageView) findViewById(R.id.clearEt);

        et1 = (EditText) findViewById(R.id.et1);

        list = (ListView) findViewById(R.id.list);

        participantsList = new ArrayList<HashMap<String, String>>();

        // retDay hands back the shared list from Globals, so both fields point to the same object
        // and the first assignment is overwritten at once.
        participantsList = retDay(day);

        backup_participantsList = retDay(day);

        adapter = new ParticipantAdapter(ctx);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        setRightImage(R.mipmap.searchimg);
        getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parLay1.setVisibility(View.GONE);
                parLay2.setVisibility(View.VISIBLE);
            }
        });

        clearEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parLay1.setVisibility(View.VISIBLE);
                parLay2.setVisibility(View.GONE);
                // Closing the search empties et1 and brings back the full list.
                et1.setText("");
                participantsList = backup_participantsList;
                adapter.notifyDataSetChanged();
            }
        });

        et1.addTextChangedListener(textWatcher);
    }

    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // A fresh result list is built on every keystroke, so filters never pile up.
            search_participants = new ArrayList<HashMap<String, String>>();
            String query = et1.getText().toString().toLowerCase().trim();
            int textLength = query.length();

            for(int i=0;i<backup_participantsList.size();i++){
                String name  = backup_participantsList.get(i).get("name").toLowerCase();
                String title  = backup_participantsList.get(i).get("title").toLowerCase();
                // As in Agenda, the length check passes when either the name or the title is long
                // enough; break rows are left out of results.
                if((textLength<=name.length()||(textLength<=title.length()))&&
                        ((name.contains(query))||(title.contains(query)))&&
                        (!(name.contains("xx")))){
                    search_participants.add(backup_participantsList.get(i));
                }
            }

            // A blank or all-space query shows the whole day again, breaks included.
            if(textLength!=0){
                participantsList = search_participants;
            }else{
                participantsList = backup_participantsList;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };
    @Override
    protected int getLayoutResource() {
        return R.layout.list_view;
    }

    class ParticipantAdapter extends BaseAdapter
    {
        LayoutInflater li;
        Context c;
        TextView tv1,tv2,tv3;
        RelativeLayout relLay;
        ParticipantAdapter(Context ct)
        {
            li = LayoutInflater.from(ct);
            c = ct;
        }
        @Override
        public int getCount()
        {
            return participantsList.size();
        }
        @Override
        public Object getItem(int pos)
        {
            return pos;
        }
        @Override
        public long getItemId(int pos)
        {
            return pos;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call and the recycled view is ignored.
            View view = li.inflate(R.layout.participant_layout, null);
            tv1 = (TextView) view.findViewById(R.id.tv1);
            tv2 = (TextView) view.findViewById(R.id.tv2);
            tv3 = (TextView) view.findViewById(R.id.tv3);

            relLay = (RelativeLayout) view.findViewById(R.id.relLay);

            String name = participantsList.get(position).get("name");

            final String image = participantsList.get(position).get("image");

            Typeface type1 = Typeface.createFromAsset(getAssets(), "fonts/OpenSansBold.ttf");
            Typeface type2 = Typeface.createFromAsset(getAssets(), "fonts/OpenSansRegular.ttf");

            tv1.setTypeface(type1);
            tv2.setTypeface(type2);

            // Break rows show the duration in tv3, which is made visible only here.
            if(name.contains("xx")){
                relLay.setBackgroundColor(Color.parseColor("#6BC200"));
                tv1.setText(participantsList.get(position).get("title"));
                tv2.setText(participantsList.get(position).get("stime")+" to "+participantsList.get(position).get("etime"));
                tv3.setVisibility(View.VISIBLE);
                tv3.setTypeface(type2);
                tv3.setText(participantsList.get(position).get("duration"));
                relLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (image.equals("freetime")){
                            Globals.showAlertWithImage(ctx, R.mipmap.freetime);

                        } else if (image.equals("teabreak")) {
                            Globals.showAlertWithImage(ctx, R.mipmap.tea);
                        } else if (image.equals("lunchbreak")) {
                            Globals.showAlertWithImage(ctx, R.mipmap.lunch);
                        } else if (image.equals("departure")){
                            Globals.showAlertWithImage(ctx, R.mipmap.departure);
                        }

                    }
                });
            }else {
                tv1.setText(name);
                tv2.setText(participantsList.get(position).get("title"));
                // The click reads participantsList when it fires, not when the row was built, so a
                // filter applied in between could send another row's "id" and "ind" to Rate.
                relLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(ctx, Rate.class);
                        i.putExtra("id", participantsList.get(position).get("id"));
                        i.putExtra("pos", participantsList.get(position).get("ind"));
                        startActivity(i);
                    }
                });
            }
            return view;
        }
    }

    /**
     * "3" to "7" pick the matching day list; any other string, including the empty one, falls back
     * to Globals.inHouse.
     */
    public static ArrayList<HashMap<String, String>> retDay(String s){
        return  s.equals("3")?Globals.eMay3:s.equals("4")?Globals.eMay4:s.equals("5")?Globals.eMay5:
                s.equals("6")?Globals.eMay6:s.equals("7")?Globals.eMay7:Globals.inHouse;
    }
}
