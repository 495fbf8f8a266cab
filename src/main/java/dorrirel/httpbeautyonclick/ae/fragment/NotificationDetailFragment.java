package dorrirel.httpbeautyonclick.ae.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;

public class NotificationDetailFragment extends Fragment {

    String subject;
    String message;
    RelativeLayout backLayout;

    TextView titleView;

    public static Fragment newInstance(String subject, String message) {
        Fragment fragment = new NotificationDetailFragment();
        Bundle args = new Bundle();
        args.putString("subject", subject);
        args.putString("message", message);
        fragment.g(args);
        return fragment;
    }
    WebView webView;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_details, container, false);
        backLayout = (RelativeLayout) view.findViewById(R.id.lay_back);
        titleView = (TextView) view.findViewById(R.id.text_title);
        webView = (WebView) view.findViewById(R.id.webView);
        return view;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }


    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        MainActivity.exitOnBack = false;
        CommonUtils.trackScreen(j(), "Notification Detail");
        subject = h().getString("subject");
        message = h().getString("message");

        titleView.setText(subject);
        webView.getSettings().setJavaScriptEnabled(true);
        String image = "src=\"/multimedia/userfiles/image/";
        webView.loadData(message.replace(image, "src=\"http://media.example/multimedia/userfiles/image/"), "text/html", "UTF-8");
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                j().onBackPressed();
            }
        });
    }

    @Override
    public void s() {
        super.s();
        Constants.featureFlagOne = false;
        Constants.featureFlagSix = false;
    }
}
