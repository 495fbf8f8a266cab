/*
 * Shows the host activity's recent services as a voucher list, with a back button that hands
 * control to the activity's back handling. onCreateView copies the entries of
 * MainActivity.recentServices into a fresh list each time the view is built and gives that list to
 * the adapter. onResume clears two shared static flags.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import dorrirel.httpbeautyonclick.ae.adapter.VoucherAdapter;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.model.Record;
import dorrirel.httpbeautyonclick.ae.utility.Constants;

import java.util.ArrayList;

public class VoucherFragment extends Fragment {

    RelativeLayout backLayout;
    VoucherAdapter  adapter;
    ListView voucherList;
    public ArrayList<Record> vouchers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_voucher, container, false);

        backLayout = (RelativeLayout) v.findViewById(R.id.lay_back);

        vouchers = new ArrayList<>();

        // The cast requires the host to be MainActivity. Because entries are copied one by one
        // into a new list, later changes to recentServices appear only when the view is built
        // again.
        for (int i = 0; i < ((MainActivity) getActivity()).recentServices.size(); i++) {

            vouchers.add(((MainActivity) getActivity()).recentServices.get(i));
        }

        voucherList = (ListView) v.findViewById(R.id.list);
        adapter = new VoucherAdapter(getActivity(), vouchers);
        voucherList.setAdapter(adapter);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getActivity().onBackPressed();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        Constants.mainTabShown = false;
        Constants.discoverShown = false;
    }
}
