// Stand-in for the payment SDK, no payment is made.
package com.paynimo.android.payment.model;

import java.io.Serializable;

/** What the app asks to pay (request) and, once answered, what came back (response). */
public class Checkout implements Serializable {
    private final MerchantRequestPayload request = new MerchantRequestPayload();
    private MerchantResponsePayload response;

    public MerchantRequestPayload getMerchantRequestPayload() { return request; }
    public MerchantResponsePayload getMerchantResponsePayload() { return response; }
    public void setMerchantResponsePayload(MerchantResponsePayload r) { response = r; }

    public void setMerchantIdentifier(String id) { request.merchantIdentifier = id; }
    public void setTransactionIdentifier(String id) { request.transaction.identifier = id; }
    public void setTransactionReference(String ref) { request.transaction.reference = ref; }
    public void setTransactionType(String type) { request.transaction.type = type; }
    public void setTransactionSubType(String subType) { request.transaction.subType = subType; }
    public void setTransactionCurrency(String currency) { request.transaction.currency = currency; }
    public void setTransactionAmount(String amount) { request.transaction.amount = amount; }
    public void setTransactionDateTime(String dateTime) { request.transaction.dateTime = dateTime; }
    public void setConsumerIdentifier(String id) { request.consumer.identifier = id; }
    public void setConsumerEmailID(String email) { request.consumer.emailID = email; }
    public void setConsumerMobileNumber(String mobile) { request.consumer.mobileNumber = mobile; }
    public void setConsumerAccountNo(String accountNo) { request.consumer.accountNo = accountNo; }

    /** One cart line: an identifier and an amount; the other strings are kept as given. */
    public void addCartItem(String identifier, String amount, String surcharge, String discount, String... details) {
        request.cart.add(new MerchantRequestPayload.CartItem(identifier, amount, surcharge, discount, details));
    }
}
