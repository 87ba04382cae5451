/*
 * Shows the splash layout for two seconds, then uses launchActivityAndFinish to open MainActivity
 * when a non-empty user id is stored, or LoginActivity otherwise.
 */
package meldarel.smartmeter;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import meldarel.smartmeter.pref.AppPreferences;

public class SplashActivity extends BaseActivity {
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(splashRunnable, 2000);
    }

    private Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppPreferences.getInstance().getUserID().length()>0) {
                launchActivityAndFinish(MainActivity.class, null);
            } else {
                launchActivityAndFinish(LoginActivity.class, null);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps it from navigating after the splash has been
        // destroyed within the two seconds.
        handler.removeCallbacks(splashRunnable);
    }
}
