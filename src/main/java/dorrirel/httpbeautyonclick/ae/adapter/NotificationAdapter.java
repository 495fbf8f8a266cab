/*
 * Fills recycled notification rows with a message subject, an image and a weekday-and-time label.
 * getView keeps child views in a NotificationViewHolder on the row tag and rebinds every field on
 * each call. A message with a promotion shows the supplier image through the shared ImageLoader,
 * and any other message shows the app icon.
 */
package dorrirel.httpbeautyonclick.ae.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.model.Message;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationAdapter extends BaseAdapter {
	
	ArrayList<Message> items = new ArrayList<Message>();
	Context context;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	Calendar calendar;
	
	public NotificationAdapter(Context context, ArrayList<Message> items) {
		this.items = items;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		calendar = Calendar.getInstance();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public class NotificationViewHolder {
		TextView titleText, dateText;
		ImageView imageView;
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
		return arg0;
	}

	/**
	 * There is a single row layout, so every position reports type 0 and any recycled row can
	 * serve any position.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		NotificationViewHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_notfication, null);
			holder = new NotificationViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.text_title);
			holder.dateText = (TextView) convertView.findViewById(R.id.text_date);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
		} else {
			holder = (NotificationViewHolder) convertView.getTag();
		}
		
		holder.titleText.setText(items.get(position).getSubject());
		
		// Notifications without a supplier show the app icon
		if (items.get(position).getPromotion() != null) {
			// A supplier image path containing "http" is loaded directly; any other path is
			// appended to the suppliers media base address.
			if (items.get(position).getPromotion().getSupplierImage().contains("http")) {
				imageLoader.displayImage(items.get(position).getPromotion().getSupplierImage(), holder.imageView);
			} else {
				imageLoader.displayImage("http://shop.example/multimedia/suppliers/" + items.get(position).getPromotion().getSupplierImage(), holder.imageView);
			}
		} else {
			holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.app_icon));
		}
		
		// Only the weekday name and clock time are shown; a timestamp at 14:07 on a Monday reads
		// "Monday at 02:07 PM". A parse failure leaves the date text from the recycled row in
		// place.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d = format.parse(items.get(position).getAddedDate());
			String time = new SimpleDateFormat("hh:mm a").format(d);
			String date = new SimpleDateFormat("EEEE").format(d);
			holder.dateText.setText(date + " at " + time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
}
