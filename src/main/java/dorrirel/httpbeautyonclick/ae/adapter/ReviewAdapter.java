/*
 * Renders Review items into rows using a view holder, so each inflated row looks up its child
 * views only once. Each bind fills in the review text and user name and turns the stored timestamp
 * into a readable day and time. It then loads the profile picture with the shared ImageLoader,
 * from either a full URL or a file name under the users path. A default profile drawable covers
 * the image while it loads and replaces it on failure or cancellation.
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
import dorrirel.httpbeautyonclick.ae.model.Review;
import dorrirel.httpbeautyonclick.ae.utility.CircularImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReviewAdapter extends BaseAdapter {

	Context context;
	/**
	 * This empty list is only a starting value; the constructor always replaces it with the
	 * caller's list, which it does not copy.
	 */
	ArrayList<Review> reviews = new ArrayList<Review>();
	LayoutInflater inflater;
	ImageLoader imageLoader;

	public ReviewAdapter(Context context, ArrayList<Review> reviews) {
		super();
		this.context = context;
		this.reviews = reviews;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return reviews.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id, so ids change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ReviewViewHolder holder;

		// A new row gets a holder stored as its tag; a recycled row already carries one from when
		// it was inflated, so the else branch can cast getTag safely.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_review, null);

			holder = new ReviewViewHolder();

			holder.detailText = (TextView) convertView
					.findViewById(R.id.text_review_detail);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.text_review_name);
			holder.dateText = (TextView) convertView
					.findViewById(R.id.text_review_date);
			holder.profileImage = (CircularImageView) convertView
					.findViewById(R.id.image_review_profile);

			convertView.setTag(holder);

		} else {
			holder = (ReviewViewHolder) convertView.getTag();
		}

		holder.detailText.setText(reviews.get(position).getReview());
		holder.nameText.setText(reviews.get(position).getUserName());

		// The stored date must be in "yyyy-MM-dd HH:mm:ss" form. Under an English default locale,
		// "2015-03-07 14:05:00" is shown as "March 07, 2015 at 02:05 PM".
		DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = inputFormat.parse(reviews.get(position).getDate());
			String day = new SimpleDateFormat("MMMM dd, yyyy").format(date);
			String time = new SimpleDateFormat("hh:mm a").format(date);
			holder.dateText.setText(day + " at " + time);

		} catch (ParseException e1) {
			// Clearing the text matters because a recycled row would otherwise keep showing the
			// previous review's date.
			e1.printStackTrace();
			holder.dateText.setText("");
		}
		// The anonymous listeners can capture only a final variable, so the holder is copied into
		// one here.
		final ReviewViewHolder loadedHolder = holder;
		// The default profile picture is shown unless the image loads
		if (reviews.get(position).getUserImage().contains("http")) {
			// Any value containing "http" anywhere is treated as a complete URL and passed to the
			// loader unchanged.
			imageLoader.displayImage(reviews.get(position).getUserImage(),

					holder.profileImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
						@Override
						public void onLoadingFailed(String arg0, View arg1,
								com.nostra13.universalimageloader.core.assist.FailReason arg2) {
							loadedHolder.profileImage
									.setImageDrawable(context.getResources()
											.getDrawable(R.drawable.profile));
						}

						// Left empty because displayImage puts the loaded bitmap into the target
						// view itself.
						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
						}

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							// Showing the default picture at the start keeps a recycled row from
							// showing the previous user's photo while the new one downloads.
							loadedHolder.profileImage
									.setImageDrawable(context.getResources()
											.getDrawable(R.drawable.profile));
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							loadedHolder.profileImage
									.setImageDrawable(context.getResources()
											.getDrawable(R.drawable.profile));

						}
					});

		} else {
			// Otherwise the value is treated as a file name and appended to the users multimedia
			// base URL. For example, "u1.jpg" becomes that base followed by "u1.jpg", with the
			// same fallback handling as above.
			imageLoader.displayImage("http://app-host.example/multimedia/users/"
					+ reviews.get(position).getUserImage(), holder.profileImage,
					new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								com.nostra13.universalimageloader.core.assist.FailReason arg2) {
							loadedHolder.profileImage
									.setImageDrawable(context.getResources()
											.getDrawable(R.drawable.profile));

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
						}

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							loadedHolder.profileImage
									.setImageDrawable(context.getResources()
											.getDrawable(R.drawable.profile));
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							loadedHolder.profileImage
									.setImageDrawable(context.getResources()
											.getDrawable(R.drawable.profile));

						}
					});
		}

		return convertView;
	}

	/**
	 * Fields are filled once when a row is inflated and reused on every later bind of that row.
	 */
	public class ReviewViewHolder {
		TextView detailText;
		TextView nameText;
		TextView dateText;
		CircularImageView profileImage;
	}

}
