/*
 * Shows one notification: its subject as the title and its message as HTML in a WebView.
 * newInstance stores both texts in the arguments; onCreateView only finds the views, and
 * onActivityCreated reads the arguments, fills the views and sends the back button to the
 * activity's back handling.
 */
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
        fragment.setArguments(args);
        return fragment;
    }
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_details, container, false);
        backLayout = (RelativeLayout) view.findViewById(R.id.lay_back);
        titleView = (TextView) view.findViewById(R.id.text_title);
        webView = (WebView) view.findViewById(R.id.webView);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.exitOnBack = false;
        CommonUtils.trackScreen(getActivity(), "Notification Detail");
        // Both arguments must be present: a null message makes the replace call below throw.
        subject = getArguments().getString("subject");
        message = getArguments().getString("message");

        titleView.setText(subject);
        webView.getSettings().setJavaScriptEnabled(true);
        // loadData gets no base URL, so relative image paths would not resolve; only sources
        // beginning with exactly src="/multimedia/userfiles/image/ are rewritten to the absolute
        // media host, for example src="/multimedia/userfiles/image/a.jpg".
        String image = "src=\"/multimedia/userfiles/image/";
        webView.loadData(message.replace(image, "src=\"http://media.example/multimedia/userfiles/image/"), "text/html", "UTF-8");
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags stay false while this screen is in front.
        Constants.mainTabShown = false;
        Constants.discoverShown = false;
    }
}
