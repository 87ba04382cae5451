/*
 * Shows the bill amount this screen was opened with beside charges computed from rates in the
 * project's first payment-charge record, then sends the bill to the payment library and routes the
 * outcome to a success or failure screen. onCreate reads the "amount" extra and starts
 * getPaymentData, whose subscriber fills the amount strings and listItem on the main thread.
 * callGateway does nothing until listItem is set, then builds a Checkout from those same strings
 * and starts PaymentModesActivity for a result. onActivityResult checks the returned Checkout's
 * status codes and calls paymentSuccessful or paymentFailure, which forward the original extras
 * plus the amounts.
 */
package meldarel.smartmeter.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.paynimo.android.payment.PaymentModesActivity;
import com.paynimo.android.payment.model.Checkout;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.security.SecureRandom;

import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import meldarel.smartmeter.BaseActivity;
import meldarel.smartmeter.R;
import meldarel.smartmeter.apiservices.APIServices;
import meldarel.smartmeter.apiservices.ServiceFactory;
import meldarel.smartmeter.apputils.AppUtils;
import meldarel.smartmeter.apputils.NetworkUtils;
import meldarel.smartmeter.model.payment_charge.ListItem;
import meldarel.smartmeter.model.payment_charge.PaymentChargeResponseModel;
import meldarel.smartmeter.pref.AppPreferences;

public class ConfirmationActivity extends BaseActivity
{
    private Toolbar toolbar;
    private TextView tv_address, tv_bill_amount, tv_ihc, tv_gst, tv_gross_amount, tv_total_amount;
    private String TAG = ConfirmationActivity.class.getName();
    /**
     * Stay empty until the charge request succeeds; bill_amount starts as the launching intent's
     * "amount" extra and is then replaced by its normalised form, and all five are later used for
     * the cart, the payment total and the result bundle.
     */
    private String bill_amount = "", ihc = "", gst = "", gross_amount = "", total_amount = "";
    /**
     * Holds the in-flight charge request so onDestroy can cancel it; the subscriber clears it when
     * the request completes or fails.
     */
    private Subscription subscription;

