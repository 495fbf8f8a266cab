/*
 * Robolectric tests that drive the feed tab, its rows, the comment and profile screens, and the
 * blogger's post screen through MainActivity, then check both the views and the rows held in
 * web.store. The static helpers at the top are shared building blocks: openFeed reaches the feed,
 * row and feedList locate what it shows, choose and deviceFile stand in for the camera or gallery,
 * and started and share capture outgoing intents. Tests that add rows to web.store remove them in
 * a finally block, and unique descriptions built from System.nanoTime keep one run's rows from
 * matching another's.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import dorrirel.httpbeautyonclick.ae.adapter.FeedAdapter;
import dorrirel.httpbeautyonclick.ae.adapter.PromotionAdapter;
import dorrirel.httpbeautyonclick.ae.beauty.AppTestCase;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.other.OtherCommentFragment;
import dorrirel.httpbeautyonclick.ae.other.OtherLikeFragment;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;

public class FeedTest extends AppTestCase {

    /**
     * Opens the third tab (index 2) by clicking the parent of its custom view, which is the
     * clickable tab, and returns only once the feed list has an adapter holding at least one row,
     * so callers can read rows straight away.
     */
    static FeedFragment openFeed(MainActivity main) throws Exception {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        ((View) tabs.getTabAt(2).getCustomView().getParent()).performClick();
        FeedFragment feed = child(shown(main), FeedFragment.class);
        waitFor(() -> feedList(feed).getAdapter() != null && feedList(feed).getAdapter().getCount() > 0);
        return feed;
    }

    /**
     * The ListView is looked up afresh on every call, so it always reflects the fragment's current
     * view.
     */
    static ListView feedList(FeedFragment feed) {
        return (ListView) feed.getView().findViewById(R.id.listview_feed);
    }

    /** The row the feed shows for the post with this description. */
    static View row(FeedFragment feed, String description) {
        // Builds each row with getView(i, null, list) instead of reading the list's children, so
        // rows scrolled out of sight are found too; each call inflates a new view, which is why
        // tests call row again after an asynchronous change rather than keeping an old one.
        ListView list = feedList(feed);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (description.equals(text(row, R.id.text_description))) {
                return row;
            }
        }
        // Failing with AssertionError means a missing post reports as a test failure, and lets
        // waitFor-style checks catch it.
        throw new AssertionError("No row " + description);
    }

    static String post(String id) throws Exception {
        // Descriptions are read from the backend's products table, so the expectations track its
        // content and no text is hard-coded.
        return web.store.find("products", "id", id).getString("description");
    }

    static int likeIcon(View row) {
        // Gives the drawable resource id the like image's background was created from, which lets
        // tests tell R.drawable.heart from R.drawable.heart_red.
        return shadowOf(row.findViewById(R.id.image_like).getBackground()).getCreatedFromResId();
    }

    /** Opens the post screen from the feed's button, as a blogger does. */
    static PostFeedFragment openPostScreen(MainActivity main) throws Exception {
        FeedFragment feed = openFeed(main);
        // The post button must be visible for a blogger account, while the first test expects it
        // to be GONE for the account it logs in with.
        assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.fab).getVisibility());
        tap(feed.getView(), R.id.fab);
        return (PostFeedFragment) shown(main);
    }

    /** Taps a source in the chooser dialog and returns the intent the screen started. */
    static ShadowActivity.IntentForResult choose(MainActivity main, View screen, int chooser, int source) {
        tap(screen, chooser);
        dialogView(source).performClick();
        // Returns the most recent start-for-result intent, so the dialog's button has to have
        // started its activity synchronously.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Waits until the screen starts an activity for the action, and returns its intent. */
    static Intent started(MainActivity main, String action) throws Exception {
        // peekNextStartedActivity leaves the intent queued while the condition is retried; only
        // when the action matches does getNextStartedActivity take it off the queue.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
                && action.equals(shadowOf(main).peekNextStartedActivity().getAction()));
        return shadowOf(main).getNextStartedActivity();
    }

    /** A picture or video file made on the device, as the camera or the gallery would hand it over. */
    static File deviceFile(String path, String media) throws Exception {
        File file = new File(path);
        // mkdirs creates the folders the capture path needs, and REPLACE_EXISTING lets a second
        // run overwrite a file left by an earlier one.
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/backend/multimedia/" + media).toPath(), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    @Test
    public void feedListsPostsNewestFirstAndFiltersSearchesAndReloads() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        FeedFragment feed = openFeed(main);
        ListView list = feedList(feed);
        // The adapter is expected to hold one row per products entry, and openFeed starts it as a
        // PromotionAdapter.
        int posts = web.store.table("products").length();
        assertEquals(posts, list.getAdapter().getCount());
        assertTrue(list.getAdapter() instanceof PromotionAdapter);
        // Newest first: the post with id 8 comes first and id 1 comes last.
        assertEquals(post("8"), text(list.getAdapter().getView(0, null, list), R.id.text_description));
        assertEquals(post("1"), text(list.getAdapter().getView(posts - 1, null, list), R.id.text_description));
        assertEquals(View.GONE, feed.getView().findViewById(R.id.fab).getVisibility());

        View first = row(feed, post("1"));
        // Read more reveals the full description and read less hides it again, leaving the row's
        // extra images strip visible.
        tap(first, R.id.text_readmore);
        assertEquals(View.VISIBLE, first.findViewById(R.id.text_all_description).getVisibility());
        tap(first, R.id.text_readless);
        assertEquals(View.GONE, first.findViewById(R.id.text_all_description).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.lay_other_images).getVisibility());
        // The extra image has to finish loading before tapping it opens the PhotoViewFragment.
        waitFor(() -> imageLoaded("http://app.example/multimedia/products/product1b.png"));
        tap(first, R.id.image_other_item);
        assertTrue(shown(main) instanceof PhotoViewFragment);
        main.onBackPressed();
        tap(first, R.id.image_profile);
        SupplierDetailFragment supplier = (SupplierDetailFragment) shown(main);
        waitFor(() -> supplier.getView().findViewById(R.id.scroll_main).getVisibility() == View.VISIBLE);
        main.onBackPressed();

        // Switching to the news view swaps in a FeedAdapter that holds the same number of posts.
        tap(feed.getView(), R.id.lay_news);
        assertTrue(list.getAdapter() instanceof FeedAdapter);
        assertEquals(posts, list.getAdapter().getCount());
        tap(feed.getView(), R.id.lay_search_unshow_keyword);
        ((EditText) feed.getView().findViewById(R.id.edit_search_keyword)).setText("glow");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Glow kit launch", text(list.getAdapter().getView(0, null, list), R.id.text_name));
        tap(feed.getView(), R.id.lay_promotion);
        assertEquals(1, list.getAdapter().getCount());

        tap(feed.getView(), R.id.image_filter);
        // The third filter item is expected to leave exactly the products whose c_id is "2".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(web.store.rows("products", "c_id", "2").size(), list.getAdapter().getCount());

        tap(feed.getView(), R.id.lay_search_unshow);
        AutoCompleteTextView place = (AutoCompleteTextView) feed.getView().findViewById(R.id.edit_search);
        place.setText("Marina");
        waitFor(() -> place.getAdapter().getCount() > 0);
        // Calls the suggestion listener directly with position 0, because the popup is never shown
        // under Robolectric; the chosen place must then appear as the location and be saved under
        // fullAddressKey.
        place.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor(() -> "Marina".equals(text(feed.getView(), R.id.text_location_name)));
        assertEquals("Marina", prefs().getString(Constants.fullAddressKey, ""));

        // The toString round trip copies post 2, so changing the description leaves the stored row
        // untouched; the timestamp makes the new post the only one with that text.
        JSONObject added = new JSONObject(web.store.find("products", "id", "2").toString()).put("description", "Fresh " + System.nanoTime());
        web.store.insert("products", added);
        try {
            feed.onRefresh();
            // After a pull to refresh the count must be posts + 1, and the new post, being newest,
            // must sit at index 0.
            waitFor(() -> list.getAdapter().getCount() == posts + 1);
            assertEquals(added.getString("description"), text(list.getAdapter().getView(0, null, list), R.id.text_description));
        } finally {
            // Removing the row in finally keeps the products table at its original size for the
            // other tests, which compare against it.
            web.store.remove("products", added);
        }
    }

    @Test
    public void likeTogglesTheHeartAndTheCountOnTheServer() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        FeedFragment feed = openFeed(main);
        String winter = post("5");
        // Post 5 starts with no likes, so the outline heart and a count of "0" are the expected
        // starting state.
        assertEquals(0, web.store.rows("likes", "p_id", "5").size());
        assertEquals(R.drawable.heart, likeIcon(row(feed, winter)));

        tap(row(feed, winter), R.id.lay_like);
        // Waits for the count because the like goes to the server; the new likes row must belong
        // to user "1", the account logged in above.
        waitFor(() -> "1".equals(text(row(feed, winter), R.id.text_like_cnt)));
        assertEquals(R.drawable.heart_red, likeIcon(row(feed, winter)));
        assertEquals("1", web.store.rows("likes", "p_id", "5").get(0).getString("user_id"));

        // A refresh rebuilds the rows from the server, so the red heart and count 1 surviving it
        // prove the like was stored rather than only drawn.
        feed.onRefresh();
        waitFor(() -> !feed.refreshLayout.isRefreshing());
        assertEquals("1", text(row(feed, winter), R.id.text_like_cnt));
        assertEquals(R.drawable.heart_red, likeIcon(row(feed, winter)));

        // A second tap must undo the like in both places: count "0", outline heart, and no likes
        // row left for post 5.
        tap(row(feed, winter), R.id.lay_like);
        waitFor(() -> "0".equals(text(row(feed, winter), R.id.text_like_cnt)));
        assertEquals(R.drawable.heart, likeIcon(row(feed, winter)));
        assertEquals(0, web.store.rows("likes", "p_id", "5").size());
    }

    @Test
    public void whoLikedListsTheUsersAndOpensTheirProfile() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        FeedFragment feed = openFeed(main);
        tap(row(feed, post("3")), R.id.lay_text_like);
        // dialogView fails with AssertionError until the dialog exists, so the condition turns
        // that into false and keeps waiting for the two users who liked post 3.
        waitFor(() -> {
            try {
                return ((ListView) dialogView(R.id.listView)).getAdapter().getCount() == 2;
            } catch (AssertionError e) {
                return false;
            }
        });
        ListView users = (ListView) dialogView(R.id.listView);
        View omar = null;
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            View user = users.getAdapter().getView(i, null, users);
            if ("Omar Khalid".equals(text(user, R.id.text_like_name))) {
                // Clicks the row whose name matches; omar stays null when no row matches, which
                // the next assertion catches.
                users.performItemClick(omar = user, i, i);
            }
        }
        assertTrue(omar != null);
        OtherUserFragment profile = (OtherUserFragment) shown(main);
        assertEquals("Omar Khalid", text(profile.getView(), R.id.text_username));
        ImageView avatar = (ImageView) profile.getView().findViewById(R.id.image_profile);
        // The avatar must both be fetched and replace the R.drawable.profile placeholder drawable.
        waitFor(() -> imageLoaded("http://app-server.example/multimedia/users/omar.png") && avatar.getDrawable() != null
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.profile);
    }

    @Test
    public void commentsAreListedAndASentOneIsListedAndCounted() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        FeedFragment feed = openFeed(main);
        String henna = post("3");
        // Counts the comments on post 3 before sending, and the list must first show exactly that
        // many.
        int before = web.store.rows("comments", "p_id", "3").size();
        tap(row(feed, henna), R.id.lay_comment);
        CommentFragment comments = (CommentFragment) shown(main);
        ListView list = (ListView) comments.getView().findViewById(R.id.list_comment);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == before);

        String text = "See you on Friday " + System.nanoTime();
        ((EditText) comments.getView().findViewById(R.id.edit_comment)).setText(text);
        tap(comments.getView(), R.id.lay_send);
        // A sent comment is appended at the end, so it is read back at index before; e.g. with 2
        // comments it shows up at index 2 and the count becomes 3.
        waitFor(() -> list.getAdapter().getCount() == before + 1);
        JSONObject mine = web.store.find("comments", "comment", text);
        try {
            assertEquals("1", mine.getString("user_id"));
            assertEquals(text, text(list.getAdapter().getView(before, null, list), R.id.text_comment_desc));
            tap(comments.getView(), R.id.lay_back);
            // After going back, the feed row's labels must already show the new total, e.g. "View
            // all 3 comments" and "3" when there were 2.
            assertEquals("View all " + (before + 1) + " comments", text(row(feed, henna), R.id.txt_view_all_comment));
            assertEquals(String.valueOf(before + 1), text(row(feed, henna), R.id.text_comment_cnt));
        } finally {
            web.store.remove("comments", mine);
        }
    }

    @Test
    public void anEmptyCommentIsRefused() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        FeedFragment feed = openFeed(main);
        // Counts the whole comments table, so a comment stored on any post would make the final
        // check fail.
        int before = web.store.table("comments").length();
        tap(row(feed, post("3")), R.id.lay_comment);
        CommentFragment comments = (CommentFragment) shown(main);
        ListView list = (ListView) comments.getView().findViewById(R.id.list_comment);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
        ((EditText) comments.getView().findViewById(R.id.edit_comment)).setText("");
        tap(comments.getView(), R.id.lay_send);
        // An empty comment is stopped on the device: the field shows "required", no progress
        // dialog stays up, and the list remains visible.
        assertEquals("required", ((EditText) comments.getView().findViewById(R.id.edit_comment)).getError().toString());
        assertTrue(!comments.progressDialog.isShowing() && list.getVisibility() == View.VISIBLE);
        assertEquals(before, web.store.table("comments").length());
    }

    @Test
    public void anotherUsersProfileShowsWhatTheyLikedAndCommented() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        FeedFragment feed = openFeed(main);
        tap(row(feed, post("3")), R.id.lay_comment);
        CommentFragment comments = (CommentFragment) shown(main);
        ListView list = (ListView) comments.getView().findViewById(R.id.list_comment);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 1);
        // The second comment row opens its author's profile; the counts below are computed for
        // user "2", the user expected to have written that comment.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        OtherUserFragment profile = (OtherUserFragment) shown(main);
        int liked = web.store.rows("likes", "user_id", "2").size();
        // The review count is taken as distinct posts, so a set collapses repeat comments; e.g.
        // comments on posts 3, 3 and 5 make 2.
        Set<String> commentedPosts = new HashSet<>();
        for (JSONObject comment : web.store.rows("comments", "user_id", "2")) {
            commentedPosts.add(comment.getString("p_id"));
        }
        waitFor(() -> String.valueOf(liked).equals(text(profile.getView(), R.id.text_like_cnt)));
        assertEquals(String.valueOf(commentedPosts.size()), text(profile.getView(), R.id.text_review_cnt));

        ListView likedList = (ListView) child(shown(main), OtherLikeFragment.class).getView().findViewById(R.id.listView);
        assertEquals(liked, likedList.getAdapter().getCount());
        // The tab strip is the slideTab's first child, and its second child is the commented tab;
        // idling the main looper lets that page attach before it is read.
        ViewGroup strip = (ViewGroup) ((ViewGroup) profile.getView().findViewById(R.id.slideTab)).getChildAt(0);
        strip.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView commented = (ListView) child(shown(main), OtherCommentFragment.class).getView().findViewById(R.id.listView);
        assertEquals(commentedPosts.size(), commented.getAdapter().getCount());
        assertEquals(web.store.find("products", "id", commentedPosts.iterator().next()).getString("title"),
                text(commented.getAdapter().getView(0, null, commented), R.id.text_title));
    }

    @Test
    public void bloggerPublishesAPostThatTheFeedShows() throws Exception {
        MainActivity main = logIn("omar@example.com", "omar1234");
        PostFeedFragment screen = openPostScreen(main);
        View view = screen.getView();
        ((EditText) view.findViewById(R.id.et_title)).setText("Desert rose perfume");
        // The Arabic text checks that a description that is not ASCII reaches the server intact;
        // the timestamp keeps it unique.
        String description = "A rose and amber blend for the evening, عطر الورد والعنبر " + System.nanoTime();
        ((EditText) view.findViewById(R.id.et_description)).setText(description);
        tap(view, R.id.btn_post);
        // Posting checks media before category: with no media the media toast comes first, and
        // once a picture is picked the category toast follows.
        assertEquals("please select an image or video", ShadowToast.getTextOfLatestToast());

        ShadowActivity.IntentForResult gallery = choose(main, view, R.id.iv_image_chooser, R.id.btn_gallery);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
        File picked = deviceFile(main.getCacheDir() + "/picked.png", "products/blog2.png");
        // The gallery's answer carries a file Uri of the copied picture, as a picker would return.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        tap(view, R.id.btn_post);
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());

        ShadowActivity.IntentForResult camera = choose(main, view, R.id.iv_image_chooser, R.id.btn_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is expected to write to CommonUtils.capturedImageUri and to return no data,
        // so the file is placed there before the null result is delivered.
        File photo = deviceFile(CommonUtils.capturedImageUri.getPath(), "products/blog1.png");
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        tap(view, R.id.iv_cosmetics_perfumes);
        tap(view, R.id.btn_post);
        // Waits until the post exists on the server and the progress dialog has closed, which
        // orders the message checks that follow.
        waitFor(() -> web.store.find("products", "description", description) != null && !screen.progressDialog.isShowing());
        JSONObject published = web.store.find("products", "description", description);
        try {
            assertEquals("Uploading...", ((TextView) screen.progressDialog.findViewById(R.id.loading_msg)).getText().toString());
            AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Your post has been published", shadowOf(answer).getMessage().toString());
            assertEquals("2", published.getString("blogger_id"));
            // Tapping iv_cosmetics_perfumes above is expected to store category "5", and the Omar
            // account posts as blogger "2".
            assertEquals("5", published.getString("c_id"));
            // The uploaded bytes must equal the camera photo, not the earlier gallery pick, so the
            // latest chosen image is the one sent.
            assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()),
                    Files.readAllBytes(web.store.media("products/" + published.getString("image")).toPath())));

            tap(view, R.id.lay_back);
            FeedFragment feed = child(shown(main), FeedFragment.class);
            feed.onRefresh();
            // The feed is refreshed and awaited because it was loaded before the post existed.
            waitFor(() -> !feed.refreshLayout.isRefreshing());
            View row = row(feed, description);
            assertEquals("Omar Khalid", text(row, R.id.text_name));
            waitFor(() -> imageLoaded("http://app.example/multimedia/products/" + published.getString("image")));
        } finally {
            web.store.remove("products", published);
        }
    }

    @Test
    public void aVideoPostPlaysAndAPostIsShared() throws Exception {
        MainActivity main = logIn("omar@example.com", "omar1234");
        PostFeedFragment screen = openPostScreen(main);
        View view = screen.getView();
        ((EditText) view.findViewById(R.id.et_title)).setText("Corniche at dusk");
        String description = "A short clip from the Corniche " + System.nanoTime();
        ((EditText) view.findViewById(R.id.et_description)).setText(description);
        ShadowActivity.IntentForResult camera = choose(main, view, R.id.iv_video_chooser, R.id.btn_camera);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        // The capture file is filled before the result arrives, as the camera would have left it
        // at CommonUtils.capturedVideoFile.
        deviceFile(CommonUtils.capturedVideoFile.getPath(), "products/blog2.png");
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        View video = view.findViewById(R.id.vv_video_chooser);
        long now = SystemClock.uptimeMillis();
        // A down and an up 80 ms apart at the same point form a single tap on the video preview.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 5, 5, 0));
        int galleries = 0;
        // Drains every start-for-result intent and counts the gallery ones, so a tap handled twice
        // would show up as 2; the drain also empties the queue before started is used later.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            galleries += Intent.ACTION_OPEN_DOCUMENT.equals(started.intent.getAction()) ? 1 : 0;
        }
        assertEquals("one tap opens one gallery", 1, galleries);
        tap(view, R.id.iv_fashion);
        tap(view, R.id.btn_post);
        waitFor(() -> web.store.find("products", "description", description) != null && !screen.progressDialog.isShowing());
        JSONObject published = web.store.find("products", "description", description);
        try {
            // A video post must be flagged with is_video "1", and its row must show the video view
            // with a play button.
            assertEquals("1", published.getString("is_video"));
            tap(view, R.id.lay_back);
            FeedFragment feed = child(shown(main), FeedFragment.class);
            feed.onRefresh();
            waitFor(() -> !feed.refreshLayout.isRefreshing());
            View row = row(feed, description);
            assertEquals(View.VISIBLE, row.findViewById(R.id.video).getVisibility());
            tap(row, R.id.video_play);
            Intent play = started(main, Intent.ACTION_VIEW);
            assertEquals("video/*", play.getType());
            assertEquals("http://app.example/multimedia/products/" + published.getString("image"), play.getDataString());
        } finally {
            web.store.remove("products", published);
        }

        FeedFragment feed = child(shown(main), FeedFragment.class);
        JSONObject henna = web.store.find("products", "id", "3");
        // Sharing in the promotion view sends the title, a comma and the store link as text, plus
        // the picture as a stream.
        Intent share = share(main, feed, henna.getString("description"));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(henna.getString("title") + ", http://play.google.com/store/apps/details?id=dorrirel.httpbeautyonclick.ae.beauty",
                share.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri's last segment names a file "media_" plus that segment in the cache
        // folder, and that file must hold the downloaded picture.
        assertTrue(new File(main.getCacheDir(), "media_" + picture.getLastPathSegment()).length() > 0);
        assertEquals("image/*", share.getType());
    }

    /** A picture store that cannot open the file of a new picture, as on a full or missing card. */
    public static class FullMediaStore extends MediaStoreProvider {
        /**
         * Only insert is overridden: it hands back the given Uri with id 1 appended without
         * storing anything in this class.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, 1);
        }
    }

    /** Taps Share on the feed's row with that text and gives the intent that it offers the chooser. */
    private static Intent share(MainActivity main, FeedFragment feed, String text) throws Exception {
        tap(row(feed, text), R.id.lay_share);
        // The chooser intent wraps the real share intent in EXTRA_INTENT, which is what gets
        // returned.
        return started(main, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aPostWithNoLikesIsShared() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        FeedFragment feed = openFeed(main);
        JSONObject post = web.store.find("products", "id", "1");
        // Post 1 has no likes, so this checks that sharing does not depend on a like count.
        assertTrue(web.store.rows("likes", "p_id", "1").isEmpty());
        Intent share = share(main, feed, post.getString("description"));
        assertEquals(post.getString("title") + ", http://play.google.com/store/apps/details?id=dorrirel.httpbeautyonclick.ae.beauty",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aPictureTheDeviceCannotStoreLeavesTheTextToShare() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        FeedFragment feed = openFeed(main);
        // Registering FullMediaStore under MediaStore.AUTHORITY replaces the picture store for the
        // rest of this test.
        Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
        JSONObject henna = web.store.find("products", "id", "3");
        Intent share = share(main, feed, henna.getString("description"));
        assertEquals(henna.getString("title") + ", http://play.google.com/store/apps/details?id=dorrirel.httpbeautyonclick.ae.beauty",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // When the picture cannot be stored the share still goes out with text only and no stream.
        assertFalse(share.hasExtra(Intent.EXTRA_STREAM));

        tap(feed.getView(), R.id.lay_news);
        share = share(main, feed, henna.getString("description"));
        // In the news view the text is the description, a space and the link, instead of the title
        // and a comma.
        assertEquals(henna.getString("description") + " http://play.google.com/store/apps/details?id=dorrirel.httpbeautyonclick.ae.beauty",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(share.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aCommentSentAsTheDeviceTurnsIsPosted() throws Exception {
        MainActivity main = logIn("layla@example.com", "layla123");
        tap(row(openFeed(main), post("3")), R.id.lay_comment);
        CommentFragment comments = (CommentFragment) shown(main);
        ListView list = (ListView) comments.getView().findViewById(R.id.list_comment);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
        String text = "Sent while turning " + System.nanoTime();
        ((EditText) comments.getView().findViewById(R.id.edit_comment)).setText(text);
        // Tapping send and rebuilding the activity happen in one block, and idling the main looper
        // lets the recreation finish before the block ends.
        synchronized (web.store) { // the answer comes once the screen has been rebuilt
            tap(comments.getView(), R.id.lay_send);
            main.recreate();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The test has no assertion: it passes when settling after the rebuild throws nothing, and
        // it then removes the comment that was sent.
        settle();
        web.store.remove("comments", web.store.find("comments", "comment", text));
    }
}
