/*
 * Shows and edits the signed-in user's profile: name, contact details, gender, birth date,
 * emirate, profession, PIN, picture and five interest switches, all read from the app's private
 * SharedPreferences file. loadProfile fills the widgets from those preferences while
 * loadingProfile is raised, so the listeners it trips send nothing. Once the flag is lowered,
 * almost any widget change calls saveToggleStates to turn the switches into "1"/"0" flags and then
 * runs ProfileUpdateTask. That task posts every field as a form, writes the returned My_Details
 * object back into the preferences and calls loadProfile again. Picture changes arrive through
 * onActivityResult, are uploaded by ImageUploadTask and then trigger the same post with the new
 * imageUrl, while a score of 375 for each of eight filled fields drives the progress bar and the
 * profileComplete flag.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dorrirel.httpbeautyonclick.ae.beauty.LoginActivity;
import dorrirel.httpbeautyonclick.ae.beauty.MainActivity;
import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.beauty.TermsServiceActivity;
import dorrirel.httpbeautyonclick.ae.utility.CircularImageView;
import dorrirel.httpbeautyonclick.ae.utility.CommonUtils;
import dorrirel.httpbeautyonclick.ae.utility.Constants;
import dorrirel.httpbeautyonclick.ae.utility.HttpHelper;
import dorrirel.httpbeautyonclick.ae.utility.ImageUploadTask;
import dorrirel.httpbeautyonclick.ae.utility.ResultCallback;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the DatePickerDialog listener for dialogs opened by showDatePicker, so those picks reach
 * onDateSet here and are posted at once. The nested DatePickerFragment handles its own result
 * instead.
 */
public class ProfileFragment extends Fragment implements DatePickerDialog.OnDateSetListener {
    EditText usernameEdit;
    EditText  phoneEdit, emailEdit;
    RelativeLayout doneLayout, contactLayout, logoutLayout,termsLayout;
    private RadioGroup genderGroup;
    /**
     * Static so that the static nested DatePickerFragment, which has no outer instance, can write
     * the picked date. It points at the view of the most recently created profile screen.
     */
    static TextView dobView;
    RadioButton maleRadio, femaleRadio;
    private TextView progressText;
    TextView interestText;
    /**
     * Running completion score of 375 per filled field. Eight fields give 3000, the value that
     * saveToggleStates looks for in the progress text.
     */
    Integer progressPercent = 0;
    /**
     * One editor is kept for the fragment's whole life and reused by onCreateView, uploadPicture
     * and handleUpdateResult. Every batch of puts ends with commit.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ImageLoader imageLoader;
    RelativeLayout backLayout;
    RelativeLayout earnPointsLayout;
    SwitchButton jewelrySwitch, cosmeticsSwitch, fashionSwitch, beautySwitch, aestheticSwitch, pushSwitch, smsSwitch;
    TextView locationText, redeemText;
    private ProgressBar progressBar;
    Spinner emirateSpinner;
    /**
     * Form values read by postProfileUpdate. The category flags hold "1" or "0" and are filled
     * only by saveToggleStates or the done button. gender is set only by the radio-group listener.
     * imageUrl comes from loadProfile or from a finished upload.
     */
    String gender, accessoriesFlag, cosmeticsFlag, fashionFlag, beautyFlag, aestheticFlag, imageUrl;
    /**
     * "Yes" or "No", computed from the progress text each time the switch flags are captured.
     */
    private String profileComplete;
    LinearLayout interestLayout;
    CircularImageView profileImage;
    ImageView emailEditIcon,dobEditIcon,phoneEditIcon;
    /**
     * Set by onActivityResult before uploadPicture reads its absolute path, so an upload always
     * sends the most recently chosen file.
     */
    File imageFile;
    Bitmap imageBitmap;
    Boolean initFlag = false;
    EditText pinEdit;
    TextView changePinText;
    /**
     * Raised while loadProfile pushes stored values into widgets. Every change listener checks it
     * and posts nothing while it is true. It is lowered by the emirate spinner's selection
     * callback or, when no emirate is stored, directly inside loadProfile.
     */
    Boolean loadingProfile=true;
    /**
     * First serves the profession spinner, then is reassigned for the emirate list. Each spinner
     * keeps the adapter instance it was given.
     */
    ArrayAdapter<String> spinnerAdapter;
    /**
     * These lists back the two spinners and are also searched by findProfessionIndex and
     * findEmirateIndex, so index i in a list is position i in its spinner.
     */
    List<String> professions;
    List<String> emirates;
    Spinner professionSpinner;
    private TextView redeemCouponText;
    private TextView availablePointsText;
    TextView couponText;
    ScrollView scrollView;
    private int syncCount = 0;
    private Handler handler = new Handler();
    /**
     * Today's date, taken by showDatePicker as the dialog's starting point.
     */
    int dateYear, dateMonth, dateDay;
    /**
     * spinnerInitialized chooses the branch in the profession listener. profileChanged and
     * spinnerTouched are raised there and again by postProfileUpdate.
     */
    boolean spinnerInitialized=false;
    /**
     * Built in onCreate, so showLoading and hideLoading can run only after that. A single dialog
     * is shared by all update tasks.
     */
    ProgressDialog loadingDialog;
    boolean profileChanged=false;
    boolean spinnerTouched=false;

