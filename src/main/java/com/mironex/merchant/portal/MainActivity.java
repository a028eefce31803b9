/*
 * Registers an order notification channel on Android 8.0 and later, then starts the Capacitor
 * bridge and turns off zoom in its WebView. The order matters: the bridge and its WebView exist
 * only after super.onCreate.
 */
package com.mironex.merchant.portal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;

import androidx.core.app.NotificationCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        createNotificationChannel();
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate; called earlier, the bridge would be null and lockZoom would
        // return without effect.
        lockZoom();
    }

    private void createNotificationChannel() {
        // NotificationChannel exists only from API 26 (O).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager == null) return;

        // Creating a channel whose id already exists is allowed, but Android keeps the user's
        // changes to it.
        NotificationChannel channel = new NotificationChannel(
            "zeli_merchant_orders",
            "Incoming orders",
            NotificationManager.IMPORTANCE_HIGH
        );
        channel.setDescription("New orders, and changes to orders you are preparing.");
        channel.enableVibration(true);
        // Values in milliseconds alternate pause and vibration: no delay, buzz 260, pause 140,
        // buzz 260.
        channel.setVibrationPattern(new long[]{0, 260, 140, 260});
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
    }

    private void lockZoom() {
        if (bridge == null || bridge.getWebView() == null) return;
        WebSettings settings = bridge.getWebView().getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
    }
}
