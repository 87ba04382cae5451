/*
 * Runs the main screen, which sits inside a navigation drawer. In onCreate it first handles any
 * payment result passed in the launching intent by calling the recharge or bill-pay endpoint. It
 * then loads the saved flat list from preferences into parallel arrays and builds a toolbar with
 * two spinners: one for the utility type, which swaps in a ReportsFragment, and one for the flat,
 * which swaps in a MainFragment. Both replace whatever is in content_frame. Drawer text views
 * either relaunch this activity with a new "fragment_name" extra or open other screens. The flat
 * arrays must be filled before configureToolbar, and initViews must assign appBarLayout before a
 * spinner selection is delivered.
 */
package meldarel.smartmeter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import meldarel.smartmeter.apiservices.APIConstants;
import meldarel.smartmeter.apiservices.APIServices;
import meldarel.smartmeter.apiservices.ServiceFactory;
import meldarel.smartmeter.apputils.NetworkUtils;
import meldarel.smartmeter.checkout.Communicator;
import meldarel.smartmeter.checkout.ConfirmationActivity;
import meldarel.smartmeter.fragments.MainFragment;
import meldarel.smartmeter.fragments.ReportsFragment;
import meldarel.smartmeter.model.RechargeResponse;
import meldarel.smartmeter.model.UserResp;
import meldarel.smartmeter.pref.AppPreferences;

/**
 * Handles drawer item clicks itself through onClick, and implements Communicator so that hosted
 * fragments can start a recharge through rechargeAmount.
 */
