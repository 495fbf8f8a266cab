package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.r;
import android.support.v4.app.u;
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

import com.b.b.b.d_2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoViewFragment extends Fragment {
    ViewPager viewPager;
    ArrayList<String> imageUrls = new ArrayList<String>();
    static ProgressDialog progressDialog;
    static d_2 imageLoader;
    PhotoPagerAdapter pagerAdapter;
    int selectedPosition;
    RelativeLayout backLayout;

    public static Fragment newInstance(ArrayList<String> list, int selectedPosition) {
        Fragment fragment = new PhotoViewFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("list", list);
        args.putInt("selected_position", selectedPosition);
        fragment.g(args);
        return fragment;
    }



    private void setupPager() {
        // Replace the pager's private scroller through reflection
        try {
            Field f = ViewPager.class.getDeclaredField("m");
            f.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(viewPager.getContext());
            f.set(viewPager, scroller);
        } catch (Exception e) {
        }

        pagerAdapter = new PhotoPagerAdapter(m());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectedPosition);
        viewPager.setOnPageChangeListener(new ViewPager.f() {
            @Override
            public void b(int arg0) {
                viewPager.a(arg0, false);
            }

            @Override
            public void a(int arg0, float arg1, int arg2) {
            }

            @Override
            public void a(int arg0) {
            }
        });
    }


    public static class PhotoPageFragment extends Fragment {
        private int layoutId;
        private String guidanceImgId;
        private int position;
        private TouchImageView image;


        public static PhotoPageFragment newInstance(int layoutId, String guidanceImgId, int position) {
            PhotoPageFragment frag = new PhotoPageFragment();

            Bundle args = new Bundle();
            args.putInt("layoutId", layoutId);
            args.putString("guidanceImgId", guidanceImgId);
            args.putInt("position", position);
            frag.g(args);

            return frag;
        }

        @Override
        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(layoutId, container, false);
            image = (TouchImageView) viewGroup.findViewById(R.id.image);
            imageLoader.a(guidanceImgId, image);
            return viewGroup;

        }


        @Override
        public void a(Bundle savedInstanceState) {
            super.a(savedInstanceState);
            layoutId = h().getInt("layoutId");
            guidanceImgId = h().getString("guidanceImgId");
            position = h().getInt("position");


        }
    }


    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photoview, container, false);
        backLayout = (RelativeLayout) view.findViewById(R.id.lay_back);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        imageLoader = d_2.a();
        return view;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        progressDialog = new ProgressDialog(j(), R.style.LoadingDialogTheme);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }


    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        MainActivity.exitOnBack = false;
        imageUrls = h().getStringArrayList("list");
        selectedPosition = h().getInt("selected_position");

        setupPager();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                j().onBackPressed();
            }
        });
    }

    private class PhotoPagerAdapter extends u {
        Map<Integer, Fragment> fragmentsByPosition = new HashMap<Integer, Fragment>();

        public PhotoPagerAdapter(r fm) {
            super(fm);
        }

        @Override
        public int b() {
            return imageUrls.size();
        }

        @Override
        public Fragment a(int pos) {
            Fragment f = PhotoPageFragment.newInstance(R.layout.item_other, imageUrls.get(pos), pos);
            fragmentsByPosition.put(pos, f);
            return f;
        }
    }

    @Override
    public void s() {
        super.s();
        Constants.featureFlagOne = false;
        Constants.featureFlagSix = false;
    }
}
