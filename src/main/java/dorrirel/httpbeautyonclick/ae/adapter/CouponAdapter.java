/*
 * Backs a list of coupon rows built from Record objects and lets the user share, map, open the
 * supplier of, or redeem each coupon. getView binds each row and also sets up the shared prefs and
 * progressDialog that the loading helpers and RedeemTask rely on, so a row must be drawn before a
 * redemption can run. Redemption goes from the row's redeem click to showRedeemDialog, which
 * checks the user pin and then the admin pin. It then copies the coupon's values into fields and
 * starts RedeemTask, which posts them and reports the reply in a toast.
 */
package dorrirel.httpbeautyonclick.ae.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.fragment.SupplierDetailFragment;
import dorrirel.httpbeautyonclick.ae.model.Record;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.CustomImageView;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CouponAdapter extends BaseAdapter {

	/**
	 * Read by position in getCount and getView; the caller's list is kept, not copied.
	 */
	private ArrayList<Record> coupons = null;
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Static, so one reference is shared by every CouponAdapter; getView refreshes it from
	 * ImageLoader.getInstance() on each call.
	 */
	static ImageLoader imageLoader;

	/**
	 * Created lazily in getView the first time a row is drawn; showLoading and hideLoading use it
	 * directly, so they depend on getView having run.
	 */
	ProgressDialog progressDialog;
	/**
	 * Reassigned on every getView call; RedeemTask reads the user id from it and the map click
	 * reads the saved coordinates.
	 */
	SharedPreferences prefs;

	/**
	 * These three are set by the admin-pin click just before RedeemTask starts, and read by its
	 * background step to build the request.
	 */
	private Integer couponId;
	private Integer couponPoints;
	private Integer supplierId;

	public CouponAdapter(Context context, ArrayList<Record> coupons) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.coupons = coupons;
	}

	/**
	 * Turns on the view's drawing cache and returns the cached bitmap of what the view currently
	 * shows; the share button passes the row's background layout.
	 */
	public Bitmap captureView(View v) {
		v.setDrawingCacheEnabled(true);
		return v.getDrawingCache();
	}

	/**
	 * Shows the dialog only when it is not already up, so repeated calls don't stack; the custom
	 * layout is applied after show().
	 */
	public void showLoading() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
			progressDialog.setContentView(R.layout.dialog_loading);
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to one fixed file in external storage, overwriting
	 * any earlier capture, then offers it with a store link through a share chooser. When the file
	 * cannot be opened, the exception is only logged and the chooser is never started.
	 */
	public void shareBitmap(Bitmap b) {
		File shareFile = new File(Environment.getExternalStorageDirectory()
				+ "/" + "screen " + " shot" + ".png");
		FileOutputStream fout;
		try {
			fout = new FileOutputStream(shareFile);
			b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
			share.putExtra(
					Intent.EXTRA_TEXT,
					"https://play.google.com/store/apps/details?id=dorrirel.httpbeautyonclick.ae.beauty&hl=en");
			context.startActivity(Intent.createChooser(share, "Select"));
			fout.flush();
			fout.close();

		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}
	}

	// The user pin is checked first; the admin pin then confirms the redemption.
	public void showRedeemDialog(final Integer couponId,
			final Integer couponPoints, final Integer userPin,
			final Integer adminPin, final Integer supplierId) {
		try {
			// Built fresh on each call; any exception during setup is printed and no dialog
			// appears.
			final Dialog dialog = new Dialog(context);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(R.layout.fragment_redeem);
			final EditText userPinEdit = (EditText) dialog
					.findViewById(R.id.edit_user_pin);
			final EditText adminPinEdit = (EditText) dialog
					.findViewById(R.id.edit_admin_pin);
			TextView redeemNow = (TextView) dialog.findViewById(R.id.redeem_now);
			TextView submit = (TextView) dialog.findViewById(R.id.submit);
			final RelativeLayout signupLayout = (RelativeLayout) dialog
					.findViewById(R.id.lay_signup_up);
			final RelativeLayout submitLayout = (RelativeLayout) dialog
					.findViewById(R.id.lay_submit);
			final RelativeLayout userPinLayout = (RelativeLayout) dialog
					.findViewById(R.id.userpin_layout);
			final RelativeLayout adminPinLayout = (RelativeLayout) dialog
					.findViewById(R.id.adminpin_layout);

			submit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The typed text must be the pin's digits with optional leading zeros: for
					// userPin 42 the pattern 0*42 accepts 42 and 0042 but rejects 420, since
					// matches needs the whole string to fit.
					if (TextUtils.isEmpty(userPinEdit.getText().toString()))
						userPinEdit.setError("Please fill it");

					else if (!userPinEdit.getText().toString().matches("0*" + userPin))
						userPinEdit.setError("Please Enter Valid Pin");

					else {

						// On a valid user pin the admin step becomes visible and the user step is
						// hidden, so redeemNow is the only way forward.
						adminPinLayout.setVisibility(View.VISIBLE);
						signupLayout.setVisibility(View.VISIBLE);
						userPinLayout.setVisibility(View.GONE);
						submitLayout.setVisibility(View.GONE);

					}
				}
			});

			redeemNow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Uses the same leading-zero rule as the user pin; adminPin comes from the
					// coupon record.
					if (TextUtils.isEmpty(adminPinEdit.getText().toString()))
						adminPinEdit.setError("Please fill it");

					else if (!adminPinEdit.getText().toString().matches("0*" + adminPin))
						adminPinEdit.setError("Please Enter Valid Pin");

					else {
						// RedeemTask takes no parameters and reads these fields in its background
						// step, so they must be set before execute.
						CouponAdapter.this.couponId = couponId;
						CouponAdapter.this.couponPoints = couponPoints;
						CouponAdapter.this.supplierId = supplierId;
						new RedeemTask().execute();
					}
				}
			});

			ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

			if (dialog != null) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses only when showing, so a second call does nothing.
	 */
	public void hideLoading() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Runs one redemption: the loading dialog goes up on the UI thread, the request runs in the
	 * background, and the reply or a failure message is shown before the dialog is hidden.
	 */
	class RedeemTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			String json = null;
			HttpHelper httpHelper = new HttpHelper();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// A missing saved id is sent as an empty string rather than left out.
			nameValuePairs.add(new BasicNameValuePair("user_id", prefs.getString(Constants.idKey, "")));
			nameValuePairs.add(new BasicNameValuePair("sup_id", supplierId.toString()));
			nameValuePairs.add(new BasicNameValuePair("coupon_id", couponId.toString()));
			nameValuePairs.add(new BasicNameValuePair("coupon_points", couponPoints.toString()));
				try {
					// A malformed URL is caught and leaves json null, which onRedeemResult treats
					// as failure.
					json = httpHelper.post(
							new URL("http://salonhub.example/webservice/coupon_reedem.php"),
							nameValuePairs);
					return json;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}		
			return json;
		}

		protected void onRedeemResult(String result) {
			// A non-null reply is shown verbatim in a short toast; null gets a long failure toast
			// instead.
			if (result != null) {
				Toast.makeText(context, result, Toast.LENGTH_SHORT)
				.show();
			} else
				Toast.makeText(context, "Failed. Please try again!",
						Toast.LENGTH_LONG).show();

			hideLoading();
		}

		@Override
		protected void onPostExecute(String result) {
			onRedeemResult(result);
		}
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	/**
	 * getItem gives null and getItemId gives 0, so rows read the coupon list directly rather than
	 * through these.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows carry no holder, so every call looks up the child views again and replaces
		// all click listeners.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.coupon_design, null);

		TextView couponValue = (TextView) convertView
				.findViewById(R.id.coupon_value);
		TextView couponStatus = (TextView) convertView
				.findViewById(R.id.coupon_status);
		final LinearLayout background = (LinearLayout) convertView
				.findViewById(R.id.lay_background);
		// Clears MainActivity's static exitOnBack flag every time a row is drawn.
		MainActivity.exitOnBack = false;
		ImageView share = (ImageView) convertView.findViewById(R.id.iv_share);
		imageLoader = ImageLoader.getInstance();
		ImageView map = (ImageView) convertView.findViewById(R.id.iv_map);
		TextView redeem = (TextView) convertView.findViewById(R.id.tv_redeem);
		CustomImageView logo = (CustomImageView) convertView
				.findViewById(R.id.logo);

		// getCode is shown as a percentage and getCountry as the points earned; the redeem click
		// parses that same getCountry value as the coupon points.
		couponValue.setText(coupons.get(position).getCode() + "%");
		couponStatus.setText("Earn " + coupons.get(position).getCountry() + " points");

		// getImageUrl is treated as a file name appended to the supplier image folder.
		imageLoader.displayImage(
						"http://salonhub.example/multimedia/suppliers/"
								+ coupons.get(position).getImageUrl(), logo);

		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bitmap b = captureView(background);
				shareBitmap(b);
			}
		});

		// Opens the supplier detail screen with getUrl and a fixed second argument of 1; context
		// must be a MainActivity or the cast fails.
		logo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) context).showFragment(
						SupplierDetailFragment.newInstance(
								coupons.get(position).getUrl(), "1"), true, false);
			}
		});

		// Uses app_name as the preference file name; this is where prefs first gets a value.
		prefs = context.getSharedPreferences(
				context.getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE);
		// Only the first drawn row creates the loading dialog; later calls reuse it.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(context,
					R.style.LoadingDialogTheme);

		map.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 // The start point is the saved latitude and longitude, each defaulting to 0.0
				 // when unsaved; the destination is getStatus and getNote joined by a comma, e.g.
				 // saddr=25.2,55.3&daddr=24.4,54.4.
				 Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				         Uri.parse("http://maps.google.com/maps?" + 
				                   "saddr="+prefs.getString(Constants.latitudeKey, "0.0")+","+prefs.getString(Constants.longitudeKey, "0.0")+
				                   "&daddr="+coupons.get(position).getStatus()+","+coupons.get(position).getNote())); 
				 // Names the maps app's activity explicitly instead of letting the system pick a
				 // handler.
				 intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				 context.startActivity(intent);
			}
		});

		redeem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Arguments are the coupon id from getName, the points from getCountry, the user
				// pin from prefs (0 if unsaved), the admin pin from getCount and the supplier id
				// from getUrl. Each string must be a decimal integer, since Integer.parseInt
				// throws NumberFormatException here, outside showRedeemDialog's try block.
				showRedeemDialog(
						Integer.parseInt(coupons.get(position).getName()),
						Integer.parseInt(coupons.get(position).getCountry()),
						Integer.parseInt(prefs.getString(Constants.userPinKey,
								"0")), coupons.get(position).getCount(),
						Integer.parseInt(coupons.get(position).getUrl()));
			}
		});

		return convertView;
	}
}
