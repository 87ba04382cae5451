package meldarel.smartmeter.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of meterdata/rechargeWallet1 and rechargeWallet1Beta: the flat's wallet balance after the
 * recharge.
 */
public class RechargeResponse {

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

        /** A decimal string; the app parses it with Float.parseFloat. */
        @SerializedName("creditbalance")
        private String creditbalance;

        public String getCreditbalance() {
            return creditbalance;
        }
    }
}
