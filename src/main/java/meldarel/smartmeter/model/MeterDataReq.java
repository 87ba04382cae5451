package meldarel.smartmeter.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of userMeterData/getMeterdata. requesttype is "day" (with day as yyyy-MM-dd), "weekly"
 * (with year and week of the year) or "monthly" (with month, 1-12, and year when set).
 */
public class MeterDataReq {

    @SerializedName("block")
    private String block;

    @SerializedName("flatno")
    private String flatno;

    @SerializedName("requesttype")
    private String requesttype;

    @SerializedName("day")
    private String day;

    @SerializedName("week")
    private String week;

    @SerializedName("month")
    private String month;

    @SerializedName("year")
    private String year;

    public void setBlock(String block) {
        this.block = block;
    }

    public void setFlatno(String flatno) {
        this.flatno = flatno;
    }

    public void setRequesttype(String requesttype) {
        this.requesttype = requesttype;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
