/*
 * A title-less dialog that lists users and has a done button. The constructor builds the whole
 * content through setup. A tap on a list row reaches the ItemSelectListener given at construction
 * as the row position. A tap on done goes to a ClickListener, which has to be supplied afterwards
 * through setClickListener.
 */
package dorrirel.httpbeautyonclick.ae.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import dorrirel.httpbeautyonclick.ae.adapter.LikeAdapter;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.model.UserInfo;

import java.util.ArrayList;

public class LikeDialog extends Dialog implements View.OnClickListener{
    Context context;
    ArrayList<UserInfo> items = new ArrayList<>();
    ListView listView;
    RelativeLayout doneLayout;
    ItemSelectListener selectListener;
    ClickListener clickListener;
    public LikeDialog(Context context, ArrayList<UserInfo> list, ItemSelectListener listener)
    {
        super(context);
        this.context = context;
        this.items = list;
        this.selectListener = listener;
        // Runs immediately, so the views looked up in setup are ready as soon as the constructor
        // returns.
        setup();
    }


    public void setup()
    {
        // Must come before setContentView, because requesting a window feature after content has
        // been set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.customdialog_like);
        listView = (ListView)findViewById(R.id.listView);
        doneLayout = (RelativeLayout)findViewById(R.id.lay_done);
        LikeAdapter adapter = new LikeAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the row index in the list that was passed in, so 0 means the
                // first user.
                selectListener.onItemSelected(position);
            }
        });

        doneLayout.setOnClickListener(this);
        // Starts empty, so a caller must call setClickListener before the done button is tapped.
        clickListener = null;
    }

    public void setClickListener(ClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Receives the done layout view itself.
        clickListener.onViewClick(v);
    }
}
