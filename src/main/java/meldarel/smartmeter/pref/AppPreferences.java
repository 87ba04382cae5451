/*
 * Typed getters and setters over a private SharedPreferences file named "smartmeter", holding
 * user, project, notification and per-unit rate values. Every scalar setter writes through one
 * shared editor and commits at once. Every getter returns "", false or 0f when its key was never
 * stored or has been cleared. The follow map and the project user list are each serialized with
 * Gson into a separate preference file and written asynchronously with apply. Clearing
 * "smartmeter" leaves those two separate files untouched.
 */
package meldarel.smartmeter.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import meldarel.smartmeter.MyApplication;
import meldarel.smartmeter.model.UserResp;

public class AppPreferences {
    /**
     * Created once in the constructor and reused by every setter. Each setter puts one value and
     * then commits, so no edit stays pending between calls.
     */
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences appSharedPrefs;
    /**
     * Any Context works because only getSharedPreferences is called on it. MODE_PRIVATE keeps the
     * file readable by this app's own uid.
     */
    public AppPreferences(Context context) {
        this.appSharedPrefs = context.getSharedPreferences("smartmeter", Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    private static AppPreferences instance;

    /**
     * Returns the static instance when it is set. Otherwise it builds a fresh wrapper over the
     * application object, which is itself used as the Context.
     */
    public static AppPreferences getInstance() {
        if (instance != null) return instance;
        return new AppPreferences(MyApplication.getInstance());
    }

    /**
     * These strings are the stored keys. Changing one makes values saved under the old key
     * unreachable, because the getters would read the new key and fall back to their defaults.
     */
    private final String USER_ID = "userId";
    private final String PROJECT_ID = "PROJECT_ID";
    private final String PROJECT_NAME = "PROJECT_NAME";
    private final String PROJECT_LOGO = "PROJECT_LOGO";
    private final String owneremail = "owneremail";
    private final String stayeremail = "stayeremail";
    private final String ownername = "ownername";
    private final String stayername = "stayername";
    private final String ownermobile = "ownermobile";
    private final String stayermobile = "stayermobile";
    private final String stayertype = "stayertype";
    private final String block = "block";
    private final String flatno = "flatno";
    private final String FIRST_TIME = "firstTime";
    private final String accessToken = "accessToken";
    /**
     * The FCM token accessors read and write this "deviceId" key.
     */
    private final String DEVICE_ID = "deviceId";

    /**
     * Names both a separate preference file and the key inside it that holds the JSON list.
     */
    private final String PROJECT_DATA = "PROJECT_DATA";
    private final String FollowHashMap = "FollowHashMap";

    private final String PUSH_NOTI = "push_noti";
    private final String SMS_NOTI = "sms_noti";
    private final String EMAIL_NOTI = "email_noti";

    private final String EBPerUnit = "EB";
    private final String DGPerUnit = "DG";
    private final String MWPerUnit = "MW";
    private final String TWPerUnit = "TW";
    private final String GasPerUnit = "Gas";

    /**
     * Removes every key in the "smartmeter" file and commits synchronously. The FollowHashMap and
     * PROJECT_DATA files are not affected.
     */
    public void deletePref() {
        prefsEditor.clear();
        prefsEditor.commit();
    }

    /**
     * An absent key reads as false, so a fresh install reports false until setFirstTime(true) is
     * called.
     */
    public boolean getFirstTime() {
        return appSharedPrefs.getBoolean(FIRST_TIME, false);
    }

    public void setFirstTime(boolean ftime) {
        prefsEditor.putBoolean(FIRST_TIME, ftime);
        prefsEditor.commit();
    }

    /**
     * Returns "" when no token was stored or after a clear. Callers should test for an empty
     * string rather than null.
     */
    public String getAccessToken() {
        return appSharedPrefs.getString(accessToken, "");
    }

    /**
     * commit blocks until the value is written to disk and returns a success flag, which is
     * ignored here.
     */
    public void setAccessToken(String accessToken) {
        prefsEditor.putString(this.accessToken, accessToken);
        prefsEditor.commit();
    }

    public String getProjectId() {
        return appSharedPrefs.getString(PROJECT_ID, "");
    }

    public void setProjectId(String projectId) {
        prefsEditor.putString(this.PROJECT_ID, projectId);
        prefsEditor.commit();
    }

    public String getProjectName() {
        return appSharedPrefs.getString(PROJECT_NAME, "");
    }

    public void setProjectName(String projectname) {
        prefsEditor.putString(PROJECT_NAME, projectname);
        prefsEditor.commit();
    }

    public String getProjectLogo() {
        return appSharedPrefs.getString(PROJECT_LOGO, "");
    }

    public void setProjectLogo(String logourl) {
        prefsEditor.putString(PROJECT_LOGO, logourl);
        prefsEditor.commit();
    }

    public String getUserID() {
        return appSharedPrefs.getString(USER_ID, "");
    }

    public void setUserID(String userid) {
        prefsEditor.putString(USER_ID, userid);
        prefsEditor.commit();
    }

    public void setOwnerEmail(String ownereamil) {
        prefsEditor.putString(owneremail, ownereamil);
        prefsEditor.commit();
    }

    public String getOwnerEmail() {
        return appSharedPrefs.getString(owneremail, "");
    }

    public void setStayerEmail(String stayermail) {
        prefsEditor.putString(stayeremail, stayermail);
        prefsEditor.commit();
    }

    public String getStayerEmail() {
        return appSharedPrefs.getString(stayeremail, "");
    }

    public String getOwnerName() {
        return appSharedPrefs.getString(ownername, "");
    }

    public void setOwnerName(String itemName) {
        prefsEditor.putString(ownername, itemName);
        prefsEditor.commit();
    }

    public String getStayerName() {
        return appSharedPrefs.getString(stayername, "");
    }

    public void setStayerName(String itemName) {
        prefsEditor.putString(stayername, itemName);
        prefsEditor.commit();
    }

    public String getOwnerMobile() {
        return appSharedPrefs.getString(ownermobile, "");
    }

    public void setOwnerMobile(String ownermobile) {
        prefsEditor.putString(this.ownermobile, ownermobile);
        prefsEditor.commit();
    }

    public String getStayerMobile() {
        return appSharedPrefs.getString(stayermobile, "");
    }

    public void setStayerMobile(String stayermobile) {
        prefsEditor.putString(this.stayermobile, stayermobile);
        prefsEditor.commit();
    }

    public String getStayerType() {
        return appSharedPrefs.getString(stayertype, "");
    }

    public void setStayerType(String stayertype) {
        prefsEditor.putString(this.stayertype, stayertype);
        prefsEditor.commit();
    }

    public String getBlock() {
        return appSharedPrefs.getString(block, "");
    }

    public void setBlock(String block) {
        prefsEditor.putString(this.block, block);
        prefsEditor.commit();
    }

    public String getFlatNo() {
        return appSharedPrefs.getString(flatno, "");
    }

    public void setFlatNo(String flatno) {
        prefsEditor.putString(this.flatno, flatno);
        prefsEditor.commit();
    }

    /**
     * The token is stored under the "deviceId" key rather than under a key named after the token.
     */
    public String getFCMToken() {
        return appSharedPrefs.getString(DEVICE_ID, "");
    }

    public void setFCMToken(String token) {
        prefsEditor.putString(this.DEVICE_ID, token);
        prefsEditor.commit();
    }

    /**
     * All three notification flags default to false when never set.
     */
    public boolean getPushNoti() {
        return appSharedPrefs.getBoolean(PUSH_NOTI, false);
    }

    public void setPushNoti(boolean push_noti) {
        prefsEditor.putBoolean(PUSH_NOTI, push_noti);
        prefsEditor.commit();
    }

    public boolean getSmsNoti() {
        return appSharedPrefs.getBoolean(SMS_NOTI, false);
    }

    public void setSmsNoti(boolean sms_noti) {
        prefsEditor.putBoolean(SMS_NOTI, sms_noti);
        prefsEditor.commit();
    }

    public boolean getEmailNoti() {
        return appSharedPrefs.getBoolean(EMAIL_NOTI, false);
    }

    public void setEmailNoti(boolean email_noti) {
        prefsEditor.putBoolean(EMAIL_NOTI, email_noti);
        prefsEditor.commit();
    }

    /**
     * Writes to its own preference file under key "Follow" as JSON, so {"a":"1"} is stored as that
     * text. apply returns before the disk write, but a read in the same process sees the new value
     * at once.
     */
    public void saveFollowHashmap(Context context, HashMap<String, String> hashMap) {
        SharedPreferences preferences = context.getSharedPreferences(FollowHashMap, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Follow", new Gson().toJson(hashMap));
        editor.apply();
    }

    /**
     * Returns a new empty map when nothing was saved, so callers get a non-null map in that case.
     */
    public HashMap<String, String> getFollowHashmap(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FollowHashMap, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("Follow", "");
        if (json.isEmpty()) {
            return new HashMap<>();
        } else {
            // The anonymous TypeToken subclass keeps the String/String generic types, which a
            // plain HashMap.class would lose at runtime.
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
    }

    /**
     * An unset rate reads as 0f, so any cost computed from it comes out as zero until a rate is
     * stored.
     */
    public float getEBPerUnit() {
        return appSharedPrefs.getFloat(EBPerUnit, 0f);
    }

    public void setEBPerUnit(float EBPerUnit) {
        prefsEditor.putFloat(this.EBPerUnit, EBPerUnit);
        prefsEditor.commit();
    }

    public float getDGPerUnit() {
        return appSharedPrefs.getFloat(DGPerUnit, 0f);
    }

    public void setDGPerUnit(float DGPerUnit) {
        prefsEditor.putFloat(this.DGPerUnit, DGPerUnit);
        prefsEditor.commit();
    }


    public float getMWPerUnit() {
        return appSharedPrefs.getFloat(MWPerUnit, 0f);
    }

    public void setMWPerUnit(float MWPerUnit) {
        prefsEditor.putFloat(this.MWPerUnit, MWPerUnit);
        prefsEditor.commit();
    }

    public float getTWPerUnit() {
        return appSharedPrefs.getFloat(TWPerUnit, 0f);
    }

    public void setTWPerUnit(float TWPerUnit) {
        prefsEditor.putFloat(this.TWPerUnit, TWPerUnit);
        prefsEditor.commit();
    }

    public float getGasPerUnit() {
        return appSharedPrefs.getFloat(GasPerUnit, 0f);
    }

    public void setGasPerUnit(float GasPerUnit) {
        prefsEditor.putFloat(this.GasPerUnit, GasPerUnit);
        prefsEditor.commit();
    }

    /**
     * The first two setters commit empty strings synchronously, then a fresh editor clears the
     * whole "smartmeter" file with apply. The end state has no keys at all, and the other two
     * preference files are kept.
     */
    public void clearPref(){
        setUserID("");
        setAccessToken("");
        appSharedPrefs.edit().clear().apply();
    }

    /**
     * Replaces the whole stored list with the JSON of the given one. The file name and the key
     * inside it are both PROJECT_DATA.
     */
    public void setProjectUserData(Context context, ArrayList<UserResp.ProjectUserData> arrayList) {
        SharedPreferences preferences = context.getSharedPreferences(PROJECT_DATA, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PROJECT_DATA, new Gson().toJson(arrayList));
        editor.apply();
    }

    /**
     * Yields an empty list when nothing was saved. Otherwise Gson rebuilds ProjectUserData objects
     * from the stored JSON using the generic list type.
     */
    public ArrayList<UserResp.ProjectUserData> getProjectUserData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PROJECT_DATA, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString(PROJECT_DATA, "");
        if (json.isEmpty()) {
            return new ArrayList<>();
        } else {
            Type type = new TypeToken<ArrayList<UserResp.ProjectUserData>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
    }

}
