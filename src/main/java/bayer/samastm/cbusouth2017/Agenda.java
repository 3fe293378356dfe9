package bayer.samastm.cbusouth2017;

import android.content.Context;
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
 * Lists every session of all five day lists in one searchable screen; rows whose name contains
 * "xx" are shown as breaks, the rest as talks.
 */
public class Agenda extends BaseActivity {
    Context ctx;
    ListView list;
    EditText et1;
    RelativeLayout parLay1,parLay2;
    ParticipantAdapter adapter = null;
    ArrayList<HashMap<String, String>> participantsList,backup_participantsList,search_participants;
    ImageView clearEt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx= this;
        setStitle("Complete Agenda");
        parLay1 = (RelativeLayout) findViewById(R.id.parLay1);
        parLay2 = (RelativeLayout) findViewById(R.id.parLay2);
        clearEt = (ImageView) findViewById(R.id.clearEt);
        et1 = (EditText) findViewById(R.id.et1);
        list = (ListView) findViewById(R.id.list);

        participantsList = new ArrayList<HashMap<String, String>>();

        // The five day lists are appended in this fixed order, so the combined list runs day by
        // day in the order each day list holds its rows.
        for(int i = 0;i<Globals.eMay3.size();i++){
            participantsList.add(Globals.eMay3.get(i));
        }

        for(int i = 0;i<Globals.eMay4.size();i++){
            participantsList.add(Globals.eMay4.get(i));
        }

        for(int i = 0;i<Globals.eMay5.size();i++){
            participantsList.add(Globals.eMay5.get(i));
        }

        for(int i = 0;i<Globals.eMay6.size();i++){
            participantsList.add(Globals.eMay6.get(i));
        }

        for(int i = 0;i<Globals.eMay7.size();i++){
            participantsList.add(Globals.eMay7.get(i));
        }

        // This is the same list object, not a copy; the search only reassigns participantsList, so
        // neither list is ever changed in place.
        backup_participantsList = participantsList;

        adapter = new ParticipantAdapter(ctx);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        setRightImage(R.mipmap.searchimg);
        // The search icon only swaps the title bar for the search bar; filtering starts once text
        // is typed.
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
                // Closing the search empties et1 and restores the full list.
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
            // A fresh result list is built on every keystroke, so an earlier filter never narrows
            // the next one.
            search_participants = new ArrayList<HashMap<String, String>>();
            String query = et1.getText().toString().toLowerCase().trim();
            int textLength = query.length();

            for(int i=0;i<backup_participantsList.size();i++){
                String name  = backup_participantsList.get(i).get("name").toLowerCase();
                String title  = backup_participantsList.get(i).get("title").toLowerCase();
                // A row must have a name or title at least as long as the trimmed query, match it
                // in name or title, and not be a break row, so breaks never appear in results.
                if(
                        (textLength<=name.length()||textLength<=title.length())&&
                                (

                                        ((name.contains(query))||(title.contains(query)))
                                    )&&(!(name.contains("xx")))){
                    search_participants.add(backup_participantsList.get(i));

                }
            }

            // A blank or all-space query shows every row again, breaks included, even though the
            // loop above already ran.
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

    /**
     * getCount reads the outer participantsList each time, so reassigning that field and calling
     * notifyDataSetChanged is all it takes to switch the rows shown.
     */
    class ParticipantAdapter extends BaseAdapter
    {
        LayoutInflater li;
        Context c;
        TextView tv1,tv2,tv3,tv4,tv5;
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
            // Every call inflates a new row and ignores the recycled view in convertView, so each
            // scroll step pays for a full inflate.
            View view = li.inflate(R.layout.agenda_layout, null);
            tv1 = (TextView) view.findViewById(R.id.tv1);
            tv2 = (TextView) view.findViewById(R.id.tv2);
            tv3 = (TextView) view.findViewById(R.id.tv3);
            tv4 = (TextView) view.findViewById(R.id.tv4);
            tv5 = (TextView) view.findViewById(R.id.tv5);
            relLay = (RelativeLayout) view.findViewById(R.id.relLay);
            String name = participantsList.get(position).get("name");
            final String image = participantsList.get(position).get("image");

            // The three fonts are loaded from assets again for every row shown.
            Typeface type1 = Typeface.createFromAsset(getAssets(), "fonts/OpenSansBold.ttf");
            Typeface type2 = Typeface.createFromAsset(getAssets(), "fonts/OpenSansRegular.ttf");
            Typeface type3 = Typeface.createFromAsset(getAssets(), "fonts/OpenSansItalic.ttf");

            tv1.setTypeface(type1);
            tv2.setTypeface(type2);
            tv3.setTypeface(type3);
            tv4.setTypeface(type3);
            tv5.setTypeface(type3);

            // Break rows are green, show the title in the name slot and hide tv4, and open a
            // picture chosen by the "image" key; any other key value does nothing on click.
            if(name.contains("xx")){
                relLay.setBackgroundColor(Color.parseColor("#6BC200"));
                tv1.setText(participantsList.get(position).get("title"));
                tv2.setText(participantsList.get(position).get("stime")+" to "+participantsList.get(position).get("etime"));
                tv3.setText("Duration : " + participantsList.get(position).get("duration"));
                tv4.setVisibility(View.GONE);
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
                tv3.setText(participantsList.get(position).get("stime") + " to " + participantsList.get(position).get("etime"));
                tv4.setText("Duration : " + participantsList.get(position).get("duration"));
            }
            // The tag line is set for both kinds of row.
            tv5.setText(participantsList.get(position).get("tag"));
            return view;
        }
    }
}
