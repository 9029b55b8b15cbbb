/*
 * Hosts the app's stacked web pages and checks the shop for a newer app version. onCreate builds
 * the shared NewWebView, sets it up and loads base_url as the first page. Back presses, tel links
 * and the page-load flag come in through the public methods. Once load is true, message 0 starts
 * one version check per activity. The Retrofit answer is compared with the installed versionName
 * and may end in an update dialog that opens the download URL.
 */
package zallator.com.nxlapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import zallator.com.NewWebView;
import zallator.com.dm.AppVersion;

public class MainActivity extends Activity {

    NewWebView newWebView;
    /**
     * Must be true when message 0 arrives, or the message is dropped without marking the check
     * done.
     */
    private boolean load;
    private boolean versionChecked;

    // Message 0 asks the shop for the newest version, once per start, after a page has loaded.
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0 && load && !versionChecked) {
                // Set before the request goes out, so later messages never ask again, even if this
                // request fails.
                versionChecked = true;
                checkVersion();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        newWebView = NewWebView.generateObj(this);
        newWebView.createInit();
        newWebView.requestPage(getString(R.string.base_url));
    }

    @Override
    protected void onDestroy() {
        newWebView.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        List<WebView> webViews = newWebView.getWebViews();
        // With two or more pages, the top WebView's goBack handles the key; with one left, the
        // default action finishes the activity.
        if (webViews.size() > 1) {
            webViews.get(webViews.size() - 1).goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void back() {
        newWebView.popupPage();
    }

    public void handleTelUrl(String url) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    }

    public void setLoad(boolean load) {
        this.load = load;
    }

    public Handler getmMainHandler() {
        return mMainHandler;
    }

    private void checkVersion() {
        // No converter is added, so the call yields a raw ResponseBody that is parsed by hand
        // below; Retrofit requires this base URL to end with a slash.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(getString(R.string.base_url)).build();
        retrofit.create(AppVersion.class).getAppVersion().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Any failure here, such as an empty or non-JSON body or a missing key, falls
                    // to the catch and is only logged, so no dialog appears.
                    JSONObject json = new JSONObject(response.body().string());
                    final String version = json.getString("version");
                    final String url = json.getString("url");
                    String current = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    // Plain string comparison, not ordering: a shop version of 1.1 against an
                    // installed 1.0 shows the dialog, and so would an older shop version.
                    if (!version.equals(current)) {
                        // Retrofit answers on OkHttp's thread; the dialog is shown on the main thread.
                        mMainHandler.post(() -> showUpdate(version, url));
                    }
                } catch (Exception e) {
                    Log.d("ly-ly-ly", "app_version_info: " + e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("ly-ly-ly", "app_version_info: " + t);
            }
        });
    }

    private void showUpdate(String version, final String url) {
        new AlertDialog.Builder(this)
                .setTitle("发现新版本")
                .setMessage("最新版本 " + version + "，是否更新？")
                .setPositiveButton("更新", (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
                .setNegativeButton("取消", null)
                .show();
    }
}
