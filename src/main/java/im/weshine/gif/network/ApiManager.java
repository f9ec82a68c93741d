package im.weshine.gif.network;

/**
 * The web pages the app opens, on the same host as {@link ApiUrls}.
 */
public class ApiManager {
    public static final String ACT_RANK = ApiUrls.BASE_URL + "/h5/rank/activity/%s";
    public static final String TOTAL_RANK = ApiUrls.BASE_URL + "/h5/rank/total";
}
