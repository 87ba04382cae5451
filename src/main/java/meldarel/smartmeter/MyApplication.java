/*
 * Keeps the running Application in a static field set in onCreate, so getInstance is null before
 * then; also holds English short month names, indexed 0-11.
 */
package meldarel.smartmeter;

import android.app.Application;

public class MyApplication extends Application {
    private static MyApplication instance;

    public String[] monthNameArray = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
