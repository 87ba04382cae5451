package meldarel.smartmeter.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of userPayments/getPayments: the customer's recharges and bill payments.
 */
public class PaymentsResp {

    @SerializedName("success")
    private boolean success;

    @SerializedName("result")
    private Result result;

    public boolean getSuccess() {
        return success;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        @SerializedName("paymentsList")
        private ArrayList<PaymentsListData> paymentsList;

        public ArrayList<PaymentsListData> getPaymentsList() {
            return paymentsList;
        }
    }

    public static class PaymentsListData {

        /**
         * yyyy-MM-dd'T'HH:mm:ss.SSS'Z', the form the payments list parses. The name keeps the
         * spelling of its getter.
         */
        @SerializedName("tranactiondate")
        private String tranactiondate;

        @SerializedName("type")
        private String type;

        /** Shown as it comes, e.g. "500.00". */
        @SerializedName("amount")
        private String amount;

        public String getTranactiondate() {
            return tranactiondate;
        }

        public String getType() {
            return type;
        }

        public String getAmount() {
            return amount;
        }
    }
}
