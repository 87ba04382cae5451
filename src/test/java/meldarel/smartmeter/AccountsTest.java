/*
 * Robolectric tests of AccountsActivity and PdfActivity, run after AppHost.startServer. Each bills
 * test saves the preferences a logged-in customer has, builds the activity, and waits until the
 * RecyclerView has laid-out rows. It then checks texts, visibility and the intents the screen
 * starts. Expected costs are recomputed from the server's own bill JSON times the prices saved
 * here, so they follow the seed data. The PDF checks follow the ACTION_VIEW intent to the
 * FileProvider file and read its bytes.
 */
package meldarel.smartmeter;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import meldarel.smartmeter.checkout.ConfirmationActivity;
import meldarel.smartmeter.pref.AppPreferences;

/** Bills and payments tabs, a bill's PDF, PdfActivity, the storage permission. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Granted in setUp so screens download without asking; only the permission test denies them.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // FileProvider caches its roots statically; each test here has another external storage dir
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Runs after the cache is cleared so each test starts with storage access granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** Saves user, flat and P2's tariff as login and home do. No test pays C2's T1/1102: its bills stay pending. */
    private static AccountsActivity accounts(String user, String block, String flat) {
        AppPreferences p = AppPreferences.getInstance();
        p.setUserID(user);
        p.setBlock(block);
        p.setFlatNo(flat);
        // These prices drive every cost assertion; a bill of 2 kg gas, 100 L drinking and 200 L
        // domestic water costs 116 + 5 + 5 = 126.
        p.setGasPerUnit(58f);
        p.setMWPerUnit(0.05f);
        p.setTWPerUnit(0.025f);
        // setup() takes the activity through creation to resumed and visible, so its loading
        // starts here.
        return Robolectric.buildActivity(AccountsActivity.class).setup().get();
    }

    /**
     * RecyclerView creates child views only during layout, so the list is measured and laid out at
     * 1080x1920 on each poll until a row exists. Only rows that fit that size are returned, not
     * every adapter item.
     */
    private static List<View> rows(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        AppHost.waitFor("rows", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0;
        });
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Throws ClassCastException if the id is not a TextView in that row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the viewer intent and reads the PDF file its FileProvider uri names. */
    private static void assertViewerShows(Activity a, String billNo) throws Exception {
        // A one-element array lets the polling lambda keep the viewer intent across polls, because
        // a captured local must be effectively final.
        Intent[] view = new Intent[1];
        AppHost.waitFor("viewer", () -> {
            Intent next = shadowOf(a).getNextStartedActivity(); // skips permission requests
            // Non-view intents are dropped, and a viewer intent found earlier is kept.
            view[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : view[0];
            return view[0] != null;
        });
        assertEquals("application/pdf", view[0].getType());
        assertEquals("meldarel.smartmeter.provider", view[0].getData().getAuthority());
        assertTrue(view[0].getData().getPath(), view[0].getData().getPath()
                .startsWith("/external_files/Android/data/meldarel.smartmeter/p_"));
        // substring(15) removes "/external_files" (15 characters), which leaves the path relative
        // to external storage.
        File file = new File(Environment.getExternalStorageDirectory(), view[0].getData().getPath().substring(15));
        // ISO-8859-1 maps each byte to one char, so binary PDF bytes read without decoding errors
        // and their text can be searched.
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Bill no. " + billNo));
    }

    @Test
    public void billsTabShowsMonthCostStatusDetailsAndPayOpensConfirmation() throws Exception {
        AccountsActivity a = accounts("C2", "T1", "1102");
        View row = rows(a, R.id.billsRecyclerView).get(0);
        // The expected values come from the same server answer the activity loaded, and its first
        // bill is taken to match the first row.
        JsonObject bill = AppHost.serverResult("userBills/getMyBills?block=T1&flatno=1102", null)
                .getAsJsonArray("billsList").get(0).getAsJsonObject();
        double gas = bill.get("gm").getAsDouble() * 58;
        double water = bill.get("mwm").getAsDouble() * 0.05 + bill.get("twm").getAsDouble() * 0.025;
        // The newest bill is expected to be for last month.
        YearMonth month = YearMonth.now().minusMonths(1);

        assertEquals(month.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + " " + month.getYear(),
                text(row, R.id.txtTime));
        // The 0.01 tolerance covers rounding, since the prices are stored as floats such as 0.05f.
        assertEquals(gas + water, Double.parseDouble(text(row, R.id.txtCost)), 0.01);
        assertEquals("Pay", text(row, R.id.txtPayStatus));
        assertEquals(View.GONE, row.findViewById(R.id.LL_Expandable).getVisibility());
        // The expand arrow shows the gas and water breakdown.
        row.findViewById(R.id.imgExpand).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.LL_Expandable).getVisibility());
        assertEquals(gas, Double.parseDouble(text(row, R.id.txtGasCost)), 0.01);
        assertEquals(water, Double.parseDouble(text(row, R.id.txtWaterCost)), 0.01);

        // For a pending bill, Pay starts ConfirmationActivity with the displayed cost, the month
        // (1-12) and the year.
        row.findViewById(R.id.txtPayStatus).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(text(row, R.id.txtCost), pay.getStringExtra("amount"));
        assertEquals(month.getMonthValue(), pay.getIntExtra("month", 0));
        assertEquals(month.getYear(), pay.getIntExtra("year", 0));
    }

    @Test
    public void paidBillShowsPaidAndItsButtonPaysNothing() {
        AccountsActivity a = accounts("C1", "A", "101");
        List<View> rows = rows(a, R.id.billsRecyclerView);
        View oldest = rows.get(rows.size() - 1); // seeded paid; payments only turn pending into paid
        assertEquals("Paid", text(oldest, R.id.txtPayStatus));
        oldest.findViewById(R.id.txtPayStatus).performClick();
        // A paid bill's button starts no activity at all.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void paymentsTabListsDateTypeAndAmount() {
        AccountsActivity a = accounts("C2", "T1", "1102");
        // The first child of the TabLayout is its tab strip, and the strip's second child is the
        // Payments tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(1).performClick();
        rows(a, R.id.paymentsRecyclerView);
        // the seed's recharge at 11:30 of 15 days ago, sent as UTC and shown on the device's day
        String day = DateTimeFormatter.ofPattern("dd/MM/yyyy").format(LocalDate.now().minusDays(15));
        List<String> texts = AppHost.visibleTexts(a.findViewById(R.id.paymentsRecyclerView));
        // indexOfSubList requires the three texts to appear next to each other and in this order,
        // as one row's date, type and amount.
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, Arrays.asList(day, "Recharge", "2000.00")) >= 0);
        // Selecting Payments hides the bills list.
        assertEquals(View.GONE, a.findViewById(R.id.billsRecyclerView).getVisibility());
    }

    @Test
    @Config(qualifiers = "de-rDE") // decimal comma
    public void billPayOpensConfirmationInACommaLocale() {
        AccountsActivity a = accounts("C2", "T1", "1102");
        rows(a, R.id.billsRecyclerView).get(0).findViewById(R.id.txtPayStatus).performClick();
        assertEquals(ConfirmationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void billPdfIconDownloadsThePdfAndHandsItToAViewer() throws Exception {
        AccountsActivity a = accounts("C2", "T1", "1102");
        rows(a, R.id.billsRecyclerView).get(0).findViewById(R.id.imgPdf).performClick();
        // B7 is the bill number the seed PDF for T1/1102's newest bill carries.
        assertViewerShows(a, "B7");
    }

    @Test
    public void pdfActivityDownloadsItsPdfUrlAndHandsItToAViewer() throws Exception {
        // pdfUrl is a server path that PdfActivity downloads.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PdfActivity.class)
                .putExtra("pdfUrl", "userBills/pdf/B1.pdf");
        assertViewerShows(Robolectric.buildActivity(PdfActivity.class, start).setup().get(), "B1");
    }

    @Test
    public void storagePermissionIsAskedOnBothScreensAndItsGrantActedOn() throws Exception {
        // Denied first so that both screens have to ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PdfActivity.class)
                .putExtra("pdfUrl", "userBills/pdf/B6.pdf");
        PdfActivity p = Robolectric.buildActivity(PdfActivity.class, start).setup().get();
        // Request code 3 is the storage request both screens use.
        assertEquals(3, shadowOf(p).getLastRequestedPermission().requestCode);
        // No dialog means no download progress has started.
        assertNull(ShadowDialog.getLatestDialog()); // no download before the grant

        AccountsActivity a = accounts("C2", "T1", "1102");
        PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(3, asked.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(asked.requestedPermissions));
        // A denial shows no toast; a grant shows "Permission Granted".
        a.onRequestPermissionsResult(3, STORAGE, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertNull(ShadowToast.getTextOfLatestToast());
        a.onRequestPermissionsResult(3, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());

        // The shadow grant makes later permission checks see access, not just the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // On the grant, PdfActivity goes on to download, and its viewer shows bill B6.
        p.onRequestPermissionsResult(3, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertViewerShows(p, "B6");
    }
}
