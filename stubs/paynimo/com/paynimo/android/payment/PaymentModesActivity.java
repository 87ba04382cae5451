// Stand-in for the payment SDK, no payment is made.
package com.paynimo.android.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.paynimo.android.payment.model.Checkout;
import com.paynimo.android.payment.model.MerchantRequestPayload;
import com.paynimo.android.payment.model.MerchantResponsePayload;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes the Checkout from the "checkoutData" extra and finishes at once, without any payment.
 * RESULT_OK with the Checkout back under "checkoutData", its response echoing the request's
 * transaction id and amount, status {@link #STATUS_PAID} or {@link #STATUS_UNPAID};
 * RESULT_CANCELED when cancelled; {@link #RESULT_ERROR} with "error_code" and
 * "error_description" when no Checkout came in. It answers UNPAID unless a test set otherwise.
 */
public class PaymentModesActivity extends Activity {
    public enum Answer { PAID, UNPAID, CANCELLED }

    public static final String STATUS_PAID = "0300";
    public static final String STATUS_UNPAID = "0399";
    public static final int RESULT_ERROR = -2;

    private static volatile Answer nextAnswer = Answer.UNPAID;

    /** Tests only: the answer the next started payment gets; after it, answers are UNPAID again. */
    public static void setNextAnswer(Answer answer) {
        nextAnswer = answer == null ? Answer.UNPAID : answer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Answer answer = nextAnswer;
        nextAnswer = Answer.UNPAID;
        Serializable extra = getIntent().getSerializableExtra("checkoutData");
        if (!(extra instanceof Checkout)) {
            setResult(RESULT_ERROR, new Intent().putExtra("error_code", "NO_CHECKOUT")
                    .putExtra("error_description", "no checkout in the request"));
        } else if (answer == Answer.CANCELLED) {
            setResult(RESULT_CANCELED);
        } else {
            Checkout checkout = (Checkout) extra;
            MerchantRequestPayload.Transaction t = checkout.getMerchantRequestPayload().getTransaction();
            boolean paid = answer == Answer.PAID;
            String now = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date());
            checkout.setMerchantResponsePayload(new MerchantResponsePayload(t.getIdentifier(), t.getAmount(),
                    paid ? STATUS_PAID : STATUS_UNPAID, paid ? "PAID" : "UNPAID", now));
            setResult(RESULT_OK, new Intent().putExtra("checkoutData", checkout));
        }
        finish();
    }
}
