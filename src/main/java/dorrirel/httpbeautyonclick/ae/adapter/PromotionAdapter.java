/*
 * Renders a list of promotion posts from a shared list of Products, one row per item, and wires
 * each row's buttons to navigation, sharing, like-toggling and liker-list requests. getView binds
 * a recycled row through a ViewHolder and resolves every media name into a full URL: names
 * containing "http" are used as they are, and any other name gets the products media path
 * prefixed. Three AsyncTasks (ShareTask, LikesTask, LikeTask) all show and hide the single
 * progress dialog owned by the adapter. LikeTask writes its result back into the shared list and
 * calls notifyDataSetChanged, so the next getView pass redraws the heart icon and the count. The
 * context must be a MainActivity, because the click handlers cast it to call showFragment.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.dialog.ClickListener;
import dorrirel.httpbeautyonclick.ae.dialog.ItemSelectListener;
import dorrirel.httpbeautyonclick.ae.dialog.LikeDialog;
import dorrirel.httpbeautyonclick.ae.fragment.CommentFragment;
import dorrirel.httpbeautyonclick.ae.fragment.OtherUserFragment;
import dorrirel.httpbeautyonclick.ae.fragment.PhotoViewFragment;
import dorrirel.httpbeautyonclick.ae.fragment.SupplierDetailFragment;
import dorrirel.httpbeautyonclick.ae.model.Products;
import dorrirel.httpbeautyonclick.ae.model.UserInfo;
import dorrirel.httpbeautyonclick.ae.utility.CircularImageView;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.CustomImageView;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;
import dorrirel.httpbeautyonclick.ae.utility.TextViewPlus;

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

public class PromotionAdapter extends BaseAdapter {
	LayoutInflater inflater;
	Context context;
	/**
	 * Holds the caller's list by reference, not as a copy, so the like toggles made in
	 * LikeTask.onLikeResult are visible to whoever passed the list in.
	 */
	ArrayList<Products> products = new ArrayList<Products>();
	/**
	 * Only the profile-image click reads this, and it navigates only when the value is exactly
	 * "Feed".
	 */
	String source;
	ImageLoader imageLoader;
	/**
	 * One dialog is shared by every task this adapter starts; whichever task finishes first calls
	 * hideLoading.
	 */
	ProgressDialog progressDialog;
	SharedPreferences prefs;

	/**
	 * Builds the shared dialog and preferences once, so the tasks and click handlers can reuse
	 * them across every getView call.
	 */
	public PromotionAdapter(Context context, ArrayList<Products> products,
			String source) {
		this.context = context;
		this.products = products;
		this.source = source;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		progressDialog = new ProgressDialog(context,
				R.style.LoadingDialogTheme);
		progressDialog.setMessage("Loading");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// The preferences file is named after the app_name string resource; LikeTask reads the
		// user id from this same file.
		prefs = context.getSharedPreferences(
				context.getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE);
	}

	/**
	 * Fetches and decodes an image synchronously, so it must run off the UI thread; ShareTask
	 * calls it from doInBackground. A malformed URL or an IO failure gives null, and callers treat
	 * null as a network failure.
	 */
	public static Bitmap downloadBitmap(String url) {
		try {
			URL newurl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) newurl
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			// decodeStream also returns null when the bytes are not a decodable image, which
			// reaches callers the same way as a download failure.
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			return myBitmap;

		} catch (MalformedURLException exception) {
			return null;
		} catch (IOException exception) {
			return null;
		}
	}

	/**
	 * The isShowing guard lets several tasks call this in a row without showing the dialog twice.
	 */
	public void showLoading() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
			// setContentView runs after show so that the custom loading layout replaces the
			// dialog's default content.
			progressDialog.setContentView(R.layout.dialog_loading);
		}
	}

	public void hideLoading() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the recycled row's ViewHolder when one exists and rebinds every field and listener
	 * for this position. Listeners capture the final position, so a later click acts on whichever
	 * product sits at that index when the click happens.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// Only a freshly inflated row runs the findViewById calls; the holder is stored as the
		// view tag and read back for recycled rows.
		if (view == null) {
			view = inflater.inflate(R.layout.item_promotion, null);
			holder = new ViewHolder();
			holder.iconsLayout = (LinearLayout) view.findViewById(R.id.icons1);
			holder.likesText = (TextViewPlus) view.findViewById(R.id.likes1);
			holder.profileImage = (CircularImageView) view
					.findViewById(R.id.image_profile);
			holder.nameText = (TextView) view.findViewById(R.id.text_name);
			holder.dateText = (TextView) view.findViewById(R.id.text_date);
			holder.distanceText = (TextView) view.findViewById(R.id.text_distance);
			holder.mainImage = (ImageView) view.findViewById(R.id.main_image);
			holder.descriptionText = (TextView) view.findViewById(R.id.text_description);
			holder.allDescriptionText = (TextView) view
					.findViewById(R.id.text_all_description);
			holder.readLessText = (TextView) view.findViewById(R.id.text_readless);
			holder.readMoreText = (TextView) view.findViewById(R.id.text_readmore);
			holder.otherImagesContainer = (LinearLayout) view.findViewById(R.id.lay_add_other);
			holder.likeCountText = (TextViewPlus) view.findViewById(R.id.text_like_cnt);
			holder.commentCountText = (TextView) view.findViewById(R.id.text_comment_cnt);
			holder.likeLayout = (LinearLayout) view.findViewById(R.id.lay_like);
			holder.commentLayout = (LinearLayout) view.findViewById(R.id.lay_comment);
			holder.shareLayout = (LinearLayout) view.findViewById(R.id.lay_share);
			holder.otherImagesLayout = (RelativeLayout) view
					.findViewById(R.id.lay_other_images);
			holder.likeImage = (ImageView) view.findViewById(R.id.image_like);
			holder.commentTextLayout = (LinearLayout) view.findViewById(R.id.lay_text_comment);
			holder.likeTextLayout = (LinearLayout) view.findViewById(R.id.lay_text_like);
			holder.videoView = (VideoView) view.findViewById(R.id.image_is_video);
			holder.viewAllCommentsText = (TextView) view.findViewById(R.id.txt_view_all_comment);
			holder.videoLayout = (RelativeLayout) view.findViewById(R.id.video);
			holder.videoPlayImage = (ImageView) view.findViewById(R.id.video_play);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if (products.size() != 0 && products != null) {
			// A supplier id of "0" shows a fixed label in place of the supplier name and skips
			// loading a profile image.
			if (products.get(position).getSupplierId().equals("0")) {
				holder.nameText.setText("Salon Connect");
				holder.distanceText.setVisibility(View.GONE);
			} else {
				holder.nameText.setText(products.get(position).getSupplierName());
				// Blogger profile images always come from the users media path, whatever the
				// stored name contains. Other types use the "http" test below.
				if (products.get(position).getType()
						.equals(Constants.bloggerType)) {
					imageLoader.displayImage("http://app.example/multimedia/users/"
							+ products.get(position).getSupplierImage(),
							holder.profileImage);
				} else {
					// A name that already contains "http" is loaded as is; a bare file name is
					// prefixed with the suppliers media path.
					if (products.get(position).getSupplierImage()
							.contains("http")) {
						imageLoader.displayImage(products.get(position).getSupplierImage(), holder.profileImage);
					} else {
						imageLoader.displayImage("http://app.example/multimedia/suppliers/"
										+ products.get(position)
												.getSupplierImage(), holder.profileImage);
					}

				}
				holder.distanceText.setVisibility(View.GONE);
				holder.distanceText.setText(products.get(position).getDistance()
						+ "km away");
			}

			// Reformats the server timestamp for display; for example a time part of 14:05:00
			// becomes "02:05 PM" after the "MMMM dd, yyyy" date text and " at ".
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date;
			try {
				date = formatter.parse(products.get(position).getDate());
				SimpleDateFormat fm = new SimpleDateFormat("MMMM dd, yyyy");
				String dateStr = fm.format(date);
				fm = new SimpleDateFormat("hh:mm a");
				String timeStr = fm.format(date);
				holder.dateText.setText(dateStr + " at " + timeStr);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			// Picks the wording by count: 0 hides the link, 1 gives "View 1 comment", and 5 gives
			// "View all 5 comments".
			if (products.get(position).getCommentCount() == 0) {
				holder.viewAllCommentsText.setVisibility(View.GONE);
			} else if (products.get(position).getCommentCount() == 1) {
				holder.viewAllCommentsText.setVisibility(View.VISIBLE);
				holder.viewAllCommentsText.setText("View "
						+ products.get(position).getCommentCount() + " comment");
			} else {
				holder.viewAllCommentsText.setVisibility(View.VISIBLE);
				holder.viewAllCommentsText.setText("View all "
						+ products.get(position).getCommentCount()
						+ " comments");
			}

			holder.descriptionText.setText(products.get(position).getDescription());
			holder.allDescriptionText.setText(products.get(position).getDescription());
			// The tappable likes line appears only when at least one like exists; tapping it
			// starts LikesTask.
			if (products.get(position).getLikeCount() > 0) {
				holder.likeTextLayout.setVisibility(View.VISIBLE);
			} else {
				holder.likeTextLayout.setVisibility(View.GONE);
			}
			holder.commentCountText.setText(String.valueOf(products.get(position)
					.getCommentCount()));
			// The thumbnail strip is hidden when the product has no extra images and is rebuilt
			// from scratch otherwise.
			if (products.get(position).getOtherImages().size() == 0) {
				holder.otherImagesLayout.setVisibility(View.GONE);
			} else {
				holder.otherImagesLayout.setVisibility(View.VISIBLE);
				// Clearing first is required because the row may be recycled; without it,
				// thumbnails from an earlier product would pile up alongside the new ones.
				holder.otherImagesContainer.removeAllViews();
				for (int i = 0; i < products.get(position).getOtherImages()
						.size(); i++) {
					// This cast requires the context to be an Activity, which the showFragment
					// casts below already assume.
					View vi = ((Activity) context).getLayoutInflater().inflate(
							R.layout.item_other_image, null);
					CustomImageView other_image = (CustomImageView) vi
							.findViewById(R.id.image_other_item);
					if (products.get(position).getOtherImages().get(i).getThumb()
							.contains("http")) {
						imageLoader.displayImage(
								products.get(position).getOtherImages().get(i).getThumb(),
								other_image);
					} else {
						imageLoader.displayImage("http://app.example/multimedia/products/"
										+ products.get(position).getOtherImages()
												.get(i).getThumb(), other_image);
					}
					// A final copy of the loop index is needed for the anonymous listener to
					// capture; tapping the third thumbnail passes 2.
					final int imageIndex = i;
					other_image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Rebuilds the full list of thumbnail URLs on each tap, so the photo
							// viewer receives every image and opens at the tapped index.
							ArrayList<String> images = new ArrayList<String>();
							for (int j = 0; j < products.get(position)
									.getOtherImages().size(); j++) {
								if (products.get(position).getOtherImages()
										.get(j).getThumb().contains("http")) {
									images.add(products.get(position).getOtherImages()
											.get(j).getThumb());
								} else {
									images.add("http://app.example/multimedia/products/"
											+ products.get(position).getOtherImages()
													.get(j).getThumb());
								}
							}
							((MainActivity) context).showFragment(
									PhotoViewFragment.newInstance(images,
											imageIndex), true, false);
						}
					});
					holder.otherImagesContainer.addView(vi);
				}

			}

			// Image Display: video files get the player, anything else is shown as an image
			if (products.get(position).getImage().contains("http")) {
				// Each extension is a substring test anywhere in the name, so a match anywhere
				// classifies the item as video. This choice controls whether the image view or the
				// video layout is visible.
				if (products.get(position).getImage().contains(".3g2")
						|| products.get(position).getImage().contains(".3gp")
						|| products.get(position).getImage().contains(".avi")
						|| products.get(position).getImage().contains(".flv")
						|| products.get(position).getImage().contains(".h264")
						|| products.get(position).getImage().contains(".m4v")
						|| products.get(position).getImage().contains(".mkv")
						|| products.get(position).getImage().contains(".mov")
						|| products.get(position).getImage().contains(".mp4")
						|| products.get(position).getImage().contains(".mpg")
						|| products.get(position).getImage().contains(".mpeg")
						|| products.get(position).getImage().contains(".rm")
						|| products.get(position).getImage().contains(".swf")
						|| products.get(position).getImage().contains(".vob")
						|| products.get(position).getImage().contains(".wmv")) {
					holder.mainImage.setVisibility(View.GONE);
					holder.videoLayout.setVisibility(View.VISIBLE);
					holder.videoView.setVideoPath(products.get(position).getImage());
					// Positions playback 100 ms into the clip; playback itself is never started
					// here.
					holder.videoView.seekTo(100);
				} else {
					holder.mainImage.setVisibility(View.VISIBLE);
					holder.videoLayout.setVisibility(View.GONE);
					imageLoader.displayImage(products.get(position).getImage(), holder.mainImage);
				}
			} else {
				// The same extension test applies to relative names, and the products media path
				// is prefixed before the name is used as the video path or the image URL.
				if (products.get(position).getImage().contains(".3g2")
						|| products.get(position).getImage().contains(".3gp")
						|| products.get(position).getImage().contains(".avi")
						|| products.get(position).getImage().contains(".flv")
						|| products.get(position).getImage().contains(".h264")
						|| products.get(position).getImage().contains(".m4v")
						|| products.get(position).getImage().contains(".mkv")
						|| products.get(position).getImage().contains(".mov")
						|| products.get(position).getImage().contains(".mp4")
						|| products.get(position).getImage().contains(".mpg")
						|| products.get(position).getImage().contains(".mpeg")
						|| products.get(position).getImage().contains(".rm")
						|| products.get(position).getImage().contains(".swf")
						|| products.get(position).getImage().contains(".vob")
						|| products.get(position).getImage().contains(".wmv")) {
					holder.videoLayout.setVisibility(View.VISIBLE);
					holder.mainImage.setVisibility(View.GONE);
					holder.videoView.setVideoPath("http://app.example/multimedia/products/"
							+ products.get(position).getImage());
					holder.videoView.seekTo(100);
				} else {
					holder.videoLayout.setVisibility(View.GONE);
					holder.mainImage.setVisibility(View.VISIBLE);
					imageLoader.displayImage("http://app.example/multimedia/products/"
							+ products.get(position).getImage(), holder.mainImage);
				}
			}

			// A like value of "0" means not liked and shows the plain heart; any other value shows
			// the red heart.
			if (products.get(position).getLike().equals("0")) {
				holder.likeImage.setBackgroundResource(R.drawable.heart);
			} else {
				holder.likeImage.setBackgroundResource(R.drawable.heart_red);
			}
			holder.likeCountText.setText(String.valueOf(products.get(position)
					.getLikeCount()));

			// Opens the main media in an external player through an ACTION_VIEW intent with a
			// video MIME type, after the same absolute-or-relative URL resolution.
			holder.videoPlayImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url;
					if (products.get(position).getImage().contains("http")) {
						url = products.get(position).getImage();
					} else {
						url = "http://app.example/multimedia/products/"
								+ products.get(position).getImage();
					}

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse(url), "video/*");
					context.startActivity(i);
				}
			});

			// Opens the supplier detail only when the adapter was built with source "Feed" and the
			// supplier id is not empty; in every other case the tap does nothing.
			holder.profileImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (source.equals("Feed")) {
						if (!products.get(position).getSupplierId()
								.equals("")) {
							((MainActivity) context).showFragment(
									SupplierDetailFragment.newInstance(products
											.get(position).getSupplierId(),
											products.get(position)
													.getCategoryId()), true,
									false);
						}
					}
				}
			});

			// This handler chooses between photo and video by the product's isVideo flag, not by
			// the extension test used for display. For a video it opens the separate video field
			// in a player.
			holder.mainImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (products.size() != 0) {
						if (products.get(position).getIsVideo().equals("0")) {
							ArrayList<String> images = new ArrayList<String>();
							if (products.get(position).getImage()
									.contains("http")) {
								images.add(products.get(position).getImage());
							} else {
								images.add("http://app.example/multimedia/products/"
										+ products.get(position).getImage());
							}
							((MainActivity) context).showFragment(
									PhotoViewFragment.newInstance(images, 0),
									true, false);
						} else {
							String url;
							if (products.get(position).getVideo()
									.contains("http")) {
								url = products.get(position).getVideo();
							} else {
								url = "http://app.example/multimedia/products/"
										+ products.get(position).getVideo();
							}

							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setDataAndType(Uri.parse(url), "video/*");
							context.startActivity(i);
						}
					}
				}
			});

			// Read more and read less only swap visibility between the short and full description
			// views; both views already hold the same text.
			holder.readMoreText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					holder.readMoreText.setVisibility(View.GONE);
					holder.readLessText.setVisibility(View.VISIBLE);
					holder.descriptionText.setVisibility(View.GONE);
					holder.allDescriptionText.setVisibility(View.VISIBLE);

				}
			});

			holder.readLessText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					holder.readMoreText.setVisibility(View.VISIBLE);
					holder.readLessText.setVisibility(View.GONE);
					holder.descriptionText.setVisibility(View.VISIBLE);
					holder.allDescriptionText.setVisibility(View.GONE);

				}
			});

			// Starts LikesTask, which fetches the list of users who liked this product and shows
			// them in a dialog.
			holder.likeTextLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new LikesTask(products.get(position).getProductId())
							.execute();

				}
			});

			// The comment text, the comment button and the view-all link all open the same
			// CommentFragment with the product id, the "promotion" tag and the row position.
			holder.commentTextLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MainActivity) context).showFragment(
							CommentFragment.newInstance(products.get(position)
									.getProductId(), "promotion", position),
							false, false);

				}
			});

			// Sends a like toggle for this row; LikeTask updates the list entry at this same
			// position when the server answers.
			holder.likeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new LikeTask(products.get(position).getProductId(),
							position).execute();
				}
			});

			holder.commentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MainActivity) context).showFragment(
							CommentFragment.newInstance(products.get(position)
									.getProductId(), "promotion", position),
							false, false);
				}
			});

			 holder.viewAllCommentsText.setOnClickListener(new View.OnClickListener() {
			
			 @Override
			 public void onClick(View v) {
			 ((MainActivity) context).showFragment(CommentFragment.newInstance(
			 products.get(position).getProductId(), "promotion", position), false,
			 false);
			 }
			 });

			// Resolves the main media URL and hands it to ShareTask, which downloads the image
			// before building the share intent.
			holder.shareLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url;
					if (products.get(position).getImage().contains("http")) {
						url = products.get(position).getImage();
					} else {
						url = "http://app.example/multimedia/products/"
								+ products.get(position).getImage();
					}
					new ShareTask(products.get(position).getTitle())
							.execute(url);
				}
			});
		}
		return view;
	}

	/**
	 * Caches the row's child views so recycled rows skip the findViewById lookups; getView fills
	 * every field when a row is first inflated.
	 */
	public class ViewHolder {

		CircularImageView profileImage;
		TextView nameText;
		TextView dateText;
		TextView distanceText;
		RelativeLayout otherImagesLayout;
		RelativeLayout videoLayout;
		ImageView mainImage;
		TextViewPlus likesText;
		TextView descriptionText;
		TextView readLessText;
		TextView readMoreText;
		TextView allDescriptionText;
		TextView viewAllCommentsText;
		LinearLayout otherImagesContainer;
		TextView commentCountText;
		LinearLayout likeLayout;
		LinearLayout commentLayout;
		LinearLayout shareLayout;
		LinearLayout iconsLayout;
		ImageView likeImage;
		ImageView videoPlayImage;
		LinearLayout commentTextLayout;
		LinearLayout likeTextLayout;
		VideoView videoView;
		TextViewPlus likeCountText;
	}

	/**
	 * Downloads the image in the background, saves it to the media store so it has a content URI,
	 * and then opens a share chooser with the product title and the app's store link.
	 */
	class ShareTask extends AsyncTask<String, Void, Bitmap> {

		String shareText;

		public ShareTask(String shareText) {
			this.shareText = shareText;
		}

		/**
		 * Set in doInBackground and read in onPostExecute for event tracking; AsyncTask runs the
		 * two in that order.
		 */
		String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected Bitmap doInBackground(String... uri) {
			url = uri[0];
			return downloadBitmap(uri[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Share the downloaded image together with the store link
			if (result != null) {
				// The store link is built from the running package name, so it always points at
				// the installed app.
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				String storeUrl = "http://play.google.com/store/apps/details?id="
						+ context.getPackageName();
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + ", " + storeUrl);
				// insertImage returns null when saving fails; in that case the share goes out with
				// text only, while the image type is still set.
				String saved = MediaStore.Images.Media
						.insertImage(context.getContentResolver(), result, "", null);
				if (saved != null)
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(saved));
				shareIntent.setType("image/*");
				context.startActivity(Intent.createChooser(shareIntent,
						"Share via..."));
				CommonUtils.trackEvent((MainActivity) context, "Feed Screen",
						"Share", url);
			} else {
				// A null bitmap covers a malformed URL, an IO error or undecodable data, and all
				// three get the same network message.
				Toast.makeText(context, "Please check you network",
						Toast.LENGTH_LONG).show();
			}
			// Runs on both branches, so the shared dialog closes whether or not sharing started.
			hideLoading();
		}
	}

	/**
	 * Posts the product id to the likes service and shows the returned users in a LikeDialog;
	 * picking a user opens that user's profile.
	 */
	class LikesTask extends AsyncTask<Void, Void, String> {
		String pdtId;
		LikeDialog likesDialog;

		public LikesTask(String prodId) {
			this.pdtId = prodId;
			// The dialog is created only once the response has been parsed, so the item listener
			// checks it for null before dismissing.
			likesDialog = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			return fetchLikes();
		}

		@Override
		protected void onPostExecute(String result) {
			showLikes(result);
		}

		/**
		 * Returns the raw response, or null when the URL cannot be built; any other failure
		 * handling is left to HttpHelper.post.
		 */
		protected String fetchLikes() {
			String result = null;
			HttpHelper httpHelper = new HttpHelper();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("pdt_id", pdtId));
			try {
				result = httpHelper
						.post(new URL("http://app.example/webservice/getAllLike.php"),
								nameValuePairs);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * A null result shows a failure toast. A JSONException is only logged, so no dialog
		 * appears, but the loading dialog is still hidden at the end.
		 */
		protected void showLikes(String result) {
			if (result != null) {
				final ArrayList<UserInfo> likes = new ArrayList<UserInfo>();
				try {
					JSONObject object = new JSONObject(result);
					// A missing "AllLikes" key gives null here, and the dialog then opens with an
					// empty list instead of failing.
					JSONArray array = object.optJSONArray("AllLikes");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							likes.add(new UserInfo(array.optJSONObject(i)));
						}
					}
					// Dismisses the likes dialog before opening the chosen user's profile with
					// their id, image and name.
					ItemSelectListener itemSelectListener = new ItemSelectListener() {
						@Override
						public void onItemSelected(int position) {
							if (likesDialog != null) {
								likesDialog.dismiss();
							}
							((MainActivity) context).showFragment(
									OtherUserFragment.newInstance(likes.get(
											position).getUserId(), likes
											.get(position).getUserImage(), likes.get(
											position).getUserName()),
									true, true);
						}
					};

					if (context != null) {
						likesDialog = new LikeDialog(context, likes,
								itemSelectListener);
						likesDialog.setCancelable(false);
						// Since the dialog is not cancelable, the lay_done view is the only
						// handled way to close it; clicks on other views are ignored.
						likesDialog.setClickListener(new ClickListener() {

							@Override
							public void onViewClick(View view) {
								switch (view.getId()) {

								case R.id.lay_done:
									likesDialog.dismiss();
									break;

								default:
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
				Toast.makeText(context, "Failed. Please try again!",
						Toast.LENGTH_LONG).show();
			}
			hideLoading();
		}
	}

	/**
	 * Sends a like toggle for one product and, on any non-null response, flips the local like
	 * state at the captured position.
	 */
	class LikeTask extends AsyncTask<Void, Void, String> {
		String pdtId;
		/**
		 * The index is fixed when the button is tapped; the result is applied to whatever product
		 * is at this index when the response arrives.
		 */
		int position;

		public LikeTask(String prodId, int position) {
			this.pdtId = prodId;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			return sendLike();
		}

		@Override
		protected void onPostExecute(String result) {
			onLikeResult(result);
		}

		protected String sendLike() {
			String result = null;
			HttpHelper httpHelper = new HttpHelper();
			// An empty string is sent when no user id has been stored under Constants.idKey.
			String userId = prefs.getString(Constants.idKey, "");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			nameValuePairs.add(new BasicNameValuePair("pdt_id", pdtId));
			try {
				result = httpHelper.post(
						new URL("http://app.example/webservice/like.php"), nameValuePairs);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return result;
		}

		// Toggles the local like state once the server call succeeded
		protected void onLikeResult(String result) {
			// Any non-null response counts as success, and its content is not inspected. For
			// example, like "0" with 3 likes becomes "1" with 4; unliking reverses this, taking 4
			// back to 3.
			if (result != null) {
				if (products.get(position).getLike().equals("0")) {
					products.get(position).setLike("1");
					products.get(position).setLikeCount(
							(products.get(position).getLikeCount() + 1));
					CommonUtils.trackEvent((MainActivity) context, "Feed Screen",
							"Like", "");
				} else {
					products.get(position).setLike("0");
					products.get(position).setLikeCount(
							(products.get(position).getLikeCount() - 1));
					
					CommonUtils.trackEvent((MainActivity) context, "Feed Screen",
							"Unlike", "");
				}
				
				// Triggers another getView pass so the heart icon, the count and the likes line
				// reflect the updated entry.
				notifyDataSetChanged();
			} else {
				Toast.makeText(context, "Failed. Please try again!",
						Toast.LENGTH_LONG).show();
			}
			hideLoading();
		}
	}

}
