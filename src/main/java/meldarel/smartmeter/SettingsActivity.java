/*
 * Lets the user turn push, email and SMS notifications on and off and set the email they use,
 * syncing each change to the server. initViews loads the three switch states and the email from
 * AppPreferences, choosing the owner or stayer email by the stored stayer type, and then attaches
 * listeners. Each toggle sends a small JSON body through updateUserSettings, and a successful
 * response writes all three flags and both emails back into AppPreferences.
 */
package meldarel.smartmeter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.google.gson.JsonObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import meldarel.smartmeter.apiservices.APIServices;
import meldarel.smartmeter.apiservices.ServiceFactory;
import meldarel.smartmeter.apputils.AppUtils;
import meldarel.smartmeter.apputils.NetworkUtils;
import meldarel.smartmeter.model.UserResp;
import meldarel.smartmeter.pref.AppPreferences;

public class SettingsActivity extends BaseActivity {

    private Subscription subscription;
    private EditText edtEmailId;
    private Switch pushSwitch, emailSwitch, smsSwitch;
    private String TAG = this.getClass().getSimpleName();
    /**
     * The JSON key the email is sent under; initViews fixes it from the stayer type.
     */
    private String emailKey;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        showToolbar("Settings");
        initViews();
    }

    private void initViews() {
        try {
            smsSwitch = findViewById(R.id.smsSwitch);
            emailSwitch = findViewById(R.id.emailSwitch);
            pushSwitch = findViewById(R.id.pushSwitch);
            edtEmailId = findViewById(R.id.edtEmailId);
            // The switch states are set before the listeners are attached, so loading them does
            // not send any requests.
            pushSwitch.setChecked(AppPreferences.getInstance().getPushNoti());
            emailSwitch.setChecked(AppPreferences.getInstance().getEmailNoti());
            smsSwitch.setChecked(AppPreferences.getInstance().getSmsNoti());
            String stayerType = AppPreferences.getInstance().getStayerType();
            // Any stayer type containing "owner" in any letter case, such as "Owner" or
            // "co-owner", uses the owner email and the "owneremail" key.
            if (stayerType.toLowerCase().contains("owner")){
                edtEmailId.setText(AppPreferences.getInstance().getOwnerEmail());
                emailKey = "owneremail";
            } else{
                edtEmailId.setText(AppPreferences.getInstance().getStayerEmail());
                emailKey = "stayeremail";
            }
            pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("isSendPush", isChecked);
                    updateUserSettings(jsonObject);
                }
            });
            emailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("isSendEmail", isChecked);
                    // Turning email on requires a non-empty address for which AppUtils.checkEmail
                    // returns 1, and that address is sent with the flag; turning it off sends only
                    // the flag.
                    if (isChecked) {
                        if (!edtEmailId.getText().toString().trim().equals("")) {
                            if (AppUtils.checkEmail(edtEmailId.getText().toString().trim())==1) {
                                jsonObject.addProperty(emailKey, edtEmailId.getText().toString().trim());
                                updateUserSettings(jsonObject);
                            } else {
                                showToast("Enter Valid Email-Id");
                                // Resetting the switch fires this listener again with isChecked
                                // false, which sends isSendEmail false to the server.
                                emailSwitch.setChecked(false);
                            }
                        } else {
                            showToast("Enter Email-Id!");
                            emailSwitch.setChecked(false);
                        }
                    } else {
                        updateUserSettings(jsonObject);
                    }

                }
            });

            smsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("isSendSms", isChecked);
                    updateUserSettings(jsonObject);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateUserSettings(JsonObject jsonObject) {
        if (NetworkUtils.isNetworkAvailable(SettingsActivity.this)) {
            showProgressDialog("Please Wait...");
            // The endpoint is built on each call by replacing {userId} with the stored user id,
            // and the full URL is passed to updateSettings.
            subscription = ServiceFactory.createRetrofitService(APIServices.class).updateSettings("http://203.0.113.10:3045/api/customerData/{userId}".replace("{userId}",
                    AppPreferences.getInstance().getUserID()), jsonObject)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserResp>() {
                        @Override
                        public void onCompleted() {
                            subscription = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            subscription = null;
                            hideProgressDialog();
                            // On error the switches and the stored preferences are left as they
                            // are.
                            showToast("Please try later!");
                        }

                        @Override
                        public void onNext(UserResp userResp) {
                            hideProgressDialog();
                            if (userResp != null) {
                                if (userResp.getSuccess()) {
                                    // Every value comes from the server's result, so the
                                    // preferences follow the server even for fields the request
                                    // did not contain.
                                    AppPreferences.getInstance().setPushNoti(userResp.getResult().isSendPush());
                                    AppPreferences.getInstance().setSmsNoti(userResp.getResult().isSendSms());
                                    AppPreferences.getInstance().setEmailNoti(userResp.getResult().isSendEmail());
                                    AppPreferences.getInstance().setOwnerEmail(userResp.getResult().getOwneremail());
                                    AppPreferences.getInstance().setStayerEmail(userResp.getResult().getStayeremail());
                                }
                            }
                        }
                    });

        } else {
            showToast("No Internet");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
