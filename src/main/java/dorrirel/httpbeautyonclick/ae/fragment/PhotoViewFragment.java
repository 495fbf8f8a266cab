/*
 * Shows a list of image URLs as a full-screen swipeable gallery that opens at a chosen index.
 * newInstance stores the list and the index; onActivityCreated reads them and calls setupPager,
 * which swaps the pager's scroller and attaches a FragmentStatePagerAdapter that makes one
 * PhotoPageFragment per URL. Each page loads its image through the static ImageLoader set in the
 * outer onCreateView, so the outer view must exist before any page is created. The back area hands
 * control to the activity's back handling.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.FixedDurationScroller;
import dorrirel.httpbeautyonclick.ae.utility.TouchImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoViewFragment extends Fragment {
    ViewPager viewPager;
    /**
     * Replaced by the "list" argument in onActivityCreated; getCount calls size on it, so that
     * argument must be non-null.
     */
    ArrayList<String> imageUrls = new ArrayList<String>();
    static ProgressDialog progressDialog;
    /**
     * Static so that the static nested PhotoPageFragment can reach it without a reference to this
     * fragment.
     */
    static ImageLoader imageLoader;
    PhotoPagerAdapter pagerAdapter;
    int selectedPosition;
    RelativeLayout backLayout;

    public static Fragment newInstance(ArrayList<String> list, int selectedPosition) {
        Fragment fragment = new PhotoViewFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("list", list);
        args.putInt("selected_position", selectedPosition);
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * The reflective swap targets the private mScroller field; any failure is swallowed, and the
     * pager then keeps its default scroller.
     */
    private void setupPager() {
        // Replace the pager's private scroller through reflection
        try {
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(viewPager.getContext());
            f.set(viewPager, scroller);
        } catch (Exception e) {
        }

        pagerAdapter = new PhotoPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Set after the adapter is attached, since before that the pager has no pages; ViewPager
        // clamps the index, so position 7 with 5 URLs opens the last page, index 4.
        viewPager.setCurrentItem(selectedPosition);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                viewPager.setCurrentItem(arg0, false);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }


    /**
     * Static with its state kept in arguments, so the framework can rebuild it; onCreate reads
     * them before onCreateView uses them.
     */
    public static class PhotoPageFragment extends Fragment {
        private int layoutId;
        private String imageUrl;
        private int position;
        private TouchImageView image;


        public static PhotoPageFragment newInstance(int layoutId, String imageUrl, int position) {
            PhotoPageFragment frag = new PhotoPageFragment();

            Bundle args = new Bundle();
            args.putInt("layoutId", layoutId);
            // The URL is stored under "guidanceImgId", and onCreate reads that same key, so the
            // two must stay in step.
            args.putString("guidanceImgId", imageUrl);
            args.putInt("position", position);
            frag.setArguments(args);

            return frag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout passed in (item_other from the adapter) must contain a TouchImageView
            // with id image, or the cast fails or image is null.
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(layoutId, container, false);
            image = (TouchImageView) viewGroup.findViewById(R.id.image);
            imageLoader.displayImage(imageUrl, image);
            return viewGroup;

        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            layoutId = getArguments().getInt("layoutId");
            imageUrl = getArguments().getString("guidanceImgId");
            position = getArguments().getInt("position");


        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photoview, container, false);
        backLayout = (RelativeLayout) view.findViewById(R.id.lay_back);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Sets the static loader that every page uses; ImageLoader must already be initialised
        // with a configuration, or displayImage throws.
        imageLoader = ImageLoader.getInstance();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.exitOnBack = false;
        imageUrls = getArguments().getStringArrayList("list");
        selectedPosition = getArguments().getInt("selected_position");

        setupPager();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each position to the last fragment getItem built for it; a page rebuilt later
         * overwrites its entry.
         */
        Map<Integer, Fragment> fragmentsByPosition = new HashMap<Integer, Fragment>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        /**
         * Called only when the state adapter needs a new page, so a fresh PhotoPageFragment is
         * made each time rather than reused.
         */
        @Override
        public Fragment getItem(int pos) {
            Fragment f = PhotoPageFragment.newInstance(R.layout.item_other, imageUrls.get(pos), pos);
            fragmentsByPosition.put(pos, f);
            return f;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared while the gallery is in front; HomeAdminFragment sets mainTabShown back to true
        // when it resumes.
        Constants.mainTabShown = false;
        Constants.discoverShown = false;
    }
}
