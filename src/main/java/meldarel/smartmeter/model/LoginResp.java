package meldarel.smartmeter.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of customerData/getotp. A missing "success" reads as false.
 */
public class LoginResp {

    @SerializedName("success")
    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}
