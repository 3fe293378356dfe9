package bayer.samastm.cbusouth2017;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Sets the screen's layout, which includes the title bar, and gives access to the bar's title and
 * its right image.
 */
public abstract class BaseActivity extends Activity
{
    TextView stitle;
    ImageView rightImage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        stitle = (TextView) findViewById(R.id.tvTitle);
        rightImage = (ImageView) findViewById(R.id.ivRight);
    }

    protected abstract int getLayoutResource();

    public void setStitle(String title)
    {
        stitle.setText(title);
    }

    public void setRightImage(int resId)
    {
        rightImage.setImageResource(resId);
    }

    public ImageView getImageView()
    {
        return rightImage;
    }
}
