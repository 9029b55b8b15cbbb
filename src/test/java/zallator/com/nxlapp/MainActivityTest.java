/*
 * Drives MainActivity under Robolectric, standing in for the WebView engine by calling the top
 * page's client callbacks directly. Each test then checks the URL stack, the WebView list and the
 * children of content_main_2. click feeds a URL to shouldOverrideUrlLoading as if the page had
 * followed a link. Payment and version answers arrive on other threads, so those tests poll with
 * waitFor, which idles the paused main looper between sleeps. The shared NewWebView lists are
 * emptied after each test.
 */
package zallator.com.nxlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import shop.ShopStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private String base;

    @Before
    public void startApp() {
        // setup() takes the activity through create, start and resume, so the home page request
        // has been made before any test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        base = activity.getString(R.string.base_url);
    }

    @After
    public void clearStack() {
        // NewWebView is a process-wide singleton.
        activity.newWebView.getUrls().clear();
        // Without this, pages pushed by one test would still be on the stack when the next test's
        // activity starts.
        activity.newWebView.getWebViews().clear();
    }

    private WebView top() {
        List<WebView> webViews = activity.newWebView.getWebViews();
        return webViews.get(webViews.size() - 1);
    }

    private void click(String url) {
        top().getWebViewClient().shouldOverrideUrlLoading(top(), url);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 60 rounds of 50 ms, about three seconds, and returns quietly on timeout, so
        // the assertion after it is what fails.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startOpensTheHomePage() {
        assertEquals(Arrays.asList(base), activity.newWebView.getUrls());
        assertEquals(activity.findViewById(R.id.content_main_2), top().getParent());
        assertEquals(base, shadowOf(top()).getLastLoadedUrl());
        assertTrue(top().getSettings().getUserAgentString().endsWith(";nxlandroidapp"));
        assertTrue(top().getSettings().getJavaScriptEnabled());
    }

    @Test
    public void aStartAfterTheLastActivityWasDestroyedShowsItsOwnHomePage() {
        click(base + "a");
        // Destroying the only activity must let the next one start over at the home page, not at
        // the pushed page a.
        controller.destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList(base), activity.newWebView.getUrls());
        assertEquals(activity.findViewById(R.id.content_main_2), top().getParent());
    }

    @Test
    public void linkPushesAPageAndAKnownLinkPopsBackToIt() {
        click(base + "a");
        WebView a = top();
        click(base + "b");
        WebView b = top();
        assertEquals(Arrays.asList(base, base + "a", base + "b"), activity.newWebView.getUrls());

        // Clicking a URL already on the stack pops back to its page: b is destroyed and removed,
        // leaving base and a in the container.
        click(base + "a");
        assertEquals(Arrays.asList(base, base + "a"), activity.newWebView.getUrls());
        assertEquals(a, top());
        assertTrue(shadowOf(b).wasDestroyCalled());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.content_main_2)).getChildCount());
    }

    @Test
    public void backKeyClosesTheTopPageThenLeavesOnTheBottomPage() {
        click(base + "a");
        activity.onBackPressed();
        assertEquals(Arrays.asList(base), activity.newWebView.getUrls());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content_main_2)).getChildCount());
        assertFalse(activity.isFinishing());

        // With one page left, the press reaches the default handler and finishes the activity,
        // while its WebView stays in the list.
        activity.onBackPressed();
        assertEquals(1, activity.newWebView.getWebViews().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nxlappLinksCloseTheTopPage() {
        click(base + "a");
        WebView a = top();
        click(base + "b");
        // login_goback closes b and reloads a once; an unrecognised nxlapp link below changes
        // nothing, and goback then closes a.
        click("nxlapp://login_goback");
        assertEquals(Arrays.asList(base, base + "a"), activity.newWebView.getUrls());
        assertEquals(1, shadowOf(a).getReloadInvocations());

        click("nxlapp://other");
        assertEquals(2, activity.newWebView.getUrls().size());
        click("nxlapp://goback");
        assertEquals(Arrays.asList(base), activity.newWebView.getUrls());
    }

    @Test
    public void telLinkOpensTheDialer() {
        click("tel:10086");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals(Uri.parse("tel:10086"), intent.getData());
        assertEquals(1, activity.newWebView.getUrls().size());
    }

    @Test
    public void unpaidPaymentClosesTheTopPage() throws InterruptedException {
        click(base + "order");
        // The stub treats this alipay.com host as a payment and, with no queued answer, replies as
        // unpaid on its own thread, which closes the order page.
        click("https://mapi.alipay.com/gateway.do?order=1");
        waitFor(() -> activity.newWebView.getUrls().size() == 1);
        assertEquals(Arrays.asList(base), activity.newWebView.getUrls());
    }

    @Test
    public void paidPaymentOpensTheReturnUrl() throws InterruptedException {
        click(base + "order");
        // Queues a 9000 answer carrying a return URL; afterwards the stack holds base and paid, so
        // the order page is replaced by the return page.
        PayTask.answerNext("9000", base + "paid");
        click("https://mapi.alipay.com/gateway.do?order=1");
        waitFor(() -> activity.newWebView.getUrls().contains(base + "paid"));
        assertEquals(Arrays.asList(base, base + "paid"), activity.newWebView.getUrls());
    }

    @Test
    public void progressBarShowsWhileLoadingAndGoesWhenFinished() {
        top().getWebChromeClient().onProgressChanged(top(), 40);
        assertEquals(activity.findViewById(R.id.content_main_2), activity.newWebView.getProgressBar().getParent());
        assertEquals(40, activity.newWebView.getProgressBar().getProgress());

        top().getWebViewClient().onPageFinished(top(), base);
        assertNull(activity.newWebView.getProgressBar().getParent());
    }

    @Test
    public void paymentResultMessageShowsItsToastOverTheRunningScreen() {
        // Fully qualified to mean the app's own PayTask, not the imported Alipay stub with the
        // same simple name.
        zallator.com.nxlapp.PayTask payTask = new zallator.com.nxlapp.PayTask(activity);
        payTask.pay(null, true);
        // Message 1 with 9000 is handled on the main looper once it is idled, showing a toast
        // without replacing the page view.
        payTask.mHandler.obtainMessage(1, "9000").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.findViewById(R.id.content_main_2), top().getParent());
    }

    private WebResourceRequest request(boolean mainFrame) {
        // The proxy answers only isForMainFrame and returns null for every other method, so it
        // suits callbacks that read nothing else.
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    @Test
    public void failedLoadShowsTheBundledErrorPage() throws Exception {
        // A subresource error leaves the page alone; a main-frame error loads the bundled asset,
        // whose goback link lets the user close it.
        top().getWebViewClient().onReceivedError(top(), request(false), null);
        assertEquals(base, shadowOf(top()).getLastLoadedUrl());
        top().getWebViewClient().onReceivedError(top(), request(true), null);
        assertEquals("file:///android_asset/nofind/nofind.html", shadowOf(top()).getLastLoadedUrl());
        try (InputStream page = activity.getAssets().open("nofind/nofind.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("nxlapp://goback"));
        }
    }

    private AlertDialog checkVersionWithShopHolding(String version) throws Exception {
        HttpServer shop = ShopStandIn.start(Uri.parse(base).getPort(), version, base + "nxlapp.apk");
        try {
            // Two pages finish loading; the shop is asked once per start.
            top().getWebViewClient().onPageFinished(top(), base);
            // Advancing the looper clock by two seconds lets any delayed version message be
            // delivered before polling for the dialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // The second finish must not ask again, so the next wait is expected to run its full
            // three seconds with only one dialog shown.
            top().getWebViewClient().onPageFinished(top(), base);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitFor(() -> ShadowDialog.getShownDialogs().size() > 1);
            return ShadowAlertDialog.getLatestAlertDialog();
        } finally {
            // Stopping in finally frees the port even when a wait or the app throws, so the next
            // test can bind it.
            shop.stop(0);
        }
    }

    @Test
    public void newerVersionOffersTheDownload() throws Exception {
        AlertDialog dialog = checkVersionWithShopHolding("1.1");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(base + "nxlapp.apk"), intent.getData());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        // Shop version 1.0 matches the installed version, so neither wait sees a dialog and the
        // helper returns null.
        assertNull(checkVersionWithShopHolding("1.0"));
    }
}
