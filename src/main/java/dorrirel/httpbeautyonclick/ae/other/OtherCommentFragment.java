/*
 * Fragment that lists OtherUserFragment.commentedProducts through OtherCommentAdapter.
 * onCreateView inflates the layout and keeps the ListView. onActivityCreated, which Android calls
 * after onCreateView, attaches the adapter once listView is set.
 */
package dorrirel.httpbeautyonclick.ae.other;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import dorrirel.httpbeautyonclick.ae.adapter.OtherCommentAdapter;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.fragment.OtherUserFragment;
import dorrirel.httpbeautyonclick.ae.utility.Constants;

public class OtherCommentFragment extends Fragment {

	ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_other_comment,
				container, false);
		listView = (ListView) rootView.findViewById(R.id.listView);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Clears a static MainActivity flag, which is shared state rather than state owned by this
		// fragment.
		MainActivity.exitOnBack = false;
		OtherCommentAdapter adapter = new OtherCommentAdapter(getActivity(),
				OtherUserFragment.commentedProducts);
		listView.setAdapter(adapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this list resets both Constants flags even if
		// another screen set them in between.
		Constants.mainTabShown = false;
		Constants.discoverShown = false;

	}

}
