/*
 * Holds only the success flag; Gson leaves it false when the JSON omits it.
 */
package meldarel.smartmeter.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of notifications/deleteNotifications.
 */
public class DeleteNotificationsResp {

    @SerializedName("success")
    private boolean success;

    public boolean getSuccess() {
        return success;
    }
}
