/*
 * Drives one full start under Robolectric and prints what each stage produced: the splash view
 * class, the URL the WebView loaded, the page served for that URL, and the banner size and edge.
 * The stages must run in order: the permission answer leads to the splash, the waited-out timer
 * leads to the WebView, and only then can the page and banner be read. Unlike the tests, this
 * class asserts nothing.
 */
package com.ralrevan.flybox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Starts the app on Robolectric, the Android host here, as a device would, and prints the game screen.
 * Not a test: run it with mvn -B -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        // The user grants what the app asks for
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        System.out.println("Splash: " + ((ViewGroup) activity.findViewById(R.id.splashContainer)).getChildAt(0)
                .getClass().getSimpleName() + " in splashContainer");

        // The splash leaves after the app's own 5 seconds
        Thread.sleep(5500);
        // The sleep runs 500 ms past the 5-second timer, and idling then runs the work that came
        // due.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("WebView loaded: " + url);

        // Asking the client for the URL the WebView loaded returns the same response the page
        // itself receives.
        WebResourceResponse page = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        InputStream in = page.getData();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the copy.
        for (int n; (n = in.read(buffer)) > 0; ) content.write(buffer, 0, n);
        System.out.println("Served from assets/flybox as " + page.getMimeType() + ":");
        System.out.println(content.toString("UTF-8"));

        View banner = ((ViewGroup) activity.findViewById(R.id.bannerLayout)).getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        System.out.println("Banner " + params.width + "x" + params.height + " at the "
                + (params.getRule(RelativeLayout.ALIGN_PARENT_TOP) != 0 ? "top" : "bottom") + " of bannerLayout");
    }
}
