/*
 * Lets a user compose a post with a title, a description, one of five categories and one image or
 * video, then uploads it as a multipart HTTP POST while a loading dialog shows the percentage
 * sent. The chooser clicks start camera or gallery intents through CommonUtils. Their results come
 * back in onActivityResult, which resolves the returned Uri to a file path with getFilePath,
 * stores it in the shared file field and shows a preview. The post button copies the title,
 * description and a timestamp into fields before starting UploadTask, which reads them, with
 * category and file, on a background thread and shows the server reply in an alert.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.ImageUploadTask;
import dorrirel.httpbeautyonclick.ae.utility.ProgressHttpEntity;
import dorrirel.httpbeautyonclick.ae.utility.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PostFeedFragment extends Fragment {
	
	EditText titleInput, descriptionInput;
	ImageView chooserImage, videoChooser, fashionIcon, beautySalonIcon, aestheticIcon, accessoriesIcon, cosmeticsIcon;
	Button postButton;
	RelativeLayout backLayout;
	VideoView videoView;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * The media chosen for the post. It is null until a picker result arrives, and posting is
	 * refused while it is null. Each new pick replaces it, so only the last image or video is
	 * sent.
	 */
	File file;
	Bitmap bitmap;
	ProgressDialog progressDialog;
	/**
	 * category holds "1" to "5" as set by the icon listeners, and the empty string means none is
	 * picked, which blocks posting. date is filled by getTimestamp when post is pressed.
	 */
	String category = "", date;
	private ProgressBar progressBar;
	private TextView percentageText;
    /**
     * Total length of the multipart body. upload sets it before sending so that the progress
     * callback can turn bytes sent into a percentage.
     */
    long uploadLength = 0;
	boolean isVideo = false;
	/**
	 * Copied from the inputs on the post click so the background task reads plain strings rather
	 * than the EditText views.
	 */
	String title = "", description = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.post_feed, container,false);
		// Sets the shared MainActivity flag to false each time this view is created.
		MainActivity.exitOnBack = false;
		
		chooserImage = (ImageView) view.findViewById(R.id.iv_image_chooser);
		videoView = (VideoView) view.findViewById(R.id.vv_video_chooser);
		videoChooser = (ImageView) view.findViewById(R.id.iv_video_chooser);
		
		fashionIcon = (ImageView) view.findViewById(R.id.iv_fashion);
		beautySalonIcon = (ImageView) view.findViewById(R.id.iv_beauty_salon);
		aestheticIcon = (ImageView) view.findViewById(R.id.iv_aesthetic_eitnes);
		accessoriesIcon = (ImageView) view.findViewById(R.id.iv_accessories);
		cosmeticsIcon = (ImageView) view.findViewById(R.id.iv_cosmetics_perfumes);
		
		postButton = (Button) view.findViewById(R.id.btn_post);
		titleInput = (EditText) view.findViewById(R.id.et_title);
		descriptionInput = (EditText) view.findViewById(R.id.et_description);
		
		
		// progression bar
		percentageText = (TextView) view.findViewById(R.id.txtPercentage);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		
		// Built once per view and not cancellable by back or an outside touch, so it stays up
		// until dismissProgressDialog runs in onPostExecute.
		progressDialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// The inline bar and percentage text stay hidden, and upload progress is written into the
		// dialog instead.
		progressBar.setVisibility(View.GONE);
		percentageText.setVisibility(View.GONE);
		
		backLayout = (RelativeLayout)view.findViewById(R.id.lay_back);
		// Preferences file named after the app name string. upload reads the blogger id from it
		// and writes the "load" flag after a successful post.
		preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		
		// Returning true consumes every touch, so the VideoView never handles them itself. Only
		// the finger lift is turned into performClick, which fires the click listener below and
		// opens the video gallery.
		videoView.setOnTouchListener(new View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.performClick();
				}
				return true;
			}
		});
		videoView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtils.openGalleryForVideo(getActivity());
				
			}
		});
		// post click listener
		postButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The timestamp is taken at the click, not when the request leaves the device.
				date = getTimestamp();
				title = titleInput.getText().toString();
				description = descriptionInput.getText().toString();
				
				// Checks run in a fixed order and only the first failure gets a toast. For
				// example, with a file picked but category still "", the upload branch and the
				// file == null branch both fail, so the user sees "Please select a category".
				if(title.length()==0){
					Toast.makeText(getActivity(), "Title can't be empty", Toast.LENGTH_SHORT).show();
				}
				else if(description.length()==0){
					Toast.makeText(getActivity(), "Description can't be empty", Toast.LENGTH_SHORT).show();
				}
				
				else if(file != null && !category.equals("")){
					// Network is checked first, so with no network neither the dialog nor the task
					// is started.
					if(CommonUtils.isNetworkAvailable(getActivity())){
						showProgressDialog();
						new UploadTask().execute();
					}
					else{
						CommonUtils.showNoNetworkDialog(getActivity());
					}
				}
				
				else if(file == null ){
					Toast.makeText(getActivity(), "please select an image or video", Toast.LENGTH_SHORT).show();
				}
				
				else if(category.equals("")){
					Toast.makeText(getActivity(), "Please select a category", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// choose image from camera or gallery
		chooserImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A new dialog is made on each click. Both buttons dismiss it after starting their
				// intent, and the picked image arrives later in onActivityResult, not here.
				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.video_dialog);
				dialog.setTitle("Select source");
				dialog.show();
				
				Button camera = (Button) dialog.findViewById(R.id.btn_camera);
				Button gallery = (Button) dialog.findViewById(R.id.btn_gallery);
				
				camera.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CommonUtils.captureImage(getActivity());
						dialog.dismiss();
					}
				});
				
				gallery.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CommonUtils.openGalleryForImage(getActivity());
						dialog.dismiss();
					}
				});
				
			}
		});
		
		// Uses the same source dialog layout as the image chooser, but its buttons start video
		// capture or the video gallery.
		videoChooser.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.video_dialog);
				dialog.setTitle("Select source");
				dialog.show();
				
				Button camera = (Button) dialog.findViewById(R.id.btn_camera);
				Button gallery = (Button) dialog.findViewById(R.id.btn_gallery);
				
				camera.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CommonUtils.captureVideo(getActivity());
						dialog.dismiss();
					}
				});
				
				gallery.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CommonUtils.openGalleryForVideo(getActivity());
						dialog.dismiss();
					}
				});
			}
		});
		
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		setCategoryClickListeners();
		return view;
	}
	
	/**
	 * The isShowing guard avoids a second show. The custom dialog_loading layout is installed only
	 * after show(), and onProgressUpdate relies on finding loading_msg inside it.
	 */
	public void showProgressDialog(){
		if(!progressDialog.isShowing()){
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			progressDialog.setContentView(R.layout.dialog_loading);
		}
	}
	
	public void dismissProgressDialog(){
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        Uri returnUri = null;
         
        if (resultCode == Activity.RESULT_OK) {
            // Both gallery image codes share this block. The plain code resolves
            // CommonUtils.currentImagePath directly, while the code plus 50 first keeps a
            // persistable grant on the Uri and calls CommonUtils.getFilePath with false.
            if (requestCode == CommonUtils.requestGalleryImage || requestCode == CommonUtils.requestGalleryImage+50) {
                 
                try {
                    if (requestCode == CommonUtils.requestGalleryImage) {
                        returnUri = data.getData();
                        CommonUtils.currentImagePath = CommonUtils.getFilePath(true, getActivity(), returnUri, "image");
                    } else if (requestCode == CommonUtils.requestGalleryImage+50) {
                        returnUri = data.getData();
 
                        // Masks the returned intent flags down to the read and write grant bits,
                        // which are the only bits takePersistableUriPermission accepts.
                        final int takeFlags = data.getFlags()
                                & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                         
                        // keep the granted access to the picked document
                        getActivity().getContentResolver().takePersistableUriPermission(returnUri, takeFlags);
 
                        CommonUtils.currentImagePath = CommonUtils.getFilePath(false, getActivity(), returnUri, "image");
                         
                    } else if (requestCode == CommonUtils.requestImageCapture) {
                    } else if (requestCode == CommonUtils.requestVideoCapture) {
                    }
                     
                    // The upload file comes from this class's getFilePath, separate from
                    // CommonUtils.currentImagePath, which only feeds currentFilePath. If the path
                    // is null, new File throws NullPointerException, the catch shows the retry
                    // toast and the earlier file is kept.
                    String path = getFilePath( getActivity(), returnUri);
                    
                    file = new File(path);
                    
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes the full-size image for the preview, with no sampling, unlike the
                    // camera branch below.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    CommonUtils.currentFilePath = new File(CommonUtils.currentImagePath).getAbsolutePath();
                    
                    chooserImage.setImageBitmap(bitmap);
                    isVideo = false;
                    videoChooser.setVisibility(View.VISIBLE);
                     
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Oops! please try again.", Toast.LENGTH_LONG).show();
                }
                 
            } else if (requestCode == CommonUtils.requestCodeExtra) {
                 
                if (activity.RESULT_OK == resultCode) {

                    // Takes its path from CommonUtils.currentFilePath, which must already be set
                    // when this result arrives. The path is cleared at the end of the branch so a
                    // later result cannot reuse it.
                    file = new File(CommonUtils.currentFilePath);
                     
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);
                    chooserImage.setImageBitmap(bitmap);
                    isVideo = false;
                    videoChooser.setVisibility(View.VISIBLE);
                    
                    // The immediate upload runs only for an existing, non-empty file. Only
                    // failures are reported: an empty response gives a generic toast, and any
                    // other text is shown as returned. Success is silent.
                    if(file.exists() && file.length() > 0){
                        activity.runOnUiThread(new Runnable() {
						
                        	@Override
                        	public void run() {
                                new ImageUploadTask(getActivity(), new ResultCallback() {
                                     
                                    @Override
                                    public void onResult(boolean result, Object resultValue) {
 
                                        if (!result) {
                                            String response = (String) resultValue;
                                             
                                            if (TextUtils.isEmpty(response)) {
                                            	 Toast.makeText(getActivity(), "Picture Upload Error. Please try again.", Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }, file.getAbsolutePath(), true).execute("");
                            }
                        });
                         
                    }
 
                    CommonUtils.currentFilePath = "";
                    
                }
            }
 
            // A separate if chain from the image block above, so video codes are tested whether or
            // not that block ran. Each request code still matches one branch at most.
            if (resultCode == Activity.RESULT_OK && (requestCode == CommonUtils.requestGalleryVideo || requestCode == CommonUtils.requestGalleryVideo+50)) {
                try {
                    returnUri = data.getData();
                     
                    String path = getFilePath( getActivity(), returnUri);
                     
                    file = new File(path);
                     
                    isVideo = true;
                    videoChooser.setVisibility(View.GONE);
                    
                    // Loads the picked video and moves it to 100 ms. The image chooser is reset to
                    // its placeholder icon, and the video chooser is hidden while a video is
                    // selected.
                    videoView.setVideoPath(path);
                    videoView.seekTo(100);                    
                    chooserImage.setImageResource(R.drawable.image_icon);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Oops! please try again.", Toast.LENGTH_LONG).show();
                }
            }  else if (resultCode == Activity.RESULT_OK && requestCode == CommonUtils.requestVideoCapture) {
                 
                String path = null;
                 
                // The uploaded file is CommonUtils.capturedVideoFile, while the preview path is
                // resolved from CommonUtils.capturedImageUri.
                file = CommonUtils.capturedVideoFile;
                path = getFilePath( getActivity(), CommonUtils.capturedImageUri);
 
                 
                isVideo = true;
                videoChooser.setVisibility(View.GONE);
                
                videoView.setVideoPath(path);
                videoView.seekTo(100);                
                chooserImage.setImageResource(R.drawable.image_icon);
                
            }  else if (resultCode == Activity.RESULT_OK && requestCode == CommonUtils.requestImageCapture) {
                
                BitmapFactory.Options options;
                String path = getFilePath(getActivity(), CommonUtils.capturedImageUri);
                options = new BitmapFactory.Options();
                
                file = new File(path);
                 
                // Sample size 8 decodes at one eighth of each side, so a 4000x3000 photo becomes
                // 500x375, one sixty-fourth of the pixels. Only the preview is reduced, and the
                // file itself is uploaded at full size.
                options.inSampleSize = 8;
                
                // Decodes from the Uri's path component, so this assumes the capture Uri points at
                // a local file.
                Bitmap capturedBitmap = BitmapFactory.decodeFile(CommonUtils.capturedImageUri.getPath(), options);
                 
                try {
                    // Applies the EXIF rotation. If the EXIF read throws, the stack trace is
                    // printed and the unrotated preview is shown.
                    capturedBitmap = fixOrientation(capturedBitmap, CommonUtils.capturedImageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                chooserImage.setImageBitmap(capturedBitmap);
                isVideo = false;
                videoChooser.setVisibility(View.VISIBLE);
                
            }
        }
    }
	/**
	 * doInBackground runs the blocking HTTP call off the main thread, while onPreExecute,
	 * onProgressUpdate and onPostExecute run on the UI thread. The result string is the response
	 * body, a status message or exception text, and all three end up in the response alert.
	 */
	private class UploadTask extends AsyncTask<Void, Integer, String> {

    	protected String doInBackground(Void... param) {
            return upload();
        }
    	
    	protected String upload(){

    		// This local shadows the outer field and is read once when the task starts.
    		File file = PostFeedFragment.this.file;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(
                    "http://app-backend.example/webservice/blogger.php");
            try {

                ProgressHttpEntity entity = new ProgressHttpEntity(
                        new ProgressHttpEntity.ProgressListener() {
                        
							@Override
                            public void onProgress(long progress) {
                                // Turns bytes sent into a whole percentage. For example, 512 of
                                // 2048 bytes gives 25, and the int cast truncates, so 99.9 becomes
                                // 99.
                                publishProgress((int)((progress / (float) uploadLength) * 100));
                            }
                        });

                // Adding file data to http body
                entity.addPart("u_image", new FileBody(
                        file));

                // Extra parameters passed to the server
                entity.addPart("u_title",
                        new StringBody(title, Consts.UTF_8));
                entity.addPart("u_description",
                        new StringBody(description, Consts.UTF_8));
                // Category and date are sent without a charset argument, unlike the title and
                // description, which are sent as UTF-8.
                entity.addPart("u_category_id",
                        new StringBody(category));
                entity.addPart("u_date",
                        new StringBody(date));
                // Sends the stored blogger id, or an empty string if none is saved.
                entity.addPart("u_blogger_id",
                        new StringBody(preferences.getString(Constants.idKey, "")));
                // Read after every part has been added and before execute, so the callbacks that
                // fire during sending divide by the full body size.
                uploadLength = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 counts as success, so any other code, 201 included, returns the
                // error text. On success the "load" flag is committed synchronously and the
                // response body is returned.
                if (statusCode == 200) {
                    // Server response
                	editor = preferences.edit();
                	editor.putBoolean("load", true);
                	editor.commit();
                    return EntityUtils.toString(r_entity);
                } else {
                    return "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                // Protocol and IO failures are not rethrown. Their text becomes the result that
                // the alert shows.
                return e.toString();
            } catch (IOException e) {
            	return e.toString();
            }

        }

        /**
         * Background task is completed, process response
         * */
		@Override
		protected void onPostExecute(String result) {
			// The loading dialog is dismissed before the response alert opens, so the two never
			// stack.
			dismissProgressDialog();
			showResponseDialog(result);
            super.onPostExecute(result);
        }
		
		/**
         * Updating progress text
         * */
        @Override
        protected void onProgressUpdate(Integer... progress) {
        	// loading_msg is looked up on every update in the dialog_loading layout that
        	// showProgressDialog installed.
        	TextView loadingText = (TextView) progressDialog.findViewById(R.id.loading_msg);
        	loadingText.setText(progress[0]+"%");
        	// At 100 percent the body has been written, so the text switches to "Uploading..."
        	// while the server response is awaited.
        	if(progress[0] == 100)
        	loadingText.setText("Uploading...");
        }


		@Override
		protected void onPreExecute() {
			// Resets the inline bar, which stays hidden in this fragment.
			progressBar.setProgress(0);
			super.onPreExecute();
		}    
    }
    
	/**
	 * Each icon stores its own number in category, switches its own drawable to the selected
	 * version and resets the other four, so exactly one icon is highlighted at a time. Tapping the
	 * same icon again keeps the same value.
	 */
	void setCategoryClickListeners(){
		fashionIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				fashionIcon.setImageResource(R.drawable.fashionselected);
				category = "1";
				beautySalonIcon.setImageResource(R.drawable.beauty_and_salon);
				aestheticIcon.setImageResource(R.drawable.aesthetic_and_fitness);
				accessoriesIcon.setImageResource(R.drawable.accessories);
				cosmeticsIcon.setImageResource(R.drawable.cosmetics_and_perfumes);
			}
		});
		
		beautySalonIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				category = "2";
				fashionIcon.setImageResource(R.drawable.fashion);
				beautySalonIcon.setImageResource(R.drawable.beauty_and_salonselected);
				aestheticIcon.setImageResource(R.drawable.aesthetic_and_fitness);
				accessoriesIcon.setImageResource(R.drawable.accessories);
				cosmeticsIcon.setImageResource(R.drawable.cosmetics_and_perfumes);
			}
		});

		aestheticIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				category = "3";
				fashionIcon.setImageResource(R.drawable.fashion);
				beautySalonIcon.setImageResource(R.drawable.beauty_and_salon);
				aestheticIcon.setImageResource(R.drawable.aesthetic_and_fitnessselected);
				accessoriesIcon.setImageResource(R.drawable.accessories);
				cosmeticsIcon.setImageResource(R.drawable.cosmetics_and_perfumes);
			}
		});

		accessoriesIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				category = "4";
				fashionIcon.setImageResource(R.drawable.fashion);
				beautySalonIcon.setImageResource(R.drawable.beauty_and_salon);
				aestheticIcon.setImageResource(R.drawable.aesthetic_and_fitness);
				accessoriesIcon.setImageResource(R.drawable.accessoriesselected);
				cosmeticsIcon.setImageResource(R.drawable.cosmetics_and_perfumes);
			}
		});

		cosmeticsIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				category = "5";
				fashionIcon.setImageResource(R.drawable.fashion);
				beautySalonIcon.setImageResource(R.drawable.beauty_and_salon);
				aestheticIcon.setImageResource(R.drawable.aesthetic_and_fitness);
				accessoriesIcon.setImageResource(R.drawable.accessories);
				cosmeticsIcon.setImageResource(R.drawable.cosmetics_and_perfumesselected);
			}
		});
		
		
	}
	
	/**
	 * Rotates through a Matrix with filtering on. For 90 or 270 degrees the width and height swap,
	 * so 500x375 becomes 375x500. The source is recycled, so callers must use only the returned
	 * bitmap.
	 */
	private static Bitmap rotateBitmap(Bitmap src, int degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
       
        // setup rotation degree
        matrix.postRotate(degree);
        
        // return new bitmap rotated using matrix
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        src.recycle();
         
        return bmp;
   }
	
	/**
	 * Reads the EXIF orientation from the Uri's file path and defaults to normal when the tag is
	 * absent. Only the 90, 180 and 270 tags rotate; flips and other values fall to default and
	 * return the bitmap unchanged.
	 */
	private static Bitmap fixOrientation(Bitmap mBitmap, Uri uri) throws IOException{
		ExifInterface exifreader = new ExifInterface(uri.getPath());
	     int orientation = exifreader.getAttributeInt(ExifInterface.TAG_ORIENTATION, 
	                 ExifInterface.ORIENTATION_NORMAL);
	     Bitmap bitmap = mBitmap;
	
	     switch (orientation) {
	         case ExifInterface.ORIENTATION_NORMAL:
	         // Do nothing. The original image is fine.
	             break;
	         case ExifInterface.ORIENTATION_ROTATE_90:
	             bitmap = rotateBitmap(mBitmap, 90);
	             break;
	         case ExifInterface.ORIENTATION_ROTATE_180:
	             bitmap = rotateBitmap(mBitmap, 180);
	             break;
	
	         case ExifInterface.ORIENTATION_ROTATE_270:
	             bitmap = rotateBitmap(mBitmap, 270);
	             break;
	
	         default:
	     }
	     return bitmap;
	}
	
	/**
	 * Document Uris are resolved by provider authority. For example, external id
	 * "primary:DCIM/a.jpg" maps to the storage directory plus "/DCIM/a.jpg", and media id
	 * "image:42" queries the Images table with _id 42. Other content Uris are queried for _data,
	 * file Uris return their path, and anything else returns null.
	 */
	public static String getFilePath( Context context, Uri uri ) {
        Uri contentUri = null;
        String path = null;
         
        // document Uris are only resolved from KITKAT (Android 4.4) on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                // A volume other than primary leaves path null.
                if ("primary".equalsIgnoreCase(split[0])) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // The download id is parsed with Long.valueOf, which throws NumberFormatException
                // if the id is not numeric.
                path = getDataColumn(context,
                        ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)),
                        null, null);
            } 
            else if (isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
 
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } 
                else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } 
                else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
 
                path = getDataColumn(context, contentUri, "_id=?", new String[] {split[1]});
            }
        }
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
         
        return path;
    }
     
	/**
	 * Queries only the "_data" column and returns its value from the first row. It returns null
	 * when the query returns no cursor or an empty one, and the finally block closes the cursor on
	 * every path, including thrown exceptions.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {

		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = { column };

		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				final int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} 
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Matches the Uri authority exactly, so a null authority gives false.
	 */
	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}
	
	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}
	
	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}
	
	/**
	 * Builds year-month-day hour:minute:second in 24-hour time with no zero padding. Calendar
	 * months start at 0, so one is added, and hour 9, minute 7, second 3 gives "9:7:3".
	 */
	String getTimestamp() {
		
		Calendar calendar = Calendar.getInstance();
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH)+1;
		int d = calendar.get(Calendar.DATE);
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int sec = calendar.get(Calendar.SECOND);
		return y+"-"+m+"-"+d+" "+hour+":"+min+":"+sec;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears both shared Constants flags each time this fragment resumes.
		Constants.mainTabShown = false;
		Constants.discoverShown = false;
	}
	
	/**
	 * Shows the raw result string in an alert that cannot be cancelled. The OK listener is empty,
	 * so pressing it only closes the dialog.
	 */
	private void showResponseDialog(String response){
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setMessage(response)
    	       .setTitle("Response from Servers")
    	       .setCancelable(false)
    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
    }
}
