/*
 * Two no-argument callbacks, onChangeToXL and onReset, that an implementer handles directly.
 */
package com.zenrinex.darttaxi.rider.Interface;

public interface DartChangeProductInterface {

    void onChangeToXL();

    void onReset();
}
