package meldarel.smartmeter.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of customerData/getotp: the phone number that asks for an OTP, the platform and the push
 * token of the device.
 */
public class LoginReq {

    @SerializedName("mobileno")
    private String mobileno;

    @SerializedName("platformType")
    private String platformType;

    @SerializedName("deviceId")
    private String deviceId;

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
