/*
 * Reads the JSON key "contactMethod" into contMethod, which getSwitchMethod returns unchanged.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class SwitchResponse {
    @SerializedName("contactMethod")
    private final int contMethod;

    public SwitchResponse(int contMethod) {
        this.contMethod = contMethod;
    }

    public int getSwitchMethod() {
        return contMethod;
    }
}
