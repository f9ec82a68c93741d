package im.weshine.gif.network;

/**
 * The app's API addresses. The host comes from the setting {@code gif.api.base} (a system
 * property), so a run can point the app at another server.
 */
public class ApiUrls {
    public static final String BASE_URL = System.getProperty("gif.api.base", "https://api.app.example");

    public static final String UPDATE_URL = BASE_URL + "/v1/app/update";
    public static final String ADS_URL = BASE_URL + "/v1/app/ads";
    public static final String TOKEN_URL = BASE_URL + "/v1/push/token";

    public static String getBaseUrl() {
        return BASE_URL;
    }
}
