/*
 * Drives a resident's home screen: it shows the selected flat's wallet balance and pending bill
 * amount, fetches meter usage for a day, week or month, prices that usage with the project's
 * tariff and draws the five costs as a pie chart and a bar chart. Each resume or swipe refresh
 * starts three independent RxJava requests, for customer data, pending bills and meter data, and a
 * meter-data success chains the tariff request, whose success runs calculations and then both
 * chart builders. Usage totals and per-unit rates are fields written by those two chained
 * callbacks and read by calculations, while one shared MeterDataReq is reused by refreshes and
 * rewritten by the date filter popup. Flat, block, project and user identifiers come from
 * AppPreferences, which flatChangeTriggered rewrites from the fragment arguments before the views
 * read them. Request subscriptions live in fields, are cleared when they finish and are cancelled
 * in onStop.
 */
package meldarel.smartmeter.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import meldarel.smartmeter.BaseFragment;
import meldarel.smartmeter.R;
import meldarel.smartmeter.apiservices.APIServices;
import meldarel.smartmeter.apiservices.ServiceFactory;
import meldarel.smartmeter.apputils.MyValueFormatter;
import meldarel.smartmeter.apputils.NetworkUtils;
import meldarel.smartmeter.checkout.ConfirmationActivity;
import meldarel.smartmeter.checkout.RechargeDialog;
import meldarel.smartmeter.model.MeterDataReq;
import meldarel.smartmeter.model.MeterDataResp;
import meldarel.smartmeter.model.PendingBillsResp;
import meldarel.smartmeter.model.RechargeResponse;
import meldarel.smartmeter.model.TariffDataResp;
import meldarel.smartmeter.model.UserResp;
import meldarel.smartmeter.pref.AppPreferences;

/**
 * Dashboard fragment; showProgressDialog, hideProgressDialog, showToast, launchActivity and the
 * overridden getErrorMessage come from the BaseFragment hierarchy, and every network callback here
 * is observed on the main thread, so it may update these views directly.
 */
public class MainFragment extends BaseFragment {

    /**
     * Per-unit rates taken from the first tariff entry; they stay 0 until a tariff response
     * arrives, and calculations is only called after that response has set them.
     */
    private float EBperUnit, DGperUnit,MWperUnit,
            TWperUnit,GperUnit;
    private PieChart pieChart;
    private BarChart barChart;
    /**
     * txtEBAmt and txtPendingAmt show a formatted amount followed by a rupee sign, while their
     * tags keep the same amount without the sign so it can be parsed back as a number.
     */
    private TextView txtName,txtPhoneNo,txtBlockNo,txtFlatNo,txtEBAmt,
            txtPendingAmt, rechargeClick,dateFilterClick,payBillsClick,txtEMUnits,txtDGMUnits,
            txtMWMUnits,txtTWMUnits,txtGMUnits,txtEMCost,
            txtDGMCost,txtMWMCost,txtTWMCost,txtGMCost, txtLastSyncedOn;
    /**
     * Each holds the request in flight for one call; the callback sets it back to null on
     * completion or error, and onStop cancels the meter, tariff, customer and bills ones still
     * set. rechargeApiCall and payBillApiCall both store into rechargeSubscription.
     */
    private Subscription subscription,billsSubscription, TariffSubscription,
            custDataSubscription, rechargeSubscription;
    private String TAG = getClass().getSimpleName();
    /**
     * Request type sent to the meter-data API: "day", "weekly" or "monthly", chosen in the popup
     * and starting at "day".
     */
    private String dateFilterType = "day";
    /**
     * blockNo and flatNo are copied from AppPreferences in initViews; currDate is today as
     * yyyy-MM-dd and is the value sent for the day filter.
     */
    private String blockNo,flatNo,currDate;
    /**
     * Snapshot of today taken in initViews: currMonth runs 1 to 12 because Calendar.MONTH counts
     * from 0, and currWeek is the locale-dependent week of the year.
     */
    private int currMonth,currYear,currWeek;
    /**
     * Two-decimal formatter with English symbols, so the separator is always a dot; getMeterData
     * parses its output back with Float.valueOf, which would reject a comma form such as "3,14"
     * that some default locales would produce.
     */
    private DecimalFormat df;
    private SwipeRefreshLayout swipeToRefresh;
    /**
     * Single request object shared by onResume, swipe refresh and the popup; the popup only sets
     * the fields its filter needs, so values set by an earlier filter stay on the object.
     */
    private MeterDataReq req;
    /**
     * Index into the stored project user data list and the label of the chosen flat, both read
     * from the fragment arguments.
     */
    private int flatPos;
    private String flatName;

