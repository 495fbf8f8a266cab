/*
 * Shows and posts comments for one product. newInstance stores the product id, a type string and a
 * list position as arguments, and onActivityCreated reads them back before binding CommentAdapter
 * to the shared comments list. It then starts LoadCommentsTask, whose completion is also what
 * wires up the send button. Sending runs PostCommentTask, which posts the trimmed text and
 * receives the full refreshed list. That list replaces comments and sets the comment count on the
 * MainActivity.products entry at the stored position. Both tasks hide the list and show the dialog
 * before the request, then restore both afterwards.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.adapter.CommentAdapter;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.model.Comment;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends Fragment {

	/**
	 * productId is sent as pdt_id by both tasks; type is compared with "news" after a post.
	 */
	String productId, type;
	
	/**
	 * A single list shared by the adapter and both tasks; the tasks change it in place and then
	 * call notifyDataSetChanged instead of building a new adapter.
	 */
	ArrayList<Comment> comments;
	ListView commentList;
	CommentAdapter commentAdapter;
	SharedPreferences preferences;
	/**
	 * Only written when a post starts, to store the "load" flag.
	 */
	SharedPreferences.Editor editor;

	EditText commentInput;
	ProgressDialog progressDialog;
	RelativeLayout backLayout;
	RelativeLayout sendLayout;
	TextView postButton;
	
	/**
	 * Index into MainActivity.products of the item whose comment count is updated after a
	 * successful post.
	 */
	int position;

	public CommentFragment() {
		// Required empty public constructor
		comments = new ArrayList<Comment>();
	}

    /**
     * Needs commentList from onCreateView, and must run before any task finishes, because both
     * tasks call notifyDataSetChanged on commentAdapter.
     */
    private void setupList() {
        commentAdapter = new CommentAdapter(getActivity(), comments);
        commentList.setAdapter(commentAdapter);

        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                // Switches to adjust-pan and hides the keyboard before leaving; onResume sets
                // adjust-resize again. The click position also indexes comments, since the adapter
                // is backed by that same list, so it picks the author whose profile opens.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                CommonUtils.hideKeyboardFromEditText(getActivity(), commentInput);

                // show other user Profile
				((MainActivity)getActivity()).showFragment(OtherUserFragment.newInstance(comments.get(position).getUserId()
						, comments.get(position).getUserImage(), comments.get(position).getUserName()), true, true);
			}
        });
    }

    /**
     * Without a network only the dialog appears. The send button then stays unwired, because
     * LoadCommentsTask is what sets its click handler.
     */
    private void loadComments() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            new CommentFragment.LoadCommentsTask().execute(new Void[0]);
        } else {
            CommonUtils.showNoNetworkDialog(getActivity());
        }
    }

	/**
	 * The values travel in the arguments bundle so they survive re-creation of the fragment;
	 * onActivityCreated reads them back under the same keys.
	 */
	public static android.support.v4.app.Fragment newInstance(String productId
            , String type, int position) {
		CommentFragment fragment = new CommentFragment();
		Bundle arguments = new Bundle();
		arguments.putString("product_id", productId);
		arguments.putString("type", type);
		arguments.putInt("position", position);
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_comments, container,
				false);
		
		backLayout = (RelativeLayout) view.findViewById(R.id.lay_back);
		sendLayout = (RelativeLayout) view.findViewById(R.id.lay_send);

		commentInput = (EditText)view.findViewById(R.id.edit_comment);
		commentList = (ListView)view.findViewById(R.id.list_comment);
		postButton = (TextView)view.findViewById(R.id.text_post);
		
		return view;
	}
	
	/**
	 * show() comes before setContentView so the custom loading layout takes effect; the guard
	 * stops the dialog being shown twice.
	 */
	public void showLoading() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
			progressDialog.setContentView(R.layout.dialog_loading);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built in onCreate because it needs the attached activity as its context.
		progressDialog = new ProgressDialog(getActivity(),
				R.style.LoadingDialogTheme);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		preferences = getActivity().getSharedPreferences(
				getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE);
	}

	public void hideLoading() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		MainActivity.exitOnBack = false;
		
		// Read before loadComments because the task sends productId.
		productId = getArguments().getString("product_id");
		position = getArguments().getInt("position");
		type = getArguments().getString("type");
		loadComments();
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				CommonUtils.hideKeyboardFromEditText(getActivity(), commentInput);
				getActivity().onBackPressed();
			}
		});
		
		// Only afterTextChanged does anything: the post label turns the comment color when the
		// input is non-empty and gray when it is empty. This changes the color only; the empty
		// check on click still decides whether a post is sent.
		commentInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (commentInput.getText().length() > 0) { 
					postButton.setTextColor(getResources().getColor(R.color.comment_text_color));
				} else {
					postButton.setTextColor(getResources().getColor(R.color.rate_gray));
				}
			}
		});

        // The load task's onPostExecute runs on the UI thread only after this method returns, so
        // commentAdapter exists by the time it is notified.
        setupList();
	}

	@Override
	public void onResume() {
		super.onResume();
		Constants.onTopLevelScreen = false;
		Constants.onTopLevelTab = false;
        // Puts back adjust-resize, which the item click and the back button switch to adjust-pan.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**************************************************************************
	 *	Service call to load comments
	 *
	 *
	 ***************************************************************************/
	class LoadCommentsTask extends AsyncTask<Void, Void, String> {

		JSONObject json;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hidden while loading so old rows are not visible behind the dialog.
			commentList.setVisibility(View.GONE);
            showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;

			HttpHelper httpHelper = new HttpHelper();
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(new BasicNameValuePair("pdt_id", productId));

			try {
				response = httpHelper.post(
						new URL("http://salon-app.example/webservice/getcomment.php"),
						nameValuePairList);
			} catch (MalformedURLException e) {

				e.printStackTrace();
			}
			return response;
		}

		protected void onPostExecute(String response) {

			if (response != null) {

				try {
					json = new JSONObject(response);

					JSONArray jsonArray = json.optJSONArray("comment");

					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {

							// getJSONObject throws on a non-object element; the loop stops there
							// and keeps the comments parsed so far.
							Comment comment = new Comment(
									jsonArray.getJSONObject(i));
							comments.add(comment);
						}
					}

					if (getActivity() != null) {
						commentAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

				// Wired only after a non-null load response, so a failed load leaves clicks on the
				// send area without effect. On a click, empty input gets an error; otherwise the
				// "load" flag is committed synchronously and PostCommentTask starts.
				sendLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CommonUtils.hideKeyboardFromEditText(getActivity(), commentInput);
						if (TextUtils.isEmpty(commentInput.getText().toString())) {
							commentInput.setError("required");
						} else {
							editor = preferences.edit();
							editor.putBoolean("load", true);
							editor.commit();
							new PostCommentTask().execute(new Void[0]);
						}
					}
				});
				
			} else if (getActivity() != null) {
				// The failure toast is shown only while the fragment is still attached.
				Toast.makeText(getActivity(), "Failed. Please try again!",
						Toast.LENGTH_LONG).show();
			}
			// Runs for every outcome, so the list comes back and the dialog closes even after a
			// parse error.
			commentList.setVisibility(View.VISIBLE);
			hideLoading();
		}
	}

	/**************************************************************************
	 *	Service call to post comments
	 *
	 *
	 ***************************************************************************/
	class PostCommentTask extends AsyncTask<Void, Void, String> {

		JSONObject json;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			commentList.setVisibility(View.GONE);
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;

			HttpHelper httpHelper = new HttpHelper();
			// Reads the same preferences file and key as the preferences field, but calls
			// getActivity() from the background thread.
			String userId = getActivity()
					.getSharedPreferences(
							getResources().getString(R.string.app_name),
							Context.MODE_PRIVATE).getString(Constants.idKey,
							"");
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(new BasicNameValuePair("user_id", userId));
			// The input text is read and trimmed here on the background thread, at send time.
			nameValuePairList.add(new BasicNameValuePair("comment", commentInput.getText().toString().trim()));
			nameValuePairList.add(new BasicNameValuePair("pdt_id", productId));

			try {
				response = httpHelper.post(
						new URL("http://salon-app.example/webservice/insertcomment.php"),
						nameValuePairList);
			} catch (MalformedURLException e) {

				e.printStackTrace();
			}
			return response;
		}

		protected void onPostExecute(String response) {
			// Returns before touching any view when the fragment has been detached.
			if (getActivity() == null) return;

			if (response != null) {
                // Cleared on any non-null response, before parsing starts.
                commentInput.setText("");

				try {
					json = new JSONObject(response);

					// getJSONArray throws when "comment" is missing, which skips both the clear
					// and the count update, so the old list stays on screen.
					JSONArray jsonArray = json.getJSONArray("comment");
                    // The reply carries the complete list, so entries are replaced rather than
                    // appended. For example, with 3 comments shown and 4 returned, the list ends
                    // with 4 and the count is set to 4.
                    if (comments.size() > 0) {
                        comments.clear();
                    }
					for (int i = 0; i < jsonArray.length(); i++) {

						Comment comment = new Comment(jsonArray.getJSONObject(i));
						comments.add(comment);
					}

					// The count comes from the returned array's length and is written to
					// MainActivity.products at position, which must be a valid index in that list.
					if (type.equals("news")) {
						((MainActivity) getActivity()).products.get(position).setCommentCount(jsonArray.length());
					} else {
						((MainActivity) getActivity()).products.get(position).setCommentCount(jsonArray.length());
					}

					if (getActivity() != null) {
						commentAdapter.notifyDataSetChanged();
					}

					CommonUtils.trackEvent(getActivity(), "Comment Screen", "Comment", "");
				} catch (JSONException e) {

					e.printStackTrace();
				}		
			} else {
				Toast.makeText(getActivity(), "Failed. Please try again!",
						Toast.LENGTH_LONG).show();
			}
			// Restores the list and closes the dialog for a null response, a parse failure and a
			// success alike.
			commentList.setVisibility(View.VISIBLE);
			hideLoading();
		}
	}
}
