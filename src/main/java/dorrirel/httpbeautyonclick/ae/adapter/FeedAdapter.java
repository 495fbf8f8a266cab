/*
 * Binds a list of feed products to recycled row views and connects each row's taps to photo
 * viewing, video playback, comments, likes and sharing. getView fills a FeedViewHolder kept in the
 * row's tag, then attaches listeners that look up the item by position when clicked. Network work
 * runs in three AsyncTask inner classes that share one progress dialog through showProgress and
 * hideProgress. LikesTask fetches who liked a product and shows a LikeDialog. LikeTask posts a
 * like toggle and updates the shared item before notifyDataSetChanged redraws. ShareTask downloads
 * the main image through downloadBitmap and opens a share chooser.
 */
package dorrirel.httpbeautyonclick.ae.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.dialog.ClickListener;
import dorrirel.httpbeautyonclick.ae.dialog.ItemSelectListener;
import dorrirel.httpbeautyonclick.ae.dialog.LikeDialog;
import dorrirel.httpbeautyonclick.ae.fragment.CommentFragment;
import dorrirel.httpbeautyonclick.ae.fragment.OtherUserFragment;
import dorrirel.httpbeautyonclick.ae.fragment.PhotoViewFragment;
import dorrirel.httpbeautyonclick.ae.model.Products;
import dorrirel.httpbeautyonclick.ae.model.UserInfo;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.CustomImageView;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for the news feed. Each row shows one Products item with its images, like and comment
 * counts, and a share action. The context must be a MainActivity, because clicks cast it to
 * MainActivity and Activity. The list passed in is kept, not copied, so LikeTask's changes to
 * items are seen by the caller too.
 */
public class FeedAdapter extends BaseAdapter {
	
	ArrayList<Products> items = new ArrayList<Products>();
	Context context;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	/**
	 * One dialog serves all three tasks. showProgress and hideProgress check isShowing, so
	 * overlapping tasks do not show it twice, but the first task to finish hides it for all of
	 * them.
	 */
	ProgressDialog progressDialog;
	SharedPreferences prefs;
	
	public FeedAdapter(Context context, ArrayList<Products> list) {
		this.context = context;
		this.items = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		progressDialog = new ProgressDialog(context, R.style.LoadingDialogTheme);
		progressDialog.setMessage("Loading");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// The preferences file is named after the app_name string and is private. LikeTask
		// reads the stored user id from it.
		prefs = context.getSharedPreferences(context.getResources().getString(
				R.string.app_name), Context.MODE_PRIVATE);
	}

	/**
	 * Fetches the URL on the calling thread, so it must run off the main thread, as
	 * ShareTask.doInBackground does. Returns null when an IOException occurs (a malformed URL
	 * included) or when BitmapFactory cannot decode the body.
	 */
	public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
	        URL aURL = new URL(url);
	        HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
	        conn.setDoInput(true);
	        conn.connect();
	        
