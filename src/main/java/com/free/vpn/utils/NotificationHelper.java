/*
 * Posts and removes the single ongoing notification that shows VPN connection state.
 * showNotification builds it with fixed id 102, so each call replaces the previous one, and
 * cancelNotification removes it by that same id. On Android O and later a minimum-importance
 * channel is created first, and the connected text reads the current profile from VpnController.
 * Tapping the notification opens SplashA.
 */
package com.free.vpn.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.free.vpn.activity.SplashA;
import com.secure.proxy.freevpn.R;

public class NotificationHelper {


    public static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Must match the id passed to notify in showNotification.
        nm.cancel(102);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static String createChannel(Context context, String channelId, String channelName) {

        // Creating a channel whose id already exists does not reset it, so calling this on every
        // update is fine; IMPORTANCE_MIN keeps it quiet and private lock-screen visibility hides
        // its content there.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);

        return channelId;
    }

    public static void showNotification(Context context, boolean connected) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Stays null below Android O, where the compat builder does not use channels.
        String channelId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "VPN connection state";
            createChannel(context, channelId, "Goat VPN");
        }

        String notiTitle;
        String notiSubTitle;
        if (connected) {
            notiTitle = context.getResources().getString(R.string.optimal_location);
            ServerProfile serverProfile = VpnController.getInstance().getProfile();
            // Falls back to a generic success text when no profile is selected or its name is
            // empty.
            if (serverProfile != null && !TextUtils.isEmpty(serverProfile.name)) {
                notiSubTitle = context.getResources().getString(R.string.connected_with) + " " + VpnController.getInstance().getProfile().name;
            } else {
                notiSubTitle = context.getResources().getString(R.string.connect_success);
            }

        } else {
            notiTitle = context.getResources().getString(R.string.notify_off);
            notiSubTitle = context.getResources().getString(R.string.notify_off_3);
        }
        Intent notificationIntent = new Intent(context, SplashA.class);

        // Ongoing keeps it from being swiped away, the chronometer runs only while connected, and
        // setOnlyAlertOnce keeps updates to id 102 from alerting again. Android 12 and later
        // require a mutability flag on pending intents, hence FLAG_IMMUTABLE.
        nm.notify(102,
                new NotificationCompat.Builder(context, channelId)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.notify_icon)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentTitle(notiTitle)
                        .setContentText(notiSubTitle)
                        .setUsesChronometer(connected)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setContentIntent(PendingIntent.getActivity(context, 101,
                                notificationIntent, PendingIntent.FLAG_IMMUTABLE
                        ))
                        .setOnlyAlertOnce(true)
                        .build()
        );
    }
}
