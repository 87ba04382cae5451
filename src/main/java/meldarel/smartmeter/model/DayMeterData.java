package meldarel.smartmeter.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of the report calls (getMeterDataMonth, getMeterDataYear, getMeterDataAllYear,
 * getMeterDataCustomDate): one row per day, month or year with the units of each meter.
 */
public class DayMeterData {

    @SerializedName("result")
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        @SerializedName("list")
        private ArrayList<ListData> list;

        public ArrayList<ListData> getList() {
            return list;
        }
    }

    public static class ListData {

        /**
         * yyyy-MM-dd for a day row, the month number (1-12) for a month row, the year for a year
         * row.
         */
        @SerializedName("date")
        private String date;

        @SerializedName("ebYearly")
        private double ebYearly;

        @SerializedName("dgYearly")
        private double dgYearly;

        @SerializedName("mwmYearly")
        private double mwmYearly;

        @SerializedName("twmYearly")
        private double twmYearly;

        @SerializedName("gmYearly")
        private double gmYearly;

        public String getDate() {
            return date;
        }

        public double getEbYearly() {
            return ebYearly;
        }

        public double getDgYearly() {
            return dgYearly;
        }

        public double getMwmYearly() {
            return mwmYearly;
        }

        public double getTwmYearly() {
            return twmYearly;
        }

        public double getGmYearly() {
            return gmYearly;
        }
    }
}
