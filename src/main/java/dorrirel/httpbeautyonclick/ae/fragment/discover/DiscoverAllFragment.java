/*
 * Puts the host activity's shop list into a ListView through a DiscoverAdapter. onCreateView binds
 * the list view. onActivityCreated clears the static exitOnBack flag and attaches the adapter.
 * onResume clears two shared static flags each time the fragment returns to the front.
 */
package dorrirel.httpbeautyonclick.ae.fragment.discover;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import dorrirel.httpbeautyonclick.ae.adapter.DiscoverAdapter;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.utility.Constants;

/**
 * Shows every entry of MainActivity.allShops, with no filtering by category.
 */
public class DiscoverAllFragment extends Fragment {

    SharedPreferences preferences;
    ProgressDialog progressDialog;
    DiscoverAdapter adapter;
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_discover_all, container, false);

        listView = (ListView) v.findViewById(R.id.listView);

        return v;
    }

    public void setupAdapter() {

        // The activity's allShops list is passed as is, so the host must be MainActivity and its
        // list must already be filled. An empty list gives an empty view.
        adapter = new DiscoverAdapter(getActivity(), ((MainActivity) getActivity()).allShops);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainActivity.exitOnBack = false;

        // Runs after onCreateView, so listView is already bound when the adapter is set.
        setupAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset on every resume, including returns from the back stack.
        Constants.mainTabShown = false;
        Constants.discoverShown = false;
    }
}
