/*
 * Holds a voucher redemption reply and turns its numeric status into a sentence for the user
 * through getStatus_id.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class RedeemVoucherRespond {

    @SerializedName("msg")
    private final String msg;

    @SerializedName("status")
    private final int status;

    public RedeemVoucherRespond(final String msg,
                                final int status) {

        this.msg = msg;
        this.status = status;

    }

    public String getMessage() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Maps status 1 to the success text, 2 to the already redeemed or expired text, and 3 to the
     * invalid code text. Any other value, including the 0 left by a reply without "status",
     * returns an empty string.
     */
    public String getStatus_id() {
        if (status == 1) {
            return "Success! Your voucher code is valid.";
        } else if (status == 2) {
            return "This voucher has been already redeemed or has expired.";
        } else if (status == 3) {
            return "Invalid voucher code. Please double check and try again.";
        }
        return "";
    }

}
