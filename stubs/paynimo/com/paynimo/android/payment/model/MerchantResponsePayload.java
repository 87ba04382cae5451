// Stand-in for the payment SDK, no payment is made.
package com.paynimo.android.payment.model;

import java.io.Serializable;

/** The answer side of a Checkout, set by PaymentModesActivity. */
public class MerchantResponsePayload implements Serializable {
    private final String merchantTransactionIdentifier;
    private final PaymentMethod paymentMethod;

    public MerchantResponsePayload(String transactionId, String amount, String statusCode, String statusMessage,
                                   String dateTime) {
        merchantTransactionIdentifier = transactionId;
        paymentMethod = new PaymentMethod(new PaymentTransaction(amount, statusCode, statusMessage, dateTime));
    }

    public String getMerchantTransactionIdentifier() { return merchantTransactionIdentifier; }
    public PaymentMethod getPaymentMethod() { return paymentMethod; }

    @Override public String toString() {
        return "response{txn=" + merchantTransactionIdentifier + ", " + paymentMethod.getPaymentTransaction() + "}";
    }

    public static class PaymentMethod implements Serializable {
        private final PaymentTransaction paymentTransaction;

        PaymentMethod(PaymentTransaction t) { paymentTransaction = t; }

        public PaymentTransaction getPaymentTransaction() { return paymentTransaction; }
    }

    public static class PaymentTransaction implements Serializable {
        private final String amount, statusCode, statusMessage, dateTime;
        private final Instruction instruction = new Instruction();

        PaymentTransaction(String amount, String statusCode, String statusMessage, String dateTime) {
            this.amount = amount;
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
            this.dateTime = dateTime;
        }

        public String getAmount() { return amount; }
        public String getStatusCode() { return statusCode; }
        public String getStatusMessage() { return statusMessage; }
        public String getDateTime() { return dateTime; }
        public Instruction getInstruction() { return instruction; }

        @Override public String toString() {
            return "payment{" + statusCode + " " + statusMessage + ", amount=" + amount + ", " + dateTime + "}";
        }
    }

    /** A standing instruction; none is set up here, so its id and status are empty. */
    public static class Instruction implements Serializable {
        private final String id = "", statusCode = "";

        public String getId() { return id; }
        public String getStatusCode() { return statusCode; }
    }
}
