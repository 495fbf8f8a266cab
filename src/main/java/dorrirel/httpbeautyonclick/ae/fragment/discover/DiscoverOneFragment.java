/*
 * Reduces the host MainActivity's allShops list to one category and displays the matches in a
 * ListView. onCreate sets up a loading dialog that cannot be cancelled. onActivityCreated calls
 * loadItems, which shows the dialog and refills items, and then setupAdapter, which binds items to
 * a DiscoverAdapter and hides the dialog. All of this runs in one pass on the main thread.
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
import dorrirel.httpbeautyonclick.ae.model.BookmarkItem;
import dorrirel.httpbeautyonclick.ae.utility.Constants;

import java.util.ArrayList;

/**
 * Shows only the entries of MainActivity.allShops whose category is "1".
 */
public class DiscoverOneFragment extends Fragment {

    ProgressDialog progressDialog;
    SharedPreferences preferences;
    DiscoverAdapter adapter;
    /**
     * Kept for the fragment's lifetime and reused. The adapter is built on this same list object.
     */
    ArrayList<BookmarkItem> items = new ArrayList<>();
    ListView listView;

    /**
     * Relies on progressDialog from onCreate. The isShowing check turns a second call into a
     * no-op.
     */
    public void showLoading() {

        if(!progressDialog.isShowing()) {

            progressDialog.show();
            // Set after show(), so the custom layout replaces the content the dialog installs when
            // shown.
            progressDialog.setContentView(R.layout.dialog_loading);

        }
    }

    public void hideLoading() {

        if(progressDialog.isShowing()) {

            progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_discover_one, container, false);

        listView = (ListView)v.findViewById(R.id.listView);

        return v;
    }

    /**
     * Must run after loadItems, because it closes the dialog that loadItems opened. A new adapter
     * is created on each call.
     */
    public void setupAdapter(){

        adapter = new DiscoverAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        hideLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(getActivity(),R.style.LoadingDialogTheme);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

    }

    /**
     * Rebuilds items from the activity's list on the main thread. For categories "1", "3", "1" it
     * ends with two entries. An entry whose getCategoryId() returns null throws here.
     */
    public void loadItems() {

        showLoading();

        // Clearing first prevents a second call from adding the same shops again.
        if (items.size() > 0) {
            items.clear();
        }

        // Keep only the entries of category "1"
        for (int i = 0; i < ((MainActivity) getActivity()).allShops.size(); i++) {

            if (((MainActivity) getActivity()).allShops.get(i).getCategoryId().equals("1")) {
                items.add(((MainActivity) getActivity()).allShops.get(i));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainActivity.exitOnBack = false;

        // The order matters. Reversed, the adapter would bind an empty list that is filled with no
        // notify, and the dialog would remain open.
        loadItems();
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
