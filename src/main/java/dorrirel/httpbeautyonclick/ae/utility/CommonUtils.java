/*
 * Static helpers shared across screens: network checks, keyboard control, analytics hits, camera
 * and gallery launches, and resolving a picked item to a file path. Capture methods keep the
 * target file in static fields so that the activity's onActivityResult can read it after the
 * camera returns. getFilePath tries, in order, a file URI, the storage and media document
 * providers, a content query for _data, and finally a copy into the cache directory.
 */
package dorrirel.httpbeautyonclick.ae.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import dorrirel.httpbeautyonclick.ae.beauty.AppController;

public class CommonUtils {

    // open activities, finished together on login and logout
    public static ArrayList<Activity> activityStack = new ArrayList<Activity>();

    // request codes; the KitKat document picker answers with the gallery code + 50
    public static int requestGalleryImage = 100;
    /**
     * Each launcher uses its own code so that onActivityResult can tell the results apart.
     */
    public static int requestGalleryVideo = 200;
    public static int requestImageCapture = 300;
    public static int requestVideoCapture = 400;
    public static int requestCodeExtra = 500;

    public static String currentImagePath = "";
    public static String currentFilePath = "";
    /**
     * Shared by image and video capture. It holds the output URI of whichever capture was started
     * last.
     */
    public static Uri capturedImageUri;
    public static File capturedVideoFile;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    public static void showNoNetworkDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", null)
                .show();
    }

    public static void hideKeyboardFromEditText(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void trackScreen(Activity activity, String screenName) {
        // The application object must be an AppController, or the cast throws ClassCastException.
        Tracker tracker = ((AppController) activity.getApplication()).getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackEvent(Activity activity, String category, String action, String label) {
        Tracker tracker = ((AppController) activity.getApplication()).getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public static void captureImage(Activity activity) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The name follows IMG_yyyyMMdd_HHmmss.jpg, so two captures in the same second share a
        // name.
        File imageFile = new File(dir, "IMG_" + timeStamp() + ".jpg");
        // The camera app writes to this URI. It is kept statically for the result handler.
        capturedImageUri = Uri.fromFile(imageFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
        activity.startActivityForResult(intent, requestImageCapture);
    }

    public static void captureVideo(Activity activity) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        capturedVideoFile = new File(dir, "VID_" + timeStamp() + ".mp4");
        // capturedImageUri is set for video too, so both capture results read the same field.
        capturedImageUri = Uri.fromFile(capturedVideoFile);

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
        activity.startActivityForResult(intent, requestVideoCapture);
    }

    public static void openGalleryForImage(Activity activity) {
        openGallery(activity, "image/*", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, requestGalleryImage);
    }

    public static void openGalleryForVideo(Activity activity) {
        openGallery(activity, "video/*", MediaStore.Video.Media.EXTERNAL_CONTENT_URI, requestGalleryVideo);
    }

    private static void openGallery(Activity activity, String mimeType, Uri collection, int requestCode) {
        // Before KitKat, ACTION_PICK on the media collection is used with the plain code. From
        // KitKat on, the document picker is used with code + 50, giving 150 for images and 250 for
        // videos.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_PICK, collection);
            intent.setType(mimeType);
            activity.startActivityForResult(intent, requestCode);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
            activity.startActivityForResult(intent, requestCode + 50);
        }
    }

    /* File-system path of a picked or captured item; content without a known path is copied to the cache. */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getFilePath(boolean legacy, Context context, Uri uri, String type) {
        // A file URI already holds the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        String path = null;
        // Passing legacy as true skips document parsing and goes straight to the content-scheme
        // query.
        if (!legacy && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            // A document id looks like "primary:DCIM/a.jpg" or "image:42". The part before the
            // colon picks the volume or media type.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    // For example, "primary:DCIM/a.jpg" becomes the external storage directory
                    // plus "/DCIM/a.jpg". Other volumes leave path null and fall through to the
                    // cache copy.
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // Any type other than "video" is looked up among images.
                Uri collection = "video".equals(split[0])
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Looks up the row whose _ID equals the number from the document id, for example
                // 42 from "image:42".
                path = queryDataColumn(context, collection, MediaStore.MediaColumns._ID + "=?", new String[] { split[1] });
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryDataColumn(context, uri, null, null);
        }

        if (path == null) {
            // Any URI that none of the steps above resolved ends up as a copy, so the result is
            // null only when the copy fails too.
            path = copyToCache(context, uri, type);
        }
        return path;
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Asks only for the _data column, which holds the file path where a provider offers
            // it.
            cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                // getColumnIndex returns -1 when the column is absent, which leaves the result
                // null.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // providers without a _data column refuse the query
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri, String type) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Named type_yyyyMMdd_HHmmss with no extension, so the caller's type string is the
            // only hint of the contents.
            File file = new File(context.getCacheDir(), type + "_" + timeStamp());
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure, including a null stream from openInputStream, returns null.
            return null;
        } finally {
            // Both streams are closed on every path. A failure closing the input skips closing the
            // output.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String timeStamp() {
        // Locale.US keeps the digits ASCII whatever the device locale, so generated file names
        // stay consistent.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
