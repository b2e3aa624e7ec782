/*
 * Handles incoming Firebase messages. A message without a notification payload is treated as chat
 * data: its channel title and author are stored in fields and nothing is shown. A message with a
 * notification payload sets the notification channel id, then sendNotification posts a system
 * notification that opens PickupActivity. When callFrom is 0, sendNotification also sends an
 * app-wide broadcast whose action is TAG.
 */
package com.zenrinex.darttaxi.rider.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.PickupActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {
    /**
     * Serves both as the tag of posted notifications and as the broadcast action that receivers
     * filter on.
     */
    final String TAG = "com.zenrinex.darttaxi";
    /**
     * Together with TAG this fixed id makes each new notification replace the one still showing.
     */
    final int uniqueID = 8383278;

    private String driverName;
    private String channelId;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        RemoteMessage.Notification notification = remoteMessage.getNotification();

        Map<String, String> data = remoteMessage.getData();

        if (remoteMessage.getNotification() == null) {
            Log.i("TwilioTag", remoteMessage.getData().toString());
            readAndExtractChatData(remoteMessage.getData());
        } else {
            channelId = "dart_car_channel";

            // callFrom 0 makes sendNotification also send the broadcast. The action is null when
            // the data has no "action" key; the broadcast then carries no "action" extra.
            sendNotification(notification.getTitle(), notification.getBody(), data.get("action"), 0);
        }
    }

    private void readAndExtractChatData(Map<String, String> data){
        // These values are kept only in this service instance; the next notification message
        // overwrites channelId with "dart_car_channel".
        this.channelId = data.get("channel_title");
        this.driverName = data.get("author");
    }

        private void sendNotification (String messageTitle, String
        messageBody,
                String action,int callFrom){

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Registering an id that already exists does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Dart Car Notification Channel", NotificationManager.IMPORTANCE_HIGH);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.dart_logo_white)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setSound(defaultSoundUri)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true);


        Intent intent = new Intent(this, PickupActivity.class);
        // Request code 0 with an unchanged Intent means each notification reuses the same
        // PendingIntent. FLAG_IMMUTABLE keeps the Intent unchanged.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(contentIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(channelId);
        }

        if (notificationManager != null) {
            Log.i("notification", " should fire now");
            notificationManager.notify(TAG,uniqueID, notificationBuilder.build());
        }

        if(callFrom==0) {
            Intent broadcast = new Intent();
            broadcast.setAction(TAG);
            // Lets the broadcast also reach packages in the stopped state.
            broadcast.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            if (action != null) broadcast.putExtra("action", action);
            this.sendBroadcast(broadcast);
        }

    }

}
