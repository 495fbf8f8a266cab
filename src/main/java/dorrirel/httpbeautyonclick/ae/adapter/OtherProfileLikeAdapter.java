/*
 * Shows another profile's liked products as list rows, each with a title, a reformatted date and a
 * round image. getView reuses recycled rows through the ViewHolder stored in each row's tag, so
 * child views are looked up only when a row is first inflated. The date text is parsed from
 * "yyyy-MM-dd HH:mm:ss" and rebuilt as a long date plus a 12-hour time. Images go through the
 * shared ImageLoader, and a placeholder drawable is set while a load runs and when it fails or is
 * cancelled.
 */
package dorrirel.httpbeautyonclick.ae.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.model.Products;
import dorrirel.httpbeautyonclick.ae.utility.CircularImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OtherProfileLikeAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this default list with the caller's list object itself, so getCount
	 * and getView read whatever that list holds at call time.
	 */
	ArrayList<Products> items = new ArrayList<Products>();
	Context context;
	LayoutInflater inflater;
	ImageLoader imageLoader;

	public OtherProfileLikeAdapter(Context context, ArrayList<Products> array) {
		this.context = context;
		this.items = array;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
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
		// The row id is just the row index, so ids are stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder h;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder is attached as the tag. A recycled row already carries one.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_otherprofile_like,
					null);
			h = new ViewHolder();
			h.image = (CircularImageView) convertView
					.findViewById(R.id.image_profile);
			h.title = (TextView) convertView.findViewById(R.id.text_title);
			h.date = (TextView) convertView.findViewById(R.id.text_date);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		h.title.setText(items.get(position).getTitle());
		// Input must match "yyyy-MM-dd HH:mm:ss". A parsed hour of 14 comes out as "02 PM" under
		// "hh:mm a", and the month is written out in full by "MMMM" in the default locale.
		SimpleDateFormat dateformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date dateobj;
		try {
			dateobj = dateformat.parse(items.get(position).getDate());
			SimpleDateFormat df = new SimpleDateFormat("MMMM dd, yyyy");
			String strDate = df.format(dateobj);
			SimpleDateFormat df2 = new SimpleDateFormat("hh:mm a");
			String strTime = df2.format(dateobj);
			// The result reads "<month> <day>, <year> at <hh:mm AM/PM>".
			h.date.setText(strDate + " at " + strTime);
		} catch (ParseException e) {
			// On a parse failure the date TextView is left untouched and the title and image are
			// still bound.
			e.printStackTrace();
		}

		// Relative image names are resolved against the product image folder;
		// the placeholder is shown while loading and on failure or cancel.
		if (items.get(position).getImage().contains("http")) {
			// Any image string containing "http" anywhere is treated as a full address and passed
			// through unchanged.
			imageLoader.displayImage(items.get(position).getImage(), h.image,
					new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

						// The loader itself puts the loaded bitmap into the view, so nothing more
						// is needed here.
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								com.nostra13.universalimageloader.core.assist.FailReason arg2) {
							h.image.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.splash));
						}

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							// Setting the placeholder at start clears any image left from a row
							// this view showed before recycling.
							h.image.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.splash));
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							h.image.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.splash));
						}

					});
		} else {
			// Names without "http" get the fixed product image base address prepended.
			imageLoader.displayImage("http://images.example/multimedia/products/"
					+ items.get(position).getImage(), h.image,
					new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								com.nostra13.universalimageloader.core.assist.FailReason arg2) {
							h.image.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.splash));
						}

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							h.image.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.splash));
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							h.image.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.splash));
						}

					});
		}
		return convertView;
	}

	/**
	 * Caches the three child views of a row so rebinding skips findViewById.
	 */
	public class ViewHolder {
		CircularImageView image;
		TextView title;
		TextView date;
	}
}
