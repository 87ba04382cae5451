/*
 * Shows the flat's meter consumption as a priced line chart and a list for one utility type
 * ("power", "gas" or "water", taken from the fragment arguments). Every filter (the current month
 * by day, the current year by month, all years, or a custom range from a dialog with two date
 * pickers) builds a JSON body with the stored block and flat number and hands it to
 * getMeterDataDayWise with the matching endpoint path. That method runs the Retrofit/Rx request
 * off the main thread, and on the main thread calculations prices each row, draws the chart and
 * returns the average that goes to ReportsAdapter. onCreateView must run before onResume, because
 * it fills the current-date fields that the requests and pickers read. One Subscription field
 * holds the request in flight and is cancelled when a new one starts or the view is destroyed.
 */
package meldarel.smartmeter.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import meldarel.smartmeter.BaseFragment;
import meldarel.smartmeter.R;
import meldarel.smartmeter.adapters.ReportsAdapter;
import meldarel.smartmeter.apiservices.APIServices;
import meldarel.smartmeter.apiservices.ServiceFactory;
import meldarel.smartmeter.apputils.MyValueFormatter;
import meldarel.smartmeter.apputils.NetworkUtils;
import meldarel.smartmeter.model.DayMeterData;
import meldarel.smartmeter.pref.AppPreferences;

public class ReportsFragment extends BaseFragment {

    private TextView dateFilterClick;
    private Subscription subscription;
    private LineChart lineChart;
    /**
     * reportType selects the pricing and chart colour in calculations and drawLineChart.
     * dateFilterType is one of "day", "monthly", "yearly" or "custom" and is passed to
     * ReportsAdapter with the data.
     */
    private String TAG=getClass().getSimpleName(),reportType="power",dateFilterType="day"; // power (default), gas , water
    private RecyclerView recyclerView;
    /**
     * Snapshot of the moment the view was created; it is the upper bound for both date pickers.
     */
    private Calendar currCal;
    /**
     * currMonth is 1-based (January is 1), which the requests expect, while selectedMonth keeps
     * the picker's 0-based month.
     */
    private int selectedYear,selectedMonth,selectedDay,currMonth,currYear,currDay;
    private String currDate;

    public ReportsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root.
        View view=inflater.inflate(R.layout.fragment_reports,null);

        //------- Initialize Variables -----------
        if(getArguments()!=null){
            // Falls back to "power" when the argument is missing.
            reportType=getArguments().getString("report_type","power");
        }
        initViews(view);
        Log.e(TAG, "onCreateView: "+reportType );

