package meldarel.smartmeter.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of userBills/getMyBills: the monthly gas and water bills of a flat. The app prices the
 * units itself at the saved tariff.
 */
public class BillsResp {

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

        @SerializedName("billsList")
        private ArrayList<BillsListData> billsList;

        public ArrayList<BillsListData> getBillsList() {
            return billsList;
        }
    }

    public static class BillsListData {

        /** 1-12. */
        @SerializedName("month")
        private int month;

        @SerializedName("year")
        private int year;

        /** Gas units (kg) of the month. */
        @SerializedName("gm")
        private double gm;

        /** Drinking water units (litres) of the month. */
        @SerializedName("mwm")
        private double mwm;

        /** Domestic water units (litres) of the month. */
        @SerializedName("twm")
        private double twm;

        /** "pending" or "paid". */
        @SerializedName("paymentStatus")
        private String paymentStatus;

        /** Path of the bill's PDF below the server's /api/. */
        @SerializedName("pdfPath")
        private String pdfPath;

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }

        public double getGm() {
            return gm;
        }

        public double getMwm() {
            return mwm;
        }

        public double getTwm() {
            return twm;
        }

        public String getPaymentStatus() {
            return paymentStatus;
        }

        public String getPdfPath() {
            return pdfPath;
        }
    }
}
