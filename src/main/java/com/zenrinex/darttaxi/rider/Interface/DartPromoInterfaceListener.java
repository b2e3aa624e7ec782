/*
 * Single callback receiving a promo's details text and its title on click.
 */
package com.zenrinex.darttaxi.rider.Interface;

public interface DartPromoInterfaceListener {
    void onPromoClicked(String promoDetails, String title);
}