public class MainActivity extends BaseActivity
        implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener, Communicator {

    protected DrawerLayout drawer;
    private AppBarLayout appBarLayout;
    private TextView navHeading;
    private ImageView navLogo;
    /**
     * spinner chooses the utility type shown in the reports toolbar, and flatSpinner chooses which
     * saved flat MainFragment displays.
     */
    private Spinner spinner, flatSpinner;
    /**
     * Order matches the utility spinner's positions; the listener lowercases the entry and treats
     * "gas" and "water" specially, with anything else styled as electric.
     */
    private String[] spinArray = {"Power", "Gas", "Water"};
    /**
     * Parallel arrays: index i holds the flat number and id of the i-th saved project entry, and
     * their length equals the saved list size, so an empty list gives empty arrays.
     */
    private String[] flatIdArray, flatArray;
    private TextView navHome;
    private TextView navReports;
    private TextView navAccounts;
    private TextView navTariffMaster;
    private TextView navContactUs;
    private TextView navLogout;
    private TextView navNoti;
    private TextView navSettings;
    private TextView navDisclaimer;
    private PopupMenu popupMenu;
    /**
     * Chooses the toolbar layout, the title text and the fragment shown when only one flat exists;
     * it is replaced by the intent extra in onCreate.
     */
    private String fragment_name = "home";
    /**
     * Most recently created fragment placed into content_frame by the utility spinner or
     * displaySelectedItem.
     */
    private Fragment fragment;
    private ArrayList<UserResp.ProjectUserData> projectUserDataArrayList = new ArrayList<>();
    /**
     * Handles for in-flight API calls; each subscriber resets its own handle to null on completion
     * or error.
     */
    private Subscription subscription, rechargeSubscription;
    private String TAG = getClass().getSimpleName();
    /**
     * Last position picked in the flat spinner.
     */
    private int selectedPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before the rest of setup so that a payment result arriving with the launching
        // intent triggers its server call and toast on this launch.
        paymentGatewayIntenetResult();
        if (getIntent().getExtras() != null) {
            // Extras may exist without this key, which leaves fragment_name null; the check below
            // restores "home" in that case.
            fragment_name = getIntent().getStringExtra("fragment_name");
        }
        if (fragment_name == null) {
            fragment_name = "home";
        }
        // Must come before configureToolbar, because the flat spinner's adapter is built from
        // flatArray.
        projectUserDataArrayList = AppPreferences.getInstance().getProjectUserData(this);
        flatArray = new String[projectUserDataArrayList.size()];
        flatIdArray = new String[projectUserDataArrayList.size()];
        if (projectUserDataArrayList.size() > 0) {
            for (int i = 0; i < projectUserDataArrayList.size(); i++) {
                flatArray[i] = projectUserDataArrayList.get(i).getFlatno();
                flatIdArray[i] = projectUserDataArrayList.get(i).getId();
            }
        }
        // Also assigns the spinner fields and their listeners, and returns the toolbar that the
        // drawer toggle binds to.
        Toolbar toolbar = configureToolbar(fragment_name);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Runs after configureToolbar but assigns appBarLayout, which the utility spinner listener
        // writes to when a selection arrives.
        initViews();
        // With exactly one flat, the flat spinner is hidden and the fragment named by
        // fragment_name is shown directly; with several flats, content instead comes from the flat
        // spinner's selection callback. Example: one flat and "reports" shows a ReportsFragment.
        if (projectUserDataArrayList.size() == 1) {
            displaySelectedItem(fragment_name);
            flatSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the "payment_id" extra to be a JSON string carrying PaymentId, TransactionId,
     * PaymentStatus, ResponseMessage, Amount, Description and DeliveryAddress. DeliveryAddress is
     * itself a JSON string. If PaymentId is present but any other key is missing, getString throws
     * a JSONException, which is caught, so neither a call nor a toast happens.
     */
    private void paymentGatewayIntenetResult() {
        Intent intent = getIntent();
        if (intent != null) {
            String paymentId = intent.getStringExtra("payment_id");
            Log.e(TAG, "onCreate: " + paymentId);
            if (paymentId != null) {
                try {
                    JSONObject jsonObject = new JSONObject(paymentId);
                    if (jsonObject.has("PaymentId")) {
                        String payId = jsonObject.getString("PaymentId");
                        String transactionId = jsonObject.getString("TransactionId");
                        String status = jsonObject.getString("PaymentStatus");
                        String response = jsonObject.getString("ResponseMessage");
                        String amount = jsonObject.getString("Amount");
                        String description = jsonObject.getString("Description");
                        String deliveryAddress = jsonObject.getString("DeliveryAddress");
                        JSONObject deliryAddObj = new JSONObject(deliveryAddress);

                        // A TransactionId of "0" or "" skips the server call, but the status toast
                        // below is still shown.
                        if (!transactionId.equals("0") && !transactionId.equals("")) {
                            // A Description of "Recharge", in any case, credits the wallet using
                            // the amount inside DeliveryAddress; any other description pays a bill
                            // using the top-level Amount.
                            if (description.equalsIgnoreCase("Recharge")) {
                                rechargeApiCall(deliryAddObj.getString("amount"), transactionId);
                            } else {
                                payBillApiCall(amount, transactionId);
                            }
                        }
                        // Example: a PaymentStatus of "Success" shows "Payment Success".
                        showToast("Payment " + status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Wires both spinners and their adapters, picks which toolbar layout is visible from
     * fragmentName, and installs the toolbar as the action bar.
     */
    private Toolbar configureToolbar(String fragmentName) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        LinearLayout reportsLayout = findViewById(R.id.reportsLL);
        LinearLayout homeLayout = findViewById(R.id.HomeLL);

        ImageView imgReportType = findViewById(R.id.imgReportType);
        spinner = findViewById(R.id.spinner);
        flatSpinner = findViewById(R.id.flatSpinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    Drawable backGroundDrawable, drawableIcon;
                    int color;
                    // position indexes spinArray directly; for example, position 1 gives "gas".
                    String selectedString = spinArray[position].toLowerCase();
                    if (selectedString.equals("gas")) {
                        backGroundDrawable = getResources().getDrawable(R.drawable.bg_gas);
                        drawableIcon = getResources().getDrawable(R.drawable.gas);
                        color = getResources().getColor(R.color.toolbar_gas);
                    } else if (selectedString.equals("water")) {
                        backGroundDrawable = getResources().getDrawable(R.drawable.bg_water);
                        drawableIcon = getResources().getDrawable(R.drawable.drops_mw);
                        color = getResources().getColor(R.color.toolbar_water);
                    } else {
                        backGroundDrawable = getResources().getDrawable(R.drawable.bg_electric);
                        drawableIcon = getResources().getDrawable(R.drawable.lightning);
                        color = getResources().getColor(R.color.toolbar_elec);
                    }
                    // The font is loaded from assets on every selection and applied to the
                    // spinner's visible item, which is shown in white.
                    Typeface myTypeFaceBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(myTypeFaceBold);


                    // Recolours the report icon, the drawer background, the app bar and the
                    // toolbar to match the chosen utility.
                    imgReportType.setImageDrawable(drawableIcon);
                    drawer.setBackground(backGroundDrawable);
                    appBarLayout.setBackgroundColor(color);
                    toolbar.setBackgroundColor(color);

                    // Each selection creates a fresh ReportsFragment whose "report_type" argument
                    // is the lowercased utility name.
                    Bundle arguments = new Bundle();
                    arguments.putString("report_type", selectedString);
                    fragment = new ReportsFragment();
                    fragment.setArguments(arguments);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        flatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // position indexes flatArray, so it lines up with flatIdArray and with the
                    // saved project list.
                    String selectedString = flatArray[position].toLowerCase();
                    selectedPos = position;
                    Typeface myTypeFaceBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE);
                    ((TextView) adapterView.getChildAt(0)).setTypeface(myTypeFaceBold);

                    // MainFragment receives the lowercased flat number as "flatName" and the
                    // spinner index as "flatPos".
                    Bundle bundle = new Bundle();
                    bundle.putString("flatName", selectedString);
                    bundle.putInt("flatPos", position);
                    MainFragment mainFragment = new MainFragment();
                    mainFragment.setArguments(bundle);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.content_frame, mainFragment);
                    ft.commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Setting an adapter makes a spinner select position 0 on first layout, which fires
        // onItemSelected without any user action.
        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinArray);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(aa);
        // With no saved flats this adapter is empty, so the flat spinner has no items to select.
        ArrayAdapter flatSpinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, flatArray);
        flatSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        flatSpinner.setAdapter(flatSpinnerAdapter);
        // "reports", in any case, shows the reports toolbar row; any other name shows the home
        // row.
        if (fragmentName.equalsIgnoreCase("reports")) {
            homeLayout.setVisibility(View.GONE);
            reportsLayout.setVisibility(View.VISIBLE);
        } else {
            homeLayout.setVisibility(View.VISIBLE);
            reportsLayout.setVisibility(View.GONE);
        }

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // A non-empty name is shown in the custom title view, and the action bar's own
                // title is blanked so the two do not overlap.
                if (fragmentName.length() > 0) {
                    getSupportActionBar().setTitle("");
                    toolbarTitle.setText(fragmentName);
                } else {
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
                // Enables the home/up affordance, which the drawer toggle uses to open the drawer.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }
        return toolbar;
    }

    /**
     * Binds the drawer's text views, routes all of their clicks to onClick, loads the project logo
     * with Picasso, and shows the project name.
     */
    private void initViews() {
        appBarLayout = findViewById(R.id.appBarLayout);
        //Drawer Layout
        navHeading = findViewById(R.id.navHeading);
        navLogo = findViewById(R.id.navLogo);
        navHome = findViewById(R.id.navHome);

        navReports = findViewById(R.id.navReports);
        navAccounts = findViewById(R.id.navAccounts);
        navNoti = findViewById(R.id.navNoti);
        navSettings = findViewById(R.id.navSettings);
        navTariffMaster = findViewById(R.id.navTariffMaster);
        navContactUs = findViewById(R.id.navContactUs);
        navLogout = findViewById(R.id.navLogout);
        navDisclaimer = findViewById(R.id.navDisclaimer);

        navHeading.setOnClickListener(this);
        navHome.setOnClickListener(this);
        navReports.setOnClickListener(this);
        navAccounts.setOnClickListener(this);
        navNoti.setOnClickListener(this);
        navSettings.setOnClickListener(this);
        navTariffMaster.setOnClickListener(this);
        navContactUs.setOnClickListener(this);
        navLogout.setOnClickListener(this);
        navDisclaimer.setOnClickListener(this);

        // The logo is requested only when a stored logo path exists; the path is appended to the
        // API base address.
        if (AppPreferences.getInstance().getProjectLogo() != null) {
            Picasso.get()
                    .load("http://203.0.113.10:3045/api/" + AppPreferences.getInstance().getProjectLogo())
                    .into(navLogo);
        }
        navHeading.setText(AppPreferences.getInstance().getProjectName());
    }

    /**
     * The heading, home and reports items relaunch this activity with a "fragment_name" extra and
     * finish the current one, so onCreate rebuilds the toolbar. Logout asks for confirmation
     * first. Other items open their screens on top of this one. Contact us opens an email chooser,
     * and the disclaimer shows HTML terms in a dialog.
     */
    @Override
    public void onClick(View view) {
        if (view == navHeading) {
            Bundle bundle = new Bundle();
            bundle.putString("fragment_name", "home");
            launchActivityAndFinish(MainActivity.class, bundle);
        } else if (view == navHome) {
            Bundle bundle = new Bundle();
            bundle.putString("fragment_name", "home");
            launchActivityAndFinish(MainActivity.class, bundle);
        } else if (view == navReports) {
            Bundle bundle = new Bundle();
            bundle.putString("fragment_name", "reports");
            launchActivityAndFinish(MainActivity.class, bundle);
        } else if (view == navLogout) {
            logout();
        } else if (view == navTariffMaster) {
            launchActivity(TariffMasterActivity.class, null);
        } else if (view == navSettings) {
            launchActivity(SettingsActivity.class, null);
        } else if (view == navAccounts) {
            launchActivity(AccountsActivity.class, null);
        } else if (view == navNoti) {
            launchActivity(NotificationActivity.class, null);
        } else if (view == navContactUs) {
            Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "contact@meterapp.example", null));
            Email.putExtra(Intent.EXTRA_SUBJECT, "YCity");
            // The email body lists the stayer's name, mobile, project, flat and block on separate
            // lines, all read from preferences.
            Email.putExtra(Intent.EXTRA_TEXT, AppPreferences.getInstance().getStayerName() + "\n" + AppPreferences.getInstance().getStayerMobile() + "\n" + AppPreferences.getInstance().getProjectName() + "\n Flat -" + AppPreferences.getInstance().getFlatNo() + " BLock - " + AppPreferences.getInstance().getBlock());
            startActivity(Intent.createChooser(Email, "Send email..."));
        } else if (view == navDisclaimer) {
            WebView webView = new WebView(this);
            // APIConstants.TERMS is loaded as inline HTML rather than as a URL.
            webView.loadData(APIConstants.TERMS, "text/html", "UTF-8");
            new AlertDialog.Builder(this).setView(webView).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, and that press goes no further.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // A second press within 2000 ms of the first exits. Example: a press at 0 s shows the
            // toast, and a press at 1.5 s exits; a press at 2.5 s finds the flag already reset and
            // shows the toast again.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Click back once again to exit!", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Menu items only close the drawer; navigation itself happens through the text views in
     * onClick.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Maps "home" to MainFragment and "reports" to ReportsFragment; any other name commits
     * whatever the fragment field already holds.
     */
    void displaySelectedItem(String fragName) {

        if (fragName.equals("home")) {
            fragment = new MainFragment();
        } else if (fragName.equals("reports")) {
            fragment = new ReportsFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
        drawer.closeDrawer(GravityCompat.START);

    }

    /**
     * Shows a confirmation dialog that cannot be dismissed by tapping outside it; only OK signs
     * the user out.
     */
    private void logout() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        builder.setTitle("Sign Out?");
        builder.setCancelable(false);
        builder.setMessage("Do you want to sign out?");
        final String positiveText = getString(android.R.string.ok);
        final String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Preferences are cleared before the login screen launches, so no saved user or
                // project data carries over.
                AppPreferences.getInstance().clearPref();
                dialog.dismiss();
                clearAllAndLaunchFreshActivity(LoginActivity.class, null);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Fills the recharge URL's placeholders with stored user, project, block and flat values plus
     * the amount and transaction id. The call runs on a new thread and delivers its results on the
     * main thread. The progress dialog shown here is hidden in onNext or onError.
     */
    private void rechargeApiCall(String amount, String transactionId) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("Please Wait...");
            APIServices apiServices = ServiceFactory.createRetrofitService(APIServices.class);
            String url = "http://203.0.113.10:3045/api/meterdata/rechargeWallet1?projectId={projectId}&userId={userId}&block={blockId}&flatno={flatNo}&amount={amount}&transactioId={transactionId}"
                    .replace("{userId}", AppPreferences.getInstance().getUserID())
                    .replace("{projectId}", AppPreferences.getInstance().getProjectId())
                    .replace("{blockId}", AppPreferences.getInstance().getBlock())
                    .replace("{flatNo}", AppPreferences.getInstance().getFlatNo())
                    .replace("{transactionId}", transactionId)
                    .replace("{amount}", amount);
            rechargeSubscription = apiServices.rechargeWallet(url)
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
                            // SocketTimeoutException is tested before IOException because it is a
                            // subclass of IOException and would otherwise show "Network Error".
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
                                // On success, the returned credit balance string is parsed as a
                                // float.
                                if (response.getSuccess()) {
                                    String creditValue = response.getResult().getCreditbalance();
                                    float wallet = Float.parseFloat(creditValue);

                                }
                            }
                        }
                    });
        } else {
            showToast("No Internet!");
        }
    }

    /**
     * Posts a bill payment as a JSON body built from stored identifiers, the current month and
     * year, the amount and the transaction id. It shares its threading and error mapping with
     * rechargeApiCall.
     */
    private void payBillApiCall(String amount, String transactionId) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("Please Wait...");
            APIServices apiServices = ServiceFactory.createRetrofitService(APIServices.class);
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, so the month is shifted by one; for example, March
            // becomes 3.
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);

            JsonObject object = new JsonObject();
            object.addProperty("projectId", AppPreferences.getInstance().getProjectId());
            object.addProperty("userId", AppPreferences.getInstance().getUserID());
            object.addProperty("block", AppPreferences.getInstance().getBlock());
            object.addProperty("flatno", AppPreferences.getInstance().getFlatNo());
            object.addProperty("month", month);
            object.addProperty("year", year);
            // The amount is sent as a number; for example, "250.00" becomes 250.0.
            object.addProperty("amount", Float.parseFloat(amount));
            object.addProperty("transactioId", transactionId);

            subscription = apiServices.payBill(object)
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
                            // The response body is not read; a result only hides the progress
                            // dialog.
                            hideProgressDialog();
                        }
                    });
        } else {
            showToast("No Internet!");
        }

    }

    /**
     * Communicator callback that opens ConfirmationActivity with the amount and a type of 1 in its
     * bundle.
     */
    @Override
    public void rechargeAmount(String amount, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("amount", amount);
        bundle.putInt("type", 1);
        launchActivity(ConfirmationActivity.class, bundle);
    }
}
