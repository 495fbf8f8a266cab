/*
 * Shows the nearby shops that MainActivity holds in a list, with a back button. Views are looked
 * up in onCreateView. The listener and adapter are attached in onActivityCreated, once the host
 * activity is available to cast to MainActivity.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import dorrirel.httpbeautyonclick.ae.adapter.SearchResultAdapter;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.utility.Constants;

public class SearchResultFragment extends Fragment {

    RelativeLayout backLayout;
    ListView resultList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_searchresult, container, false);

        backLayout = (RelativeLayout) rootView.findViewById(R.id.lay_back);
        resultList = (ListView) rootView.findViewById(R.id.listView);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells MainActivity that back on this screen should not exit the app.
        MainActivity.exitOnBack = false;

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Displays whatever nearbyShops the activity holds at this moment. The list is not
        // reloaded on later resumes.
        resultList.setAdapter(new SearchResultAdapter(getActivity(), ((MainActivity) getActivity()).nearbyShops));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared flags that HomeTabsFragment sets while it is in front.
        Constants.mainTabShown = false;
        Constants.discoverShown = false;
    }
}
