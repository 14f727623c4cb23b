/*
 * Robolectric tests that drive MainActivity through its WebView without a network. The @Before
 * method seeds ANDROID_ID, starts the activity and keeps its WebView. Each test then calls the
 * WebViewClient or WebChromeClient that the activity installed, read back from the shadow WebView,
 * as a page load would. It checks the last loaded URL and headers, started intents, toasts and
 * dialogs. History is put in by hand with pushEntryToHistory, because the shadow WebView does not
 * navigate.
 */
package com.app.flikcharge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import im.delight.android.webview.AdvancedWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Seeded as ANDROID_ID before every start, then expected back as the device header value in
     * headers().
     */
    private static final String DEVICE_ID = "device-42";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AdvancedWebView webView;
    private String site;

    @Before
    public void startActivity() {
        // Must come before buildActivity, because the very first load already carries this ID as a
        // header, as startLoadsAppLoadWithHeaders checks.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        // CookieSource is a bare host name; the link tests build their in-host URLs on this base.
        site = "https://" + activity.getString(R.string.CookieSource);
        // The notification permission request
        shadowOf(activity).getNextStartedActivity();
    }

    private ShadowWebView web() {
        return shadowOf(webView);
    }

    private WebViewClient client() {
        return web().getWebViewClient();
    }

    private WebChromeClient chrome() {
        return web().getWebChromeClient();
    }

    /**
     * Compared with assertEquals against the WebView's last extra headers, so a load must carry
     * exactly these three headers, no more and no fewer; map order does not matter.
     */
    private Map<String, String> headers() {
        return Map.of(activity.getString(R.string.AppVerHeader), activity.getString(R.string.AppCurrVersion),
                "X-APP-TYPE", "GPLAY", activity.getString(R.string.DeviceXHeader), DEVICE_ID);
    }

    /**
     * Call only after a dialog is expected, because getLatestAlertDialog returns null when none
     * was shown.
     */
    private ShadowAlertDialog latestDialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** What the WebView's own navigation leaves in its history: AppLoad, then a page. */
    private void browseToPage() {
        web().pushEntryToHistory(activity.getString(R.string.AppLoad));
        web().pushEntryToHistory(site + "/page");
    }

    /**
     * Running the main looper's pending tasks after the click lets dismissal, finish() and started
     * activities show before the next assert.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends only the key-down event; the tests expect the activity to act on that alone.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startLoadsAppLoadWithHeaders() {
        assertEquals(activity.getString(R.string.AppLoad), web().getLastLoadedUrl());
        assertEquals(headers(), web().getLastAdditionalHttpHeaders());
        assertEquals(activity.getColor(R.color.colorPrimary), web().getBackgroundColor());
        assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());
    }

    /**
     * Checks that the activity requests notification permission with request code 101 and reacts
     * to both answers. No toast may appear on a grant, while a denial shows a fixed text; the null
     * check relies on no earlier toast in this test.
     */
    @Test
    public void notificationPermissionIsAskedAndDenialShown() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Notification permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inHostLinksLoadInTheWebViewWithHeaders() {
        // Both the bare host and its m. subdomain count as the app's own site: the link is
        // consumed (true), reloaded with the headers, and no activity is started.
        for (String url : new String[]{site + "/page", "https://m." + activity.getString(R.string.CookieSource) + "/page"}) {
            assertTrue(client().shouldOverrideUrlLoading(webView, url));
            assertEquals(url, web().getLastLoadedUrl());
            assertEquals(headers(), web().getLastAdditionalHttpHeaders());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void otherLinksGoOutAsActionView() {
        // A foreign host, a host that only ends in CookieSource (so a plain suffix match would be
        // wrong), and in-host paths containing whatsapp, mail@ or targetblank must all leave the
        // app.
        String[] urls = {"https://other.test/page", "https://bad" + activity.getString(R.string.CookieSource) + "/page",
                site + "/whatsapp", site + "/mail@me", site + "/targetblank"};
        for (String url : urls) {
            assertTrue(client().shouldOverrideUrlLoading(webView, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The URL is the assert message, so a failure names the case.
            assertEquals(url, Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(url), intent.getData());
            // AppLoad still being the last load shows the link was not loaded in the WebView.
            assertEquals(activity.getString(R.string.AppLoad), web().getLastLoadedUrl());
        }
    }

    @Test
    public void dialMailAndGameLinksGoToTheirAppsWithoutCrashing() {
        // tel: becomes ACTION_DIAL and mailto: becomes ACTION_SENDTO.
        assertTrue(client().shouldOverrideUrlLoading(webView, "tel:+15550100"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(client().shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

        // From here no app handles any scheme.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an unresolvable intent throws
        // ActivityNotFoundException, so this loop passing shows the activity catches it for every
        // scheme. Only the ludoking case leaves the checked toast.
        for (String url : new String[]{"tel:+15550100", "mailto:help@example.com", "othergame://play", "ludoking://play"}) {
            assertTrue(client().shouldOverrideUrlLoading(webView, url));
        }
        assertEquals("Please Install Ludo King", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gopayOpensCustomTabAndHybridRestartsMainActivity() {
        // A /gopay/ URL opens in a Custom Tab; EXTRA_SESSION on the intent is how CustomTabsIntent
        // marks it.
        assertTrue(client().shouldOverrideUrlLoading(webView, site + "/gopay/hybrid"));
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(site + "/gopay/hybrid"), tab.getData());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // A /hybrid URL restarts MainActivity with CLEAR_TOP instead of loading the page; the mask
        // tests only that flag, so others may also be set.
        assertTrue(client().shouldOverrideUrlLoading(webView, site + "/hybrid"));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(activity.getString(R.string.AppLoad), web().getLastLoadedUrl());
    }

    @Test
    public void jsAlertShowsAttentionAndConfirms() {
        // The one-element array lets the lambda record the result that JsResult reports.
        boolean[] confirmed = {false};
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        assertTrue(chrome().onJsAlert(webView, site, "Charged", result));
        assertEquals("Attention", latestDialog().getTitle());
        assertEquals("Charged", latestDialog().getMessage());
        // No button is clicked, so the alert's result is confirmed as soon as the dialog is shown.
        assertTrue(confirmed[0]);
    }

    @Test
    public void loadErrorStepsBackBlanksAndTryAgainRestarts() {
        browseToPage();
        // A load error on the current page makes the activity go back once, blank the view and
        // show an Error dialog. Its positive button finishes the activity and starts the same
        // component again, which amounts to a restart.
        client().onReceivedError(webView, -2, "offline", site + "/page");
        assertEquals(1, web().getGoBackInvocations());
        assertEquals("about:blank", web().getLastLoadedUrl());
        assertEquals("Error", latestDialog().getTitle());

        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getIntent().getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void pageFinishedShowsWebViewAndIndexClearsHistory() {
        // Finishing a page hides the progress overlay and shows the WebView, but keeps history. A
        // finished URL of site + "/#index" clears it.
        browseToPage();
        client().onPageFinished(webView, site + "/page");
        assertEquals(View.GONE, activity.findViewById(R.id.progress_overlay).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(webView.canGoBack());

        client().onPageFinished(webView, site + "/#index");
        assertFalse(webView.canGoBack());
    }

    @Test
    public void backStepsThroughHistoryThenAsksBeforeClosing() {
        // The first Back steps from the page to AppLoad without a dialog. The second finds no
        // history and shows a non-cancelable exit dialog. There the positive button only
        // dismisses, and the negative one finishes the activity.
        browseToPage();
        pressBack();
        assertEquals(activity.getString(R.string.AppLoad), webView.getUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        pressBack();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you Sure!", latestDialog().getTitle());
        assertFalse(latestDialog().isCancelable());
        click(exit, AlertDialog.BUTTON_POSITIVE);
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        pressBack();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewHistorySurvivesRecreation() {
        browseToPage();
        // recreate() destroys and rebuilds the activity. The new WebView must still show the page
        // and be able to go back, so the activity is expected to save and restore WebView state.
        AdvancedWebView recreated = controller.recreate().get().findViewById(R.id.webView);
        assertEquals(site + "/page", recreated.getUrl());
        assertTrue(recreated.canGoBack());
    }

    @Test
    public void pickedFileReachesThePage() {
        Uri[][] received = {null};
        // Params are null; the stub's chooser ignores them. Passing the result back through
        // receiveResult only reaches the page if the activity forwards onActivityResult to the
        // WebView.
        assertTrue(chrome().onShowFileChooser(webView, uris -> received[0] = uris, null));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        Uri file = Uri.parse("content://files/receipt.pdf");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, received[0]);
    }
}
