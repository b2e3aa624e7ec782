/*
 * Callback receiving a messaging app's package name plus title, body and share URI.
 */
package com.zenrinex.darttaxi.rider.Interface;

public interface DartShareLocationInterface {

    void onMessagingAppClicked(String appPackageName, String msgTitle, String msgBody, String shareUri);
}
