/*
 * A WebView whose goBack() first calls the hosting activity's back() and then takes the normal
 * history step. The constructor casts its context, so it must be created with a MainActivity.
 */
package zallator.com.nxlapp.base;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import zallator.com.nxlapp.MainActivity;

public class CustomWebView extends WebView {

    MainActivity mainActivity ;
    public CustomWebView(Context context) {
        super(context);
        mainActivity = (MainActivity)context;
    }

    @Override
    public void goBack() {

        Log.d("ly-ly-ly","back");

        if(mainActivity!=null){
            mainActivity.back();
        }
        super.goBack();
    }
}
