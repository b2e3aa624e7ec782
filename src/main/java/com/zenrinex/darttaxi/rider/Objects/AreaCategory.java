/*
 * Holds one public, mutable category name given at construction.
 */
package com.zenrinex.darttaxi.rider.Objects;

public class AreaCategory {

    public AreaCategory(String name) {
        this.name = name;
    }

    public String name;
}
