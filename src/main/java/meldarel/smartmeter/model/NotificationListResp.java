package meldarel.smartmeter.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of notifications/getNotifications: the messages sent to the customer.
 */
public class NotificationListResp {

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

        @SerializedName("notiList")
        private ArrayList<NotiList> notiList;

        public ArrayList<NotiList> getNotiList() {
            return notiList;
        }
    }

    /**
     * One message: its title, text and when it was sent.
     */
    public static class NotiList {

        @SerializedName("title")
        private String title;

        @SerializedName("description")
        private String description;

        /** yyyy-MM-dd HH:mm:ss, shown as it comes. */
        @SerializedName("date")
        private String date;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getDate() {
            return date;
        }
    }
}
