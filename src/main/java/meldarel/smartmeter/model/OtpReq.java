package meldarel.smartmeter.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of customerData/validateOtp: the phone number and the 4-digit code it was sent.
 */
public class OtpReq {

    @SerializedName("mobileno")
    private String mobileno;

    @SerializedName("otp")
    private String otp;

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
