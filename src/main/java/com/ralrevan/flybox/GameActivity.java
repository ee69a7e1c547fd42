package com.ralrevan.flybox;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameActivity extends Activity implements AdBase.SplashCallback {

    static {
        // Loads the native library behind stringFromJNI; it must be loaded before that method is
        // called.
        System.loadLibrary("native-lib");
    }

    private static final String TAG = "GameActivity";
    /**
     * Set in onCreate and read by the static toast and showMessage, which therefore need onCreate
     * to have run first.
     */
    private static GameActivity self = null;

    private WebView webView = null;
    private boolean isGameStarted = false;
    /**
     * Base address of the page. shouldInterceptRequest serves every URL with this prefix from
     * assets, so nothing needs to listen on it.
     */
    private String GameURL = "http://127.0.0.1";
    /**
     * Message prepared by a watchVideoAd request and sent once the reward ad reports success; it
     * is null when no reward is waiting.
     */
    private Message rewardMessage = null;
    private MyBroadcastReceiver myBroadcastReceiver = null;

    /**
     * Created along with the activity on the main thread, so messages are handled there; this lets
     * callers on any thread show toasts and dialogs.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 100: {
                    Toast.makeText(self, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                }
                case 99: {
                    showTip((String) msg.obj);
                    break;
                }
                case 3: {//播放视频广告
                    // Case 3 carries a pending reward: the callback name and pid stored by
                    // watchVideoAd are passed back to the page.
                    Bundle bundle = msg.getData();
                    callC2Func(bundle.getString("callback"), new Object[]{bundle.getString("p0")});
                    break;
                }
                case 2: {
                    break;
                }
                case 1: {

                    break;
                }
                case 4: {
                    break;
                }
            }
            // Every message is marked as handled, including unknown codes.
            return true;
        }
    });

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        self = this;
        // GameApplication.onCreate creates the AdBase instance before any activity starts.
        // initAtActivity must come before loadAd, because the ad code keeps this activity.
        AdBase.getInstance().initAtActivity(this);

        // Runtime permission checks exist only from Android M; older versions go straight to the
        // splash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            startSplash();
        }

        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "Google", 0, null);

        IntentFilter intentFilter = new IntentFilter();
        // Set the filter to match the Action added in the receiver
        intentFilter.addAction("com.ralrevan.pixman.control");

        myBroadcastReceiver = new MyBroadcastReceiver();
        // Registered here and unregistered in onDestroy.
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    //检测敏感权限
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Only phone state and storage are required. A missing location permission is asked for
        // along with them, but on its own it never blocks startup.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // 缺少必要权限时申请权限
        if (lackedPermission.contains(Manifest.permission.READ_PHONE_STATE) || lackedPermission.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // Request code 1024 is matched in onRequestPermissionsResult.
            requestPermissions(requestPermissions, 1024);
        } else {
            // 权限都已经有了，那么直接调用进入游戏
            startSplash();
        }
    }

    // 检查必要权限是否都已授予
    private boolean hasAllPermissionsGranted(String[] permissions, int[] grantResults) {
        // Only denials of the two required permissions count, so a denied location still gives
        // true; an empty result array also gives true.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) || permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return false;
                }
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or a required permission denied, opens this app's settings
        // screen and closes the activity.
        if (requestCode == 1024 && hasAllPermissionsGranted(permissions, grantResults)) {
            startSplash();
        } else {

            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();

            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);

            this.finish();
        }
    }

    /**
     * With a splash, startGame runs later through splashFinish; without one, it runs here.
     */
    private void startSplash() {

        //是否显示闪屏广告
        if (AdBase.getInstance().needSplash()) {
            AdBase.getInstance().showSplash(this, this);
        } else {

            //进入游戏
            startGame();
        }
    }

    private void startGame() {
        LogUtils.i(TAG, "startGame");
        // The game layout must contain webView and bannerLayout, which the ad code looks up.
        setContentView(R.layout.activity_game);

        webView = findViewById(R.id.webView);
        initWebView(webView);

        // The request is answered by shouldInterceptRequest from assets.
        webView.loadUrl(GameURL);

        // Must follow setContentView, because the banner is added to a view of this layout.
        AdBase.getInstance().loadAd(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        try {
            // webView stays null until startGame, so pause and resume during the splash skip it.
            if (webView != null) webView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        try {
            if (webView != null) webView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites a.txt in app-private storage with the text's bytes; any error is only logged.
     */
    public void save(String text) {
        try {
            FileOutputStream outputStream = openFileOutput("a.txt", MODE_PRIVATE);
            try {
                outputStream.write(text.getBytes());
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Returns the whole file decoded as UTF-8, or null when the file is missing or reading fails.
     */
    public String read() {
        try {
            byte[] buffer = new byte[1024];
            FileInputStream inputStream = openFileInput("a.txt");
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            int length;
            while ((length = inputStream.read(buffer)) != -1) content.write(buffer, 0, length);
            inputStream.close();
            return content.toString("UTF-8");
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "", e);
        } catch (IOException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    /**
     * Builds one call to the page's dispatcher. String values are wrapped in single quotes as they
     * are, and other values use their string form. For example, callback cb with params {"abc", 5}
     * gives c2_callFunction('cb',['abc',5]);. Null or empty params give [].
     */
    private void callC2Func(String callback, Object[] params) {
        try {

            String str = "";
            if (params != null && params.length > 0) {
                for (int i = 0; i < params.length; i++) {
                    if (i != 0) str += ",";

                    if (params[i] instanceof String) str += "'" + params[i] + "'";
                    else {
                        str += params[i];
                    }
                }
            }

            callJS(String.format("%s('%s',[%s]);", "c2_callFunction", callback, str));
        } catch (Throwable t) {
            LogUtils.e(TAG, "", t);
        }
    }

    /**
     * evaluateJavascript must run on the UI thread; the callers here are WebViewClient callbacks
     * and the handler. The result is only logged.
     */
    private void callJS(final String jscode) {
        try {
            LogUtils.i(TAG, jscode);
            webView.evaluateJavascript(jscode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogUtils.i(TAG, "js result:" + value);
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Posts through the handler, so it can be called from any thread once self is set.
     */
    static private void toast(String text) {
        Message msg = new Message();
        msg.what = 100;
        msg.obj = text;
        self.handler.sendMessage(msg);
    }

    static private void showMessage(String message) {
        Message msg = new Message();
        msg.what = 99;
        msg.obj = message;
        self.handler.sendMessage(msg);
    }

    private void showTip(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        builder.setTitle("提示");
        builder.setMessage(message);

        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        builder.show();
    }

    protected void onDestroy() {
        try {
            // Unregisters before destroying the WebView; an exception from either step is printed
            // and super.onDestroy still runs.
            isGameStarted = false;
            unregisterReceiver(myBroadcastReceiver);

            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Splits on & and then on =. Pairs with no value or with more than one = are dropped. Values
     * are URL-decoded but keys are not. For example, "func=getPwd&token=a%20b" gives func=getPwd
     * and token="a b".
     */
    private Map<String, String> parseParam(String query) {
        HashMap<String, String> map = new HashMap<String, String>();

        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            String[] pair = pairs[i].split("=");
            if (pair.length == 2) try {
                map.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return map;
    }


    private void initWebView(final WebView webView) {
        // The page needs JavaScript and DOM storage; the other settings fit it to the screen.
        webView.getSettings().setJavaScriptEnabled(true);// 支持javascript脚本

        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "url=" + url);

                // URLs longer than 1024 characters are swallowed and never loaded.
                if (url.length() > 1024) return true;

                // Every other URL loads normally in the WebView.
                if (!url.startsWith("app://action?")) return false;

                Map<String, String> params = parseParam(url.substring(13));
                String func = params.get("func");
                if ("getPwd".equals(func)) {
                    String token = params.get("token");
                    // Passes the token to the native method and returns its result to the named
                    // page callback.
                    callC2Func(params.get("callback"), new Object[]{stringFromJNI(token)});

                    // Makes the WebView fully opaque if it was partly transparent, then moves the
                    // banner to the top.
                    if (webView.getAlpha() < 1) webView.setAlpha(1);

                    AdBase.getInstance().updateBaner(0);

                } else if ("watchVideoAd".equals(func)) {

                    // Drops any queued reward message, so only the newest request can pay out.
                    handler.removeMessages(3);

                    Bundle bundle = new Bundle();
                    bundle.putString("callback", params.get("callback"));
                    bundle.putString("p0", params.get("pid"));
                    Message message = new Message();
                    message.what = 3;
                    message.setData(bundle);

                    // Checks only that the reward object exists; showAD then checks that it has
                    // loaded and shows a toast if not.
                    if (!AdBase.getInstance().isCreateReardAd()) {
                        Toast.makeText(GameActivity.this, "广告还未准备好！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Stored before showAD so the reward callback can send it.
                        rewardMessage = message;
                        showAD();
                    }
                } else if ("gameReport".equals(func)) {
                    // The first field of info names the screen. For example, "Main,3" puts the
                    // banner at the bottom; any other first field puts it at the top.
                    String[] param = params.get("info").split(",");

                    if (AdBase.getInstance().isCreateReardAd()) {
                        // Tells the page whether a reward ad object exists.
                        callJS("window['HasAD'] = 1;");
                    } else {
                        callJS("window['HasAD'] = null;");
                    }

                    if (param[0].equals("Main")) {
                        AdBase.getInstance().updateBaner(1);
                    } else {
                        AdBase.getInstance().updateBaner(0);
                    }
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.startsWith(GameURL)) {
                    String path = url.substring(GameURL.length());
                    if ((path == null) || (path.length() <= 1))
                        path = "/index.html";
                    try {
                        InputStream inputStream = getResources().getAssets().open("flybox" + path);
                        return new WebResourceResponse(contentType(path), "utf-8", inputStream);
                    } catch (FileNotFoundException e) {
                        // A missing asset is logged and falls through to default loading.
                        Log.e(TAG, "", e);
                    } catch (Throwable t) {
                        Log.e(TAG, "", t);
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }
        });
    }

    /**
     * Any extension not listed, .html included, is served as text/html.
     */
    private static String contentType(String path) {
        if (path.endsWith(".css")) return "text/css";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".js")) return "application/javascript";
        if (path.endsWith(".ogg")) return "audio/ogg";
        if (path.endsWith(".jpg")) return "image/jpeg";
        LogUtils.i(TAG, "path:" + path);
        return "text/html";
    }

    /**
     * Implemented in native-lib; for getPwd, its result goes back to the page.
     */
    public native String stringFromJNI(String pwd);

    /**
     * The back key asks for confirmation instead of closing. Confirming finishes the activity and
     * ends the process, and super is skipped, so back never closes the activity directly.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            AlertDialog.Builder builder = new AlertDialog.Builder(self);
            builder.setTitle("提示");
            builder.setMessage("确定离开游戏？");

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    finish();

                    // 退出
                    System.exit(0);
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                }
            });
            builder.show();

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * On success, sends the stored message and clears it. When no ad is loaded, it only shows a
     * toast and leaves rewardMessage as it was.
     */
    public void showAD() {
        if (AdBase.getInstance().isLoadRewardAd()) {
            AdBase.getInstance().showRewardAd(this, new AdBase.RewardCallback() {
                @Override
                public void success() {
                    handler.sendMessage(rewardMessage);
                    rewardMessage = null;
                }
            });
        } else {
            toast("广告还未准备好！");
        }
    }

    @Override
    public void splashFinish() {
        startGame();
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        public MyBroadcastReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without the extra default to 0 and are ignored; only 9527 closes the game
            // and ends the process.
            int action = intent.getIntExtra("action", 0);
            if (action == 9527) {
                finish();
                System.exit(0);
            }
        }
    }
}
