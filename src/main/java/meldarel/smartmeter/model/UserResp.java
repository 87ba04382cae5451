package meldarel.smartmeter.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The customer, as validateOtp, getCustomerData and the settings update answer it. Result and its
 * parts are Serializable so the customer can travel in a Bundle; ProjectUserData is also kept in
 * the preferences as JSON.
 */
public class UserResp {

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

    public static class Result implements Serializable {

        @SerializedName("id")
        private String id;

        @SerializedName("ownername")
        private String ownername;

        @SerializedName("stayername")
        private String stayername;

        @SerializedName("ownermobile")
        private String ownermobile;

        @SerializedName("stayermobile")
        private String stayermobile;

        @SerializedName("owneremail")
        private String owneremail;

        @SerializedName("stayeremail")
        private String stayeremail;

        /**
         * "owner" or "tenant"; SettingsActivity picks the owner's email when it contains "owner".
         */
        @SerializedName("stayertype")
        private String stayertype;

        @SerializedName("isSendPush")
        private boolean isSendPush;

        @SerializedName("isSendSms")
        private boolean isSendSms;

        @SerializedName("isSendEmail")
        private boolean isSendEmail;

        /**
         * One entry per flat of the customer.
         */
        @SerializedName("projectUserData")
        private ArrayList<ProjectUserData> projectUserData;

        public String getId() {
            return id;
        }

        public String getOwnername() {
            return ownername;
        }

        public String getStayername() {
            return stayername;
        }

        public String getOwnermobile() {
            return ownermobile;
        }

        public String getStayermobile() {
            return stayermobile;
        }

        public String getOwneremail() {
            return owneremail;
        }

        public String getStayeremail() {
            return stayeremail;
        }

        public String getStayertype() {
            return stayertype;
        }

        public boolean isSendPush() {
            return isSendPush;
        }

        public boolean isSendSms() {
            return isSendSms;
        }

        public boolean isSendEmail() {
            return isSendEmail;
        }

        public ArrayList<ProjectUserData> getProjectUserData() {
            return projectUserData;
        }
    }

    /**
     * A flat of the customer: its block and number, its project, and its prepaid wallet.
     */
    public static class ProjectUserData implements Serializable {

        @SerializedName("id")
        private String id;

        @SerializedName("projectid")
        private String projectid;

        @SerializedName("block")
        private String block;

        @SerializedName("flatno")
        private String flatno;

        /**
         * The wallet balance as a decimal string; the home screen parses it with Float.valueOf.
         */
        @SerializedName("creditBalance")
        private String creditBalance;

        @SerializedName("projectData")
        private ProjectData projectData;

        public String getId() {
            return id;
        }

        public String getProjectid() {
            return projectid;
        }

        public String getBlock() {
            return block;
        }

        public String getFlatno() {
            return flatno;
        }

        public String getCreditBalance() {
            return creditBalance;
        }

        public ProjectData getProjectData() {
            return projectData;
        }
    }

    public static class ProjectData implements Serializable {

        @SerializedName("projectname")
        private String projectname;

        /**
         * Path of the project's logo below the server's /api/.
         */
        @SerializedName("logo")
        private String logo;

        public String getProjectname() {
            return projectname;
        }

        public String getLogo() {
            return logo;
        }
    }
}
