/*
 * Shows redeemable vouchers as rows and runs the redeem flow. getView binds each Record and wires
 * share, map, logo and redeem buttons. Redeem checks the stored points balance, opens a PIN dialog
 * and, on a correct PIN, copies the coupon's values into instance fields that RedeemCouponTask
 * then reads to post the request. A reply of success lowers the stored points. One ProgressDialog,
 * created lazily in getView, is shared by showLoading and hideLoading around the task.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class VoucherAdapter extends BaseAdapter {

	ProgressDialog progressDialog;
	SharedPreferences prefs;
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<Record> items = null;
	/**
	 * This is static, so one reference is shared by every instance. It is reassigned from the
	 * singleton on each bind.
	 */
	static ImageLoader imageLoader;
	/**
	 * These three fields are set by the PIN dialog just before RedeemCouponTask starts. They carry
	 * the coupon values into the background request.
	 */
	private Integer couponId;
	private Integer couponPoints;
	private Integer supplierId;

	public VoucherAdapter(Context context, ArrayList<Record> items) {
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
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No holder is kept, so every bind looks up each child view again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.coupon_design, null);
		}

		TextView price_text = (TextView) convertView
				.findViewById(R.id.coupon_value);
		TextView redeem_text = (TextView) convertView
				.findViewById(R.id.coupon_status);

		final LinearLayout lay_background = (LinearLayout) convertView
				.findViewById(R.id.lay_background);

		MainActivity.exitOnBack = false;
		ImageView iv_share = (ImageView) convertView
				.findViewById(R.id.iv_share);

		imageLoader = ImageLoader.getInstance();
		ImageView map = (ImageView) convertView
				.findViewById(R.id.iv_map);
		TextView use_text = (TextView) convertView.findViewById(R.id.tv_redeem);
		CustomImageView image = (CustomImageView) convertView
				.findViewById(R.id.logo);

		// In this adapter getCountry holds the coupon's points cost as a numeric string. The
		// redeem check below parses the same value.
		price_text.setText(items.get(position).getCountry() + " Points");
		if (items.get(position).getTotal() != 0) {
			redeem_text.setText(items.get(position).getTotal()
					+ " user redeemed");
		} else {
			redeem_text.setText("Be the first one to redeem this coupon");
		}
		redeem_text.setVisibility(View.GONE);
		// The image value is always joined to the supplier image folder, with no check for a full
		// URL as the other adapters make. It must therefore be a bare file name.
		imageLoader.displayImage(
				"http://app-host.example/multimedia/suppliers/" + items.get(position).getImageUrl(),
				image);

		iv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Takes the row's background layout as a bitmap and passes it to the share sheet.
				Bitmap bitmap = captureView(lay_background);
				shareBitmap(bitmap);
			}
		});

		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) context).showFragment(SupplierDetailFragment
						.newInstance(items.get(position).getUrl(), "1"), true,
						false);
			}
		});

		// The preferences file is named after the app_name string resource. The location, points,
		// PIN and user id keys below are all read from this store.
		prefs = context.getSharedPreferences(context.getResources().getString(
				R.string.app_name), Context.MODE_PRIVATE);
		// Created once per adapter and reused. showLoading and hideLoading assume it already
		// exists, which only happens after a row has been bound.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(context,
					R.style.LoadingDialogTheme);
		map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent navigation;
				// The start point is the stored latitude and longitude, falling back to "0.0". The
				// destination is the row's getStatus and getNote values, used as latitude and
				// longitude.
				navigation = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?saddr="
								+ prefs.getString(Constants.latitudeKey,
										"0.0")
								+ ","
								+ prefs.getString(
										Constants.longitudeKey, "0.0") + "&daddr="
								+ items.get(position).getStatus() + ","
								+ items.get(position).getNote()));
				// Naming the class sends the intent to that one maps activity instead of letting
				// the system choose an app.
				navigation
						.setClassName("com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity");
				context.startActivity(navigation);
			}
		});

		use_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, a balance of "120" against a coupon of "100" opens the dialog,
				// while "80" shows the toast. Integer.parseInt throws NumberFormatException if
				// either string is not numeric.
				if (Integer.parseInt(prefs.getString(
						Constants.redeemPointKey, "0")) >= Integer
						.parseInt(items.get(position).getCountry())) {
					// The arguments are the coupon id (getName), points (getCountry), the user's
					// stored PIN, getCount as adminPin, and the supplier id (getUrl).
					showRedeemDialog(Integer.parseInt(items.get(position)
							.getName()), Integer.parseInt(items.get(position)
							.getCountry()), Integer.parseInt(prefs
							.getString(Constants.userPinKey, "0")), items
							.get(position).getCount(),
							Integer.parseInt(items.get(position).getUrl()));

				} else {
					Toast.makeText(
							context,
							"You don't have that much point to redeem this voucher",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}

	public Bitmap captureView(View v) {
		// Turning the cache on makes getDrawingCache return a bitmap of the view as it is
		// currently drawn.
		v.setDrawingCacheEnabled(true);
		return v.getDrawingCache();
	}

	public void showLoading() {

		// The custom layout is set after show, which replaces the dialog's default progress
		// content. The isShowing check avoids showing it twice.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
			progressDialog.setContentView(R.layout.dialog_loading);
		}
	}

	public void shareBitmap(Bitmap bitmap) {
		// The file name is fixed, so each share overwrites the previous capture.
		File file = new File(Environment.getExternalStorageDirectory() + "/screen  shot.png");
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(file);

			// The bitmap is written at full quality before the share intent goes out. The chooser
			// then offers the file by its file URI.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			context.startActivity(Intent.createChooser(share, "Select"));

			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}
	}

	public void showRedeemDialog(final Integer couponId, final Integer points,
			final Integer pin, final Integer adminPin, final Integer supId) {

		try {
			final Dialog dialog = new Dialog(context);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back presses do not close the dialog, but a touch outside it does, as does the
			// cancel image.
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(R.layout.voucher_redeem);

			final EditText pinInput = (EditText) dialog
					.findViewById(R.id.edit_user_pin);
			TextView redeemNow = (TextView) dialog
					.findViewById(R.id.redeem_now);

			redeemNow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(pinInput.getText().toString())) {
						// The stored PIN was parsed to an Integer, which drops leading zeros. The
						// pattern "0*" + pin puts them back, so for pin 42 both "42" and "0042"
						// match but "142" does not.
						if (pinInput.getText().toString().matches("0*" + pin)) {
							// The values are copied into fields before the task starts, because
							// the task has no parameters and reads these fields instead.
							VoucherAdapter.this.couponId = couponId;
							couponPoints = points;
							supplierId = supId;
							new RedeemCouponTask().execute();
						} else {
							pinInput.setError("Please Enter Valid Pin");
						}

					} else {
						pinInput.setError("Please fill it");
					}

				}
			});

			ImageView rlCancel = (ImageView) dialog.findViewById(R.id.cancel);

			rlCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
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

	public void hideLoading() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Shows the shared loading dialog, posts the redemption in the background, then reports the
	 * reply and hides the dialog on the UI thread.
	 */
	class RedeemCouponTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			return redeemVoucher(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showRedeemResult(result);
		}

		protected String redeemVoucher(Void[] params) {
			String result = null;
			HttpHelper httpHelper = new HttpHelper();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The user id falls back to "" when none is stored. The other three values come from
			// the fields set by the PIN dialog.
			nameValuePairs.add(new BasicNameValuePair("user_id", prefs.getString(Constants.idKey,
					"")));
			nameValuePairs.add(new BasicNameValuePair("sup_id", supplierId
					.toString()));
			nameValuePairs
					.add(new BasicNameValuePair("coupon_id", couponId.toString()));
			nameValuePairs.add(new BasicNameValuePair("coupon_points", couponPoints
					.toString()));

			try {
				// result stays null if the URL cannot be built. A null result shows the generic
				// failure toast.
				result = httpHelper.post(new URL("http://app-host.example/webservice/voucher_reedem.php"), nameValuePairs);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void showRedeemResult(String result) {
			if (result != null) {
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();

				// Only this exact reply counts as success. The coupon cost is then subtracted from
				// the stored balance, for example "250" minus 100 is stored as "150".
				if (result.equals("Voucher redeem Successfully")) {
					prefs.edit().putString(Constants.redeemPointKey, String
							.valueOf(Integer
									.parseInt(prefs.getString(Constants.redeemPointKey, "0"))
									- couponPoints.intValue())).commit();
				}
			} else {
				Toast.makeText(context, "Failed. Please try again!",
						Toast.LENGTH_LONG).show();
			}

			// The dialog is hidden whatever the outcome.
			hideLoading();
		}
	}
}
