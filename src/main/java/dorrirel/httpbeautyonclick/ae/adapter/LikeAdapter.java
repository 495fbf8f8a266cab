/*
 * Lists users by name and round profile picture, reusing rows through LikeViewHolder. getView sets
 * the name and starts an ImageLoader request. Its listener puts the default profile drawable in
 * place while the image loads and when loading fails or is cancelled, so a recycled row never
 * keeps the previous user's picture during a load.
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
import dorrirel.httpbeautyonclick.ae.model.UserInfo;
import dorrirel.httpbeautyonclick.ae.utility.CircularImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class LikeAdapter extends BaseAdapter{

	ArrayList<UserInfo>items = new ArrayList<UserInfo>();
	Context context;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	
	public LikeAdapter(Context context,ArrayList<UserInfo> items){
		this.context = context;
		this.items = items;
		// Keeps the caller's list rather than copying it; the inflater comes from the system
		// service.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		LikeViewHolder holder;
		// A row is inflated and its holder attached only when no recycled view is given; otherwise
		// the holder comes back from the tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_like, null);
			holder = new LikeViewHolder();
			holder.nameText = (TextView)convertView.findViewById(R.id.text_like_name);
			holder.profileImage = (CircularImageView)convertView.findViewById(R.id.image_profile);
			convertView.setTag(holder);
		}else{
			holder = (LikeViewHolder)convertView.getTag();
		}
		
		holder.nameText.setText(items.get(position).getUserName());
		// A final copy lets the anonymous listeners below reach this row's views.
		final LikeViewHolder viewHolder = holder;
		// Full URLs are loaded as they are, bare file names from the users folder;
		// the default profile picture is shown while loading and on failure or cancel
		if (items.get(position).getUserImage().contains("http")) {
			// Any string containing http is loaded unchanged.
			imageLoader.displayImage(
							items.get(position).getUserImage(),
							holder.profileImage, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String arg0, View arg1) {
									// Replaces whatever picture the recycled row showed at once,
									// so the old user's image is not visible while this one loads.
									viewHolder.profileImage
											.setImageDrawable(context
													.getResources()
													.getDrawable(
															R.drawable.profile));
								}

								// Nothing extra is done here; displayImage shows the loaded bitmap
								// in the view.
								@Override
								public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
									
								}

								@Override
								public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
									viewHolder.profileImage
											.setImageDrawable(context
													.getResources()
													.getDrawable(
															R.drawable.profile));
								}

								@Override
								public void onLoadingCancelled(String arg0, View arg1) {
									viewHolder.profileImage
											.setImageDrawable(context
													.getResources()
													.getDrawable(
															R.drawable.profile));
								}
							});
		} else {
			// Bare names are appended to the users folder; the listener does the same placeholder
			// work as the one above.
			imageLoader.displayImage(
							"http://salonhub.example/multimedia/users/"
									+ items.get(position).getUserImage(),
							holder.profileImage, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String arg0, View arg1) {
									viewHolder.profileImage
											.setImageDrawable(context
													.getResources()
													.getDrawable(
															R.drawable.profile));
								}

								@Override
								public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
									
								}

								@Override
								public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
									viewHolder.profileImage
											.setImageDrawable(context
													.getResources()
													.getDrawable(
															R.drawable.profile));
								}

								@Override
								public void onLoadingCancelled(String arg0, View arg1) {
									viewHolder.profileImage
											.setImageDrawable(context
													.getResources()
													.getDrawable(
															R.drawable.profile));
								}
							});
		}
		
		return convertView;
	}
	
	/**
	 * Holds the picture and name views of one row so rebinding skips the lookups.
	 */
	public class LikeViewHolder{
		CircularImageView profileImage;
		TextView nameText;
	}

}
