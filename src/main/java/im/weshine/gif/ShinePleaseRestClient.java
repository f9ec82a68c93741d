/*
 * Wraps one shared static AsyncHttpClient so every GET and POST carries the same client
 * parameters: app version name, SDK level, platform and system language. These are added to the
 * caller's RequestParams, or to a new one when null. getAbsoluteUrl returns the URL unchanged, so
 * callers pass full addresses. Logging is switched off on every call.
 */
package im.weshine.gif;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

public class ShinePleaseRestClient {
  private static AsyncHttpClient client = new AsyncHttpClient();

  public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    if (params==null){
      params=new RequestParams();
    }
    client.setLoggingEnabled(false);

    params.add("v", getVersion());
    params.add("sv", ""+Build.VERSION.SDK_INT);
    params.add("s", "android");
    params.add("lan", getLanguage());

    client.get(getAbsoluteUrl(url), params, responseHandler);
  }

  public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
    if (params==null){
      params=new RequestParams();
    }
    client.setLoggingEnabled(false);

    params.add("v", getVersion());
    params.add("sv", ""+Build.VERSION.SDK_INT);
    params.add("s", "android");
    params.add("lan", getLanguage());

     client.post(getAbsoluteUrl(url), params, responseHandler);
   }

  private static String getAbsoluteUrl(String relativeUrl) {
    return relativeUrl;
  }

  /**
   * Reads the language code of the system locale, for example "en", rather than the app's own
   * resources.
   */
  private static String getLanguage() {
    Locale locale = Resources.getSystem().getConfiguration().locale;
    String language = locale.getLanguage();

    return language==null?"":language;
  }

  /**
   * Reads the version name through the Context from ContextUtil.getInstance(), and falls back to
   * "-1" when the package lookup fails.
   */
  private static String getVersion() {
    String version = "-1";
    Context c = ContextUtil.getInstance();
    PackageInfo pInfo = null;
    try {
      pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if(pInfo != null) {
      version = pInfo.versionName;
    }
    return version;
  }
}
