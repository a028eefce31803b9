/*
 * Robolectric tests that launch MainActivity and check what its Capacitor bridge sets up: the
 * WebView loads the portal from the app's local asset server, zoom is off, and a high-importance
 * orders notification channel exists. The launch fixture must register a WebView provider package
 * before building the activity, and each test reads state the activity created during that setup.
 */
package com.mironex.merchant.portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.NotificationCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void launch() {
        // A device has a WebView provider; Capacitor's bridge checks its version at start.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.6099.230";
        // This must run before the activity is built, because the bridge's version check happens
        // during setup.
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        // setup() drives the activity through create, start and resume, so the bridge, WebView and
        // channel exist before any test runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void opensThePortalFromTheAppAssets() throws IOException {
        WebView webView = activity.getBridge().getWebView();
        assertEquals("https://localhost", shadowOf(webView).getLastLoadedUrl());

        // Calls the local server directly with a synthetic request, bypassing the WebView, to
        // prove the root path is served from assets with status 200.
        WebResourceResponse page = activity.getBridge().getLocalServer().shouldInterceptRequest(request("https://localhost/"));
        assertEquals(200, page.getStatusCode());
        assertTrue(new String(page.getData().readAllBytes(), StandardCharsets.UTF_8).contains("Zeli merchant portal"));
    }

    @Test
    public void locksTheZoom() {
        WebSettings settings = activity.getBridge().getWebView().getSettings();
        // All three zoom switches must be off for zoom to be fully locked.
        assertFalse(settings.supportZoom());
        assertFalse(settings.getBuiltInZoomControls());
        assertFalse(settings.getDisplayZoomControls());
    }

    @Test
    public void registersTheIncomingOrdersChannel() {
        // The lookup returns null if the channel was never registered, so the assertions below
        // would fail with a NullPointerException.
        NotificationChannel channel = activity.getSystemService(NotificationManager.class)
            .getNotificationChannel("zeli_merchant_orders");
        assertEquals("Incoming orders", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals("New orders, and changes to orders you are preparing.", channel.getDescription());
        assertTrue(channel.shouldVibrate());
        // Android reads this as alternating off and on durations in milliseconds: no delay, buzz
        // 260, pause 140, buzz 260.
        assertArrayEquals(new long[]{0, 260, 140, 260}, channel.getVibrationPattern());
        assertTrue(channel.canShowBadge());
        assertEquals(NotificationCompat.VISIBILITY_PUBLIC, channel.getLockscreenVisibility());
    }

    /**
     * Builds a minimal main-frame GET request with no headers, enough for the local server to
     * resolve a URL.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
