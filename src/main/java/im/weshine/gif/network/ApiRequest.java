package im.weshine.gif.network;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.utils.AppConstants;

/**
 * An API address with its query parameters.
 */
public class ApiRequest {
    private final String url;
    /**
     * Keeps insertion order. Adding a key again replaces its value but keeps its first place in
     * the query.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public ApiRequest(String url) {
        this.url = url == null ? "" : url;
    }

    public ApiRequest addParam(String key, String value) {
        // A null value is left out instead of being sent as the text "null".
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    /** The parameters every API call carries: platform, versions, and the user when logged in. */
    public ApiRequest addCommonParams() {
        addParam("s", "android");
        addParam("v", AppConstants.versionName);
        addParam("sv", String.valueOf(Build.VERSION.SDK_INT));
        String token = UserPreference.getToken();
        // uid is sent only together with a token.
        if (!TextUtils.isEmpty(token)) {
            addParam("token", token);
            addParam("uid", UserPreference.getUid());
        }
        return this;
    }

    /** The address with every parameter in its query. */
    public String build() {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // appendQueryParameter encodes each key and value.
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
