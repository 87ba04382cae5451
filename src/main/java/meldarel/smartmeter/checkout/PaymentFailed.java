/*
 * Shows the receipt of a failed payment from intent extras and then reports the outcome to the
 * server. onCreate fills the receipt views through setData, which also computes total_amount, and
 * the two API methods then read that field. The intent's "type" extra picks which one sends: 1
 * sends a wallet recharge as a GET URL, 2 posts a bill payment as JSON, and any other value sends
 * nothing. Both calls report paymentStatus "1", run on a new thread and deliver results on the
 * main thread, where the progress dialog is hidden and errors become toasts. The button returns to
 * MainActivity.
 */
package meldarel.smartmeter.checkout;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import meldarel.smartmeter.BaseActivity;
import meldarel.smartmeter.MainActivity;
import meldarel.smartmeter.R;
import meldarel.smartmeter.apiservices.APIServices;
import meldarel.smartmeter.apiservices.ServiceFactory;
import meldarel.smartmeter.apputils.AppUtils;
import meldarel.smartmeter.apputils.NetworkUtils;
import meldarel.smartmeter.model.RechargeResponse;
import meldarel.smartmeter.pref.AppPreferences;

public class PaymentFailed extends BaseActivity {

    private String TAG = PaymentSuccessFull.class.getName();
    private TextView tv_transaction_id, tv_date_time, tv_bill_amount, tv_gst, tv_ihc, tv_gross_amount, tv_total_amount, tv_payment_gateway_charge;
    /**
     * Amount sent to the server by both API calls; it stays empty until setData assigns it.
     */
    private String total_amount = "";
    /**
     * Each is set when its request starts and reset to null once that request completes or fails.
     */
    private Subscription rechargeSubscription, subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_failed);

        tv_transaction_id = findViewById(R.id.tv_transaction_id);
        tv_date_time = findViewById(R.id.tv_date_time);
        tv_bill_amount = findViewById(R.id.tv_bill_amount);
        tv_ihc = findViewById(R.id.tv_ihc);
        tv_gst = findViewById(R.id.tv_gst);
        tv_gross_amount = findViewById(R.id.tv_gross_amount);
        tv_total_amount = findViewById(R.id.tv_total_amount);
        tv_payment_gateway_charge = findViewById(R.id.tv_payment_gateway_charge);

        // Order matters: setData fills total_amount, which rechargeApiCall and payBillsApiCall
        // read; run after them, the empty string would be sent as the amount.
        setData();
        // At most one of these two sends a request, chosen by the type extra being 1 or 2.
        rechargeApiCall();
        payBillsApiCall();
        updatePaymentStatus();

        // The button goes to MainActivity with no extras (null), through BaseActivity's
        // launchActivityAndClearFlags.
        findViewById(R.id.btnPay).setOnClickListener(view -> launchActivityAndClearFlags(MainActivity.class, null));
    }

    private void setData() {
        // Every extra read below must be present: a missing baseAmount or total_amount makes the
        // BigDecimal constructor throw, non-numeric text throws NumberFormatException, and a
        // missing bill_amount, ihc, gst or gross_amount makes contains throw NullPointerException.
        if (getIntent() != null) {
            tv_transaction_id.setText(getIntent().getStringExtra("transactionId"));
            tv_date_time.setText(getIntent().getStringExtra("date_time"));
            BigDecimal amountWithGatewayCharges = new BigDecimal(getIntent().getStringExtra("baseAmount"));
            BigDecimal amountWithoutGatewayCharges = new BigDecimal(getIntent().getStringExtra("total_amount"));
            // The gateway charge is the difference of the two amounts, e.g. baseAmount 105.50 and
            // total_amount 100.00 give 5.50.
            BigDecimal gatewayCharges = amountWithGatewayCharges.subtract(amountWithoutGatewayCharges);
            String bill_amt = getIntent().getStringExtra("bill_amount");
            String ihc = getIntent().getStringExtra("ihc");
            String gross_amount = getIntent().getStringExtra("gross_amount");
            String gst = getIntent().getStringExtra("gst");
            // Adding the charge back gives the baseAmount value again: 100.00 + 5.50 = 105.50.
            // BigDecimal keeps the larger scale, so "105.5" and "100" yield "105.5". toPlainString
            // keeps exponent notation out of the URL and JSON that carry this text.
            total_amount = amountWithoutGatewayCharges.add(gatewayCharges).toPlainString();
            // formatAmountRound gets 2 when the text has a decimal point and 3 when it has none,
            // e.g. "250" takes the 3 branch and "250.0" the 2 branch; each field below repeats
            // this test.
            if (bill_amt.contains(".")) {
                tv_bill_amount.setText(AppUtils.formatAmountRound(bill_amt, getApplicationContext(), 2, true));
            } else {
                tv_bill_amount.setText(AppUtils.formatAmountRound(bill_amt, getApplicationContext(), 3, true));
            }
            if (ihc.contains(".")) {
                tv_ihc.setText(AppUtils.formatAmountRound(ihc, getApplicationContext(), 2, true));
            } else {
                tv_ihc.setText(AppUtils.formatAmountRound(ihc, getApplicationContext(), 3, true));
            }
            if (gst.contains(".")) {
                tv_gst.setText(AppUtils.formatAmountRound(gst, getApplicationContext(), 2, true));
            } else {
                tv_gst.setText(AppUtils.formatAmountRound(gst, getApplicationContext(), 3, true));
            }
            if (gross_amount.contains(".")) {
                tv_gross_amount.setText(AppUtils.formatAmountRound(gross_amount, getApplicationContext(), 2, true));
            } else {
                tv_gross_amount.setText(AppUtils.formatAmountRound(gross_amount, getApplicationContext(), 3, true));
            }
            if (total_amount.contains(".")) {
                tv_total_amount.setText(AppUtils.formatAmountRound(total_amount, getApplicationContext(), 2, true));
            } else {
                tv_total_amount.setText(AppUtils.formatAmountRound(total_amount, getApplicationContext(), 3, true));
            }
            // Whether the charge text has a dot follows from the input scales: 105.50 − 100 gives
            // "5.50" and the 2 branch, while 105 − 100 gives "5" and the 3 branch.
            if (gatewayCharges.toPlainString().contains(".")) {
                tv_payment_gateway_charge.setText(AppUtils.formatAmountRound(gatewayCharges.toPlainString(), getApplicationContext(), 2, true));
            } else {
                tv_payment_gateway_charge.setText(AppUtils.formatAmountRound(gatewayCharges.toPlainString(), getApplicationContext(), 3, true));
            }
        }
    }

    private void rechargeApiCall() {
        // Runs only for type 1; getIntExtra returns the default 0 when the extra is absent, so no
        // request is sent then.
        if (getIntent() != null && getIntent().getIntExtra("type", 0) == 1) {
            // Each placeholder is filled by plain text substitution, and String.replace throws
            // NullPointerException if any preference value or extra is null. The amount is
            // total_amount, baseAmount is the bill_amount extra, the transaction id goes under the
            // query key transactioId, and the status sent is "1".
            String urlString = "http://203.0.113.10:3045/api/meterdata/rechargeWallet1Beta?projectId={projectId}&userId={userId}&block={blockId}&flatno={flatNo}&amount={amount}&transactioId={transactionId}&baseAmount={baseAmount}&paymentStatus={paymentStatus}"
                    .replace("{userId}", AppPreferences.getInstance().getUserID())
                    .replace("{projectId}", AppPreferences.getInstance().getProjectId())
                    .replace("{blockId}", AppPreferences.getInstance().getBlock())
                    .replace("{flatNo}", AppPreferences.getInstance().getFlatNo())
                    .replace("{transactionId}", getIntent().getStringExtra("transactionId"))
                    .replace("{amount}", total_amount)
                    .replace("{baseAmount}", getIntent().getStringExtra("bill_amount"))
                    .replace("{paymentStatus}", "1");

            // Without a network only a toast is shown and no request is made.
            if (NetworkUtils.isNetworkAvailable(PaymentFailed.this)) {
                showProgressDialog("Please Wait...");
                // The request runs on a new thread and the callbacks run on the main thread, which
                // lets them close the dialog and show toasts.
                rechargeSubscription = ServiceFactory.createRetrofitService(APIServices.class)
                        .rechargeWallet(urlString)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<RechargeResponse>() {
                            @Override
                            public void onCompleted() {
                                // The dialog is not hidden here; onNext hides it, and it arrives
                                // before this call for a successful response.
                                rechargeSubscription = null;
                            }

                            @Override
                            public void onError(Throwable e) {
                                rechargeSubscription = null;
                                hideProgressDialog();
                                // SocketTimeoutException is tested before IOException because it
                                // is a subclass of IOException; swapped, timeouts would show
                                // "Network Error". HTTP error statuses pass the error body to
                                // getErrorMessage for the toast text.
                                if (e instanceof HttpException) {
                                    ResponseBody responseBody = ((HttpException) e).response().errorBody();
                                    showToast(getErrorMessage(responseBody));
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
                            public void onNext(RechargeResponse response) {
                                // Only the dialog is hidden on a response; its content does not
                                // change what the user sees.
                                hideProgressDialog();
                            }
                        });
            } else {
                showToast("No Internet!");
            }
        }
    }

    private void payBillsApiCall() {
        // Runs only for type 2, so it never sends alongside rechargeApiCall for the same intent.
        if (getIntent() != null && getIntent().getIntExtra("type", 0) == 2) {
            JsonObject jsonObject = new JsonObject();
            // projectId here comes from the appartmentId extra, whereas the recharge URL takes it
            // from AppPreferences.
            jsonObject.addProperty("projectId", getIntent().getStringExtra("appartmentId"));
            jsonObject.addProperty("userId", AppPreferences.getInstance().getUserID());
            jsonObject.addProperty("block", AppPreferences.getInstance().getBlock());
            jsonObject.addProperty("flatno", AppPreferences.getInstance().getFlatNo());
            // month and year fall back to 0 if their extras are missing.
            jsonObject.addProperty("month", getIntent().getIntExtra("month", 0));
            jsonObject.addProperty("year", getIntent().getIntExtra("year", 0));
            jsonObject.addProperty("amount", total_amount);
            // The transaction id is sent under both the transactionId and transactioId keys with
            // the same value.
            jsonObject.addProperty("transactionId", getIntent().getStringExtra("transactionId"));
            jsonObject.addProperty("transactioId", getIntent().getStringExtra("transactionId"));
            jsonObject.addProperty("baseAmount", getIntent().getStringExtra("bill_amount"));
            jsonObject.addProperty("paymentStatus", "1");

            if (NetworkUtils.isNetworkAvailable(PaymentFailed.this)) {
                showProgressDialog("Please Wait...");
                // Same threading and error mapping as rechargeApiCall; only the log text for
                // unmatched errors differs.
                subscription = ServiceFactory.createRetrofitService(APIServices.class)
                        .payBillBeta(jsonObject)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<JsonObject>() {
                            @Override
                            public void onCompleted() {
                                subscription = null;
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideProgressDialog();
                                subscription = null;
                                if (e instanceof HttpException) {
                                    ResponseBody responseBody = ((HttpException) e).response().errorBody();
                                    showToast(getErrorMessage(responseBody));
                                } else if (e instanceof SocketTimeoutException) {
                                    showToast("Request Time out");
                                } else if (e instanceof IOException) {
                                    showToast("Network Error");
                                } else {
                                    Log.e(TAG, "getUserData onError: " + e.getMessage());
                                    showToast("Please try later!");
                                }
                            }

                            @Override
                            public void onNext(JsonObject jsonObject) {
                                // No toast follows a response, whatever the body holds; only the
                                // dialog is closed.
                                hideProgressDialog();
                                if (jsonObject != null) {
                                    jsonObject.get("success").getAsBoolean();
                                }
                            }
                        });
            } else {
                showToast("No Internet");
            }
        }
    }

    private void updatePaymentStatus() {

    }
}
