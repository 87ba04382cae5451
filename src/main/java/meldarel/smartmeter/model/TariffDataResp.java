/*
 * Gson maps success and result.listData, a list of per-unit prices with one double for each meter:
 * eb, dg, mwm, twm and gm. Missing prices read as 0. A missing result or listData stays null, so a
 * reader has to check both before taking the first row.
 */
package meldarel.smartmeter.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of tariffData?filter[where][projectId]=: the project's cost per unit of each meter. The
 * app reads the first row.
 */
public class TariffDataResp {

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

        @SerializedName("listData")
        private ArrayList<ListData> listData;

        public ArrayList<ListData> getListData() {
            return listData;
        }
    }

    /**
     * A meter's cost is its units times the matching price here; for example, 3 gas units at a gm
     * of 58 cost 174.
     */
    public static class ListData {

        @SerializedName("eb")
        private double eb;

        @SerializedName("dg")
        private double dg;

        @SerializedName("mwm")
        private double mwm;

        @SerializedName("twm")
        private double twm;

        @SerializedName("gm")
        private double gm;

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
    }
}
