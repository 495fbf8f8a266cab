/*
 * Shows the signed-in user's notifications in a swipe-to-delete list, fetched from the server as a
 * JSON array and held in the fragment's notifications list. onCreate starts the first load only
 * when that list is empty, and a pull on the refresh layout reloads it while the network is up.
 * Each successful load clears and refills the list, then rebuilds the adapter through setupList.
 * Swiping a row and tapping Delete posts that row's id to the server and removes the row locally
 * once any reply arrives. Both tasks share one non-cancelable loading dialog, and tapping a row
 * opens either a product page or a text detail page.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.adapter.NotificationAdapter;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.model.Message;
import dorrirel.httpbeautyonclick.ae.model.Products;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	SwipeMenuListView listView;
	NotificationAdapter adapter;
	/**
	 * Shared by the adapter, both tasks and the click listeners; rows are looked up by list
	 * position, so this list and the adapter must stay in step.
	 */
	ArrayList<Message> notifications = new ArrayList<Message>();
	SwipeRefreshLayout refreshLayout;
	ProgressDialog loadingDialog;
	/**
	 * The isShowing check lets the load and delete tasks both call this without showing the dialog
	 * twice. The custom layout is set after show(), once the dialog has built its own content.
	 */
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

		View view = inflater.inflate(R.layout.fragment_notification, container, false);

		refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.contentContainer);
		listView = (SwipeMenuListView)view.findViewById(R.id.list_notification);
		refreshLayout.setOnRefreshListener(this);

		return view;
	}

	/**
	 * Without network, the spinner is switched off at once and a dialog is shown. Otherwise the
	 * spinner stays on until LoadNotificationsTask.handleResult clears it.
	 */
	@Override
	public void onRefresh() {
		if(CommonUtils.isNetworkAvailable(getActivity())){
			refreshLayout.setRefreshing(true);
			new LoadNotificationsTask().execute();
		} else {
			refreshLayout.setRefreshing(false);
			CommonUtils.showNoNetworkDialog(getActivity());
		}
	}

	public void deleteNotification(int notificationPosition) {
		new DeleteNotificationTask(notificationPosition).execute();
	}

	/**
	 * The dialog is built here because both tasks call showLoading from onPreExecute. The size
	 * check skips the first load when this fragment instance already holds notifications.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = new ProgressDialog(getActivity(),R.style.LoadingDialogTheme);
		loadingDialog.setMessage("Loading Notification Fragment...");
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);

		if(notifications.size()==0){
			new LoadNotificationsTask().execute();
		}
	}

	/**
	 * Called after every successful load; it makes a new adapter over the same notifications list
	 * each time, so the list view shows the freshly filled data.
	 */
	public void setupList(){
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(getActivity());
				item.setBackground(new ColorDrawable(Color.rgb(225, 58,67)));
				item.setWidth(320);
				item.setTitle("Delete");
				item.setTitleSize(18);
				item.setTitleColor(Color.WHITE);
				menu.addMenuItem(item);
			}
		};
		listView.setMenuCreator(creator);
		listView.setSwipeDirection(1);
		adapter = new NotificationAdapter(getActivity(), notifications);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A notification carrying a promotion opens the company page with that single
				// product wrapped in a one-element list. Otherwise its subject and message go to
				// the detail page.
				if(notifications.get(position).getPromotion()!=null){
					ArrayList<Products> products = new ArrayList<Products>();
					products.add(notifications.get(position).getPromotion());
					((MainActivity)getActivity()).showFragment(CompanyFragment.newInstance(products), true,false);
				} else {
					((MainActivity)getActivity()).showFragment(NotificationDetailFragment.newInstance(notifications.get(position).getSubject(),notifications.get(position).getMessage()), true, false);
				}

			}
		});
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// The row is not removed here; DeleteNotificationTask removes it only after the
				// server answers.
				deleteNotification(position);
				return false;
			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		MainActivity.exitOnBack = false;
		CommonUtils.trackScreen(getActivity(), "Notifications");
	}

	/**
	 * Loads the user's notifications. The id it posts comes from the app's private preferences
	 * under Constants.idKey, or an empty string if none is stored.
	 */
	class LoadNotificationsTask extends AsyncTask<Void, Void, String>{
		/**
		 * Captured when the task is constructed on the main thread, so the background request
		 * reads preferences without calling getActivity there.
		 */
		Context context = getActivity();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		protected String requestNotifications(Void[] params) {
			String res = null;
			HttpHelper httpHelper = new HttpHelper();
			String userId = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getString(Constants.idKey, "");
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("id", userId));

			try {
				// Only a malformed URL is caught here; res then stays null, and handleResult
				// reports that as no notifications.
				res = httpHelper.post(new URL("http://app-server.example/webservice/mobile_notifications.php"), data);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected String doInBackground(Void... params) {
			return requestNotifications(params);
		}

		protected void handleResult(String result){
			// Returns early when the fragment is no longer attached, since every later step
			// touches the activity or its views.
			if(getActivity() == null) return;
			refreshLayout.setRefreshing(false);
			// A null or empty body shows the no-notification toast. A body that is not a JSON
			// array at all shows the failure toast and leaves the old list as it was.
			if(result!=null && !result.equalsIgnoreCase("")){
				try {
					JSONArray array = new JSONArray(result);
					// Clearing before refilling keeps a refresh from duplicating rows; for
					// example, 3 old rows and a 2-element array leave exactly 2.
					if(notifications.size()>0){
						notifications.clear();
					}
					for(int i=0;i<array.length();i++){
						JSONObject object = array.getJSONObject(i);
						Message notif = new Message(object);
						notifications.add(notif);
					}
					setupList();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getActivity(), "There is no notification for u now. Please try again!", Toast.LENGTH_LONG).show();
			}
			// Every outcome that reaches here dismisses the dialog and makes the list visible.
			hideLoading();
			listView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

	}

	/**
	 * Deletes the notification at a list position captured when the swipe menu was tapped. The
	 * same position is read in the background and removed on success, so the list must not be
	 * reloaded between those two steps.
	 */
	class DeleteNotificationTask extends AsyncTask<Void, Void, String>{
		Context context = getActivity();
		int notificationPosition;
		DeleteNotificationTask(int notificationPosition){
			this.notificationPosition = notificationPosition;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		protected String requestDelete(Void[] params) {
			String res = null;
			HttpHelper httpHelper = new HttpHelper();
			String userId = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getString(Constants.idKey, "");
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("user_id", userId));
			// Reads the list by position off the main thread; for example, position 2 sends the id
			// of the third row.
			data.add(new BasicNameValuePair("notification_id", notifications.get(notificationPosition).getId()));

			try {
				res = httpHelper.post(new URL("http://app-server.example/webservice/delete_notification.php"), data);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected String doInBackground(Void... params) {
			return requestDelete(params);
		}

		protected void handleResult(String result){
			// Any non-null reply counts as success; the body is not inspected.
			if(result!=null){
				notifications.remove(notificationPosition);
				adapter.notifyDataSetChanged();

			} else if(getActivity() != null) {
				Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
			}
			hideLoading();
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

	}

	@Override
	public void setUserVisibleHint(boolean flag) {
		super.setUserVisibleHint(flag);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Global flags read elsewhere: this screen marks the main tab as shown and discover as
		// hidden.
		Constants.mainTabShown = true;
		Constants.discoverShown = false;
	}
}