    /**
     * Five colours in the order gas, mains, DG, drinking water, domestic water; both charts add
     * their entries in this order and the bar legend indexes this array by position, so the three
     * must stay aligned.
     */
    private int[] colors;
    /**
     * Usage for the current filter rounded to two decimals, written by the meter-data callback and
     * multiplied by the rates in calculations.
     */
    private float totalEBUnits,totalDGUnits,totalMWUnits,
            totalTWUnits,totalGUnits;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        // Arguments are handled before initViews because flatChangeTriggered writes the block and
        // flat number into AppPreferences, and initViews reads them from there for the header
        // labels and the meter request.
        if (getArguments() != null){
            flatName = getArguments().getString("flatName");
            flatPos = getArguments().getInt("flatPos");

            flatChangeTriggered(flatName,flatPos, getActivity());
        }
        initViews(view);
        return view;
    }

    /**
     * Binds the views, wires the refresh, recharge, pay-bills and filter listeners, fills the
     * header from AppPreferences and builds the initial day request; onResume, which always
     * follows view creation, sends that request.
     */
    private void initViews(View view) {
        // Resolved once per view; the same array colours the refresh spinner and both charts.
        colors = new int[]{getResources().getColor(R.color.orange_gas), getResources().getColor(R.color.yellow),
                getResources().getColor(R.color.yellow_dg), getResources().getColor(
                R.color.blue_mw),getResources().getColor(R.color.blue_tw)};

        pieChart = view.findViewById(R.id.pieChart);
        barChart = view.findViewById(R.id.barChart);

        txtName = view.findViewById(R.id.txtName);
        txtPhoneNo = view.findViewById(R.id.txtPhoneNo);
        txtBlockNo = view.findViewById(R.id.txtBlockNo);
        txtFlatNo = view.findViewById(R.id.txtFlatNo);
        txtEBAmt = view.findViewById(R.id.txtEBAmt);
        txtPendingAmt = view.findViewById(R.id.txtPendingAmt);
        // Seeds the tags so the pay-bills click always finds a parseable amount; until
        // getPendingBills answers it reads "0.00" and leads to the zero-amount toast.
        txtPendingAmt.setTag("0.00");
        txtEBAmt.setTag("0.00");
        rechargeClick = view.findViewById(R.id.rechargeClick);
        payBillsClick = view.findViewById(R.id.payBillsClick);
        dateFilterClick = view.findViewById(R.id.dateFilterClick);
        txtEMUnits = view.findViewById(R.id.txtEMUnits);
        txtDGMUnits = view.findViewById(R.id.txtDGMUnits);
        txtMWMUnits = view.findViewById(R.id.txtMWMUnits);
        txtTWMUnits = view.findViewById(R.id.txtTWMUnits);
        txtGMUnits = view.findViewById(R.id.txtGMUnits);
        txtEMCost = view.findViewById(R.id.txtEMCost);
        txtDGMCost = view.findViewById(R.id.txtDGCost);
        txtMWMCost = view.findViewById(R.id.txtMWMCost);
        txtTWMCost = view.findViewById(R.id.txtTWMCost);
        txtGMCost = view.findViewById(R.id.txtGMCost);
        txtLastSyncedOn = view.findViewById(R.id.txtLastSyncedOn);

        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);
        swipeToRefresh.setColorSchemeColors(colors);

        // A pull reruns all three loads with the current req, so the chosen day, week or month
        // filter is kept; the customer, bills and meter callbacks turn the spinner off when they
        // answer.
        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeToRefresh.setRefreshing(true);

                getCustomerData();
                getPendingBills();
                getMeterData(req);
            }
        });

        rechargeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recharge is handed to RechargeDialog, shown as a child fragment that can't be
                // dismissed with the back key or an outside touch.
                DialogFragment fragment = RechargeDialog.newInstance();
                fragment.setCancelable(false);
                fragment.show(getChildFragmentManager(), RechargeDialog.class.getName());
            }
        });

        payBillsClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the tag rather than the text, since the text carries " ₹". Example: once
                // getPendingBills has set the tag to "125.50", the checks pass and
                // ConfirmationActivity gets amount "125.50", type 2, the current 1-based month and
                // year and the project id; a "0.00" or empty tag shows the toast instead.
                if (!TextUtils.isEmpty(txtPendingAmt.getTag().toString().trim())) {
                    if (Float.parseFloat(txtPendingAmt.getTag().toString().trim()) > 0){
                        Bundle bundle = new Bundle();
                        bundle.putString("amount", txtPendingAmt.getTag().toString().trim());
                        bundle.putInt("type", 2);
                        Calendar cal = Calendar.getInstance();
                        int month = cal.get(Calendar.MONTH) + 1;
                        int year = cal.get(Calendar.YEAR);
                        bundle.putInt("month", month);
                        bundle.putInt("year", year);
                        bundle.putString("appartmentId", AppPreferences.getInstance().getProjectId());
                        launchActivity(ConfirmationActivity.class, bundle);
                    }
                    else{
                        showToast("Bill Amount must not be 0!");
                    }
                }
                else{
                    showToast("Bill Amount must not be 0!");
                }
            }
        });

        dateFilterClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });


        // These preference values may just have been replaced by flatChangeTriggered in
        // onCreateView.
        blockNo = AppPreferences.getInstance().getBlock();
        flatNo = AppPreferences.getInstance().getFlatNo();

        String name = AppPreferences.getInstance().getStayerName();
        String phone = AppPreferences.getInstance().getStayerMobile();
        txtName.setText(name);
        txtPhoneNo.setText(phone);
        txtBlockNo.setText(blockNo);
        txtFlatNo.setText(flatNo);

        // The date values captured here feed req and the popup's week and month filters.
        Calendar calendar = Calendar.getInstance();
        Date d = calendar.getTime();
        currMonth = calendar.get(Calendar.MONTH) + 1;
        currYear = calendar.get(Calendar.YEAR);
        currWeek = calendar.get(Calendar.WEEK_OF_YEAR);

        df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
        currDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(d);

        // Block and flat number go on req for every filter; the request type and its date fields
        // are added per filter.
        req = new MeterDataReq();
        req.setBlock(blockNo);
        req.setFlatno(flatNo);

        // Seeds the default day filter; the week and month fields are set only when those items
        // are picked in showPopup.
        if (dateFilterType.equals("day")){
            req.setRequesttype(dateFilterType);
            req.setDay(currDate);
        }
    }


    /**
     * Runs on first display and whenever the fragment comes back, for example after returning from
     * ConfirmationActivity, so balance, bills and usage are reloaded each time; the three requests
     * run independently and each shows and hides the progress dialog itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        getCustomerData();
        getPendingBills();
        getMeterData(req);
    }

    /**
     * Builds a title-less, non-cancelable dialog for a free recharge amount; the close icon and a
     * non-empty OK are the only ways out, and OK passes the trimmed text to showPayDialog with
     * type 1. The transparent window background lets the layout's own background show through.
     */
    private void showRechargeDialog(String previousAmount) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_recharge);
        if (dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        final EditText edtRechargeAmt = dialog.findViewById(R.id.edtRechargeAmt);
        TextView txtOkClick = dialog.findViewById(R.id.txtOkClick);
        ImageView imgCloseClick = dialog.findViewById(R.id.imgCloseClick);

        imgCloseClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtOkClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtRechargeAmt.getText().toString().trim().equals("")){
                    showToast("Enter Amount!");
                }
                else{
                    showPayDialog(edtRechargeAmt.getText().toString().trim(),
                            1);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Same dialog setup as showRechargeDialog, but pre-filled with previousAmount and closed by
     * payBillApiCall only once a response arrives, so after a failed payment it stays open for
     * another try. OK rejects an empty field and any amount that isn't above zero.
     */
    private void showPayBillsDialog(String previousAmount) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_pay_bills);
        if (dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        final EditText edtRechargeAmt = dialog.findViewById(R.id.edtRechargeAmt);
        TextView txtOkClick = dialog.findViewById(R.id.txtOkClick);
        ImageView imgCloseClick = dialog.findViewById(R.id.imgCloseClick);

        edtRechargeAmt.setText(previousAmount);

        imgCloseClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtOkClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtRechargeAmt.getText().toString().trim().equals("")){
                    showToast("Enter Amount!");
                }
                else if (Float.parseFloat(edtRechargeAmt.getText().toString().trim()) > 0){
                    payBillApiCall(edtRechargeAmt.getText().toString(), dialog);
                }
                else{
                    showToast("Amount must not be 0!");
                }
            }
        });
        dialog.show();
    }

    /**
     * Each menu choice sets the button label and request type, adds the date fields that filter
     * needs and reloads meter data; the default branch only resets the label and type to day
     * without reloading. Week sends currYear and currWeek, month sends only currMonth.
     */
    private void showPopup() {
        // requireNonNull throws at once if the fragment has no activity, instead of passing null
        // to the menu.
        PopupMenu popup = new PopupMenu(Objects.requireNonNull(getActivity()), dateFilterClick);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_day:
                        dateFilterType = "day";
                        //handle menu1 click
                        dateFilterClick.setText("Day");
                        Log.i(TAG, "day");
                        req.setRequesttype(dateFilterType);
                        req.setDay(currDate);
                        getMeterData(req);
                        break;
                    case R.id.item_month:
                        dateFilterType = "monthly";
                        //handle menu2 click
                        dateFilterClick.setText("Month");
                        Log.i(TAG, "monthly");
                        req.setRequesttype(dateFilterType);
                        req.setMonth(String.valueOf(currMonth));
                        getMeterData(req);
                        break;
                    case R.id.item_week:
                        dateFilterType = "weekly";
                        //handle menu3 click
                        dateFilterClick.setText("Week");
                        Log.i(TAG, "weekly");
                        req.setRequesttype(dateFilterType);
                        req.setYear(String.valueOf(currYear));
                        req.setWeek(String.valueOf(currWeek));
                        getMeterData(req);
                        break;
                    default:
                        dateFilterType = "day";
                        dateFilterClick.setText("Day");
                        Log.i(TAG, "default day");
                        break;
                }
                return true;
            }
        });
        popup.inflate(R.menu.popup_menu);
        popup.show();
    }

    /**
     * Fetches usage for the given request and, on a non-null response, shows the five rounded
     * totals and the last sync time, then calls getTariffMasterData so costs are computed only
     * once both usage and rates are known. Work is subscribed on a new thread and observed on the
     * main thread so the callbacks can touch views.
     */
    private void getMeterData(MeterDataReq req) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            showProgressDialog("Please Wait...");
            APIServices services = ServiceFactory.createRetrofitService(APIServices.class);
            subscription = services.getMeterData(req)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<MeterDataResp>() {
                        @Override
                        public void onCompleted() {
                            subscription = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors here get one generic toast; the other calls inspect the
                            // exception type first.
                            subscription = null;
                            hideProgressDialog();
                            swipeToRefresh.setRefreshing(false);
                            showToast("Please try later!");
                        }

                        @Override
                        public void onNext(MeterDataResp response) {
                            hideProgressDialog();
                            swipeToRefresh.setRefreshing(false);
                            if (response != null) {
                                // Each total is rounded through df and parsed back, so costs use
                                // the displayed value: a reading of 12.3456 becomes "12.35" and
                                // then 12.35f.
                                totalEBUnits = Float.valueOf(df.format(response.getResult().getEb()));
                                totalDGUnits = Float.valueOf(df.format(response.getResult().getDg()));
                                totalMWUnits = Float.valueOf(df.format(response.getResult().getMwm()));
                                totalTWUnits = Float.valueOf(df.format(response.getResult().getTwm()));
                                totalGUnits = Float.valueOf(df.format(response.getResult().getGm()));

                                txtEMUnits.setText(String.format("%s Units", df.format(response.getResult().getEb())));
                                txtDGMUnits.setText(String.format("%s Units", df.format(response.getResult().getDg())));
                                // Mains and DG readings are labelled as units, the two water
                                // meters in litres and gas in kilograms.
                                txtMWMUnits.setText(String.format("%s Ltrs", df.format(response.getResult().getMwm())));
                                txtTWMUnits.setText(String.format("%s Ltrs", df.format(response.getResult().getTwm())));
                                txtGMUnits.setText(String.format("%s Kg", df.format(response.getResult().getGm())));

                                // The Z in the pattern is quoted, so it is matched as text and not
                                // read as a zone; setting UTC makes the parse treat the time as
                                // UTC. The output formatter uses the device zone, so 10:00:00 UTC
                                // shows as 15:30:00 on a device at UTC+5:30.
                                final String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
                                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                String strDate = "";
                                try {
                                    Date date = sdf.parse(response.getResult().getSyncTime());
                                    strDate = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss",
                                            Locale.getDefault()).format(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                txtLastSyncedOn.setText("Last Synced On: " + strDate);

                                getTariffMasterData();
                            }
                        }
                    });
        }
        else{
            showToast("No Internet!");
        }
    }

    /**
     * Fetches the project's tariff by project id, takes the five rates from the first list entry
     * into the rate fields and AppPreferences, then prices the current usage with calculations. It
     * is called only from the meter-data success callback.
     */
    private void getTariffMasterData() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            showProgressDialog("Please Wait...");
            APIServices services = ServiceFactory.createRetrofitService(APIServices.class);
            String completeUrl = "http://203.0.113.10:3045/api/tariffData?filter[where][projectId]={projectId}".replace("{projectId}",
                    AppPreferences.getInstance().getProjectId());
            TariffSubscription = services.getTariffData(completeUrl)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TariffDataResp>() {
                        @Override
                        public void onCompleted() {
                            TariffSubscription = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            TariffSubscription = null;
                            hideProgressDialog();
                            // SocketTimeoutException is checked before IOException because it is a
                            // subclass of it and would otherwise get the general network message.
                            if (e instanceof HttpException) {
                                ResponseBody body = ((HttpException) e).response().errorBody();
                                showToast(getErrorMessage(body));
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
                        public void onNext(TariffDataResp response) {
                            hideProgressDialog();
                            // Without a success flag the rate fields and cost labels keep their
                            // previous values.
                            if (response != null && response.getSuccess()) {
                                EBperUnit = (float) response.getResult().getListData().get(0).getEb();
                                DGperUnit = (float) response.getResult().getListData().get(0).getDg();
                                MWperUnit = (float) response.getResult().getListData().get(0).getMwm();
                                TWperUnit = (float) response.getResult().getListData().get(0).getTwm();
                                GperUnit = (float) response.getResult().getListData().get(0).getGm();

                                // Rates are saved to preferences as well as the fields, so they
                                // outlive this fragment instance.
                                AppPreferences.getInstance().setEBPerUnit((float) response.getResult().getListData().get(0).getEb());
                                AppPreferences.getInstance().setDGPerUnit((float) response.getResult().getListData().get(0).getDg());
                                AppPreferences.getInstance().setMWPerUnit((float) response.getResult().getListData().get(0).getMwm());
                                AppPreferences.getInstance().setTWPerUnit((float) response.getResult().getListData().get(0).getTwm());
                                AppPreferences.getInstance().setGasPerUnit((float) response.getResult().getListData().get(0).getGm());

                                calculations();
                            }
                        }
                    });
        }
        else{
            showToast("No Internet");
        }
    }

    /**
     * Multiplies each usage total by its rate, shows the five costs through df with a rupee sign,
     * then draws both charts. Example: 12.35 units at 8.0 per unit gives 98.8, shown as "98.80 ₹".
     */
    private void calculations() {
        float totalMaincost = totalEBUnits * EBperUnit;
        float totalDGCost = totalDGUnits * DGperUnit;
        float totalMWCost = totalMWUnits * MWperUnit;
        float totalTWCost = totalTWUnits * TWperUnit;
        float totalGCost = totalGUnits * GperUnit;

        txtEMCost.setText(df.format(totalMaincost) + " ₹");
        txtDGMCost.setText(df.format(totalDGCost) + " ₹");
        txtMWMCost.setText(df.format(totalMWCost) + " ₹");
        txtTWMCost.setText(df.format(totalTWCost) + " ₹");
        txtGMCost.setText(df.format(totalGCost) + " ₹");

        float totalGas = totalGCost;
        float totalElec = (long) (totalMaincost + totalDGCost);
        float totalWater = totalMWCost + totalTWCost;

        Log.e(TAG, "calculations: \n totalGas : " + totalGas + "\ntotalElec :  "+ totalElec + "\ntotalWater : " + totalWater);

        // Gas is passed first so it lines up with the first colour and label in both charts.
        drawPieChart(totalGas, totalMaincost, totalDGCost, totalMWCost, totalTWCost);
        drawBarChart(totalGas, totalMaincost, totalDGCost, totalMWCost, totalTWCost);
    }

    /**
     * Builds one pie slice per cost in the colours order, with slice values formatted by
     * MyValueFormatter and names shown in the legend below the chart. The centre text concatenates
     * the raw float sum without df, so its decimals follow Float.toString, for example 98.8 plus
     * 20.5 shows "119.3 ₹".
     */
    private void drawPieChart(float totalGas, float totalmain, float totalDGCost, float totalMWcost, float totalTwcost) {
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        float totalCost = totalGas + totalmain + totalDGCost + totalMWcost + totalTwcost;

        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(totalGas, "LPG"));
        entries.add(new PieEntry(totalmain, "EM (Mains)"));
        entries.add(new PieEntry(totalDGCost, "DG"));
        entries.add(new PieEntry(totalMWcost, "MW (Drinking)"));
        entries.add(new PieEntry(totalTwcost, "TW (Domestic)"));

        PieDataSet dataset = new PieDataSet(entries, " ");
        dataset.setColors(colors);
        dataset.setValueTextSize(10f);
        dataset.setValueTypeface(font);
        dataset.setValueTextColor(getResources().getColor(R.color.black));
        dataset.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        PieData pieData = new PieData(dataset);
        pieData.setValueFormatter(new MyValueFormatter());
        pieChart.setEntryLabelTextSize(8f);
        pieChart.setEntryLabelTypeface(font);

        pieChart.getLegend().setTextColor(getResources().getColor(R.color.white_color));
        pieChart.getLegend().setForm(Legend.LegendForm.SQUARE);
        // Names aren't drawn on the slices; the legend below the chart carries them.
        pieChart.setDrawSliceText(false);
        pieChart.getLegend().setWordWrapEnabled(true);
        pieChart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        pieChart.setEntryLabelColor(getResources().getColor(R.color.white_color));
        pieChart.setCenterText("Total Exp: " + "\n " + totalCost + " ₹");
        pieChart.setCenterTextColor(getResources().getColor(R.color.white_color));
        pieChart.setCenterTextTypeface(font);
        // A transparent hole lets the screen background show behind the white centre text.
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.animateXY(1000, 2000);
        pieChart.setData(pieData);
        pieChart.getDescription().setEnabled(false);
        pieChart.invalidate();
    }

    /**
     * Draws five bars at x = 0 to 4 in the colours order, each BarEntry carrying its name as data.
     * A single data set would give a single legend item, so a custom legend is built with one
     * entry per bar, pairing colors[i] with the i-th name; the name list and colors must keep the
     * same length and order.
     */
    private void drawBarChart(float totalGas, float totalmain, float totalDGCost, float totalMWcost, float totalTwcost) {
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        ArrayList<BarEntry> entries = new ArrayList<>();
        entries.add(new BarEntry(0f, totalGas, "LPG"));
        entries.add(new BarEntry(1f, totalmain, "EM (Mains)"));
        entries.add(new BarEntry(2f, totalDGCost, "DG"));
        entries.add(new BarEntry(3f, totalMWcost, "MW (Drinking)"));
        entries.add(new BarEntry(4f, totalTwcost, "TW (Domestic)"));

        BarDataSet dataset = new BarDataSet(entries, " ");
        dataset.setColors(colors);
        dataset.setValueTextSize(12f);
        dataset.setValueTypeface(font);
        dataset.setValueTextColor(Color.WHITE);
        BarData barData = new BarData(dataset);
        barData.setValueFormatter(new MyValueFormatter());

        XAxis xAxis = barChart.getXAxis();
        xAxis.setEnabled(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // Only the left Y axis stays visible.
        YAxis yAxis = barChart.getAxisRight();
        yAxis.setEnabled(false);

        Legend l = barChart.getLegend();
        List<LegendEntry> legendList = new ArrayList<>();
        ArrayList<String> legendName = new ArrayList<>();
        legendName.add("LPG");
        legendName.add("EM (Mains)");
        legendName.add("DG");
        legendName.add("MW (Drinking)");
        legendName.add("TW (Domestic)");

        for (int i = 0; i < legendName.size(); i++) {
            LegendEntry legendEntry = new LegendEntry();
            legendEntry.formColor = colors[i];                      //-- set legend color
            legendEntry.label = legendName.get(i);  //-- set legend name
            legendList.add(legendEntry);                            //-- add legend object
        }
        l.setTextColor(getResources().getColor(R.color.white_color));
        l.setForm(Legend.LegendForm.SQUARE);
        l.setWordWrapEnabled(true);
        l.setCustom(legendList);                                   //-- set the custom list for legend

        // setFitBars pads the x range by half a bar width so the outer bars at 0 and 4 are drawn
        // whole.
        barChart.setFitBars(true);
        barChart.animateXY(1000, 2000);
        barChart.setData(barData);
        barChart.getDescription().setEnabled(false);
        barChart.invalidate();
    }

    /**
     * Fetches the customer's project records by user id and shows the credit balance of the record
     * whose flat number matches the stored one, ignoring case. With several matches the last one
     * wins; with none the balance shows 0.00. The plain amount is copied into the tag as well.
     */
    private void getCustomerData() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            showProgressDialog("Please Wait...");
            APIServices services = ServiceFactory.createRetrofitService(APIServices.class);
            String completeUrl = "http://203.0.113.10:3045/api/customerData/getCustomerData?customerId={userId}".replace("{userId}",
                    AppPreferences.getInstance().getUserID());
            custDataSubscription =  services.getCustomerData(completeUrl)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserResp>() {
                        @Override
                        public void onCompleted() {
                            custDataSubscription = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            custDataSubscription = null;
                            hideProgressDialog();
                            swipeToRefresh.setRefreshing(false);
                            if (e instanceof HttpException) {
                                ResponseBody body = ((HttpException) e).response().errorBody();
                                showToast(getErrorMessage(body));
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
                        public void onNext(UserResp response) {
                            hideProgressDialog();
                            swipeToRefresh.setRefreshing(false);
                            // Without a success flag the balance label keeps its previous value.
                            if (response != null && response.getSuccess()) {
                                float cashRecharge = 0;
                                float creditBalance;
                                if (response.getResult().getProjectUserData().size() > 0){
                                    for (int i = 0; i < response.getResult().getProjectUserData().size(); i++) {
                                        if (AppPreferences.getInstance().getFlatNo().
                                                equalsIgnoreCase(response.getResult().getProjectUserData().get(i).getFlatno())){
                                            // The credit balance arrives as a string and is parsed
                                            // here.
                                            creditBalance = Float.valueOf(response.getResult().
                                                    getProjectUserData().get(i).getCreditBalance());
                                            cashRecharge = creditBalance;
                                        }
                                    }
                                }

                                txtEBAmt.setText(df.format(cashRecharge) + " ₹");
                                txtEBAmt.setTag(df.format(cashRecharge));
                            }
                        }
                    });
        }
        else{
            showToast("No Internet");
        }
    }

    /**
     * Builds the recharge URL by replacing each placeholder with the stored identifiers and the
     * given amount, leaving the transaction id empty, then shows the credit balance the server
     * returns.
     */
    private void rechargeApiCall(String randomAmount) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            showProgressDialog("Please Wait...");
            APIServices services = ServiceFactory.createRetrofitService(APIServices.class);
            String completeUrl = "http://203.0.113.10:3045/api/meterdata/rechargeWallet1?projectId={projectId}&userId={userId}&block={blockId}&flatno={flatNo}&amount={amount}&transactioId={transactionId}".replace("{userId}",
                    AppPreferences.getInstance().getUserID())
                    .replace("{projectId}", AppPreferences.getInstance().getProjectId())
                    .replace("{blockId}", AppPreferences.getInstance().getBlock())
                    .replace("{flatNo}", AppPreferences.getInstance().getFlatNo())
                    .replace("{transactionId}", "")
                    .replace("{amount}", randomAmount);

            rechargeSubscription = services.rechargeWallet(completeUrl)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RechargeResponse>() {
                        @Override
                        public void onCompleted() {
                            rechargeSubscription = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            rechargeSubscription = null;
                            hideProgressDialog();
                            if (e instanceof HttpException) {
                                ResponseBody body = ((HttpException) e).response().errorBody();
                                showToast(getErrorMessage(body));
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
                            hideProgressDialog();
                            if (response != null) {
                                float cashRecharge = 0;
                                // Only a success response carries the new balance; otherwise
                                // cashRecharge stays 0 and the label and tag become 0.00.
                                if (response.getSuccess()){
                                    cashRecharge = Float.parseFloat(response.getResult().getCreditbalance());
                                }
                                //else nothing to set

                                txtEBAmt.setText(df.format(cashRecharge) + " ₹");
                                txtEBAmt.setTag(df.format(cashRecharge));
                            }
                        }
                    });
        }
        else{
            showToast("No Internet!");
        }
    }

    /**
     * Posts a JSON payment for the current 1-based month and year, with the amount parsed as a
     * float and an empty transaction id. A non-null response closes the dialog and reloads pending
     * bills so the label and tag show the new amount; on error the dialog stays open.
     */
    private void payBillApiCall(String pendingAmount, Dialog dialog) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            showProgressDialog("Please Wait...");
            APIServices services = ServiceFactory.createRetrofitService(APIServices.class);
            Calendar cal = Calendar.getInstance();
            int month = cal.get(Calendar.MONTH) + 1;
            int year = cal.get(Calendar.YEAR);

            JsonObject param = new JsonObject();
            param.addProperty("projectId", AppPreferences.getInstance().getProjectId());
            param.addProperty("userId", AppPreferences.getInstance().getUserID());
            param.addProperty("block", AppPreferences.getInstance().getBlock());
            param.addProperty("flatno", AppPreferences.getInstance().getFlatNo());
            param.addProperty("month", month);
            param.addProperty("year", year);
            param.addProperty("amount",Float.parseFloat(pendingAmount));
            param.addProperty("transactioId", "");

            rechargeSubscription = services.payBill(param)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<JsonObject>() {
                        @Override
                        public void onCompleted() {
                            rechargeSubscription = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            rechargeSubscription = null;
                            hideProgressDialog();
                            if (e instanceof HttpException) {
                                ResponseBody body = ((HttpException) e).response().errorBody();
                                showToast(getErrorMessage(body));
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
                        public void onNext(JsonObject response) {
                            hideProgressDialog();
                            if (response != null) {
                                dialog.dismiss();
                                getPendingBills();
                            }
                        }
                    });
        }
        else{
            showToast("No Internet!");
        }
    }

    /**
     * Fetches the amount pending for the stored block and flat, writing it to the label with a
     * rupee sign and, without the sign, to the tag that the pay-bills click reads. The spinner and
     * progress dialog are cleared both on a response and on an error.
     */
    private void getPendingBills() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            showProgressDialog("Please Wait...");
            APIServices services = ServiceFactory.createRetrofitService(APIServices.class);
            String completeUrl = "http://203.0.113.10:3045/api/userBills/getPendingBills?block={blockNo}&flatno={flatNo}".replace("{blockNo}",
                    AppPreferences.getInstance().getBlock())
                    .replace("{flatNo}", AppPreferences.getInstance().getFlatNo());

            billsSubscription = services.getPendingBills(completeUrl)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<PendingBillsResp>() {
                        @Override
                        public void onCompleted() {
                            billsSubscription = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            billsSubscription = null;
                            hideProgressDialog();
                            swipeToRefresh.setRefreshing(false);
                            if (e instanceof HttpException) {
                                ResponseBody body = ((HttpException) e).response().errorBody();
                                showToast(getErrorMessage(body));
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
                        public void onNext(PendingBillsResp response) {
                            hideProgressDialog();
                            swipeToRefresh.setRefreshing(false);
                            // Without a success flag the pending label and tag keep their previous
                            // values.
                            if (response != null && response.getSuccess()) {
                                float pendingAmt = (float) response.getResult().getPendingAmount();
                                txtPendingAmt.setText(df.format(pendingAmt) + " ₹");
                                txtPendingAmt.setTag(df.format(pendingAmt));
                            }
                        }
                    });
        }
        else{
            showToast("No Internet");
        }
    }

    /**
     * Copies the chosen flat's number, block, project id, project name and logo from the stored
     * project user data at flatPos into AppPreferences, so the header and every later request
     * target that flat. flatPos must be a valid index into that list.
     */
    public void flatChangeTriggered(String flatName, int flatPos, Context context) {
        Log.e(TAG, "flatChangeTriggered: " + flatName + " - " + flatPos);

        String userId = AppPreferences.getInstance().getProjectUserData(context).
                get(flatPos).getId();
        String flatNo = AppPreferences.getInstance().getProjectUserData(context).
                get(flatPos).getFlatno();
        String block = AppPreferences.getInstance().getProjectUserData(context).
                get(flatPos).getBlock();
        String projectId = AppPreferences.getInstance().getProjectUserData(context).
                get(flatPos).getProjectid();
        String projectName = AppPreferences.getInstance().getProjectUserData(context).
                get(flatPos).getProjectData().getProjectname();
        String logo = AppPreferences.getInstance().getProjectUserData(context).
                get(flatPos).getProjectData().getLogo();

        AppPreferences.getInstance().setFlatNo(flatNo);
        AppPreferences.getInstance().setBlock(block);
        AppPreferences.getInstance().setProjectId(projectId);
        AppPreferences.getInstance().setProjectName(projectName);
        AppPreferences.getInstance().setProjectLogo(logo);
        Log.e(TAG, "flatChangeTriggered: " + userId + " - " + flatNo);
    }

    /**
     * Turns an error body into a message: an "error" object with statusCode 404 asks the user to
     * log in again, any other "error" gives a generic retry text, a "result" object yields its
     * "msg", and otherwise the top-level "message" is used. Example: {"error":{"statusCode":500}}
     * gives "Please try later!". string() reads the whole body, and any exception on the way, such
     * as a body that isn't JSON or a missing key, returns that exception's message instead.
     */
    @Override
    public String getErrorMessage(ResponseBody responseBody) {
        try {
            JSONObject jsonObject = new JSONObject(responseBody.string());
            if (jsonObject.has("error")) {
                if (jsonObject.optJSONObject("error").optInt("statusCode") == 404) {
                    return "Please Log out and log in once again!";
                } else {
                    return "Please try later!";
                }
            } else if (jsonObject.has("result")) {
                return jsonObject.optJSONObject("result").getString("msg");
            } else {
                return jsonObject.getString("message");
            }
        } catch (Exception e) {
            return e.getMessage();
        }
    }


    /**
     * Cancels the meter, tariff, customer-data and bills requests still running, so their
     * callbacks no longer update views or show toasts after the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (TariffSubscription != null) {
            TariffSubscription.unsubscribe();
        }
        if (custDataSubscription != null) {
            custDataSubscription.unsubscribe();
        }
        if (billsSubscription != null) {
            billsSubscription.unsubscribe();
        }
    }


    public void showPayDialog(String amt, int type) {

    }

    public void rechargeWalletPayment(String rechargeAmt, String txnId) {

    }

    public void payPendingBillsPayment(String pendingAmt, String txnId) {

    }
}
