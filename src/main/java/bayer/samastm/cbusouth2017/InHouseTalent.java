package bayer.samastm.cbusouth2017;

import android.content.Context;
import android.content.Intent;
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
 * Lists the in-house talent entries, searchable by region, event, act and artists; tapping a row
 * opens RateTwo.
 */
public class InHouseTalent extends BaseActivity {
    Context ctx;
    ListView list;
    EditText et1;
    RelativeLayout parLay1,parLay2;
    ParticipantAdapter adapter = null;
    ArrayList<HashMap<String, String>> participantsList,backup_participantsList,search_participants;
    ImageView clearEt;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setStitle("In-House Talents");
        parLay1 = (RelativeLayout) findViewById(R.id.parLay1);
        parLay2 = (RelativeLayout) findViewById(R.id.parLay2);

        clearEt = (ImageView) findViewById(R.id.clearEt);

        et1 = (EditText) findViewById(R.id.et1);

        list = (ListView) findViewById(R.id.list);

        participantsList = new ArrayList<HashMap<String, String>>();

        // Both fields refer to the shared Globals.inHouse list; the new ArrayList built above is
        // dropped at once.
        participantsList = Globals.inHouse;

        backup_participantsList = Globals.inHouse;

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
            // Results are rebuilt from the full list on every keystroke.
            search_participants = new ArrayList<HashMap<String, String>>();
            String query = et1.getText().toString().toLowerCase().trim();
            int textLength = query.length();

            for(int i=0;i<backup_participantsList.size();i++){
                // Every entry needs all four keys; a missing one makes toLowerCase fail during the
                // search.
                String region  = backup_participantsList.get(i).get("region").toLowerCase();
                String event  = backup_participantsList.get(i).get("event").toLowerCase();
                String act  = backup_participantsList.get(i).get("act").toLowerCase();
                String artists  = backup_participantsList.get(i).get("artists").toLowerCase();

                // A row matches when any of the four fields contains the query and at least one
                // field is as long as the trimmed query; rows with "xx" in region are left out.
                if((textLength<=region.length()||(textLength<=event.length()
                        ||(textLength<=act.length())||(textLength<=artists.length())))&&
                        ((region.contains(query))||(event.contains(query)||(act.contains(query))
                                ||(artists.contains(query))))&&
                        (!(region.contains("xx")))){
                    search_participants.add(backup_participantsList.get(i));
                }
            }

            // A blank or all-space query shows every entry again.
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
            // This uses the agenda row layout with tv5 hidden, so region, event, act and artists
            // fill tv1 to tv4.
            View view = li.inflate(R.layout.agenda_layout, null);
            tv1 = (TextView) view.findViewById(R.id.tv1);
            tv2 = (TextView) view.findViewById(R.id.tv2);
            tv3 = (TextView) view.findViewById(R.id.tv3);
            tv4 = (TextView) view.findViewById(R.id.tv4);
            tv5 = (TextView) view.findViewById(R.id.tv5);
            relLay = (RelativeLayout) view.findViewById(R.id.relLay);

            Typeface type1 = Typeface.createFromAsset(getAssets(), "fonts/OpenSansBold.ttf");
            Typeface type2 = Typeface.createFromAsset(getAssets(), "fonts/OpenSansRegular.ttf");
            Typeface type3 = Typeface.createFromAsset(getAssets(), "fonts/OpenSansItalic.ttf");

            tv1.setTypeface(type1);
            tv2.setTypeface(type2);
            tv3.setTypeface(type3);
            tv4.setTypeface(type3);
            tv5.setVisibility(View.GONE);

            tv1.setText(participantsList.get(position).get("region"));
            tv2.setText("Event: " +participantsList.get(position).get("event"));
            tv3.setText(participantsList.get(position).get("act"));
            tv4.setText(participantsList.get(position).get("artists"));

            // The click reads participantsList when it fires, so a filter applied after this row
            // was built could send another entry's "id" and "ind" to RateTwo.
            relLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ctx, RateTwo.class);
                    i.putExtra("id",participantsList.get(position).get("id"));
                    i.putExtra("pos",participantsList.get(position).get("ind"));
                    startActivity(i);
                }
            });
            return view;
        }
    }
}
