/*
 * Shows supplier bookmark items as list rows with image, distance, rating and address, and opens
 * the supplier detail screen when a row is tapped. getView reuses rows through DiscoverViewHolder,
 * which keeps the child views in the row's tag, so only newly inflated rows pay for findViewById.
 */
package dorrirel.httpbeautyonclick.ae.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.fragment.SupplierDetailFragment;
import dorrirel.httpbeautyonclick.ae.model.BookmarkItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DiscoverAdapter extends BaseAdapter {

	ArrayList<BookmarkItem> items = new ArrayList<BookmarkItem>();
	Context context;
	LayoutInflater inflater;
	ImageLoader imageLoader;

	/**
	 * Keeps the caller's list; ImageLoader is the library's shared singleton.
	 */
	public DiscoverAdapter(Context context, ArrayList<BookmarkItem> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		// Ids are positions, so they change whenever the list order does.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DiscoverViewHolder holder;
		// A row is inflated and its holder attached only when no recycled view is given; otherwise
		// the holder comes back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_discover, null);
			holder = new DiscoverViewHolder();
			holder.productImage = (ImageView) convertView
					.findViewById(R.id.product_images);
			holder.supNameText = (TextView) convertView
					.findViewById(R.id.text_sup_name);
			holder.addressText = (TextView) convertView
					.findViewById(R.id.text_sup_address);
			holder.distanceText = (TextView) convertView
					.findViewById(R.id.text_distance);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.rate_bar);

			convertView.setTag(holder);
		} else {
			holder = (DiscoverViewHolder) convertView.getTag();
		}
		// Full URLs are loaded as they are, bare file names from the supplier folder
		if (items.get(position).getImage().contains("http")) {
			// Any image string containing http anywhere is taken as a full URL.
			imageLoader.displayImage(
							items.get(position).getImage(),
							holder.productImage);
		} else {
			imageLoader.displayImage(
							"http://salonhub.example/multimedia/suppliers/"
									+ items.get(
											position).getImage(),
							holder.productImage);
		}

		holder.distanceText.setText(items.get(position).getDistance()+ " km away");
		// An empty or null rating shows zero stars; a non-empty one must parse as a float, e.g.
		// "3.5" becomes 3.5f.
		if (!TextUtils.isEmpty(items.get(position).getRating()))
			holder.ratingBar.setRating(Float.parseFloat(items.get(position).getRating()));
		else
			holder.ratingBar.setRating(0);
		holder.addressText.setText(items.get(position).getAddress());

		holder.addressText.setText(items.get(position).getAddress());
		// The listener is replaced on every bind, so a recycled row opens the supplier at its
		// current position; context must be a MainActivity.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) context).showFragment(
						SupplierDetailFragment.newInstance(
								items.get(position).getSupplierId(),items.get(position).getCategoryId()), true, false);
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views of one row so rebinding skips the lookups.
	 */
	public class DiscoverViewHolder {
		ImageView productImage;
		TextView supNameText;
		TextView addressText;
		TextView distanceText;
		RatingBar ratingBar;
	}

}
