/*
 * Shows one supplier's profile screen. It posts the supplier id, the stored user id and the stored
 * coordinates to a web service, then reads the first supplier object of the reply into the fields
 * and the image, review and product lists. populateViews then fills the text views, banner pager
 * and review rows, and registers the click listeners. Because the listeners read those same fields
 * when clicked, they are registered only after a fetch succeeds. One shared loading dialog covers
 * the fetch, rate and share tasks, and the static image loader is shared with the nested
 * BannerFragment.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.database.BookmarkDbHelper;
import dorrirel.httpbeautyonclick.ae.dialog.ClickListener;
import dorrirel.httpbeautyonclick.ae.dialog.RateDialog;
import dorrirel.httpbeautyonclick.ae.model.Products;
import dorrirel.httpbeautyonclick.ae.model.Review;
import dorrirel.httpbeautyonclick.ae.utility.CircularImageView;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.FixedDurationScroller;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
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

public class SupplierDetailFragment extends Fragment {
    RelativeLayout backLayout;
    TextView nameText;
    TextView storeNameText;
    TextView addressText;
    TextView detailText;
    TextView facilitiesText;
    TextView noReviewText;
    TextView allReviewsText;
    TextView editReviewText;
    TextView addReviewText;
    TextView timingsText;
    TextView paymentText;
    TextView sliderCountText;
    ViewPager viewPager;
    ImageView emailButton;
    ImageView websiteButton;
    ImageView callButton;
    ImageView mapButton;
    ImageView reviewButton;
    ImageView bookmarkButton;

    LinearLayout timingsLayout;
    LinearLayout paymentLayout;

    LinearLayout reviewsLayout;
    RelativeLayout shareLayout;
    RelativeLayout promotionLayout;
    ScrollView scrollView;

    /**
     * Preferences file named after the app_name string; the fetch, the rate post and the map
     * intent read the user id and last saved latitude/longitude from it.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ProgressDialog loadingDialog;

    /**
     * Static so that the static nested BannerFragment, which has no outer instance, can reach it;
     * it is assigned in onCreate, before any banner page is created by setupViewPager.
     */
    static ImageLoader imageLoader;
    LayoutInflater layoutInflater;
    /**
     * Rebuilt on every successful fetch that has images, so the pager always shows the current
     * imageUrls list.
     */
    BannerPagerAdapter bannerAdapter;
    BookmarkDbHelper bookmarkStore;

    /**
     * These lists live for the whole fragment and are cleared and refilled by each fetch, so a
     * reload never appends to stale entries.
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<Review> reviews = new ArrayList<>();
    /**
     * Filled from the "products" array of the reply; promotionLayout opens CompanyFragment with it
     * when it is non-empty.
     */
    ArrayList<Products> products = new ArrayList<>();

    String supplierId;
    String categoryId;
    /**
     * Before the first fetch these strings are null; after a parsed reply every one read by
     * populateViews or a listener is a non-null string, because optString yields "" for absent
     * keys.
     */
    String supplierName, supplierEmail,supplierWebsite, supplierAddress, supplierDescription, supplierPhone, supplierMobile;
    String supplierCity, supplierState, cityLat, cityLng, supplierImage;
    String supplierCategoryId, facilities, facebookLink, rank, twitterLink;
    String averageRating, ratingCount, myRating, reviewCount;
    /**
     * An empty myReviewId means the user has no review on this supplier, and it switches the
     * review section between "edit" and "add".
     */
    String myReviewId, myReview, fetchedSupplierId;
    String hoursStart, hoursEnd;
    String paymentMethod;
    long distance;

    public SupplierDetailFragment() {}

    /**
     * The screen must be built through this factory, because onActivityCreated reads "sup_id" and
     * "cat_id" from the arguments, and a bare constructor leaves getArguments() null.
     */
    public static Fragment newInstance(String supplierId, String categoryId) {
        SupplierDetailFragment fragment = new SupplierDetailFragment();
        Bundle args = new Bundle();
        args.putString("sup_id", supplierId);
        args.putString("cat_id", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        backLayout = (RelativeLayout) view.findViewById(R.id.lay_back);
        nameText = (TextView) view.findViewById(R.id.text_name);
        storeNameText = (TextView) view.findViewById(R.id.store_name);
        addressText = (TextView) view.findViewById(R.id.text_addrs);
        detailText = (TextView) view.findViewById(R.id.text_detail);
        facilitiesText = (TextView) view.findViewById(R.id.text_facilities);

        noReviewText = (TextView) view.findViewById(R.id.text_no_review);
        allReviewsText = (TextView) view.findViewById(R.id.text_all_review);
        editReviewText = (TextView) view.findViewById(R.id.text_edit_review);
        addReviewText = (TextView) view.findViewById(R.id.text_add_review);

        timingsText = (TextView) view.findViewById(R.id.text_timings);
        paymentText = (TextView) view.findViewById(R.id.text_payment_option);

        sliderCountText = (TextView) view.findViewById(R.id.text_slider_count);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        emailButton = (ImageView) view.findViewById(R.id.img_email);
        websiteButton = (ImageView) view.findViewById(R.id.img_website);
        callButton = (ImageView) view.findViewById(R.id.img_call);
        mapButton = (ImageView) view.findViewById(R.id.img_map);
        reviewButton = (ImageView) view.findViewById(R.id.img_review);
        bookmarkButton = (ImageView) view.findViewById(R.id.img_bookmark);

        timingsLayout = (LinearLayout) view.findViewById(R.id.lay_timings);
        shareLayout = (RelativeLayout) view.findViewById(R.id.lay_share);

        reviewsLayout = (LinearLayout) view.findViewById(R.id.lay_add_review);
        paymentLayout = (LinearLayout) view.findViewById(R.id.lay_payment_option);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_main);

        promotionLayout = (RelativeLayout) view.findViewById(R.id.lay_our_promotion);

        bookmarkButton = (ImageView) view.findViewById(R.id.img_bookmark);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainActivity.exitOnBack = false;

        supplierId = getArguments().getString("sup_id");
        categoryId = getArguments().getString("cat_id");

        // Kept for populateReviews, which inflates one row per review.
        layoutInflater = getActivity().getLayoutInflater();

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Runs here, after onCreateView has bound every view, because the task's onPreExecute
        // hides scrollView and its onPostExecute writes into the bound views.
        loadSupplier();
    }

    @Override
    public void onResume() {
        super.onResume();
        Constants.mainTabShown = false;
        Constants.discoverShown = false;

        // The flag is cleared before reloading so that later resumes do not fetch again for the
        // same change.
        if (Constants.reviewsChanged) {
            Constants.reviewsChanged = false;
            loadSupplier();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before onActivityCreated starts the first task, so
        // showLoading never meets a null dialog; it cannot be cancelled, so it stays up until a
        // task hides it.
        loadingDialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        imageLoader = ImageLoader.getInstance();

        // Local store keyed by supplierId; the bookmark icon and its toggle both query it
        // directly.
        bookmarkStore = new BookmarkDbHelper(getActivity());
    }

    /**
     * Called only at the end of a successful fetch parse. It relies on hoursStart, paymentMethod
     * and facilities being non-null, which that parse guarantees. The listeners are registered
     * last, and each call replaces the previous ones, because setOnClickListener keeps only one
     * listener per view.
     */
    public void populateViews() {
        // With no images the adapter is never attached and the slider count keeps whatever text
        // the layout gives it.
        if (imageUrls.size() > 0) {
            setupViewPager();
        }
        nameText.setText(supplierName);
        storeNameText.setText(supplierName);

        CommonUtils.trackScreen(getActivity(), "Company Profile: "+supplierName);
        addressText.setText(supplierAddress);
        // For example, start "09:00" and end "18:00" give "TIMINGS - 09:00 to 18:00"; only the
        // start decides whether the row is hidden.
        if (!hoursStart.equals("")) {
            timingsText.setText("TIMINGS - "+hoursStart+" to "+hoursEnd);
        } else {
            timingsLayout.setVisibility(View.GONE);
        }

        if (!paymentMethod.equals("")) {
            paymentText.setText(paymentMethod);
        } else {
            paymentLayout.setVisibility(View.GONE);
        }

        detailText.setText(supplierDescription);
        // For example, "Wifi,Parking,Spa" becomes "Wifi", "Parking" and "Spa" on three lines. An
        // empty string splits into one empty item, so the text stays "". Trailing commas are
        // dropped by split, but "a,,b" keeps its empty middle item and yields a blank line.
        String[] facilityList = facilities.split(",");
        String facilitiesString = "";
        for (int i=0; i<facilityList.length; i++) {
            // A separator is added only once text exists, so the first item never starts with a
            // newline.
            if (!facilitiesString.equals("")) {
                facilitiesString += "\n";
            }
            facilitiesString += facilityList[i];
        }
        facilitiesText.setText(facilitiesString);

        updateBookmarkIcon();

        populateReviews();

        setClickListeners();
    }

    /**
     * Every listener reads the fields when it is clicked, not when it is registered, so it always
     * acts on the latest fetched supplier.
     */
    public void setClickListeners() {
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty covers both null and "", so the call is blocked when there is
                // no phone number.
                if (TextUtils.isEmpty(supplierPhone)) {
                    Toast.makeText(getActivity(), "Phone number is empty!", Toast.LENGTH_LONG).show();
                } else {

                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+supplierPhone));
                    // The permission is checked at click time; when it is missing only a toast
                    // appears and no runtime request is made here.
                    if (android.support.v4.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(), "Please add CALL_PHONE permission!", Toast.LENGTH_LONG).show();
                    } else {
                        startActivity(callIntent);
                        CommonUtils.trackEvent(getActivity(),  "Company Profile Screen",
                                "Phone Call", "call-"+ supplierPhone);
                    }
                }
            }
        });

        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start point is the saved device location, defaulting to "0.0,0.0" when none
                // is stored, and the end point is the supplier's cityLat/cityLng from the last
                // fetch.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?"
                                +"saddr="
                                +prefs.getString(Constants.latitudeKey, "0.0")+","
                                +prefs.getString(Constants.longitudeKey, "0.0")
                                +"&daddr="
                                +cityLat
                                +","
                                +cityLng));
                intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        });

        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives myRating, which holds the fetched "my_rating" or the last
                // value that RateTask sent successfully.
                final RateDialog rateDialog = new RateDialog(getActivity(), myRating);
                rateDialog.setCancelable(false);
                rateDialog.setListener(new ClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        switch (view.getId()) {
                            case R.id.lay_submit:
                                // The rating is turned into a string for the POST body, and the
                                // dialog closes at once without waiting for the server reply.
                                String rating = String.valueOf(rateDialog.getRating());
                                new RateTask(rating).execute();
                                rateDialog.dismiss();
                                break;
                            case R.id.lay_cancel:
                                rateDialog.dismiss();
                                break;
                        }
                    }
                });

                rateDialog.show();
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // equals("") is enough here because the fetch always leaves supplierEmail
                // non-null.
                if(supplierEmail.equals("")){
                    Toast.makeText(getActivity(), "No Email ID available", Toast.LENGTH_SHORT).show();
                }else {
                    // Uri.encode percent-encodes characters such as '+' or spaces in the address
                    // so that the mailto URI stays parseable.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(supplierEmail)));
                    intent = Intent.createChooser(intent, "Send email via...");
                    startActivity(intent);
                }
            }
        });

        websiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(supplierWebsite.equals("")){
                    Toast.makeText(getActivity(), "No Website available", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The website string from the reply is parsed as-is, so any scheme it carries
                    // decides which app handles it.
                    intent.setData(Uri.parse(supplierWebsite));
                    startActivity(intent);
                }
            }
        });

        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toggles against stored state rather than the icon, and the icon is then
                // re-read from the store, so the two cannot drift apart.
                if (bookmarkStore.isBookmarked(supplierId)) {
                    bookmarkStore.deleteBookmark(supplierId);
                } else {
                    bookmarkStore.insertBookmark(supplierId);
                }
                updateBookmarkIcon();
            }
        });

        allReviewsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showFragment(
                        ReviewFragment.newInstance(supplierId, supplierName),
                        false, true);
            }
        });

        addReviewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new review is opened with the edit flag false and empty review text and id;
                // the edit link below passes myReview and myReviewId from the last fetch instead.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showFragment(
                            AddEditReviewFragment.newInstance(false, "", supplierId, ""),
                            true, true);
                }
            }
        });

        editReviewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showFragment(
                        AddEditReviewFragment.newInstance(true, myReview, supplierId, myReviewId),
                        true, true);
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text is "name, description, address"; the image path is the supplier
                // image name appended to the multimedia base, downloaded before sharing.
                ShareTask shareTask = new ShareTask(supplierName+", "+ supplierDescription+", "+supplierAddress);
                shareTask.execute("http://directory.example/multimedia/suppliers/"+supplierImage);
            }
        });

        promotionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // products holds the last fetch's "products" entries; when there are none, only an
                // information alert is shown.
                if (products.size() > 0) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showFragment(CompanyFragment.newInstance(products),
                                true, false);
                    }
                } else {
                    new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setMessage("No promotion at this time. Please check back another time.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * It queries the store on each call instead of caching, so it reflects inserts and deletes
     * made anywhere through BookmarkDbHelper.
     */
    public void updateBookmarkIcon() {
        if (bookmarkStore.isBookmarked(supplierId)) {
            bookmarkButton.setImageResource(R.drawable.bookmark_clicked_icon);
        } else {
            bookmarkButton.setImageResource(R.drawable.bookmark_icon);
        }
    }

    /**
     * Rows are rebuilt from scratch on every call, and removeAllViews clears the previous fetch's
     * rows first so that a reload does not duplicate them.
     */
    private void populateReviews() {
        if (reviews.size() > 0) {
            noReviewText.setVisibility(View.GONE);
            reviewsLayout.setVisibility(View.VISIBLE);
            reviewsLayout.removeAllViews();

            for (int i=0; i<reviews.size(); i++) {
                // It is inflated without a parent and added to reviewsLayout below, so the
                // parent's layout params apply once it is added.
                View reviewView = layoutInflater.inflate(R.layout.item_review, null);
                CircularImageView profileImage = (CircularImageView) reviewView
                        .findViewById(R.id.image_review_profile);
                TextView reviewUserName = (TextView) reviewView
                        .findViewById(R.id.text_review_name);
                TextView reviewDate = (TextView) reviewView
                        .findViewById(R.id.text_review_date);
                TextView reviewDetail = (TextView) reviewView
                        .findViewById(R.id.text_review_detail);

                // Any string containing "http" is used as a full URL; otherwise it is treated as a
                // file name and prefixed with the supplier multimedia base, so "u12.jpg" becomes
                // base + "u12.jpg".
                if (reviews.get(i).getUserImage().contains("http")) {
                    imageLoader.displayImage(reviews.get(i).getUserImage(), profileImage);
                } else {
                    imageLoader.displayImage("http://directory.example/multimedia/suppliers/"
                            + reviews.get(i).getUserImage(), profileImage);
                }

                reviewUserName.setText(reviews.get(i).getUserName());

                // The server date in "yyyy-MM-dd HH:mm:ss" is shown as full month name, two-digit
                // day and year, then "at" and a 12-hour time with AM/PM. Both formatters use the
                // device's default locale for month names and the AM/PM marker.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = df.parse(reviews.get(i).getDate());
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("MMMM dd, yyyy");

                    SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a");
                    reviewDate.setText(dateFormatter.format(date)+" at "
                            +timeFormatter.format(date));

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                reviewDetail.setText(reviews.get(i).getReview());
                reviewsLayout.addView(reviewView);
            }

            // This edit/add switch runs only when reviews exist; the empty branch below always
            // offers "add".
            if (!TextUtils.isEmpty(myReviewId)) {
                editReviewText.setVisibility(View.VISIBLE);
                addReviewText.setVisibility(View.GONE);
            } else {
                editReviewText.setVisibility(View.GONE);
                addReviewText.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(reviewCount)) {
                // The link appears only when more than two reviews came back and a count is
                // present; for example, three reviews and a reviewCount of "12" give "View all
                // Reviews(12)".
                if (reviews.size() > 2) {
                    allReviewsText.setVisibility(View.VISIBLE);
                    allReviewsText.setText("View all Reviews(" + reviewCount + ")");
                }
            }
        } else {
            noReviewText.setVisibility(View.VISIBLE);
            reviewsLayout.setVisibility(View.GONE);
            allReviewsText.setVisibility(View.GONE);
            editReviewText.setVisibility(View.GONE);
            addReviewText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * All three tasks share this one dialog; the guard keeps overlapping tasks from showing it
     * twice, and whichever task finishes first hides it. The custom layout is set after show(),
     * once the dialog has built its own default content, so the loading layout replaces it.
     */
    public void showLoading() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingDialog.setContentView(R.layout.dialog_loading);
        }
    }

    public void hideLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Downloads the supplier image off the main thread, then on the main thread builds a share
     * intent carrying the text and the image together.
     */
    class ShareTask extends AsyncTask<String, Integer, Bitmap> {
        String shareText, imageUrl;
        public ShareTask (String shareText) {
            this.shareText = shareText;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Kept so that onPostExecute can report the shared URL as the analytics label.
            imageUrl = params[0];
            return downloadBitmap(params[0]);
        }

        protected void onPostExecute(final Bitmap result) {
            if (result != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The store page link is built from this app's package name and appended after the
                // supplier text.
                String url = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                intent.putExtra(Intent.EXTRA_TEXT, shareText+", "+url);
                // The bitmap is written into MediaStore images to obtain a content Uri that other
                // apps can read for EXTRA_STREAM.
                Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getActivity()
                        .getContentResolver(), result, "", null));
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, "Share via..."));

                CommonUtils.trackEvent(getActivity(),  "Company Profile Screen",
                        "Share", imageUrl);
            } else {
                // A null bitmap means an I/O failure or data that BitmapFactory could not decode;
                // both lead to this toast.
                Toast.makeText(getActivity(), "Please check you network", Toast.LENGTH_LONG).show();
            }
            hideLoading();
        }
    }

    /**
     * One BannerFragment per entry in imageUrls, with its count read live from that list. The
     * state adapter keeps only saved state for pages out of view rather than whole fragments.
     */
    private class BannerPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        public BannerPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The URL travels through the page fragment's arguments, so the framework can rebuild
            // the page after process death without this outer fragment.
            return BannerFragment.newInstance(R.layout.item_detail_banner, imageUrls.get(position), position);
        }

        @Override
        public int getCount() { return imageUrls.size(); }
    }

    /**
     * Called on each fetch that has images, and each call installs a new adapter over the refilled
     * list.
     */
    private void setupViewPager() {
        try {
            // Swap the pager's internal scroller for one with a fixed slide duration
            Field scrollerField;
            // This is a private field of the support ViewPager. Any failure to reach or set it is
            // swallowed below, leaving the default scroller in place.
            scrollerField = ViewPager.class.getDeclaredField("mScroller");

            scrollerField.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(viewPager.getContext());
            scrollerField.set(viewPager, scroller);
        } catch (Exception e) {}

        // The child fragment manager is used because the banner pages are nested inside this
        // fragment.
        bannerAdapter = new BannerPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(bannerAdapter);

        // The pager opens on item 0, so with four images the counter starts as "1 / 4".
        sliderCountText.setText("1 / "+String.valueOf(imageUrls.size()));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float arg1, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position, false);
                // Positions are zero-based, so selecting position 2 of four images shows "3 / 4".
                sliderCountText.setText(String.valueOf(position+1)+" / "
                        +String.valueOf(imageUrls.size()));
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * When offline no task starts, so the views keep whatever the last successful fetch, or the
     * layout, put there.
     */
    private void loadSupplier() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            FetchSupplierTask supplierTask = new FetchSupplierTask();
            supplierTask.execute();
        } else {
            CommonUtils.showNoNetworkDialog(getActivity());
        }
    }

    /**
     * Fetches and parses the supplier record. onPreExecute hides the content and shows the dialog;
     * onPostExecute fills the fields and lists, calls populateViews, then always restores the
     * content and hides the dialog.
     */
    class FetchSupplierTask extends AsyncTask<Void, Integer, String> {
        JSONObject response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            scrollView.setVisibility(View.GONE);
            showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseStr = null;
            HttpHelper httpHelper = new HttpHelper();
            List<NameValuePair> postParameters = new ArrayList<>();
            // The parameter names "sup_ids", "user_id", "lat" and "lng" are what the service
            // reads; user_id is "" when no user id is stored, and the coordinates default to
            // "0.0".
            postParameters.add(new BasicNameValuePair("sup_ids", supplierId));
            postParameters.add(new BasicNameValuePair("user_id",
                    prefs.getString(Constants.idKey, "")));
            postParameters.add(new BasicNameValuePair("lat",
                    prefs.getString(Constants.latitudeKey, "0.0")));
            postParameters.add(new BasicNameValuePair("lng",
                    prefs.getString(Constants.longitudeKey, "0.0")));

            try {
                responseStr = httpHelper.post(new URL("http://directory.example/webservice/get_suppliers.php"),
                        postParameters);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // null when the URL cannot be built; onPostExecute treats null as a failed request.
            return responseStr;
        }

        protected void onPostExecute(String result) {
            // If the fragment was detached while the request ran, the response is dropped before
            // any view or context is touched.
            if (getActivity() == null) return;
            if (result != null) {
                try {
                    response = new JSONObject(result);
                    // A missing "supplier" key or an empty array throws JSONException. That skips
                    // all parsing and populateViews, but still runs the lines that restore the
                    // screen and hide the dialog.
                    JSONObject supplierObject = response.getJSONArray("supplier")
                            .getJSONObject(0); // pick the first entry

                    Log.d("response", "onPostExecute: "+ supplierObject.toString());

                    // Fields are reset first so that nothing from an earlier response lingers when
                    // a key is absent from this one.
                    fetchedSupplierId = "";
                    supplierName = supplierEmail = supplierAddress = supplierDescription ="";
                    supplierPhone = supplierMobile = supplierCity = supplierState = "";
                    cityLat = cityLng = supplierCategoryId = supplierImage = facilities = "";
                    facebookLink = rank = twitterLink = reviewCount = "";
                    myRating = averageRating = ratingCount = "";
                    myReviewId = myReview = hoursStart = paymentMethod = "";
                    distance = 0;


                    fetchedSupplierId = supplierObject.optString("supplier_id");
                    supplierName = supplierObject.optString("supplier_name");
                    supplierEmail = supplierObject.optString("supplier_email");
                    supplierWebsite = supplierObject.optString("sup_web");
                    supplierAddress = supplierObject.optString("supplier_address");
                    supplierDescription = supplierObject.optString("description");
                    supplierPhone = supplierObject.optString("supplier_phone");
                    supplierMobile = supplierObject.optString("supplier_mob");
                    supplierCity = supplierObject.optString("supplier_city");
                    supplierState = supplierObject.optString("supplier_state");
                    cityLat = supplierObject.optString("cityLat");
                    cityLng = supplierObject.optString("cityLng");
                    supplierImage = supplierObject.optString("image");
                    supplierCategoryId = supplierObject.optString("category_id");
                    facilities = supplierObject.optString("facilities");
                    facebookLink = supplierObject.optString("fb_link");
                    rank = supplierObject.optString("rank");
                    twitterLink = supplierObject.optString("twitter_link");
                    // optLong yields 0 when "distance" is missing or not numeric.
                    distance = supplierObject.optLong("distance");
                    twitterLink = supplierObject.optString("twitter_link");
                    hoursStart = supplierObject.optString("supplier_hrs_start");
                    hoursEnd = supplierObject.optString("supplier_hrs_end");
                    paymentMethod = supplierObject.optString("sup_paymentMethod");

                    if (imageUrls.size() > 0) {
                        imageUrls.clear();
                    }
                    // Each "more_image" entry is an object whose "image" value is either a full
                    // URL or a file name resolved later by BannerFragment.
                    JSONArray images = supplierObject.optJSONArray("more_image");
                    if (images != null) {
                        for (int i = 0; i < images.length(); i++) {
                            imageUrls.add(images.optJSONObject(i)
                                    .optString("image"));
                        }
                    }

                    reviewCount = supplierObject.optString("Review_count");
                    myRating = supplierObject.optString("my_rating");
                    averageRating = supplierObject.optString("rating");
                    ratingCount = supplierObject.optString("rating_count");

                    if (reviews.size() > 0) {
                        reviews.clear();
                    }

                    JSONArray reviewsArray = supplierObject.optJSONArray("Review");
                    if (reviewsArray != null) {
                        for (int i = 0; i < reviewsArray.length(); i++) {
                            // Each review object is parsed by the Review constructor; the entry
                            // order is the display order in populateReviews.
                            reviews.add(new Review(reviewsArray.optJSONObject(i)));
                        }
                    }

                    // "MyReview" is optional; when it is absent, myReviewId stays "" from the
                    // reset above, so populateReviews offers "add" rather than "edit". A present
                    // object missing "review_id" or "review" throws and aborts the whole update.
                    JSONObject myReviewObject = supplierObject.optJSONObject("MyReview");
                    if (myReviewObject != null) {
                        myReviewId = myReviewObject.getString("review_id");
                        myReview = myReviewObject.getString("review");
                    }

                    if (products.size() > 0) {
                        products.clear();
                    }

                    // Unlike the optional arrays above, a malformed product entry throws here and
                    // abandons the update before populateViews runs.
                    if(supplierObject.has("products")) {
                        JSONArray productsArray = supplierObject.getJSONArray("products");
                        for (int j=0; j<productsArray.length(); j++) {
                            Products product = new Products(productsArray.getJSONObject(j),
                                    Constants.supplierType);
                            products.add(product);
                        }
                    }
                    // Runs last so that every field and list is complete before any view reads
                    // them.
                    populateViews();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
            }
            // Runs on success, parse failure and network failure alike, so the content never stays
            // hidden behind the dialog.
            scrollView.setVisibility(View.VISIBLE);
            hideLoading();
        }
    }

    /**
     * Static so that the framework can recreate it from its arguments alone. onCreate reads those
     * arguments before onCreateView uses layoutId and imageUrl.
     */
    public static class BannerFragment extends Fragment {
        private int layoutId;
        private String imageUrl;
        private int position;
        private ImageView imageView;

        public static BannerFragment newInstance(int layoutId, String imageUrl, int position) {
            BannerFragment bannerFragment = new BannerFragment();
            Bundle args = new Bundle();
            args.putInt("layoutId", layoutId);
            args.putString("guidanceImgId", imageUrl);
            args.putInt("position", position);
            bannerFragment.setArguments(args);
            return bannerFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup rootView = (ViewGroup) inflater.inflate(
                    layoutId, container, false);

            imageView = (ImageView) rootView.findViewById(R.id.image);

            // The same rule as review images applies: a string containing "http" is a full URL,
            // and anything else is a file name under the supplier multimedia base.
            if (imageUrl.contains("http")) {
                SupplierDetailFragment.imageLoader.displayImage(imageUrl, imageView);
            } else {
                SupplierDetailFragment.imageLoader
                        .displayImage("http://directory.example/multimedia/suppliers/"
                                +imageUrl, imageView);
            }
            return rootView;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            layoutId = getArguments().getInt("layoutId");
            imageUrl = getArguments().getString("guidanceImgId");
            position = getArguments().getInt("position");
        }
    }

    /**
     * Posts the user's rating for this supplier. Any reply that parses as a JSON object counts as
     * success, and its content is not inspected. Success updates myRating and sets
     * Constants.supplierRated, but averageRating and the views are not refreshed until the next
     * fetch.
     */
    class RateTask extends AsyncTask<Void, Integer, String> {
        JSONObject response;
        String rating;

        RateTask(String rating) {
            this.rating =rating;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseStr = null;
            HttpHelper httpHelper = new HttpHelper();
            // "" when no user id is saved, so the rating is still posted with an empty user_id.
            String userId = prefs.getString(Constants.idKey, "");
            List<NameValuePair> postParameters = new ArrayList<>();
            postParameters.add(new BasicNameValuePair("supplier_id", supplierId));
            postParameters.add(new BasicNameValuePair("user_id", userId));
            postParameters.add(new BasicNameValuePair("rate_val", rating));

            try {
                responseStr = httpHelper.post(new URL("http://directory.example/webservice/rating.php"),
                        postParameters);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return responseStr;
        }

        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    response = new JSONObject(result);
                    // Updated only after a parsable reply, so the next RateDialog opens with the
                    // value that was actually accepted.
                    myRating = rating;
                    Constants.supplierRated = true;

                    CommonUtils.trackEvent(getActivity(),  "Company Profile Screen",
                            "Rate", "");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
            }
            hideLoading();
        }
    }

    /**
     * Blocking network I/O, so callers must run it off the main thread, as ShareTask does in
     * doInBackground. It returns null on any IOException, and also when the stream cannot be
     * decoded, since decodeStream returns null in that case.
     */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        try {
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream input = urlConnection.getInputStream();
            return BitmapFactory.decodeStream( input );
        } catch (IOException exception) {
            return null;
        }
    }
}
