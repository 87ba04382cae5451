// Stand-in for the app's server, for local runs and tests: the state (loaded from data.json, kept
// in memory, never written back) and the rules each endpoint computes its answer by.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Meter readings are not stored: each flat has a seed and a mean daily use per meter, and the
 * reading of a day is computed from them (a seasonal swing and a pseudo-random factor per date),
 * for today and the 729 days before it, whenever the server runs. Bills and payments in the data
 * file name their month or day as months or days before today, so the seed stays current.
 * Callers hold the Store's lock.
 */
final class Store {

    static final String[] METERS = {"eb", "dg", "mwm", "twm", "gm"};
    static final int DAYS_KEPT = 730;
    private static final DateTimeFormatter ISO_MS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY_IN = DateTimeFormatter.ofPattern("yyyy-M-d");
    /** Weeks as the app's Calendar counts them in a US locale: Sunday first, week 1 holds Jan 1. */
    private static final WeekFields WEEK = WeekFields.SUNDAY_START;
    private static final long OTP_MILLIS = 10 * 60 * 1000;

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // ---- the data file's shape (Gson fills these) ----
    static final class Data {
        Map<String, Double> meterSeason = new HashMap<>();
        List<Project> projects = new ArrayList<>();
        List<Customer> customers = new ArrayList<>();
        List<Bill> bills = new ArrayList<>();
        List<Payment> payments = new ArrayList<>();
        List<Notification> notifications = new ArrayList<>();
    }

    static final class Project {
        String id, projectname, logo, logoColor;
        List<Tariff> tariffs = new ArrayList<>();
        List<Charge> paymentCharges = new ArrayList<>();
    }

    static final class Tariff {
        String id;
        double eb, dg, mwm, twm, gm;
    }

    static final class Charge {
        String id, BankSchemeCode, ExtraChargesBankSchemeCode;
        int GST, internetCharges;
    }

    static final class Customer {
        String id, ownername, stayername, ownermobile, stayermobile, owneremail, stayeremail, stayertype;
        boolean isSendPush, isSendSms, isSendEmail;
        List<Flat> flats = new ArrayList<>();
    }

    static final class Flat {
        String id, projectid, block, flatno;
        double creditBalance;
        long seed;
        Map<String, Double> dailyUse = new HashMap<>();
    }

    static final class Bill {
        String id, flatId, paymentStatus;
        int monthsAgo;
        transient YearMonth month;
        transient double gm, mwm, twm;
    }

    static final class Payment {
        String id, customerId, flatId, type, transactionId, status;
        double amount;
        int daysAgo;
        transient Instant at;
    }

    static final class Notification {
        String id, customerId, title, description, type;
        int daysAgo;
        transient LocalDateTime at;
    }

    private static final class Otp {
        final String code;
        final long expires;

        Otp(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private final Data data;
    private final Map<String, Otp> otps = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    private Store(Data data) {
        this.data = data;
    }

    static Store load(Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            throw new IOException("No data file at " + file.toAbsolutePath() + " (set -Dserver.data=<path>)");
        }
        Data d;
        try (Reader r = Files.newBufferedReader(file)) {
            d = new Gson().fromJson(r, Data.class);
        }
        Store s = new Store(d);
        YearMonth thisMonth = YearMonth.now();
        for (Bill b : d.bills) {
            b.month = thisMonth.minusMonths(b.monthsAgo);
            Flat f = s.flatById(b.flatId);
            double[] units = s.sum(f, b.month.atDay(1), b.month.atEndOfMonth());
            b.gm = units[4];
            b.mwm = units[2];
            b.twm = units[3];
        }
        for (Payment p : d.payments) {
            p.at = LocalDate.now().minusDays(p.daysAgo).atTime(11, 30).atZone(ZoneId.systemDefault()).toInstant();
        }
        for (Notification n : d.notifications) {
            n.at = LocalDate.now().minusDays(n.daysAgo).atTime(9, 0);
        }
        return s;
    }

    // ---- OTP ----

    JsonObject sendOtp(JsonObject body) {
        String mobile = str(body, "mobileno");
        if (mobile == null || mobile.isEmpty()) {
            throw new ApiError(400, "mobileno is required");
        }
        customerByMobile(mobile);
        String code = String.format("%04d", random.nextInt(10000));
        otps.put(mobile, new Otp(code, System.currentTimeMillis() + OTP_MILLIS));
        System.out.println("OTP for " + mobile + ": " + code);
        System.out.flush();
        return ok(msg("OTP sent to " + mobile));
    }

