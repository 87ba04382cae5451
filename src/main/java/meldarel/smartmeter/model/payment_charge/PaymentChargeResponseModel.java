package meldarel.smartmeter.model.payment_charge;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of paymentCharges?filter[where][projectId]=: the project's payment charges, one
 * ListItem each; the confirmation screen uses the first.
 */
public class PaymentChargeResponseModel {

    @SerializedName("success")
    private boolean success;

    @SerializedName("result")
    private Result result;

    public boolean isSuccess() {
        return success;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        @SerializedName("list")
        private List<ListItem> list;

        public List<ListItem> getList() {
            return list;
        }
    }
}
