package meldarel.smartmeter.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of userMeterData/getMeterdata: the units each meter used in the period asked, and the
 * time of the latest reading.
 */
public class MeterDataResp {

    @SerializedName("result")
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        /** Mains electricity (EB/EM), units. */
        @SerializedName("eb")
        private double eb;

        /** Diesel generator electricity, units. */
        @SerializedName("dg")
        private double dg;

        /** Drinking water, litres. */
        @SerializedName("mwm")
        private double mwm;

        /** Domestic water, litres. */
        @SerializedName("twm")
        private double twm;

        /** Gas (LPG), kg. */
        @SerializedName("gm")
        private double gm;

        /**
         * yyyy-MM-dd'T'HH:mm:ss.SSS'Z', the form the home screen parses.
         */
        @SerializedName("syncTime")
        private String syncTime;

        public double getEb() {
            return eb;
        }

        public double getDg() {
            return dg;
        }

        public double getMwm() {
            return mwm;
        }

        public double getTwm() {
            return twm;
        }

        public double getGm() {
            return gm;
        }

        public String getSyncTime() {
            return syncTime;
        }
    }
}
