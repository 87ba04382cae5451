/*
 * Verifies a one-time code for a mobile number handed over by the launching screen and, on
 * success, shows a terms-and-conditions dialog that cannot be cancelled. The submit button checks
 * that exactly four characters were typed, builds an OtpReq and sends it; the result object from
 * the response is passed to the dialog. The single subscription field is cancelled in onDestroy so
 * that callbacks stop once the screen is gone.
 */
package meldarel.smartmeter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import meldarel.smartmeter.apiservices.APIServices;
import meldarel.smartmeter.apiservices.ServiceFactory;
import meldarel.smartmeter.apputils.NetworkUtils;
import meldarel.smartmeter.checkout.TermsAndCondition;
import meldarel.smartmeter.model.OtpReq;
import meldarel.smartmeter.model.UserResp;

public class OTPActivity extends BaseActivity {

    private EditText edtOTP;
    private String mobileNo;
    private Subscription subscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        if (getIntent().getExtras() != null) {
            // mobileNo stays null when the intent has no extras, and becomes an empty string when
            // the extras lack "mobile"; either value is still sent along with the code.
            mobileNo = getIntent().getExtras().getString("mobile", "");
        }
        initViews();
    }

    private void initViews() {
        edtOTP = findViewById(R.id.edtOTP);
        TextView btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = edtOTP.getText().toString().trim();
                // Only the length is checked, after trimming: "1234" passes, while " 123 " trims
                // to three characters and gets the snackbar.
                if (otp.length() == 4) {
                    OtpReq otpReq = new OtpReq();
                    otpReq.setMobileno(mobileNo);
                    otpReq.setOtp(otp);
                    otpApiCall(otpReq);

                } else {
                    showSnackBar("Enter OTP!");
                }
            }
        });


    }

    private void otpApiCall(OtpReq otpReq) {
        if (NetworkUtils.isNetworkAvailable(OTPActivity.this)) {
            showProgressDialog("Please Wait...");
            subscription = ServiceFactory.createRetrofitService(APIServices.class).validateOTP(otpReq)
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
                            // HTTP errors show the message from the server's error body.
                            // SocketTimeoutException is tested before IOException because it is a
                            // subclass of it, so a timeout gets its own message.
                            if (e instanceof HttpException) {
                                ResponseBody responseBody = ((HttpException) e).response().errorBody();
                                showToast(getErrorMessage(responseBody));
                            } else if (e instanceof SocketTimeoutException) {
                                showToast("Request Time out");
                            } else if (e instanceof IOException) {
                                showToast("Network Error");
                            } else {
                                showToast(e.getMessage());
                            }
                        }

                        @Override
                        public void onNext(UserResp validateotp) {
                            hideProgressDialog();
                            // A null response or one that reports failure only hides the dialog,
                            // and nothing else is shown to the user.
                            if (validateotp != null) {
                                if (validateotp.getSuccess()) {
                                    showDisclaimer(validateotp);
                                }
                            }
                        }
                    });

        } else {
            showToast("No Internet");
        }
    }

    private void showTermsAndCondition(UserResp.Result result) {
        DialogFragment termsAndCondition = TermsAndCondition.newInstance(result);
        // Because the dialog is not cancelable, the back button and touches outside it cannot
        // dismiss it.
        termsAndCondition.setCancelable(false);
        termsAndCondition.show(getSupportFragmentManager(), TermsAndCondition.class.getName());
    }

    private void showDisclaimer(UserResp validateotp) {
        UserResp.Result result = validateotp.getResult();
        showTermsAndCondition(result);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing keeps pending callbacks from touching the destroyed activity. The field is
        // null after completion or error, so finished calls are skipped.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