    /**
     * Binds the views and wires the listeners that depend only on views. Filling the widgets from
     * preferences is left to onActivityCreated, which runs after this returns, so every field
     * bound here is ready before loadProfile touches it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        loadingProfile = true; // a view built again is filled again: its first selections post nothing
        // Every screen reads and writes the same private preferences file, named after the
        // app_name string. logout clears this whole file.
        prefs = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The "load" entry is reset to false here and again after each successful picture upload.
        prefsEditor.putBoolean("load", false);
        prefsEditor.commit();
        usernameEdit = (EditText) view.findViewById(R.id.edit_username);
        emailEdit = (EditText) view.findViewById(R.id.edit_email);
        doneLayout = (RelativeLayout) view.findViewById(R.id.lay_done);
        phoneEdit = (EditText) view.findViewById(R.id.edit_phone_number);

        scrollView=(ScrollView) view.findViewById(R.id.scrollview);

        contactLayout = (RelativeLayout) view.findViewById(R.id.lay_contact);
        logoutLayout = (RelativeLayout) view.findViewById(R.id.lay_logout);
        termsLayout = (RelativeLayout) view.findViewById(R.id.lay_terms_of_use);
        backLayout = (RelativeLayout) view.findViewById(R.id.lay_back);
        profileImage = (CircularImageView) view.findViewById(R.id.image_profile);
        locationText = (TextView) view.findViewById(R.id.text_location);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressText = (TextView) view.findViewById(R.id.textView);
        availablePointsText = (TextView) view.findViewById(R.id.available_point_tv);
        redeemCouponText = (TextView) view.findViewById(R.id.redeem_coupon_tv);
        couponText = (TextView) view.findViewById(R.id.edit_redeem_coupon);
        phoneEditIcon=(ImageView) view.findViewById(R.id.phone_edit);
        emailEditIcon=(ImageView) view.findViewById(R.id.email_edit);
        dobEditIcon=(ImageView) view.findViewById(R.id.dob_edit);
        changePinText=(TextView) view.findViewById(R.id.tv_change_pin);
        interestText=(TextView) view.findViewById(R.id.tv_interest);
        interestLayout=(LinearLayout) view.findViewById(R.id.lay_interest);
        redeemText=(TextView) view.findViewById(R.id.redeem);
        genderGroup=(RadioGroup) view.findViewById(R.id.rg_gender);
        maleRadio=(RadioButton) view.findViewById(R.id.button_male);
        femaleRadio=(RadioButton) view.findViewById(R.id.female);
        pinEdit=(EditText) view.findViewById(R.id.edit_pin);
        professionSpinner = (Spinner) view.findViewById(R.id.edit_self_employed);
        // Index 0 is a prompt entry. findProfessionIndex falls back to it, and postProfileUpdate
        // sends its text when nothing else is chosen.
        professions = new ArrayList<String>();
        professions.add("Please Select Profession");
        professions.add("Self Employee");
        professions.add("Businessman");
        professions.add("Other");
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, professions);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        professionSpinner.setAdapter(spinnerAdapter);
        dobView=(TextView) view.findViewById(R.id.edit_dob);
        jewelrySwitch = (SwitchButton) view.findViewById(R.id.sb_jewelry);
        cosmeticsSwitch = (SwitchButton) view.findViewById(R.id.sb_cosmetics);
        fashionSwitch = (SwitchButton) view.findViewById(R.id.sb_fashion);
        beautySwitch = (SwitchButton) view.findViewById(R.id.sb_Beauty);
        aestheticSwitch = (SwitchButton) view.findViewById(R.id.sb_aesthetic);
        pushSwitch = (SwitchButton) view.findViewById(R.id.sb_push);
        smsSwitch = (SwitchButton) view.findViewById(R.id.sb_sms);
        emirateSpinner = (Spinner) view.findViewById(R.id.edit_emirate);
        earnPointsLayout = (RelativeLayout) view.findViewById(R.id.lay_earn_point);
        // Same layout as the profession list: a prompt at index 0, then the seven names, so Dubai
        // sits at position 4.
        emirates = new ArrayList<String>();
        emirates.add("Please Select Emirates");
        emirates.add("Abu Dhabi");
        emirates.add("Ajman");
        emirates.add("Sharjah");
        emirates.add("Dubai");
        emirates.add("Fujairah");
        emirates.add("Ras Al Khaimah");
        emirates.add("Umm Al Quwain");
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, emirates);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        emirateSpinner.setAdapter(spinnerAdapter);
        professionSpinner.setSaveFromParentEnabled(false); // loadProfile() selects both; restoring would report it twice
        emirateSpinner.setSaveFromParentEnabled(false);
        // Every switch starts with the selected look. The checked-change listeners swap in the
        // plain look only when a switch's state actually changes.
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
        pushSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
        pushSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
        smsSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
        smsSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
        setupGenderListener();
        // Delegates to the activity's back handling instead of popping anything itself.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        earnPointsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCanceledOnTouchOutside(true) after setCancelable(false) makes the dialog
                // cancelable again, so back and outside taps close it as well as the OK text.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.dialog_earn_points);
                dialog.show();
                TextView ok=(TextView) dialog.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        });
        redeemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The new instance is also stored in MainActivity.voucherFragment before it is
                // shown, so the activity holds a reference to it.
                VoucherFragment redeemCouponFragment = new VoucherFragment();
                MainActivity.voucherFragment = redeemCouponFragment;
                ((MainActivity) getActivity()).showFragment(redeemCouponFragment, false, true);
            }
        });
        phoneEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // loadProfile leaves this field disabled, so this icon is the way to edit it. The
                // typed value goes out with the next profile post, whatever triggers that post.
                phoneEdit.setEnabled(true);
                phoneEdit.requestFocus();
            }
        });
        emailEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailEdit.setEnabled(true);
                emailEdit.requestFocus();
            }
        });
        dobEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog that reports to this fragment's onDateSet, which posts the new
                // date immediately.
                showDatePicker();
            }
        });
        couponText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedeemedCouponFragment redeemedCouponFragment = new RedeemedCouponFragment();
                MainActivity.redeemedCouponFragment = redeemedCouponFragment;
                ((MainActivity) getActivity()).showFragment(redeemedCouponFragment, false, false);
            }
        });
        dobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog only rewrites dobView. The date reaches the server with the next
                // post that some other change triggers.
                DatePickerFragment fragment=new DatePickerFragment();
                fragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });

        // No PIN set yet: scroll down to the PIN field
        if(prefs.getString(Constants.userPinKey, "").equals("0")||prefs.getString(Constants.userPinKey, "").equals("")) {
            // post defers the scroll until the scroll view has been laid out, since getBottom
            // reads 0 before layout. It then scrolls to half of the bottom coordinate, for example
            // 600 for a bottom of 1200.
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.scrollTo(0, scrollView.getBottom() / 2);
                }
            });
            pinEdit.requestFocus();
        }

        pinEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the down event of Enter, so a single press posts once. Other keys
                // return false and reach the EditText as usual.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    // The PIN must be exactly four characters. Shorter or longer input only shows
                    // a toast, and nothing is sent.
                    if (pinEdit.getText().length() != 4)
                        Toast.makeText(getActivity(), "Enter 4 digit PIN", Toast.LENGTH_SHORT).show();
                    else {
                        saveToggleStates();
                        new ProfileUpdateTask().execute();
                    }
                    return true;
                }
                return false;
            }
        });
        changePinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Enables the field that loadProfile disabled, shows the keyboard and puts the
                // cursor after the current PIN. Pressing Enter then saves through the key listener
                // above.
                pinEdit.setEnabled(true);
                pinEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(pinEdit, InputMethodManager.SHOW_IMPLICIT);
                pinEdit.setSelection(pinEdit.getText().length());
            }
        });
        interestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the interest switches between shown and gone. Hidden switches keep their
                // state and are still sent.
                interestLayout.setVisibility(interestLayout.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
            }
        });
        jewelrySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Redraws the switch for its new state, then posts the whole profile unless the
                // change came from loadProfile. Each toggle sends its own request, so flipping
                // three switches sends three posts.
                if (isChecked) {
                    jewelrySwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                    jewelrySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                } else {
                    jewelrySwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                    jewelrySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                }
                if (!loadingProfile) {
                    saveToggleStates();
                    new ProfileUpdateTask().execute();
                }
            }
        });
        fashionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same redraw-then-post pattern as the jewelry switch; this switch's state reaches
                // the server as fashionFlag.
                if (isChecked) {
                    fashionSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                    fashionSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                } else {
                    fashionSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                    fashionSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                }
                if (!loadingProfile) {
                    saveToggleStates();
                    new ProfileUpdateTask().execute();
                }
            }

        });
        cosmeticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Feeds cosmeticsFlag through saveToggleStates before the post.
                if (isChecked) {
                    cosmeticsSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                    cosmeticsSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                } else {
                    cosmeticsSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                    cosmeticsSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                }
                if (!loadingProfile) {
                    saveToggleStates();
                    new ProfileUpdateTask().execute();
                }
            }

        });

        beautySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Feeds beautyFlag through saveToggleStates before the post.
                if (isChecked) {
                    beautySwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                    beautySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                } else {
                    beautySwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                    beautySwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                }
                if (!loadingProfile) {
                    saveToggleStates();
                    new ProfileUpdateTask().execute();
                }
            }

        });
        aestheticSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Feeds aestheticFlag through saveToggleStates before the post.
                if (isChecked) {
                    aestheticSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                    aestheticSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                } else {
                    aestheticSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                    aestheticSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                }
                if (!loadingProfile) {
                    saveToggleStates();
                    new ProfileUpdateTask().execute();
                }
            }

        });
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pushSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                    pushSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                } else {
                    pushSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                    pushSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                }
                if (!loadingProfile) {
                    saveToggleStates();
                    new ProfileUpdateTask().execute();
                }
            }

        });
        smsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    smsSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_select_back_drawable));
                    smsSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_select_thumb_drawable));
                } else {
                    smsSwitch.setBackDrawable(getResources().getDrawable(R.drawable.miui_back_drawable));
                    smsSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.miui_thumb_drawable));
                }
                if (!loadingProfile) {
                    saveToggleStates();
                    new ProfileUpdateTask().execute();
                }
            }

        });
        // ImageLoader is a process-wide singleton. It is obtained last here and first used by
        // loadProfile from onActivityCreated.
        imageLoader = ImageLoader.getInstance();
        return view;
    }

    /**
     * Returns a rotated copy, filtered for smoother edges, and recycles the source, so callers
     * must use only the returned bitmap. A 90 or 270 degree rotation swaps width and height, for
     * example 500×375 becomes 375×500.
     */
    private static Bitmap rotateBitmap(Bitmap source, int angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap=Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();
        return rotatedBitmap;
    }
    /**
     * Reads the EXIF orientation from the file at imageUri's path and rotates by 90, 180 or 270
     * degrees. Any other value, including a missing tag read as normal, returns bmp unchanged. An
     * IOException from reading the file goes to the caller.
     */
    private static Bitmap fixOrientation(Bitmap bmp, Uri imageUri) throws IOException
    {
        ExifInterface ei = new ExifInterface(imageUri.getPath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        switch(orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:
                bmp=rotateBitmap(bmp, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                bmp=rotateBitmap(bmp, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                bmp=rotateBitmap(bmp, 270);
                break;

        }
        return bmp;
    }
    /**
     * Any checked id other than the male button counts as female. The listener also fires for
     * loadProfile's own setChecked call, which is how gender gets its first value even though no
     * post happens then.
     */
    public void setupGenderListener() {
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.button_male) {
                    gender = "male";
                } else {
                    gender = "female";
                }
                if (!loadingProfile) {
                    saveToggleStates();
                    new ProfileUpdateTask().execute();
                }
            }
        });
    }

    /**
     * Skips show when the dialog is already visible, so overlapping update tasks share one dialog.
     * The content is set to dialog_loading after show, replacing the ProgressDialog's own message
     * view.
     */
    public void showLoading() {
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
            loadingDialog.setContentView(R.layout.dialog_loading);
        }


    }

    /**
     * The first task to finish closes the dialog, even while another task is still running.
     */
    public void hideLoading() {
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();

    }

    /**
     * Starts ImageUploadTask on the UI thread with the file that onActivityResult chose. On
     * success the callback's data is the new image URL; it becomes imageUrl before the profile is
     * posted. On failure the server's message, or a generic text, is toasted and imageUrl keeps
     * its old value.
     */
    void uploadPicture() {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                new ImageUploadTask(getActivity(), new ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess, Object data) {
                        if (isSuccess) {
                            imageUrl = (String) data;
                            saveToggleStates();
                            new ProfileUpdateTask().execute();
                            // Committed right after starting the post, on the same editor that
                            // handleUpdateResult later uses.
                            prefsEditor.putBoolean("load", false);
                            prefsEditor.commit();
                        }else {
                            String message=(String) data;
                            if (TextUtils.isEmpty(message))
                                Toast.makeText(getActivity(), "Picture Upload Error. Please try again.", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                }, imageFile.getAbsolutePath(), true).execute("");

            }
        });

    }

    /**
     * Scores the stored profile rather than the widgets, adding 375 for each of eight non-empty
     * fields. For example, name, email and phone alone give 1125, and the text reads 1125/
     * followed by the bar's maximum. A birth date of 0000-00-00 counts as empty.
     */
    void updateProgress() {
        progressPercent = 0;
        // each filled profile field adds 375 points
        if (prefs.getString(Constants.nameKey, "").length() != 0) {
            progressPercent = progressPercent + 375;
        }
        if (prefs.getString(Constants.emailKey, "").length() != 0) {
            progressPercent = progressPercent + 375;
        }
        if (prefs.getString(Constants.phoneNumberKey, "").length() != 0) {
            progressPercent = progressPercent + 375;
        }
        if (prefs.getString(Constants.userGenderKey, "").length() != 0) {
            progressPercent = progressPercent + 375;
        }
        if (prefs.getString(Constants.birthDateKey, "").length() != 0 && !prefs.getString(Constants.birthDateKey, "").equalsIgnoreCase("0000-00-00")) {
            progressPercent = progressPercent + 375;
        }
        if (prefs.getString(Constants.emirateKey, "").length() != 0) {
            progressPercent = progressPercent + 375;
        }
        if (prefs.getString(Constants.profileImageKey, "").length() != 0) {
            progressPercent = progressPercent + 375;
        }
        if (prefs.getString(Constants.professionKey, "").length() != 0) {
            progressPercent = progressPercent + 375;
        }
        progressBar.setProgress(progressPercent);
        progressText.setText(progressPercent + "/" + progressBar.getMax());
    }

    /**
     * Called from onActivityCreated and again after each successful update. Widgets are set in
     * this order: picture, name, profession, listeners, contact fields, PIN, gender, emirate,
     * switches. loadingProfile must still be raised when the setters that fire listeners run.
     */
    public void loadProfile() {
        imageUrl = prefs.getString(Constants.profileImageKey, "");
        // A stored value containing http is used as a full URL. Any other value is treated as a
        // file name under the backend's user image folder. Both paths show the default profile
        // drawable while loading and on failure, and the isAdded checks avoid calling getResources
        // on a detached fragment.
        if (prefs.getString(Constants.profileImageKey, "").contains("http")) {
            imageLoader.displayImage(prefs.getString(Constants.profileImageKey, ""),profileImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            if (isAdded() && getActivity() != null) {
                                profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile));
                            }
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                            if (isAdded() && getActivity() != null) {
                                profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile));
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            if (isAdded() && getActivity() != null) {
                                profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile));
                            }
                        }
                    }
            );

        } else {
            // A relative name is joined to the backend's user image folder.
            imageLoader.displayImage("http://app-backend.example/multimedia/users/" + prefs.getString(Constants.profileImageKey, ""), profileImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    if (isAdded() && getActivity() != null) {
                
                        profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile));
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    if (isAdded() && getActivity() != null)
                        profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile));
                }
            });
        }
        usernameEdit.setText(prefs.getString(Constants.nameKey, ""));
        // The name is read-only on this screen. It is still sent back with each post, and the done
        // button refuses to post when it is empty.
        usernameEdit.setEnabled(false);
        usernameEdit.setSelection(usernameEdit.getText().length());

        // Only stored professions longer than two characters are looked up. A shorter or empty
        // value leaves the spinner on its current position.
        if(prefs.getString(Constants.professionKey, "")!=null&&prefs.getString(Constants.professionKey, "").length()>2)
            professionSpinner.setSelection(findProfessionIndex(professionSpinner, prefs.getString(Constants.professionKey, "")));

        // A selection made while loadingProfile is raised comes from loadProfile's own
        // setSelection and posts nothing. Later picks capture the switches and send the profile.
        // The listener is replaced on every loadProfile call, so only one is registered at a time.
        professionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(spinnerInitialized) {
                    if (!loadingProfile) {
                        saveToggleStates();
                        new ProfileUpdateTask().execute();
                    }
                }else{
                    profileChanged=true;
                    spinnerTouched=true;
                    profileChanged=true;
                }

                if (!loadingProfile) {
                    saveToggleStates();
                    new ProfileUpdateTask().execute();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Its first call after loadProfile's selection posts nothing, because the flag is checked
        // before it is cleared, and then lowers loadingProfile. Every later pick posts.
        emirateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (!loadingProfile) {
                    saveToggleStates();
                    new ProfileUpdateTask().execute();
                }
                loadingProfile=false;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Phone and email are shown disabled until their pen icons enable them.
        phoneEdit.setText(prefs.getString(Constants.phoneNumberKey, ""));
        phoneEdit.setEnabled(false);
        phoneEdit.setSelection(phoneEdit.getText().length());

        emailEdit.setText(prefs.getString(Constants.emailKey, ""));
        emailEdit.setEnabled(false);
        emailEdit.setSelection(emailEdit.getText().length());
        locationText.setText(prefs.getString(Constants.fullAddressKey, ""));

        // The stored date is shown as the server returned it, or as onDateSet formatted it.
        dobView.setText(prefs.getString(Constants.birthDateKey, ""));
        dobView.setEnabled(false);
        //Redeem Point
        availablePointsText.setText(prefs.getString(Constants.redeemPointKey, ""));
        // The PIN is shown disabled until the change-PIN text enables it.
        pinEdit.setText(prefs.getString(Constants.userPinKey, ""));
        pinEdit.setEnabled(false);
        // Anything other than a stored "male", in any case, checks female, including an empty
        // value. The radio-group listener then sets gender.
        if(prefs.getString(Constants.userGenderKey, "").equalsIgnoreCase("Male")) {
            maleRadio.setChecked(true);
        }else{
            femaleRadio.setChecked(true);
        }
        // With a usable stored emirate, the spinner moves to its position and the emirate listener
        // lowers loadingProfile later. Otherwise the flag is lowered at once, before the switches
        // below are set.
        if (prefs.getString(Constants.emirateKey, "").length() > 2) {
            emirateSpinner.setSelection(findEmirateIndex(emirateSpinner, prefs.getString(Constants.emirateKey, "")));
        } else
            loadingProfile = false;
        // A stored "1" checks the switch; any other value, including empty, unchecks it. Setting a
        // switch to the state it already has fires no listener, so only real changes redraw it or
        // post.
        if (prefs.getString(Constants.allowJewelryKey, "").equalsIgnoreCase("1")) {
            jewelrySwitch.setChecked(true);
        } else {
            jewelrySwitch.setChecked(false);
        }
        if (prefs.getString(Constants.allowCosmeticsKey, "").equalsIgnoreCase("1")) {
            cosmeticsSwitch.setChecked(true);
        } else {
            cosmeticsSwitch.setChecked(false);
        }
        if (prefs.getString(Constants.allowFashionKey, "").equalsIgnoreCase("1")) {
            fashionSwitch.setChecked(true);
        } else {
            fashionSwitch.setChecked(false);
        }
        if (prefs.getString(Constants.allowBeautyKey, "").equalsIgnoreCase("1")) {
            beautySwitch.setChecked(true);
        } else {
            beautySwitch.setChecked(false);
        }
        if (prefs.getString(Constants.allowAestheticKey, "").equalsIgnoreCase("1")) {
            aestheticSwitch.setChecked(true);
        } else {
            aestheticSwitch.setChecked(false);
        }
    }

    /**
     * Must run before each ProfileUpdateTask, because postProfileUpdate sends these fields as they
     * stand. The jewelry switch feeds accessoriesFlag, which is sent as
     * allow_category_Accessories.
     */
    void saveToggleStates(){
        if (jewelrySwitch.isChecked())
            accessoriesFlag = "1";
        else
            accessoriesFlag = "0";
        if (fashionSwitch.isChecked())
            fashionFlag = "1";
        else fashionFlag = "0";
        if (cosmeticsSwitch.isChecked())
            cosmeticsFlag = "1";
        else cosmeticsFlag = "0";
        if (beautySwitch.isChecked())
            beautyFlag = "1";
        else beautyFlag = "0";
        if (aestheticSwitch.isChecked())
            aestheticFlag = "1";
        else aestheticFlag = "0";
        // Yes only when the text reads exactly 3000/3000, which needs all eight fields scored and
        // a bar maximum of 3000.
        if (progressText.getText().toString().equalsIgnoreCase("3000/3000"))
            profileComplete = "Yes";
        else profileComplete = "No";
    }
    void onLoadComplete() {

    }

    /**
     * Handles three kinds of result. Gallery picks arrive under requestGalleryImage or that code
     * plus 50. requestCodeExtra covers the file at CommonUtils.currentFilePath. Camera captures
     * arrive under requestImageCapture. Each kind shows the new bitmap at once and uploads it, and
     * the profile post follows the upload.
     */
    @Override
    @TargetApi(19)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == getActivity().RESULT_OK && (requestCode == CommonUtils.requestGalleryImage || requestCode == CommonUtils.requestGalleryImage + 50)) {
            Uri selectedImageUri = null;
            try {

                // The plain gallery code passes true to getFilePath. The +50 code passes false
                // after taking a persistable grant on the URI, a call that needs API 19, hence the
                // TargetApi annotation.
                if (requestCode == CommonUtils.requestGalleryImage) {
                    selectedImageUri = data.getData();
                    CommonUtils.currentImagePath = CommonUtils.getFilePath(true, getActivity(), selectedImageUri, "image");
                } else if (requestCode == CommonUtils.requestGalleryImage + 50) {
                    selectedImageUri = data.getData();
                    // Keeps only the read and write grant bits the picker returned. Persisting a
                    // grant that was not given throws, and the catch below turns that into the
                    // retry toast.
                    final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getActivity().getContentResolver().takePersistableUriPermission(selectedImageUri, takeFlags);
                    CommonUtils.currentImagePath = CommonUtils.getFilePath(false, getActivity(), selectedImageUri, "image");
                }
                // The upload path comes from PostFeedFragment.getFilePath. currentImagePath is
                // kept separately and copied to currentFilePath, which the requestCodeExtra branch
                // reads.
                String selectedImagePath = PostFeedFragment.getFilePath(getActivity(), selectedImageUri);
                imageFile = new File(selectedImagePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Decoded at full size as ARGB_8888, four bytes per pixel, so a 4000×3000 photo
                // takes about 48 MB. A null path from getFilePath throws in new File and ends in
                // the catch.
                imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                CommonUtils.currentFilePath = (new File(CommonUtils.currentImagePath)).getAbsolutePath();


                profileImage.setImageBitmap(imageBitmap);


                uploadPicture();


            } catch (Exception e) {
                Toast.makeText(getContext(), "Oops! please try again.", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == CommonUtils.requestCodeExtra) {
            if (resultCode == getActivity().RESULT_OK) {
                // Uploads only a file that exists and is non-empty. In every case the profile is
                // posted at once with the current imageUrl, and a successful upload posts again
                // with the new one.
                final File image = new File(CommonUtils.currentFilePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap myBitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
                profileImage.setImageBitmap(myBitmap);
                if (image.exists()) {
                    if (image.length() > 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                new ImageUploadTask(getActivity(), new ResultCallback() {
                                    @Override
                                    public void onResult(boolean isSuccess, Object data) {
                                        if (isSuccess) {
                                            imageUrl = (String) data;
                                            saveToggleStates();
                                            new ProfileUpdateTask().execute();                                        } else {
                                            String message = (String) data;
                                            if (TextUtils.isEmpty(message))
                                                Toast.makeText(getActivity(), "Picture Upload Error. Please try again.", Toast.LENGTH_LONG).show();
                                            else
                                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }, image.getAbsolutePath(), true).execute("");

                            }
                        });
                    }
                }
                saveToggleStates();
                new ProfileUpdateTask().execute();
            }
        } else if (requestCode == CommonUtils.requestImageCapture) {
            // inSampleSize 8 decodes at one eighth of each side, so a 4000×3000 capture becomes
            // 500×375, about 1/64 of the pixels. Only the preview is shrunk; uploadPicture sends
            // the full file at imageFile.
            String selectedImagePath = PostFeedFragment.getFilePath(getActivity(), CommonUtils.capturedImageUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            imageFile = new File(selectedImagePath);
            options.inSampleSize = 8;
            Bitmap bitmap =BitmapFactory.decodeFile(CommonUtils.capturedImageUri.getPath(), options);
            // Rotation follows the captured file's EXIF tag. If the tag cannot be read, the
            // unrotated bitmap is shown.
            try {
                bitmap=fixOrientation(bitmap, CommonUtils.capturedImageUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            profileImage.setImageBitmap(bitmap);
            uploadPicture();

        }

    }

    /**
     * The loading dialog is built before the view exists, so it is ready for any task started from
     * the view's listeners. It is not cancelable and stays up until hideLoading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog=new ProgressDialog(getActivity(),R.style.LoadingDialogTheme);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Runs after onCreateView, so every view field is bound before loadProfile fills them and
     * updateProgress scores the stored values.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity.exitOnBack = false;

        CommonUtils.trackScreen(getActivity(), "My Profile");
        loadProfile();
        updateProgress();
        onLoadComplete();

        // Repeats saveToggleStates inline, then requires a non-empty name and a four-character PIN
        // before posting. The flags are refreshed even when validation stops the post.
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (jewelrySwitch.isChecked())
                    accessoriesFlag = "1";
                else
                    accessoriesFlag = "0";
                if (fashionSwitch.isChecked())
                    fashionFlag = "1";
                else fashionFlag = "0";
                if (cosmeticsSwitch.isChecked())
                    cosmeticsFlag = "1";
                else cosmeticsFlag = "0";
                if (beautySwitch.isChecked())
                    beautyFlag = "1";
                else beautyFlag = "0";
                if (aestheticSwitch.isChecked())
                    aestheticFlag = "1";
                else aestheticFlag = "0";
                if (progressText.getText().toString().equalsIgnoreCase("3000/3000"))
                    profileComplete = "Yes";
                else profileComplete = "No";
                if (TextUtils.isEmpty(usernameEdit.getText().toString())) {
                    usernameEdit.setError("Please fill it");
                    return;
                }
                if (pinEdit.getText().length() != 4)
                    Toast.makeText(getActivity(), "Enter 4 digit PIN", Toast.LENGTH_SHORT).show();
                else
                    new ProfileUpdateTask().execute();
            }
        });
        // Offers camera or gallery. Both are started through CommonUtils with the activity, and
        // their results come back to onActivityResult above.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.video_dialog);
                dialog.setTitle("Select source");

                dialog.show();

                Button cameraButton = (Button) dialog.findViewById(R.id.btn_camera);
                Button gallButton = (Button) dialog.findViewById(R.id.btn_gallery);

                // if button is clicked, close the custom dialog
                cameraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CommonUtils.captureImage(getActivity());
                        dialog.dismiss();
                    }
                });
                gallButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CommonUtils.openGalleryForImage(getActivity());
                        dialog.dismiss();
                    }
                });
            }
        });
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactUsFragment contactUsFragment = new ContactUsFragment();
                ((MainActivity) getActivity()).showFragment(contactUsFragment, false, false);
            }
        });
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only Yes logs out; No just closes the dialog.
                android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setMessage("Do you want to logout now?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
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
                // getButton returns the buttons only after show, which is why the colors are
                // applied after the builder's show call.
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.light_black));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_black));
            }
        });
        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),TermsServiceActivity.class);
                getActivity().startActivity(intent);
            }
        });

    }

    /**
     * Starts the login screen, wipes the whole preferences file that this fragment reads, then
     * finishes every activity held in CommonUtils.activityStack.
     */
    public void logout()
    {
        startActivity(new Intent(getActivity(), LoginActivity.class));
        SharedPreferences settings = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
        for (int i = 0; i < CommonUtils.activityStack.size(); i++) {
            CommonUtils.activityStack.get(i).finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Applies a fade pair each time this screen stops.
        getActivity().overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    }

    /**
     * Returns the first position whose entry contains the stored text. For example, Businessman
     * gives 2 and Self gives 1. With no match it returns 0, the prompt entry. The loop is bounded
     * by the spinner's count, which matches the list that the adapter wraps.
     */
    private int findProfessionIndex(Spinner spinner, String profession) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if(professions.get(i).contains(profession)) {
                return i;
            }
        }
        return 0;
    }
    /**
     * Same substring search over the emirates list. Dubai gives 4 and Abu Dhabi gives 1, while an
     * unknown name falls back to 0, the prompt.
     */
    private int findEmirateIndex(Spinner spinner, String emirate) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if(emirates.get(i).contains(emirate)) {
                return i;
            }
        }
        return 0;
    }
    /**
     * Opens on today's date with this fragment as the listener, so the result goes to onDateSet
     * below.
     */
    void showDatePicker(){
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        dateYear = c.get(Calendar.YEAR);
        dateMonth = c.get(Calendar.MONTH);
        dateDay = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and show it
        DatePickerDialog  dpld= new DatePickerDialog(getActivity(), this, dateYear, dateMonth, dateDay);
        dpld.setTitle("");
        dpld.show();
    }

    /**
     * The month arrives zero-based and nothing is zero-padded, so month index 2 and day 7 become
     * YYYY-3-7. Unlike DatePickerFragment, this path captures the switches and posts at once.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        dobView.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
        saveToggleStates();
        new ProfileUpdateTask().execute();
    }

    /**
     * Static and nested so the fragment manager can recreate it. With no outer instance it writes
     * through the static dobView and posts nothing.
     */
    public static class DatePickerFragment extends android.support.v4.app.DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dpld= new DatePickerDialog(getActivity(), this, year, month, day);
            dpld.setTitle("");
            return dpld;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            dobView.setText(year + "-" + (month+1) + "-" + day);

        }
    }

    /**
     * An inner class, so it reads the fragment's widgets and fields directly. onPreExecute shows
     * the shared loading dialog, doInBackground posts, and onPostExecute stores the reply and
     * reloads the screen. A new instance is needed for each post, since an AsyncTask executes only
     * once.
     */
    class ProfileUpdateTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return postProfileUpdate(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleUpdateResult(result);
        }

        /**
         * Collects the form from widgets, preferences and the fields filled by saveToggleStates.
         * Returns the raw reply, or null when the URL cannot be built.
         */
        protected String postProfileUpdate(Void... params) {
            profileChanged=true;
            spinnerTouched=true;
            profileChanged=true;
            String result = null;
            HttpHelper httpHelper = new HttpHelper();
            List<BasicNameValuePair> details = new ArrayList<>();
            // The user id and location values come only from preferences. This screen shows the
            // full address but never edits it.
            details.add(new BasicNameValuePair("u_id", prefs.getString(Constants.idKey, "")));
            details.add(new BasicNameValuePair("u_name", usernameEdit.getText().toString()));
            details.add(new BasicNameValuePair("u_phone", phoneEdit.getText().toString()));
            details.add(new BasicNameValuePair("lat", prefs.getString(Constants.latitudeKey, "")));
            details.add(new BasicNameValuePair("longi", prefs.getString(Constants.longitudeKey, "")));
            details.add(new BasicNameValuePair("loc", prefs.getString(Constants.fullAddressKey, "")));
            // Either the stored name, a full URL as loaded, or the URL returned by the latest
            // upload.
            details.add(new BasicNameValuePair("image", imageUrl));
            details.add(new BasicNameValuePair("allow_category_Accessories", accessoriesFlag));
            details.add(new BasicNameValuePair("allow_category_Cosmetics", cosmeticsFlag));
            details.add(new BasicNameValuePair("allow_category_Fashion", fashionFlag));
            details.add(new BasicNameValuePair("allow_category_Beauty", beautyFlag));
            details.add(new BasicNameValuePair("allow_category_Aesthetic", aestheticFlag));
            // getSelectedItem gives the visible text, so the prompt entry's text is sent when no
            // emirate was chosen. The same holds for the profession below.
            details.add(new BasicNameValuePair("u_emirate", emirateSpinner.getSelectedItem().toString()));
            details.add(new BasicNameValuePair("u_gender", gender));
            details.add(new BasicNameValuePair("u_birth_date", dobView.getText().toString()));
            details.add(new BasicNameValuePair("u_profession", professionSpinner.getSelectedItem().toString()));
            details.add(new BasicNameValuePair("email", emailEdit.getText().toString()));
            // The value from the most recent saveToggleStates call or done-button press.
            details.add(new BasicNameValuePair("u_profile_com", profileComplete));
            details.add(new BasicNameValuePair("u_pin", pinEdit.getText().toString()));
            try {
                result = httpHelper.post(new URL("http://app-backend.example/webservice/updateuser.php"), details);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        /**
         * Expects a JSON object with a My_Details member. Every key read here must be present,
         * otherwise a JSONException skips the rest, including the commit, and the error is only
         * printed.
         */
        protected void handleUpdateResult(String result) {
            if (result != null) {
                Log.d("result", "onPostExecute: response received");
                try {
                    JSONObject res = new JSONObject(result).getJSONObject("My_Details");
                    // Scores the server's copy rather than the widgets, with the same 375 per
                    // field as updateProgress, so the bar reflects what was saved. For example,
                    // all eight fields present with a real birth date give 3000.
                    progressPercent = 0;
                    if (res.getString("name").length() != 0) {
                        progressPercent = progressPercent + 375;
                    }
                    if (res.getString("email").length() != 0) {
                        progressPercent = progressPercent + 375;
                    }
                    if (res.getString("phone").length() != 0) {
                        progressPercent = progressPercent + 375;
                    }
                    if (res.getString("gender").length() != 0) {
                        progressPercent = progressPercent + 375;
                    }
                    if (res.getString("birth_date").length() != 0 && !res.getString("birth_date").equals("0000-00-00")) {
                        progressPercent = progressPercent + 375;
                    }
                    if (res.getString("emirate").length() != 0) {
                        progressPercent = progressPercent + 375;
                    }
                    if (res.getString("image").length() != 0) {
                        progressPercent = progressPercent + 375;
                    }
                    if (res.getString("profession").length() != 0) {
                        progressPercent = progressPercent + 375;
                    }
                    Log.d("result", "onPostExecute: percent" + progressPercent);
                    progressBar.setProgress(progressPercent);
                    progressText.setText(progressPercent + "/" + progressBar.getMax());
                    syncCount = 0;
                    // Server values overwrite the stored profile, including the PIN and redeem
                    // points, and then loadProfile shows them. isAdded guards against a reply that
                    // arrives after the fragment has left its activity.
                    prefsEditor.putString(Constants.nameKey, res.getString("name"));
                    prefsEditor.putString(Constants.emailKey, res.getString("email"));
                    prefsEditor.putString(Constants.phoneNumberKey, res.getString("phone"));
                    prefsEditor.putString(Constants.profileImageKey, res.getString("image"));
                    prefsEditor.putString(Constants.birthDateKey, res.getString("birth_date"));
                    prefsEditor.putString(Constants.emirateKey, res.getString("emirate"));
                    prefsEditor.putString(Constants.allowJewelryKey, res.getString("allow_category_Accessories"));
                    prefsEditor.putString(Constants.allowCosmeticsKey, res.getString("allow_category_Cosmetics"));
                    prefsEditor.putString(Constants.allowFashionKey, res.getString("allow_category_Fashion"));
                    prefsEditor.putString(Constants.allowBeautyKey, res.getString("allow_category_Beauty"));
                    prefsEditor.putString(Constants.allowAestheticKey, res.getString("allow_category_Aesthetic"));
                    prefsEditor.putString(Constants.allowPerfumesKey, res.getString("allow_category_Perfumes"));
                    prefsEditor.putString(Constants.professionKey, res.getString("profession"));
                    prefsEditor.putString(Constants.redeemPointKey, res.getString("redeem_point"));
                    prefsEditor.putString(Constants.userGenderKey, res.getString("gender"));
                    prefsEditor.putString(Constants.userPinKey, res.getString("pin"));
                    prefsEditor.commit();
                    if (isAdded())
                        loadProfile();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {


                // A null reply leaves the preferences untouched and only tells the user to retry.
                if (isAdded())
                    Toast.makeText(getActivity(), "Failed. Please try again!", Toast.LENGTH_LONG).show();
            }
            // Reached on every path, including after a JSONException, because the catch does not
            // return, so the dialog always closes.
            hideLoading();


        }
    }

    /**
     * Published on every resume: lastFragment is cleared, resultHandler points at this fragment
     * and mainTabShown is raised. The image pickers are launched with the activity rather than
     * with this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity.lastFragment = null;
        MainActivity.resultHandler = this;
        Constants.mainTabShown  = true;
    }

}
