package zallator.com;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

import java.util.ArrayList;
import java.util.List;

import zallator.com.nxlapp.ChromeWebClient;
import zallator.com.nxlapp.MainActivity;
import zallator.com.nxlapp.R;
import zallator.com.nxlapp.base.CustomWebView;

public class NewWebView {

    //添加自定义 标签  nxlandroidapp
    static  final  String CUSTOM_UA= ";nxlandroidapp";
    /**
     * Static so that the shared instance and every page's anonymous client reach the current
     * activity; it is null after release().
     */
    static MainActivity mainActivity;

    static ViewGroup viewGroup;
    /**
     * Created eagerly once; generateObj hands out this same object to every caller.
     */
    private static final NewWebView newWebView  = new NewWebView();

    ProgressBar progressBar;
    /**
     * Index 0 is the bottom page; pushPage and popupPage change both lists together, so
     * urls.get(i) is always the URL that opened webViews.get(i).
     */
    List<WebView> webViews ;
    List<String> urls ;
    /**
     * Holds the top page that a login_goback link reloads.
     */
    WebView tempWebView;
    private NewWebView(){
        webViews = new ArrayList<>();
        urls = new ArrayList<>();
    }

    /**
     * Each call rebinds the static activity and container, but always returns the same instance;
     * release() empties it when the activity is destroyed.
     */
    public static NewWebView generateObj(MainActivity activity){
        mainActivity = activity;
        viewGroup  = activity.findViewById(R.id.root);
        return newWebView;
    }

    public ViewGroup getViewGroup(){
        return viewGroup;
    }

    public ProgressBar getProgressBar(){
        return progressBar;
    }

    public List<WebView> getWebViews(){
        return webViews;
    }

    public List<String> getUrls(){
        return urls;
    }

