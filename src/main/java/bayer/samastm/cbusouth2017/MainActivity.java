package bayer.samastm.cbusouth2017;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Home menu: a button for each day, the complete agenda, the in-house talents and the overall
 * rating; the title bar's icon shares the app.
 */
public class MainActivity extends BaseActivity
{
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ctx = this;
        setStitle(getResources().getString(R.string.app_name));

        int[] dayButtons = {R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5};
        for (int k = 0; k < dayButtons.length; k++) {
            final Button b = (Button) findViewById(dayButtons[k]);
            final String day = String.valueOf(k + 3);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(ctx, DisplayList.class);
                    i.putExtra("day", day);
                    i.putExtra("pageTitle", b.getText().toString());
                    startActivity(i);
                }
            });
        }
        open(R.id.b6, Agenda.class);
        open(R.id.b7, InHouseTalent.class);
        open(R.id.b8, Overall.class);

        getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Globals.shareApp(ctx);
            }
        });
    }

    void open(int buttonId, final Class<?> screen)
    {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(ctx, screen));
            }
        });
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_main;
    }
}
