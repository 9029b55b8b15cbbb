package zallator.com.nxlapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import shop.ShopStandIn;

/**
 * The app's start here: `mvn test -Dtest=Start` (see README). Runs MainActivity as the launcher
 * does, with the shop stand-in holding -Dshop.version (default 1.1), plays the WebView engine's
 * page-finished callback for the first page, and prints what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        HttpServer shop = ShopStandIn.start(Uri.parse(base).getPort(), System.getProperty("shop.version", "1.1"), base + "nxlapp.apk");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            WebView page = activity.newWebView.getWebViews().get(0);
            page.getWebViewClient().onPageFinished(page, base);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            for (int i = 0; i < 60 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("page stack: " + activity.newWebView.getUrls());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println(dialog == null ? "dialog: none"
                    : "dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        } finally {
            shop.stop(0);
        }
    }
}
