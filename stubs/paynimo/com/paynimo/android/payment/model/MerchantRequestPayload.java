// Stand-in for the payment SDK, no payment is made.
package com.paynimo.android.payment.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The request side of a Checkout, filled by its setters. */
public class MerchantRequestPayload implements Serializable {
    String merchantIdentifier;
    final Transaction transaction = new Transaction();
    final Consumer consumer = new Consumer();
    final List<CartItem> cart = new ArrayList<>();

    public String getMerchantIdentifier() { return merchantIdentifier; }
    public Transaction getTransaction() { return transaction; }
    public Consumer getConsumer() { return consumer; }
    public List<CartItem> getCart() { return cart; }

    @Override public String toString() {
        return "request{merchant=" + merchantIdentifier + ", " + transaction + ", cart=" + cart + "}";
    }

    public static class Transaction implements Serializable {
        String identifier, reference, type, subType, currency, amount, dateTime;

        public String getIdentifier() { return identifier; }
        public String getReference() { return reference; }
        public String getType() { return type; }
        public String getSubType() { return subType; }
        public String getCurrency() { return currency; }
        public String getAmount() { return amount; }
        public String getDateTime() { return dateTime; }

        @Override public String toString() {
            return "transaction{id=" + identifier + ", ref=" + reference + ", " + type + "/" + subType
                    + ", " + amount + " " + currency + ", " + dateTime + "}";
        }
    }

    public static class Consumer implements Serializable {
        String identifier, emailID, mobileNumber, accountNo;

        public String getIdentifier() { return identifier; }
        public String getEmailID() { return emailID; }
        public String getMobileNumber() { return mobileNumber; }
        public String getAccountNo() { return accountNo; }
    }

    public static class CartItem implements Serializable {
        private final String identifier, amount, surcharge, discount;
        private final List<String> details;

        CartItem(String identifier, String amount, String surcharge, String discount, String[] details) {
            this.identifier = identifier;
            this.amount = amount;
            this.surcharge = surcharge;
            this.discount = discount;
            this.details = new ArrayList<>(Arrays.asList(details));
        }

        public String getIdentifier() { return identifier; }
        public String getAmount() { return amount; }
        public String getSurcharge() { return surcharge; }
        public String getDiscount() { return discount; }
        public List<String> getDetails() { return details; }

        @Override public String toString() { return identifier + "=" + amount; }
    }
}
