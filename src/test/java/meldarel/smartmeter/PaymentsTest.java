/*
 * Runs C1's recharge and bill payment from the home screen through ConfirmationActivity, the
 * gateway's PaymentModesActivity and the success or failure screen. It checks what the server
 * records each time. Every test starts from the seed data with C1 signed in. A payment takes three
 * steps: the confirmation screen loads its charges, Pay starts the gateway for a result, and the
 * gateway's result code and intent go back to the confirmation screen, which picks the next
 * screen. Helpers read C1's pending bills, wallet and payments from the server as strings, so
 * values compare as text.
 */
package meldarel.smartmeter;

import static meldarel.smartmeter.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.paynimo.android.payment.PaymentModesActivity;
import com.paynimo.android.payment.PaymentModesActivity.Answer;
import com.paynimo.android.payment.model.Checkout;
import com.paynimo.android.payment.model.MerchantResponsePayload;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import meldarel.smartmeter.apputils.AppUtils;
import meldarel.smartmeter.checkout.ConfirmationActivity;
import meldarel.smartmeter.checkout.PaymentFailed;
import meldarel.smartmeter.checkout.PaymentSuccessFull;
import meldarel.smartmeter.checkout.RechargeDialog;
import stubserver.Server;

/** Recharge and bill payment of C1 (flat A/101, project P1) through confirmation, gateway and result screens. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    @Before
    public void freshServerAndC1() {
        Server.stop(); // back to the seed data: the bill tests need C1's pending bill
        AppHost.signIn("C1"); // C1's only flat: A/101 of P1
    }

    // ---- payment flows ----

    @Test
    public void rechargeDialogOpensConfirmation() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The recharge button opens RechargeDialog as a child fragment of the home fragment.
        home(main).getView().findViewById(R.id.rechargeClick).performClick();
        waitFor("recharge dialog", () -> dialogView(main) != null);
        View dialog = dialogView(main);
        // OK with no amount only toasts; no confirmation screen starts.
        dialog.findViewById(R.id.txtOkClick).performClick();
        assertTrue(ShadowToast.showedToast("Enter Amount!"));
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.edtRechargeAmt)).setText("500");
        dialog.findViewById(R.id.txtOkClick).performClick();
        Intent confirm = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
        // Type 1 marks a recharge; the amount passes on as the typed text.
        assertEquals(1, confirm.getIntExtra("type", 0));
        assertEquals("500", confirm.getStringExtra("amount"));
    }

    @Test
    public void payPendingBillsFromHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView pending = home(main).getView().findViewById(R.id.txtPendingAmt);
        // Read from the server first, then compared with the tag the home screen puts on the
        // pending amount once its own answer arrives.
        String owed = pending();
        waitFor("pending amount", () -> owed.equals(pending.getTag()));
        home(main).getView().findViewById(R.id.payBillsClick).performClick();
        Intent confirm = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
        Calendar now = Calendar.getInstance();
        // Type 2 marks a bill payment, for the current month counted from 1, and the current year.
        assertEquals(2, confirm.getIntExtra("type", 0));
        assertEquals(owed, confirm.getStringExtra("amount"));
        assertEquals(now.get(Calendar.MONTH) + 1, confirm.getIntExtra("month", 0));
        assertEquals(now.get(Calendar.YEAR), confirm.getIntExtra("year", 0));

        // Pays the whole bill on the server directly; pausing and resuming the screen makes it
        // load the pending amount again.
        AppHost.serverResult("userBills/peyBill", "{\"block\":\"A\",\"flatno\":\"101\",\"amount\":" + owed + "}");
        controller.pause().resume();
        waitFor("no pending amount", () -> "0.00".equals(pending.getTag()));
        home(main).getView().findViewById(R.id.payBillsClick).performClick();
        // With nothing owed, Pay only toasts and starts nothing.
        assertTrue(ShadowToast.showedToast("Bill Amount must not be 0!"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void confirmationShowsChargesAndPayAnswersLeadOn() {
        ConfirmationActivity confirm = confirmation(recharge("500"));
        // Bill 500, handling charge 10, GST 1.8, gross 10 + 1.8 = 11.8 and total 500 + 11.8 =
        // 511.8, each shown with the rupee sign.
        assertEquals(List.of("500 ₹", "10 ₹", "1.8 ₹", "11.8 ₹", "511.8 ₹"), amounts(confirm));

        Checkout sent = pay(confirm, null);
        // The gateway gets the total with two decimals, 511.8 as 511.80, and a cart that splits it
        // into the 500 and the 11.80 of charges.
        assertEquals("511.80", sent.getMerchantRequestPayload().getTransaction().getAmount());
        assertEquals("[LAKEVIEW=500, LAKEVIEW_IHC=11.80]", sent.getMerchantRequestPayload().getCart().toString());
        // The gateway's default answer leads to PaymentFailed with a failure toast.
        assertEquals(PaymentFailed.class.getName(), nextScreen(confirm));
        assertTrue(ShadowToast.showedToast("Transaction Status - Failure"));

        pay(confirm, Answer.PAID);
        assertEquals(PaymentSuccessFull.class.getName(), nextScreen(confirm));

        // A cancelled payment toasts but starts no screen, leaving the user on the confirmation
        // screen.
        pay(confirm, Answer.CANCELLED);
        assertTrue(ShadowToast.showedToast("Transaction Aborted by User"));
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void successRecordsRechargeAndBillPaymentAndGoesHome() {
        String walletBefore = wallet();
        ConfirmationActivity confirm = confirmation(recharge("500"));
        pay(confirm, Answer.PAID);
        Activity success = AppHost.next(confirm);
        assertTrue(success instanceof PaymentSuccessFull);
        // The success screen repeats the confirmation's five amounts.
        assertEquals(List.of("500 ₹", "10 ₹", "1.8 ₹", "11.8 ₹", "511.8 ₹"), amounts(success));
        // Only the 500 recharged is credited, not the 511.80 charged: a balance of 1200.00 must
        // become 1700.00.
        waitFor("wallet credited", () -> money(Double.parseDouble(walletBefore) + 500).equals(wallet()));

        // The seed gives C1 a pending bill, which the bill half of this test needs.
        assertTrue(Double.parseDouble(pending()) > 0);
        ConfirmationActivity bill = confirmation(billPayment(pending()));
        pay(bill, Answer.PAID);
        assertTrue(AppHost.next(bill) instanceof PaymentSuccessFull);
        waitFor("bills paid", () -> "0.00".equals(pending()));

        // Its Pay button leads back to MainActivity.
        success.findViewById(R.id.btnPay).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(success));
    }

    @Test
    public void failureRecordsButCreditsAndPaysNothing() {
        String walletBefore = wallet();
        String owed = pending();
        ConfirmationActivity confirm = confirmation(recharge("500"));
        pay(confirm, null);
        Activity failed = AppHost.next(confirm);
        assertTrue(failed instanceof PaymentFailed);
        assertEquals(List.of("500 ₹", "10 ₹", "1.8 ₹", "11.8 ₹", "511.8 ₹"), amounts(failed));
        // The failed recharge is still listed, at the total charged.
        waitFor("failed recharge recorded", () -> payments().contains("Recharge (failed) 511.80"));

        ConfirmationActivity bill = confirmation(billPayment(owed));
        pay(bill, null);
        assertTrue(AppHost.next(bill) instanceof PaymentFailed);
        waitFor("failed bill payment recorded", () -> payments().contains("Bill Payment (failed)"));
        // After both failures the wallet and the pending amount are as they were.
        assertEquals(walletBefore, wallet());
        assertEquals(owed, pending());
    }

    @Test
    public void gatewayReturnRecordsPaymentAndToasts() {
        String walletBefore = wallet();
        // A gateway return to MainActivity described as Recharge credits the wallet by its Amount.
        returnFromGateway(MainActivity.class, "Recharge", "300", "{\"amount\":\"300\"}");
        assertTrue(ShadowToast.showedToast("Payment Success"));
        waitFor("wallet credited", () -> money(Double.parseDouble(walletBefore) + 300).equals(wallet()));

        String owed = pending();
        Calendar now = Calendar.getInstance();
        // A bill return carries month and year in the DeliveryAddress JSON, here the current ones,
        // and clears what is owed.
        returnFromGateway(AccountsActivity.class, "Bill", owed, "{\"amount\":\"" + owed
                + "\",\"month\":\"" + (now.get(Calendar.MONTH) + 1) + "\",\"year\":\"" + now.get(Calendar.YEAR) + "\"}");
        assertTrue(ShadowToast.showedToast("Payment Success"));
        waitFor("bills paid", () -> "0.00".equals(pending()));

        // A bill return without month or year is still recorded, with its amount at two decimals:
        // 75.5 as 75.50.
        returnFromGateway(MainActivity.class, "Bill", "75.5", "{\"amount\":\"75.5\"}");
        assertTrue(ShadowToast.showedToast("Payment Success"));
        waitFor("bill payment recorded", () -> payments().contains("Bill Payment 75.50"));
    }

    // ---- gateway answers, ids and amounts ----

    @Test
    public void otherGatewayAnswersNeverLeadToSuccess() {
        ConfirmationActivity confirm = confirmation(recharge("500"));
        Intent request = requestPayment(confirm);
        Checkout checkout = (Checkout) request.getSerializableExtra("checkoutData");
        // An answer whose code and status do not mark the payment as paid must still end on the
        // failure screen.
        checkout.setMerchantResponsePayload(new MerchantResponsePayload("TXN1", "511.80", "0398", "INITIATED", "now"));
        shadowOf(confirm).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("checkoutData", checkout));
        assertEquals("0398 without a standing instruction", PaymentFailed.class.getName(), nextScreen(confirm));

        request = requestPayment(confirm);
        // Code and status both null.
        checkout.setMerchantResponsePayload(new MerchantResponsePayload("TXN2", "511.80", null, null, "now"));
        shadowOf(confirm).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("checkoutData", checkout));
        assertEquals("an answer without a status", PaymentFailed.class.getName(), nextScreen(confirm));

        request = requestPayment(confirm);
        // A gateway error with a code and a description only toasts them; no screen starts.
        shadowOf(confirm).receiveResult(request, PaymentModesActivity.RESULT_ERROR,
                new Intent().putExtra("error_code", "E1").putExtra("error_description", "declined"));
        assertTrue(ShadowToast.showedToast(" Got error :E1--- declined"));
        assertNull(shadowOf(confirm).getNextStartedActivity());

        request = requestPayment(confirm);
        // An error result that comes with no intent must not start a screen either.
        shadowOf(confirm).receiveResult(request, PaymentModesActivity.RESULT_ERROR, null);
        assertNull("an error without data", shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void transactionIdsDoNotRepeatOverManyPayments() {
        // Built but not set up; gen() is called without any views.
        ConfirmationActivity confirm = Robolectric.buildActivity(ConfirmationActivity.class).get();
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < 1000; i++) {
            // Set.add returns false on a repeat, so the loop fails at the first id seen twice
            // within 1000 calls.
            assertTrue("repeated after " + i, ids.add(confirm.gen()));
        }
    }

    @Test
    public void amountWithATinyFractionKeepsItsDecimalPoint() {
        // 12.005 must come out as 12.00, with its decimal point and two digits.
        assertEquals("12.00", AppUtils.formatAmountRound("12.005", RuntimeEnvironment.getApplication(), 1, false).toString());
    }

    // ---- helpers ----

    private static Fragment home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static View dialogView(MainActivity main) {
        // Null until the dialog fragment is added, which the waitFor in
        // rechargeDialogOpensConfirmation relies on.
        Fragment f = home(main).getChildFragmentManager().findFragmentByTag(RechargeDialog.class.getName());
        return f == null ? null : f.getView();
    }

    private static Intent recharge(String amount) {
        return new Intent(RuntimeEnvironment.getApplication(), ConfirmationActivity.class)
                .putExtra("amount", amount).putExtra("type", 1);
    }

    /** The extras the home screen's pay button sends. */
    private static Intent billPayment(String amount) {
        Calendar now = Calendar.getInstance();
        // Month counted from 1, as the home screen sends it; P1 is C1's project.
        return new Intent(RuntimeEnvironment.getApplication(), ConfirmationActivity.class)
                .putExtra("amount", amount).putExtra("type", 2).putExtra("appartmentId", "P1")
                .putExtra("month", now.get(Calendar.MONTH) + 1).putExtra("year", now.get(Calendar.YEAR));
    }

    private static ConfirmationActivity confirmation(Intent intent) {
        ConfirmationActivity confirm = Robolectric.buildActivity(ConfirmationActivity.class, intent).setup().get();
        TextView total = confirm.findViewById(R.id.tv_total_amount);
        // The total is filled once the charges arrive, so an empty text means they have not
        // arrived yet.
        waitFor("charges", () -> total.getText().length() > 0);
        return confirm;
    }

    /** Bill amount, internet handling charge, GST, gross and total as the screen shows them. */
    private static List<String> amounts(Activity screen) {
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {R.id.tv_bill_amount, R.id.tv_ihc, R.id.tv_gst, R.id.tv_gross_amount, R.id.tv_total_amount}) {
            texts.add(((TextView) screen.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Pay on the confirmation screen, the gateway stand-in answering as set (null: its default), and
     * its result handed back as Android would; returns the checkout the app sent.
     */
    private static Checkout pay(ConfirmationActivity confirm, Answer answer) {
        if (answer != null) {
            // Set before the gateway activity is built, since it answers as it starts.
            PaymentModesActivity.setNextAnswer(answer);
        }
        Intent request = requestPayment(confirm);
        PaymentModesActivity gateway = Robolectric.buildActivity(PaymentModesActivity.class, request).setup().get();
        // Hands the gateway's result code and intent to the confirmation screen, as if the gateway
        // had finished.
        shadowOf(confirm).receiveResult(request, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        // The checkout object the request carried, as the app built it.
        return (Checkout) request.getSerializableExtra("checkoutData");
    }

    /** Clicks Pay; returns the request the confirmation screen started for the gateway's result. */
    private static Intent requestPayment(ConfirmationActivity confirm) {
        confirm.findViewById(R.id.btnPay).performClick();
        Intent request = shadowOf(confirm).getNextStartedActivityForResult().intent;
        shadowOf(confirm).getNextStartedActivity(); // the same start, kept in the plain list too
        return request;
    }

    private static String nextScreen(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Starts the screen as a payment gateway returns to it, with its answer (the JSON of the
     * payment_id extra).
     */
    private static void returnFromGateway(Class<? extends Activity> screen, String description, String amount,
                                            String deliveryAddress) {
        JsonObject answer = new JsonObject();
        // nanoTime makes the ids differ between calls.
        answer.addProperty("PaymentId", "PID" + System.nanoTime());
        answer.addProperty("TransactionId", "TXN" + System.nanoTime());
        answer.addProperty("PaymentStatus", "Success");
        answer.addProperty("ResponseMessage", "Transaction successful");
        answer.addProperty("Amount", amount);
        answer.addProperty("Description", description);
        answer.addProperty("DeliveryAddress", deliveryAddress);
        // Clears earlier toasts so showedToast sees only those of this return.
        ShadowToast.reset();
        Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("payment_id", answer.toString())).setup();
    }

    private static String pending() {
        // Pending amount for A/101 as two decimals, for example 0 as 0.00.
        return money(AppHost.serverResult("userBills/getPendingBills?block=A&flatno=101", null).get("pendingAmount").getAsDouble());
    }

    private static String wallet() {
        return AppHost.customerOnServer("C1").getAsJsonArray("projectUserData")
                .get(0).getAsJsonObject().get("creditBalance").getAsString();
    }

    /** C1's payments, newest first, as "type amount". */
    private static String payments() {
        List<String> list = new ArrayList<>();
        // Each entry as its type and amount joined by a space, for example Recharge (failed)
        // 511.80.
        for (JsonElement e : AppHost.serverResult("userPayments/getPayments?customerId=C1", null).getAsJsonArray("paymentsList")) {
            list.add(e.getAsJsonObject().get("type").getAsString() + " " + e.getAsJsonObject().get("amount").getAsString());
        }
        return list.toString();
    }

    private static String money(double v) {
        // Locale.US keeps the decimal point a dot whatever the default locale, so 1700.5 gives
        // 1700.50 to match the server's strings.
        return String.format(Locale.US, "%.2f", v);
    }
}
