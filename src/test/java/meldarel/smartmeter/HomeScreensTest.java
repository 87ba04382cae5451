/*
 * Robolectric tests that drive MainActivity and its neighbouring screens against the local test
 * server. Expected values come from the server's own answers, fetched with AppHost.serverResult,
 * and are compared with what the views show. Each test first signs a customer in with
 * AppHost.signIn, starts a screen, then polls the main looper with AppHost.waitFor until the
 * asynchronous answers are rendered. Small helpers read numbers out of TextViews, build request
 * bodies and click popup menu items and date pickers. Tests that change JVM-wide state (the
 * default time zone, a system property) restore it in finally blocks.
 */
package meldarel.smartmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.DateFormatSymbols;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import meldarel.smartmeter.apiservices.APIConstants;
import meldarel.smartmeter.checkout.ConfirmationActivity;
import meldarel.smartmeter.pref.AppPreferences;

/** Home, flat switching, reports, drawer, contact us and tariff master. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * Parallel arrays: index i pairs the server's meter key with home's units and cost TextViews,
     * in the order EM, DG, MW, TW, gas; the tariff master test also relies on this order.
     */
    private static final String[] METERS = {"eb", "dg", "mwm", "twm", "gm"};
    private static final int[] UNITS = {R.id.txtEMUnits, R.id.txtDGMUnits, R.id.txtMWMUnits, R.id.txtTWMUnits, R.id.txtGMUnits};
    private static final int[] COSTS = {R.id.txtEMCost, R.id.txtDGCost, R.id.txtMWMCost, R.id.txtTWMCost, R.id.txtGMCost};

    /**
     * Takes the first tariff the server lists for the project, so an unknown project makes get(0)
     * throw; the tariff's fields use the METERS keys and hold per-unit rates.
     */
    private static JsonObject tariff(String project) {
        return AppHost.serverResult("tariffData?filter[where][projectId]=" + project, null).getAsJsonArray("listData").get(0).getAsJsonObject();
    }

    /**
     * A null name puts a null "fragment_name" extra, which these tests use for the default home
     * screen; setup() runs create, start and resume, so the screen's first requests are already
     * sent when this returns.
     */
    private static MainActivity start(String fragmentName) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragment_name", fragmentName);
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    /**
     * A missing view gives "" instead of throwing, so polling conditions keep waiting while a
     * layout is not shown yet.
     */
    private static String text(View root, int id) {
        TextView t = root.findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The number a text starts with ("12.50 ₹", "3.00 Units"); NaN when there is none. */
    private static double num(View root, int id) {
        try {
            // Parses the text before the first space, e.g. "12.50 ₹" gives 12.5; an empty text or
            // a decimal comma such as "12,50" fails to parse and gives NaN, which near() never
            // accepts.
            return Double.parseDouble(text(root, id).split(" ")[0]);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static boolean near(double expected, double shown) {
        // A 0.02 band allows for values shown rounded to two decimals, e.g. 12.345 against a shown
        // 12.35; any comparison with NaN is false.
        return Math.abs(expected - shown) < 0.02;
    }

    /**
     * The extra arguments are read as key/value pairs and every value is stored as a string via
     * String.valueOf, so a LocalDate becomes its ISO yyyy-MM-dd form and an int its digits; an odd
     * count throws.
     */
    private static JsonObject flatBody(String block, String flat, Object... more) {
        JsonObject o = new JsonObject();
        o.addProperty("block", block);
        o.addProperty("flatno", flat);
        for (int i = 0; i < more.length; i += 2) {
            o.addProperty((String) more[i], String.valueOf(more[i + 1]));
        }
        return o;
    }

    /** Opens the (support) popup menu of the anchor and clicks the item in the list it shows. */
    private static void pick(View anchor, int itemId) {
        anchor.performClick();
        // The most recent popup window is taken, so this must run straight after the click that
        // opens it; its content is the ListView of the menu.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            // Each list entry is a MenuItem; if no id matches, nothing is clicked and the caller's
            // later wait times out.
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Home shows the server's sums for the request, their cost at the tariff, and both charts of the costs. */
    private static JsonObject assertMeters(MainActivity a, JsonObject req, JsonObject tariff) {
        // The expected sums are fetched by POSTing the same body the screen is expected to send;
        // if the screen asks for another period or flat, the values differ and the wait times out.
        JsonObject sums = AppHost.serverResult("userMeterData/getMeterdata", req.toString());
        View v = a.getWindow().getDecorView();
        AppHost.waitFor("meters " + req, () -> {
            for (int i = 0; i < METERS.length; i++) {
                double units = sums.get(METERS[i]).getAsDouble();
                // Cost expected is units times the same meter's rate, e.g. 3 units at 4.5 gives
                // 13.5; all five meters must match both units and cost.
                if (!near(units, num(v, UNITS[i])) || !near(units * tariff.get(METERS[i]).getAsDouble(), num(v, COSTS[i]))) {
                    return false;
                }
            }
            return true;
        });
        // Chart data is read only after the wait, so it comes from the same answer as the shown
        // numbers.
        DataSet<?> pie = ((PieChart) a.findViewById(R.id.pieChart)).getData().getDataSetByIndex(0);
        DataSet<?> bar = ((BarChart) a.findViewById(R.id.barChart)).getData().getDataSetByIndex(0);
        for (int i = 0; i < METERS.length; i++) {
            // both charts list LPG first, then EM, DG, MW, TW
            assertEquals(num(v, COSTS[i]), pie.getEntryForIndex((i + 1) % 5).getY(), 0.006);
            // The index (i + 1) % 5 maps EM 0 to 1, DG 1 to 2, MW 2 to 3, TW 3 to 4 and gas 4 to
            // 0; entries must match the shown cost within 0.006.
            assertEquals(num(v, COSTS[i]), bar.getEntryForIndex((i + 1) % 5).getY(), 0.006);
        }
        return sums;
    }

    private static void assertAccount(MainActivity a, JsonObject flat) {
        String block = flat.get("block").getAsString(), no = flat.get("flatno").getAsString();
        // The flat is found by number in the server's record for the user ID the preferences hold
        // after signIn; get() throws if the server does not list that flat.
        double balance = AppHost.customerOnServer(AppPreferences.getInstance().getUserID())
                .getAsJsonArray("projectUserData").asList().stream().map(f -> f.getAsJsonObject())
                .filter(f -> f.get("flatno").getAsString().equals(no)).findFirst().get().get("creditBalance").getAsDouble();
        double pending = AppHost.serverResult("userBills/getPendingBills?block=" + block + "&flatno=" + no, null).get("pendingAmount").getAsDouble();
        View v = a.getWindow().getDecorView();
        // Wallet and pending are polled together; block and flat labels are compared once both
        // numbers have arrived.
        AppHost.waitFor("wallet and pending of " + no, () -> near(balance, num(v, R.id.txtEBAmt)) && near(pending, num(v, R.id.txtPendingAmt)));
        assertEquals(Arrays.asList(block, no), Arrays.asList(text(a, R.id.txtBlockNo), text(a, R.id.txtFlatNo)));
    }

    @Test
    public void homeShowsCustomerWalletPendingMetersChartsForDayWeekMonthAndRefreshes() throws Exception {
        // The test expects home to open on the customer's first listed flat, block A flat 101 of
        // project P1.
        JsonObject c = AppHost.signIn("C1");
        MainActivity a = start(null);
        JsonObject tariff = tariff("P1");
        // Week and month numbers come from this one Calendar; WEEK_OF_YEAR depends on the default
        // locale's first day of the week, as the app's may.
        Calendar cal = Calendar.getInstance();
        JsonObject day = assertMeters(a, flatBody("A", "101", "requesttype", "day", "day", LocalDate.now()), tariff);
        assertAccount(a, c.getAsJsonArray("projectUserData").get(0).getAsJsonObject());
        assertEquals(Arrays.asList("Asha Rao", "9876543210"), Arrays.asList(text(a, R.id.txtName), text(a, R.id.txtPhoneNo)));
        // The sync label must be the server's UTC time converted to the device zone, see synced.
        assertEquals(synced(day), text(a, R.id.txtLastSyncedOn));

        pick(a.findViewById(R.id.dateFilterClick), R.id.item_week);
        assertMeters(a, flatBody("A", "101", "requesttype", "weekly", "year", cal.get(Calendar.YEAR), "week", cal.get(Calendar.WEEK_OF_YEAR)), tariff);
        pick(a.findViewById(R.id.dateFilterClick), R.id.item_month);
        JsonObject month = flatBody("A", "101", "requesttype", "monthly", "month", cal.get(Calendar.MONTH) + 1);
        assertMeters(a, month, tariff);
        assertEquals("Month", text(a, R.id.dateFilterClick));

        // Blanking these fields makes the following waits prove that the refresh rendered them
        // again rather than matching leftover text.
        for (int id : new int[]{R.id.txtEBAmt, R.id.txtPendingAmt, R.id.txtEMUnits, R.id.txtEMCost}) {
            ((TextView) a.findViewById(id)).setText("");
        }
        // SwipeRefreshLayout has no public way to fire a refresh, so the listener is read from its
        // private field and called as a pull gesture would.
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeToRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertMeters(a, month, tariff);
        assertAccount(a, c.getAsJsonArray("projectUserData").get(0).getAsJsonObject());
    }

    /** The server's sync time (UTC) as the device's clock reads it. */
    private static String synced(JsonObject sums) {
        // Instant.parse needs an ISO-8601 instant with a zone; formatting uses the default zone
        // and locale, so under de-DE the month abbreviation is German.
        return "Last Synced On: " + Instant.parse(sums.get("syncTime").getAsString()).atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss", Locale.getDefault()));
    }

    @Test
    @Config(qualifiers = "de-rDE") // decimal comma
    public void homeInACommaLocaleAndAnotherZoneShowsMetersSyncTimeAndPays() throws Exception {
        JsonObject c = AppHost.signIn("C1");
        // The default zone is JVM-wide, so it is saved here and restored in finally to keep other
        // tests unaffected; Kolkata differs from UTC, which makes the sync time conversion
        // visible.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            MainActivity a = start(null);
            JsonObject day = assertMeters(a, flatBody("A", "101", "requesttype", "day", "day", LocalDate.now()), tariff("P1"));
            assertEquals(synced(day), text(a, R.id.txtLastSyncedOn));
            assertAccount(a, c.getAsJsonArray("projectUserData").get(0).getAsJsonObject());
            // Paying must start ConfirmationActivity with the number part of the pending text as
            // its "amount" extra.
            a.findViewById(R.id.payBillsClick).performClick();
            Intent pay = shadowOf(a).getNextStartedActivity();
            assertEquals(ConfirmationActivity.class.getName(), pay.getComponent().getClassName());
            assertEquals(text(a, R.id.txtPendingAmt).split(" ")[0], pay.getStringExtra("amount"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void homeHidesItsProgressAndStopsItsSpinnerWhenRequestsFail() throws Exception {
        JsonObject c = AppHost.signIn("C1");
        MainActivity a = start(null);
        assertMeters(a, flatBody("A", "101", "requesttype", "day", "day", LocalDate.now()), tariff("P1"));
        assertAccount(a, c.getAsJsonArray("projectUserData").get(0).getAsJsonObject());
        // the week's meters come, the tariff of a project the server does not know does not
        AppPreferences.getInstance().setProjectId("P404");
        pick(a.findViewById(R.id.dateFilterClick), R.id.item_week);
        AppHost.waitForToast("Please Log out and log in once again!");
        // The progress dialog must be closed even though a request failed.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // no network: each request of the refresh fails
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            SwipeRefreshLayout swipe = a.findViewById(R.id.swipeToRefresh);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
            // Passes only once the refresh's failed requests have all returned and stopped the
            // swipe spinner.
            AppHost.waitFor("spinner to stop", () -> !swipe.isRefreshing());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void flatSpinnerShowsAndSavesTheOtherFlat() throws Exception {
        // The C2 customer is expected to have at least two flats, the second being block T1 flat
        // 1102 in project P2.
        JsonObject c = AppHost.signIn("C2");
        MainActivity a = start(null);
        JsonArray flats = c.getAsJsonArray("projectUserData");
        assertAccount(a, flats.get(0).getAsJsonObject());
        ((Spinner) a.findViewById(R.id.flatSpinner)).setSelection(1);
        // Selecting index 1 must switch wallet, pending and labels to the second flat.
        assertAccount(a, flats.get(1).getAsJsonObject());
        assertMeters(a, flatBody("T1", "1102", "requesttype", "day", "day", LocalDate.now()), tariff("P2"));
        AppPreferences p = AppPreferences.getInstance();
        // The switch must also be saved to preferences, project included, so other screens read
        // the new flat.
        assertEquals(Arrays.asList("T1", "1102", "P2", "Hillcrest Towers"),
                Arrays.asList(p.getBlock(), p.getFlatNo(), p.getProjectId(), p.getProjectName()));
    }

    @Test
    public void homeAsksToLogInAgainWhenTheServerNoLongerKnowsTheUser() throws Exception {
        AppHost.signIn("C1");
        // Home's request for an unknown user must end in the log-in-again toast.
        AppPreferences.getInstance().setUserID("C404");
        start(null);
        AppHost.waitForToast("Please Log out and log in once again!");
    }

    /** The report rows and line chart show the server's rows: units and cost of the type's meters, arrow against the mean cost. */
    private static void assertReport(MainActivity a, JsonObject tariff, String type, String path, JsonObject body) {
        // Each row carries a "date" and one "<meter>Yearly" figure per meter.
        JsonArray list = AppHost.serverResult("userMeterData/" + path, body.toString()).getAsJsonArray("list");
        // "power" sums EB and DG, "gas" uses the gas meter, and any other type sums both water
        // meters.
        String[] meters = type.equals("power") ? new String[]{"eb", "dg"} : type.equals("gas") ? new String[]{"gm"} : new String[]{"mwm", "twm"};
        int n = list.size();
        double[] units = new double[n], costs = new double[n];
        double mean = 0;
        for (int i = 0; i < n; i++) {
            for (String m : meters) {
                double u = list.get(i).getAsJsonObject().get(m + "Yearly").getAsDouble();
                units[i] += u;
                costs[i] += u * tariff.get(m).getAsDouble();
            }
            // The mean cost adds costs[i] / n per row, e.g. costs 10, 20, 30 give 20; with no rows
            // it stays 0.
            mean += costs[i] / n;
        }
        AppHost.waitFor(type + " " + path, () -> {
            LineData data = ((LineChart) a.findViewById(R.id.lineChart)).getData();
            RecyclerView rows = a.findViewById(R.id.recyclerView);
            // Waits until the chart's label is the upper-cased type, e.g. "POWER", and chart,
            // adapter and laid-out rows all reflect this answer's n rows.
            if (data == null || !data.getDataSetByIndex(0).getLabel().equals(type.toUpperCase()) || data.getDataSetByIndex(0).getEntryCount() != n
                    || rows.getAdapter() == null || rows.getAdapter().getItemCount() != n || rows.getChildCount() == 0) {
                return false;
            }
            for (int i = 0; i < n; i++) {
                if (!near(costs[i], data.getDataSetByIndex(0).getEntryForIndex(i).getY())) {
                    return false;
                }
            }
            return true;
        });
        RecyclerView rows = a.findViewById(R.id.recyclerView);
        // Every row must be laid out at once, which is why the test runs with a 2000dp tall
        // screen.
        assertEquals(n, rows.getChildCount());
        for (int c = 0; c < rows.getChildCount(); c++) {
            View row = rows.getChildAt(c);
            int i = rows.getChildAdapterPosition(row);
            String date = list.get(i).getAsJsonObject().get("date").getAsString();
            // The year report's date is a month number, so 1 must read "Jan"; other reports show
            // the date string unchanged.
            String label = path.equals("getMeterDataYear") ? new DateFormatSymbols(Locale.US).getShortMonths()[Integer.parseInt(date) - 1] : date;
            assertEquals(label, text(row, R.id.txtTime));
            assertEquals(units[i], num(row, R.id.txtUnits), 0.006);
            assertEquals(costs[i], num(row, R.id.txtCost), 0.02);
            // A row costing below the mean shows the down arrow; one at or above it shows the up
            // arrow.
            assertEquals(mean > costs[i] ? R.drawable.arrow_dec_dr : R.drawable.arrow_inc_dr,
                    shadowOf(((ImageView) row.findViewById(R.id.imgIncDec)).getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * The picker is assumed to be the newest dialog; updateDate takes a zero-based month, hence
     * the minus one, and idling runs the work the OK click posts.
     */
    private static void pickDate(View field, LocalDate date) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "h2000dp") // room for the rows
    public void reportsOfEachTypeAndPeriodShowRowsAndLineChart() throws Exception {
        AppHost.signIn("C1");
        JsonObject t = tariff("P1");
        AppPreferences p = AppPreferences.getInstance();
        // the tariff as home saves it when it loads
        p.setEBPerUnit(t.get("eb").getAsFloat());
        p.setDGPerUnit(t.get("dg").getAsFloat());
        p.setMWPerUnit(t.get("mwm").getAsFloat());
        p.setTWPerUnit(t.get("twm").getAsFloat());
        p.setGasPerUnit(t.get("gm").getAsFloat());
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragment_name", "reports")).setup();
        MainActivity a = screen.get();
        LocalDate today = LocalDate.now();
        // Month is 1 to 12 here, as LocalDate gives it.
        JsonObject thisMonth = flatBody("A", "101", "month", today.getMonthValue(), "year", today.getYear());
        assertReport(a, t, "power", "getMeterDataMonth", thisMonth);
        pick(a.findViewById(R.id.dateFilterClick), R.id.item_month);
        assertReport(a, t, "power", "getMeterDataYear", flatBody("A", "101", "year", today.getYear()));
        screen.pause().resume(); // back on the screen: the month's days again, under "Day"
        assertReport(a, t, "power", "getMeterDataMonth", thisMonth);
        assertEquals("Day", text(a, R.id.dateFilterClick));
        pick(a.findViewById(R.id.dateFilterClick), R.id.item_year);
        assertReport(a, t, "power", "getMeterDataAllYear", flatBody("A", "101"));

        pick(a.findViewById(R.id.dateFilterClick), R.id.item_customDate);
        Dialog dates = ShadowDialog.getLatestDialog();
        dates.findViewById(R.id.txtOkClick).performClick();
        // OK with no dates chosen must only warn.
        assertEquals("Select Dates!", ShadowToast.getTextOfLatestToast());
        pickDate(dates.findViewById(R.id.edtToDate), today); // "to" first: offered from two months back
        // Resetting makes the next assertion see a new toast, not the earlier one with the same
        // text.
        ShadowToast.reset();
        dates.findViewById(R.id.txtOkClick).performClick();
        assertEquals("Select Dates!", ShadowToast.getTextOfLatestToast());
        LocalDate from = today.minusDays(5);
        pickDate(dates.findViewById(R.id.edtFromDate), from);
        dates.findViewById(R.id.txtOkClick).performClick();
        // The app's dates carry no zero padding, e.g. day 5 of month 3 ends in "-3-5".
        DateTimeFormatter asApp = DateTimeFormatter.ofPattern("yyyy-M-d");
        assertReport(a, t, "power", "getMeterDataCustomDate", flatBody("A", "101", "fdate", from.format(asApp), "tdate", today.format(asApp)));
        // A valid range must close the dialog.
        assertTrue(!dates.isShowing());

        ((Spinner) a.findViewById(R.id.spinner)).setSelection(1);
        // Spinner index 1 selects gas and index 2 water; each reloads the month's rows.
        assertReport(a, t, "gas", "getMeterDataMonth", thisMonth);
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(2);
        assertReport(a, t, "water", "getMeterDataMonth", thisMonth);
    }

    /**
     * Depth-first search that returns the first WebView under v, or null; it does not descend into
     * a WebView's own children.
     */
    private static WebView webIn(View v) {
        for (int i = 0; v instanceof ViewGroup && !(v instanceof WebView) && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webIn(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return v instanceof WebView ? (WebView) v : null;
    }

    @Test
    public void drawerItemsOpenTheirScreensAndDisclaimerShowsTheTerms() throws Exception {
        AppHost.signIn("C1");
        MainActivity a = start(null);
        // Each row gives the item's view id, the activity it must start, and the "fragment_name"
        // extra expected, null when none.
        Object[][] items = {{R.id.navAccounts, AccountsActivity.class, null}, {R.id.navNoti, NotificationActivity.class, null},
                {R.id.navSettings, SettingsActivity.class, null}, {R.id.navTariffMaster, TariffMasterActivity.class, null},
                {R.id.navReports, MainActivity.class, "reports"}, {R.id.navHome, MainActivity.class, "home"},
                {R.id.navHeading, MainActivity.class, "home"}};
        for (Object[] item : items) {
            a.findViewById((int) item[0]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            assertEquals(item[2], next.getStringExtra("fragment_name"));
        }
        a.findViewById(R.id.navDisclaimer).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The disclaimer dialog's WebView must have been given the terms text as data.
        assertEquals(APIConstants.TERMS, shadowOf(webIn(d.getWindow().getDecorView())).getLastLoadData().data);
    }

    @Test
    public void contactUsMailCarriesTheUsersDetails() throws Exception {
        AppHost.signIn("C1");
        MainActivity a = start(null);
        a.findViewById(R.id.navContactUs).performClick();
        // Contact us must open a chooser wrapping a mailto SENDTO intent whose body lists the
        // signed-in customer's name, phone, project, flat and block.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Asha Rao\n9876543210\nLakeview Residency\n Flat -101 BLock - A", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tariffMasterShowsTheProjectsRates() throws Exception {
        AppHost.signIn("C1");
        JsonObject t = tariff("P1");
        TariffMasterActivity a = Robolectric.buildActivity(TariffMasterActivity.class).setup().get();
        int[] ids = {R.id.txtECost, R.id.txtDGCost, R.id.txtMWCost, R.id.txtTWCost, R.id.txtGCost};
        // Only the gas field is waited on; the other rates are read right after and must equal the
        // tariff within 1e-9.
        AppHost.waitFor("rates", () -> !text(a, R.id.txtGCost).isEmpty());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(t.get(METERS[i]).getAsDouble(), Double.parseDouble(text(a, ids[i])), 1e-9);
        }
    }
}
