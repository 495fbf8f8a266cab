/*
 * Binds each Record in the list to a recycled or newly inflated coupon row, showing a percentage
 * value, a supplier logo and a points line, and hiding the share area and redeem label. The logo
 * is fetched through the shared ImageLoader. Tapping it asks the hosting MainActivity to show a
 * SupplierDetailFragment for that row's record. The cast in the click handler requires the Context
 * passed to the constructor to be a MainActivity.
 */
package dorrirel.httpbeautyonclick.ae.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.fragment.SupplierDetailFragment;
import dorrirel.httpbeautyonclick.ae.model.Record;
import dorrirel.httpbeautyonclick.ae.utility.CustomImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RedeemedCouponAdapter extends BaseAdapter {

	ProgressDialog progressDialog;
	SharedPreferences prefs;

	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<Record> items = null;
	static ImageLoader imageLoader;

	/**
	 * Keeps a reference to the caller's list rather than a copy, so getCount and getView always
	 * read its current contents.
	 */
	public RedeemedCouponAdapter(Context context, ArrayList<Record> items) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflation happens only when no recycled row is passed in; with no view holder, every
		// bind looks up the child views again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_redeemed_coupon, null);
		}

		TextView price_text = (TextView) convertView
				.findViewById(R.id.coupon_value);
		TextView redeem_text = (TextView) convertView
				.findViewById(R.id.coupon_status);
		TextView use_text = (TextView) convertView.findViewById(R.id.tv_redeem);
		LinearLayout lay_share = (LinearLayout) convertView
				.findViewById(R.id.lay_map_share);

		// Both are hidden on every bind, so a recycled row can never show them whatever its
		// earlier state was.
		lay_share.setVisibility(View.GONE);
		use_text.setVisibility(View.GONE);

		imageLoader = ImageLoader.getInstance();
		CustomImageView image = (CustomImageView) convertView
				.findViewById(R.id.logo);

		// The code value is shown with a percent sign, so a code of "15" is displayed as "15%".
		price_text.setText(items.get(position).getCode() + "%");
		// The record's image path is appended to a fixed supplier multimedia base URL.
		imageLoader.displayImage("http://app-host.example/multimedia/suppliers/"
				+ items.get(position).getImageUrl(), image);
		// The getCountry value fills the points text, so "50" reads "Earn 50 points".
		redeem_text.setText("Earn " + items.get(position).getCountry()
				+ " points");

		// The listener is replaced on every bind and captures the final position, so a recycled
		// row always opens the supplier of the row it now shows.
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) context).showFragment(SupplierDetailFragment
						.newInstance(items.get(position).getUrl(), "1"), true,
						false);
			}
		});

		prefs = context.getSharedPreferences(context.getResources().getString(
				R.string.app_name), Context.MODE_PRIVATE);
		progressDialog = new ProgressDialog(context,
				R.style.LoadingDialogTheme);

		return convertView;
	}
}
