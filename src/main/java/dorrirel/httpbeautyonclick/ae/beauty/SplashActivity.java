/*
 * Shows the splash layout full screen for a fixed delay, then resets the saved filter settings to
 * their defaults and opens LoginActivity or MainActivity depending on the saved login flag.
 */
package dorrirel.httpbeautyonclick.ae.beauty;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import dorrirel.httpbeautyonclick.ae.utility.Constants;

public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before routing: 3000 is three seconds.
     */
    int splashDelay = 3000;
    SharedPreferences.Editor prefsEditor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = getSharedPreferences(
                getResources().getString(R.string.app_name),
                Context.MODE_PRIVATE);
                prefsEditor=prefs.edit();
                // Runs on every launch, so the five filter flags and the distance and price limits
                // are reset to false and 0 each time. It uses the same preferences file as the
                // other activities.
                prefsEditor.putBoolean("load", true);
                prefsEditor.putBoolean("filter_fashion", false);
                prefsEditor.putBoolean("filter_cosmetics_perfumes", false);
                prefsEditor.putBoolean("filter_accessories", false);
                prefsEditor.putBoolean("filter_aesthetic", false);
                prefsEditor.putBoolean("filter_beauty_salon", false);
                prefsEditor.putInt("filter_max_km", 0);
                prefsEditor.putInt("filter_max_price", 0);
                prefsEditor.commit();
                prefsEditor.commit();
                // An absent or false login flag sends the user to LoginActivity.
                if(!prefs.getBoolean(Constants.isLoginKey, false)){
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                // Finished so that back from the next screen does not return here.
                SplashActivity.this.finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, splashDelay);
    }
}
