/*
 * Single no-argument callback, onUpdateInteraction, invoked on an implementer when an update
 * interaction happens.
 */
package com.zenrinex.darttaxi.rider.Interface;

public interface DartUpdateInterfaceListener {

    void onUpdateInteraction();
}
