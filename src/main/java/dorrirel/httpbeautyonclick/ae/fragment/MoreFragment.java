/*
 * Backs a settings screen for the signed-in user: it opens profile and contact screens, shows an
 * earn-points info dialog and a push/SMS dialog, and runs an interest dialog whose five category
 * switches are read from and written back to the app's shared preferences. Toggling an interest
 * switch turns all five switch states into "1"/"0" strings, and an UpdateUserTask then posts them
 * with the stored profile fields on a background thread. The reply's My_Details object is written
 * back into the same preferences, and the switches are redrawn from it. The loading dialog created
 * in onCreate is shown before each upload and hidden once its reply is handled. Logout wipes the
 * preferences and finishes every activity in CommonUtils.activityStack.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.beauty.LoginActivity;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;

import com.kyleduo.switchbutton.SwitchButton;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog switches and flag strings are kept as fields because the dialog listeners,
 * restoreSwitchStates and the background task all reach them across separate callbacks.
 */
public class MoreFragment extends Fragment {
    LinearLayout profileLayout;
    /**
     * Preferences file named after the app_name string and opened in onCreate. uploadProfile and
     * restoreSwitchStates read from it, and logout clears the same file.
     */
    SharedPreferences prefs;
    LinearLayout backLayout;
    RelativeLayout contactLayout;
    RelativeLayout logoutLayout;
    ProgressDialog loadingDialog;
    /**
     * Editor created once in onCreate; handleResponse queues every server field on it and commits
     * once at the end.
     */
    SharedPreferences.Editor editor;
    String imageUrl;
    /**
     * Completion score, rebuilt from zero on each handled reply; with all eight checked fields
     * filled it reaches 8 × 375 = 3000.
     */
    Integer percent = 0;
    Boolean loaded = false;
    RelativeLayout earnPointLayout;
    /**
     * The five interest switches are bound only when the interest dialog is opened, so
     * updateAllowedFlags and restoreSwitchStates depend on that click having happened first.
     */
    SwitchButton jewelrySwitch;
    SwitchButton cosmeticsSwitch;
    SwitchButton fashionSwitch;
    SwitchButton beautySwitch;
    SwitchButton aestheticSwitch;
    private ProgressBar progressBar;
    private int syncCount = 0;
    private Handler handler = new Handler();
    /**
     * Category flags sent by uploadProfile, each "1" or "0" once updateAllowedFlags has run, and
     * null before that.
     */
    String accessoriesAllowed;
    String cosmeticsAllowed;
    String fashionAllowed;
    String beautyAllowed;
    String aestheticAllowed;
    LinearLayout interestLayout;
    TextView interestText;
    /**
     * Push and SMS switches, rebound to new views each time the settings dialog opens.
     */
    SwitchButton pushSwitch;
    SwitchButton smsSwitch;
    LinearLayout settingLayout;
    LinearLayout settingsLayout;
    RelativeLayout termsLayout;
    boolean paused = false;
    boolean syncing = false;
    boolean updating = false;
    /**
     * Dismisses the shared loading dialog only if it is showing, so extra calls after it has
     * already closed do nothing.
     */
    public void hideLoading(){
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * Launches the login screen first, then clears every key in the preferences file that onCreate
     * opened, and finally finishes each activity recorded in CommonUtils.activityStack.
     */
    public void logout(){
        Intent intent = new Intent(getActivity(),LoginActivity.class);
        startActivity(intent);
        SharedPreferences.Editor editor = getActivity()
                .getSharedPreferences(getResources().getString(R.string.app_name),Context.MODE_PRIVATE).edit();
        editor.clear();
        // commit writes synchronously, so the cleared state is stored before the stacked
        // activities are finished.
        editor.commit();
        for(int i=0;i<CommonUtils.activityStack.size();i++){
            CommonUtils.activityStack.get(i).finish();
        }
    }

    /**
     * Copies each interest switch into its flag string: checked gives "1", unchecked gives "0",
     * and jewelrySwitch feeds accessoriesAllowed. Example: with jewelry on and the rest off,
     * accessoriesAllowed is "1" and the other four are "0". It must run before an UpdateUserTask
     * starts, because uploadProfile reads these fields.
     */
    void updateAllowedFlags(){
        if(jewelrySwitch.isChecked()){
            accessoriesAllowed = "1";
        }
        else{
            accessoriesAllowed = "0";
        }
        if(fashionSwitch.isChecked()){
            fashionAllowed = "1";
        }
        else{
            fashionAllowed = "0";
        }
        if(cosmeticsSwitch.isChecked()){
            cosmeticsAllowed = "1";
        }
        else{
            cosmeticsAllowed = "0";
        }
        if(beautySwitch.isChecked()){
            beautyAllowed = "1";
        }
        else{
            beautyAllowed = "0";
        }
        if(aestheticSwitch.isChecked()){
            aestheticAllowed = "1";
        }
        else{
            aestheticAllowed = "0";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, leaving the fragment manager to add it to
        // the container.
        View layout = inflater.inflate(R.layout.fragment_more, container, false);

        // Views are looked up once here and kept in fields; the profile, contact and logout
        // handlers are attached later in onActivityCreated, when the host activity exists.
        backLayout = (LinearLayout) layout.findViewById(R.id.lay_back);
        contactLayout = (RelativeLayout) layout.findViewById(R.id.lay_contact);
        logoutLayout = (RelativeLayout) layout.findViewById(R.id.lay_logout);
        profileLayout = (LinearLayout)layout.findViewById(R.id.lay_profile);
        settingLayout = (LinearLayout)layout.findViewById(R.id.lay_setting);
        settingsLayout = (LinearLayout)layout.findViewById(R.id.settings);
        termsLayout = (RelativeLayout)layout.findViewById(R.id.lay_terms_of_use);
        progressBar = (ProgressBar)layout.findViewById(R.id.progressBar);
        interestText  = (TextView)layout.findViewById(R.id.tv_interest);
        interestLayout = (LinearLayout)layout.findViewById(R.id.lay_interest);
        contactLayout = (RelativeLayout) layout.findViewById(R.id.lay_contact);
        earnPointLayout = (RelativeLayout) layout.findViewById(R.id.lay_earn_point);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back row hands off to the activity's own back handling.
                getActivity().onBackPressed();
            }
        });
        earnPointLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a static info dialog on each tap; touching outside it or pressing OK
                // closes it.
                final Dialog info_dialog = new Dialog(getActivity());
                info_dialog.setCancelable(false);
                info_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                info_dialog.setCanceledOnTouchOutside(true);
                info_dialog.setContentView(R.layout.dialog_earn_points);
                info_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                info_dialog.show();
                TextView ok = (TextView)info_dialog.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        info_dialog.dismiss();
                    }
                });
            }
        });
        interestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh interest dialog is built on every tap, and the five switch fields are
                // rebound to its views, so the fields always point at the most recently opened
                // dialog.
                final Dialog info_dialog = new Dialog(getActivity());
                info_dialog.setCancelable(false);
                info_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                info_dialog.setCanceledOnTouchOutside(true);
                info_dialog.setContentView(R.layout.dialog_interest);
                info_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                jewelrySwitch = (SwitchButton)info_dialog.findViewById(R.id.sb_jewelry);
                cosmeticsSwitch = (SwitchButton)info_dialog.findViewById(R.id.sb_cosmetics);
                fashionSwitch = (SwitchButton)info_dialog.findViewById(R.id.sb_fashion);
                beautySwitch = (SwitchButton)info_dialog.findViewById(R.id.sb_Beauty);
                aestheticSwitch = (SwitchButton)info_dialog.findViewById(R.id.sb_aesthetic);

                // Every switch starts with the selected drawables; restoreSwitchStates below
                // replaces them to match the saved flag.
                jewelrySwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                jewelrySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));

                fashionSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                fashionSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));

                cosmeticsSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                cosmeticsSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));

                beautySwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                beautySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));

                aestheticSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                aestheticSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));

                info_dialog.show();
                // Runs before the change listeners are attached, so applying the saved checked
                // states here does not start an upload.
                restoreSwitchStates();
                TextView ok = (TextView)info_dialog.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        info_dialog.dismiss();
                    }
                });

                // Each toggle restyles its own switch, recomputes all five flags and starts a
                // separate UpdateUserTask. Two quick toggles start two uploads, and the isShowing
                // guard in showLoading keeps a single loading dialog for both.
                jewelrySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            jewelrySwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                            jewelrySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                        }
                        else {
                            jewelrySwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                            jewelrySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                        }

                        updateAllowedFlags();
                        // A new task object is needed for every toggle because an AsyncTask
                        // instance can be executed only once.
                        UpdateUserTask updateUserTask = new UpdateUserTask();
                        updateUserTask.execute();
                    }
                });
                // Same flow as the jewelry switch: restyle, recompute all five flags, then upload.
                fashionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            fashionSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                            fashionSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                        }
                        else {
                            fashionSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                            fashionSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                        }

                        updateAllowedFlags();
                        UpdateUserTask  updateUserTask = new UpdateUserTask();
                        updateUserTask.execute();
                    }
                });
                cosmeticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            cosmeticsSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                            cosmeticsSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                        }
                        else {
                            cosmeticsSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                            cosmeticsSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                        }
                        updateAllowedFlags();
                        UpdateUserTask  updateUserTask = new UpdateUserTask();
                        updateUserTask.execute();
                    }
                });
                beautySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            beautySwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                            beautySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                        }
                        else {
                            beautySwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                            beautySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                        }
                        updateAllowedFlags();
                        UpdateUserTask  updateUserTask = new UpdateUserTask();
                        updateUserTask.execute();
                    }
                });
                aestheticSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            aestheticSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                            aestheticSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                        }
                        else {
                            aestheticSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                            aestheticSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                        }
                        updateAllowedFlags();
                        UpdateUserTask  updateUserTask = new UpdateUserTask();
                        updateUserTask.execute();
                    }
                });

            }
        });
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the push and SMS dialog. Unlike the interest dialog, its switches are not
                // loaded from preferences, and they begin with the selected drawables.
                final Dialog info_dialog = new Dialog(getActivity());
                info_dialog.setCancelable(false);
                info_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                info_dialog.setCanceledOnTouchOutside(true);
                info_dialog.setContentView(R.layout.dialog_setting);
                info_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                info_dialog.show();
                pushSwitch = (SwitchButton)info_dialog.findViewById(R.id.sb_push);
                smsSwitch = (SwitchButton)info_dialog.findViewById(R.id.sb_sms);

                pushSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                pushSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));

                smsSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                smsSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));

                TextView ok = (TextView)info_dialog.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        info_dialog.dismiss();
                    }
                });
                // These listeners only swap drawables to follow the checked state.
                pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            pushSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                            pushSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                        }
                        else {
                            pushSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                            pushSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                        }
                    }
                });
                smsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            smsSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                            smsSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                        }
                        else {
                            smsSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                            smsSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                        }
                    }
                });

            }

        });

        return layout;
    }

    /**
     * Restores switch button states
     */
    public void restoreSwitchStates(){
        // Also keeps the stored profile image path in imageUrl. The method needs the five switch
        // fields bound and the fragment attached, since every branch calls getResources.
        imageUrl = prefs.getString(Constants.profileImageKey,"");

        if (prefs.getString(Constants.professionKey,"") != null
                && prefs.getString(Constants.professionKey,"").length() > 2) {
        }

        // Only a stored value of "1", in any case, checks a switch; a missing key falls back to ""
        // and leaves it unchecked with the plain drawables. Example: a stored "0" or "" gives an
        // unchecked jewelry switch.
        if (prefs.getString(Constants.allowJewelryKey,"").equalsIgnoreCase("1")){
            jewelrySwitch.setChecked(true);
            jewelrySwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
            jewelrySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
        }
        else{
            jewelrySwitch.setChecked(false);
            jewelrySwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
            jewelrySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
        }
        if (prefs.getString(Constants.allowCosmeticsKey,"").equalsIgnoreCase("1")){
            cosmeticsSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
            cosmeticsSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
            cosmeticsSwitch.setChecked(true);
        }
        else{
            cosmeticsSwitch.setChecked(false);
            cosmeticsSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
            cosmeticsSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
        }
        if (prefs.getString(Constants.allowFashionKey,"").equalsIgnoreCase("1")){
            fashionSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
            fashionSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
            fashionSwitch.setChecked(true);
        }
        else{
            fashionSwitch.setChecked(false);
            fashionSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
            fashionSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
        }
        if (prefs.getString(Constants.allowBeautyKey,"").equalsIgnoreCase("1")){
            beautySwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
            beautySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
            beautySwitch.setChecked(true);
        }
        else{
            beautySwitch.setChecked(false);
            beautySwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
            beautySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
        }
        if (prefs.getString(Constants.allowAestheticKey,"").equalsIgnoreCase("1")){
            aestheticSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
            aestheticSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
            aestheticSwitch.setChecked(true);
        }
        else{
            aestheticSwitch.setChecked(false);
            aestheticSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
            aestheticSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any loading or upload call, because prefs, editor and loadingDialog are
        // all created here; the file name comes from app_name, the same file logout clears.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name),Context.MODE_PRIVATE);
        editor = prefs.edit();
        // One ProgressDialog is reused for every upload. It cannot be cancelled by back press or
        // outside touch, so only hideLoading closes it.
        loadingDialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    public void showLoading(){
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
            // The content view is set after show(), once the dialog has built its own layout, so
            // the dialog_loading layout replaces it; the isShowing guard stops overlapping uploads
            // from reopening it.
            loadingDialog.setContentView(R.layout.dialog_loading);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resets the shared MainActivity.exitOnBack flag each time this fragment's activity setup
        // runs.
        MainActivity.exitOnBack = false;
        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileFragment profileFragment = new ProfileFragment();
                // The new ProfileFragment is stored in MainActivity's static resultHandler before
                // it is shown, so that field points at the displayed instance.
                MainActivity.resultHandler = profileFragment;
                ((MainActivity) getActivity()).showFragment(profileFragment, true,true);
            }
        });
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactUsFragment contactFragment = new ContactUsFragment();
                ((MainActivity) getActivity()).showFragment(contactFragment, false,false);
            }
        });
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation; only Yes calls logout, and No just closes the dialog.
                android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setMessage("Do you want to logout now?")
                        .setPositiveButton(Html.fromHtml("<font color='#FF7F27'>Yes</font>"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                logout();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
                // The buttons exist only once the dialog is shown, so their text colour is set
                // after show().
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.light_black));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                         .setTextColor(getResources().getColor(R.color.light_black));
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared Constants.mainTabShown flag whenever this screen resumes.
        Constants.mainTabShown = true;
    }
    /**
     * Uploads user details on the server
     */
     class UpdateUserTask extends AsyncTask<Void, Void, String> {

        /**
         * onPreExecute and onPostExecute run on the UI thread around doInBackground on a worker
         * thread, so the loading dialog is up before the request and is handled away after the
         * reply.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }
        @Override
        protected String doInBackground(Void... voids) {
            return uploadProfile(voids);
        }
        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }
        /**
         * Runs on the worker thread and sends the stored profile fields plus the five flag
         * strings; any missing preference is sent as "".
         */
        protected String uploadProfile(Void... args) {
            String result = null;
            syncing = true;
            updating = true;
            syncing = true;
            HttpHelper httpHelper = new HttpHelper();
            // Parameter names are the server's field names. The category flags come from
            // updateAllowedFlags rather than preferences, so the server receives the switches'
            // current state before any reply stores it.
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("u_id", prefs.getString(Constants.idKey, "")));
            params.add(new BasicNameValuePair("u_name", prefs.getString(Constants.nameKey, "")));
            params.add(new BasicNameValuePair("u_phone", prefs.getString(Constants.phoneNumberKey, "")));
            params.add(new BasicNameValuePair("lat", prefs.getString(Constants.latitudeKey, "")));
            params.add(new BasicNameValuePair("longi", prefs.getString(Constants.longitudeKey, "")));
            params.add(new BasicNameValuePair("loc", prefs.getString(Constants.fullAddressKey, "")));
            params.add(new BasicNameValuePair("image", prefs.getString(Constants.profileImageKey, "")));
            params.add(new BasicNameValuePair("allow_category_Accessories", accessoriesAllowed));
            params.add(new BasicNameValuePair("allow_category_Cosmetics", cosmeticsAllowed));
            params.add(new BasicNameValuePair("allow_category_Fashion", fashionAllowed));
            params.add(new BasicNameValuePair("allow_category_Beauty", beautyAllowed));
            params.add(new BasicNameValuePair("allow_category_Aesthetic", aestheticAllowed));
            params.add(new BasicNameValuePair("u_emirate", prefs.getString(Constants.emirateKey, "")));
            params.add(new BasicNameValuePair("u_gender", prefs.getString(Constants.userGenderKey, "")));
            params.add(new BasicNameValuePair("u_birth_date", prefs.getString(Constants.birthDateKey, "")));
            params.add(new BasicNameValuePair("u_profession", prefs.getString(Constants.professionKey, "")));
            params.add(new BasicNameValuePair("email", prefs.getString(Constants.emailKey, "")));
            params.add(new BasicNameValuePair("u_profile_com", prefs.getString(Constants.userPinKey,"")));
            params.add(new BasicNameValuePair("u_pin",prefs.getString(Constants.userPinKey, "")));
            try {
                // result stays null if the URL cannot be built, and handleResponse turns a null
                // result into the failure toast.
                result = httpHelper.post(new URL("http://shop.example/webservice/updateuser.php"), params);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Handles response for user profile sync
         * @param result
         */
        protected void handleResponse(String result) {
            // Expects a JSON object that holds a My_Details object; bad JSON or any missing key
            // throws JSONException and reaches the failure branch before commit runs.
            if (result != null) {
                Log.d("result", "onPostExecute");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject = jsonObject.getJSONObject("My_Details");

                    // Each filled profile field adds 375 to the completion score
                    percent = 0;
                    if (jsonObject.getString("name").length() != 0) {
                        percent += 375;
                    }
                    if (jsonObject.getString("email").length() != 0) {
                        percent += 375;
                    }
                    if (jsonObject.getString("phone").length() != 0) {
                        percent += 375;
                    }
                    if (jsonObject.getString("gender").length() != 0) {
                        percent += 375;
                    }
                    // A birth_date of "0000-00-00" counts as empty. Example: name, email and phone
                    // filled with everything else empty gives 3 × 375 = 1125.
                    if (jsonObject.getString("birth_date").length() != 0
                            && !jsonObject.getString("birth_date").equals("0000-00-00")) {
                        percent += 375;
                    }
                    if (jsonObject.getString("emirate").length() != 0) {
                        percent += 375;
                    }
                    if (jsonObject.getString("image").length() != 0) {
                        percent += 375;
                    }
                    if (jsonObject.getString("profession").length() != 0) {
                        percent += 375;
                    }
                    Log.d("result", "onPostExecute: percent" + percent);

                    syncCount = 0;
                    // Server values replace the stored profile, including all allow flags, so what
                    // restoreSwitchStates then shows is the server's reply.
                    editor.putString(Constants.nameKey, jsonObject.getString("name"));
                    editor.putString(Constants.emailKey, jsonObject.getString("email"));
                    editor.putString(Constants.phoneNumberKey, jsonObject.getString("phone"));
                    editor.putString(Constants.profileImageKey, jsonObject.getString("image"));
                    editor.putString(Constants.birthDateKey, jsonObject.getString("birth_date"));
                    editor.putString(Constants.emirateKey, jsonObject.getString("emirate"));
                    editor.putString(Constants.allowJewelryKey, jsonObject.getString("allow_category_Accessories"));
                    editor.putString(Constants.allowCosmeticsKey, jsonObject.getString("allow_category_Cosmetics"));
                    editor.putString(Constants.allowFashionKey, jsonObject.getString("allow_category_Fashion"));
                    editor.putString(Constants.allowBeautyKey, jsonObject.getString("allow_category_Beauty"));
                    editor.putString(Constants.allowAestheticKey, jsonObject.getString("allow_category_Aesthetic"));
                    editor.putString(Constants.allowPerfumesKey, jsonObject.getString("allow_category_Perfumes"));
                    editor.putString(Constants.professionKey, jsonObject.getString("profession"));
                    editor.putString(Constants.redeemPointKey, jsonObject.getString("redeem_point"));
                    editor.putString(Constants.userGenderKey, jsonObject.getString("gender"));
                    editor.putString(Constants.userPinKey, jsonObject.getString("pin"));
                    // A "load" flag of true is stored after every successfully parsed reply.
                    editor.putBoolean("load", true);
                    editor.commit();
                    // isAdded guards each UI step: once the fragment is detached, getResources and
                    // getActivity cannot be used, so the switch refresh and the toast are skipped.
                    if (isAdded())
                        restoreSwitchStates();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (isAdded())
                        Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
                }
            } else if (isAdded()) {
                Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
            }
            // Runs after success and failure alike, so the loading dialog does not stay up after a
            // reply is handled.
            hideLoading();
        }
    }

}
