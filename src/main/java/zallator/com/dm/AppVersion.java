/*
 * Retrofit service that declares one POST call returning the raw app version info body.
 */
package zallator.com.dm;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.POST;

public interface AppVersion {
    @POST("index.php?act=index&op=app_version_info")
    Call<ResponseBody> getAppVersion();

}
