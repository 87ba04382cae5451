package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.WeekFields;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The server stand-in's own rules: each test works on a freshly loaded Store, errors go over HTTP. */
public class ServerRulesTest {

    private final Store store = load();
    private static final String[] METERS = {"eb", "dg", "mwm", "twm", "gm"};

    private static Store load() {
        try {
            return Store.load(Path.of(Server.DEFAULT_DATA));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        Server.ensureRunning();
    }

    @AfterClass
    public static void stop() {
        Server.stop(); // only a server this class started
    }

    private static JsonObject body(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JsonObject result(JsonObject answer) {
        assertTrue(answer.get("success").getAsBoolean());
        return answer.getAsJsonObject("result");
    }

    private static void assertApiError(Runnable call) {
        try {
            call.run();
            fail("no error");
        } catch (Store.ApiError e) {
            assertEquals(404, e.status);
        }
    }

    /** POSTs to the running server on loopback and returns status and the JSON answer. */
    private static JsonObject post(String path, JsonObject json, int status) throws Exception {
        URL url = new URL("http://127.0.0.1:" + Server.port() + "/api/" + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(status, c.getResponseCode());
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void otpIsNewPerRequestUsedOnceAndErrorsHaveTheAppsShape() throws Exception {
        Set<String> codes = new HashSet<>();
        for (int i = 0; i < 8; i++) {
            store.sendOtp(body("mobileno", "9123456780"));
            codes.add(store.pendingOtp("9123456780"));
        }
        assertTrue("a new random code per request: " + codes, codes.size() > 1);
        String code = store.pendingOtp("9123456780");
        assertTrue(code.matches("\\d{4}"));
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        assertApiError(() -> store.validateOtp(body("mobileno", "9123456780", "otp", wrong)));
        assertEquals("C2", result(store.validateOtp(body("mobileno", "9123456780", "otp", code))).get("id").getAsString());
        assertApiError(() -> store.validateOtp(body("mobileno", "9123456780", "otp", code)));
        assertApiError(() -> store.sendOtp(body("mobileno", "9000000002")));

        JsonObject unknown = post("customerData/getotp", body("mobileno", "9000000002"), 404).getAsJsonObject("error");
        assertEquals(404, unknown.get("statusCode").getAsInt());
        assertTrue(unknown.get("message").getAsString().length() > 0);
        JsonObject badCode = post("customerData/validateOtp", body("mobileno", "9876543210", "otp", "x"), 404);
        assertEquals("Invalid OTP!", badCode.getAsJsonObject("error").get("message").getAsString());
    }

    private static double[] total(JsonArray rows) {
        double[] t = new double[METERS.length];
        for (JsonElement row : rows) {
            for (int m = 0; m < METERS.length; m++) {
                t[m] += row.getAsJsonObject().get(METERS[m] + "Yearly").getAsDouble();
            }
        }
        return t;
    }

    private void assertSums(JsonObject sums, double[] expected) {
        for (int m = 0; m < METERS.length; m++) {
            assertEquals(METERS[m], expected[m], result(sums).get(METERS[m]).getAsDouble(), 0.011);
        }
    }

    @Test
    public void meterSumsOfDayWeekAndMonthEqualTheirDailyRows() {
        LocalDate today = LocalDate.now();
        LocalDate past = today.minusDays(10); // a whole week before today, as the app's Calendar numbers it
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.set(past.getYear(), past.getMonthValue() - 1, past.getDayOfMonth());
        JsonArray month = result(store.daysOfMonth(body("block", "B", "flatno", "204",
                "month", "" + today.getMonthValue(), "year", "" + today.getYear()))).getAsJsonArray("list");
        JsonArray todayRow = new JsonArray();
        month.forEach(r -> {
            if (r.getAsJsonObject().get("date").getAsString().equals(today.toString())) {
                todayRow.add(r);
            }
        });
        LocalDate sunday = past.with(WeekFields.SUNDAY_START.dayOfWeek(), 1);
        JsonArray week = result(store.customRange(body("block", "B", "flatno", "204",
                "fdate", sunday.getYear() + "-" + sunday.getMonthValue() + "-" + sunday.getDayOfMonth(),
                "tdate", "" + sunday.plusDays(6)))).getAsJsonArray("list");

        assertEquals(7, week.size());
        assertEquals(today.getDayOfMonth(), month.size());
        assertTrue(total(month)[0] > 0);
        assertSums(store.meterSums(body("block", "B", "flatno", "204", "requesttype", "day", "day", today.toString())),
                total(todayRow));
        assertSums(store.meterSums(body("block", "B", "flatno", "204", "requesttype", "weekly",
                "year", "" + cal.get(Calendar.YEAR), "week", "" + cal.get(Calendar.WEEK_OF_YEAR))), total(week));
        assertSums(store.meterSums(body("block", "B", "flatno", "204", "requesttype", "monthly",
                "month", "" + today.getMonthValue())), total(month));
    }

    private double pending(String block, String flatno) {
        return result(store.pendingBills(block, flatno)).get("pendingAmount").getAsDouble();
    }

    @Test
    public void pendingAmountIsThePendingBillsGasAndWaterAtTheTariff() {
        JsonObject t = result(store.tariffs("P2")).getAsJsonArray("listData").get(0).getAsJsonObject();
        double expected = 0;
        int pendingBills = 0;
        for (JsonElement e : result(store.bills("T1", "1102")).getAsJsonArray("billsList")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("paymentStatus").getAsString().equals("pending")) {
                pendingBills++;
                for (String m : new String[] {"gm", "mwm", "twm"}) {
                    expected += b.get(m).getAsDouble() * t.get(m).getAsDouble();
                }
            }
        }
        assertEquals(2, pendingBills);
        assertEquals(expected, pending("T1", "1102"), 0.02);
    }

    private double recharge(String paymentStatus) {
        Map<String, String> q = new HashMap<>(Map.of("projectId", "P1", "userId", "C1", "block", "A",
                "flatno", "101", "amount", "204.72", "transactioId", "T" + paymentStatus, "baseAmount", "200"));
        q.put("paymentStatus", paymentStatus);
        return result(store.recharge(q, true)).get("creditbalance").getAsDouble();
    }

    private void payBill(YearMonth month, String paymentStatus) {
        store.payBill(body("projectId", "P2", "userId", "C2", "block", "T1", "flatno", "1102",
                "month", "" + month.getMonthValue(), "year", "" + month.getYear(), "amount", "100",
                "transactionId", "TB", "paymentStatus", paymentStatus), true);
    }

    @Test
    public void onlyPaidPaymentsChangeWalletAndBills() {
        double before = recharge("1");
        assertEquals(before + 200, recharge("0"), 0.001);
        assertEquals(before + 200, recharge("1"), 0.001);

        YearMonth now = YearMonth.now();
        double all = pending("T1", "1102");
        payBill(now, "1");
        assertEquals(all, pending("T1", "1102"), 0.001);
        payBill(now.minusMonths(2), "0");
        double left = pending("T1", "1102");
        assertNotEquals(all, left, 0.001);
        assertTrue(left > 0);
        payBill(now.minusMonths(1), "0");
        assertEquals(0, pending("T1", "1102"), 0.001);
    }
}
