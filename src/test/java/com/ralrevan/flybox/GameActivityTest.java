package com.ralrevan.flybox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.huawei.hms.ads.splash.SplashView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * The activity registers a receiver for this broadcast action, and
     * closeBroadcastWithOtherActionKeepsGame sends it.
     */
    private static final String CONTROL = "com.ralrevan.pixman.control";

    /**
     * Each launch overwrites this field, so it always drives the most recently launched activity.
     */
    private ActivityController<GameActivity> controller;

    private GameActivity launch() {
        // setup() takes the activity through create, start and resume, so the permission request
        // and receiver registration have already happened on return.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        return controller.get();
    }

    /**
     * The results line up by index with requestedPermissions, so callers must pass them in the
     * order the activity asked.
     */
    private static void answerPermissions(GameActivity activity, int... results) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    // The splash leaves on the app's own 5-second timer
    private static WebView waitForGame(GameActivity activity) throws InterruptedException {
        // Polls for up to 100 rounds of 100 ms, about 10 s, and idles the main looper each round
        // so posted work runs. If the WebView never appears, the method returns null.
        for (int i = 0; i < 100 && activity.findViewById(R.id.webView) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.findViewById(R.id.webView);
    }

    private GameActivity startGame() throws InterruptedException {
        // With these granted in advance, splashLeadsToGameScreen checks that the activity makes no
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameActivity activity = launch();
        waitForGame(activity);
        return activity;
    }

    private static WebViewClient client(GameActivity activity) {
        // This lookup is only valid once the WebView exists. Otherwise the shadow lookup receives
        // null.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getWebViewClient();
    }

    private static String lastJavascript(GameActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastEvaluatedJavascript();
    }

    private static RelativeLayout.LayoutParams bannerParams(GameActivity activity) {
        ViewGroup bannerLayout = activity.findViewById(R.id.bannerLayout);
        // The banner is the first child of bannerLayout, and its RelativeLayout rules record which
        // edge it is pinned to.
        return (RelativeLayout.LayoutParams) bannerLayout.getChildAt(0).getLayoutParams();
    }

    private static boolean bannerAtTop(GameActivity activity) {
        // getRule returns 0 for an unset rule, so any nonzero value means the banner is pinned to
        // the top.
        return bannerParams(activity).getRule(RelativeLayout.ALIGN_PARENT_TOP) != 0;
    }

    private static String bannerSize(GameActivity activity) {
        RelativeLayout.LayoutParams params = bannerParams(activity);
        return params.width + "x" + params.height;
    }

    private static boolean openApp(GameActivity activity, String url) {
        WebView webView = activity.findViewById(R.id.webView);
        return client(activity).shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void launchAsksPermissionsAndRegistersReceiver() {
        GameActivity activity = launch();

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1024 covers phone state, storage and location, in that order.
        assertEquals(1024, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(CONTROL)));
    }

    @Test
    public void permissionAnswerGoesToSplashOrToSettings() throws InterruptedException {
        GameActivity denied = launch();
        // Phone state is granted, storage denied and location granted. One needed permission is
        // missing, so the activity shows a toast, opens the app-details settings for its own
        // package and finishes.
        answerPermissions(denied, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED);
        assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(denied).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.ralrevan.flybox", settings.getDataString());
        assertTrue(denied.isFinishing());

        // Location alone is not needed
        GameActivity granted = launch();
        // Only location is denied here, so the activity goes on to the splash instead of the
        // settings screen.
        answerPermissions(granted, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED);
        ViewGroup splashContainer = granted.findViewById(R.id.splashContainer);
        assertTrue(splashContainer.getChildAt(0) instanceof SplashView);
        waitForGame(granted);
    }

    @Test
    public void splashLeadsToGameScreen() throws InterruptedException {
        GameActivity activity = startGame();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        WebView webView = activity.findViewById(R.id.webView);
        // The game page is addressed on the loopback host, and servesGameFromAssets shows that the
        // client answers that host itself.
        assertEquals("http://127.0.0.1", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(bannerAtTop(activity));
    }

    @Test
    public void servesGameFromAssets() throws Exception {
        GameActivity activity = startGame();
        WebView webView = activity.findViewById(R.id.webView);
        WebViewClient client = client(activity);

        // All three spellings of the root serve the same index page.
        for (String url : new String[]{"http://127.0.0.1", "http://127.0.0.1/", "http://127.0.0.1/index.html"}) {
            WebResourceResponse page = client.shouldInterceptRequest(webView, url);
            assertEquals("text/html", page.getMimeType());
            assertTrue(new String(readAll(page), "UTF-8").contains("<h1>flybox</h1>"));
        }
        // Both an unknown path on the host and any other host return null, which under the
        // WebViewClient contract lets the WebView load the URL normally.
        assertNull(client.shouldInterceptRequest(webView, "http://127.0.0.1/missing.js"));
        assertNull(client.shouldInterceptRequest(webView, "http://example.com/index.html"));
    }

    private static byte[] readAll(WebResourceResponse page) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = page.getData().read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Test
    public void getPwdAnswersWithNativeKey() throws InterruptedException {
        GameActivity activity = startGame();
        WebView webView = activity.findViewById(R.id.webView);
        // Alpha starts at 0 so that the later check shows the getPwd call makes the WebView fully
        // opaque.
        webView.setAlpha(0);
        AdBase.getInstance().updateBaner(1);

        assertTrue(openApp(activity, "app://action?func=getPwd&token=abc&callback=cb"));
        // The token is passed through the native stringFromJNI, and its result goes to the named
        // JavaScript callback through c2_callFunction.
        assertEquals("c2_callFunction('cb',['" + activity.stringFromJNI("abc") + "']);", lastJavascript(activity));
        assertEquals(1f, webView.getAlpha(), 0f);
        assertTrue(bannerAtTop(activity));
    }

    @Test
    public void watchVideoAdCallsBackOnReward() throws InterruptedException {
        GameActivity activity = startGame();

        // pid is URL-encoded: lv%2F2 reaches the callback decoded as lv/2.
        assertTrue(openApp(activity, "app://action?func=watchVideoAd&pid=lv%2F2&callback=cb"));
        // Idling runs any main-looper work posted by the ad before the callback is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c2_callFunction('cb',['lv/2']);", lastJavascript(activity));

        // The next ad is loaded once the first one closes
        assertTrue(openApp(activity, "app://action?func=watchVideoAd&pid=lv%2F3&callback=cb"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c2_callFunction('cb',['lv/3']);", lastJavascript(activity));
    }

    // The 360x57 dp banner on a 2x screen
    @Test
    @Config(qualifiers = "xhdpi")
    public void gameReportMovesBanner() throws InterruptedException {
        GameActivity activity = startGame();

        // info Main,1 moves the banner to the bottom and sets HasAD to 1 in the page.
        assertTrue(openApp(activity, "app://action?func=gameReport&info=Main,1"));
        assertEquals("window['HasAD'] = 1;", lastJavascript(activity));
        assertFalse(bannerAtTop(activity));
        // At xhdpi one dp is two pixels: 360 × 2 = 720 and 57 × 2 = 114.
        assertEquals("720x114", bannerSize(activity));
        // info Level,2 moves the banner back to the top without changing its size.
        assertTrue(openApp(activity, "app://action?func=gameReport&info=Level,2"));
        assertTrue(bannerAtTop(activity));
        assertEquals("720x114", bannerSize(activity));

        String page = "http://127.0.0.1/index.html?";
        assertFalse(openApp(activity, page));
        // A page URL ending in a bare ? is not overridden, but the same URL with 1024 'a'
        // characters appended is.
        assertTrue(openApp(activity, page + new String(new char[1024]).replace('\0', 'a')));
    }

    @Test
    public void backKeyAsksBeforeLeaving() {
        GameActivity activity = launch();

        // The back key is not passed on. It opens a confirm dialog instead.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle());
        assertEquals("确定离开游戏？", shadowOf(dialog).getMessage());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("取消", cancel.getText());
        // Cancel dismisses the dialog once the looper idles and leaves the activity running.
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeBroadcastWithOtherActionKeepsGame() {
        GameActivity activity = launch();

        // An action value of 1 reaches the receiver but does not finish the game.
        activity.sendBroadcast(new Intent(CONTROL).putExtra("action", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesWebView() throws InterruptedException {
        GameActivity activity = startGame();
        WebView webView = activity.findViewById(R.id.webView);

        // Each controller step must reach the WebView's matching onPause, onResume or destroy.
        controller.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        // Destroy is reached through pause and stop, following the lifecycle order.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void saveThenRead() {
        GameActivity activity = launch();

        // read returns null before any save, then returns the saved string.
        assertNull(activity.read());
        activity.save("level 3");
        assertEquals("level 3", activity.read());
    }
}
