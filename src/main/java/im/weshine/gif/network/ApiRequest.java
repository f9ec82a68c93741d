package im.weshine.gif.network;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An API address with its query parameters.
 */
public class ApiRequest {
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public ApiRequest(String url) {
        this.url = url == null ? "" : url;
    }

    public ApiRequest addParam(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    /** The address with every parameter in its query. */
    public String getUrl() {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