    JsonObject validateOtp(JsonObject body) {
        String mobile = str(body, "mobileno");
        String code = str(body, "otp");
        Otp otp = mobile == null ? null : otps.get(mobile);
        if (otp == null || code == null || !otp.code.equals(code) || otp.expires < System.currentTimeMillis()) {
            throw new ApiError(404, "Invalid OTP!");
        }
        otps.remove(mobile);
        return ok(customerJson(customerByMobile(mobile)));
    }

    String pendingOtp(String mobile) {
        Otp otp = otps.get(mobile);
        return otp == null || otp.expires < System.currentTimeMillis() ? null : otp.code;
    }

    // ---- customer ----

    JsonObject customer(String id) {
        return ok(customerJson(customerById(id)));
    }

    JsonObject updateCustomer(String id, JsonObject body) {
        Customer c = customerById(id);
        for (Entry<String, JsonElement> e : body.entrySet()) {
            JsonElement v = e.getValue();
            if (!v.isJsonPrimitive() && !v.isJsonNull()) {
                throw new ApiError(400, e.getKey() + " must be a plain value");
            }
            switch (e.getKey()) {
                case "isSendPush": c.isSendPush = !v.isJsonNull() && v.getAsBoolean(); break;
                case "isSendSms": c.isSendSms = !v.isJsonNull() && v.getAsBoolean(); break;
                case "isSendEmail": c.isSendEmail = !v.isJsonNull() && v.getAsBoolean(); break;
                case "owneremail": c.owneremail = v.isJsonNull() ? "" : v.getAsString(); break;
                case "stayeremail": c.stayeremail = v.isJsonNull() ? "" : v.getAsString(); break;
                default: throw new ApiError(400, "Cannot change " + e.getKey());
            }
        }
        return ok(customerJson(c));
    }

    private JsonObject customerJson(Customer c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("ownername", c.ownername);
        o.addProperty("stayername", c.stayername);
        o.addProperty("ownermobile", c.ownermobile);
        o.addProperty("stayermobile", c.stayermobile);
        o.addProperty("owneremail", c.owneremail);
        o.addProperty("stayeremail", c.stayeremail);
        o.addProperty("stayertype", c.stayertype);
        o.addProperty("isSendPush", c.isSendPush);
        o.addProperty("isSendSms", c.isSendSms);
        o.addProperty("isSendEmail", c.isSendEmail);
        JsonArray flats = new JsonArray();
        for (Flat f : c.flats) {
            Project p = project(f.projectid);
            JsonObject pd = new JsonObject();
            pd.addProperty("projectname", p.projectname);
            pd.addProperty("logo", p.logo);
            JsonObject fo = new JsonObject();
            fo.addProperty("id", f.id);
            fo.addProperty("projectid", f.projectid);
            fo.addProperty("block", f.block);
            fo.addProperty("flatno", f.flatno);
            fo.addProperty("creditBalance", money(f.creditBalance));
            fo.add("projectData", pd);
            flats.add(fo);
        }
        o.add("projectUserData", flats);
        return o;
    }

    // ---- meter readings ----

    /** The reading of one meter of a flat on a day; 0 outside today and the 729 days before. */
    double reading(Flat f, int meter, LocalDate day) {
        long ago = ChronoUnit.DAYS.between(day, LocalDate.now());
        if (ago < 0 || ago >= DAYS_KEPT) {
            return 0;
        }
        double mean = f.dailyUse.getOrDefault(METERS[meter], 0.0);
        double swing = data.meterSeason.getOrDefault(METERS[meter], 0.0);
        double season = 1 + swing * Math.cos(2 * Math.PI * (day.getDayOfYear() - 140) / 365.25);
        long h = f.seed * 0x9E3779B97F4A7C15L + (meter + 1) * 0xC2B2AE3D27D4EB4FL + day.toEpochDay() * 0x165667B19E3779F9L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= h >>> 31;
        double factor = 0.7 + 0.6 * ((h >>> 11) * 0x1.0p-53);
        return round2(mean * season * factor);
    }

