/*
 * A title-less rating dialog with submit and cancel buttons. Both buttons report to one
 * ClickListener, which tells them apart by the view it receives, and getRating reads the bar's
 * current value at any time.
 */
package dorrirel.httpbeautyonclick.ae.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import dorrirel.httpbeautyonclick.ae.beauty.R;

public class RateDialog extends Dialog implements View.OnClickListener {
    RatingBar ratingBar;
    RelativeLayout submitLayout, cancelLayout;
    ClickListener listener;
    String initialRating;
    public RateDialog(Context context, final String rating)
    {
        super(context);
        this.initialRating = rating;
        setup();
    }


    public void setup()
    {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.customdialog_rate);
        ratingBar = (RatingBar)findViewById(R.id.rate_bar);
        submitLayout = (RelativeLayout) findViewById(R.id.lay_submit);
        cancelLayout = (RelativeLayout) findViewById(R.id.lay_cancel);
        // A null or empty string skips the preset; a value such as "3.5" shows three and a half
        // stars, and a non-numeric string throws NumberFormatException.
        if (!TextUtils.isEmpty(initialRating))
            ratingBar.setRating(Float.valueOf(initialRating));
        submitLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        // Starts empty and must be set through setListener before either button is tapped.
        listener = null;
    }

    public void setListener(ClickListener listener)
    {
        this.listener = listener;
    }

    public float getRating()
    {
        return ratingBar.getRating();
    }

    @Override
    public void onClick(View v) {
        // v is either the submit layout or the cancel layout; the listener compares its id to
        // decide which was tapped.
        listener.onViewClick(v);
    }
}
