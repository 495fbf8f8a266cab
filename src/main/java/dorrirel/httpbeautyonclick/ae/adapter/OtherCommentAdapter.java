/*
 * Binds a list of Products to reusable row views for a ListView. getView inflates a row only when
 * no recycled view is offered and keeps its three child views in a CommentViewHolder stored as the
 * view's tag. Every later bind reads the holder back and refills it for the new position. The
 * image is fetched asynchronously by the process-wide ImageLoader singleton, whose listener writes
 * into the same holder.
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

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter for Products rows in the item_otherprofile_comment layout. Each row shows a circular
 * profile image, the title and a formatted date.
 */
public class OtherCommentAdapter extends BaseAdapter {
	
	/**
	 * The constructor replaces this empty list with the caller's list by reference, so rows always
	 * read the caller's current contents.
	 */
	ArrayList<Products> items = new ArrayList<Products>();
	Context context;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	
	public OtherCommentAdapter(Context context, ArrayList<Products> list) {
		this.context = context;
		this.items = list;
		// The inflater and loader are fetched once here and reused for every row.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
	}
	
	public class CommentViewHolder {
		CircularImageView profileImage;
		TextView titleText, dateText;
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
		// The row id is the position itself, so ids follow list order rather than any product key.
		return arg0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		CommentViewHolder holder = null;
		
		// A null convertView means the ListView has no recycled row to offer, so one is built and
		// its holder attached. Otherwise the existing views are reused without another
		// findViewById.
		if (convertView == null) {
			// A null parent inflates the row without layout params from the ListView, so the
			// root's own size attributes are not applied against it.
			convertView = inflater.inflate(R.layout.item_otherprofile_comment, null);
			holder = new CommentViewHolder();
			holder.profileImage = (CircularImageView) convertView.findViewById(R.id.image_profile);
			holder.titleText = (TextView) convertView.findViewById(R.id.text_title);
			holder.dateText = (TextView) convertView.findViewById(R.id.text_date);
			convertView.setTag(holder);
		} else {
			// The tag is always a CommentViewHolder, because only one layout is ever inflated
			// here.
			holder = (CommentViewHolder) convertView.getTag();
		}
		
		// Both this title and the date below are written on every bind, so a recycled row never
		// keeps another product's title.
		holder.titleText.setText(items.get(position).getTitle());
		
		// Same format as the feed: "yyyy-MM-dd HH:mm:ss" in, month name, day, year and 12-hour
		// time out, so 14:05:00 shows as 02:05 PM. A parse error leaves a recycled row's previous
		// date in place.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d = format.parse(items.get(position).getDate());
			String date = new SimpleDateFormat("MMMM dd, yyyy").format(d);
			String time = new SimpleDateFormat("hh:mm a").format(d);
			holder.dateText.setText(date + " at " + time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The splash drawable stays in place unless the image loads
		final CommentViewHolder holderRef = holder;
		// Any value containing "http" is used unchanged. Other names are joined to the products
		// media path, as in the feed adapter, even though this is a profile image.
		if (items.get(position).getImage().contains("http")) {
			// Both branches pass an identical handler, so a change to one must be copied to the
			// other.
			imageLoader.displayImage(items.get(position).getImage(), holder.profileImage, new ImageLoadingListener() {
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					// Cancel, failure and start all put the same placeholder in place.
					// onLoadingComplete does nothing because the loader has already set the
					// bitmap.
					holderRef.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.splash));
				}
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {}
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					holderRef.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.splash));
				}
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					// Showing the placeholder as soon as loading starts clears any image a
					// recycled row still shows from its earlier position.
					holderRef.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.splash));
				}
			});
		} else {
			// For example, an image value of "a.jpg" is loaded from the products media folder with
			// "a.jpg" appended.
			imageLoader.displayImage("http://shop.example/multimedia/products/" + items.get(position).getImage(), holder.profileImage, new ImageLoadingListener() {
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					holderRef.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.splash));
				}
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {}
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					holderRef.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.splash));
				}
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					holderRef.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.splash));
				}
			});
		}
		
		return convertView;
	}
}
