/*
 * Collects server addresses as string constants built from one host: /v1 paths are API calls and
 * /h5 paths are web pages. A few names are aliases of others, and some end in a slash, a query key
 * or a format pattern that callers complete.
 */
package im.weshine.gif.network;

/**
 * The app's API addresses and web pages. The host comes from the setting {@code gif.api.base} (a
 * system property), so a run can point the app at another server.
 */
public class ApiUrls {
    /**
     * Read once when the class initializes, so the property must be set before the class is first
     * used; every other constant here is fixed from this value.
     */
    public static final String BASE_URL = System.getProperty("gif.api.base", "https://api.app.example");

    // app
    public static final String UPDATE_URL = BASE_URL + "/v1/app/update";
    public static final String ADS_URL = BASE_URL + "/v1/app/ads";
    public static final String TOKEN_URL = BASE_URL + "/v1/push/token";

    // feeds and posts
    public static final String MVIDEO_SURPRISE = BASE_URL + "/v1/feed/surprise";
    public static final String MVIDEO_MYFOLLOWS = BASE_URL + "/v1/feed/follows";
    public static final String MVIDEO_POST_LIST = BASE_URL + "/v1/feed/posts";
    public static final String MVIDEO_AUTHOR_POSTS = BASE_URL + "/v1/feed/author";
    public static final String TPL_VIDEOS = BASE_URL + "/v1/template/posts";
    public static final String TOPIC_POSTS = BASE_URL + "/v1/topic/posts";
    public static final String POST_URL = BASE_URL + "/v1/post/create";
    public static final String LIKE = BASE_URL + "/v1/post/like";
    public static final String SHARE_POST = BASE_URL + "/v1/post/share";
    public static final String REPORT = BASE_URL + "/v1/post/report";
    public static final String DELETE_POST = BASE_URL + "/v1/post/delete";
    public static final String FOLLOW_USER = BASE_URL + "/v1/user/follow";
    public static final String ACTIVITIES = BASE_URL + "/v1/activities";

    // messages and user
    public static final String MESSAGE_NUM = BASE_URL + "/v1/message/num";
    public static final String MESSAGE_LIST = BASE_URL + "/v1/message/list";
    public static final String USER_INFO = BASE_URL + "/v1/user/info";
    public static final String LOGIN = BASE_URL + "/v1/user/login";
    public static final String UPDATE_PROFILE = BASE_URL + "/v1/user/profile";
    /**
     * Same string as UPDATE_PROFILE under another name.
     */
    public static final String userProfile = UPDATE_PROFILE;
    public static final String avatarUpload = BASE_URL + "/v1/user/avatar";
    public static final String IMAGE_UPLOAD = BASE_URL + "/v1/upload/image";

    // search
    public static final String hotSearchUrl = BASE_URL + "/v1/search/hot";
    public static final String suggestUrl = BASE_URL + "/v1/search/suggest";

    // web pages
    public static final String POST_DETAIL = BASE_URL + "/h5/post/";
    /**
     * A String.format pattern: id 42 gives the base plus /h5/template/42.
     */
    public static final String TEMPLATE_DETAIL = BASE_URL + "/h5/template/%s";
    /**
     * Ends with a slash, so callers append the user id; POST_DETAIL works the same way.
     */
    public static final String AUTHOR_PAGE = BASE_URL + "/h5/user/";
    /**
     * Ends at the kw= parameter, so callers append the search word; nothing here encodes it.
     */
    public static final String searchUrl = BASE_URL + "/h5/search?kw=";
    /**
     * Same pattern as searchUrl, with the word parameter.
     */
    public static final String tipDetailUrl = BASE_URL + "/h5/tip?word=";
    public static final String goGifUrl = BASE_URL + "/h5/gif";
    public static final String ORDER = BASE_URL + "/h5/order";
    /**
     * Alias of ORDER.
     */
    public static final String orderUrl = ORDER;
    public static final String QQ_FANS = BASE_URL + "/h5/qq";
    public static final String FEED_BACK = BASE_URL + "/h5/feedback";
    public static final String ABOUT_WESHINE = BASE_URL + "/h5/about";

    /**
     * Returns BASE_URL unchanged.
     */
    public static String getBaseUrl() {
        return BASE_URL;
    }
}
