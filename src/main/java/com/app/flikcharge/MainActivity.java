/*
 * Shows the app's web content in one full-screen web view and ties push notifications to the
 * device. onCreate reads the device's Android ID, asks for notification permission, starts
 * OneSignal and logs in with that ID. It then sets up the view with JavaScript, DOM storage,
 * cookies and extra HTTP headers carrying the app version, an install-type tag and the device ID,
 * and loads the start URL from resources. Each link goes through shouldOverrideUrlLoading: links
 * on the host of the CookieSource string stay in the view (checked by isAppHost), and all others
 * go to external apps, custom tabs, the dialer or mail. The lifecycle overrides pass resume,
 * pause, destroy, saved state and activity results on to the view, and the back key steps through
 * web history before offering an exit dialog.
 */
package com.app.flikcharge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

import im.delight.android.webview.AdvancedWebView;

/**
 * Registered as the view's listener in setListener; its callback methods at the end are empty, so
 * page events are handled by the clients set in onCreate.
 */
public class MainActivity extends AppCompatActivity implements AdvancedWebView.Listener {
    /**
     * onRequestPermissionsResult uses this code to pick out the answer to the notification prompt;
     * both places must use the same value.
     */
    private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 101;

    /**
     * Assigned in onCreate after setContentView; every lifecycle override below dereferences it,
     * so they depend on onCreate having run.
     */
    private AdvancedWebView webView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {

        // Read once and used twice: as the OneSignal external user ID and as the value of the
        // DeviceXHeader header, so the push service and the web server see the same device
        // identity.
        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Check if notifications are enabled
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        notificationManagerCompat.areNotificationsEnabled();

        // Asked on every onCreate; the answer comes back in onRequestPermissionsResult tagged with
        // NOTIFICATION_PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                NOTIFICATION_PERMISSION_REQUEST_CODE);


        // Verbose Logging set to help debug issues
        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);

        // OneSignal Initialization
        OneSignal.initWithContext(this, getString(R.string.OneSignalKey));

        // requestPermission will show the native Android notification permission prompt.
        OneSignal.getNotifications().requestPermission(false, Continue.none());

        // Must follow initWithContext, because the SDK has to be initialised before a user can log
        // in.
        OneSignal.login(android_id);



        webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.parseColor(getString(R.color.colorPrimary)));
        //Setting Listeners
        webView.setListener(this, this);
        //Disabling Mixed Content
        webView.setMixedContentAllowed(false);
        //Enabling JS
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.getAllowFileAccess();
        webView.setGeolocationEnabled(true);
        // Together with the next two lines, registers headers on the view: an app-version header,
        // a fixed "GPLAY" install-type tag and the Android ID; two of the header names come from
        // string resources.
        webView.addHttpHeader(getString(R.string.AppVerHeader), getString(R.string.AppCurrVersion));
        webView.addHttpHeader("X-APP-TYPE", "GPLAY");
        webView.addHttpHeader(getString(R.string.DeviceXHeader), android_id);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSaveFormData(true);



        /**Setting Cookies
         * */
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.acceptCookie();
        CookieManager.setAcceptFileSchemeCookies(true);
        cookieManager.getInstance().setAcceptCookie(true);
        cookieManager.getCookie(getString(R.string.CookieSource));




        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
                // The page's alert text is shown in a native dialog, but result.confirm() runs at
                // once, so the page's script continues without waiting for OK; returning true
                // suppresses the default alert.
                new AlertDialog.Builder(view.getContext()).setTitle("Attention").setMessage(message).setPositiveButton("OK", (dialogInterface, i) -> {

                }).create().show();
                result.confirm();
                return true;
            }
        });


        /**Monitor Webview status
         * */

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the view stops, steps back if it has history, then shows a blank
                // page so the failed page is not left on screen.
                try {
                    view.stopLoading();
                } catch (Exception ignored)
                {
                }
                if (view.canGoBack()) {
                    view.goBack();
                }
                view.loadUrl("about:blank");
                final AlertDialog errorDialog = new AlertDialog.Builder(MainActivity.this).create();
                errorDialog.setTitle("Error");
                errorDialog.setMessage("Check your internet connection and try again.");
                // Try Again finishes this activity and starts it again with its own intent, so all
                // of onCreate runs again, including the permission request and OneSignal login.
                errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Try Again", (dialog, which) -> {
                    finish();
                    startActivity(getIntent());
                });
                errorDialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // In-host URLs containing "whatsapp", "@" or "targetblank" fall through to the
                // external ACTION_VIEW handler, like foreign hosts. Every branch returns true, so
                // the WebView never navigates by itself; in-host pages load through the explicit
                // loadUrl below. Dial, mail and game-scheme links have no host, so they are let in
                // by their scheme.
                if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("ludoking:")
                        || isAppHost(url) && !url.contains("whatsapp")  && !url.contains("@") && !url.contains("targetblank")) {
                    if (url.contains("gopay")) {
                        CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
                        intent.launchUrl(MainActivity.this, Uri.parse(url));
                        return true;
                    }
                    else if (url.contains("hybrid")) {
                        // A "hybrid" URL is not loaded; it starts MainActivity again with
                        // CLEAR_TOP, which clears activities above it.
                        Intent cIntent=new Intent(MainActivity.this,MainActivity.class);
                        cIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(cIntent);
                        return true;
                    } else if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {
                        }
                        return true;
                    } else if (url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {
                        }
                        return true;
                    } else if (url.startsWith("ludoking:")) {
                        // Check if the Ludo King app is installed on the device
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.ludo.king");


                        if (launchIntent != null) {
                            // Ludo King app is installed, open it
                            startActivity(launchIntent);
                        } else {
                            // Ludo King app is not installed, show a Toast message
                            Toast.makeText(MainActivity.this, "Please Install Ludo King", Toast.LENGTH_LONG).show();
                        }

                        return true;
                    }
                    view.loadUrl(url);
                    return true;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // A scheme that no installed app handles leaves the link without effect.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Page finished loading, hide progress indicator
                findViewById(R.id.progress_overlay).setVisibility(View.GONE);
                findViewById(R.id.webView).setVisibility(View.VISIBLE);
                // Clearing history at the index page means the back key finds no earlier page
                // there and shows the exit dialog instead of going back past the start page.
                if (url.contains("#index"))
                {
                    webView.clearHistory();
                }
            }

        });
        // Loaded after both clients are set, so the first page already goes through the error
        // handling and link routing above.
        webView.loadUrl(getString(R.string.AppLoad));
    }

    private boolean isAppHost(String url) {
        String source = getString(R.string.CookieSource);
        String base = Uri.parse(source).getHost();
        if (base == null) {
            // When CookieSource has no scheme, such as "example.com/app", Uri gives no host, so
            // the text before the first slash is used as the domain.
            base = source;
            int slash = base.indexOf('/');
            if (slash >= 0) {
                base = base.substring(0, slash);
            }
        }
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null || base.isEmpty()) {
            return false;
        }
        // Lower-casing with Locale.ROOT makes the match case-insensitive and independent of the
        // device language.
        host = host.toLowerCase(Locale.ROOT);
        base = base.toLowerCase(Locale.ROOT);
        return host.equals(base) || host.endsWith("." + base);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE) {
            // Check if permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, proceed with app functionality
            } else {
                // Permission denied, show a message
                Toast.makeText(this, "Notification permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    @SuppressLint("NewApi")
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the view's state lets page history survive recreation, such as rotation;
        // onRestoreInstanceState puts it back.
        webView.saveState(outState);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so with no web history left the exit dialog handles it
        // instead of the system's back action.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();

                    } else {
                        final AlertDialog exitDialog = new AlertDialog.Builder(MainActivity.this).create();
                        // Not cancelable, so only the two buttons close it: "It's Okay" dismisses
                        // the dialog and stays, and "Close" finishes the activity.
                        exitDialog.setCancelable(false);
                        exitDialog.setTitle("Are you Sure!");
                        exitDialog.setIcon(R.drawable.ic_launcher);
                        exitDialog.setMessage("You really want to go, We'll miss you!!");
                        exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, "It's Okay", (dialog, which) -> exitDialog.cancel());
                        exitDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Close", (dialog, which) -> finish());
                        exitDialog.show();
                    }


                    return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }


    @Override
    protected void onPause() {
        // The view is paused before the activity, and on destroy it is torn down before the
        // activity.
        webView.onPause();
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        webView.onDestroy();
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded so the view receives results of activities it started on its own behalf.
        webView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // A false result means the view handled back itself, so the activity's default back only
        // runs when the view returns true.
        if (!webView.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }


    /**
     * Listener callbacks for the view; all five are empty, so the progress overlay and errors are
     * handled only by the WebViewClient set in onCreate.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // You can handle the event when a page starts loading here.
    }


    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPageFinished(String url) {

    }
}
