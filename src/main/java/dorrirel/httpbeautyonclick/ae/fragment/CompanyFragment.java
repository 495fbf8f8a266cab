/*
 * Lists one supplier's promotional products, which arrive as a Parcelable list in the arguments
 * bundle. It binds them through PromotionAdapter in "Company" mode and tracks the screen under the
 * first product's supplier name. The list can only come in through newInstance. onActivityCreated
 * replaces the constructor's empty list with the argument list before setupList binds it, so that
 * order must be kept.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import dorrirel.httpbeautyonclick.ae.adapter.PromotionAdapter;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.model.Products;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;

import java.util.ArrayList;

public class CompanyFragment extends Fragment {

	ArrayList<Products> products;
	ListView productList;

	PromotionAdapter promotionAdapter;

	RelativeLayout backLayout;

	public CompanyFragment() {
		// Required empty public constructor
		products = new ArrayList<Products>();
	}

	/**
	 * putParcelableArrayList needs Products to be Parcelable; onActivityCreated reads the list
	 * back under the same key.
	 */
	public static Fragment newInstance(ArrayList<Products> products) {
		CompanyFragment fragment = new CompanyFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelableArrayList("list_company_products", products);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_company, container,
				false);
		backLayout = (RelativeLayout) view.findViewById(R.id.lay_back);
		productList = (ListView) view.findViewById(R.id.listview_feed);
		return view;
	}

	/**
	 * Binds nothing when the fragment is detached; otherwise it binds whatever products holds at
	 * that moment.
	 */
	public void setupList() {
		if (getActivity() != null) {
			promotionAdapter = new PromotionAdapter(getActivity(), products, "Company");
			productList.setAdapter(promotionAdapter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		MainActivity.exitOnBack = false;

		// Replaces the empty list from the constructor, and must run before setupList for the
		// passed products to appear.
		products = getArguments().getParcelableArrayList(
				"list_company_products");

		// The supplier name is taken from the first element, so the list given to newInstance must
		// hold at least one product.
		CommonUtils.trackScreen(getActivity(), "Company Promotion: " + products.get(0).getSupplierName());

		setupList();

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reset on every resume so this screen is marked as nested, including on a return from the
		// back stack.
		Constants.onTopLevelScreen = false;
		Constants.onTopLevelTab = false;
	}
}
