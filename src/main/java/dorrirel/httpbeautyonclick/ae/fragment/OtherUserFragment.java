/*
 * Shows another user's public profile: avatar, name, and the counts and tabs for products they
 * liked and commented on. newInstance packs the user id, image and name into arguments, and
 * onActivityCreated unpacks them to draw the header and then starts LoadProfileTask. The task
 * posts the user id, parses the reply's user object into the two static product lists, and writes
 * their sizes into the count views. Only after that does it build the two-tab pager. Because the
 * lists are static, each load replaces what any other screen reading them sees.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.adapter.SlidingTabLayout;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.other.OtherCommentFragment;
import dorrirel.httpbeautyonclick.ae.other.OtherLikeFragment;
import dorrirel.httpbeautyonclick.ae.model.Products;
import dorrirel.httpbeautyonclick.ae.utility.CircularImageView;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherUserFragment extends Fragment {
	TextView reviewCountView;
	TextView likeCountView;
	TextView usernameView;
	CircularImageView profileImage;
	ViewPager viewPager;
	RelativeLayout backLayout;
	SlidingTabLayout tabLayout;
	/**
	 * Static and shared beyond this instance; each profile load clears and refills them, so they
	 * hold the most recently loaded user's products.
	 */
	public static ArrayList<Products> likedProducts = new ArrayList<Products>();
	public static ArrayList<Products> commentedProducts = new ArrayList<Products>();
	ProfilePagerAdapter pagerAdapter;
	ImageLoader imageLoader;
	ProgressDialog loadingDialog;

	/**
	 * The three values are read back by key in onActivityCreated. userImage must be non-null
	 * there, because its contains call has no guard.
	 */
	public static Fragment newInstance(String userId, String userImg, String userName){
		OtherUserFragment otherFrag = new OtherUserFragment();
		Bundle bundle = new Bundle();
		bundle.putString("user_id", userId);
		bundle.putString("user_image", userImg);
		bundle.putString("user_name", userName);
		otherFrag.setArguments(bundle);
		return otherFrag;
	}
	
	public void showLoading(){
		if(!loadingDialog.isShowing()){
			loadingDialog.show();
			loadingDialog.setContentView(R.layout.dialog_loading);			
		}
	}

	public void hideLoading(){
		if(loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_other_user, container, false);

		reviewCountView = (TextView)view.findViewById(R.id.text_review_cnt);
		likeCountView = (TextView)view.findViewById(R.id.text_like_cnt);
		usernameView = (TextView)view.findViewById(R.id.text_username);
		profileImage = (CircularImageView)view.findViewById(R.id.image_profile);
		viewPager = (ViewPager)view.findViewById(R.id.viewPager);
		backLayout = (RelativeLayout)view.findViewById(R.id.lay_back);
		tabLayout = (SlidingTabLayout)view.findViewById(R.id.slideTab);

		return view;
	}

	/**
	 * Runs after the lists are filled, so the tabs the adapter creates see current data. The page
	 * count is fixed at 2 to match the two titles and the two positions getItem handles.
	 */
	public void setupViewPager(){
		CharSequence titles[] = new CharSequence[2];
		try{
			titles[0] = "Liked";
			titles[1] = "Commented";

			pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), titles, 2);		
		}catch(Exception e){
			e.printStackTrace();
		}
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setDistributeEvenly(true);
		tabLayout.setViewPager(viewPager);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = new ProgressDialog(getActivity(),R.style.LoadingDialogTheme);
		loadingDialog.setMessage("Loading...");
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Without network only the dialog appears; the counts and pager stay empty until the fragment
	 * is created again.
	 */
	public void loadProfile(){
		if(CommonUtils.isNetworkAvailable(getActivity())){
			new LoadProfileTask().execute();
		} else {
			CommonUtils.showNoNetworkDialog(getActivity());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity.exitOnBack = false;

		CommonUtils.trackScreen(getActivity(), "Other User Profile");
		userId = getArguments().getString("user_id");
		userImage = getArguments().getString("user_image");
		userName = getArguments().getString("user_name");
		// A value containing http is used as a full URL; anything else is treated as a file name
		// under the server's user image folder.
		if(userImage.contains("http")){
			imageLoader.displayImage(userImage, profileImage, 
					new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					// Start, failure and cancellation all fall back to the bundled profile
					// picture, so that placeholder shows until the real image arrives.
					profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile));
				}
				@Override
				public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
					profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile));
				}
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				}

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile));
				}
			});
			
		} else {
			imageLoader.displayImage("http://app-server.example/multimedia/users/" + userImage, profileImage, 
					new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
				// Unlike the full-URL branch, cancellation here leaves the image unchanged.
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
				@Override
				public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
					profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile));
				}
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				}

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile));
				}
			});
		}
		usernameView.setText(userName);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back area simply hands off to the activity's own back handling.
				getActivity().onBackPressed();
			}
		});
		loadProfile();
	}

	/**
	 * Filled from arguments in onActivityCreated; userId is then read by LoadProfileTask on its
	 * background thread.
	 */
	String userName;
	String userImage;
	String userId;

	@Override
	public void onResume() {
		super.onResume();
		// Records that neither the main tab nor discover is showing while this profile is up.
		Constants.mainTabShown = false;
		Constants.discoverShown = false;
	}	

	class LoadProfileTask extends AsyncTask<Void, Void, String>{
		/**
		 * Keeps the last parsed reply on the task instance.
		 */
		JSONObject profileJson;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		protected String fetchProfile(Void[] params) {
			String res = null;
			HttpHelper httpHelper = new HttpHelper();
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("user_id", userId));
			data.add(new BasicNameValuePair("like_comment", "100"));

			try {
				res = httpHelper.post(new URL("http://app-server.example/webservice/user_profile.php"), data);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected String doInBackground(Void... params) {
			return fetchProfile(params);
		}

		/**
		 * A reply without a user object throws and is only logged, leaving the lists cleared, the
		 * counts unchanged and no pager. A null reply shows a toast. Either way, the dialog is
		 * dismissed at the end.
		 */
		protected void showProfile(String result){
			if(result!=null){
				try {
					// Clearing first means a reload, or a different user, never appends to the
					// previous user's products.
					if(likedProducts.size()>0){
						likedProducts.clear();
					}
					if(commentedProducts.size()>0){
						commentedProducts.clear();
					}
					profileJson = new JSONObject(result);
					JSONObject user = profileJson.getJSONObject("user");
					// optJSONArray and optJSONObject skip missing arrays and non-object entries
					// without failing; for example, [obj, 5, obj] yields 2 products.
					JSONArray likes = user.optJSONArray("liked_products");
					if(likes!=null){
						for(int i=0;i<likes.length();i++){
							JSONObject like = likes.optJSONObject(i);
							if(like!=null){
								likedProducts.add(new Products(like, Constants.supplierType));
							}
						}
					}

					JSONArray comments = user.optJSONArray("commented_products");
					if(comments!=null){
						for(int i=0;i<comments.length();i++){
							JSONObject comment = comments.optJSONObject(i);
							if(comment!=null){
								commentedProducts.add(new Products(comment, Constants.supplierType));
							}
						}
					}

					// The counts reflect only entries that became products, not the raw array
					// lengths.
					likeCountView.setText(String.valueOf(likedProducts.size()));
					reviewCountView.setText(String.valueOf(commentedProducts.size()));
					setupViewPager();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
			}
			hideLoading();
		}

		@Override
		protected void onPostExecute(String result) {
			showProfile(result);
		}

	}

	/**
	 * Position 0 builds the liked tab and position 1 the commented tab, matching titles[0] and
	 * titles[1]; the tab fragments are created without arguments.
	 */
	public class ProfilePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
		CharSequence titles[];
		int count;
		public ProfilePagerAdapter(FragmentManager fm, CharSequence titles[],int count) {
			super(fm);
			this.titles = titles;
			this.count = count;
		}
		@Override
		public Fragment getItem(int position) {
			if(position==0){
				return new OtherLikeFragment();
			} else if(position==1){
				return new OtherCommentFragment();
			}
			return null;
		}
		@Override
		public int getCount() {
			return count;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}
}