	        InputStream is = conn.getInputStream();
	        bitmap = BitmapFactory.decodeStream(is);
	        is.close();
	        conn.disconnect();
        } catch (IOException e) {
        	
        }
        return bitmap;
    }
	
	/**
	 * Holds a row's child views in the row tag, so a recycled row does not repeat the findViewById
	 * lookups.
	 */
	public class FeedViewHolder {
		TextView nameText, dateText, descriptionText, likeCountText, commentCountText, fullDescriptionText;
		TextView readMoreButton, readLessButton;
		CustomImageView mainImage;
		RelativeLayout otherImagesLayout;
		LinearLayout addOtherLayout;
		LinearLayout likeLayout, commentLayout, shareLayout;
		ImageView likeImage;
		LinearLayout textLikeLayout, textCommentLayout;
		ImageView videoIcon;
	}
	
	/**
	 * The custom layout is set after show, because ProgressDialog builds its own content when it
	 * is first shown and would otherwise replace it.
	 */
	public void showProgress() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
			progressDialog.setContentView(R.layout.dialog_loading);
		}
	}
	
	public void hideProgress() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int arg0) {
		return null;
	}
	
	/**
	 * The position itself serves as the row id.
	 */
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		FeedViewHolder holder = null;
		
		// A row is inflated only when none is recycled. Otherwise its holder comes back from the
		// tag and every field below is rebound, so each one must be set on every call or the row
		// would show another item's data.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_newsfeed, null);
			holder = new FeedViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
			holder.dateText = (TextView) convertView.findViewById(R.id.text_date);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.text_description);
			holder.fullDescriptionText = (TextView) convertView.findViewById(R.id.text_all_description);
			holder.readMoreButton = (TextView) convertView.findViewById(R.id.text_readmore);
			holder.readLessButton = (TextView) convertView.findViewById(R.id.text_readless);
			holder.likeCountText = (TextView) convertView.findViewById(R.id.text_like_cnt);
			holder.commentCountText = (TextView) convertView.findViewById(R.id.text_comment_cnt);
			
			holder.mainImage = (CustomImageView) convertView.findViewById(R.id.main_image);
			
			holder.otherImagesLayout = (RelativeLayout) convertView.findViewById(R.id.lay_other_images);
			holder.addOtherLayout = (LinearLayout) convertView.findViewById(R.id.lay_add_other);
			holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.lay_like);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.lay_comment);
			holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.lay_share);
			holder.likeImage = (ImageView) convertView.findViewById(R.id.image_like);
			holder.textCommentLayout = (LinearLayout) convertView.findViewById(R.id.lay_text_comment);
			holder.textLikeLayout = (LinearLayout) convertView.findViewById(R.id.lay_text_like);
			holder.videoIcon = (ImageView) convertView.findViewById(R.id.image_is_video);
			convertView.setTag(holder);
		} else {
			holder = (FeedViewHolder) convertView.getTag();
		}

		holder.nameText.setText(items.get(position).getTitle());
		
		// Parses the stored timestamp and prints it as month name, day and year, then a 12-hour
		// clock time; an hour of 14 appears as 02 with PM. Month names and AM/PM follow the
		// default locale. On a parse failure the date text keeps whatever the recycled row last
		// showed.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d = format.parse(items.get(position).getDate());
			String date = new SimpleDateFormat("MMMM dd, yyyy").format(d);
			String time = new SimpleDateFormat("hh:mm a").format(d);
			holder.dateText.setText(date + " at " + time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The short and full description views both get the same text; the read more and read less
		// buttons choose which one is visible.
		holder.descriptionText.setText(items.get(position).getDescription());
		holder.fullDescriptionText.setText(items.get(position).getDescription());
		
		holder.likeCountText.setText(String.valueOf(items.get(position).getLikeCount()));
		holder.commentCountText.setText(String.valueOf(items.get(position).getCommentCount()));
		
		// With no extra images the strip is hidden. Otherwise thumbnails left from a recycled row
		// are removed before one view is added per image.
		if (items.get(position).getOtherImages().size() == 0) {
			holder.otherImagesLayout.setVisibility(View.GONE);
		} else {
			holder.otherImagesLayout.setVisibility(View.VISIBLE);
			holder.addOtherLayout.removeAllViews();
			for (int i = 0; i < items.get(position).getOtherImages().size(); i++) {
				View view = ((Activity)context).getLayoutInflater().inflate(R.layout.item_other_image, null);
				CustomImageView otherImage = (CustomImageView) view.findViewById(R.id.image_other_item);
				// A per-iteration copy of i lets each thumbnail's listener open the photo viewer
				// at its own index.
				int index = i;
				// Relative paths are resolved against the product media folder
				if (items.get(position).getOtherImages().get(i).getThumb().contains("http")) {
					imageLoader.displayImage(items.get(position).getOtherImages().get(i).getThumb(), otherImage);
				} else {
					imageLoader.displayImage("http://shop.example/multimedia/products/" + items.get(position).getOtherImages().get(i).getThumb(), otherImage);
				}
				
				otherImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The full URL list is rebuilt at click time, so the viewer can page
						// through every extra image, starting at the tapped one.
						ArrayList<String> urls = new ArrayList<String>();
						for (int j = 0; j < items.get(position).getOtherImages().size(); j++) {
							if (items.get(position).getOtherImages().get(j).getThumb().contains("http")) {
								urls.add(items.get(position).getOtherImages().get(j).getThumb());
							} else {
								urls.add("http://shop.example/multimedia/products/" + items.get(position).getOtherImages().get(j).getThumb());
							}
						}
						((MainActivity)context).showFragment(PhotoViewFragment.newInstance(urls, index), true, false);
					}
				});
				
				holder.addOtherLayout.addView(view);
			}
		}
		
		// A path containing "http" is used as is; any other path is appended to the fixed product
		// media base address. The same rule applies to thumbnails, videos and the share image.
		if (items.get(position).getImage().contains("http")) {
			imageLoader.displayImage(items.get(position).getImage(), holder.mainImage);
		} else {
			imageLoader.displayImage("http://shop.example/multimedia/products/" + items.get(position).getImage(), holder.mainImage);
		}
		
		// "0" means the current user has not liked this item
		if (items.get(position).getLike().equals("0")) {
			holder.likeImage.setBackgroundResource(R.drawable.lv_home);
		} else {
			holder.likeImage.setBackgroundResource(R.drawable.lv2_home);
		}
		
		// "0" means the item has no video
		if (items.get(position).getIsVideo().equals("0")) {
			holder.videoIcon.setVisibility(View.GONE);
		} else {
			holder.videoIcon.setVisibility(View.VISIBLE);
		}
		
		// The listener is set on every bind, even while the icon is hidden, so a recycled row
		// never keeps another item's video.
		holder.videoIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url;
				if (items.get(position).getVideo().contains("http")) {
					url = items.get(position).getVideo();
				} else {
					url = "http://shop.example/multimedia/products/" + items.get(position).getVideo();
				}
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/*");
				context.startActivity(intent);
			}
		});
		
		// The read more and read less listeners switch views through this holder reference. That
		// state lives only in view visibility and getView does not reset it, so a recycled row
		// keeps the expanded or collapsed state of its previous item.
		final FeedViewHolder holderRef = holder;
		holder.mainImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (items.get(position).getIsVideo().equals("0")) {
					ArrayList<String> urls = new ArrayList<String>();
					if (items.get(position).getImage().contains("http")) {
						urls.add(items.get(position).getImage());
					} else {
						urls.add("http://shop.example/multimedia/products/" + items.get(position).getImage());
					}
					((MainActivity)context).showFragment(PhotoViewFragment.newInstance(urls, 0), true, false);
				} else {
					String url;
					if (items.get(position).getVideo().contains("http")) {
						url = items.get(position).getVideo();
					} else {
						url = "http://shop.example/multimedia/products/" + items.get(position).getVideo();
					}
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					context.startActivity(intent);
				}
			}
		});
		
		holder.readMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				holderRef.readMoreButton.setVisibility(View.GONE);
				holderRef.readLessButton.setVisibility(View.VISIBLE);
				holderRef.descriptionText.setVisibility(View.GONE);
				holderRef.fullDescriptionText.setVisibility(View.VISIBLE);
			}
		});
		
		holder.readLessButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				holderRef.readMoreButton.setVisibility(View.VISIBLE);
				holderRef.readLessButton.setVisibility(View.GONE);
				holderRef.descriptionText.setVisibility(View.VISIBLE);
				holderRef.fullDescriptionText.setVisibility(View.GONE);
			}
		});
		
		holder.textLikeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The like list is fetched only when the count is nonzero, so tapping a zero count
				// does nothing.
				if (items.get(position).getLikeCount() != 0) {
					new LikesTask(items.get(position).getProductId()).execute();
				}
			}
		});
		
		// The comment count and the comment button both open CommentFragment with the product id,
		// the "news" source tag and the row position.
		holder.textCommentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)context).showFragment(CommentFragment.newInstance(items.get(position).getProductId(), "news", position), false, false);
			}
		});
		
		holder.likeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// LikeTask receives the position, so its result is applied to whatever item sits
				// at that index when the request returns.
				new LikeTask(items.get(position).getProductId(), position).execute();
			}
		});
		
		holder.commentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)context).showFragment(CommentFragment.newInstance(items.get(position).getProductId(), "news", position), false, false);
			}
		});
		
		holder.shareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The image path follows the same http rule as the main image, and ShareTask
				// downloads it before sharing.
				String imageUrl = items.get(position).getImage().contains("http") ? items.get(position).getImage()
						: "http://shop.example/multimedia/products/" + items.get(position).getImage();
				new ShareTask(items.get(position).getDescription()).execute(imageUrl);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Fetches and lists the users who liked one product, behind the shared progress dialog.
	 */
	class LikesTask extends AsyncTask<Void, Void, String> {
		String productId;
		LikeDialog likesDialog;
		public LikesTask(String productId) {
			this.productId = productId;
			this.likesDialog = null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			HttpHelper httpHelper = new HttpHelper();
			List<NameValuePair> query = new ArrayList<NameValuePair>();
			query.add(new BasicNameValuePair("pdt_id", productId));
			try {
				// A MalformedURLException leaves response null, and onPostExecute reports a null
				// response with a toast.
				response = httpHelper.post(new URL("http://shop.example/webservice/getAllLike.php"), query);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String response) {
			// Expects an object whose AllLikes array holds one user per entry; if the array is
			// absent, the dialog opens empty. Invalid JSON skips the dialog, but the progress
			// dialog is still hidden below.
			if (response != null) {
				final ArrayList<UserInfo> likes = new ArrayList<UserInfo>();
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONArray jsonArray = jsonObject.optJSONArray("AllLikes");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							likes.add(new UserInfo(jsonArray.optJSONObject(i)));
						}
					}
					
					// Picking a user closes the dialog through the field assigned below and opens
					// that user's profile fragment.
					ItemSelectListener itemSelectListener = new ItemSelectListener() {
						@Override
						public void onItemSelected(int position) {
							if (LikesTask.this.likesDialog != null) {
								LikesTask.this.likesDialog.dismiss();
							}
							
							((MainActivity)context).showFragment(OtherUserFragment.newInstance(likes.get(position).getUserId(), 
									likes.get(position).getUserImage(), likes.get(position).getUserName()), true, true);
						}
					};
					
					if (context != null) {
						likesDialog = new LikeDialog(context, likes, itemSelectListener);
						likesDialog.setCancelable(false);
						// The dialog is made non-cancelable, so the done button and picking a user
						// are the two closing paths handled here.
						likesDialog.setClickListener(new ClickListener() {
							@Override
							public void onViewClick(View v) {
								switch (v.getId()) {
								case R.id.lay_done:
									LikesTask.this.likesDialog.dismiss();
									break;
								}
							}
						});
						likesDialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(context, "Failed. Please try again!", Toast.LENGTH_LONG).show();
			}
			hideProgress();
		}
	}
	
	/**
	 * Toggles the current user's like on one product, then mirrors the change in the shared list.
	 */
	class LikeTask extends AsyncTask<Void, Void, String> {
		String productId;
		int position;
		public LikeTask(String productId, int position) {
			this.productId = productId;
			this.position = position;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			HttpHelper httpHelper = new HttpHelper();
			// The user id comes from the preferences opened in the constructor; if none is stored,
			// an empty string is sent.
			String userId = prefs.getString(Constants.idKey, "");
			List<NameValuePair> query = new ArrayList<NameValuePair>();
			query.add(new BasicNameValuePair("user_id", userId));
			query.add(new BasicNameValuePair("pdt_id", productId));
			
			try {
				response = httpHelper.post(new URL("http://shop.example/webservice/like.php"), query);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				// The server toggles the like, so mirror the toggle locally
				if (items.get(position).getLike().equals("0")) {
					// Example: an unliked item with a count of 4 becomes liked with 5, and a
					// second successful tap returns it to unliked with 4.
					items.get(position).setLike("1");
					items.get(position).setLikeCount(items.get(position).getLikeCount() + 1);
					CommonUtils.trackEvent(((MainActivity)context), "Feed Screen", "Like", "");
				} else {
					items.get(position).setLike("0");
					items.get(position).setLikeCount(items.get(position).getLikeCount() - 1);
					CommonUtils.trackEvent(((MainActivity)context), "Feed Screen", "Unlike", "");
				}
				
				// Redraws the rows so the heart icon and count show the new values.
				notifyDataSetChanged();
			} else {
				Toast.makeText(context, "Failed. Please try again!", Toast.LENGTH_LONG).show();
			}
			hideProgress();
		}
	}
	
	/**
	 * Downloads the product image, then shares it together with the description and the app's
	 * store link.
	 */
	class ShareTask extends AsyncTask<String, Object, Bitmap> {
		String text, url;
		public ShareTask(String text) {
			this.text = text;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			// The URL is kept for the analytics event sent after the chooser opens.
			url = params[0];
			return FeedAdapter.downloadBitmap(params[0]);
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				Intent share = new Intent(Intent.ACTION_SEND);
				
				// The store link is built from this app's package name and appended to the
				// description text.
				String playUrl = "http://play.google.com/store/apps/details?id=" + context.getPackageName();
				share.putExtra(Intent.EXTRA_TEXT, text + " " + playUrl);
				// The bitmap is saved into the shared image store, and the content URI string
				// returned is what receiving apps read. When it cannot be saved, the text is shared alone.
				String saved = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,"",null);
				if (saved != null)
					share.putExtra(Intent.EXTRA_STREAM, Uri.parse(saved));
				share.setType("image/*");
		        context.startActivity(Intent.createChooser(share, "Share via..."));
		        CommonUtils.trackEvent(((MainActivity)context), "Feed Screen", "Share", ShareTask.this.url);
			} else {
				// A null bitmap, from a network failure or undecodable data, stops the share
				// entirely, with only a toast shown.
				Toast.makeText(context, "Please check you network", Toast.LENGTH_LONG).show();
			}
			
			hideProgress();
		}
	}
}