        currCal = Calendar.getInstance();
        Date todayDate = currCal.getTime();
        // Calendar.MONTH is 0-based, so adding 1 gives the month the server request uses; in
        // March, Calendar.MONTH is 2 and currMonth becomes 3.
        currMonth = currCal.get(Calendar.MONTH)+1;
        currYear = currCal.get(Calendar.YEAR);
        currDay = currCal.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
         currDate = formattedDate.format(todayDate);
        return view;
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume: " );
        // Each resume resets the filter to "Day" and reloads the current month, whatever filter
        // was chosen before leaving.
        dateFilterType ="day";
        dateFilterClick.setText("Day");
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("block", AppPreferences.getInstance().getBlock());
        jsonObject.addProperty("flatno", AppPreferences.getInstance().getFlatNo());
        jsonObject.addProperty("month",currMonth);
        jsonObject.addProperty("year",currYear);
        getMeterDataDayWise(jsonObject,"http://203.0.113.10:3045/api/userMeterData/getMeterDataMonth");
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops the Rx callbacks from touching views that no longer exist.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void initViews(View view) {
        dateFilterClick=view.findViewById(R.id.dateFilterClick);
        lineChart = view.findViewById(R.id.lineChart);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        dateFilterClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    private void showPopup() {
        // The menu is anchored to the filter label so it drops down from it.
        PopupMenu menu=new PopupMenu(getActivity(),dateFilterClick);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                JsonObject jsonObject;

                switch (item.getItemId()){
                    case R.id.item_day:
                        // The day view asks for the current month's day-by-day rows, the same
                        // request onResume makes.
                        dateFilterType ="day";
                        dateFilterClick.setText("Day");
                        Log.i(TAG, "day");
                        jsonObject=new JsonObject();
                        jsonObject.addProperty("block", AppPreferences.getInstance().getBlock());
                        jsonObject.addProperty("flatno", AppPreferences.getInstance().getFlatNo());
                        jsonObject.addProperty("month",currMonth);
                        jsonObject.addProperty("year",currYear);
                        getMeterDataDayWise(jsonObject,"http://203.0.113.10:3045/api/userMeterData/getMeterDataMonth");
                        break;
                    case R.id.item_month:
                        // Only the year is sent, so the server returns the current year broken
                        // down by month.
                        dateFilterType ="monthly";
                        dateFilterClick.setText("Month");
                        Log.i(TAG, "monthly");
                        jsonObject=new JsonObject();
                        jsonObject.addProperty("block", AppPreferences.getInstance().getBlock());
                        jsonObject.addProperty("flatno", AppPreferences.getInstance().getFlatNo());
                        jsonObject.addProperty("year",currYear);
                        getMeterDataDayWise(jsonObject,"http://203.0.113.10:3045/api/userMeterData/getMeterDataYear");

                        break;
                    case R.id.item_year:
                        // Neither month nor year is sent, so every stored year is requested.
                        dateFilterType ="yearly";
                        dateFilterClick.setText("Year");
                        Log.i(TAG, "yearly");
                        jsonObject=new JsonObject();
                        jsonObject.addProperty("block", AppPreferences.getInstance().getBlock());
                        jsonObject.addProperty("flatno", AppPreferences.getInstance().getFlatNo());
                        getMeterDataDayWise(jsonObject,"http://203.0.113.10:3045/api/userMeterData/getMeterDataAllYear");

                        break;
                    case R.id.item_customDate:
                        // The filter label and type are left unchanged here; they switch to
                        // "Custom" only when the dialog's OK succeeds.
                        showDateDialog();
                        break;
                    default:
                        // Any unknown item only resets the label and type and sends no request.
                        dateFilterType ="day";
                        dateFilterClick.setText("Day");
                        Log.i(TAG, "default day");
                }
                return true;
            }
        });
        menu.inflate(R.menu.popup_menu_reports);
        menu.show();
    }

    //================== CREATE DIALOG TO SHOW DATE FILTER =================================
    private void showDateDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be dismissed by back or by tapping outside, only through the close
        // icon or a valid OK.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_custom_date);
        if(dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        //---------- REFER DIALOG CONTROLS ----------------
        final TextView edtFromDate=dialog.findViewById(R.id.edtFromDate);
        final TextView edtToDate=dialog.findViewById(R.id.edtToDate);
        final TextView okClick=dialog.findViewById(R.id.txtOkClick);
        ImageView cancelClick=dialog.findViewById(R.id.imgCloseClick);

        //--------- CLOSE BUTTON ------------------
        cancelClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //------------ OK BUTTON --------------------
        okClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "--/--/--" is the unselected text; OK is refused until both fields have been set
                // by the picker.
                if(edtFromDate.getText().toString().trim().equals("--/--/--") ||
                        edtToDate.getText().toString().trim().equals("--/--/--") ){
                    showToast("Select Dates!");
                }else {
                    dialog.dismiss();
                    JsonObject jsonObject;
                    dateFilterType ="custom";
                    dateFilterClick.setText("Custom");
                    Log.i(TAG, "custom");
                    jsonObject=new JsonObject();
                    jsonObject.addProperty("block", AppPreferences.getInstance().getBlock());
                    jsonObject.addProperty("flatno", AppPreferences.getInstance().getFlatNo());
                    // The request uses the tags, not the shown text; for a picked day 5 with
                    // picker month 2 the tag is "<year>-3-5", with no zero padding.
                    jsonObject.addProperty("fdate",edtFromDate.getTag().toString().trim());
                    jsonObject.addProperty("tdate",edtToDate.getTag().toString().trim());

                    getMeterDataDayWise(jsonObject,"http://203.0.113.10:3045/api/userMeterData/getMeterDataCustomDate");

                }
            }
        });

        //----------- FROM DATE FILTER ----------------
        edtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 selects the "from" bounds in showDatePicker; the text argument is not
                // used on that path.
                showDatePicker(edtFromDate,1,edtFromDate.getText().toString().trim());

            }
        });

        //------------- TO DATE FILTER --------------
        edtToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "from" field's text is passed so the "to" picker cannot go earlier than the
                // chosen start.
                showDatePicker(edtToDate,2,edtFromDate.getText().toString().trim());
            }
        });

        //---------- SHOW FINALLY ---------------------
        dialog.show();
    }

    //------------- SELECT DATE -------------------------------
    private void showDatePicker(final TextView editText, int code, String fromDate) {
        try {
            // The picker opens on today; DatePickerDialog takes a 0-based month, so 1 is taken
            // back off currMonth.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    selectedYear = year;
                    selectedMonth = month;
                    selectedDay = dayOfMonth;
                    // Shown as day/month/year, with the month made 1-based.
                    editText.setText( selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                    editText.setTag( selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
                }
            }, currYear, currMonth-1 , currDay);
            Calendar calendar=Calendar.getInstance();
            long prevDate;
            // Code 2 is the "to" field; its range runs from the chosen "from" date, or from two
            // months ago if none is set, up to today.
            if(code==2){
                // "to" date: from the chosen "from" date (or two months back) up to today
                datePickerDialog.getDatePicker().setMaxDate(currCal.getTimeInMillis());
                // Moves the local calendar two months back from now.
                calendar.add(Calendar.MONTH, -2);
                if(fromDate.equals("--/--/--")){
                    prevDate=calendar.getTimeInMillis();
                }else{
                    // The lenient parse takes the unpadded "5/3/<year>" text and gives midnight of
                    // that day, so the "from" day itself stays selectable.
                    Date touchDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(fromDate);
                    System.out.println(touchDate);
                    prevDate=touchDate.getTime();
                }

                Log.e(TAG, "setMaxDate: " + currCal.getTimeInMillis());
                Log.e(TAG, "setMinDate: " + prevDate);
                datePickerDialog.getDatePicker().setMinDate(prevDate);
            }else{
                // "from" date: within the last two months
                calendar.add(Calendar.MONTH, -2);
                prevDate=calendar.getTimeInMillis();
                // Moves the lower bound one second earlier than exactly two months ago.
                prevDate= prevDate-1000;
                datePickerDialog.getDatePicker().setMinDate(prevDate);
                // Both pickers share the same upper bound, the time the view was created.
                datePickerDialog.getDatePicker().setMaxDate(currCal.getTimeInMillis());

            }

            datePickerDialog.setTitle("Select Date");

            datePickerDialog.show();

        }catch(Exception e){
            // A failed parse of the "from" text lands here, and the picker is not shown.
            e.printStackTrace();
        }
    }

    /**
     * Every filter goes through this method; path is the full endpoint URL and jsonObject the
     * request body for that filter.
     */
    private void getMeterDataDayWise(JsonObject jsonObject,String path){
        try {
            // With no network only a toast is shown; the chart and list keep their old content.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                showProgressDialog("Please Wait...");
                APIServices apiServices = ServiceFactory.createRetrofitService(APIServices.class);
                // Cancelling the earlier request keeps a late response for an old filter from
                // overwriting the newer one.
                if (subscription != null) {
                    subscription.unsubscribe();
                }
                // The request runs on a new thread and results come back on the main thread, so
                // the callbacks can update views directly.
                subscription = apiServices.getMeterDataWise(path,jsonObject)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<DayMeterData>() {
                            @Override
                            public void onCompleted() {
                                // Clearing the field lets the next call and onDestroyView skip
                                // unsubscribing a finished request.
                                subscription = null;
                            }

                            @Override
                            public void onError(Throwable e) {
                                subscription = null;
                                hideProgressDialog();
                                showToast("Please try later!");
                            }

                            @Override
                            public void onNext(DayMeterData dayMeterData) {
                                hideProgressDialog();
                                if (dayMeterData != null) {

                                    // An empty or null list clears both the list views and the
                                    // chart, so stale data from the last filter is not left on
                                    // screen.
                                    if(dayMeterData.getResult().getList()!=null && dayMeterData.getResult().getList().size()>0) {

                                        // The response can arrive after the fragment has been
                                        // detached; drawing then would need a missing activity.
                                        if (getActivity() != null && isAdded()) {
                                            // calculations also redraws the chart as a side effect
                                            // before the adapter is built.
                                            float avgConsumptionPerDay=calculations(dayMeterData.getResult().getList());

                                            ReportsAdapter adapter=new ReportsAdapter(getActivity(), dayMeterData.getResult().getList(),reportType,dateFilterType,avgConsumptionPerDay);
                                            recyclerView.setAdapter(adapter);
                                        }

                                    }else {
                                        recyclerView.removeAllViewsInLayout();
                                        lineChart.setData(null);
                                        lineChart.invalidate();
                                    }
                                }


                            }
                        });
            }else {
                showToast("No Internet!");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Prices each row from its unit readings times the per-unit rates in AppPreferences: gas uses
     * the gas meter, power adds DG and EB, water adds MW and TW. For example, DG 10 units at 2 and
     * EB 20 units at 1 give 40. Any other reportType prices every row at 0. Returns the mean price
     * per row; rows priced 40 and 60 give 50.
     */
    private float calculations(ArrayList<DayMeterData.ListData> listData){
        ArrayList<Float> floatList=new ArrayList<>();

        float totalPrice=0;
        for (int i=0;i<listData.size();i++){
            float price=0;
            if(reportType.equalsIgnoreCase("gas")) {
                price=(float)listData.get(i).getGmYearly()* AppPreferences.getInstance().getGasPerUnit();
            }else if(reportType.equalsIgnoreCase("power")) {
                float DGprice=(float)listData.get(i).getDgYearly()* AppPreferences.getInstance().getDGPerUnit();
                float EBprice=(float)listData.get(i).getEbYearly()* AppPreferences.getInstance().getEBPerUnit();
                price=DGprice+EBprice;
            }else if(reportType.equalsIgnoreCase("water")) {
                float MWprice=(float)listData.get(i).getMwmYearly()* AppPreferences.getInstance().getMWPerUnit();
                float TWprice=(float)listData.get(i).getTwmYearly()* AppPreferences.getInstance().getTWPerUnit();
                price=MWprice+TWprice;
            }
            totalPrice=totalPrice+price;
            floatList.add(price);
        }
        // The caller passes only non-empty lists, so the division never uses a zero count.
        float consumptionPerDay=totalPrice/floatList.size();
        // The per-row prices, in list order, become the chart points.
        drawLineChart(floatList);

        return consumptionPerDay;
    }

    private void drawLineChart(ArrayList<Float> floatList) {
        // The value labels use a font loaded from assets, which needs a live activity, as the
        // caller checks.
        Typeface tfRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Regular.ttf");

        final ArrayList<Entry> dataSet = new ArrayList<>();
        // Points go at x = 0, 1, 2… in list order, with the price as y.
        for (int i=0;i<floatList.size();i++){
            float value=floatList.get(i);
            dataSet.add(new Entry(i,value));
        }

        LineDataSet dataSets= new LineDataSet(dataSet, reportType.toUpperCase());

        // Power is drawn yellow, water turquoise, and anything else, such as gas, orange.
        int color=reportType.equalsIgnoreCase("power")?getResources().getColor(R.color.yellow):
                reportType.equalsIgnoreCase("water")?getResources().getColor(R.color.turq_blue):
                        getResources().getColor(R.color.orange);

        dataSets.setColor(color);
        dataSets.setValueTextSize(12f);
        dataSets.setValueTypeface(tfRegular);
        dataSets.setValueTextColor(Color.WHITE);

        dataSets.setDrawFilled(true);

        dataSets.setFillColor(color);

        LineData data = new LineData(dataSets);
        // MyValueFormatter sets how the value printed over each point looks.
        data.setValueFormatter(new MyValueFormatter());

        // The X axis is hidden, since the x values are only row indexes.
        lineChart.getXAxis().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);

        lineChart.getLegend().setWordWrapEnabled(true);
        lineChart.getLegend().setTextColor(Color.WHITE);
        lineChart.getDescription().setEnabled(false);
        lineChart.animateXY(800, 800);
        // Setting new data replaces the previous filter's data set completely.
        lineChart.setData(data);

        lineChart.invalidate(); // refresh



    }
}
