/*
 * Asks for a mobile number, requests a login for it and, on success, opens the OTP screen with
 * that number. On submit, the text must be exactly ten characters after trimming. The request is
 * built with the stored FCM token as the device ID, sent on a new thread and handled on the main
 * thread. Errors are sorted by type into a server message, a timeout, a network failure or a
 * generic toast. The single subscription is dropped in onDestroy.
 */
package meldarel.smartmeter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import meldarel.smartmeter.apiservices.APIServices;
import meldarel.smartmeter.apiservices.ServiceFactory;
import meldarel.smartmeter.apputils.NetworkUtils;
import meldarel.smartmeter.model.LoginReq;
import meldarel.smartmeter.model.LoginResp;
import meldarel.smartmeter.pref.AppPreferences;

public class LoginActivity extends BaseActivity {

    private EditText edtPhoneNo;
    private String phoneNo;
    private Subscription subscription;
    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    private void initViews() {
        edtPhoneNo = findViewById(R.id.edtPhoneNo);

        TextView btnSubmit = findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in a field because onNext passes this number on to the OTP screen.
                phoneNo = edtPhoneNo.getText().toString().trim();

                // Only the length is checked here, not the characters.
                if (phoneNo.length() == 10) {
                    LoginReq loginReq = new LoginReq();
                    loginReq.setMobileno(phoneNo);
                    loginReq.setPlatformType("android");
                    loginReq.setDeviceId(AppPreferences.getInstance().getFCMToken());
                    loginApi(loginReq);
                } else
                    showSnackBar("Enter Phone Number!");
            }
        });
    }

    private void loginApi(LoginReq loginReq) {

        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("Please Wait...");

            subscription = ServiceFactory.createRetrofitService(APIServices.class).login(loginReq)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<LoginResp>() {
                        @Override
                        public void onCompleted() {
                            subscription = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            subscription = null;
                            // HttpException means the server answered with an error status, so its
                            // body is read for a message.
                            if (e instanceof HttpException) {
                                ResponseBody errorBody = ((HttpException) e).response().errorBody();
                                showToast(getErrorMessage(errorBody));
                            } else if (e instanceof SocketTimeoutException) {
                                showToast("Request Time out");

                            } else if (e instanceof IOException) {
                                showToast("Network Error");

                            } else {
                                Log.e(TAG, "onError: " + e.getMessage());
                                showToast("Please try later!");
                            }
                        }

                        @Override
                        public void onNext(LoginResp response) {
                            hideProgressDialog();

                            // An unsuccessful response only closes the dialog and shows no
                            // message.
                            if (response != null && response.getSuccess()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("mobile", phoneNo);

                                launchActivity(OTPActivity.class, bundle);

                            }

                        }
                    });
        } else showToast("No Internet");
    }

    /**
     * Unlike the BaseFragment version, a 404 here gives "No User Found!" and any other error
     * returns the server's own message instead of a generic one.
     */
    @Override
    public String getErrorMessage(ResponseBody errorBody) {

        try {
            JSONObject object = new JSONObject(errorBody.string());
            if (object.has("error")) {
                JSONObject errorObject = object.optJSONObject("error");
                if (errorObject.optInt("statusCode") == 404)
                    return "No User Found!";

                return errorObject.getString("message");
            } else if (object.has("result")) {
                return object.optJSONObject("result").getString("msg");

            } else
                return object.getString("message");
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Unsubscribing stops a pending login from calling back into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