    private ChromeWebClient chromeWebClient;
    /**
     * Rebinds viewGroup from root to content_main_2, so pages pushed afterwards go into that
     * container; the client built here is shared by every page created later.
     */
    public void createInit(){
        chromeWebClient = new ChromeWebClient(mainActivity);
        viewGroup = mainActivity.findViewById(R.id.content_main_2);

        progressBar = new ProgressBar(mainActivity, null, android.R.attr.progressBarStyleHorizontal);
        // Bar height is 3 scaled pixels, truncated by the cast; for example, a scaledDensity of
        // 2.625 gives 7.875 and so 7 px.
        int height = (int) (3 * mainActivity.getResources().getDisplayMetrics().scaledDensity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
        progressBar.setLayoutParams(layoutParams);
        Drawable draw= ContextCompat.getDrawable(mainActivity, R.drawable.web_progress);

        progressBar.setProgressDrawable(draw);
    }



    /**
     * Example: with urls [A, B, C], requesting B matches at i=1, pops C and reloads B; requesting
     * D pushes a new page. Only the first matching URL is used.
     */
    public void requestPage(String url){

        WebView webView =null;
        for(int i=0;i<urls.size();i++){
            if(urls.get(i).equals(url)){
                removePages(i+1);
                webView =webViews.get(i);
                break;
            }
        }
        if(webView ==null){
            webView = generateWebView();
            pushPage(webView,url);
        }

        // Runs for a reused page as well, so returning to a page always reloads it.
        webView.loadUrl(url);
    }


    /**
     * Builds a page that is configured but not yet on the stack; requestPage pushes it.
     */
    private WebView generateWebView() {
        WebView webView = new CustomWebView(mainActivity);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        // Appends the app tag to the default user agent so pages can tell they are inside this
        // app.
        webSettings.setUserAgentString(webSettings.getUserAgentString()+CUSTOM_UA);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        // This second cache mode replaces LOAD_NO_CACHE set above, so cached content is preferred
        // over the network.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebChromeClient(chromeWebClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Uri url=request.getUrl();
                    if(url!=null){
                    }

                }

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Log.d("ly-ly-ly", "url:" + url);
                if (url.startsWith("nxlapp")) {
                    if (url.equals("nxlapp://goback")) {
                        Log.d("ly-ly-ly","goback");
                        mainActivity.back();
                    } else if (url.equals("nxlapp://login_goback")) {
                        Log.d("ly-ly-ly","login_goback");
                        mainActivity.back();
                        // back() runs first, and then whatever page is last in webViews is
                        // reloaded, if any page is left.
                        if(webViews.size()>0){
                            tempWebView = webViews.get(webViews.size()-1);
                            if (tempWebView != null) {
                                tempWebView.reload();
                            }
                        }
                    }
                }else if(url.startsWith("http")||url.startsWith("tel:")){
                    PayTask alipay = new PayTask(mainActivity);
                    Log.i("ly-ly-ly",url);
                    // The SDK returns true when it takes over the URL as a payment page; the
                    // result then arrives through onPayResult.
                    boolean urlSchemeExecuted = alipay.payInterceptorWithUrl(url, true, new H5PayCallback() {


                        @Override
                        public void onPayResult(final H5PayResultModel result) {

                            final String returnUrl = result.getReturnUrl();
                            // Only code "9000", the code PayResult also counts as success, leads
                            // to the return URL; any other code just goes back.
                            if (result.getResultCode().equals("9000")) {
                                Log.i("ly-ly-ly",String.valueOf(returnUrl));
                                Log.i("ly-ly-ly",result.getResultCode()+" - "+result.getReturnUrl());
                                if(!TextUtils.isEmpty(returnUrl)){

                                    // View work is posted with runOnUiThread so it runs on the
                                    // main thread whatever thread delivers the result.
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // A failing back() is logged and caught, so the return
                                            // URL still loads.
                                            try{
                                                mainActivity.back();
                                            }catch (Exception e){
                                                Log.d("ly-ly-ly",e.getMessage());
                                            }
                                            Log.i("ly-ly-ly",returnUrl);
                                            // If the return URL is already on the stack, that page
                                            // is reused and the pages above it are popped.
                                            requestPage(returnUrl);
                                            Log.i("ly-ly-ly","ok!!!!!!!!!!!"+returnUrl);
                                        }
                                    });
                                }

                            }else{
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainActivity.back();
                                        Log.i("ly-ly-ly","view.goBack();");
                                    }
                                });
                            }
                        }
                    });
                    // A URL the SDK did not take is opened by the app: tel: goes to the activity,
                    // anything else becomes a page.
                    if(!urlSchemeExecuted){
                        handleHttpOrHttps(url);
                    }


                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clears the bar, marks the activity as loaded and sends message 0 to the
                // activity's handler 2000 ms later.
                removeProgressBar();
                mainActivity.setLoad(true);
                mainActivity.getmMainHandler().sendEmptyMessageDelayed(0,2000);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // On API 23 and later this runs for every failed request, including subresources;
                // only a failed page itself is swapped for the bundled error page.
                if (webResourceRequest.isForMainFrame()) {
                    // Uses this page's own webView, the same object the view parameter refers to.
                    webView.loadUrl("file:///android_asset/nofind/nofind.html");//定义自定义的本地404网页
                }
            }


        });

        // Only the first page keeps its default background; later pages are made transparent.
        if(webViews.size()>0) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }

        return webView;
    }


    /**
     * 处理http和https开头的url
     *
     * @param url
     */
    private void handleHttpOrHttps(String url) {
        if(url!=null && url.startsWith("tel:")){
            mainActivity.handleTelUrl(url);
        }
        else {
            requestPage(url);
        }
    }

    public void removeProgressBar(){
        // The parent check keeps an unattached bar from being passed to removeView.
        if(progressBar.getParent()!=null){
            viewGroup.removeView(progressBar);
        }
    }

    /**
     * Pops from the top until the stack holds start pages; for example, with size 4 and start 2, i
     * runs 3 and 2, so there are two pops and two pages are left.
     */
    private void removePages(int start){
        for(int i=webViews.size()-1;i>=start;i--){
            popupPage();
        }
    }
    public void popupPage(){
        // The bottom page is never popped, so the stack keeps at least one page once it has one.
        if(webViews.size()>1){
            WebView webView =webViews.get(webViews.size()-1);
            // Loading is stopped and the view destroyed before it is detached and dropped from
            // both lists.
            webView.stopLoading();
            webView.destroy();
            viewGroup.removeView(webView);
            // remove(Object) takes out the first equal element, and each WebView instance is
            // pushed only once.
            webViews.remove(webView);
            urls.remove(urls.size()-1);
        }
    }

    /** Destroys the pages and drops every reference to the destroyed activity. */
    public void release(){
        for(WebView webView : webViews){
            webView.destroy();
        }
        webViews.clear();
        urls.clear();
        tempWebView = null;
        progressBar = null;
        chromeWebClient = null;
        mainActivity = null;
        viewGroup = null;
    }

    private void pushPage(WebView webView,String url){
        urls.add(url);
        webViews.add(webView);
        // After release() the container is null, so it is looked up again, as root, from the
        // current activity.
        if(viewGroup==null){
            viewGroup = mainActivity.findViewById(R.id.root);
        }
        // Added last, so the new page is drawn above the earlier ones.
        viewGroup.addView(webView);
    }
}