    /**
     * First charge record from the server; it stays null until a successful response, and while
     * null the Pay button does nothing.
     */
    private ListItem listItem = null;
    private Button btnPay;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);

        toolbar = findViewById(R.id.toolbar);
        tv_address = findViewById(R.id.tv_address);

        tv_bill_amount = findViewById(R.id.tv_bill_amount);
        tv_ihc = findViewById(R.id.tv_ihc);
        tv_gst = findViewById(R.id.tv_gst);
        tv_gross_amount = findViewById(R.id.tv_gross_amount);
        tv_total_amount = findViewById(R.id.tv_total_amount);


        setSupportActionBar(toolbar);
        if (null != getSupportActionBar())
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setTitle("Confirmation");
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

        // A missing "amount" extra leaves bill_amount null, which the BigDecimal constructor in
        // the charge handler cannot parse.
        if (getIntent() != null)
        {
            bill_amount = getIntent().getStringExtra("amount");
        }

        // Charges are fetched as soon as the screen opens, because the Pay button needs listItem
        // and the computed amounts.
        getPaymentData();

        findViewById(R.id.btnPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                callGateway();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getPaymentData()
    {
        // Without a connection only a toast is shown, so listItem stays null and Pay stays inert
        // for the life of this screen.
        if (NetworkUtils.isNetworkAvailable(ConfirmationActivity.this))
        {
            showProgressDialog("Please Wait...");
            String url = "http://203.0.113.10:3045/api/paymentCharges?filter[where][projectId]={projectId}";
            // The filter limits the charge records to the project id kept in AppPreferences.
            url = url.replace("{projectId}", AppPreferences.getInstance().getProjectId());
            // The request runs on a new thread, but results are delivered on the main thread
            // because the handlers update views and show toasts.
            this.subscription = ServiceFactory.createRetrofitService(APIServices.class).getPaymentCharge(url)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<PaymentChargeResponseModel>()
                    {
                        @Override
                        public void onCompleted()
                        {
                            subscription = null;
                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            // The error path must hide the progress dialog itself, because only
                            // onNext hides it on success.
                            hideProgressDialog();
                            subscription = null;
                            // SocketTimeoutException is a subclass of IOException, so it has to be
                            // tested before the general IOException branch or timeouts would be
                            // reported as network errors.
                            if (e instanceof HttpException)
                            {
                                ResponseBody responseBody = ((HttpException) e).response().errorBody();
                                showToast(getErrorMessage(responseBody));
                            }
                            else if (e instanceof SocketTimeoutException)
                            {
                                showToast("Request Time out");
                            } else if (e instanceof IOException)
                            {
                                showToast("Network Error");
                            } else
                            {
                                Log.e(TAG, "getUserData onError: " + e.getMessage());
                                showToast("Please try later!");
                            }
                        }

                        @Override
                        public void onNext(PaymentChargeResponseModel paymentChargeReq)
                        {
                            hideProgressDialog();
                            // An unsuccessful or empty response ends here with the dialog hidden
                            // and no amounts shown.
                            if (paymentChargeReq != null && paymentChargeReq.isSuccess())
                            {
                                if (paymentChargeReq.getResult() != null
                                        && paymentChargeReq.getResult().getList().size() > 0)
                                {
                                    // Only the first record is used; any others in the list are
                                    // ignored.
                                    listItem = paymentChargeReq.getResult().getList().get(0);

                                    BigDecimal gst_rate = new BigDecimal(listItem.getGST());
                                    BigDecimal ihc_rate = new BigDecimal(listItem.getInternetCharges());
                                    // The bill amount is fixed to two decimals before any charge
                                    // is computed from it.
                                    BigDecimal total_amount = new BigDecimal(bill_amount).setScale(2, RoundingMode.HALF_UP);

                                    // Dividing by 100 always yields a terminating decimal, so
                                    // divide without a MathContext cannot throw here; for a bill
                                    // of 500 and an internet-charge rate of 2, 500.00 / 100 = 5.00
                                    // and 5.00 × 2 = 10.00.
                                    BigDecimal ihc_amount = ihc_rate.multiply(total_amount.divide(new BigDecimal("100"))).setScale(2, RoundingMode.HALF_UP);
                                    // GST is charged on the internet charge only, not on the bill:
                                    // with a rate of 18, 10.00 / 100 = 0.10 and 0.10 × 18 = 1.80.
                                    BigDecimal gst_amount = gst_rate.multiply(ihc_amount.divide(new BigDecimal("100"))).setScale(2, RoundingMode.HALF_UP);
                                    // The gross amount is the sum of both charges, 1.80 + 10.00 =
                                    // 11.80 in the example, and it is what the second cart item
                                    // carries.
                                    BigDecimal total = gst_amount.add(ihc_amount);

                                    // Every value has scale 2, so ".00" can only match a zero
                                    // fraction: "500.00" becomes "500" while "1.80" and "11.80"
                                    // stay as they are.
                                    bill_amount = total_amount.toPlainString().replace(".00", "");
                                    ConfirmationActivity.this.ihc = ihc_amount.toPlainString().replace(".00", "");

                                    ConfirmationActivity.this.gst = gst_amount.toPlainString().replace(".00", "");

                                    gross_amount = total.toPlainString().replace(".00", "");

                                    // The payable total is the bill plus the gross charges, 500.00
                                    // + 11.80 = "511.80" in the example.
                                    ConfirmationActivity.this.total_amount = total_amount.add(total).toPlainString().replace(".00", "");

                                    // Strings that kept a decimal point are formatted with 2 and
                                    // whole amounts with 3; the same choice is repeated for each
                                    // of the five views.
                                    if (bill_amount.contains("."))
                                        tv_bill_amount.setText(AppUtils.formatAmountRound(bill_amount, getApplicationContext(), 2, true));
                                    else
                                        tv_bill_amount.setText(AppUtils.formatAmountRound(bill_amount, getApplicationContext(), 3, true));

                                    if (ConfirmationActivity.this.ihc.contains("."))
                                        tv_ihc.setText(AppUtils.formatAmountRound(ConfirmationActivity.this.ihc, getApplicationContext(), 2, true));
                                    else
                                        tv_ihc.setText(AppUtils.formatAmountRound(ConfirmationActivity.this.ihc, getApplicationContext(), 3, true));

                                    if (ConfirmationActivity.this.gst.contains("."))
                                        tv_gst.setText(AppUtils.formatAmountRound(ConfirmationActivity.this.gst, getApplicationContext(), 2, true));
                                    else
                                        tv_gst.setText(AppUtils.formatAmountRound(ConfirmationActivity.this.gst, getApplicationContext(), 3, true));

                                    if (ConfirmationActivity.this.gross_amount.contains("."))
                                        tv_gross_amount.setText(AppUtils.formatAmountRound(ConfirmationActivity.this.gross_amount, getApplicationContext(), 2, true));
                                    else
                                        tv_gross_amount.setText(AppUtils.formatAmountRound(ConfirmationActivity.this.gross_amount, getApplicationContext(), 3, true));

                                    if (ConfirmationActivity.this.total_amount.contains("."))
                                        tv_total_amount.setText(AppUtils.formatAmountRound(ConfirmationActivity.this.total_amount, getApplicationContext(), 2, true));
                                    else
                                        tv_total_amount.setText(AppUtils.formatAmountRound(ConfirmationActivity.this.total_amount, getApplicationContext(), 3, true));

                                }
                            }
                        }
                    });
        } else
        {
            showToast("No Internet");
        }
    }


    /**
     * Returns a random int from 10000 up to Integer.MAX_VALUE - 1, since nextInt's exclusive bound
     * of MAX_VALUE - 10000 is shifted up by 10000; each call draws independently.
     */
    public int gen()
    {
        SecureRandom r = new SecureRandom();
        return r.nextInt(Integer.MAX_VALUE - 10000) + 10000;
    }

    private void callGateway()
    {
        // Guard against tapping Pay before the charge record has loaded or after the request
        // failed.
        if (listItem != null)
        {

            Checkout checkout = new Checkout();
            checkout.setMerchantIdentifier("YOUR_MERCHANT_ID");
            // The transaction and order identifiers come from two separate gen calls, so they are
            // not the same number.
            checkout.setTransactionIdentifier("TXN" + gen());
            checkout.setTransactionReference("ORD" + gen());
            checkout.setTransactionType("SALE");
            checkout.setTransactionSubType("DEBIT");
            checkout.setTransactionCurrency("INR");
            // Only the day, month and year are sent; the time of day is dropped.
            String date = DateFormat.format("dd-MM-yyyy", new Date().getTime()).toString();
            checkout.setTransactionDateTime(date);
            checkout.setConsumerIdentifier("");
            checkout.setConsumerEmailID(AppPreferences.getInstance().getOwnerEmail());
            checkout.setConsumerMobileNumber(AppPreferences.getInstance().getOwnerMobile());
            checkout.setConsumerAccountNo("");
            // The bill goes under the record's bank scheme code, and the computed charges go as a
            // second item under its extra-charges scheme code.
            checkout.addCartItem(listItem.getBankSchemeCode(), bill_amount,
                    "0.0", "0.0", "", "", "", "");
            checkout.addCartItem(listItem.getExtraChargesBankSchemeCode(), gross_amount,
                    "0.0", "0.0", "", "", "", "");
            // The transaction amount is the total string, which equals the sum of the two cart
            // amounts.
            checkout.setTransactionAmount(total_amount);


            Intent intent = new Intent(this, PaymentModesActivity.class);
            Log.d("Checkout Request Object", checkout.getMerchantRequestPayload().toString());
            // The Checkout is passed under "checkoutData", and onActivityResult reads the returned
            // Checkout from the same key.
            intent.putExtra("checkoutData", checkout);
            intent.putExtra("paynimo.payment.publicKey", "YOUR_PUBLIC_KEY");
            intent.putExtra("paynimo.payment.requestedPaymentMode", "All");
            // The request code must match the one onActivityResult checks, or the payment result
            // is ignored.
            startActivityForResult(intent, 7281);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for any other request code, and result codes other than the three handled, are
        // dropped without feedback.
        if (requestCode == 7281)
        {
            if (resultCode == RESULT_OK)
            {
                Log.d(TAG, "Result Code :-" + "1");
                if (data != null)
                {
                    try
                    {
                        // Any exception thrown while reading the returned payload or its nested
                        // getters is caught below and only printed, so no result screen opens in
                        // that case.
                        Checkout responseCheckoutPayload = (Checkout) data.getSerializableExtra("checkoutData");
                        Log.d("Checkout Response Obj", responseCheckoutPayload.getMerchantResponsePayload().toString());
                        Log.d("Checkout Response Obj", new Gson().toJson(responseCheckoutPayload));

                        String txnType = responseCheckoutPayload.getMerchantRequestPayload().getTransaction().getType();
                        String txnSubType = responseCheckoutPayload.getMerchantRequestPayload().getTransaction().getSubType();

                        // The type and subtype are read back from the request part of the returned
                        // payload, and only the PREAUTH/RESERVE pair takes this branch.
                        if (txnType != null && txnType.equalsIgnoreCase("PREAUTH")
                                && txnSubType != null && txnSubType.equalsIgnoreCase("RESERVE"))
                        {
                            //For Pre-Auth Transaction
                            if (responseCheckoutPayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode().equalsIgnoreCase("0200"))
                            {
                                Log.v("TRANSACTION STATUS=>", "SUCCESS");
                                //For SI Transaction
                                if (responseCheckoutPayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getStatusCode().equalsIgnoreCase(""))
                                {
                                    Log.v("TRANSACTION SI STATUS=>", "SI Transaction Not Initiated");

                                    paymentSuccessful(responseCheckoutPayload);
                                }
                            } else
                            {
                                Log.v("TRANSACTION STATUS=>", "FAILURE");

                                paymentFailure(responseCheckoutPayload);
                            }
                        } else
                        {
                            // For "0300" the two inner conditions between them cover a missing
                            // instruction, a null or empty id and a non-empty id, so this status
                            // always leads to paymentSuccessful.
                            if ("0300".equalsIgnoreCase(responseCheckoutPayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode()))
                            {
                                Log.v("TRANSACTION STATUS=>", "SUCCESS");
                                //For SI Transaction
                                if ((responseCheckoutPayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction() == null) || (responseCheckoutPayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId() == null) || (responseCheckoutPayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId().isEmpty()))
                                {
                                    Log.v("TRANSACTION SI STATUS=>", "SI Transaction Not Initiated");

                                    paymentSuccessful(responseCheckoutPayload);
                                } else if ((responseCheckoutPayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId() != null) && (!responseCheckoutPayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId().isEmpty()))
                                {
                                    paymentSuccessful(responseCheckoutPayload);
                                    Log.v("TRANSACTION SI STATUS=>", "SUCCESS");
                                }
                            } else if ("0398".equalsIgnoreCase(responseCheckoutPayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode()))
                            {
                                Log.v("TRANSACTION STATUS=>", "SUCCESS");
                                //For SI Transaction
                                if ((responseCheckoutPayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction() != null) && (responseCheckoutPayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId() != null) && (!responseCheckoutPayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId().isEmpty()))
                                {
                                    Log.v("TRANSACTION SI STATUS=>", "INITIATED");

                                    paymentSuccessful(responseCheckoutPayload);
                                } else
                                {
                                    paymentFailure(responseCheckoutPayload);
                                    Log.v("TRANSACTION SI STATUS=>", "FAILURE");
                                }
                            } else
                            {
                                // Any other status code shows a toast and then the failure screen.
                                Log.v("TRANSACTION STATUS=>", "FAILURE");
                                Toast.makeText(getApplicationContext(), "Transaction Status - Failure",
                                        Toast.LENGTH_SHORT).show();
                                paymentFailure(responseCheckoutPayload);
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == -2)
            {
                Log.d(TAG, "got an error");
                if (data != null && data.hasExtra("error_code") && data.hasExtra("error_description"))
                {
                    String errorCode = data.getStringExtra("error_code");
                    String errorDescription = data.getStringExtra("error_description");
                    Toast.makeText(getApplicationContext(), " Got error :" + errorCode + "--- " + errorDescription,
                            Toast.LENGTH_SHORT).show();
                    Log.d(TAG + " Code=>" + "", errorCode);
                    Log.d(TAG + " Desc=>" + "", errorDescription);
                }
            } else if (resultCode == RESULT_CANCELED)
            {
                Toast.makeText(getApplicationContext(), "Transaction Aborted by User",
                        Toast.LENGTH_SHORT).show();
                Log.d(TAG, "User pressed back button");
            }
        }
    }

    /**
     * Reuses the extras this screen was launched with, so the original "amount" travels on, and
     * adds the gateway's transaction id, amount and time together with the locally computed amount
     * strings before opening the success screen.
     */
    private void paymentSuccessful(Checkout responseCheckoutPayload)
    {
        Bundle b = getIntent().getExtras();
        b.putString("transactionId", responseCheckoutPayload.getMerchantResponsePayload().getMerchantTransactionIdentifier());
        b.putString("baseAmount", responseCheckoutPayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getAmount());
        b.putString("date_time", responseCheckoutPayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getDateTime());
        b.putString("total_amount", total_amount);
        b.putString("bill_amount", bill_amount);
        b.putString("ihc", ihc);
        b.putString("gst", gst);
        b.putString("gross_amount", gross_amount);

        launchActivity(PaymentSuccessFull.class, b);

    }

    /**
     * Builds the same bundle as paymentSuccessful, keeping the original extras and adding the
     * gateway and computed amount fields, but opens the failure screen instead.
     */
    private void paymentFailure(Checkout responseCheckoutPayload)
    {
        Bundle b = getIntent().getExtras();
        b.putString("transactionId", responseCheckoutPayload.getMerchantResponsePayload().getMerchantTransactionIdentifier());
        b.putString("baseAmount", responseCheckoutPayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getAmount());
        b.putString("date_time", responseCheckoutPayload.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getDateTime());
        b.putString("total_amount", total_amount);
        b.putString("bill_amount", bill_amount);
        b.putString("ihc", ihc);
        b.putString("gst", gst);
        b.putString("gross_amount", gross_amount);

        launchActivity(PaymentFailed.class, b);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A request still pending when the screen is destroyed is unsubscribed so its callbacks no
        // longer touch this activity's views.
        if (subscription != null)
        {
            subscription.unsubscribe();
        }
    }
}