    private static boolean covered(LocalDate day) {
        long ago = ChronoUnit.DAYS.between(day, LocalDate.now());
        return ago >= 0 && ago < DAYS_KEPT;
    }

    /** Units of each meter (in METERS order) over from..to, both included. */
    double[] sum(Flat f, LocalDate from, LocalDate to) {
        double[] s = new double[METERS.length];
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            if (covered(d)) {
                for (int m = 0; m < METERS.length; m++) {
                    s[m] += reading(f, m, d);
                }
            }
        }
        for (int m = 0; m < s.length; m++) {
            s[m] = round2(s[m]);
        }
        return s;
    }

    JsonObject meterSums(JsonObject body) {
        Flat f = flat(str(body, "block"), str(body, "flatno"));
        String type = str(body, "requesttype");
        LocalDate from, to;
        if ("day".equals(type)) {
            from = to = date(str(body, "day"), DateTimeFormatter.ISO_LOCAL_DATE);
        } else if ("weekly".equals(type)) {
            from = weekStart(num(body, "year", LocalDate.now().getYear()), num(body, "week", -1));
            to = from.plusDays(6);
        } else if ("monthly".equals(type)) {
            YearMonth ym = yearMonth(num(body, "year", LocalDate.now().getYear()), num(body, "month", -1));
            from = ym.atDay(1);
            to = ym.atEndOfMonth();
        } else {
            throw new ApiError(400, "requesttype must be day, weekly or monthly");
        }
        JsonObject o = unitsJson(sum(f, from, to), "");
        // readings come in every quarter of an hour; the latest is today's
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MINUTES);
        o.addProperty("syncTime", ISO_MS.format(now.minusMinutes(now.getMinute() % 15)));
        return ok(o);
    }

    /** First day (a Sunday) of the week numbered so in that year; the latest such week up to today. */
    private static LocalDate weekStart(int year, int week) {
        LocalDate found = null;
        for (LocalDate d = LocalDate.of(year, 1, 1); d.getYear() == year; d = d.plusDays(1)) {
            if (d.get(WEEK.weekOfWeekBasedYear()) == week && (found == null || !d.isAfter(LocalDate.now()))) {
                found = d;
            }
        }
        if (found == null) {
            throw new ApiError(400, "No week " + week + " in " + year);
        }
        return found.with(WEEK.dayOfWeek(), 1);
    }

    JsonObject daysOfMonth(JsonObject body) {
        Flat f = flat(str(body, "block"), str(body, "flatno"));
        YearMonth ym = yearMonth(num(body, "year", LocalDate.now().getYear()), num(body, "month", -1));
        return rows(f, ym.atDay(1), ym.atEndOfMonth());
    }

    JsonObject customRange(JsonObject body) {
        Flat f = flat(str(body, "block"), str(body, "flatno"));
        LocalDate from = date(str(body, "fdate"), DAY_IN);
        LocalDate to = date(str(body, "tdate"), DAY_IN);
        if (from.isAfter(to)) {
            throw new ApiError(400, "fdate is after tdate");
        }
        return rows(f, from, to);
    }

    private JsonObject rows(Flat f, LocalDate from, LocalDate to) {
        JsonArray list = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            if (covered(d)) {
                list.add(unitsJson(sum(f, d, d), d.toString()));
            }
        }
        return listResult(list);
    }

    JsonObject monthsOfYear(JsonObject body) {
        Flat f = flat(str(body, "block"), str(body, "flatno"));
        int year = num(body, "year", LocalDate.now().getYear());
        JsonArray list = new JsonArray();
        for (int m = 1; m <= 12; m++) {
            YearMonth ym = YearMonth.of(year, m);
            if (covered(ym.atEndOfMonth()) || covered(ym.atDay(1))) {
                list.add(unitsJson(sum(f, ym.atDay(1), ym.atEndOfMonth()), String.valueOf(m)));
            }
        }
        return listResult(list);
    }

    JsonObject years(JsonObject body) {
        Flat f = flat(str(body, "block"), str(body, "flatno"));
        JsonArray list = new JsonArray();
        LocalDate first = LocalDate.now().minusDays(DAYS_KEPT - 1);
        for (int y = first.getYear(); y <= LocalDate.now().getYear(); y++) {
            list.add(unitsJson(sum(f, LocalDate.of(y, 1, 1), LocalDate.of(y, 12, 31)), String.valueOf(y)));
        }
        return listResult(list);
    }

    private static JsonObject unitsJson(double[] units, String date) {
        JsonObject o = new JsonObject();
        boolean row = !date.isEmpty();
        if (row) {
            o.addProperty("date", date);
        }
        for (int m = 0; m < METERS.length; m++) {
            o.addProperty(row ? METERS[m] + "Yearly" : METERS[m], units[m]);
        }
        return o;
    }

    private static JsonObject listResult(JsonArray list) {
        return listResult("list", list);
    }

    private static JsonObject listResult(String key, JsonArray list) {
        JsonObject r = new JsonObject();
        r.add(key, list);
        return ok(r);
    }

    // ---- tariffs and charges ----

    JsonObject tariffs(String projectId) {
        Project p = project(projectId);
        JsonArray list = new JsonArray();
        for (Tariff t : p.tariffs) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("projectId", p.id);
            o.addProperty("eb", t.eb);
            o.addProperty("dg", t.dg);
            o.addProperty("mwm", t.mwm);
            o.addProperty("twm", t.twm);
            o.addProperty("gm", t.gm);
            list.add(o);
        }
        return listResult("listData", list);
    }

    JsonObject paymentCharges(String projectId) {
        Project p = project(projectId);
        JsonArray list = new JsonArray();
        for (Charge c : p.paymentCharges) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("projectId", p.id);
            o.addProperty("GST", c.GST);
            o.addProperty("internetCharges", c.internetCharges);
            o.addProperty("BankSchemeCode", c.BankSchemeCode);
            o.addProperty("ExtraChargesBankSchemeCode", c.ExtraChargesBankSchemeCode);
            list.add(o);
        }
        return listResult(list);
    }

    private Tariff tariff(Flat f) {
        Project p = project(f.projectid);
        if (p.tariffs.isEmpty()) {
            throw new ApiError(404, "No tariff for project " + p.id);
        }
        return p.tariffs.get(0);
    }

    // ---- bills ----

    private List<Bill> billsOf(Flat f) {
        List<Bill> list = new ArrayList<>();
        for (Bill b : data.bills) {
            if (b.flatId.equals(f.id)) {
                list.add(b);
            }
        }
        list.sort(Comparator.comparing((Bill b) -> b.month).reversed());
        return list;
    }

    private double gasCost(Bill b, Tariff t) {
        return round2(b.gm * t.gm);
    }

    private double waterCost(Bill b, Tariff t) {
        return round2(b.mwm * t.mwm + b.twm * t.twm);
    }

    JsonObject bills(String block, String flatno) {
        Flat f = flat(block, flatno);
        JsonArray list = new JsonArray();
        for (Bill b : billsOf(f)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("month", b.month.getMonthValue());
            o.addProperty("year", b.month.getYear());
            o.addProperty("gm", b.gm);
            o.addProperty("mwm", b.mwm);
            o.addProperty("twm", b.twm);
            o.addProperty("paymentStatus", b.paymentStatus);
            o.addProperty("pdfPath", "userBills/pdf/" + b.id + ".pdf");
            list.add(o);
        }
        return listResult("billsList", list);
    }

    JsonObject pendingBills(String block, String flatno) {
        Flat f = flat(block, flatno);
        JsonObject r = new JsonObject();
        r.addProperty("pendingAmount", pendingAmount(f));
        return ok(r);
    }

    private double pendingAmount(Flat f) {
        Tariff t = tariff(f);
        double sum = 0;
        for (Bill b : billsOf(f)) {
            if ("pending".equals(b.paymentStatus)) {
                sum += gasCost(b, t) + waterCost(b, t);
            }
        }
        return round2(sum);
    }

    /** peyBill (always a paid one) and peyBillBeta (paymentStatus "0" paid, "1" failed). */
    JsonObject payBill(JsonObject body, boolean beta) {
        Flat f = flat(str(body, "block"), str(body, "flatno"));
        Customer c = ownerCheck(f, str(body, "projectId"), str(body, "userId"));
        double amount = amount(str(body, "amount"));
        boolean paid = !beta || !"1".equals(str(body, "paymentStatus"));
        int month = num(body, "month", 0);
        int year = num(body, "year", 0);
        YearMonth upTo = month >= 1 && month <= 12 && year > 0 ? YearMonth.of(year, month) : YearMonth.now();
        int marked = 0;
        if (paid) {
            for (Bill b : billsOf(f)) {
                if ("pending".equals(b.paymentStatus) && !b.month.isAfter(upTo)) {
                    b.paymentStatus = "paid";
                    marked++;
                }
            }
        }
        String txn = str(body, "transactionId") != null ? str(body, "transactionId") : str(body, "transactioId");
        record(c, f, "Bill Payment", amount, txn, paid);
        JsonObject r = msg(paid ? "Bill payment recorded" : "Failed bill payment recorded");
        r.addProperty("paidBills", marked);
        r.addProperty("pendingAmount", pendingAmount(f));
        return ok(r);
    }

    byte[] billPdf(String id) {
        Bill bill = null;
        for (Bill b : data.bills) {
            if (b.id.equals(id)) {
                bill = b;
            }
        }
        if (bill == null) {
            throw new ApiError(404, "No bill " + id);
        }
        Flat f = flatById(bill.flatId);
        Project p = project(f.projectid);
        Customer c = ownerOf(f);
        Tariff t = tariff(f);
        String month = bill.month.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + bill.month.getYear();
        List<String> lines = List.of(
                p.projectname,
                "Gas and water bill for " + month,
                "Bill no. " + bill.id,
                "Customer: " + c.ownername,
                "Block " + f.block + ", flat " + f.flatno,
                "",
                "Gas (LPG): " + bill.gm + " kg at " + t.gm + " = " + money(gasCost(bill, t)),
                "Drinking water: " + bill.mwm + " L at " + t.mwm + " = " + money(round2(bill.mwm * t.mwm)),
                "Domestic water: " + bill.twm + " L at " + t.twm + " = " + money(round2(bill.twm * t.twm)),
                "",
                "Total: INR " + money(gasCost(bill, t) + waterCost(bill, t)),
                "Status: " + bill.paymentStatus);
        return Docs.pdf(lines);
    }

    // ---- wallet ----

    /** rechargeWallet1 (always a paid one) and rechargeWallet1Beta (paymentStatus 0 paid, 1 failed). */
    JsonObject recharge(Map<String, String> q, boolean beta) {
        Flat f = flat(q.get("block"), q.get("flatno"));
        Customer c = ownerCheck(f, q.get("projectId"), q.get("userId"));
        double amount = amount(q.get("amount"));
        boolean paid = !beta || "0".equals(q.get("paymentStatus"));
        String base = q.get("baseAmount");
        // Beta calls carry the recharge itself as baseAmount and the total paid (with charges) as amount.
        double credit = beta && base != null && !base.isEmpty() ? amount(base) : amount;
        if (paid) {
            f.creditBalance = round2(f.creditBalance + credit);
        }
        record(c, f, "Recharge", amount, q.get("transactioId"), paid);
        JsonObject r = msg(paid ? "Wallet recharged" : "Failed recharge recorded");
        r.addProperty("creditbalance", money(f.creditBalance));
        return ok(r);
    }

    // ---- payments ----

    private void record(Customer c, Flat f, String type, double amount, String txn, boolean paid) {
        Payment p = new Payment();
        p.id = "PAYN" + nextId++;
        p.customerId = c.id;
        p.flatId = f.id;
        p.type = type;
        p.amount = amount;
        p.transactionId = txn == null ? "" : txn;
        p.status = paid ? "paid" : "failed";
        p.at = Instant.now();
        data.payments.add(p);
    }

    JsonObject payments(String customerId) {
        Customer c = customerById(customerId);
        List<Payment> mine = new ArrayList<>();
        for (Payment p : data.payments) {
            if (p.customerId.equals(c.id)) {
                mine.add(p);
            }
        }
        mine.sort(Comparator.comparing((Payment p) -> p.at).reversed());
        JsonArray list = new JsonArray();
        for (Payment p : mine) {
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("tranactiondate", ISO_MS.format(p.at.atZone(ZoneOffset.UTC)));
            o.addProperty("type", "failed".equals(p.status) ? p.type + " (failed)" : p.type);
            o.addProperty("amount", money(p.amount));
            list.add(o);
        }
        return listResult("paymentsList", list);
    }

    // ---- notifications ----

    JsonObject notifications(String customerId) {
        Customer c = customerById(customerId);
        List<Notification> mine = new ArrayList<>();
        for (Notification n : data.notifications) {
            if (n.customerId.equals(c.id)) {
                mine.add(n);
            }
        }
        mine.sort(Comparator.comparing((Notification n) -> n.at).reversed());
        JsonArray list = new JsonArray();
        for (Notification n : mine) {
            JsonObject o = new JsonObject();
            o.addProperty("id", n.id);
            o.addProperty("title", n.title);
            o.addProperty("description", n.description);
            o.addProperty("type", n.type);
            o.addProperty("date", SENT.format(n.at));
            list.add(o);
        }
        return listResult("notiList", list);
    }

    JsonObject deleteNotifications(String customerId) {
        Customer c = customerById(customerId);
        int before = data.notifications.size();
        data.notifications.removeIf(n -> n.customerId.equals(c.id));
        JsonObject r = msg("Notifications deleted");
        r.addProperty("count", before - data.notifications.size());
        return ok(r);
    }

    byte[] logo(String projectId) {
        return Docs.png(project(projectId).logoColor, 96);
    }

    // ---- lookups ----

    private Project project(String id) {
        for (Project p : data.projects) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        throw new ApiError(404, "No project " + id);
    }

    private Customer customerById(String id) {
        for (Customer c : data.customers) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        throw new ApiError(404, "No customer " + id);
    }

    private Customer customerByMobile(String mobile) {
        for (Customer c : data.customers) {
            if (mobile.equals(c.ownermobile) || mobile.equals(c.stayermobile)) {
                return c;
            }
        }
        throw new ApiError(404, "No user found for " + mobile);
    }

    private Flat flat(String block, String flatno) {
        for (Customer c : data.customers) {
            for (Flat f : c.flats) {
                if (f.block.equalsIgnoreCase(String.valueOf(block)) && f.flatno.equalsIgnoreCase(String.valueOf(flatno))) {
                    return f;
                }
            }
        }
        throw new ApiError(404, "No flat " + flatno + " in block " + block);
    }

    private Flat flatById(String id) {
        for (Customer c : data.customers) {
            for (Flat f : c.flats) {
                if (f.id.equals(id)) {
                    return f;
                }
            }
        }
        throw new ApiError(404, "No flat " + id);
    }

    private Customer ownerOf(Flat f) {
        for (Customer c : data.customers) {
            if (c.flats.contains(f)) {
                return c;
            }
        }
        throw new ApiError(404, "No customer for flat " + f.id);
    }

    /** The flat's customer, after checking the project and user the request names (when it names them). */
    private Customer ownerCheck(Flat f, String projectId, String userId) {
        Customer c = ownerOf(f);
        if ((projectId != null && !projectId.isEmpty() && !projectId.equals(f.projectid))
                || (userId != null && !userId.isEmpty() && !userId.equals(c.id))) {
            throw new ApiError(404, "No such flat for this user");
        }
        return c;
    }

    // ---- small helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonPrimitive()) {
            throw new ApiError(400, key + " must be a plain value");
        }
        return e.getAsString();
    }

    private static int num(JsonObject o, String key, int absent) {
        String s = str(o, key);
        if (s == null || s.isEmpty()) {
            return absent;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, key + " is not a number");
        }
    }

    private static double amount(String s) {
        try {
            double v = Double.parseDouble(s.trim());
            if (v < 0 || Double.isNaN(v) || Double.isInfinite(v)) {
                throw new NumberFormatException();
            }
            return round2(v);
        } catch (RuntimeException e) {
            throw new ApiError(400, "amount is not a valid amount");
        }
    }

    private static LocalDate date(String s, DateTimeFormatter f) {
        try {
            return LocalDate.parse(String.valueOf(s).trim(), f);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "Bad date: " + s);
        }
    }

    private static YearMonth yearMonth(int year, int month) {
        if (month < 1 || month > 12) {
            throw new ApiError(400, "month must be 1-12");
        }
        return YearMonth.of(year, month);
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static JsonObject msg(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", text);
        return o;
    }

    private static JsonObject ok(JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("result", result);
        return o;
    }
}
