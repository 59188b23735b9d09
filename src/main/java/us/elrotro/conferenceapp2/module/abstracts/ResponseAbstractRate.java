/*
 * Gson fills the rating totals, and an average is rateSum / rateCount. For example, 14 / 4 gives
 * 3.5 when computed as a decimal, and a count of 0 must be checked before dividing.
 */
package us.elrotro.conferenceapp2.module.abstracts;

import com.google.gson.annotations.SerializedName;

/**
 * The server's ratings of one abstract: their sum and their count.
 */
public class ResponseAbstractRate {
    @SerializedName("rate_sum")
    private int rateSum;

    @SerializedName("rate_count")
    private int rateCount;

    public int getRateSum() {
        return rateSum;
    }

    public int getRateCount() {
        return rateCount;
    }
}
