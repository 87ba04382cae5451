/*
 * Fetches the current project's tariff record once, when the screen is created, and shows five of
 * its rates as plain text. onCreate sets the layout and toolbar, then initViews binds the five
 * TextViews and calls getTariffMasterData. That method checks connectivity, shows a progress
 * dialog, builds a query filtered by the stored project id and subscribes to the Retrofit call.
 * The subscription field is shared between the request callbacks, which clear it when the stream
 * ends, and onDestroy, which unsubscribes if a request is still pending.
 */
package meldarel.smartmeter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import meldarel.smartmeter.apiservices.APIServices;
import meldarel.smartmeter.apiservices.ServiceFactory;
import meldarel.smartmeter.apputils.NetworkUtils;
import meldarel.smartmeter.model.TariffDataResp;
import meldarel.smartmeter.pref.AppPreferences;

public class TariffMasterActivity extends BaseActivity {

    private String TAG = getClass().getSimpleName();
    private TextView txtECost, txtDGCost, txtMWCost, txtTWCost, txtGCost;
    private String phoneNo;
    /**
     * Holds the in-flight tariff request, or null once onCompleted or onError has run.
     */
    private Subscription subscription;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        showToolbar("Tariff Master");
        // Must follow setContentView, because findViewById searches the inflated layout and would
        // otherwise return null.
        initViews();
    }

    private void initViews() {
        txtECost = findViewById(R.id.txtECost);
        txtDGCost = findViewById(R.id.txtDGCost);
        txtMWCost = findViewById(R.id.txtMWCost);
        txtTWCost = findViewById(R.id.txtTWCost);
        txtGCost = findViewById(R.id.txtGCost);
        getTariffMasterData();
    }

    private void getTariffMasterData() {

        // Offline, no request is made and no dialog is shown, so the fields keep their layout
        // defaults.
        if (NetworkUtils.isNetworkAvailable(TariffMasterActivity.this)) {

            showProgressDialog("Please Wait...");
            String url = "http://203.0.113.10:3045/api/tariffData?filter[where][projectId]={projectId}"
                    .replace("{projectId}", AppPreferences.getInstance().getProjectId());
            // The network call runs on a new thread, and results come back on the main thread so
            // the callbacks can touch views.
            subscription = ServiceFactory.createRetrofitService(APIServices.class).getTariffData(url).
                    subscribeOn(Schedulers.newThread()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Subscriber<TariffDataResp>() {
                        @Override
                        public void onCompleted() {
                            // On success onNext has already hidden the dialog, so only the
                            // reference is cleared here.
                            subscription = null;
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // onNext never runs on error, so the dialog must be dismissed here.
                            subscription = null;
                            hideProgressDialog();
                            showToast("Please try later!");
                        }

                        @Override
                        public void onNext(TariffDataResp response) {
                            hideProgressDialog();
                            if (response != null) {
                                // A null response or a false success flag leaves the fields
                                // unchanged and shows no message.
                                if (response.getSuccess()) {
                                    // Only the first list entry is read. String.valueOf prints
                                    // doubles in Java's default form, so a rate of 7 shows as
                                    // "7.0".
                                    double ecost = response.getResult().getListData().get(0).getEb();
                                    double dgcost = response.getResult().getListData().get(0).getDg();
                                    double mwCost = response.getResult().getListData().get(0).getMwm();
                                    double twCost = response.getResult().getListData().get(0).getTwm();
                                    double gasCost = response.getResult().getListData().get(0).getGm();

                                    txtECost.setText(String.valueOf(ecost));
                                    txtDGCost.setText(String.valueOf(dgcost));
                                    txtMWCost.setText(String.valueOf(mwCost));
                                    txtTWCost.setText(String.valueOf(twCost));
                                    txtGCost.setText(String.valueOf(gasCost));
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
            // The toolbar's home arrow acts as the back button, and returning true marks the event
            // as consumed.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing drops pending callbacks, so they cannot update views of a destroyed
        // activity.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
