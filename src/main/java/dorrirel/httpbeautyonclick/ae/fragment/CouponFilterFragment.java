/*
 * Lets the user narrow the coupon list by minimum discount, maximum distance and five categories,
 * then fetches the matching coupons from a web service. onCreateView finds the views, restores the
 * last applied filter from shared preferences and wires the controls through setupListeners. The
 * switches and seek bars only write fields of this fragment, and nothing is sent until apply is
 * pressed. FilterTask then shows the loading dialog, posts those fields on a background thread,
 * and on the UI thread rebuilds MainActivity's services list, hands it to couponsFragment and
 * saves the filter. onTaskFinished hides the dialog and, after a successful load, leaves the
 * screen through the back layout.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.model.Record;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import com.kyleduo.switchbutton.SwitchButton;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponFilterFragment extends Fragment
{
    /**
     * Copied from the fragment arguments in onCreate when arguments are present.
     */
    private String param1;
    private String param2;

    /**
     * The progress of the discount bar becomes maxPrice and the progress of the distance bar
     * becomes maxKm, through the listeners set in setupListeners.
     */
    AppCompatSeekBar discountSeekBar;
    AppCompatSeekBar distanceSeekBar;

    TextView discountRangeText;
    TextView distanceRangeText;

    /**
     * Preset labels that only move discountSeekBar to 0, 25, 50, 75 or 100, so the bar's listener
     * updates the text and maxPrice.
     */
    TextView autoDiscountText;
    TextView discount25Text;
    TextView discount50Text;
    TextView discount75Text;
    TextView discount100Text;

    /**
     * Preset labels that only move distanceSeekBar to 0, 5, 10, 15 or 20.
     */
    TextView autoDistanceText;
    TextView distance5kmText;
    TextView distance10kmText;
    TextView distance15kmText;
    TextView distance20kmText;

    TextView selectAllText;
    TextView clearFilterText;

    RelativeLayout backLayout;

    Button applyFilterButton;

    SwitchButton fashionSwitch, aestheticSwitch, beautySalonSwitch, accessoriesSwitch, cosmeticsSwitch;
    /**
     * True while the matching switch is on. When all five are false, FilterTask asks for every
     * category, and each flag is saved under its own preference key after a successful load.
     */
    boolean fashionSelected = false;
    boolean beautySalonSelected = false;
    boolean aestheticSelected = false;
    boolean accessoriesSelected = false;
    boolean cosmeticsSelected = false;

    /**
     * Stores the last applied filter under the keys filter_max_price, filter_max_km and one
     * boolean per category, in a private file named after the app_name string.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    /**
     * Set to true only after a response has been parsed and the filter saved; onTaskFinished reads
     * it to decide whether to leave the screen.
     */
    boolean couponsLoaded = false;
    /**
     * Each id is 0 while its switch is off and a fixed number while it is on: accessories 1,
     * cosmetics 2, fashion 3, beauty salon 4, aesthetic 5. All five are always sent, in that
     * order.
     */
    private int fashionCategoryId;
    private int beautySalonCategoryId;
    private int accessoriesCategoryId;
    private int cosmeticsCategoryId;
    /**
     * Holds the discount bar's progress as text; it is sent as min_price and parsed back to an int
     * when saved, which works because it is only ever set from String.valueOf of an int.
     */
    private String maxPrice = "0";
    private int aestheticCategoryId = 0;
    /**
     * Holds the distance bar's progress as text; it is sent as max_km and saved as an int.
     */
    private String maxKm = "0";
    // The Coupons screen that opened this one; it is handed the matching coupons.
    CouponsFragment couponsFragment;

    /**
     * Called at the end of showResults on both success and failure, so the loading dialog is
     * always dismissed; only a successful load triggers the back navigation.
     */
    public void onTaskFinished()
    {
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        // Clicking backLayout runs its listener, which calls the activity's onBackPressed and so
        // closes this screen.
        if (couponsLoaded)
        {
            backLayout.callOnClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.coupon_filter, container, false);

        discountSeekBar = (AppCompatSeekBar) view.findViewById(R.id.seekbar_discount_range);
        distanceSeekBar = (AppCompatSeekBar) view.findViewById(R.id.seekbar_distance_radius);

        discountRangeText = (TextView) view.findViewById(R.id.txt_discount_range);
        distanceRangeText = (TextView) view.findViewById(R.id.txt_distance_range);

        autoDiscountText = (TextView) view.findViewById(R.id.txt_auto_discount);
        discount25Text = (TextView) view.findViewById(R.id.txt_25);
        discount50Text = (TextView) view.findViewById(R.id.txt_50);
        discount75Text = (TextView) view.findViewById(R.id.txt_75);
        discount100Text = (TextView) view.findViewById(R.id.txt_100);

        autoDistanceText = (TextView) view.findViewById(R.id.txt_auto_distance);
        distance5kmText = (TextView) view.findViewById(R.id.txt_5km);
        distance10kmText = (TextView) view.findViewById(R.id.txt_10km);
        distance15kmText = (TextView) view.findViewById(R.id.txt_15km);
        distance20kmText = (TextView) view.findViewById(R.id.txt_20km);

        // Opened before the switches are read, because the restore steps below and the saving in
        // showResults both use it.
        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        accessoriesSwitch = (SwitchButton) view.findViewById(R.id.sb_jewelry);
        cosmeticsSwitch = (SwitchButton) view.findViewById(R.id.sb_cosmetics);
        fashionSwitch = (SwitchButton) view.findViewById(R.id.sb_fashion);
        beautySalonSwitch = (SwitchButton) view.findViewById(R.id.sb_Beauty);
        aestheticSwitch = (SwitchButton) view.findViewById(R.id.sb_aesthetic);

        selectAllText = (TextView) view.findViewById(R.id.txt_select_all_category);
        clearFilterText = (TextView) view.findViewById(R.id.txt_clear_filter);

        applyFilterButton = (Button) view.findViewById(R.id.btn_apply_filter);

        // Every switch starts with the selected look; each listener below swaps to the plain
        // drawables when its switch is turned off.
        accessoriesSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
        accessoriesSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
        fashionSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
        fashionSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
        cosmeticsSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
        cosmeticsSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
        beautySalonSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
        beautySalonSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
        aestheticSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
        aestheticSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));

        // Each switch listener keeps three things together: the drawables, the selected flag and
        // the category id. With accessories on, the id is 1; with it off, the id is 0.
        accessoriesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    accessoriesSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                    accessoriesSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                    accessoriesSelected = true;
                    accessoriesCategoryId = 1;
                }
                else
                {
                    accessoriesSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                    accessoriesSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                    accessoriesSelected = false;
                    accessoriesCategoryId = 0;
                }

            }
        });

        fashionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    fashionSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                    fashionSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                    fashionSelected = true;
                    fashionCategoryId = 3;
                }
                else
                {
                    fashionSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                    fashionSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                    fashionSelected = false;
                    fashionCategoryId = 0;
                }
            }
        });

        cosmeticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    cosmeticsSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                    cosmeticsSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                    cosmeticsSelected = true;
                    cosmeticsCategoryId = 2;
                } else
                {
                    cosmeticsSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                    cosmeticsSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                    cosmeticsSelected = false;
                    cosmeticsCategoryId = 0;
                }
            }
        });

        beautySalonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    beautySalonSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                    beautySalonSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                    beautySalonSelected = true;
                    beautySalonCategoryId = 4;
                } else
                {
                    beautySalonSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                    beautySalonSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                    beautySalonSelected = false;
                    beautySalonCategoryId = 0;
                }
            }
        });

        aestheticSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    aestheticSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                    aestheticSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                    aestheticSelected = true;
                    aestheticCategoryId = 5;
                } else
                {
                    aestheticSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                    aestheticSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                    aestheticSelected = false;
                    aestheticCategoryId = 0;
                }
            }
        });

        // Runs the filter request. Leaving the screen happens in onTaskFinished once the task
        // ends, because on a first press couponsLoaded is still false here while the task has only
        // just been queued.
        applyFilterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new FilterTask().execute();

                if (couponsLoaded)
                {
                    backLayout.callOnClick();
                }
            }
        });

        // Found after the apply listener is created, which works because that listener reads
        // backLayout only when clicked.
        backLayout = (RelativeLayout) view.findViewById(R.id.lay_back);

        // The seek bar listeners are attached later in setupListeners, so this setProgress does
        // not update maxPrice. The field is therefore filled directly from the same stored value;
        // with nothing saved, both are 0.
        discountSeekBar.setProgress(preferences.getInt("filter_max_price", 0));
        maxPrice = String.valueOf(preferences.getInt("filter_max_price", 0));

        distanceSeekBar.setProgress(preferences.getInt("filter_max_km", 0));
        maxKm = String.valueOf(preferences.getInt("filter_max_km", 0));

        // The flag and id are set explicitly as well as checking the switch, so they match the
        // saved state whether or not the switch's listener fires.
        if (preferences.getBoolean("filter_accessories", false))
        {
            accessoriesSwitch.setChecked(true);
            accessoriesSelected = true;
            accessoriesSwitch.setChecked(true);
            accessoriesCategoryId = 1;
        }
        else
        {
            accessoriesSwitch.setChecked(false);
        }

        if (preferences.getBoolean("filter_aesthetic", false))
        {
            aestheticSwitch.setChecked(true);
            aestheticSelected = true;
            aestheticSwitch.setChecked(true);
            aestheticCategoryId = 5;
        }
        else
        {
            aestheticSwitch.setChecked(false);
        }

        if (preferences.getBoolean("filter_beauty_salon", false))
        {
            beautySalonSwitch.setChecked(true);
            beautySalonSelected = true;
            beautySalonSwitch.setChecked(true);
            beautySalonCategoryId = 4;
        }
        else
        {
            beautySalonSwitch.setChecked(false);
        }

        if (preferences.getBoolean("filter_cosmetics_perfumes", false))
        {
            cosmeticsSwitch.setChecked(true);
            cosmeticsSelected = true;
            cosmeticsSwitch.setChecked(true);
            cosmeticsCategoryId = 2;
        }
        else
        {
            cosmeticsSwitch.setChecked(false);
        }

        if (preferences.getBoolean("filter_fashion", false))
        {
            fashionSwitch.setChecked(true);
            fashionSelected = true;
            fashionSwitch.setChecked(true);
            fashionCategoryId = 3;
        }

        else
        {
            fashionSwitch.setChecked(false);
        }

        // Attached after the restore steps, so restoring the seek bar progress does not go through
        // their listeners.
        setupListeners();

        return view;
    }

    void setupListeners()
    {
        // Leaves the screen through the activity's back handling; onTaskFinished triggers this
        // same listener after a successful load.
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });

        // Each progress change rewrites the label and maxPrice. For example, moving the bar to 25
        // shows "25%" and later sends min_price=25.
        discountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                discountRangeText.setText(String.valueOf(progress) + "%");
                maxPrice = String.valueOf(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        // Works the same way for distance: progress 10 shows "10 K.M" and later sends max_km=10.
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                distanceRangeText.setText(String.valueOf(progress) + " K.M");
                maxKm = String.valueOf(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        autoDiscountText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                discountSeekBar.setProgress(0);
            }
        });
        discount25Text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                discountSeekBar.setProgress(25);
            }

        });
        discount50Text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                discountSeekBar.setProgress(50);
            }

        });
        discount75Text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                discountSeekBar.setProgress(75);
            }

        });
        discount100Text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                discountSeekBar.setProgress(100);
            }

        });

        autoDistanceText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                distanceSeekBar.setProgress(0);
            }
        });
        distance5kmText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                distanceSeekBar.setProgress(5);
            }

        });
        distance10kmText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                distanceSeekBar.setProgress(10);
            }

        });
        distance15kmText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                distanceSeekBar.setProgress(15);
            }

        });
        distance20kmText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                distanceSeekBar.setProgress(20);
            }

        });

        // Sets the flags and ids directly as well as checking each switch, because setChecked on a
        // switch that is already on does not change its state.
        selectAllText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fashionSelected = true;
                beautySalonSelected = true;
                aestheticSelected = true;
                accessoriesSelected = true;
                cosmeticsSelected = true;

                fashionSwitch.setChecked(true);
                cosmeticsSwitch.setChecked(true);
                beautySalonSwitch.setChecked(true);
                aestheticSwitch.setChecked(true);
                accessoriesSwitch.setChecked(true);

                fashionCategoryId = 3;
                beautySalonCategoryId = 4;
                aestheticCategoryId = 5;
                accessoriesCategoryId = 1;
                cosmeticsCategoryId = 2;
            }
        });

        // Turns every category switch on and puts both bars back to 0. maxPrice and maxKm are also
        // set directly, because setProgress(0) on a bar already at 0 does not change its progress,
        // so its listener would not update them.
        clearFilterText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fashionSwitch.setChecked(true);
                cosmeticsSwitch.setChecked(true);
                beautySalonSwitch.setChecked(true);
                aestheticSwitch.setChecked(true);
                accessoriesSwitch.setChecked(true);

                discountSeekBar.setProgress(0);
                maxPrice = "0";
                maxKm = "0";
                distanceSeekBar.setProgress(0);
            }
        });
    }

    /**
     * Created in onCreate and reused for every request; showLoading and onTaskFinished both expect
     * it to exist.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }

        // Not cancelable by back press or an outside touch, so the dialog stays up until
        // onTaskFinished dismisses it.
        progressDialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The isShowing check prevents showing the dialog a second time if apply is pressed again
     * while a request is still running.
     */
    public void showLoading()
    {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            // Set after show, so the dialog_loading layout replaces the default progress content
            // that is built when the dialog is first shown.
            progressDialog.setContentView(R.layout.dialog_loading);
        }
    }

    /**
     * Posts the current filter fields off the UI thread in doInBackground, then parses the reply
     * and updates the UI and preferences in onPostExecute. The fields are read when the background
     * work runs, not when the task is created.
     */
    class FilterTask extends AsyncTask<Void, Void, String>
    {
        protected String fetchCoupons(Void... params)
        {
            String response = null;

            HttpHelper httpHelper = new HttpHelper();

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // With no category selected, every category id is requested. Otherwise all five slots
            // are sent, with 0 for switches that are off; for example, fashion and aesthetic alone
            // give "0,0,3,0,5".
            if (!beautySalonSelected && !fashionSelected && !cosmeticsSelected && !accessoriesSelected && !aestheticSelected)
            {
                nameValuePairs.add(new BasicNameValuePair("cat_id", "1,2,3,4,5"));
            }
            else
            {
                nameValuePairs.add(new BasicNameValuePair("cat_id", String.valueOf(accessoriesCategoryId) + "," + String.valueOf(cosmeticsCategoryId) + "," + String.valueOf(fashionCategoryId) + "," + String.valueOf(beautySalonCategoryId) + "," + String.valueOf(aestheticCategoryId)));
            }
            // The discount bar sets the lower bound, and the upper bound is fixed at 100. With the
            // bar at 50, the request carries min_price=50 and max_price=100, along with min_km=0
            // and max_km taken from the distance bar.
            nameValuePairs.add(new BasicNameValuePair("min_price", String.valueOf(maxPrice)));
            nameValuePairs.add(new BasicNameValuePair("max_price", String.valueOf("100")));
            nameValuePairs.add(new BasicNameValuePair("min_km", String.valueOf(0)));
            nameValuePairs.add(new BasicNameValuePair("max_km", String.valueOf(maxKm)));

            try
            {
                // A MalformedURLException leaves response as null, and showResults then shows the
                // no-data message.
                response = httpHelper.post(new URL("http://api.example/webservice/coupon_filter.php"), nameValuePairs);
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }

            return response;
        }

        /**
         * Runs on the UI thread. It only touches the activity if the fragment is still attached,
         * and it always finishes by calling onTaskFinished.
         */
        protected void showResults(String result)
        {
            if (result != null && getActivity() != null)
            {
                // The shared list is emptied before parsing, so it holds only this response's
                // coupons. This also means it is emptied when the parsing below then fails.
                if (((MainActivity) getActivity()).services.size() > 0)
                {
                    ((MainActivity) getActivity()).services.clear();
                }

                try
                {
                    // The reply must be a JSON array whose element 0 is the coupon list and
                    // element 1 is the supplier list.
                    JSONArray jsonArray = new JSONArray(result);
                    JSONArray jsonArrayCoupons = jsonArray.getJSONArray(0);
                    JSONArray jsonArraySuppliers = jsonArray.getJSONArray(1);

                    // Builds one Record per coupon, in the order the server returned them.
                    for (int i = 0; i < jsonArrayCoupons.length(); i++)
                    {
                        // Each element is read as text and parsed into its own JSONObject.
                        JSONObject record = new JSONObject(jsonArrayCoupons.getString(i));

                        Record tmpRecord = new Record();

                        // Coupon keys go into Record setters whose names do not match them; for
                        // example, cpn_price goes into setCode and supplier_id into setUrl. Code
                        // that reads services must use the same mapping. A missing key, or a
                        // cpn_redeemed value that is not an int, throws JSONException.
                        tmpRecord.setName(record.getString("cpn_id"));
                        tmpRecord.setCode(record.getString("cpn_price"));
                        tmpRecord.setLabel(record.getString("cpn_quantity"));
                        tmpRecord.setCountry(record.getString("coupon_points"));
                        tmpRecord.setAddress(record.getString("cpn_description"));
                        tmpRecord.setPhone(record.getString("cpn_exp_date"));
                        tmpRecord.setEmail(record.getString("cpn_no_of_redeem"));
                        tmpRecord.setTotal(record.getInt("cpn_redeemed"));
                        tmpRecord.setUrl(record.getString("supplier_id"));

                        // Searches linearly for the supplier whose id equals the coupon's
                        // supplier_id after trimming both. If no supplier matches, the image,
                        // location and pin fields of the Record are left unset.
                        for (int j = 0; j < jsonArraySuppliers.length(); j++)
                        {
                            JSONObject recordOfSupplier = new JSONObject(jsonArraySuppliers.getString(j));

                            if (record.getString("supplier_id").trim().equals(recordOfSupplier.getString("id").trim()))
                            {
                                tmpRecord.setImageUrl(recordOfSupplier.getString("image"));
                                tmpRecord.setStatus(recordOfSupplier.getString("cityLat"));
                                tmpRecord.setNote(recordOfSupplier.getString("cityLng"));
                                tmpRecord.setCount(recordOfSupplier.getInt("pin"));

                                // stop searching once the coupon's supplier is found
                                j = jsonArraySuppliers.length();
                            }
                        }

                        ((MainActivity) getActivity()).services.add(tmpRecord);
                    }
                    // Runs only after every coupon parsed, so a JSONException part-way through
                    // skips the display, the saving of the filter and the couponsLoaded flag.
                    couponsFragment.showCoupons(((MainActivity) getActivity()).services);


                    // Saves each category flag, so onCreateView can restore exactly what was
                    // applied the next time the screen opens.
                    if (fashionSelected)
                        preferencesEditor.putBoolean("filter_fashion", true);
                    else
                        preferencesEditor.putBoolean("filter_fashion", false);

                    if (cosmeticsSelected)
                        preferencesEditor.putBoolean("filter_cosmetics_perfumes", true);
                    else
                        preferencesEditor.putBoolean("filter_cosmetics_perfumes", false);

                    if (accessoriesSelected)
                        preferencesEditor.putBoolean("filter_accessories", true);
                    else
                        preferencesEditor.putBoolean("filter_accessories", false);

                    if (aestheticSelected)
                        preferencesEditor.putBoolean("filter_aesthetic", true);
                    else
                        preferencesEditor.putBoolean("filter_aesthetic", false);

                    if (beautySalonSelected)
                        preferencesEditor.putBoolean("filter_beauty_salon", true);
                    else
                        preferencesEditor.putBoolean("filter_beauty_salon", false);

                    // Both parses succeed because maxKm and maxPrice are only ever set from
                    // String.valueOf of an int.
                    preferencesEditor.putInt("filter_max_km", Integer.parseInt(maxKm));
                    preferencesEditor.putInt("filter_max_price", Integer.parseInt(maxPrice));

                    // commit writes the filter synchronously on the UI thread before couponsLoaded
                    // is set.
                    preferencesEditor.commit();

                    couponsLoaded = true;
                }
                catch (JSONException exception)
                {
                    // On a parse failure, the user sees a retry message and couponsLoaded is not
                    // set by this run.
                    exception.printStackTrace();

                    Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // A null response means the request produced nothing, so the user gets a no-data
                // message if the fragment is still attached.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Failed. No data found!", Toast.LENGTH_LONG).show();
            }

            // Reached on every path, so the loading dialog shown in onPreExecute is always
            // dismissed.
            onTaskFinished();
        }

        /**
         * Runs on a background thread and returns the raw reply, or null if the request failed.
         */
        @Override
        protected String doInBackground(Void... params)
        {
            return fetchCoupons(params);
        }

        /**
         * Runs on the UI thread with the value that doInBackground returned.
         */
        @Override
        protected void onPostExecute(String result)
        {
            showResults(result);
        }

        /**
         * Runs on the UI thread before the request starts, so the loading dialog is visible while
         * the request is made.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showLoading();
        }
    }

    /**
     * Clears both Constants flags every time this screen resumes.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Constants.mainTabShown = false;
        Constants.discoverShown = false;
    }
}
