/*
 * Gson fills the success flag and a nested result holding the amount due. A missing result stays
 * null, and a missing pendingAmount reads as 0.
 */
package meldarel.smartmeter.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of userBills/getPendingBills: what the flat owes for its unpaid bills.
 */
public class PendingBillsResp {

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

        @SerializedName("pendingAmount")
        private double pendingAmount;

        public double getPendingAmount() {
            return pendingAmount;
        }
    }
}
