/*
 * Shows the user's bills and payments in two tabs, each with its own RecyclerView and header row,
 * and starts bill payment. On creation it first reads a payment result passed in the launching
 * Intent and, when that result has a real transaction ID, posts the payment to the server. It then
 * builds the tabs and loads bills. Every network call runs on a new thread and delivers on the
 * main thread, storing its handle in the one shared subscription field, which is cleared on
 * completion or error and unsubscribed in onDestroy. Bill rows call back through
 * RefreshAccountsInterface to reload bills or open the confirmation screen.
 */
package meldarel.smartmeter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableRow;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import meldarel.smartmeter.adapters.BillsAdapter;
import meldarel.smartmeter.adapters.PaymentsAdapter;
import meldarel.smartmeter.apiservices.APIServices;
import meldarel.smartmeter.apiservices.ServiceFactory;
import meldarel.smartmeter.apputils.AndroidPermissions;
import meldarel.smartmeter.apputils.NetworkUtils;
import meldarel.smartmeter.checkout.ConfirmationActivity;
import meldarel.smartmeter.interfaces.RefreshAccountsInterface;
import meldarel.smartmeter.model.BillsResp;
import meldarel.smartmeter.model.PaymentsResp;
import meldarel.smartmeter.pref.AppPreferences;

public class AccountsActivity extends BaseActivity implements RefreshAccountsInterface {
    private RecyclerView billsRecyclerView, paymentsRecyclerView;
    /**
     * Holds only the latest request; each new call overwrites it, and onDestroy unsubscribes
     * whatever it still holds.
     */
    private Subscription subscription;
    private TableRow paymentsTableRow, billsTableRow;
    private String TAG = getClass().getSimpleName();
    private TabLayout tabLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);
        showToolbar("Accounts");
        // Runs before initViews, but the pay call's result is posted to the main thread, so it
        // arrives after onCreate returns and the recycler views exist when a success reloads
        // bills.
        dataFromPaymentGateway();
        initViews();
        // On API 23 and later, asks for SD card read permission if it is missing; the answer comes
        // back in onRequestPermissionsResult.
        checkGalleryPermission();
    }

    /**
     * The "payment_id" extra is expected to hold a whole JSON object as a string, not a bare ID. A
     * missing key makes getString throw JSONException, which skips both the server call and the
     * status toast.
     */
    private void dataFromPaymentGateway() {
        Intent intent = getIntent();
        if (intent != null) {
            String payment_id = intent.getStringExtra("payment_id");
            Log.e(TAG, "onCreate: " + payment_id);
            if (payment_id != null) {
                try {
                    JSONObject object = new JSONObject(payment_id);
                    // Objects without a PaymentId key are ignored without any message.
                    if (object.has("PaymentId")) {
                        String paymentID = object.getString("PaymentId");
                        String paymentTransactionID = object.getString("TransactionId");
                        String paymentStatus = object.getString("PaymentStatus");
                        String paymentMessage = object.getString("ResponseMessage");
                        String paymentAmount = object.getString("Amount");
                        String paymentDeliveryAddress = object.getString("DeliveryAddress");
                        // DeliveryAddress is itself a JSON string, parsed a second time to get the
                        // paid bill's month, year and amount.
                        JSONObject deliveryJson = new JSONObject(paymentDeliveryAddress);
                        // A transaction ID of "0" or an empty one records nothing on the server,
                        // but the status toast below still shows.
                        if (paymentTransactionID.equals("0") || paymentTransactionID.equals(""))
                        {
                        }
                        else
                        {
                            JsonObject body = new JsonObject();
                            body.addProperty("projectId", AppPreferences.getInstance().getProjectId());
                            body.addProperty("userId", AppPreferences.getInstance().getUserID());
                            body.addProperty("block", AppPreferences.getInstance().getBlock());
                            body.addProperty("flatno", AppPreferences.getInstance().getFlatNo());
                            body.addProperty("month", deliveryJson.getString("month"));
                            body.addProperty("year", deliveryJson.getString("year"));
                            // Sent as a number rather than text, so an amount of "150.5" goes out
                            // as 150.5.
                            body.addProperty("amount", Float.parseFloat(deliveryJson.getString("amount")));
                            body.addProperty("transactioId", paymentTransactionID);
                            payBillsApiCall(body);
                        }
                        // Shows whatever status text the gateway returned, after the pay request
                        // has only been started.
                        showToast("Payment " + paymentStatus);

                    }
                } catch (JSONException e) {
                    // Parse failures only print the stack trace; the user sees nothing.
                    e.printStackTrace();
                }

            }
        }
    }

    private void initViews() {
        billsRecyclerView = findViewById(R.id.billsRecyclerView);
        paymentsRecyclerView = findViewById(R.id.paymentsRecyclerView);
        // Each RecyclerView needs its own LayoutManager, because one manager can be attached to
        // only one RecyclerView.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(this);
        billsRecyclerView.setLayoutManager(layoutManager);
        paymentsRecyclerView.setLayoutManager(layoutManager2);

        paymentsTableRow = findViewById(R.id.paymentsTableRow);
        billsTableRow = findViewById(R.id.billsTableRow);

        tabLayout = findViewById(R.id.tabs);
        // TabLayout selects the first tab added, so Bills starts with its highlighted icon.
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.bills_highlighted).setText("Bills"));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.payments).setText("Payments"));

        // Each tab change swaps the icons, switches which list and header row are visible, and
        // fetches that tab's data again; nothing is cached between switches.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (tab.getPosition() == 0) {
                    tab.setIcon(getResources().getDrawable(R.drawable.bills_highlighted));

                    // Drops the child views already laid out in both lists before the new fetch
                    // starts.
                    billsRecyclerView.removeAllViewsInLayout();
                    paymentsRecyclerView.removeAllViewsInLayout();

                    billsRecyclerView.setVisibility(View.VISIBLE);
                    paymentsRecyclerView.setVisibility(View.GONE);

                    billsTableRow.setVisibility(View.VISIBLE);
                    paymentsTableRow.setVisibility(View.GONE);

                    getBillsData();

                } else {
                    tab.setIcon(getResources().getDrawable(R.drawable.payments_highlighted));

                    billsRecyclerView.removeAllViewsInLayout();
                    paymentsRecyclerView.removeAllViewsInLayout();

                    billsRecyclerView.setVisibility(View.GONE);
                    paymentsRecyclerView.setVisibility(View.VISIBLE);

                    billsTableRow.setVisibility(View.GONE);
                    paymentsTableRow.setVisibility(View.VISIBLE);

                    getPaymentsData();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                if (tab.getPosition() == 0) {
                    tab.setIcon(getResources().getDrawable(R.drawable.bills));
                } else {
                    tab.setIcon(getResources().getDrawable(R.drawable.payments));
                }

            }

            // Reselecting the active tab does nothing, so tapping it does not reload.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The listener is added after the first tab is already selected, so it never sees that
        // selection; this call loads Bills for the start screen.
        getBillsData();

    }

    /**
     * Fills the URL placeholders with the stored block and flat number; for example, block "A" and
     * flat "101" give block=A&flatno=101. Only a successful response with a non-empty list reaches
     * setData.
     */
    private void getBillsData() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("Please Wait...");
            APIServices services = ServiceFactory.createRetrofitService(APIServices.class);

            String requestUrl = "http://203.0.113.84:3045/api/userBills/getMyBills?block={blockNo}&flatno={flatNo}";
            requestUrl = requestUrl.replace("{blockNo}", AppPreferences.getInstance().getBlock()).replace("{flatNo}", AppPreferences.getInstance().getFlatNo());
            Log.e(TAG, "getBillsData: " + requestUrl);

            subscription = services.getBillsData(requestUrl)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BillsResp>() {
                        @Override
                        public void onCompleted() {
                            // The dialog is not hidden here because onNext has already hidden it.
                            subscription = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            subscription = null;
                            hideProgressDialog();
                            showToast("Please try later!");
                        }

                        @Override
                        public void onNext(BillsResp response) {
                            hideProgressDialog();

                            // A failed or empty response only closes the dialog; the list keeps
                            // whatever it showed before.
                            if (response != null && response.getSuccess()) {
                                if (response.getResult().getBillsList() != null && response.getResult().getBillsList().size() > 0)
                                    setData(response.getResult().getBillsList());
                            }
                        }
                    });
        } else {
            showToast("No Internet");
        }
    }

    /**
     * Follows the same pattern as getBillsData, but the query is keyed by the stored user ID.
     */
    private void getPaymentsData() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("Please Wait...");
            APIServices services = ServiceFactory.createRetrofitService(APIServices.class);

            String requestUrl = "http://203.0.113.84:3045/api/userPayments/getPayments?customerId={userId}";
            requestUrl = requestUrl.replace("{userId}", AppPreferences.getInstance().getUserID());

            subscription = services.getPaymentsData(requestUrl)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<PaymentsResp>() {
                        @Override
                        public void onCompleted() {
                            subscription = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            subscription = null;
                            hideProgressDialog();
                            showToast("Please try later!");
                        }

                        @Override
                        public void onNext(PaymentsResp response) {
                            hideProgressDialog();
                            if (response != null && response.getSuccess()) {
                                if (response.getResult().getPaymentsList() != null && response.getResult().getPaymentsList().size() > 0)
                                    setPaymentsData(response.getResult().getPaymentsList());
                            }
                        }
                    });
        } else {
            showToast("No Internet");
        }
    }


    /**
     * Precondition: the list is non-empty, which getBillsData checks, so the division by size is
     * never by zero. Each bill's meter readings are multiplied by the stored per-unit rates and
     * summed. For example, two bills with readings 10, 5 and 0 at rates 2, 1 and 3 each give 25,
     * so the total is 50 and the average is 25.
     */
    private void setData(ArrayList<BillsResp.BillsListData> billList) {
        float totalUnits = 0;
        for (int i = 0; i < billList.size(); i++) {
            float gasUnits = (float) billList.get(i).getGm() * AppPreferences.getInstance().getGasPerUnit();
            float mwUnits = (float) billList.get(i).getMwm() * AppPreferences.getInstance().getMWPerUnit();
            float twUnits = (float) billList.get(i).getTwm() * AppPreferences.getInstance().getTWPerUnit();
            totalUnits += gasUnits + (mwUnits + twUnits);
        }

        float avgUnits = totalUnits / billList.size();

        BillsAdapter adapter = new BillsAdapter(this, billList, avgUnits);
        // Lets the adapter's row buttons reach OnRefreshClicked and onSMPayClicked on this
        // activity.
        adapter.refreshAccountsInterface = this;
        billsRecyclerView.setAdapter(adapter);
    }

    private void setPaymentsData(ArrayList<PaymentsResp.PaymentsListData> paymentsList) {
        if (paymentsList.size() > 0) {
            PaymentsAdapter adapter = new PaymentsAdapter(this, paymentsList);
            paymentsRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void checkGalleryPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AndroidPermissions.getInstance().checkSDCardReadPermission(this)) {
                AndroidPermissions.getInstance().displaySDCardReadPermissionAlert(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reacts only when the SD card read permission is granted; a denial does nothing.
        if (requestCode == AndroidPermissions.REQUEST_READ_SD_CARD) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showToast("Permission Granted");
            }
        }
    }

    @Override
    public void OnRefreshClicked() {
        getBillsData();
    }

    /**
     * The amount must be non-empty and parse to more than zero, otherwise a toast is shown. It is
     * passed on as the original string, together with month, year and project ID, to
     * ConfirmationActivity.
     */
    @Override
    public void onSMPayClicked(String amount, int month, int year) {
        if (!TextUtils.isEmpty(amount)) {
            if (Float.parseFloat(amount) > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("amount", amount);
                bundle.putInt("type", 2);
                bundle.putInt("month", month);
                bundle.putInt("year", year);
                bundle.putString("appartmentId", AppPreferences.getInstance().getProjectId());

                launchActivity(ConfirmationActivity.class, bundle);

            } else showToast("Bill Amount must not be 0!");
        } else showToast("Bill Amount must not be 0!");
    }

    /**
     * Posts the paid bill to the server. Only a response whose "success" field is true reloads the
     * bills list; a false value shows the retry toast.
     */
    private void payBillsApiCall(JsonObject body) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("Please Wait...");
            subscription = ServiceFactory.createRetrofitService(APIServices.class).payBill(body)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<JsonObject>() {
                        @Override
                        public void onCompleted() {
                            subscription = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            subscription = null;
                            hideProgressDialog();
                            showToast("Please try later");
                        }

                        @Override
                        public void onNext(JsonObject object) {
                            hideProgressDialog();
                            if (object != null) {

                                boolean success = object.get("success").getAsBoolean();
                                if (success)
                                    getBillsData();
                                else
                                    showToast("Please try later");
                            }
                        }
                    });
        } else {
            showToast("No Internet");
        }
    }

    public void callPaymentGateway(String billNo, String billAmount, int billMonthPos, int billYearPos) {

    }

    /**
     * Unsubscribing stops a pending request from calling back into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
